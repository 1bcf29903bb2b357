/*
 * Stand-in for pocketsphinx-android's SpeechRecognizer (a speech recogniser, not served and not
 * rebuilt here). It hears no audio: while it listens it hands its listeners, on the main thread,
 * the next of the phrases that the system property pocketsphinx.phrases lists
 * (comma-separated) or that a test adds to PHRASES, as a result. Each phrase ends its utterance:
 * after the result its listeners hear onEndOfSpeech, and listen again as they choose.
 */
package edu.cmu.pocketsphinx;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SpeechRecognizer {

    public static final ConcurrentLinkedQueue<String> PHRASES = new ConcurrentLinkedQueue<>(
            Arrays.asList(System.getProperty("pocketsphinx.phrases", "").split(",")));

    static {
        PHRASES.remove("");
    }

    private final List<RecognitionListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> searches = new ArrayList<>();

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    public void addKeyphraseSearch(String name, String phrase) {
        searches.add(name);
    }

    public void addGrammarSearch(String name, File grammar) {
        searches.add(name);
    }

    public boolean startListening(String searchName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String phrase = PHRASES.poll();
                if (phrase != null) {
                    for (RecognitionListener listener : new ArrayList<>(listeners)) {
                        listener.onResult(new Hypothesis(phrase));
                    }
                    for (RecognitionListener listener : new ArrayList<>(listeners)) {
                        listener.onEndOfSpeech();
                    }
                }
            }
        });
        return searches.contains(searchName);
    }

    /**
     * The timeout is ignored, so onTimeout never comes, unlike pocketsphinx-android, which calls
     * it when that many milliseconds pass without speech.
     */
    public boolean startListening(String searchName, int timeout) {
        return startListening(searchName);
    }

    public boolean stop() {
        handler.removeCallbacksAndMessages(null);
        return true;
    }
}
