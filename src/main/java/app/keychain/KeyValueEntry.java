/*
 * Serializable holder pairing a string id with a string value; only the value has a setter, so an
 * entry keeps the id it was created with.
 */
package app.keychain;

import java.io.Serializable;

public class KeyValueEntry implements Serializable {
    /**
     * Entry object for keychain
     */
    private static final long serialVersionUID = 84519442444145061L;

    private String value;
    private String id;

    public KeyValueEntry(String id, String value){
        this.id = id;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return id;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
