/*
 * Checks that StorageHelper.openOutputStream writes into the directory it is given, here the app's
 * internal files directory, by writing one byte and reading the file back as "x".
 */
package com.torvizo.squaredance.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {

    @Test
    public void writesAFileIntoTheInternalFilesDirectory() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Not refreshed: external storage counts as not writable.
        StorageHelper storage = new StorageHelper(context);
        // try-with-resources closes the stream before the read, so the byte is on disk when it is
        // checked.
        try (FileOutputStream out = storage.openOutputStream(context.getFilesDir(), "notes.txt")) {
            out.write('x');
        }
        assertEquals("x", Files.readString(new File(context.getFilesDir(), "notes.txt").toPath()));
    }
}
