/*
 * Listens for spoken drone commands with a pocketsphinx SpeechRecognizer and reports each one
 * recognized to a VoiceListener as a VoiceEnum. The constructor loads a Chinese or English
 * acoustic model, its command.dic and menu.gram from the directory AssetCopier.getVoiceDir gives,
 * so copyVoiceAssets must have finished first. It then starts the keyphrase search. switchSearch
 * moves between that search and the grammar search, and onResult maps each final hypothesis to a
 * command.
 */
package com.valdelix.macrochip.support;

import android.content.Context;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.macrochip.mode.VoiceEnum;

import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;

/**
 * Callback order from the library: onEndOfSpeech() and onTimeout() move into menu search,
 * onResult() handles a final result, onError() errors.
 */
public class VoiceRecognizer implements RecognitionListener {
    public interface VoiceListener {
        void onVoiceCommand(VoiceEnum voiceEnum);
    }

    private SpeechRecognizer recognizer;
    private Context context;
    private VoiceListener listener;

    public VoiceRecognizer(Context context) throws IOException {
        this.context = context;
        setupRecognizer();
    }

    private void setupRecognizer() throws IOException {

        String name;
        String keyWord;
        // AppUtils.isChinese() picks both the model directory and the wake-up keyphrase; each
        // keyphrase is also a command word that onResult maps to FLY.
        if (AppUtils.isChinese()) {
            name = "zh-ptm";
            keyWord = "起飞";
        } else {
            name = "en-ptm";
            keyWord = "FLY";
        }
        File modelDir = new File(AssetCopier.getVoiceDir(context), name);

        SpeechRecognizerSetup setup = SpeechRecognizerSetup.defaultSetup(); //配置
        setup.setAcousticModel(modelDir); //设置声学模型
        setup.setDictionary(new File(modelDir, "command.dic")); //设置字典
        // The "wakeup" and "menu" names registered here must match the names later passed to
        // switchSearch.
        recognizer = setup.getRecognizer();
        recognizer.addListener(this);
        recognizer.addKeyphraseSearch("wakeup", keyWord);
        File menuGrammar = new File(modelDir, "menu.gram");
        recognizer.addGrammarSearch("menu", menuGrammar);

        switchSearch("wakeup");
    }

    /**
     * stop() comes first because the recognizer runs one search at a time, and stopping delivers
     * the stopped search's final hypothesis through onResult. The wakeup search runs with no
     * timeout; the menu search ends after 5000 ms and raises onTimeout.
     */
    private void switchSearch(String searchName) {
        recognizer.stop();
        if (searchName.equals("wakeup")) {
            recognizer.startListening(searchName);
        } else {
            recognizer.startListening(searchName, 5000);
        }
    }

    @Override
    public void onError(Exception e) {
        DebugLog.info("---onError---");
    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onEndOfSpeech() {
        switchSearch("menu");
    }

    @Override
    public void onResult(Hypothesis hypothesis) {
        // A null hypothesis means nothing was recognized. Each case group lists every accepted
        // spelling for one command in both languages; any other text, or any result with no
        // listener set, is only logged.
        if (hypothesis != null) {
            String text = hypothesis.getHypstr();
            DebugLog.infoAll("onResult", text);
            if (listener != null) {
                switch (text) {
                    case"向前":
                    case "FORWARD":
                        listener.onVoiceCommand(VoiceEnum.FOR_WARD);
                        break;
                    case"向后":
                    case "BACKWARD":
                    case "BIKEWARD":
                    case "BACKWALL":
                        listener.onVoiceCommand(VoiceEnum.BACK_WARD);
                        break;
                    case "向左":
                    case "LEFT":
                        listener.onVoiceCommand(VoiceEnum.LEFT);
                        break;
                    case "向右":
                    case "RAYT":
                    case "RAIT":
                    case "RIYT":
                    case "RIGHI":
                    case "RAIYT":
                    case "RAYIT":
                    case "RIGHTY":
                        listener.onVoiceCommand(VoiceEnum.RIGHT);
                        break;
                    case "降落":
                    case"DOWN":
                        listener.onVoiceCommand(VoiceEnum.DOWN);
                        break;
                    case "FLY":
                    case"起飞":
                        listener.onVoiceCommand(VoiceEnum.FLY);
                        break;
                    case "停止":
                    case "STOP":
                        listener.onVoiceCommand(VoiceEnum.STOP);
                        break;

                }
            }

        }
    }

    @Override
    public void onTimeout() {
        // Both timeouts and speech ends restart the menu search, so listening stays there until
        // resumeWakeupSearch() is called.
        switchSearch("menu");
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {
    }

    public void setListener(VoiceListener listener) {
        this.listener = listener;
    }

    /**
     * The only way back to keyphrase listening once the menu search has started.
     */
    public void resumeWakeupSearch() {
        switchSearch("wakeup");
    }

    /**
     * Stops listening without restarting any search; a later resumeWakeupSearch() starts again.
     */
    public void stopSearch() {
        recognizer.stop();
    }
}
