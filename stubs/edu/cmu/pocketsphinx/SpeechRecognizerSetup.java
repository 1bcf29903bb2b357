/*
 * Stand-in for pocketsphinx-android's SpeechRecognizerSetup (not served): the stand-in recogniser
 * reads no model files, so the setters keep nothing.
 */
package edu.cmu.pocketsphinx;

import java.io.File;

public class SpeechRecognizerSetup {

    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File model) {
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File dictionary) {
        return this;
    }

    public SpeechRecognizer getRecognizer() {
        return new SpeechRecognizer();
    }
}
