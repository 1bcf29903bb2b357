/*
 * Stand-in for pocketsphinx-android's SpeechRecognizerSetup (not served): it keeps the model
 * files, which the stand-in recogniser does not read.
 */
package edu.cmu.pocketsphinx;

import java.io.File;

public class SpeechRecognizerSetup {

    private File acousticModel;
    private File dictionary;

    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File model) {
        acousticModel = model;
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File dictionary) {
        this.dictionary = dictionary;
        return this;
    }

    public SpeechRecognizer getRecognizer() {
        return new SpeechRecognizer();
    }
}
