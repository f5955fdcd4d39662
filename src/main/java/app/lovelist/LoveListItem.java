/*
 * Describes one saved list entry: a product id, a special flag, a quantity and a list of extra
 * ids. The entry can be serialized. getHashKey derives a lookup key from the id and the extras
 * alone, so the special flag and the quantity never change the key.
 */
package app.lovelist;

import android.text.TextUtils;

import app.security.Sha1Digest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class LoveListItem implements Serializable {
    private static final long serialVersionUID = 7953772518116147984L;

    /**
     * Transient, so it is not written when the entry is serialized; after reading the entry back
     * it is null until getHashKey rebuilds it.
     */
    private transient String hashKey;

    private Boolean special;
    private ArrayList<Integer> extras;
    private Integer quantity;
    private Integer id;

    public LoveListItem(Integer id, Boolean special, Integer quantity, ArrayList<Integer> extras) {
        this.id = id;
        this.quantity = quantity;
        this.special = special;
        if (extras == null) {
            this.extras = new ArrayList<>();
        } else {
            this.extras = extras;
        }
    }

    public ArrayList<Integer> getExtras() {
        return extras;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Boolean getSpecial() {
        return special;
    }

    public Integer getQuantity() {
        return quantity;
    }

    /**
     * Built once per instance and then cached, so changes to the extras list made after the first
     * call are not reflected. Sorting makes the order of extras irrelevant: id 12 with extras [3,
     * 1] hashes the text "12[1:3]", and with no extras it hashes "12[]".
     */
    public String getHashKey() {
        if (hashKey != null) {
            return hashKey;
        } else {
            Integer[] arr = extras.toArray(new Integer[extras.size()]);
            Arrays.sort(arr);
            hashKey = Sha1Digest.sha1Hex(this.id + "[" + TextUtils.join(":", arr) + "]");
        }
        return hashKey;
    }

    public Integer getId() {
        return id;
    }
}
