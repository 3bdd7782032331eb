/*
 * Robolectric tests for PlayerPrefs' typed setters and getters, key deletion and default values.
 * Each test first launches the app, which hands PlayerPrefs its SharedPreferences, and then calls
 * DeleteAll so keys left by earlier tests cannot leak in.
 */
package com.welrovo.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.live2d.myclo.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
public class PlayerPrefsTest {

    @Before
    public void launch() {
        AppUnderTest.launch();
        PlayerPrefs.DeleteAll();
    }

    @Test
    public void eachTypeIsReadBackAndMissingKeysGiveTheDefault() {
        PlayerPrefs.SetFloat("f", 1.5f);
        PlayerPrefs.SetInt("i", 7);
        PlayerPrefs.SetString("s", "text");
        PlayerPrefs.SetBool("b", true);

        assertEquals(1.5f, PlayerPrefs.GetFloat("f", 0f), 0f);
        assertEquals(7, PlayerPrefs.GetInt("i", 0));
        assertEquals("text", PlayerPrefs.GetString("s", null));
        assertTrue(PlayerPrefs.GetBool("b", false));
        // A missing key returns the default passed in, -2 here, not 0.
        assertEquals(-2, PlayerPrefs.GetInt("missing", -2));
        assertEquals("none", PlayerPrefs.GetString("missing", "none"));
    }

    @Test
    public void deleteKeyAndDeleteAllRemoveKeys() {
        PlayerPrefs.SetInt("a", 1);
        PlayerPrefs.SetInt("b", 2);

        PlayerPrefs.DeleteKey("a");
        assertFalse(PlayerPrefs.HasKey("a"));
        assertTrue(PlayerPrefs.HasKey("b"));

        PlayerPrefs.DeleteAll();
        assertFalse(PlayerPrefs.HasKey("b"));
        // After DeleteAll, reading b falls back to the default 0 instead of the stored 2.
        assertEquals(0, PlayerPrefs.GetInt("b", 0));
    }
}
