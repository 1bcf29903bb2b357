/*
 * Stand-in for pocketsphinx-android's Hypothesis (not served): the recognised text.
 */
package edu.cmu.pocketsphinx;

public class Hypothesis {

    private final String hypstr;

    public Hypothesis(String hypstr) {
        this.hypstr = hypstr;
    }

    public String getHypstr() {
        return hypstr;
    }
}
