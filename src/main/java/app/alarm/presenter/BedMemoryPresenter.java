/*
 * Drives the bed screen's bound-bed status and the recording of memory positions, turning EventBus
 * ValueHolder events into calls on a BedStatusListener view. handleEvent routes each event by
 * code. Bed-list and bind results update the selected flag, bed type and bed name. Code 182 starts
 * a 100 ms Timer whose ticks come back as code 188 events, and handleProgress completes the hold
 * once 65 ticks arrive, while code 183 aborts it. The timer, timing flag, elapsedTicks and
 * startTimes are shared by these handlers and the timer thread. The memory name is cached in
 * SharedPrefs under "memory_one_text" and also sent to the server.
 */
package app.alarm.presenter;

import android.content.Context;
import android.text.TextUtils;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.presenter.device.BedStatusListener;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.model.RemoteMemoryPosition;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BedMemoryPresenter {

    public Context context;
    public BedStatusListener view;
    /**
     * Only one Timer is kept: startTiming cancels any previous one before creating a new one, so
     * only one tick stream runs at a time.
     */
    public Timer timer;
    /**
     * Set by startTiming and cleared by stopTiming or cancelMemorySave; handleProgress reports the
     * active state only while it is set, and stopTiming opens the name popup only if it was still
     * set.
     */
    public boolean timing = false;
    /**
     * Set when the server returns an empty bed list; queryBedStatus posts count 0 while it is set
     * and 1 otherwise.
     */
    public boolean noBedBound = false;
    /**
     * Cleared the first time a non-empty list without a selected bed arrives, so view.onStop2 runs
     * at most once per presenter.
     */
    public boolean firstLoad = true;
    /**
     * Press time in milliseconds for each of two memory slots, indexed by the event count; an
     * index outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public long[] startTimes = {0, 0};
    /**
     * Incremented on the timer thread and reset by startTiming and cancelMemorySave; at one tick
     * per 100 ms, 65 ticks is about 6.5 s.
     */
    public int elapsedTicks = 0;

    public BedMemoryPresenter(Context context, BedStatusListener view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Reads the stored RemoteMemoryPosition JSON (default "{}"), replaces only memoryOne and
     * deviceId, and writes it back. It then sends both names to the server with the login name and
     * device id. If parsing yields null, a new object gets the default second name; an empty
     * memoryTwo is replaced by that default for the request only, not in the stored JSON.
     */
    public void saveMemoryPosition(String memoryOneText) {
        RemoteMemoryPosition memoryPosition = JsonUtils.fromJson((String) SharedPrefs.get(this.context, "memory_one_text", "{}"), RemoteMemoryPosition.class);
        if (memoryPosition == null) {
            memoryPosition = new RemoteMemoryPosition();
            memoryPosition.memoryTwo = "记忆位置";
        }
        memoryPosition.memoryOne = memoryOneText;
        memoryPosition.deviceId = (String) SharedPrefs.get(this.context, "deviceid", "");
        SharedPrefs.put(this.context, "memory_one_text", JsonUtils.toJson(memoryPosition));
        String memoryTwo = memoryPosition.memoryTwo;
        if (TextUtils.isEmpty(memoryTwo)) {
            memoryTwo = "记忆位置";
        }
        SleepRequests.setMemoryPositions(this.context, (String) SharedPrefs.get(this.context, "loginname", ""), (String) SharedPrefs.get(this.context, "deviceid", ""), memoryOneText, memoryTwo);
    }

    /**
     * Rebuilds the view from cached preferences. The select flag sets the busy state, and the
     * stored bedtypeid is used only when a bed is selected; otherwise -1 is used, which leaves the
     * controls disabled. The name shown comes from devicename, or the default smart_bed string.
     */
    public void restoreSelection() {
        boolean isSelected = ((Boolean) SharedPrefs.get(this.context, "select_flag", false));
        this.view.setBusy(isSelected);
        int progress = -1;
        if (isSelected) {
            progress = ((Integer) SharedPrefs.get(this.context, "bedtypeid", -1));
        }
        updateBedType(isSelected, progress);
        this.view.notifyError(isSelected ? (String) SharedPrefs.get(this.context, "devicename", this.context.getResources().getString(R.string.smart_bed)) : this.context.getResources().getString(R.string.smart_bed));
        if (isSelected) {
            // The same-Wi-Fi warning appears only when a bed is selected and Wi-Fi is neither
            // connected nor available.
            if (!AppUtils.isWifiConnected(this.context) && !AppUtils.isWifiAvailable(this.context)) {
                this.view.showMessage("请保持与智能电动床相同Wi-Fi");
            }
        }
    }

    /**
     * Codes: 111 bed list, 182 press start, 183 release, 110 bind result, 188 timer tick, 253
     * reset, 187 modify result; any other code is ignored. For 182, 183 and 188 the count carries
     * the memory slot index.
     */
    public void handleEvent(ValueHolder event) {
        if (event.getCode() == 111) {
            handleBedList(event);
        } else if (event.getCode() == 182) {
            LogUtils.logDebug("+++showStartTime");
            this.startTiming(event.getCount());
        } else if (event.getCode() == 183) {
            LogUtils.logDebug("+++showEndTime");
            this.cancelMemorySave(event.getCount());
        } else if (event.getCode() == 110) {
            handleBindResult(event);
        } else if (event.getCode() == 188) {
            handleProgress(event);
        } else if (event.getCode() == 253) {
            this.view.onReset();
        } else if (event.getCode() == 187) {
            this.handleModifyResult(event);
        }
    }

    /**
     * Count 0 means success; any other count shows the event data as the server message.
     */
    private void handleModifyResult(ValueHolder event) {
        if (event.getCount() == 0) {
            this.view.showMessage("记忆位置保存成功");
        } else {
            this.view.showMessage((String) event.getData());
        }
    }

    /**
     * Busy is set unless the count is 50007. On count 0 the select flag is stored, and the bed
     * type id and custom name are read from the "bed_type" and "bed_info" objects in the data
     * JSON. For example, bed_type.id 2 enables the controls. Any other count passes id -1, so the
     * controls stay disabled whatever the flag, and the default name is shown. A JSONException is
     * printed after any state already written.
     */
    private void handleBindResult(ValueHolder event) {
        try {
            this.view.setBusy(50007 != event.getCount());
            switch (event.getCount()) {
                case 0:
                    boolean isBuySelected = true;
                    SharedPrefs.put(this.context, "select_flag", true);
                    JSONObject json = new JSONObject((String) event.getData());
                    JSONObject bed_type_info = json.getJSONObject("bed_type");
                    if (50007 == event.getCount()) {
                        isBuySelected = false;
                    }
                    this.updateBedType(isBuySelected, bed_type_info.getInt("id"));
                    JSONObject bed_info = json.getJSONObject("bed_info");
                    this.view.notifyError(bed_info.getString("custom_name"));
                    break;
                default:
                    boolean isBuySelected2 = true;
                    this.updateBedType(isBuySelected2 ^ (50007 == event.getCount()), -1);
                    this.view.notifyError(this.context.getResources().getString(R.string.smart_bed));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only count 0 with data other than "null" or empty is parsed as a JSON array of beds; counts
     * 1 and 2 show the data as a message. Any exception, including a failed cast or a missing key,
     * is printed and stops processing.
     */
    private void handleBedList(ValueHolder event) {
        try {
            switch (event.getCount()) {
                case 0:
                    if (!((String) event.getData()).equals("null") && !((String) event.getData()).equals("")) {
                        String jsonString = (String) event.getData();
                        JSONArray array = new JSONArray(jsonString);
                        if (array.length() != 0) {
                            this.noBedBound = false;
                            int i = 0;
                            while (true) {
                                if (i >= array.length()) {
                                    break;
                                }
                                JSONObject object = array.getJSONObject(i);
                                // The first entry whose select_status is true wins: it marks a bed
                                // selected, sets its bed type and name, and returns without
                                // looking further.
                                if (object.getBoolean("select_status")) {
                                    // noBedBound was just cleared, so this hides the no-bed
                                    // loading state.
                                    this.view.setLoading(this.noBedBound);
                                    this.view.setBusy(true);
                                    SharedPrefs.put(this.context, "select_flag", true);
                                    this.updateBedType(true, object.getInt("bed_type_id"));
                                    this.view.notifyError(object.getString("custom_name"));
                                    return;
                                }
                                i++;
                            }
                            // Reached only when the list is non-empty but no entry is selected.
                            this.view.setBusy(false);
                            this.view.setLoading(this.noBedBound);
                            if (this.firstLoad) {
                                this.firstLoad = false;
                                this.view.onStop2();
                            }
                        } else {
                            // An empty array means no bed is bound; queryBedStatus reports this
                            // later as count 0.
                            this.noBedBound = true;
                            this.view.setLoading(true);
                        }
                    }
                    break;
                case 1:
                case 2:
                    this.view.showMessage((String) event.getData());
                    break;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The data is the tick count. The active state is shown only while timing and from 10 ticks
     * (about 1 s). At 65 ticks (about 6.5 s) the hold is finished through stopTiming. Example:
     * tick 9 gives setState(false, 9), tick 10 while timing gives setState(true, 10), and tick 65
     * stops the timer.
     */
    private void handleProgress(ValueHolder event) {
        int state = (int) event.getData();
        this.view.setState(timing && state >= 10, state);
        if (state >= 65) {
            this.stopTiming(event.getCount());
        }
    }

    /**
     * Broadcasts code 193 with count 0 when no bed is bound and 1 otherwise, with empty data.
     */
    public void queryBedStatus() {
        EventBus.getDefault().post(new ValueHolder(193, noBedBound ? 0 : 1, ""));
    }

    /**
     * The controls are enabled only when a bed is selected and its type id is 1, 2 or 3; the raw
     * id, including -1, is passed on as progress.
     */
    public void updateBedType(boolean isSelected, int bedTypeId) {
        view.setEnabled(isSelected && (bedTypeId == 1 || bedTypeId == 2 || bedTypeId == 3));
        view.setProgress(bedTypeId);
    }

    /**
     * Resets the ticks, records the slot's press time and replaces any running timer. Ticks are
     * posted as events from the Timer thread, first at once and then every 100 ms, each carrying
     * the captured slot index.
     */
    private void startTiming(final int index) {
        this.timing = true;
        this.elapsedTicks = 0;
        this.view.refresh();
        this.startTimes[index] = System.currentTimeMillis();
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.timer = new Timer();
        // Posts a progress tick every 100 ms while the memory button is held
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ValueHolder(188, index, ++elapsedTicks));
            }
        }, 0, 100);
    }

    /**
     * Runs exactly the same steps as startTiming: it resets the ticks, stamps the slot and starts
     * a new 100 ms tick timer.
     */
    private void resumeTiming(final int index) {
        this.timing = true;
        this.elapsedTicks = 0;
        this.view.refresh();
        this.startTimes[index] = System.currentTimeMillis();
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ValueHolder(188, index, ++elapsedTicks));
            }
        }, 0, 100);
    }

    /**
     * Cancels and purges the timer; any exception while doing so is printed and the rest still
     * runs. The view is reset with state 60 and dismissed. The name popup opens only if timing was
     * still set, so a repeated stop does nothing more.
     */
    private void stopTiming(int index) {
        try {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.view.setState(false, 60);
        this.view.dismiss();
        if (this.timing) {
            this.timing = false;
            this.view.showSetNamePopup();
        }
    }

    /**
     * Each cleanup step sits in its own try block, so a failure in one still lets the later steps
     * and the message check run.
     */
    private void cancelMemorySave(int index) {
        // Measured before any reset. Example: a release 3500 ms after the press gives 3500 and
        // shows the cancel message; 800 ms or 6500 ms shows nothing.
        int elapsed = (int) (System.currentTimeMillis() - startTimes[index]);
        try {
            if (this.timer != null) {
                timer.cancel();
                this.timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.timing = false;
            this.view.setState(false, 0);
            this.elapsedTicks = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.view.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a release between 1 and 6 seconds is reported as a cancelled save
        if (elapsed > 1000 && elapsed < 6000) {
            this.view.showMessage("取消保存记忆位置");
        }
    }
}
