// Stand-in for AgentWeb's com.just.agentweb.WebLifeCycle: passes the activity's pause/resume/destroy to the WebView.
package com.just.agentweb;

public interface WebLifeCycle {
    void onPause();

    void onResume();

    void onDestroy();
}
