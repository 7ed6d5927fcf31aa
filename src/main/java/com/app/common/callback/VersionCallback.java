package com.app.common.callback;

import org.json.JSONObject;

/**
 * Taps on the rows of the version list (VersionAdapter).
 */
public interface VersionCallback {
    void onItemClicked(JSONObject item);
}
