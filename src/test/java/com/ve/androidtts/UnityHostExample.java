// Stand-in for Unity: does what a Unity script and its AndroidJavaProxy do on a device, with
// Robolectric standing in for Android and its speech engine.
package com.ve.androidtts;

import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        // Logs each call and its argument, as the proxy's Debug.Log would.
        UnityCallbackTTS callback = (UnityCallbackTTS) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {UnityCallbackTTS.class}, (proxy, method, args) -> {
                    System.out.println(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                });
        TTS tts = new TTS(RuntimeEnvironment.getApplication(), System.getProperty("language", "en-US"), callback);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        tts.setRate(Float.parseFloat(System.getProperty("rate", "1")));
        tts.setPitch(Float.parseFloat(System.getProperty("pitch", "1")));
        tts.speak(System.getProperty("text", "Hello"));
        ShadowLooper.idleMainLooper();
        System.out.println("spoken: " + engine.getLastSpokenText() + ", language: " + engine.getCurrentLanguage()
                + ", rate: " + tts.getRate() + ", pitch: " + tts.getPitch() + ", speaking: " + tts.isSpeaking());
        tts.stop();
        tts.shutdown();
    }
}
