package jp.live2d.myclo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityPlayer;
import com.welrovo.Utility.PlayerPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainUnityPlayerActivityTest {

    @Test
    public void launcherStartsActivityAndHandsOnPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainUnityPlayerActivity.class.getName(), launch.getComponent().getClassName());

        MainUnityPlayerActivity activity = Robolectric.buildActivity(MainUnityPlayerActivity.class, launch).setup().get();

        assertSame(activity, MainUnityPlayerActivity.getActivity());
        assertSame(activity, UnityPlayer.currentActivity);
        PlayerPrefs.SetString("launch", "ok");
        assertEquals("ok", PlayerPrefs.GetString("launch", null));
    }
}
