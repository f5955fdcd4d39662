/*
 * FormValidator reads rules from each view's tag, written as "rule|rule,Label". It walks every
 * view under a container id, nested groups included, and returns "rule*Label" for the failing rule
 * of each field, in view order. buildMessage turns such entries into one line each. ageCategory
 * sorts a birthday string, read with a given pattern, into age bands.
 */
package app.network2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.network2.FormValidator.AgeCategory;

/** FormValidator: the tag rules of a form, its message, and the age categories of a birthday. */
@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {

    /**
     * The tag holds the rules before the comma and the label after it; the field is added to the
     * given group.
     */
    static EditText field(Activity a, LinearLayout form, String tag, String text) {
        EditText e = new EditText(a);
        e.setTag(tag);
        e.setText(text);
        form.addView(e);
        return e;
    }

    @Test
    public void formRulesReportTheFirstFailingRuleOfEachField() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout form = new LinearLayout(a);
        form.setId(4711);
        LinearLayout nested = new LinearLayout(a);
        // The nested group is added before the other fields, so the Password field inside it is
        // reported first.
        form.addView(nested);
        // Surrounding spaces do not fail the email rule, so this field reports nothing.
        field(a, form, "required|email,Email", " anna@example.com ");
        field(a, nested, "required|min8,Password", "corta");
        field(a, form, "required|min2|alpha,Nome", "Ann4");
        // A blank field without required passes its email rule, so only the first-listed failing
        // rules of the other fields appear.
        field(a, form, "email,Altra email", "");
        field(a, form, "required|date,Data di nascita", "31-13-1990");
        field(a, form, "required,Cognome", "");
        Switch consent = new Switch(a);
        // The label keeps its leading space, which shows in the result as "required* Privacy". An
        // unchecked Switch fails required.
        consent.setTag("required, Privacy");
        form.addView(consent);
        a.setContentView(form);

        FormValidator validator = new FormValidator(a);
        assertEquals(Arrays.asList("min8*Password", "alpha*Nome", "date*Data di nascita", "required*Cognome", "required* Privacy"),
                validator.validateView(4711));
        assertEquals("Il campo Password deve essere composto da almeno 8 caratteri\n"
                + "Il campo Cognome è obbligatorio\n", validator.buildMessage(new java.util.ArrayList<>(Arrays.asList("min8*Password", "required*Cognome"))));
        // The two values differ only by the trailing "!", and that decides the result against
        // password1.
        assertEquals(false, validator.isValid("Segreto1", "password1"));
        assertEquals(true, validator.isValid("Segreto1!", "password1"));
    }

    @Test
    public void birthdaysFallIntoTheirAgeCategory() {
        FormValidator validator = new FormValidator(Robolectric.buildActivity(Activity.class).get());
        String format = "dd-MM-yyyy";
        DateTime today = new DateTime();
        // Exactly 18 years ago today already counts as 18 or over, while one day later is still 13
        // to 18. The 13 boundary works the same way, so each birthday day is inclusive.
        assertEquals(AgeCategory.IS_GTE_18, validator.ageCategory(today.minusYears(18).toString(format), format));
        assertEquals(AgeCategory.IS_BW_13_18, validator.ageCategory(today.minusYears(18).plusDays(1).toString(format), format));
        assertEquals(AgeCategory.IS_BW_13_18, validator.ageCategory(today.minusYears(13).toString(format), format));
        assertEquals(AgeCategory.IS_LTE_13, validator.ageCategory(today.minusYears(13).plusDays(1).toString(format), format));
        // An impossible day, the wrong separator and an empty string all give DATE_ERROR rather
        // than an exception.
        assertEquals(AgeCategory.DATE_ERROR, validator.ageCategory("31-02-2001", format));
        assertEquals(AgeCategory.DATE_ERROR, validator.ageCategory("05/03/2001", format));
        assertEquals(AgeCategory.DATE_ERROR, validator.ageCategory("", format));
    }
}
