/*
 * Turns touch events from the remote-control panel into numbered command messages posted on the
 * default EventBus, and drives the panel's pressed, memory-label and bound-mode display. Each
 * public touch handler follows one pattern: on ACTION_DOWN it posts a command through a private
 * send method, which first checks the shared preference select_flag and shows a toast instead of
 * posting when it is false. On ACTION_UP or ACTION_CANCEL it posts the release command, in some
 * handlers preceded by the stop command. The vibrated flag ties vibration to one press: it is set
 * on the first event and cleared when release is posted. Two handlers also time the hold through
 * pressTimes and a repeating Timer to report a memory-save gesture, while restoreMemory and
 * onCommandResult set labels and bound mode from stored preferences and incoming results.
 */
package app.bed.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.badge.VibrateHelper;
import app.api.ValueHolder;
import app.bed.core.view.RemoteView;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.model.RemoteMemoryPosition;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理床的触摸事件逻辑的类
 */
public class BedTouchController {
    /**
     * Panel the controller reports back to: the pressed or unpressed look of buttons through
     * onViewToggled, toasts, memory labels, bound mode and save progress.
     */
    public RemoteView panel;
    /**
     * Used for preference reads, vibration and toasts; restoreMemory replaces it with the context
     * it is given.
     */
    public Context context;
    /**
     * Repeating timer that feeds save progress to the panel while a memory-save button is held; it
     * is null when no hold is being timed. It is created and cancelled from the touch handlers,
     * while its task runs on the Timer's own thread.
     */
    public Timer pressTimer;
    /**
     * True once the current press has been handled for vibration, whether or not the device
     * actually vibrated; only sendRelease clears it, so move events and later events of the same
     * press do not vibrate again.
     */
    public boolean vibrated=false;
    /**
     * Start times in milliseconds of the hold for memory slot 0 and slot 1, written by
     * startMemorySave and read by finishMemorySave; the index given to both must be 0 or 1, or the
     * array access throws.
     */
    public long[] pressTimes={0,0};

    /**
     * Stores the context and panel without reading any state; pressTimer stays null until a
     * memory-save hold starts.
     */
    public BedTouchController(Context context, RemoteView panel) {
        this.context = context;
        this.panel = panel;
    }

    /**
     * Posts command 1015 with count 0 and empty text, unless isBedSelected reports that no bed is
     * in use; the other private send methods follow the same shape with their own code.
     */
    private void sendMemoryLock() {
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1015, 0, ""));
    }

    private void sendHeadRaise() {
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1013, 0, ""));
    }

    private void sendHeadLower() {
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1014, 0, ""));
    }

    private void sendFootLower() {
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1027, 0, ""));
    }

    /**
     * Posts command 1002 with no bed check, so a release goes out even when the matching down
     * command was suppressed, and clears vibrated so the next press can vibrate again.
     */
    private void sendRelease() {
        EventBus.getDefault().post(new ValueHolder(1002, 0, ""));
        vibrated=false;
    }


    private void sendLegLower() {
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1004, 0, ""));
    }


    private void sendBackLower() {
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1025, 0, ""));
    }

    /**
     * Posts command 1001 with no bed check; the handlers that use it always post it just before
     * the release command.
     */
    private void sendStop() {
        EventBus.getDefault().post(new ValueHolder(1001, 0, ""));
    }

    private void sendAllFlat() {
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1011, 0, ""));
    }

    private void sendZeroGravity() {
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1012, 0, ""));
    }

    /**
     * Takes no View, so no pressed state is shown on the panel for this button. vibrateOnPress
     * runs for every event, and only its flag limits it to one vibration per press.
     */
    public void handleZeroGravityTouch(MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendZeroGravity();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendStop();
            sendRelease();
        }
    }

    /**
     * Public, so callers outside the touch handlers can post 1017 directly; it keeps the same bed
     * check as the private senders.
     */
    public void sendWakeMode() {
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1017, 0, ""));
    }

    public void handleAllFlatTouch(MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendAllFlat();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendStop();
            sendRelease();
        }
    }

    /**
     * Posts 1024 under the bed check; onSleepModeTouch calls it on ACTION_DOWN.
     */
    public void sendSleepMode() {
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1024, 0, ""));
    }
    /**
     * Massage buttons show as pressed while held and post only the release command on lift, with
     * no stop command first. Actions other than the plain DOWN, UP and CANCEL values, such as
     * moves, match neither branch and post nothing.
     */
    public void onMassage1Touch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendMassage1();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void onMassage3Touch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendMassage3();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }


    public void onMassage2Touch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendMassage2();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }


    /**
     * On lift this posts 1001 and then 1002 before clearing the pressed look.
     */
    public void onHeadDownFastTouch(View v,MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendHeadDownFast();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendStop();
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    /**
     * Uses the fuller lift sequence of stop then release, and clears the pressed look only after
     * both are posted.
     */
    public void onHeadUpSlowTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendHeadUpSlow();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendStop();
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void onLegUpSlowTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendLegUpSlow();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }



    /**
     * Posts commands but never calls onViewToggled, so the panel shows no pressed state for this
     * button.
     */
    public void onFootDownSlowTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendFootDownSlow();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
        }
    }

    /**
     * Also times a hold for memory slot 0: the down event starts the progress timer and the lift
     * reports the held time through finishMemorySave. The hold is timed even when isBedSelected
     * suppressed the down command, since startMemorySave does not check it.
     */
    public void onMassageOnTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendMassageOn();
            panel.onViewToggled(v,true);
            startMemorySave(0);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendStop();
            sendRelease();
            panel.onViewToggled(v,false);
            finishMemorySave(0);
        }
    }

    public void onMassageOffSlowTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendMassageOffSlow();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }



    public void onFootLevelSlowTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendFootLevelSlow();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }


    public void onLegUpLeftTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendLegUpLeft();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void onHeadUpLeftTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendHeadUpLeft();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    /**
     * Posts 1038, the down command of the button that also times memory slot 0.
     */
    private void sendMassageOn(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1038, 0, ""));
    }

    private void sendMassage3(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1031, 0, ""));
    }

    private void sendMassage1(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1030, 0, ""));
    }

    private void sendMassage2(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1033, 0, ""));
    }


    private void sendWaveMode(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1029, 0, ""));
    }

    private void sendSeatUp(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1037, 0, ""));
    }

    private void sendSeatDown(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1034, 0, ""));
    }

    /**
     * Posts 1039, the down command of the button that times memory slot 1.
     */
    private void sendFootLevel(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1039, 0, ""));
    }

    private void sendLegUpLeft(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1022, 0, ""));
    }

    private void sendHeadUpLeft(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1023, 0, ""));
    }

    private void sendWaveOff(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1019, 0, ""));
    }

    private void sendMassageOff(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1035, 0, ""));
    }

    private void sendFootDown(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1008, 0, ""));
    }

    private void sendLegUpFast(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1010, 0, ""));
    }

    private void sendLegDownFast(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1041, 0, ""));
    }




    private void sendHeadUpFast(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1032, 0, ""));
    }

    private void sendHeadDownFast(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1009, 0, ""));
    }



    private void sendHeadUpSlow(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1006, 0, ""));
    }

    private void sendLegUpSlow(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1003, 0, ""));
    }

    private void sendMassageOffSlow(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1020, 0, ""));
    }

    private void sendFootLevelSlow(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1021, 0, ""));
    }

    private void sendFootDownSlow(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1026, 0, ""));
    }

    private void sendBackUpSlow(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1040, 0, ""));
    }

    private void sendFootUp(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1018, 0, ""));
    }

    private void sendFootUpFast(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1005, 0, ""));
    }

    private void sendBackUpFast(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1036, 0, ""));
    }

    private void sendBackDownFast(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1007, 0, ""));
    }

    // Returns true (and shows a message) when no bed is in use
    private boolean isBedSelected(){
        // Reads select_flag and treats a missing key as false, so until the flag is stored as true
        // every guarded command is suppressed and the toast appears.
        boolean is_select=(Boolean)SharedPrefs.get(context,"select_flag",false) ;

        // The toast is shown on each blocked call, so each suppressed down event shows it once.
        if(!is_select)panel.showToast("没有使用中的床");
        return !is_select;
    }

    /**
     * Reads is_key_vibrate only on the first call of each press; a missing setting counts as
     * false, so nothing vibrates until it is stored as true. Because vibrated is set before the
     * setting is read, a press with the setting off is still marked as handled until release.
     */
    private void vibrateOnPress(){
        if(!vibrated){
            vibrated=true;
            boolean flagVibrate = (Boolean) SharedPrefs.get(context, "is_key_vibrate", false);
            if(flagVibrate){
                VibrateHelper.vibrate(context);
            }
        }
    }

    /**
     * Posts only release on lift, without the stop command that the fast foot and fast back
     * handlers send.
     */
    public void onHeadUpFastTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendHeadUpFast();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void onFootUpFastTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendFootUpFast();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendStop();
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void onFootDownTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendFootDown();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendStop();
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }


    public void onBackUpFastTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendBackUpFast();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendStop();
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    /**
     * Both seat buttons use the stop-then-release lift sequence and show the pressed look while
     * held.
     */
    public void onSeatUpTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendSeatUp();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendStop();
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void onSeatDownTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendSeatDown();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendStop();
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }


    public void onLegDownFastTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendLegDownFast();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void onBackUpSlowTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendBackUpSlow();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    /**
     * Logs a debug line on down and on lift, in addition to the usual stop-then-release sequence.
     */
    public void onBackDownFastTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendBackDownFast();
            panel.onViewToggled(v,true);
            LogUtils.logDebug("+++++++++++++++++++++ down");
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendStop();
            sendRelease();
            panel.onViewToggled(v,false);
            LogUtils.logDebug("+++++++++++++++++++++ up");
        }
    }

    public void onFootLowerTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendFootLower();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void onLegLowerTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendLegLower();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }


    /**
     * Checks UP before CANCEL; this changes only the order of the comparisons, not the result.
     */
    public void onBackLowerTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendBackLower();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void onHeadLowerTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendHeadLower();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void onWaveModeTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendWaveMode();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void onMassageOffTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendMassageOff();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendStop();
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    /**
     * Same pattern as onMassageOnTouch but for memory slot 1, so its hold time goes to
     * pressTimes[1] and a short press shows 记忆位置2.
     */
    public void onFootLevelTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendFootLevel();
            panel.onViewToggled(v,true);
            startMemorySave(1);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendStop();
            sendRelease();
            panel.onViewToggled(v,false);
            finishMemorySave(1);
        }
    }

    public void onFootUpTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendFootUp();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void onHeadRaiseTouch(View v, MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendHeadRaise();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false );
        }
    }

    public void onLegUpFastTouch(View v, MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendLegUpFast();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendStop();
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void onMemoryLockTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendMemoryLock();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void onSleepModeTouch(View v,MotionEvent event) {
        vibrateOnPress();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sendSleepMode();
            panel.onViewToggled(v,true);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            sendRelease();
            panel.onViewToggled(v,false);
        }
    }

    public void sendMemoryLockDummy(){
        if(isBedSelected())return;
        EventBus.getDefault().post(new ValueHolder(1016, 0, ""));
    }

    /**
     * Refreshes bound mode and memory labels from preferences, and replaces the stored context so
     * later preference reads and toasts use this one.
     */
    public void restoreMemory(Context context) {
        this.context = context;
        String deviceid = (String)SharedPrefs.get(this.context,"deviceid","");
        // Bound mode is on only when deviceid holds a non-empty string; when the key is missing or
        // empty it is off.
        panel.setBoundMode(null!=deviceid&&deviceid.length()>0);

        String memorystring = (String) SharedPrefs.get(context, "memory_one_text", "{}");
        RemoteMemoryPosition momory = JsonUtils.fromJson(memorystring, RemoteMemoryPosition.class);
        // The saved labels are used only when the parsed object exists, carries a non-empty device
        // id and that id equals the stored deviceid; otherwise both labels fall back to 记忆位置.
        if(null!=momory&&!TextUtils.isEmpty(momory.getDeviceId())&&momory.getDeviceId().equals(deviceid)){
            String mO=momory.memoryOne;
            String mT=momory.memoryTwo;
            // A null or empty saved label is replaced by the string resource for its slot, so one
            // slot can carry a custom name while the other shows its default.
            if(null==mO||mO.length()<=0)mO=context.getResources().getString(R.string.memory_1);
            if(null==mT||mT.length()<=0)mT=context.getResources().getString(R.string.memory_2);
            panel.setMemoryLabels(mO,mT);
        }else {
            panel.setMemoryLabels("记忆位置", "记忆位置");
        }
    }

    /**
     * Reads the result's count: 50007 turns bound mode off, and any other count turns it on.
     */
    private void checkCommandResult(ValueHolder value) {
        panel.setBoundMode(50007 != value.getCount());
    }


    /**
     * Sets the panel to state 0 and records the press time before starting the timer, so
     * finishMemorySave can measure the hold. Any timer still running is cancelled first, so only
     * one progress task feeds the panel at a time.
     */
    private void startMemorySave(int index) {
        panel.setState(0);
        pressTimes[index]=System.currentTimeMillis();
        if(null!=pressTimer){
            pressTimer.cancel();
        }
        pressTimer = new Timer();
        // The first tick runs at once and then every 100 ms on the Timer's own thread, not the
        // main thread. A 1 s hold therefore gives about 11 calls to onProgressTick(1).
        pressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtils.logDebug("++++++progress");
                panel.onProgressTick(1);
            }
        }, 0, 100);
    }

    /**
     * Handles only result code 110 and ignores every other code. Any exception from reading the
     * result or updating the panel is printed and swallowed, so it does not reach the caller.
     */
    public void onCommandResult(ValueHolder value) {
try{
    switch (value.getCode()) {
        case 110:
            checkCommandResult(value);
            break;

    }
}catch (Exception ex){
    ex.printStackTrace();
}

    }

    private void finishMemorySave(int index) {
        // Example: a press stored at 10000 ms and released at 10800 ms gives 800 and names the
        // slot, a hold of 3500 ms gives the cancel toast, and 6000 ms or more shows no toast. If
        // the slot's start time is still 0, the difference is the full clock value and also shows
        // no toast.
        long time =  System.currentTimeMillis()-pressTimes[index];
        // A short press names the memory slot; a longer one under 6 s reports that saving was cancelled
        if(time<=1000){

            AppUtils.showBottomToast(context, "记忆位置" + (index + 1));
        }else if(time<6000){
            AppUtils.showBottomToast(context, "取消保存记忆位置");
        }

        // Cancels and clears the timer so no further progress ticks reach the panel, though a tick
        // already running on the Timer thread may still finish. The panel is then reset to state
        // -1, with each step in its own try so a failure in one still lets the other run.
        try {
            if(null!=pressTimer){
                pressTimer.cancel();
                pressTimer=null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
                panel.setState(-1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the progress ticks without the toast or the panel reset to -1 that finishMemorySave
     * performs, and leaves pressTimes unchanged.
     */
    public void cancelPressTimer() {
        try {
            if(null!=pressTimer){
                pressTimer.cancel();
                pressTimer=null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
