/*
 * Wraps Android's TextToSpeech engine for a callback receiver. The constructor starts the engine;
 * once it reports success, it applies the requested language, forwards utterance start, done and
 * error events to the callback, and then signals onInitialize. Rate, pitch, language and speak
 * calls go straight to the engine and report through logError when no engine object exists or a
 * call fails.
 */
package com.ve.androidtts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public class TTS {
    private Context context;
    /**
     * Rate and pitch hold the last requested values even when there is no engine, and stay at 0
     * until a setter runs, so the getters return these stored values rather than querying the
     * engine.
     */
    private float rate;
    private float pitch;

    private UnityCallbackTTS callback;

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
        if (textToSpeech != null) {
            textToSpeech.setSpeechRate(rate);
        } else {
            callback.logError("TTS not initialized");
        }
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
        if (textToSpeech != null) {
            textToSpeech.setPitch(pitch);
        } else {
            callback.logError("TTS not initialized");
        }
    }

    public void speak(String text) {
        // Text is queued with QUEUE_ADD, so it plays after any utterance already pending instead
        // of interrupting it.
        if (textToSpeech != null) {
            // Every utterance uses the package name as its id,
            // so callbacks cannot tell utterances apart.
            int result = textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, context.getPackageName());
            // ERROR here means only that queuing failed; problems during playback arrive later
            // through onError.
            if (result == TextToSpeech.ERROR) {
                callback.logError("Failed to queue text");
            }
        } else {
            callback.logError("TTS not initialized");
        }
    }

    public void setLanguage(String language) {
        Locale locale = Locale.forLanguageTag(language);
        if (locale != null) {
            setLanguage(locale);
        } else {
            callback.logError("Incorrect format for language string");
        }
    }

    public void setLanguage(Locale language) {
        if (textToSpeech != null) {
            // Only missing data and unsupported are logged.
            int result = textToSpeech.setLanguage(language);
            // Any other result code passes without a message.
            if(result == TextToSpeech.LANG_MISSING_DATA)
                callback.logError("TTS - the language data is missing");

            if(result == TextToSpeech.LANG_NOT_SUPPORTED)
                callback.logError("TTS - the language is not supported");
        } else {
            callback.logError("TTS not initialized");
        }
    }

    /**
     * Unlike the setters, stop and shutdown quietly do nothing when there is no engine instead of
     * logging.
     */
    public void stop(){
        if(textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    public void shutdown(){
        if(textToSpeech != null) {
            textToSpeech.shutdown();
        }
    }

    public boolean isSpeaking() {
        // Returns false when no engine exists.
        return textToSpeech != null && textToSpeech.isSpeaking();
    }

    /**
     * Assigned in the constructor before initialization completes, so a non-null value does not
     * mean the engine is ready.
     */
    private TextToSpeech textToSpeech;

    public TTS(Context context, String language, UnityCallbackTTS callback){
        this.context = context;
        this.callback = callback;

        // This listener runs asynchronously after the constructor returns. Only on SUCCESS are the
        // language and progress listener set up, and both happen before onInitialize, so that call
        // marks the point where language and event forwarding are in place.
        textToSpeech = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                setLanguage(language);
                textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                        callback.onStart(utteranceId);
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        callback.onDone(utteranceId);
                    }

                    @Override
                    public void onError(String utteranceId) {
                        callback.onError(utteranceId);
                    }
                });
                callback.onInitialize();
            }else {
                callback.logError("TTS Initialization failed!");
            }
        });
    }
}
