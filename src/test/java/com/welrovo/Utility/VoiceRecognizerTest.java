/*
 * Robolectric tests for VoiceRecognizer, which passes recognition states, results, errors,
 * availability and supported languages to the game as logged messages. The test plays the device's
 * speech service by registering a fake RecognitionService. It drives Robolectric's shadow
 * recognizer through its callbacks and checks the text returned by AppUnderTest.unityMessages.
 * Calls that post work need the main looper idled before their messages appear.
 */
package com.welrovo.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import jp.live2d.myclo.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecognizerTest {

    /**
     * The Robolectric application whose package manager the fake speech service is registered
     * with.
     */
    private Application app;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        AppUnderTest.launch();
    }

    // The device's speech service, played by the test.
    private void installRecognitionService() {
        ComponentName service = new ComponentName("test.speech", "test.speech.Recognizer");
        // Registering the component with an intent filter for RecognitionService.SERVICE_INTERFACE
        // makes the package manager report a recognition service. Without it, availability reads
        // False.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    private static Bundle results(String... texts) {
        Bundle bundle = new Bundle();
        // Recognizer callbacks carry their texts in the RESULTS_RECOGNITION list. results() gives
        // an empty list, and results("a", "b") gives two candidates.
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return bundle;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recognitionSendsStatesAndResultsToGame() {
        installRecognitionService();
        VoiceRecognizer.Init();
        VoiceRecognizer.SetRecognizerLanguage("en-US");
        VoiceRecognizer.Start();
        idle();

        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The language set before Start is expected as EXTRA_LANGUAGE on the intent the latest
        // recognizer was started with.
        assertEquals("en-US", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // A bundle with no list and one with an empty list come first. The test still expects a
        // partial-text message for the later "good".
        recognizer.triggerOnPartialResults(new Bundle());
        recognizer.triggerOnPartialResults(results());
        recognizer.triggerOnPartialResults(results("good"));
        // The two candidates are expected joined by the platform line separator into one
        // OnReceiveText message, right after the Stopped state.
        recognizer.triggerOnResults(results("good morning", "good mourning"));
        // ERROR_NO_MATCH has the value 7, which appears both in the state text and in
        // OnReceiveError.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        VoiceRecognizer.Destroy();
        // Start after Destroy is expected to report "(Failed! start)" rather than begin a new
        // recognition.
        VoiceRecognizer.Start();
        idle();

        String messages = AppUnderTest.unityMessages();
        assertTrue(messages.contains("SpeechRecognizer.OnReceiveState: (InitSuccess)\n"));
        assertTrue(messages.contains("SpeechRecognizer.OnReceivePartialText: good\n"));
        assertTrue(messages.contains("SpeechRecognizer.OnReceiveState: (Stopped)\n"
                + "SpeechRecognizer.OnReceiveText: good morning" + System.lineSeparator() + "good mourning\n"));
        assertTrue(messages.contains("SpeechRecognizer.OnReceiveState: (Error) | ErrorCode : 7\n"
                + "SpeechRecognizer.OnReceiveError: 7\n"));
        assertTrue(messages.contains("SpeechRecognizer.OnReceiveState: Destroyed\n"
                + "SpeechRecognizer.OnReceiveState: (Failed! start)"));
    }

    @Test
    public void availabilityFollowsTheRecognitionService() {
        VoiceRecognizer.IsRecognitionAvailable();
        idle();
        assertTrue(AppUnderTest.unityMessages().endsWith("SpeechRecognizer.OnReceiveDebug: False\n"));

        installRecognitionService();
        // Clearing the log drops the earlier False reply, so the next check sees only the new
        // answer.
        ShadowLog.clear();
        VoiceRecognizer.IsRecognitionAvailable();
        idle();
        assertTrue(AppUnderTest.unityMessages().endsWith("SpeechRecognizer.OnReceiveDebug: True\n"));
    }

    @Test
    public void supportedLanguagesReachGame() {
        // No speech service answers: the game gets an empty list.
        VoiceRecognizer.GetGoogleLanguage();
        idle();
        assertTrue(AppUnderTest.unityMessages().contains("TalkManager.OnReceivedSupportedLanguage: \n"));

        // The receiver answers ACTION_GET_LANGUAGE_DETAILS by putting the language list into the
        // broadcast's result extras.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,
                        new ArrayList<>(Arrays.asList("ja-JP", "en-US")));
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));

        VoiceRecognizer.GetGoogleLanguage();
        idle();

        // Each language is followed by a comma, so two languages give "ja-JP,en-US," and none
        // gives an empty message.
        assertTrue(AppUnderTest.unityMessages().contains("TalkManager.OnReceivedSupportedLanguage: ja-JP,en-US,\n"));
    }
}
