/*
 * Holds one service entry, read once from its JSON: its name, its link target and the file name of
 * its density-specific icon.
 */
package app.content.model;

import org.json.JSONObject;

/**
 * One entry of the McDrive content's "services": a name, the page it links to and its icon.
 */
public final class ServiceItem {

    private final String name;
    private final String link;
    private final String image;

    /** Reads the item; the icon is the one for the screen density (see ImageUtils). */
    public ServiceItem(JSONObject item, int densityDpi) {
        name = item.optString("name", null);
        // A missing name or link stays null rather than the empty string, because of the null
        // fallback.
        link = item.optString("link", null);
        image = ImageUtils.imageFile(item, densityDpi);
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    /** The icon's file name in the content's image folder, or null when the item has none. */
    public String getImage() {
        return image;
    }
}
