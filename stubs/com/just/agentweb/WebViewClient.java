// Stand-in for AgentWeb's com.just.agentweb.WebViewClient: the page-loading callbacks of the wrapped WebView.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
