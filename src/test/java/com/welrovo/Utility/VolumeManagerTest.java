/*
 * Robolectric test that SetVolume scales a 0-to-1 fraction by the stream's maximum and truncates
 * the result.
 */
package com.welrovo.Utility;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.live2d.myclo.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
public class VolumeManagerTest {

    @Test
    public void setVolumeTakesTruncatedFractionOfMaximum() {
        AppUnderTest.launch();
        int max = VolumeManager.GetMaxVolume(AudioManager.STREAM_ALARM);

        VolumeManager.SetVolume(AudioManager.STREAM_ALARM, 0.5f);

        // The int cast truncates: with a maximum of 7, a fraction of 0.5 gives 3, not 4.
        assertEquals((int) (max * 0.5f), VolumeManager.GetVolume(AudioManager.STREAM_ALARM));
    }
}
