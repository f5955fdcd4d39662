// Working replacement for ZBar's Symbol: one decoded code and its text.
package net.sourceforge.zbar;

/**
 * No getType(), unlike ZBar's Symbol.
 */
public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
