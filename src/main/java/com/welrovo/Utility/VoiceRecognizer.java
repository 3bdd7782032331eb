/*
 * Bridges Android's SpeechRecognizer to a Unity object, reporting state, errors and recognized
 * text through UnitySendMessage. Init, Start, Stop, Destroy and IsRecognitionAvailable post their
 * work to the main looper and return at once, so their outcomes arrive later as messages. Init
 * must run first to create the shared recognizer and attach its listener. Start, Stop and Destroy
 * act on that static field, and Destroy sets it to null, so Init is needed again afterwards.
 * GetGoogleLanguage sends an ordered broadcast whose final receiver forwards the
 * supported-language list to Unity.
 */
package com.welrovo.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Locale;

import jp.live2d.myclo.MainUnityPlayerActivity;

public class VoiceRecognizer {
	/**
	 * Every message goes to the Unity object with this name, and each method-name constant below
	 * must match a handler on that object.
	 */
	private static final String GAMEOBJECTNAME = "SpeechRecognizer";
	private static final String METHODNAME_STATE = "OnReceiveState";
	private static final String METHODNAME_ERROR = "OnReceiveError";
	private static final String METHODNAME_TEXT = "OnReceiveText";
	private static final String METHODNAME_BUFFERSIZE = "OnReceiveBuffer";
	private static final String METHODNAME_PARTIAL_TEXT = "OnReceivePartialText";
	private static final String METHODNAME_RECOGNITION_AVAILABILITY = "OnReceiveDebug";
	private static String newLine() {
		return System.lineSeparator();
	}

	private static Context getContext() {
		return MainUnityPlayerActivity.getActivity().getApplicationContext();
	}

	public static void Init() {
		// SpeechRecognizer must be created and used on the application's main thread, so the work
		// is posted there rather than run on the calling thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// State messages follow "(Initializing)" with exactly one of "(Failed)",
				// "(InitFailed)", "(InitFailed) : message" or "(InitSuccess)".
				UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_STATE, "(Initializing)");

				if (getContext() == null) {
					UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_STATE, "(Failed)");
					return;
				}

				// The device offers no recognition service, so no recognizer is created.
				if (!SpeechRecognizer.isRecognitionAvailable(getContext())) {
					UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_STATE, "(InitFailed)");
					return;
				}

				try {
					// Replaces whatever recognizer the shared field held; Start, Stop and Destroy
					// use whichever is stored here.
					speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
					speechRecognizer.setRecognitionListener(new RecognitionListener() {
						@Override
						public void onReadyForSpeech(Bundle params) {
							UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_STATE, "(Listening)");
						}

						@Override
						public void onBufferReceived(byte[] bytes) {
							// Only the byte count is forwarded; %1$s turns an int of 3200 into
							// "Buffer size : 3200".
							UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_BUFFERSIZE, String.format("Buffer size : %1$s", bytes.length));
						}

						@Override
						public void onEndOfSpeech() {
							UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_STATE, "(Stopped)");
						}

						@Override
						public void onError(int error) {
							// The code is reported twice: as a state string, for example "(Error)
							// | ErrorCode : 7", and as the bare number "7" through OnReceiveError.
							UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_STATE, String.format("(Error) | ErrorCode : %1$d", error));
							SendErrorMessageToUnity(error);
						}

						@Override
						public void onResults(Bundle bundle) {
							ArrayList<String> results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
							String resultsText = "";
							// Hypotheses are joined by the system line separator with none
							// trailing, so ["hello", "hallo"] becomes "hello\nhallo"; Start asks
							// for at most 5.
							for (String result : results) {
								if (resultsText.length() > 0) {
									resultsText += newLine();
								}

								resultsText += result;
							}

							// "(Stopped)" is sent before the text, and onEndOfSpeech may already
							// have sent it, so Unity can see it twice per session.
							UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_STATE, "(Stopped)");
							UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_TEXT, resultsText);
						}

						@Override
						public void onPartialResults(Bundle partialResults) {
							ArrayList<String> partialResultsList = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
							// Only the top partial hypothesis is forwarded; a missing or empty list
							// sends nothing.
							if (partialResultsList == null || partialResultsList.isEmpty()) {
								return;
							}
							String resultsText = partialResultsList.get(0);
							UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_PARTIAL_TEXT, resultsText);
						}

						// These callbacks are required by RecognitionListener and forward nothing.
						@Override
						public void onBeginningOfSpeech() {

						}

						@Override
						public void onEvent(int eventType, Bundle params) {

						}

						@Override
						public void onRmsChanged(float rmsdB) {

						}
					});
				} catch (Exception e) {
					// Any exception while creating the recognizer or attaching the listener is
					// reported with its message, and "(InitSuccess)" is not sent.
					UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_STATE, String.format("(InitFailed) : %1$s", e.getMessage()));
					return;
				}

				UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_STATE, "(InitSuccess)");
			}
		});
	}

	public static void Start() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					// recognizerLanguage is read when the posted task runs, so a
					// SetRecognizerLanguage call made before Start applies to this session.
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, recognizerLanguage);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
					intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
					intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 500);
					// If Init never ran or Destroy cleared the field, this throws
					// NullPointerException, which is caught below and reported as "(Failed! start)
					// : message".
					speechRecognizer.startListening(intent);
				} catch (Exception e) {
					UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_STATE, String.format("(Failed! start) : %1$s", e.getMessage()));
				}
			}
		});
	}

	public static void Stop() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// After stopping, the final hypotheses still arrive through onResults.
					speechRecognizer.stopListening();
				} catch (Exception e) {
					UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_STATE, String.format("((Failed) failed to stop) : %1$s", e.getMessage()));
				}
			}
		});
	}

	public static void Destroy() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					speechRecognizer.destroy();
					// With the field null, later Start or Stop calls fail into their catch blocks
					// until Init runs again.
					speechRecognizer = null;
					UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_STATE, "Destroyed");
				} catch (Exception e) {
					UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_STATE, String.format("((Failed) failed to destroyed) : %1$s", e.getMessage()));
				}

			}
		});
	}

	public static void IsRecognitionAvailable() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Unlike Init, a missing context returns without sending any message.
				if (getContext() == null) {return;}
				// Sends "Waiting" and then "True" or "False", all through the OnReceiveDebug
				// handler.
				UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_RECOGNITION_AVAILABILITY, "Waiting");
				if (SpeechRecognizer.isRecognitionAvailable(getContext())) {
					UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_RECOGNITION_AVAILABILITY, "True");
				} else {
					UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_RECOGNITION_AVAILABILITY, "False");
				}
			}
		});
	}

	/**
	 * The one recognizer shared by all posted tasks; only those main-thread tasks touch it.
	 */
	private static SpeechRecognizer speechRecognizer;
	private static void SendErrorMessageToUnity(int error) {
		UnityPlayer.UnitySendMessage(GAMEOBJECTNAME, METHODNAME_ERROR, String.valueOf(error));
	}

	/**
	 * Defaults to "ja_JP" and is passed as EXTRA_LANGUAGE; the field is public, so it can also be
	 * written directly.
	 */
	public static String recognizerLanguage = Locale.JAPAN.toString();

	public static String GetSystemLanguage() {
		// Returns the language name in the default locale, for example "English" for en_US or
		// "日本語" for ja_JP.
		return Locale.getDefault().getDisplayLanguage();
	}

	public static void GetGoogleLanguage() {
		Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
		// Runs on the calling thread without posting; SupportedLanguageBroadcaster receives the
		// broadcast last, after the recognizers have filled the result extras, starting from
		// RESULT_OK with no data or extras.
		MainUnityPlayerActivity.getActivity().sendOrderedBroadcast(
			detailsIntent,
			null,
			new SupportedLanguageBroadcaster(),
			null,
			Activity.RESULT_OK,
			null,
			null
		);
	}

	public static void SetRecognizerLanguage(String value) {
		// Not validated here; it takes effect at the next Start.
		recognizerLanguage = value;
	}

	public static String GetRecognizerLanguage() {
		return recognizerLanguage;
	}
}
