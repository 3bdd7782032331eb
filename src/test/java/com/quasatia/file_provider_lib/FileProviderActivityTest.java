/*
 * Robolectric tests for FileProviderActivity. Each test makes the game-side pick call, follows the
 * started intent into a picker activity and checks the chooser it opens. It then feeds back a
 * chooser result and reads the messages logged for the game. The pick helper stores the picker
 * controller in a field that answer uses, so every answer must follow a pick. The cases cover the
 * copy into the external cache, the names of copied files, several MIME filters, cancellation and
 * an unreadable file.
 */
package com.quasatia.file_provider_lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import jp.live2d.myclo.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
public class FileProviderActivityTest {

    /**
     * Set by pick and read by answer. It holds the picker made by the most recent pick.
     */
    private ActivityController<FileProviderActivity> picker;

    // The game calls pick; the intent it starts opens the picker activity.
    private Intent pick(String filters) {
        Activity game = AppUnderTest.launch().get();
        FileProviderActivity.pick(game, "Menu", "OnPicked", "/sdcard", filters);
        // Idles the main looper so that anything pick posted has run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        picker = Robolectric.buildActivity(FileProviderActivity.class, intent).setup();
        Intent chooser = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real request, and the tests inspect that inner intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String answer(int resultCode, Intent data) {
        shadowOf(picker.get()).receiveResult(new Intent(Intent.ACTION_CHOOSER), resultCode, data);
        // Takes the picker through pause and resume after the result is delivered, then collects
        // the game's messages.
        picker.pause().resume();
        return AppUnderTest.unityMessages();
    }

    private static File file(String name, String text) throws Exception {
        // Each file gets a fresh temporary folder, so the same name can be reused across tests
        // without clashing.
        File file = new File(Files.createTempDirectory("picked").toFile(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    @Test
    public void pickCopiesFileIntoCacheAndCallsBack() throws Exception {
        Intent request = pick("application/zip");
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("application/zip", request.getType());
        assertEquals("/sdcard", picker.get().getIntent().getStringExtra(FileProviderActivity.EXTRA_INITIAL_DIRECTORY));

        String messages = answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("model.zip", "zip"))));

        // With the zip filter, the copy is expected under the fixed name fpaGet.zip in the
        // external cache, not under the picked name model.zip.
        File copy = new File(picker.get().getExternalCacheDir(), "fpaGet.zip");
        assertTrue(messages.contains("Menu.OnPicked: " + copy.getAbsolutePath() + "\n"));
        assertEquals("zip", new String(Files.readAllBytes(copy.toPath())));
        assertTrue(picker.get().isFinishing());
    }

    @Test
    public void audioPickKeepsTheOriginalName() throws Exception {
        pick("audio/*");

        String messages = answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("song.mp3", "mp3"))));

        // For an audio pick, the copy keeps the picked file's own name, here song.mp3.
        File copy = new File(picker.get().getExternalCacheDir(), "song.mp3");
        assertTrue(messages.contains("Menu.OnPicked: " + copy.getAbsolutePath() + "\n"));
        assertTrue(copy.exists());
    }

    @Test
    public void severalFiltersGoAsMimeTypes() {
        Intent request = pick("image/png,audio/*");

        assertEquals("*/*", request.getType());
        assertArrayEquals(new String[] {"image/png", "audio/*"}, request.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }

    @Test
    public void cancelAndUnreadableFileAreReported() {
        pick("audio/*");
        // Both outcomes reach the same callback as fixed marker strings, so the game tells them
        // apart only by the message text.
        assertTrue(answer(Activity.RESULT_CANCELED, null).contains("Menu.OnPicked: __pick_canceled__\n"));

        // A second pick replaces the picker field, so the next answer goes to the new picker.
        pick("text/plain");
        Intent missing = new Intent().setData(Uri.fromFile(new File("/no/such/file.txt")));
        assertTrue(answer(Activity.RESULT_OK, missing).contains("Menu.OnPicked: __pick_error__\n"));
    }
}
