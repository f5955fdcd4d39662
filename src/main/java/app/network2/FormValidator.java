/*
 * Validates form input in an Android view tree against named regular-expression rules and turns
 * the failures into Italian user messages. The constructor fills a map from rule name to compiled
 * pattern. validateView finds a ViewGroup in the Activity context, and collectErrors walks it
 * recursively. For each tagged EditText or Switch it reads the value and records the first failing
 * rule as "rule*field name". buildMessage turns that list into text, isValid applies the same
 * rules to a single string, and ageCategory sorts a birth date into age bands.
 */
package app.network2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FormValidator {
    /**
     * Maps each rule name to its pattern and is filled only in the constructor; collectErrors and
     * isValid skip any rule name not found here.
     */
    private HashMap<String, Pattern> patterns = new HashMap<String, Pattern>();
    /**
     * Must be an Activity for validateView, which casts it to look up views.
     */
    private Context context;


    /**
     * Bands returned by ageCategory: IS_LTE_13 means under 13 whole years and IS_BW_13_18 means 13
     * to 17, so exactly 13 falls in IS_BW_13_18.
     */
    public enum AgeCategory { IS_GTE_18, IS_BW_13_18, IS_LTE_13, DATE_ERROR

    }

    public FormValidator(Context context){
        this.context = context;
        patterns.put("notrequired",Pattern.compile("^.{0,255}$", Pattern.CASE_INSENSITIVE)); //0-255 chars
        patterns.put("required",Pattern.compile("^.{1,255}$", Pattern.CASE_INSENSITIVE)); //1-255 chars
        patterns.put("min2",Pattern.compile("^.{2,255}$", Pattern.CASE_INSENSITIVE)); //2-255 chars
        patterns.put("min6",Pattern.compile("^.{6,255}$", Pattern.CASE_INSENSITIVE)); //6-255 chars
        patterns.put("min8", Pattern.compile("^.{8,255}$", Pattern.CASE_INSENSITIVE)); //8-255 chars
        patterns.put("max20", Pattern.compile("^.{0,20}$", Pattern.CASE_INSENSITIVE)); //0-20 chars
        patterns.put("max13", Pattern.compile("^.{0,13}$", Pattern.CASE_INSENSITIVE)); //0-13 chars
        patterns.put("alpha", Pattern.compile("^[a-zA-Z\u00e0\u00e8\u00e9\u00ec\u00f2\u00f9' ]{0,255}$", Pattern.CASE_INSENSITIVE)); //0-255 alpha chars with apostrophe and space
        patterns.put("alphanum", Pattern.compile("^[a-zA-Z0-9\u00e0\u00e8\u00e9\u00ec\u00f2\u00f9'\\.\\-_ ]{0,255}$", Pattern.CASE_INSENSITIVE)); //0-255 alphanumeric chars with apostrophe, dot, dash, underscore and space
        patterns.put("password", Pattern.compile("^[a-zA-Z0-9\u00e0\u00e8\u00e9\u00ec\u00f2\u00f9'\\.\\-_ ]{8,255}$", Pattern.CASE_INSENSITIVE)); //8-255 alphanumeric chars with apostrophe, dot, dash, underscore and space
        // The lookaheads demand at least one uppercase letter, one lowercase letter, one digit and
        // one listed special character, and the character class then limits the whole string to
        // 1-255 allowed characters. Unlike most rules this pattern is case-sensitive, which the
        // separate A-Z and a-z checks rely on.
        patterns.put("password1", Pattern.compile("^(?=.*[A-Z])(?=.*[a-z])(?=.*\\d)(?=.*[!@#$%^&\\*?()\\-_=+{};:,<\\.>])[A-Za-z\u00e0\u00e8\u00e9\u00ec\u00f2\u00f9!@#$%^&*?()=+{};:,<\\.>'\\-_ \\d]{1,255}$"));
        patterns.put("password_skip", Pattern.compile("^[A-Za-z\u00e0\u00e8\u00e9\u00ec\u00f2\u00f9!@#$%^&*?()=+{};:,<\\.>'\\-_ \\d]{1,255}$"));
        patterns.put("email", Pattern.compile("^[\\w!#$%&\u2019*+/=?`{|}~^-]+(?:\\.[\\w!#$%&\u2019*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$",Pattern.CASE_INSENSITIVE));
        // Accepts a day of 1-31 and a month of 1-12, each with an optional leading zero, and a
        // year of 1900-2099. Each separator is a slash or a dash, chosen independently. Because
        // matches() is used, the whole string must fit, so 5-09/1987 passes.
        patterns.put("date", Pattern.compile("(0?[1-9]|[12][0-9]|3[01])(/|-)(0?[1-9]|1[012])(/|-)((19|20)\\d\\d)",Pattern.CASE_INSENSITIVE));
    }

    /**
     * Gathers errors from every descendant. Nested ViewGroups add their own lists, and any view
     * that is not an EditText, Switch or ViewGroup is ignored.
     */
    private ArrayList<String> collectErrors(ViewGroup viewGroup){
        ArrayList<String> errors = new ArrayList<>();
        String value;
        View view;

        for(int i=0; i<viewGroup.getChildCount(); i++){
            // Reset for each child so that a nested ViewGroup or an untagged view is not validated
            // with the previous child's view and value.
            view = null;
            value = null;

            if ( viewGroup.getChildAt(i) instanceof EditText){
                view = viewGroup.getChildAt(i);
                value = ((EditText) view).getText().toString();
            }else if ( viewGroup.getChildAt(i) instanceof Switch){
                view = viewGroup.getChildAt(i);
                // A checked Switch becomes "on" and an unchecked one becomes empty, so a required
                // switch fails unless it is checked.
                value =  ( ((Switch) view).isChecked() ) ? "on" : "";
            }else if ( viewGroup.getChildAt(i) instanceof ViewGroup ){
                errors.addAll(
                    this.collectErrors( (ViewGroup) viewGroup.getChildAt(i))
                );
            }

            // the tag holds "rule1|rule2,field name"
            if ( view!=null && view.getTag()!=null
            ){
                // The text before the first comma is the rule list and the field name, if present,
                // comes second; a missing name falls back to no_name_for_field.
                String[] tag = view.getTag().toString().split(",");
                String rules = tag[0];

                // Empty optional fields are skipped entirely. The check is a substring test on the
                // whole rule list, so any rule containing "required", notrequired included, still
                // sends an empty value through the rules.
                if ( rules.contains("required") || !value.isEmpty() ) {
                    // email addresses are validated without surrounding whitespace
                    if (rules.contains("email")){
                        value = value.trim();
                    }

                    // Rules are tried in tag order, and break keeps only the first failure per
                    // field, so "required|email" on an empty field yields just required*name.
                    for (String rule : rules.split("\\|")) {
                        if (patterns.containsKey(rule) && !patterns.get(rule).matcher(value).matches()) {
                            errors.add(
                                rule +
                                "*" +
                                ((tag.length > 1) ? tag[1] : "no_name_for_field")
                            );
                            break;
                        }
                    }
                }
            }
        }
        return errors;
    }

    /**
     * Parses date with the Joda pattern in format and counts whole years up to now; 17 years and
     * 11 months counts as 17, giving IS_BW_13_18.
     */
    public AgeCategory ageCategory(String date, String format)
    {
        DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
        DateTime now = new DateTime();
        DateTime inputDate;
        // A date that does not fit format is a DATE_ERROR.
        try {
            inputDate = DateTime.parse(date, fmt);
        } catch (IllegalArgumentException e) {
            return AgeCategory.DATE_ERROR;
        }
        int years = Years.yearsBetween(inputDate, now).getYears();

        if (years >= 18)
        {
            return AgeCategory.IS_GTE_18;
        }
        else if (years < 18 && years >= 13)
        {
            return AgeCategory.IS_BW_13_18;
        }
        else if (years < 13){
            return AgeCategory.IS_LTE_13;
        }

        return AgeCategory.DATE_ERROR;
    }

    /**
     * Expects entries in the rule*field form built by collectErrors and appends one Italian line
     * per entry. "required" gets a mandatory-field message, known rules get specific text, and any
     * other rule gets a generic invalid message.
     */
    public String buildMessage(ArrayList<String> toMessage){
        StringBuilder message = new StringBuilder();

        for (String errorInfo : toMessage ){
            // Splitting on the asterisk puts the rule at index 0 and the field name at index 1.
            String[] splitted = errorInfo.split("\\*");

            if ( !splitted[0].equals("required") ){
                if ( splitted[0].equals("email") ){
                    message.append("L'indirizzo ").append(splitted[1]).append(" non \u00e8 valido\n");
                }else if ( splitted[0].equals("alpha")) {
                    message.append("Il campo ").append(splitted[1]).append(" pu\u00f2 contenere solo lettere e spazi.\n");
                }else if ( splitted[0].equals("min2") ){
                    message.append("Il campo ").append(splitted[1]).append(" deve essere composto da almeno 2 caratteri\n");
                }else if ( splitted[0].equals("min6") ){
                    message.append("Il campo ").append(splitted[1]).append(" deve essere composto da almeno 6 caratteri\n");
                }else if ( splitted[0].equals("min8") ){
                    message.append("Il campo ").append(splitted[1]).append(" deve essere composto da almeno 8 caratteri\n");
                }else if ( splitted[0].equals("max13") ){
                    message.append("Il campo ").append(splitted[1]).append(" deve essere composto al massimo da 13 caratteri\n");
                }else if ( splitted[0].equals("password1") ){
                    message.append("Il campo ").append(splitted[1]).append(" deve contenere almeno un numero, una lettera maiuscola, una lettera minuscola e un carattere speciale (!@#$%^&*?()-_=+{};:,<.>)");
                }else{
                    message.append("Il campo ").append(splitted[1]).append(" non \u00e8 valido\n");
                }
            }else{
                message.append("Il campo ").append(splitted[1]).append(" \u00e8 obbligatorio\n");
            }
        }
        return  message.toString();
    }

    /**
     * Returns null, not an empty list, when the id is not found or the view is not a ViewGroup, so
     * callers must check for null before reading errors.
     */
    public ArrayList<String> validateView(int viewId){
        View view = ((Activity) this.context).findViewById(viewId);

        if (view!=null && view instanceof ViewGroup){
          return this.collectErrors( (ViewGroup) view );
        }

        return null;
    }

    /**
     * Applies each pipe-separated rule in turn and fails on the first mismatch, while unknown rule
     * names pass. Unlike collectErrors, an empty value is still tested, so "required" on "" gives
     * false.
     */
    public Boolean isValid(String value, String rules){
        for (String rule : rules.split("\\|")) {
            if (patterns.containsKey(rule) && !patterns.get(rule).matcher(value).matches()) {
                return false;
            }
        }
        return true;
    }
}
