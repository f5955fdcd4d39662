/*
 * Round-trips data through FileStorage in the app's private files. Encrypted text must read back
 * unchanged but must not appear in plain form on disk. Saved objects must read back equal, and
 * must read as null once deleted.
 */
package com.lorvinia.mcd.core.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void encryptedTextRoundTripsAndIsNotStoredPlain() throws Exception {
        // The non-ASCII è checks that the text survives both ways. The raw bytes read through
        // openFileInput must not contain the key hash, which plain JSON would.
        FileStorage.saveEncrypted("mcd_data.json", "{\"hash\":\"è1\"}", context);
        assertEquals("{\"hash\":\"è1\"}", FileStorage.readEncrypted("mcd_data.json", context));
        try (FileInputStream in = context.openFileInput("mcd_data.json")) {
            assertFalse(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("hash"));
        }
    }

    @Test
    public void objectsRoundTripAndMissingOrDeletedFilesReadAsNull() {
        // A serializable ArrayList is stored, and readObject gives back an equal list.
        FileStorage.saveObject("list", new ArrayList<>(Arrays.asList("a", "b")), context);
        assertEquals(Arrays.asList("a", "b"), FileStorage.readObject("list", context));
        FileStorage.deleteFile("list", context);
        assertNull(FileStorage.readObject("list", context));
    }
}
