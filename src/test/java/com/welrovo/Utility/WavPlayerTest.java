/*
 * Robolectric tests for WavPlayer's looping background music and its one-shot sounds. Each sound
 * file is created empty in the player's private folder and registered with ShadowMediaPlayer as
 * lasting one second. Simulated time passes by idling the main looper. The tests check play,
 * pause, restart and stop states, that releasing or finishing a sound deletes its file, and that a
 * one-shot tells the game it ended only when a method name is given.
 */
package com.welrovo.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import jp.live2d.myclo.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
public class WavPlayerTest {

    @Before
    public void launch() {
        AppUnderTest.launch();
        // As a device's player does, a call in a wrong state throws or puts the player in error.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    // A file in the app's folder that the device's decoder plays for one second.
    private static File sound(String name) throws Exception {
        // The file stays empty. addMediaInfo gives it a duration of 1000 ms and no preparation
        // delay for the shadow player.
        File file = new File(WavPlayer.GetPrivatePath(), name);
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    private static void play(long millis) {
        // Advances the main looper's clock, which drives the shadow player's playback and
        // completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void bgmLoopsPausesStopsAndReleases() throws Exception {
        File file = sound("bgm.wav");

        WavPlayer.PlayBGM(file.getAbsolutePath(), 1f);
        // After 2.5 s of a 1 s file the player is still playing, which shows the BGM loops instead
        // of completing.
        play(2500);
        assertTrue(WavPlayer.IsPlaying());

        WavPlayer.PauseBGM();
        assertFalse(WavPlayer.IsPlaying());
        WavPlayer.StartBGM();
        assertTrue(WavPlayer.IsPlaying());
        WavPlayer.StopBGM();
        assertFalse(WavPlayer.IsPlaying());

        WavPlayer.ReleaseBGM();
        // ReleaseBGM also deletes the file it was playing.
        assertFalse(file.exists());
    }

    @Test
    public void bgmStartsAgainAfterStopAndTakesASecondFile() throws Exception {
        File first = sound("first.wav");
        File second = sound("second.wav");

        WavPlayer.PlayBGM(first.getAbsolutePath(), 1f);
        WavPlayer.StopBGM();
        WavPlayer.StartBGM();
        assertTrue(WavPlayer.IsPlaying());

        // A second PlayBGM over a running one is expected to switch to the new file and keep
        // playing.
        WavPlayer.PlayBGM(second.getAbsolutePath(), 1f);
        assertTrue(WavPlayer.IsPlaying());
        WavPlayer.ReleaseBGM();
    }

    @Test
    public void oneShotDeletesFileAndTellsGameOnCompletion() throws Exception {
        File file = sound("voice.wav");

        WavPlayer.Play(file.getAbsolutePath(), "Character", "OnVoiceEnd", 1f);
        play(500);
        WavPlayer.Pause();
        play(1000);
        // After 500 ms played and 1000 ms paused, playback is held at 500 ms, so the file still
        // exists.
        assertTrue(file.exists());

        WavPlayer.Resume();
        play(1000);
        // Another 1000 ms after Resume passes the 1000 ms end. Completion then deletes the file.
        assertFalse(file.exists());
        assertTrue(AppUnderTest.unityMessages().contains("Character.OnVoiceEnd: \n"));
    }

    @Test
    public void oneShotWithoutMethodNameSendsNothing() throws Exception {
        File file = sound("chime.wav");

        WavPlayer.Play(file.getAbsolutePath(), "Character", "", 1f);
        play(1500);

        assertFalse(file.exists());
        // With an empty method name nothing is sent, yet the file is still deleted on completion.
        assertEquals("", AppUnderTest.unityMessages());
    }
}
