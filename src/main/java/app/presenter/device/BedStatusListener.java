/*
 * Callback contract covering Android Context binding and unbinding, View visibility, a JSONObject
 * command with an int requester, on/off state with an int mode, progress, busy and loading flags,
 * and calls such as reset, refresh, dismiss and finish.
 */
package app.presenter.device;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

public interface BedStatusListener {
    void showSetNamePopup();

    void onStop2();

    void onReset();

    void bindContext(Context context);

    void showMessage(String message);

    void sendCommand(JSONObject payload, int requester);

    void setState(boolean on, int mode);

    void unbindContext(Context context);

    void setViewVisible(View view, boolean visible);

    void setEnabled(boolean enabled);

    void updateState(boolean on, int mode);

    void setProgress(int progress);

    void setBusy(boolean busy);

    void refresh();

    void dismiss();

    void setLoading(boolean loading);

    void finish();

    void notifyError(String errorMessage);
}
