/*
 * Static pass-through that forwards each show and dismiss call to the matching popup class,
 * holding no state of its own, so popup state lives in those classes' static fields.
 */
package app.popup;

import android.app.Activity;
import android.view.View;

public class PopupController {

    public static void showAudioRequest(Activity activity, int currentView, boolean isStorage, boolean isAudio, PopupCallback callback) {

        AudioRequestPopup.showAudioRequest(activity, currentView, isStorage, isAudio, callback);
    }

    public static void dismissAudioRequest() {
        AudioRequestPopup.dismissAudioRequest();
    }

    /**
     * Uses the same layout as showAudioRequest but binds only the first request button and cancel,
     * with no row visibility handling.
     */
    @Deprecated
    public static void showSimpleAudioRequest(Activity activity, int currentView, PopupCallback callback) {

        SimpleAudioRequestPopup.showSimpleAudioRequest(activity, currentView, callback);
    }

    @Deprecated
    public static void dismissSimpleAudioRequest() {
        SimpleAudioRequestPopup.dismissSimpleAudioRequest();
    }


    /**
     * nSide is 1 or 2; any other value shows the popup with no side marked.
     */
    public static void showSide(Activity activity, int currentView, int nSide, PopupCallback callback) {

        SidePopup.showSide(activity, currentView, nSide, callback);
    }
    public static void dismissSide() {
        SidePopup.dismissSide();
    }

    public static void showLevel(Activity activity, int currentView, int nLevel, PopupCallback callback) {

        LevelPopup.showLevel(activity, currentView, nLevel, callback);
    }
    public static void dismissLevel() {
        LevelPopup.dismissLevel();
    }

    /**
     * Takes the anchor view itself rather than a view id like the other show methods.
     */
    public static void showSnoreTip(Activity activity, View view) {
        SnoreTipPopup.showSnoreTip(activity, view);
    }
    public static void dismissSnoreTip() {
        SnoreTipPopup.dismissSnoreTip();
    }

}
