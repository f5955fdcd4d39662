/*
 * Holds one mutable string, and toString returns that string, or null when the text is null.
 */
package app.value;

public class TextValue {
    String text;

    public TextValue(String newText){
        setText(newText);
    }
    public String getText() {
        return text;
    }
    public void setText(String newText) {
        text = newText;
    }

    public String toString(){
        return getText();
    }

}
