/*
 * Bridges page JavaScript to the native consulting view: callQuestionConsulting passes the
 * question string unchanged to the callback given at construction.
 */
package com.melderel.zalteno_dongle.util.js;

import android.webkit.JavascriptInterface;

import app.zalteno.common.view.ConsultingView;

public class CustomerScript {

    public ConsultingView consultingCallback;

    public CustomerScript(ConsultingView callback) {
        this.consultingCallback = callback;
    }

    @JavascriptInterface
    public void callQuestionConsulting(String questionInfo) {
        consultingCallback.askQuestion(questionInfo);
    }
}
