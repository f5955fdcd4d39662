/*
 * Holds one promotion entry, read once from its JSON: its name, the file name of its
 * density-specific image and its active flag, all fixed afterwards.
 */
package app.content.model;

import org.json.JSONObject;

/**
 * One entry of the McDrive content's "promotions", as the promotions list reads it: its name, its
 * image and whether it is active ("active": "1").
 */
public final class Promotion {

    private final String name;
    private final String image;
    private final boolean active;

    /** Reads the entry; the image is the one for the screen density (see ImageUtils). */
    public Promotion(JSONObject promotion, int densityDpi) {
        name = promotion.optString("name", null);
        image = ImageUtils.imageFile(promotion, densityDpi);
        // Active only when the value's text is exactly "1"; a missing key gives "" and so reads as
        // inactive.
        active = "1".equals(promotion.optString("active"));
    }

    public String getName() {
        return name;
    }

    /** The image's file name in the content's image folder, or null when the entry has none. */
    public String getImage() {
        return image;
    }

    public boolean isActive() {
        return active;
    }
}
