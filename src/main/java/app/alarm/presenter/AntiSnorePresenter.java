/*
 * Keeps the anti-snore screen's snore level and bed side in step with local preferences and the
 * server. onResume loads the cached anti_info and selected-bed JSON into the fields, updates the
 * view, then requests the account and the user settings. Replies arrive as ValueHolder messages
 * through handleMessage, which routes codes 110, 239, 211 and 212 to their handlers. Writes go out
 * through requestSnoreLevel, setPendingBedSide or applyServerState, which keep the value in a
 * pending field and copy it into the confirmed field only when the reply's count is 0. When
 * applyServerState sends both writes, the two pending flags and antiInfoRequested together post a
 * single 210 event after the last reply.
 */
package app.alarm.presenter;

import android.content.Context;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.badge.SharedPrefs;
import app.presenter.device.BedCommandListener;

import com.melderel.zalteno_dongle.sql.entity.AppBedInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.apache.commons.lang3.StringUtils;

/**
 * 抗打鼾 Presenter
 * - 打鼾强度设置
 * - 床位设置
 */
public class AntiSnorePresenter {

    public Context context;
    public BedCommandListener view;

    // 打鼾等级缓存（ 0 关闭, 1 低, 2 中, 3 高）
    public int snoreLevel = 0;
    /**
     * Value sent by the last snore-level write; it becomes snoreLevel only when the 211 reply
     * succeeds, so a failed write leaves the shown level unchanged.
     */
    public int pendingSnoreLevel = 0;
    public boolean resumed = false;

    // 床位
    public int bedSide = 0;
    /**
     * Bed side sent by the last bed-side write; it is copied into bedSide and into the cached
     * select_bed_info only on a successful 239 reply.
     */
    public int pendingBedSide = 0;

    // 是否已设置过打鼾强度 0 未设置 1 已设置
    public int snoreLevelFirst = 0;

    // 串联请求标记，两个请求都完成后才发送 210 事件
    public boolean snoreLevelPending = false;
    /**
     * Each flag is set in applyServerState before its request goes out and is cleared by its own
     * reply handler; whichever handler clears its flag while the other is already false posts the
     * 210 event.
     */
    public boolean bedSidePending = false;

    // 是否已发送 210 事件，避免重复发送
    public boolean antiInfoRequested = false;

    public AntiSnorePresenter(Context context, BedCommandListener view) {
        this.context = context;
        this.view = view;
    }

    public void release() {
    }

    public void onPause() {
        resumed = false;
    }

    public void onResume() {
        LogUtils.logDebug("onresume request anti info");
        resumed = true;
        // 读取本地 anti_info 缓存，得到打鼾等级与首次标记
        try {
            // The default "{}" parses to an object without snore_level, so the current snoreLevel
            // is kept; the getInt for snore_level_first then throws, the exception is printed, and
            // the bed block below still runs.
            String info = (String) SharedPrefs.get(context, "anti_info", "{}");
            if (!StringUtils.isEmpty(info)) {
                JSONObject anti = new JSONObject(info);
                if (anti.has("snore_level")) {
                    snoreLevel = anti.getInt("snore_level");
                    // showError receives the label from snoreLevelLabel; for example, level 2
                    // gives 中.
                    view.showError(snoreLevelLabel(snoreLevel));
                }
                snoreLevelFirst = anti.getInt("snore_level_first");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 根据选择状态构建设备信息，应用床型/床位等
        try {
            // The cached bed JSON is parsed only when a bed has been selected; the view is powered
            // only for bed type id 5, and bedSide keeps its current value when bed_side is absent.
            boolean selectFlag = (boolean) SharedPrefs.get(context, "select_flag", false);
            if (selectFlag) {
                String info = (String) SharedPrefs.get(context, "select_bed_info", "{}");
                String type = (String) SharedPrefs.get(context, "select_bed_type", "{}");
                JSONObject bedObj = new JSONObject(info);
                JSONObject bedType = new JSONObject(type);
                view.setPowered(bedType.has("id") && 5 == bedType.getInt("id"));
                if (bedObj.has("bed_side")) {
                    bedSide = bedObj.getInt("bed_side");
                }
                view.setMode(bedSide);
            } else {
                view.setPowered(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 刷新设备信息并拉取抗打鼾设置
        SleepRequests.refreshUserAccount(context, (String) SharedPrefs.get(context, "loginname", ""));
        fetchSettings(snoreLevel);
    }

    /**
     * 接收抗打鼾设置相关的消息
     */
    public void handleMessage(ValueHolder holder) {
        // Only the code picks the handler; each handler then reads getCount as the result status,
        // where 0 is success.
        switch (holder.getCode()) {
            case 110:
                onSelectBedResponse(holder);
                break;
            case 239:
                onBedSideResponse(holder);
                break;
            case 211:
                onSnoreLevelSetResponse(holder);
                break;
            case 212:
                onAntiInfoResponse(holder);
                break;
            default:
                break;
        }
    }



    /**
     * 刷新入口：
     * 若已设置过打鼾强度且无需选择床位，则发送 210 事件；否则交由视图进行首次设置
     */
    public void refresh() {
        boolean selectFlag = (boolean) SharedPrefs.get(context, "select_flag", false);
        int bedTypeId = (int) SharedPrefs.get(context, "bedtypeid", -1);
        // Example: with snoreLevelFirst 1, select_flag true, bedtypeid 5 and bedSide 0, the inner
        // test fails and the view is asked for a bed side; with bedSide 2, or any other bed type,
        // 210 is posted directly. A snoreLevelFirst of 0 always goes to the view.
        if (snoreLevelFirst != 0 && (!selectFlag || 5 != bedTypeId || bedSide != 0)) {
            postAntiInfoRequest();
        } else {
            // The first flag asks for an initial level; the third asks for a bed side only on a
            // selected type-5 bed whose side is still 0.
            view.applySettings(snoreLevelFirst == 0, snoreLevel, selectFlag && 5 == bedTypeId && bedSide == 0, bedSide);
        }
    }

    /**
     * 通过 EventBus 发送 210 事件
     */
    private void postAntiInfoRequest() {
        // Unlike postAntiInfoRequestOnce, this ignores antiInfoRequested, so each refresh can post
        // again.
        EventBus.getDefault().post(new ValueHolder(210, 0, ""));
    }
    /**
     * 通过 EventBus 发送 210 事件（仅一次，用于串联场景）
     */
    private void postAntiInfoRequestOnce() {
        // antiInfoRequested is reset only in applyServerState, so a batch of writes yields at most
        // one 210 event.
        if (!antiInfoRequested) {
            EventBus.getDefault().post(new ValueHolder(210, 0, ""));
            antiInfoRequested = true;
        }
    }

    /**
     * 处理选择床型响应，并更新本地设备信息与床型状态
     */
    private void onSelectBedResponse(ValueHolder holder) {
        try {
            // The count selects the outcome: 0 carries JSON with bed_info and bed_type, and 50007
            // clears the stored device before falling into case 1.
            switch (holder.getCount()) {
                case 0: {
                    JSONObject res = new JSONObject((String) holder.getData());
                    AppBedInfo bedInfo = JsonUtils.fromJson(res.getString("bed_info"), AppBedInfo.class);
                    LogUtils.logDebug("++JsonHelp=" + bedInfo.toString());
                    // 保存设备详细信息
                    SharedPrefs.put(context, "hardversion", bedInfo.getHardwareVersion());
                    SharedPrefs.put(context, "softversion", bedInfo.getSoftwareVersion());
                    SharedPrefs.put(context, "deviceip", bedInfo.getIpAddress());
                    SharedPrefs.put(context, "deviceid", bedInfo.getDeviceId());
                    // The custom name has its own catch, so a failure here does not stop the bed
                    // type from being stored.
                    try {
                        SharedPrefs.put(context, "devicename", bedInfo.getCustomName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPrefs.put(context, "select_flag", true);
                    // 保存床型信息
                    JSONObject bedType = res.getJSONObject("bed_type");
                    SharedPrefs.put(context, "bedtype", bedType.getString("bed_type"));
                    // bedtypeid feeds the type-5 checks in refresh; time and speed come from
                    // time/speed when present, otherwise from lift_time/up_speed.
                    SharedPrefs.put(context, "bedtypeid", bedType.getInt("id"));

                    // 保存时长与速度
                    if (bedType.has("time")) {
                        SharedPrefs.put(context, "time", bedType.getInt("time"));
                        SharedPrefs.put(context, "speed", bedType.getInt("speed"));
                    } else {
                        SharedPrefs.put(context, "time", bedType.getInt("lift_time"));
                        SharedPrefs.put(context, "speed", bedType.getInt("up_speed"));
                    }

                    // 应用床型与床位到视图
                    applyBedInfo(bedInfo, bedType);

                    // 缓存原始 JSON 到本地
                    SharedPrefs.put(context, "select_bed_info", res.getString("bed_info"));
                    SharedPrefs.put(context, "select_bed_type", res.getString("bed_type"));
                    try {
                        // 判断是否有真实床型及最佳床型
                        boolean hasRealType = res.has("real_bed_type");
                        // type_is_best is true when no real_bed_type is given or when its id
                        // equals the chosen bed_type id; a failure here leaves the keys saved
                        // above in place.
                        if (!hasRealType) {
                            SharedPrefs.put(context, "type_is_best", true);
                        } else {
                            JSONObject bedTypeObj = res.getJSONObject("bed_type");
                            JSONObject realBedType = res.getJSONObject("real_bed_type");
                            SharedPrefs.put(context, "type_is_best", bedTypeObj.getInt("id") == realBedType.getInt("id"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Resets bedSide and unpowers the view, then removes the stored device keys so
                // select_flag reads false afterwards.
                case 50007:
                    // 清除本地设备信息
                    bedSide = 0;
                    view.setPowered(false);
                    SharedPrefs.remove(context, "deviceid");
                    SharedPrefs.remove(context, "devicename");
                    SharedPrefs.remove(context, "select_flag");
                    SharedPrefs.remove(context, "deviceip");
                    SharedPrefs.remove(context, "bedtype");
                    SharedPrefs.remove(context, "bedtypeid");
                // Reached directly for count 1 and by fall-through from 50007, which has no break;
                // both end by requesting the user profile.
                case 1:
                    SleepRequests.getUserProfile(context, (String) SharedPrefs.get(context, "loginname", ""));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用床型与床位状态到视图
     */
    private void applyBedInfo(AppBedInfo bedInfo, JSONObject bedType) {
        try {
            // Same rule as in onResume: only bed type id 5 powers the view, and a null bedType
            // gives false.
            boolean powered = (bedType != null && bedType.has("id") && 5 == bedType.getInt("id"));
            view.setPowered(powered);
            bedSide = bedInfo.getBedSide();
            view.setMode(bedSide);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理设置床位响应，并在串联请求都完成后发送 210 事件
     */
    private void onBedSideResponse(ValueHolder holder) {
        try {
            // view.start runs for success and failure alike, before the result is applied.
            view.start();
            if (holder.getCount() == 0) {
                // Only a successful reply confirms the pending side; select_bed_info is rewritten
                // so the next onResume reads the same side.
                bedSide = pendingBedSide;
                // 将本地缓存的 bed_info 也同步为新的床位
                String res = (String) SharedPrefs.get(context, "select_bed_info", "{}");
                JSONObject bedInfo = new JSONObject(res);
                bedInfo.put("bed_side", bedSide);
                SharedPrefs.put(context, "select_bed_info", bedInfo.toString());
                view.setMode(bedSide);
            } else {
                view.sendText((String) holder.getData());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This block runs after the try even when the reply failed or the JSON broke, so a failed
        // write still releases its half of the batch.
        if (bedSidePending) {
            bedSidePending = false;
            if (!snoreLevelPending) {
                postAntiInfoRequestOnce();
            }
        }
    }

    /**
     * 处理设置打鼾强度响应，并在串联请求都完成后发送 210 事件
     */
    private void onSnoreLevelSetResponse(ValueHolder holder) {
        try {
            view.start();
            if (holder.getCount() == 0) {
                // On success the level is confirmed and the settings are fetched again; the
                // first-set flag is stored once in anti_info, so refresh stops asking for a first
                // setting.
                snoreLevel = pendingSnoreLevel;
                fetchSettings(snoreLevel);
                LogUtils.logDebug("fragment设置打鼾强度成功 为 " + snoreLevelLabel(snoreLevel));
                if (snoreLevelFirst == 0) {
                    snoreLevelFirst = 1;
                    String info = (String) SharedPrefs.get(context, "anti_info", "{}");
                    JSONObject anti = new JSONObject(info);
                    anti.put("snore_level_first", snoreLevelFirst);
                    SharedPrefs.put(context, "anti_info", anti);
                }
            } else {
                view.sendText((String) holder.getData());
                LogUtils.logDebug("fragment设置失败了");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Mirrors the bed-side handler: 210 goes out only when this is the last pending write of
        // the batch.
        if (snoreLevelPending) {
            snoreLevelPending = false;
            if (!bedSidePending) {
                postAntiInfoRequestOnce();
            }
        }
    }

    /**
     * 处理抗打鼾信息响应，并更新本地缓存与 UI 状态
     */
    private void onAntiInfoResponse(ValueHolder holder) {
        try {
            view.start();
            // A successful reply replaces the whole anti_info cache, which onResume reads next
            // time.
            if (holder.getCount() == 0) {
                JSONObject res = new JSONObject((String) holder.getData());
                SharedPrefs.put(context, "anti_info", res.toString());
                snoreLevelFirst = res.getInt("snore_level_first");
                snoreLevel = res.getInt("snore_level");
                view.showError(snoreLevelLabel(snoreLevel));
            } else {
                view.sendText((String) holder.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取抗打鼾设置信息
     */
    private void fetchSettings(int level) {
        // Sends the stored userid, or -1 when none is saved.
        view.showStatus("");
        int userId = (int) SharedPrefs.get(context, "userid", -1);
        SleepRequests.getUserSettings(context, userId);
    }

    /**
     * 请求设置打鼾强度
     */
    public void requestSnoreLevel(int level) {
        // The value is kept as pending for onSnoreLevelSetResponse to confirm; snoreLevelPending
        // is not set, so the reply posts 210 only if a batch from applyServerState is still open.
        pendingSnoreLevel = level;
        view.showStatus("");
        int userId = (int) SharedPrefs.get(context, "userid", -1);
        SleepRequests.setSnoreLevel(context, userId, pendingSnoreLevel);
    }

    /**
     * 请求设置床位
     */
    public void setPendingBedSide(int level) {
        // Like requestSnoreLevel, this leaves bedSidePending untouched, so a lone bed-side write
        // does not start a 210 batch.
        pendingBedSide = level;
        view.showStatus("");
        String loginName = (String) SharedPrefs.get(context, "loginname", "");
        String deviceId = (String) SharedPrefs.get(context, "deviceid", "");
        SleepRequests.setBedSide(context, loginName, deviceId, pendingBedSide);
    }

    /**
     * 按需串联提交床位与打鼾强度设置：
     * - 需要设置床位且床位不为 0 时，提交床位
     * - 需要设置强度时，提交打鼾强度
     */
    public void applyServerState(boolean updateSide, int side, boolean updateLevel, int level) {
        view.showStatus("");
        // Cleared first so that this batch can post its own 210 event once its replies are in.
        antiInfoRequested = false;
        // A side of 0 is never sent; if updateLevel is false as well, nothing is requested and no
        // 210 follows.
        if (updateSide && (side != 0)) {
            pendingBedSide = side;
            bedSidePending = true;
            String loginName = (String) SharedPrefs.get(context, "loginname", "");
            String deviceId = (String) SharedPrefs.get(context, "deviceid", "");
            SleepRequests.setBedSide(context, loginName, deviceId, pendingBedSide);
        }
        if (updateLevel) {
            pendingSnoreLevel = level;
            snoreLevelPending = true;
            int userId = (int) SharedPrefs.get(context, "userid", -1);
            SleepRequests.setSnoreLevel(context, userId, pendingSnoreLevel);
        }
    }

    public int getBedSide() {
        return bedSide;
    }


    public int getSnoreLevel() {
        return snoreLevel;
    }

    public boolean isFirstLevelUnset() {
        return snoreLevelFirst == 0;
    }

    /**
     * Maps 0 to 3 onto the off, low, medium and high labels; any other level gives an empty
     * string.
     */
    private String snoreLevelLabel(int level) {
        switch (level) {
            case 0:
                return "关闭";
            case 1:
                return "低";
            case 2:
                return "中";
            case 3:
                return "高";
            default:
                return "";
        }
    }
}
