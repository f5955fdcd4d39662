/*
 * Finds each content item's image URL for a screen density, turns it into the local file name the
 * models use, and fills a new image folder. downloadAllImages first gathers the distinct URLs of
 * the three sections, then for each one keeps a file already in the new folder, copies it from the
 * old folder, or downloads it, reporting progress after each.
 */
package app.content.model;

import android.content.Context;

import app.network.Callback;
import app.util.CacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The images of the McDrive content. Each item of its "services", "promotions" and "conventions"
 * names one image for each screen density as "images:a-<density>:uri" (e.g. "images:a-hdpi:uri");
 * the image is kept under the last segment of its URL, which is the name the content models give.
 */
public final class ImageUtils {

    /**
     * The top-level arrays whose items carry images; downloadAllImages scans them in this order.
     */
    private static final String[] SECTIONS = { "services", "promotions", "conventions" };

    private ImageUtils() {
    }

    /** The URL of the item's image for the screen density, or null when the item names none. */
    static String imageUri(JSONObject item, int densityDpi) {
        try {
            // For example, densityDpi 240 gives the path images, a-hdpi, uri; a null item makes
            // the JsonWrapper constructor throw, which ends here as null.
            return new JsonWrapper(item).getText("images:a-" + LanguageCode.densitySuffix(densityDpi) + ":uri");
        } catch (Exception e) {
            return null;
        }
    }

    /** The file name of the item's image for the screen density, or null when the item names none. */
    static String imageFile(JSONObject item, int densityDpi) {
        String uri = imageUri(item, densityDpi);
        return uri != null ? fileName(uri) : null;
    }

    /** The decoded last segment of the URL, as CacheUtils.downloadFile names the file it saves. */
    private static String fileName(String uri) {
        // Takes the text after the last '/' and percent-decodes it, so ".../img/promo%20one.png"
        // gives "promo one.png"; decoding can bring back a '/' from "%2F", which the plain-name
        // test below catches.
        return URLDecoder.decode(uri.substring(uri.lastIndexOf('/') + 1));
    }

    /**
     * Puts every image of the content into filesDir/newDir. An image already in filesDir/oldDir
     * (both folders end with "/") is copied from there, any other is downloaded. Progress goes out
     * as "label*N", N rising from 40 to 80 as the images are done.
     */
    public static void downloadAllImages(JSONObject data, String oldDir, String newDir, int densityDpi,
            Context context, Callback<CharSequence> progress) {
        List<String> uris = new ArrayList<>();
        for (String section : SECTIONS) {
            JSONArray items = data.optJSONArray(section);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                String uri = item != null ? imageUri(item, densityDpi) : null;
                // The same URL in several items is kept once, so it is fetched or copied only
                // once.
                if (uri != null && !uris.contains(uri)) uris.add(uri);
            }
        }

        File target = new File(context.getFilesDir(), newDir);
        target.mkdirs();
        for (int i = 0; i < uris.size(); i++) {
            String uri = uris.get(i);
            String name = fileName(uri);
            // Only a plain file name is looked up in the old folder; downloadFile checks the rest.
            boolean plain = !name.isEmpty() && !name.equals(".") && !name.equals("..")
                    && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
            File copy = new File(target, name);
            File old = new File(new File(context.getFilesDir(), oldDir), name);
            // Downloads when the name is not plain, or when the file is neither in the new folder
            // already nor copied there from the old one; the copy is tried only when the new
            // folder lacks the file.
            if (!plain || !(copy.isFile() || (old.isFile() && copyFile(old, copy)))) {
                CacheUtils.downloadFile(context, uri, newDir);
            }
            // Integer maths: with 3 images the steps are 40 + 40/3 = 53, then 66, then 80; with no
            // images nothing is reported.
            progress.onResult("Download immagini*" + (40 + 40 * (i + 1) / uris.size()));
        }
    }

    private static boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            // A half-written file is removed so it is not later taken as present, and false sends
            // the caller to download instead.
            to.delete();
            return false;
        }
    }
}
