/*
 * Turns press-and-release touches on remote-control buttons into coded ValueHolder events posted
 * on the default EventBus, and keeps the two memory-position labels shown by the PanelListener in
 * step with stored and incoming data. Each onTouch method posts its own code on ACTION_DOWN,
 * guarded by isUnavailable, and on ACTION_UP or ACTION_CANCEL posts the 1002 release with no
 * guard, sometimes preceded by 1001, while toggling the view's pressed state through the callback.
 * The touchActive flag is shared between vibrateOnKey and sendRelease1002 so that a gesture
 * vibrates only once. Incoming events go through dispatchEvent, which routes by code to label,
 * count, colour and message updates. resume restores cached labels for the current device and then
 * requests its settings.
 */
package app.alarm.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.badge.VibrateHelper;
import app.presenter.device.PanelListener;

import com.melderel.zalteno_dongle.App;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.model.RemoteMemoryPosition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class RemoteController {

    /**
     * Receives every visible effect of this class: pressed states, toast-style texts, titles,
     * counts, colours and the two memory labels.
     */
    public PanelListener callback;
    /**
     * Replaced by resume; every SharedPrefs read and resource lookup here goes through the current
     * value.
     */
    public Context context;
    public RemoteController(Context context, PanelListener callback) {
        this.context = context;
        this.callback = callback;
    }
    /**
     * Labels for the two memory slots. They start empty and are filled by resume, event 189 or
     * event 187, with a fallback to the R.string.memory resource whenever a label is blank.
     */
    public String memoryOneName = "";
    public String memoryTwoName = "";
    /**
     * Called on every touch event of a gesture, moves included. touchActive lets only the first
     * event through. It stays set until sendRelease1002 or setTouchActive clears it, so vibration
     * comes back only after a release has been posted.
     */
    public void vibrateOnKey() {

        if(!touchActive) {
            touchActive = true;
            // The key-vibration preference counts as off when it was never stored.
            boolean open = (boolean) SharedPrefs.get(context, "is_key_vibrate", false);
            if(open) VibrateHelper.vibrate(App.getInstance());
        }
    }
    /**
     * Pattern shared by the onTouch handlers. DOWN posts the button's code, which is skipped when
     * isUnavailable reports a problem, and marks the view pressed. UP or CANCEL posts the 1002
     * release and unmarks the view. Any other action, such as MOVE, only reaches vibrateOnKey.
     */
    public void onTouch1018(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1018();
            // The pressed state is shown even when isUnavailable blocked the send just before.
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            // The release goes out even when the matching down code was blocked, and it also
            // re-arms vibration by clearing touchActive.
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }
    public void onTouch1004(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1004();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1003(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1003();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1032(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1032();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1014(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1014();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }


    /**
     * Unlike the single-step handlers, release here posts 1001 before 1002. The same two-step
     * release is used for codes 1005, 1006, 1007, 1008, 1009, 1010, 1011 and 1034 to 1039.
     */
    public void onTouch1012(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1012();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Neither release code goes through isUnavailable, so both are posted on every release
            // regardless of bed selection or connection.
            sendCode1001();
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }


    public void onTouch1006(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1006();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCode1001();
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1005(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1005();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCode1001();
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }



    /**
     * Besides code 1038, this button posts status 182 with state 0 on press and status 183 with
     * state 0 on release. onTouch1039 does the same with state 1, so the state value tells the two
     * buttons apart in those status events.
     */
    public void onTouch1038(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            sendCode1038();
            // 182 depends only on the bed-type and socket flags, not on select_flag. It can
            // therefore go out even when sendCode1038 was blocked because no bed is selected.
            sendStatusCode182(0);
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCode1001();
            sendRelease1002();
            // 183 follows the two release codes. On a bed-type mismatch it shows the mismatch text
            // instead of posting anything.
            sendStatusCode183(0);
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1039(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            sendCode1039();
            callback.setViewVisible(v, true);
            // State 1 identifies this button in the 182/183 pair; the release branch sends 183
            // with the same state.
            sendStatusCode182(1);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCode1001();
            sendRelease1002();
            callback.setViewVisible(v, false);
            sendStatusCode183(1);
        }
    }




    /**
     * True from the first touch event of a gesture until a release is posted.
     */
    public boolean touchActive = false;

    /**
     * Sets the vibration guard from outside the touch flow. Setting it to true silences
     * vibrateOnKey until the next sendRelease1002.
     */
    public void setTouchActive(boolean active) {
        touchActive = active;
    }

    public void onTouch1029(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1029();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1030(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            sendCode1030();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1031(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            sendCode1031();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1033(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            sendCode1033();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }


    public void onTouch1042(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            sendCode1042();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }


    /**
     * Same two-step release as the other 1001 buttons, with debug logs added for the down and up
     * phases.
     */
    public void onTouch1007(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            sendCode1007();
            callback.setViewVisible(v, true);
            LogUtils.logDebug("+++++++++++++++++++++ down");
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCode1001();
            sendRelease1002();
            callback.setViewVisible(v, false);
            LogUtils.logDebug("+++++++++++++++++++++ up");
        }
    }
    public void onTouch1036(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            sendCode1036();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCode1001();
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }
    public void onTouch1037(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            sendCode1037();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCode1001();
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1035(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            sendCode1035();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCode1001();
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }


    public void onTouch1034(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            sendCode1034();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCode1001();
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1009(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1009();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCode1001();
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1010(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1010();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCode1001();
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1021(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1021();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1022(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            sendCode1022();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1023(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            sendCode1023();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1008(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1008();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCode1001();
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1015(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1015();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1013(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1013();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1024(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            sendCode1024();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }
    public void onTouch1041(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1041();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }
    public void onTouch1040(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1040();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }


    public void onTouch1020(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1020();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1011(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1011();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendCode1001();
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1027(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1027();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }


    public void onTouch1025(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1025();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1026(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1026();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    public void onTouch1044(View v, MotionEvent event) {
        vibrateOnKey();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendCode1044();
            callback.setViewVisible(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease1002();
            callback.setViewVisible(v, false);
        }
    }

    /**
     * Pattern shared by the sendCode methods. isUnavailable is checked first, and when it reports
     * a problem nothing is posted. Otherwise a ValueHolder carrying the code, count 0 and empty
     * data goes to the default EventBus.
     */
    private void sendCode1033() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1033, 0, ""));
    }

    /**
     * 展示demo
     */
    private void sendCode1042() {
        if (isUnavailable()) return;
        LogUtils.logDebug("+++show deMo");
        EventBus.getDefault().post(new ValueHolder(1042, 0, ""));
    }

    private void sendCode1027() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1027, 0, ""));
    }


    private void sendCode1025() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1025, 0, ""));
    }

    // sent without the availability check
    private void sendCode1001() {
        EventBus.getDefault().post(new ValueHolder(1001, 0, ""));
    }


    private void sendCode1018() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1018, 0, ""));
    }

    private void sendCode1019() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1019, 0, ""));
    }


    private void sendCode1044() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1044, 0, ""));
    }

    private void sendCode1032() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1032, 0, ""));
    }

    private void sendCode1012() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1012, 0, ""));
    }

    private void sendCode1003() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1003, 0, ""));
    }

    private void sendCode1004() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1004, 0, ""));
    }

    private void sendCode1005() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1005, 0, ""));
    }

    private void sendCode1006() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1006, 0, ""));
    }

    private void sendCode1008() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1008, 0, ""));
    }

    private void sendCode1009() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1009, 0, ""));
    }
    private void sendCode1010() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1010, 0, ""));
    }


    private void sendCode1021() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1021, 0, ""));
    }

    private void sendCode1020() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1020, 0, ""));
    }

    private void sendCode1034() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1034, 0, ""));
    }

    private void sendCode1035() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1035, 0, ""));
    }


    private void sendCode1036() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1036, 0, ""));
    }

    private void sendCode1037() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1037, 0, ""));
    }

    private void sendCode1038() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1038, 0, ""));
    }


    private void sendCode1022() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1022, 0, ""));
    }

    private void sendCode1023() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1023, 0, ""));
    }


    /**
     * Public, like the senders for 1013 to 1017 and 1029 to 1031, so the owner can post the code
     * outside a touch handler. The same availability guard still applies.
     */
    public void sendCode1024() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1024, 0, ""));
    }


    public void sendCode1029() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1029, 0, ""));
    }

    public void sendCode1030() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1030, 0, ""));
    }

    public void sendCode1031() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1031, 0, ""));
    }


    private void sendCode1041() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1041, 0, ""));
    }

    private void sendCode1040() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1040, 0, ""));
    }

    /**
     * Posted on every release without any availability check. It is the only place in the touch
     * flow that clears touchActive, which re-arms vibrateOnKey for the next press.
     */
    public void sendRelease1002() {
        EventBus.getDefault().post(new ValueHolder(1002, 0, ""));
        touchActive = false;
    }

    private void sendCode1039() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1039, 0, ""));
    }






    private void sendCode1007() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1007, 0, ""));
    }

    public void sendCode1017() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1017, 0, ""));
    }

    public void sendCode1014() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1014, 0, ""));
    }

    public void sendCode1013() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1013, 0, ""));
    }


    public void sendCode1015() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1015, 0, ""));
    }



    private void sendCode1026() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1026, 0, ""));
    }

    /**
     * Posts status 182 with the given state only when the bed type matches and the socket flag is
     * set. Unlike isUnavailable, it ignores select_flag and returns silently on either failure.
     */
    private void sendStatusCode182(int state) {
        boolean isBestType = (boolean) SharedPrefs.get(context, "type_is_best", true);
        if (!isBestType) return;
        boolean isConnect = (boolean) SharedPrefs.get(context, "socket_connect_status", false);
        if (isConnect) {
            EventBus.getDefault().post(new ValueHolder(182, state, ""));
        }
    }

    /**
     * Same checks as sendStatusCode182, but a bed-type mismatch shows the mismatch text through
     * the callback before returning. A missing connection still returns silently.
     */
    private void sendStatusCode183(int state) {
        boolean isBestType = (boolean) SharedPrefs.get(context, "type_is_best", true);
        if (!isBestType) {
            callback.showText("您选择的床型与您的智能电动床不匹配，请重新选择");
            return;
        }
        boolean isConnect = (boolean) SharedPrefs.get(context, "socket_connect_status", false);
        if (isConnect) {
            EventBus.getDefault().post(new ValueHolder(183, state, ""));
        }
    }

    private void sendCode1011() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1011, 0, ""));
    }

    public void sendCode1016() {
        if (isUnavailable()) return;
        EventBus.getDefault().post(new ValueHolder(1016, 0, ""));
    }


    /**
     * Returns true after reporting the first failed check, in order: bed type mismatch, then no
     * selected bed, then no socket connection. A never-stored type_is_best counts as matching. A
     * never-stored select_flag or socket_connect_status counts as not selected or not connected,
     * so without those values every guarded send stops at the second check.
     */
    public boolean isUnavailable() {
        boolean isBestType = (boolean) SharedPrefs.get(context, "type_is_best", true);
        if (!isBestType) {
            // This failure is reported as a 134 event carrying the message, not through showText.
            // When such an event reaches dispatchEvent, code 134 goes to displayMessage and the
            // text lands in the title.
            EventBus.getDefault().post(new ValueHolder(134, 0, "您选择的床型与您的智能电动床不匹配，请重新选择"));
            return true;
        }
        boolean isUsed = (boolean) SharedPrefs.get(context, "select_flag", false);
        if (!isUsed) {
            callback.showText("没有使用中的床");
            return true;
        }
        boolean isConnect = (boolean) SharedPrefs.get(context, "socket_connect_status", false);
        if (!isConnect) {
            callback.showText("无法连接到智能电动床，请检查设备或网络状况");
            return true;
        }
        return false;
    }



    /**
     * Expects the event data to be a String. Any other type throws ClassCastException, which the
     * outer catch in dispatchEvent prints and swallows.
     */
    private void displayMessage(ValueHolder valueHolder) {
        callback.showTitle((String) valueHolder.getData());
    }

    //获取记忆位置
    private void applyMemoryPositions(ValueHolder valueHolder) {
        try {
            // Only count 0 is handled. Any other count leaves the labels, the display and the
            // cache untouched.
            if (valueHolder.getCount() != 0) return;
            // The data is a JSON array of objects with memory_id and memory_name. For example,
            // [{'memory_id':1,'memory_name':'Read'},{'memory_id':2,'memory_name':'Sleep'}] sets
            // the labels to Read and Sleep.
            JSONArray rawJson = new JSONArray((String) valueHolder.getData());
            RemoteMemoryPosition rmp = new RemoteMemoryPosition();
            // The cached record is tagged with the current device id so that resume can reject it
            // after the device changes.
            rmp.deviceId = (String) SharedPrefs.get(context, "deviceid", "");
            // At most the first two entries are read. Ids other than 1 or 2 are ignored, and a
            // repeated id lets the later entry win. A slot absent from the array keeps its
            // previous label, and the record's field for that slot is not assigned.
            int len = Math.min(rawJson.length(), 2);
            for (int i = 0; i < len; i++) {
                JSONObject item = rawJson.getJSONObject(i);
                // getInt and getString throw JSONException on a missing key. That aborts the whole
                // update before anything is shown or saved, though labels already assigned from
                // earlier entries stay changed.
                if (1 == item.getInt("memory_id")) {
                    memoryOneName = item.getString("memory_name");
                    rmp.memoryOne = memoryOneName;
                } else if (2 == item.getInt("memory_id")) {
                    memoryTwoName = item.getString("memory_name");
                    rmp.memoryTwo = memoryTwoName;
                }
            }
            // A blank name falls back to R.string.memory for display only. The record was filled
            // before this point, so the cache keeps the name exactly as received.
            if (memoryOneName.length() == 0) {
                memoryOneName = context.getResources().getString(R.string.memory);
            }
            if (memoryTwoName.length() == 0) {
                memoryTwoName = context.getResources().getString(R.string.memory);
            }
            LogUtils.logDebug("==memory=GET" + memoryOneName);
            callback.showDetails(memoryOneName, memoryTwoName);
            // showPair gets the labels passed through AppUtils.insertNewlineForShort, while
            // showDetails gets them unchanged.
            callback.showPair(AppUtils.insertNewlineForShort(memoryOneName),
                    AppUtils.insertNewlineForShort(memoryTwoName));
            // Stored under memory_one_text, the key read back by resume and by event 187.
            SharedPrefs.put(context, "memory_one_text", JsonUtils.toJson(rmp));
            LogUtils.logDebug("==rmp==" + (String) SharedPrefs.get(context, "memory_one_text", "{}"));
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    /**
     * Same preference check as vibrateOnKey but without the touchActive guard, so every call can
     * vibrate.
     */
    public void vibrateIfEnabled() {
        boolean open = (boolean) SharedPrefs.get(context, "is_key_vibrate", false);
        if(open) VibrateHelper.vibrate(App.getInstance());
    }

    /**
     * Routes an incoming ValueHolder by its code, and codes without a case are dropped. Any
     * exception from a handler, such as a cast of non-String data, is caught and printed here, so
     * none reaches the caller.
     */
    public void dispatchEvent(ValueHolder valueHolder) {
        try {
            switch (valueHolder.getCode()) {
                case 110:
                    ignoreEvent(valueHolder);
                    break;
                case 252:
                    applyPositionLimits(valueHolder);
                    break;
                case 189:
                    applyMemoryPositions(valueHolder);
                    break;
                case 186:
                    // 186 only forwards the event's count to the callback.
                    callback.setCount(valueHolder.getCount());
                    break;
                case 134:
                    displayMessage(valueHolder);
                    break;
                case 187:
                    try {
                        // 187 with count 0 reloads both labels from the record written by
                        // applyMemoryPositions. With any other count, or if reading the record
                        // fails, the current labels are kept. The labels are shown again in both
                        // cases, but showPair is not called for this code.
                        if (valueHolder.getCount() == 0) {
                            LogUtils.logDebug("==memory ==modift=" +(String) SharedPrefs.get(context, "memory_one_text", "{}"));
                            // Unlike resume, this path makes no device-id check, so a stored
                            // record is used whichever device wrote it.
                            RemoteMemoryPosition details =JsonUtils.fromJson(
                                    (String) SharedPrefs.get(context, "memory_one_text", "{}"),
                                    RemoteMemoryPosition.class);
                            memoryOneName = details.memoryOne;
                            memoryTwoName = details.memoryTwo;
                            // A slot the record never set comes back null, so both null and empty
                            // values fall back to the resource label.
                            if (memoryOneName == null || memoryOneName.length() <=0 ) {
                                memoryOneName = context.getResources().getString(R.string.memory);
                            }
                            if (memoryTwoName == null || memoryTwoName.length() <=0 ) {
                                memoryTwoName = context.getResources().getString(R.string.memory);
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    LogUtils.logDebug("==memory=back" + memoryOneName);
                    callback.showDetails(memoryOneName, memoryTwoName);
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads the integer fields head, foot and time from a JSON object in the event data and passes
     * them to setColors in that order. For example, {'head':30,'foot':10,'time':5} gives
     * setColors(30, 10, 5). A missing or non-integer field throws JSONException, and nothing is
     * set.
     */
    private void applyPositionLimits(ValueHolder valueHolder) {
        try {
            JSONObject remote = new JSONObject((String) valueHolder.getData());
            callback.setColors(remote.getInt("head"), remote.getInt("foot"),
                    remote.getInt("time"));
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Matched by code 110 so that such events end in a no-op.
     */
    private void ignoreEvent(ValueHolder valueHolder) {
        //do nothing
    }

    /**
     * Swaps in a new Context, then rebuilds the labels from the cached record, shows them and
     * requests the device settings. Later preference reads and resource lookups all use the new
     * context.
     */
    public void resume(Context context) {
        this.context = context;
        String deviceId = (String) SharedPrefs.get(context, "deviceid", "");
        try {
            RemoteMemoryPosition memoryPosition = JsonUtils.fromJson(
                    (String) SharedPrefs.get(context, "memory_one_text", "{}"),
                    RemoteMemoryPosition.class);
            // The cached record is used only when its device id is non-empty and equals the stored
            // deviceid. Otherwise both labels get a fixed literal label rather than the
            // R.string.memory resource.
            if (memoryPosition == null || TextUtils.isEmpty(memoryPosition.getDeviceId())
                    || !memoryPosition.getDeviceId().equals(deviceId)) {
                memoryOneName = "记忆位置";
                memoryTwoName = "记忆位置";
            } else {
                memoryOneName = memoryPosition.memoryOne;
                memoryTwoName = memoryPosition.memoryTwo;
                // Blank or missing slots in a matching record fall back to R.string.memory, the
                // same rule as events 187 and 189.
                if (memoryOneName == null || memoryOneName.length() <=0 ) {
                    memoryOneName = context.getResources().getString(R.string.memory);
                }
                if (memoryTwoName == null || memoryTwoName.length() <=0 ) {
                    memoryTwoName = context.getResources().getString(R.string.memory);
                }
            }
        } catch (Exception ex) {
            // A record that fails to parse is deleted, so the next resume takes the default path.
            // The labels keep whatever values they had before this call.
            SharedPrefs.remove(context, "memory_one_text");
            ex.printStackTrace();
        }
        LogUtils.logDebug("==memory=resume" + memoryOneName);
        // The labels are shown even when parsing failed, using the values kept from before.
        callback.showDetails(memoryOneName, memoryTwoName);
        callback.showPair(AppUtils.insertNewlineForShort(memoryOneName),
                AppUtils.insertNewlineForShort(memoryTwoName));
        // Settings are requested for the stored deviceid and loginname, each read with an
        // empty-string default when missing.
        SleepRequests.getDeviceSettings(context, deviceId,
                (String) SharedPrefs.get(context, "loginname", ""));
    }
}
