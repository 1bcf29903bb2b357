/*
 * Stand-in for pocketsphinx-android's RecognitionListener (a speech recogniser, not served and
 * not rebuilt here).
 */
package edu.cmu.pocketsphinx;

public interface RecognitionListener {
    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onPartialResult(Hypothesis hypothesis);

    void onResult(Hypothesis hypothesis);

    void onError(Exception e);

    void onTimeout();
}
