/*
 * Lets page JavaScript drive the KnowledgeView given at construction: forwardDetail passes a
 * content id straight through, and share first turns its JSON argument into a ShareBean.
 */
package com.melderel.zalteno_dongle.util.js;

import android.webkit.JavascriptInterface;

import app.zalteno.common.view.KnowledgeView;

import app.badge.JsonUtils;

import com.melderel.zalteno_dongle.model.ShareBean;

public class KnowledgeScript {
    public KnowledgeView listener;

    public KnowledgeScript(KnowledgeView KnowledgeListener) {
        this.listener = KnowledgeListener;
    }

    @JavascriptInterface
    public void forwardDetail(String contentId) {
        listener.openDetail(contentId);
    }

    @JavascriptInterface
    public void share(String json) {
        ShareBean shareBean = JsonUtils.fromJson(json, ShareBean.class);
        listener.share(shareBean);
    }
}
