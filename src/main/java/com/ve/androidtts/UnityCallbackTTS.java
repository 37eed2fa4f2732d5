/*
 * Declares the events a TTS instance reports: utterance progress, readiness and errors.
 */
package com.ve.androidtts;

public interface UnityCallbackTTS {
    void onStart(String utteranceId);
    void onDone(String utteranceId);
    void onError(String utteranceId);
    void onInitialize();
    void logError(String message);
}
