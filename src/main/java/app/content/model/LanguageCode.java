/*
 * Maps a language string to the two-letter code, and a dpi value to the Android density name, used
 * in content keys; of, getSuffix and fromValue only call these two.
 */
package app.content.model;

import java.util.Locale;

/**
 * Builds the suffixes of content keys: the language code of "media:<lang>" and
 * "menu_images:a-<lang>", and the density name of "images:a-<density>".
 */
public final class LanguageCode {

    private static final String DEFAULT_LANGUAGE = "it";

    private LanguageCode() {
    }

    /** A two-letter lower-case language code; "it" when none is given. */
    public static String normalize(String language) {
        if (language == null || language.length() < 2) return DEFAULT_LANGUAGE;
        // Only the first two characters are kept, so "EN-us" gives "en", while "e" falls back to
        // "it".
        return language.substring(0, 2).toLowerCase(Locale.ROOT);
    }

    public static String of(String language) {
        return normalize(language);
    }

    public static String getSuffix(String language) {
        return normalize(language);
    }

    /** The density name of a screen's dpi, e.g. 240 gives "hdpi". */
    public static String densitySuffix(int densityDpi) {
        // Each bound is inclusive: 160 gives "mdpi", 161 gives "hdpi", and zero or negative values
        // give "ldpi".
        if (densityDpi <= 120) return "ldpi";
        if (densityDpi <= 160) return "mdpi";
        if (densityDpi <= 240) return "hdpi";
        if (densityDpi <= 320) return "xhdpi";
        if (densityDpi <= 480) return "xxhdpi";
        return "xxxhdpi";
    }

    public static String fromValue(int densityDpi) {
        return densitySuffix(densityDpi);
    }
}
