package com.welrovo.Utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

/**
 * Receives the result of the ordered broadcast sent by VoiceRecognizer.GetGoogleLanguage.
 */
public class SupportedLanguageBroadcaster extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The list is read from the result extras that the broadcast's receivers filled in. If no
		// receiver added it, list is null and "" is sent, as for an empty list.
		ArrayList<String> list = getResultExtras(true).getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
		String results = "";
		// Every entry gets a trailing comma, so "ja-JP", "en-US" becomes "ja-JP,en-US,". An empty
		// list sends "".
		for (int i = 0; list != null && i < list.size(); i++) {
			results += list.get(i);
			results += ",";
		}

		UnityPlayer.UnitySendMessage("TalkManager", "OnReceivedSupportedLanguage", results);
	}
}
