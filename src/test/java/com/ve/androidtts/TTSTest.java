/*
 * Unit tests that drive TTS against Robolectric's shadow speech engine and check what reaches the
 * engine and the Unity callback. Each test calls start first, which builds TTS with a recording
 * proxy and then fires the engine's init listener by hand. Tests assert on the engine shadow's
 * state and on the ordered list of callback events, where each event is one string.
 */
package com.ve.androidtts;

import static android.speech.tts.TextToSpeech.SUCCESS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TTSTest {
    /**
     * Callback calls in order, as "name" or "name firstArgument".
     */
    private final List<String> events = new ArrayList<>();
    private TTS tts;
    private TextToSpeech engine;

    /** Starts TTS with a proxy, as Unity's, that records "method argument". */
    private void start(int status) {
        // Without this, the shadow would treat en-US as unavailable when TTS sets it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        tts = new TTS(RuntimeEnvironment.getApplication(), "en-US", (UnityCallbackTTS) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {UnityCallbackTTS.class},
                (proxy, method, args) -> {
                    // Only the first argument is kept, so a call such as onError("id") is recorded
                    // as "onError id".
                    events.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                }));
        engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Init is fired manually, so each test picks success or failure and runs after TTS has
        // registered its listener.
        shadowOf(engine).getOnInitListener().onInit(status);
    }

    @Test
    public void startSetsLanguageAndListenerBeforeReportingReady() {
        start(SUCCESS);
        assertEquals(Locale.US, shadowOf(engine).getCurrentLanguage());
        shadowOf(engine).getUtteranceProgressListener().onError("id");
        assertEquals(Arrays.asList("onInitialize", "onError id"), events);
    }

    @Test
    public void failedStartLogsAndNeverReportsReady() {
        start(TextToSpeech.ERROR);
        assertEquals(Arrays.asList("logError TTS Initialization failed!"), events);
    }

    @Test
    public void speakQueuesTextAndForwardsEngineEvents() {
        start(SUCCESS);
        tts.speak("Hello");
        // Lets work posted to the main looper run before the assertions.
        ShadowLooper.idleMainLooper();
        assertEquals("Hello", shadowOf(engine).getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(engine).getQueueMode());
        // The test expects the package name to serve as the utterance id.
        String id = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(Arrays.asList("onInitialize", "onStart " + id, "onDone " + id), events);
    }

    @Test
    public void refusedSpeechIsLogged() {
        start(SUCCESS);
        // After shutdown the engine refuses to speak, so the test expects TTS to log that failure.
        tts.shutdown();
        tts.speak("Hello");
        assertEquals(Arrays.asList("onInitialize", "logError Failed to queue text"), events);
    }

    @Test
    public void rateAndPitchReachTheEngine() {
        start(SUCCESS);
        tts.setRate(1.5f);
        tts.setPitch(0.5f);
        // The shadow has no getter for these, so the engine's private bundle is read; the test
        // expects 1.5 to become 150 and 0.5 to become 50.
        Bundle params = ReflectionHelpers.getField(engine, "mParams");
        assertEquals(150, params.getInt("rate"));
        assertEquals(50, params.getInt("pitch"));
    }

    @Test
    public void languageIsSetOrItsRefusalLogged() {
        start(SUCCESS);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        tts.setLanguage("fr-FR");
        assertEquals(Locale.FRANCE, shadowOf(engine).getCurrentLanguage());
        // Japanese was never made available, so only this call adds an event.
        tts.setLanguage(Locale.JAPAN);
        assertEquals(Arrays.asList("onInitialize", "logError TTS - the language is not supported"), events);
    }

    @Test
    public void stopStopsTheEngineAndIsSpeakingAsksIt() {
        start(SUCCESS);
        tts.speak("Hello");
        tts.stop();
        assertTrue(shadowOf(engine).isStopped());
        assertFalse(tts.isSpeaking());
    }
}
