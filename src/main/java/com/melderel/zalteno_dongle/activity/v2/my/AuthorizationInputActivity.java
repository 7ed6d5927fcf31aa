/*
 * Lets the user type a six-character code and send it as a share confirmation for the logged-in
 * account, then takes over the shared bed. Replies arrive on the main thread through requestData,
 * keyed by request code and result count. A successful code 158 reply sets isAuth and refreshes
 * the user account, and only after that are code 110 replies acted on. Those replies either store
 * the bed's details in SharedPrefs and move on to naming it, or close the screen. The expected
 * order is therefore confirm, then 158, then 110.
 */
package com.melderel.zalteno_dongle.activity.v2.my;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.badge.SharedPrefs;
import app.api.SleepRequests;
import app.api.ValueHolder;
import com.gyf.immersionbar.ImmersionBar;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;
import com.melderel.zalteno_dongle.activity.v2.SetBedNameActivity;
import com.melderel.zalteno_dongle.sql.entity.AppBedInfo;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@ContentView(R.layout.activity_authorization_input)
public class AuthorizationInputActivity extends Base2Activity {
    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;
    @ViewInject(R.id.tvTitle)
    public TextView titleView;
    @ViewInject(R.id.tvConfirm)
    public TextView confirmButton;
    @ViewInject(R.id.etCode)
    public EditText codeInput;

    /**
     * Set only by a successful 158 reply; it gates 110 handling, so account data that arrives
     * before the code is accepted is ignored.
     */
    public boolean isAuth = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("输入数字码");
        ImmersionBar.setStatusBarView(this, fakeStatusBar);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Until the first edit this listener has not run, so the button keeps whatever
                // state it started with.
                String code = s.toString().trim();
                // Confirm is enabled, at full opacity, only when the trimmed text is exactly 6
                // characters. onConfirmClick sends the trimmed text.
                confirmButton.setEnabled(code.length() == 6);
                confirmButton.setAlpha(code.length() == 6 ? 1.0f : 0.5f);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, so returning to the screen puts the cursor back in
        // the code field.
        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
        codeInput.requestFocus();
    }


    @Event(R.id.ivBack)
    private void onBackClick(View view) {
        finish();
    }


    @Event(R.id.tvConfirm)
    private void onConfirmClick(View view) {
        // Sends the trimmed code and the stored loginname, which defaults to empty; the results
        // are handled in requestData.
        SleepRequests.confirmShareRequest(this, codeInput.getText().toString().trim(), (String) SharedPrefs.get(this, "loginname", ""));
    }

    /**
     * The outer catch covers only Resources.NotFoundException from the string lookups; JSON
     * failures are caught inside case 110.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder valueHolder) {
        try {
            switch (valueHolder.getCode()) {
                case 110:
                    if (!isAuth) {
                        // Replies that arrive before a successful confirmation change nothing.
                        break;
                    }
                    try {
                        switch (valueHolder.getCount()) {
                            case 0:
                                // The data is a JSON string holding a bed_info string and a
                                // bed_type object. Keys are read in order, so a missing key throws
                                // partway through: e.g. without bed_type.id, the versions, ip,
                                // device id, name, select_flag and bedtype are already saved, but
                                // select_bed_info is not and no screen opens.
                                JSONObject jsonObject0 = new JSONObject((String) valueHolder.getData());
                                AppBedInfo appBedInfo = JsonUtils.fromJson(jsonObject0.getString("bed_info"), AppBedInfo.class);
                                SharedPrefs.put(this, "hardversion", appBedInfo.getHardwareVersion());
                                SharedPrefs.put(this, "softversion", appBedInfo.getSoftwareVersion());
                                SharedPrefs.put(this, "deviceip", appBedInfo.getIpAddress());
                                SharedPrefs.put(this, "deviceid", appBedInfo.getDeviceId());


                                // devicename has its own catch, so a failure here still lets the
                                // bed type keys be saved.
                                try {
                                    SharedPrefs.put(this, "devicename", appBedInfo.getCustomName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SharedPrefs.put(this, "select_flag", true);

                                JSONObject jsonObjectBedType = jsonObject0.getJSONObject("bed_type");
                                SharedPrefs.put(this, "bedtype", jsonObjectBedType.getString("bed_type"));
                                SharedPrefs.put(this, "bedtypeid", jsonObjectBedType.getInt("id"));
                                // Two schemas are accepted: time and speed when time is present,
                                // otherwise lift_time and up_speed, stored under the same keys.
                                if (jsonObjectBedType.has("time")) {
                                    SharedPrefs.put(this, "time", jsonObjectBedType.getInt("time"));
                                    SharedPrefs.put(this, "speed", jsonObjectBedType.getInt("speed"));
                                } else {
                                    SharedPrefs.put(this, "time", jsonObjectBedType.getInt("lift_time"));
                                    SharedPrefs.put(this, "speed", jsonObjectBedType.getInt("up_speed"));
                                }
                                SharedPrefs.put(this, "select_bed_info", jsonObject0.getString("bed_info"));
                                SharedPrefs.put(this, "select_bed_type", jsonObject0.getString("bed_type"));
                                openSetBedName(jsonObject0);
                                break;
                            case 1:

                                // Count 1 closes the screen without saving anything.
                                finish();
                                break;

                            // Count 50007 removes the stored selected-bed keys below and closes
                            // the screen; any other count is ignored.
                            case 50007:
                                // 清除本地保存的已选床信息

                                SharedPrefs.remove(this, "deviceid");
                                SharedPrefs.remove(this, "devicename");
                                SharedPrefs.remove(this, "select_flag");
                                SharedPrefs.remove(this, "deviceip");
                                SharedPrefs.remove(this, "bedtype");
                                SharedPrefs.remove(this, "bedtypeid");
                                SharedPrefs.remove(this, "memory_one_text");
                                finish();
                                break;


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 158:
                    switch (valueHolder.getCount()) {
                        case 0:
                            // Count 0 marks the code as accepted and refreshes the account, after
                            // which 110 replies are processed.
                            showToast(getResources().getString(R.string.http_auth_success));
                            isAuth = true;
                            SleepRequests.refreshUserAccount(this, (String) SharedPrefs.get(this, "loginname", ""));
                            break;

                        default:
                            // Any other count shows the reply's data, which must be a String, as
                            // the message.
                            showToast((String) valueHolder.getData());
                            break;
                    }
                    break;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    private void showToast(String text) {
        AppUtils.showToast(this, text);
    }

    /**
     * Passes the whole reply JSON as bed, with flag 0, to SetBedNameActivity, then finishes so
     * that back does not return to code entry.
     */
    private void openSetBedName(JSONObject jsonObject0) {
        Intent intent = new Intent();
        intent.setClass(this, SetBedNameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("bed", jsonObject0.toString());
        bundle.putInt("flag", 0);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

}
