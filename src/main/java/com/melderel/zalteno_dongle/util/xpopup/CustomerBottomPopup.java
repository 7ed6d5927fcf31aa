/*
 * Shows a bottom sheet with a telephone row and a cancel row. onCreate runs after the popup base
 * class inflates popup_customer_bottom and binds both rows. Only a tap on the telephone row
 * reaches the CustomerCallback, which gets this popup and the tapped view so it can act before the
 * sheet closes.
 */
package com.melderel.zalteno_dongle.util.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.melderel.zalteno_dongle.R;

public class CustomerBottomPopup extends BottomPopupView {

    public RelativeLayout cancelLayout;
    public TextView telView;

    public interface CustomerCallback {
        void onItemClick(CustomerBottomPopup popup, View view);
    }

    /**
     * Set once by the constructor. Null leaves the telephone row inert.
     */
    public CustomerCallback listener;

    public CustomerBottomPopup( Context context, CustomerCallback listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_customer_bottom;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The casts assume the layout's llCancel is a RelativeLayout and tvTel a TextView, and a
        // mismatch throws ClassCastException on create.
        cancelLayout = (RelativeLayout) findViewById(R.id.llCancel);
        cancelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only calls dismiss(). The listener is not told.
                CustomerBottomPopup.this.dismiss();
            }
        });

        telView = (TextView) findViewById(R.id.tvTel);
        telView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the telephone row does nothing, not even dismiss(). Otherwise the
                // listener gets this popup and runs before dismiss().
                if (listener != null) {
                    listener.onItemClick(CustomerBottomPopup.this, v);
                    CustomerBottomPopup.this.dismiss();
                }
            }
        });
    }

    /**
     * onShow and onDismiss only defer to the base class.
     */
    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }
}
