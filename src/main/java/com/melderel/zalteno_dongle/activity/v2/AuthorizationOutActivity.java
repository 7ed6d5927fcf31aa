/*
 * Shows the share code for one bed so another user can be given access. onCreate turns the "bed"
 * extra into a BindBed, fills the id, name and type labels, and hands the device id to a
 * BedInfoQrPresenter. onResume asks that presenter to load the code, and EventBus results are
 * passed back to it. The presenter then drives this screen through the BedInfoView callbacks for
 * the QR image, numeric code and expiry text. The refresh link reloads the code, and a long press
 * on the code copies it.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.alarm.presenter.BedInfoQrPresenter;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.api.ValueHolder;
import c.common.base.view.BedInfoView;
import com.gyf.immersionbar.ImmersionBar;

import com.lxj.xpopup.XPopup;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.model.BindBed;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.ThreadMode;

@ContentView(R.layout.activity_authorization_out)
public class AuthorizationOutActivity extends Base2Activity implements BedInfoView {
    /**
     * Null when the extra is absent or fails to parse; every use below checks for that.
     */
    public BindBed bindBed;

    @ViewInject(R.id.fakeStatusBar)
    public View statusBarView;

    @ViewInject(R.id.tvTitle)
    public TextView titleView;

    @ViewInject(R.id.ivTip)
    public ImageView tipIcon;

    @ViewInject(R.id.tvType)
    public TextView typeView;

    @ViewInject(R.id.tvNick)
    public TextView nickView;

    @ViewInject(R.id.tvId)
    public TextView idView;

    @ViewInject(R.id.tvCode)
    public TextView codeView;

    @ViewInject(R.id.ivCode)
    public ImageView codeImageView;

    @ViewInject(R.id.tvTime)
    public TextView timeView;

    @ViewInject(R.id.tvFresh)
    public TextView freshView;

    /**
     * Created in onCreate, so it exists before onResume and before the click and EventBus handlers
     * use it.
     */
    public BedInfoQrPresenter codeHelper;

    @Event(R.id.tvFresh)
    private void onRefreshClick(View view) {
        codeHelper.refreshBedInfo();
    }

    @Event(R.id.ivBack)
    private void onBackClick(View view) {
        this.finish();
    }

    @Event(R.id.ivTip)
    private void onHelpClick(View view) {
        ActivityNavigator.openAuthorAbout(this);
    }

    /**
     * The refresh-state callbacks and showDeviceInfo do nothing here: the labels come from bindBed
     * instead.
     */
    @Override
    public void onRefreshStart() { }

    @Override
    public void showDeviceInfo(String bedId, String deviceId, String type, String name, String addr) { }

    @Override
    public void showQrCode(Bitmap bitmap) {
        codeImageView.setImageBitmap(bitmap);
    }

    @Override
    public void showCode(String code) {
        codeView.setText(code);
    }

    @Override
    public void showTimeout(String time_out) {
        try {
            // Inserts the expiry text into the tv_auth_timeout format string; a missing resource
            // is only logged.
            timeView.setText(String.format(getResources().getString(R.string.tv_auth_timeout), time_out));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefreshEnd() { }

    @Override
    public void setRefreshing(boolean refreshing) { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent != null) {
            try {
                // The extra is cast to String before parsing, so it must have been stored as a
                // JSON string; any failure is logged and leaves bindBed null.
                bindBed = JsonUtils.fromJson((String) intent.getSerializableExtra("bed"), BindBed.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        titleView.setText("分享使用");
        tipIcon.setVisibility(View.VISIBLE);
        tipIcon.setImageResource(R.mipmap.icon_tip_black);
        // status bar padding and colour
        ImmersionBar.setStatusBarView(this, new View[]{statusBarView});
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.white)
                .init();

        freshView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        freshView.getPaint().setAntiAlias(true); //抗锯齿

        // The presenter is created even without a bed and then receives a null device id; onResume
        // decides whether loading happens.
        codeHelper = new BedInfoQrPresenter(this, this, bindBed != null ? bindBed.device_id : null);

        try {
            if (bindBed != null) {
                idView.setText("床ID：" + AppUtils.trimDateString(bindBed.device_id));
                nickView.setText(bindBed.custom_name);
                typeView.setText("床型：" + bindBed.bed_type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 授权码长按复制到剪切板
        codeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getId() == R.id.tvCode) {
                    try {
                        ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", codeView.getText());
                        // The copied text is whatever the code label shows at the moment of the
                        // long press.
                        cmb.setPrimaryClip(clip);
                        showToast("数字码已复制至剪切板");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading needs a non-empty device id; otherwise only a toast appears and the code, QR
        // image and expiry are not filled.
        if (bindBed != null && !TextUtils.isEmpty(bindBed.device_id)) {
            codeHelper.loadBedInfo();
        } else  {
            showToast("智能电动床信息获取异常，请尝试返回上一页刷新");
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder obj) {
        // Unlike the detail screen, no super call is made, so code 180 messages are not handled as
        // tips here; every message goes to the presenter instead.
        codeHelper.handleMessage(obj);
    }

    @Override
    public void showToast(String msg) {
        AppUtils.showCenterToast(this, msg);
    }

    @Override
    public void onSessionExpired() {
        // Neither the back key nor an outside touch closes this popup, so confirm is the only way
        // out; it clears the app's data before opening the login screen.
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View v) {
                        if (v.getId() == R.id.tvConfirm) {
                            AppUtils.clearAppData(AuthorizationOutActivity.this);
                            ActivityNavigator.openLoginClearTask(AuthorizationOutActivity.this);
                        }
                    }
                }))
                .show();
    }
}
