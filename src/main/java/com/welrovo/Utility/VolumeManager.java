/*
 * Reads and sets Android stream volumes through AudioManager, looking it up from the activity's
 * application context on each call. A static flag selects which stream the hardware volume keys
 * drive. AdjustVolume changes STREAM_ALARM when the flag is set and STREAM_MUSIC otherwise, and
 * shows the system volume UI.
 */
package com.welrovo.Utility;

import android.content.Context;
import android.media.AudioManager;

import jp.live2d.myclo.MainUnityPlayerActivity;

public class VolumeManager {
	private static boolean isPhysicalVolumeButtonAlarmStream = false;
	public static void SetPhysicalVolumeButtonToAlarmStream(boolean value) {
		isPhysicalVolumeButtonAlarmStream = value;
	}

	public static boolean GetIsPhysicalVolumeButtonAlarmStream() {
		return isPhysicalVolumeButtonAlarmStream;
	}

	public static int GetMaxVolume(int streamType) {
		AudioManager audioManager = (AudioManager) MainUnityPlayerActivity.getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamMaxVolume(streamType);
	}

	public static void SetVolume(int streamType, float volume) {
		AudioManager audioManager = (AudioManager) MainUnityPlayerActivity.getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// volume is a fraction of the stream's maximum index and the product is truncated, so a
		// maximum of 7 and 0.5 gives index 3. Values outside 0 to 1 reach setStreamVolume
		// unclamped, and flags 0 shows no UI.
		audioManager.setStreamVolume(streamType,(int)(GetMaxVolume(streamType) * volume),0);
	}

	public static int GetVolume(int streamType) {
		AudioManager audioManager = (AudioManager) MainUnityPlayerActivity.getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(streamType);
	}

	/**
	 * direction is passed straight to adjustStreamVolume, so it takes the AudioManager.ADJUST_*
	 * values.
	 */
	public static void AdjustVolume(int direction) {
		AudioManager audioManager = (AudioManager) MainUnityPlayerActivity.getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		if (isPhysicalVolumeButtonAlarmStream) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, direction, AudioManager.FLAG_SHOW_UI);
		} else {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
		}
	}
}
