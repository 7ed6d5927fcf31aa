/*
 * Shows an after-sales contact with a call button. A tap, filtered by FastClickGuard, opens a
 * confirm dialog. Confirming passes the text of finalPhoneView through the static dialPhone to
 * dialNumber, which opens the dialer, and cancelling does nothing. The lifecycle and requestData
 * overrides only call super.
 */
package com.melderel.zalteno_dongle.activity.v2.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.badge.ActivityNavigator;
import app.badge.DialogHelper;
import app.badge.FastClickGuard;
import app.api.ValueHolder;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.Base2Activity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_saled)
public class SaledActivity extends Base2Activity {

    @ViewInject(R.id.toolbar)
    public Toolbar toolbar;
    @ViewInject(R.id.iv_qr_code)
    public ImageView qrCodeView;
    @ViewInject(R.id.tv_final_phone_n)
    public TextView finalPhoneView;

    @Event(2131297042)
    private void onCallClick(View v) {
        // Repeated taps within the guard's interval are dropped, so only one dialog opens.
        if (FastClickGuard.isFastClickFor(R.id.ll_tel)) return;

        DialogHelper.showChoose(this,
                this.getResources().getString(R.string.call_tip),
                this.getResources().getString(R.string.call),
                this.getResources().getString(R.string.cancel),
                new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The number is read from the view when the user confirms, not when the
                        // dialog opens.
                        dialPhone(SaledActivity.this, finalPhoneView.getText().toString());
                    }
                },
                new DialogHelper.CancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });

    }

    public static void dialPhone(SaledActivity activity, String finalPhoneNumber) {
        activity.dialNumber(finalPhoneNumber);
    }

    private void dialNumber(String finalPhoneNumber) {
        // The displayed text is used as is; unlike FeedBackActivity, no hyphens are removed.
        // ACTION_DIAL only fills in the dialer.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + finalPhoneNumber)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.finishActivity(SaledActivity.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void requestData(ValueHolder holder) {
        super.requestData(holder);
    }

    /**
     * Gives static callers access to the phone view of a given instance.
     */
    public static TextView getFinalPhoneView(SaledActivity activity) {
        return activity.finalPhoneView;
    }
}
