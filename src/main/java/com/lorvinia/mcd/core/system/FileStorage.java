/*
 * Reads and writes files in the app's private files folder in two forms: Java-serialized objects,
 * and UTF-8 text passed through AesCipher. The cipher key is a random UUID made on first use and
 * kept in the mcd_storage preferences. Text saved by saveEncrypted can therefore be read back by
 * readEncrypted only while those preferences survive. The object methods swallow their errors,
 * while the text methods throw them to the caller.
 */
package com.lorvinia.mcd.core.system;

import android.content.Context;
import android.content.SharedPreferences;

import app.security.AesCipher;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The app's private files: serialized objects, and text encrypted with AesCipher under a key
 * made once for each installation.
 */
public final class FileStorage {

    private static final String PREFERENCES = "mcd_storage";
    private static final String KEY = "storage_key";

    private FileStorage() {
    }

    /** The object stored in the file, or null when there is none or it can't be read. */
    public static Object readObject(String fileName, Context context) {
        // Any failure, a missing file or a stored form that no longer matches its class, ends in
        // null, so callers can't tell an absent file from an unreadable one.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveObject(String fileName, Object object, Context context) {
        // MODE_PRIVATE replaces any earlier file; failures, such as an object that is not
        // Serializable, are only printed.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readEncrypted(String fileName, Context context) throws Exception {
        // A missing file throws from openFileInput instead of giving null.
        return AesCipher.decrypt(readFile(fileName, context), storageKey(context));
    }

    public static void saveEncrypted(String fileName, String text, Context context) throws Exception {
        writeFile(fileName, AesCipher.encrypt(text, storageKey(context)), context);
    }

    public static void writeFile(String fileName, String text, Context context) throws Exception {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void deleteFile(String fileName, Context context) {
        context.deleteFile(fileName);
    }

    private static String readFile(String fileName, Context context) throws Exception {
        try (FileInputStream in = context.openFileInput(fileName)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A random UUID kept in the app's preferences: 32 hex digits once AesCipher drops the dashes. */
    private static synchronized String storageKey(Context context) {
        // The method is synchronized so that two threads asking for the key at once do not each
        // make and save a different one.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String key = preferences.getString(KEY, null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            preferences.edit().putString(KEY, key).commit();
        }
        return key;
    }
}
