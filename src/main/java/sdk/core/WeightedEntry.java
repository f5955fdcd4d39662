/*
 * Pairs a key and a value with a float weight, all set by the constructor; with only getters, an
 * entry never changes afterwards.
 */
package sdk.core;

public class WeightedEntry {

    private float weight;
    private String value;
    private String key;


    public WeightedEntry (String key, String value, float weight) {
        this.key = key;
        this.value = value;
        this.weight = weight;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public float getWeight() {
        return weight;
    }

}
