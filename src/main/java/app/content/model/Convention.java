/*
 * Holds one convention entry, read once from its JSON: its name, the file name of its
 * density-specific image and its availability flag, none of which change afterwards.
 */
package app.content.model;

import org.json.JSONObject;

/**
 * One entry of the McDrive content's "conventions", as the conventions list reads it: its name,
 * its image and whether it is available ("available": "1").
 */
public final class Convention {

    private final String name;
    private final String imageFile;
    private final boolean available;

    /** Reads the entry; the image is the one for the screen density (see ImageUtils). */
    public Convention(JSONObject convention, int densityDpi) {
        name = convention.optString("name", null);
        imageFile = ImageUtils.imageFile(convention, densityDpi);
        // Only the text "1" counts: a number 1 also reads as "1", while "true", "0" or a missing
        // key (optString gives "") reads as unavailable.
        available = "1".equals(convention.optString("available"));
    }

    public String getName() {
        return name;
    }

    /** The image's file name in the content's image folder, or null when the entry has none. */
    public String getImageFile() {
        return imageFile;
    }

    public boolean isAvailable() {
        return available;
    }
}
