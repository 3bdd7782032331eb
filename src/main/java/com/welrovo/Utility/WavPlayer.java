/*
 * Plays local audio files with two static MediaPlayers on the alarm stream: a looping background
 * track in bgm and a one-shot clip in mediaPlayer. PlayBGM creates or resets bgm, and the other
 * BGM methods do nothing while it is null. ReleaseBGM frees bgm and deletes the file at
 * bgmFilePath. Play replaces any previous clip; when that clip finishes, its listener deletes the
 * file and notifies a Unity object if a name and method were given.
 */
package com.welrovo.Utility;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

import jp.live2d.myclo.MainUnityPlayerActivity;

public class WavPlayer {
	/**
	 * Recorded only when bgm is first created; ReleaseBGM deletes this file.
	 */
	private static String bgmFilePath;
	private static MediaPlayer bgm;
	private static MediaPlayer mediaPlayer;
	/**
	 * Completion target, set by Play only after its player has started.
	 */
	private static String unityGameObjectName;
	private static String unityMethodName;

	public static String GetPrivatePath() {
		return MainUnityPlayerActivity.getActivity().getFilesDir().getAbsolutePath();
	}
	public static void StopBGM() {
		if (bgm == null) {
			return;
		}
		if (!bgm.isPlaying()) {
			return;
		}
		bgm.stop();
		// A stopped player must be prepared again before StartBGM can start it.
		try {
			bgm.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean IsPlaying() {
		if (bgm == null) {
			return false;
		}

		return bgm.isPlaying();
	}

	public static void PauseBGM() {
		if (bgm == null) {
			return;
		}
		if (!bgm.isPlaying()) {
			return;
		}
		// A paused track keeps its position, so StartBGM resumes from there.
		bgm.pause();
	}

	public static void StartBGM() {
		if (bgm == null) {
			return;
		}

		if (bgm.isPlaying()) {
			return;
		}

		// Resumes a paused track, or restarts a stopped one from the beginning because StopBGM
		// prepared it again.
		bgm.start();
	}

	public static void SetVolumeBGM(float value) {
		if (bgm == null) {
			return;
		}
		bgm.setVolume(value, value);
	}

	public static void ReleaseBGM() {
		if (bgm == null) {
			return;
		}

		if (bgm.isPlaying()) {
			bgm.stop();
		}

		// After release the field is nulled, so the other BGM methods no-op and PlayBGM builds a
		// fresh player.
		bgm.release();

		// set the media player to null.
		bgm = null;

		File file = new File(bgmFilePath);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void Pause() {
		if (mediaPlayer == null) {
			return;
		}
		if (!mediaPlayer.isPlaying()) {
			return;
		}
		mediaPlayer.pause();
	}

	public static void Resume() {
		if (mediaPlayer == null) {
			return;
		}
		if (mediaPlayer.isPlaying()) {
			return;
		}
		mediaPlayer.start();
	}

	/**
	 * Holds its clip's file path; the Unity names are read from the static fields only when
	 * playback completes.
	 */
	static class OnCompletedListener implements MediaPlayer.OnCompletionListener {
		private String filePath;

		OnCompletedListener(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// The file is deleted even when no Unity target was given.
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}

			if (unityMethodName == null || unityMethodName.isEmpty()) {
				return;
			}

			if (unityGameObjectName == null || unityGameObjectName.isEmpty()) {
				return;
			}

			// The message carries an empty string; only the call itself signals completion.
			UnityPlayer.UnitySendMessage(unityGameObjectName, unityMethodName, "");
		}
	}

	public static void PlayBGM(String filePath, float volume) {
		if (bgm == null) {
			bgm = new MediaPlayer();
			bgmFilePath = filePath;
		} else {
			// Back to idle, so that it takes the new file.
			bgm.reset();
		}
		bgm.setVolume(volume, volume);

		try {
			bgm.setDataSource(filePath);
			bgm.setAudioStreamType(AudioManager.STREAM_ALARM);
			bgm.setLooping(true);
			// prepare blocks the caller until the file is ready; an IOException only prints the
			// stack trace and leaves bgm non-null but not playing.
			bgm.prepare();
			bgm.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void Play(String filePath, String gameObjectName, String methodName, float volume) {
		// The previous one-shot player is fully released before the new one is built. Errors here
		// are swallowed so the new playback still proceeds; a player that refuses stop or reset is
		// still released.
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}

				mediaPlayer.reset();
				mediaPlayer.release();
			} catch (Exception e) {
				mediaPlayer.release();
			}

			mediaPlayer = null;
		}


		mediaPlayer = new MediaPlayer();
		mediaPlayer.setVolume(volume, volume);

		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setLooping(false);
			mediaPlayer.prepare();
			mediaPlayer.start();
			// On IOException the stack trace is printed, no listener is attached and the previous
			// names remain.
			unityGameObjectName = gameObjectName;
			unityMethodName = methodName;
			mediaPlayer.setOnCompletionListener(new OnCompletedListener(filePath));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
