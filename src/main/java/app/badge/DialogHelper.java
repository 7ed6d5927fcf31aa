/*
 * Builds and shows the app's modal dialogs, holding each one in a static Dialog field so later
 * calls can find it and close it by name. Most show methods first close the previous dialog of
 * their kind, then inflate a layout, fill in its text and selection marks, call builder.show(),
 * and widen the window through its layout attributes. Taps go back to the caller through small
 * single-method listener interfaces. Selection dialogs keep the pending choice in a one-element
 * int array or a boolean array, which the click lambdas capture and a confirm tap reports. Some
 * fields are shared: showChoose and showGps both store into gpsDialog, and both level pickers
 * store into snoreLevelDialog. Every method here touches views, so it runs on the Android UI
 * thread.
 */
package app.badge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;

import app.dialog.span.ColorClickSpan;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.image.RoundImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 模态弹窗
 */

public class DialogHelper {

    public static final String SUCCESS = "success";
    public static final String ERROR = "error";
    public static final String INFO = "info";

    /**
     * Each static Dialog field holds the dialog its matching show method showed last. Some dismiss
     * methods set the field back to null; others dismiss the dialog but leave the reference in
     * place. A non-null field therefore does not by itself mean the dialog is still on screen.
     */
    public static Dialog updateDialog;
    public static Dialog bindDialog;
    public static Dialog infoSingleDialog;
    /**
     * Written by both showGps and showChoose. Each of them dismisses whatever this field holds
     * before storing its own dialog, so opening either dialog closes the other. closeChoose and
     * dismissGps act on whichever dialog was stored last.
     */
    public static Dialog gpsDialog;
    public static Dialog infoSingleNewDialog;
    public static Dialog noWifiDialog;
    public static Dialog bindConfirmDialog;

    /**
     * Callback for a positive button. Some show methods call it before their own dismiss and
     * others after, and that order decides whether a dialog the listener opens survives.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Callback for a negative button or close icon. It takes no arguments, so a caller that shares
     * one listener between dialogs must tell them apart itself.
     */
    public interface CancelListener {
        void onCancel();
    }

    // ----------------关闭--------------
    public static void closeNoWifi() {
        // Thin alias of dismissNoWifi, which sets noWifiDialog to null; a later showNoWifi then
        // gets past its already-showing guard.
        dismissNoWifi();
    }

    public static void closeChoose() {
        // Dismisses whatever gpsDialog holds, whether a choose dialog or a GPS dialog, and then
        // clears the field. When the field is null the dismiss call throws; the catch prints the
        // trace and the method returns. This happens on a second close of the same dialog. For
        // example, a listener passed to showChoose may call closeChoose itself, and the click
        // handler calls closeChoose again once the listener returns.
        try {
            gpsDialog.dismiss();
            gpsDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeGps() {
        // Alias of dismissGps, which closes the dialog but keeps gpsDialog pointing at it.
        dismissGps();
    }

    public static void closeInfoSingleNew() {
        // Alias of dismissInfoSingleNew, which dismisses the dialog and sets infoSingleNewDialog
        // to null.
        dismissInfoSingleNew();
    }

    // ----------------关闭end--------------

    public static void showUpdate(Context context, String words, String version, final ConfirmListener confirmListener, final
    CancelListener cancelListener) {
        // Closes and clears any update dialog still showing, so a repeated call replaces it
        // instead of stacking a second window. updateDialog is assigned only when builder.show()
        // returns.
        dismissUpdate();
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        // Every builder in this class uses R.style.dialogNoBg. That style decides the dialog
        // frame; this code only supplies the content view and later resizes the window.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
        builder.setView(inflate);
        final TextView tvAsk = (TextView) inflate.findViewById(R.id.tvWords);
        final TextView tvVersion = (TextView) inflate.findViewById(R.id.tvVersion);
        Button btConfirm = (Button) inflate.findViewById(R.id.btConfirm);
        ImageView ivCancle = (ImageView) inflate.findViewById(R.id.ivCancel);
        builder.create();
        tvAsk.setText(words);
        tvVersion.setText(version);
        updateDialog = builder.show();
        // Outside taps do not close the dialog, but it can still be cancelled by back press. Back
        // press closes it without calling either listener, and updateDialog keeps the reference
        // until the next dismissUpdate.
        updateDialog.setCanceledOnTouchOutside(false);
        // Width -1 is WindowManager.LayoutParams.MATCH_PARENT and height -2 is WRAP_CONTENT, so
        // the dialog spans the screen width and is only as tall as its content. setAttributes is
        // the call that makes the window apply the edited values. The same pair is used by most
        // dialogs below.
        final WindowManager.LayoutParams attributes = updateDialog.getWindow().getAttributes();
        attributes.width = -1;
        attributes.height = -2;
        updateDialog.getWindow().setAttributes(attributes);

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismissUpdate, so updateDialog still refers to this
                // dialog while onConfirm executes. If onConfirm opens a new update dialog, the
                // dismissUpdate that follows closes that new one.
                confirmListener.onConfirm();
                dismissUpdate();
            }
        });

        ivCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel icon uses the same order: notify first, then close. cancelListener is
                // called with no null check, so callers must pass one.
                cancelListener.onCancel();
                dismissUpdate();
            }
        });
    }

    public static void showNoWifi(Context context, ConfirmListener confirmListener) {
        // A no-Wi-Fi dialog that is already on screen is kept, and this call returns without
        // swapping in the new listener, so the first caller's confirmListener is the one that
        // fires. A dialog that was closed by back press fails isShowing and is replaced.
        if (noWifiDialog != null && noWifiDialog.isShowing()) {
            return;
        }
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_nowifi, null);
        // The open control is a TextView looked up under R.id.bt_open. It is the only control
        // wired here, so otherwise the dialog can only be closed by back press.
        TextView btConfirm = (TextView) inflate.findViewById(R.id.bt_open);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
        builder.setView(inflate);
        builder.create();
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notify, then close. A listener that calls showNoWifi finds this dialog still
                // showing and is turned away by the guard; this dialog is then closed.
                confirmListener.onConfirm();
                closeNoWifi();
            }
        });
        // Showing and sizing happen inside the try, so any failure there is printed rather than
        // thrown. noWifiDialog then keeps whatever value the failing step had reached.
        try {
            noWifiDialog = builder.show();
            noWifiDialog.setCanceledOnTouchOutside(false);
            final WindowManager.LayoutParams attributes = noWifiDialog.getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            noWifiDialog.getWindow().setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 通知权限未开启时，只提示一次去设置
    public static void checkNotificationPermission(Context context) {
        // Shows the prompt only when notifications are off and the flag stored under
        // "needopennotify" is still true; the flag reads as true when it has never been stored.
        // The flag is written false before the dialog appears, so the prompt does not come back
        // whether the user confirms or cancels.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()
                && (Boolean) SharedPrefs.get(context, "needopennotify", true)) {
            SharedPrefs.put(context, "needopennotify", false);
            // The three strings are, in showChoose's parameter order, the message, the confirm
            // label and the cancel label.
            showChoose(context, "\u8bf7\u5728\u201c\u901a\u77e5\u201d\u4e2d\u6253\u5f00\u901a\u77e5\u6743\u9650", "\u53bb\u8bbe\u7f6e",
                    "\u53d6\u6d88", new ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Closes the dialog before opening the app's notification settings through
                    // JPushInterface. showChoose's own handler calls closeChoose again after this
                    // returns; that second call finds a null field, and closeChoose catches the
                    // resulting exception.
                    closeChoose();
                    JPushInterface.goToAppNotificationSettings(context);
                }
            }, new CancelListener() {
                @Override
                public void onCancel() {
                    closeChoose();
                }
            });
        }
    }

    public static void showBindConfirm(Context context, String content, String confirm, boolean cancelAble, final
    ConfirmListener confirmListener) {
        // Uses the same dialog_show_bind layout as showBind but its own field. A bind-confirm
        // dialog and a bind dialog can therefore be open at once, and each is closed separately.
        dismissBindConfirm();
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_show_bind, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
        builder.setView(inflate);
        // Setting the builder non-cancelable rules out both back press and outside taps, so the
        // two text buttons are the only way out.
        builder.setCancelable(false);
        final TextView btConfirm = (TextView) inflate.findViewById(R.id.tvConfirm);
        final TextView btCancel = (TextView) inflate.findViewById(R.id.tvCancel);
        final TextView tvContent = (TextView) inflate.findViewById(R.id.tvContent);
        builder.create();
        // Only the content and the confirm label come from the arguments; the cancel label is
        // whatever the layout defines.
        tvContent.setText(content);
        btConfirm.setText(confirm);
        bindConfirmDialog = builder.show();
        final WindowManager.LayoutParams attributes = bindConfirmDialog.getWindow().getAttributes();
        attributes.width = -1;
        attributes.height = -2;
        bindConfirmDialog.getWindow().setAttributes(attributes);

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before notifying, the reverse of showUpdate. A listener that opens
                // another bind-confirm dialog keeps it, because its showBindConfirm finds the
                // field already null.
                dismissBindConfirm();
                confirmListener.onConfirm();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without any callback, so the caller is not told this
                // path was taken.
                dismissBindConfirm();
            }
        });
    }

    public static void dismissBindConfirm() {
        // The field is cleared inside the try, after the dismiss call. If dismiss throws, the
        // exception is printed and bindConfirmDialog keeps its reference.
        try {
            if (bindConfirmDialog != null) {
                bindConfirmDialog.dismiss();
                bindConfirmDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showBind(Context context, String content, String confirm, final
    ConfirmListener confirmListener) {
        // Same flow as showBindConfirm, but the dialog is stored in bindDialog and closed through
        // dismissBind. dismissBind has no try/catch, so an exception from dismiss reaches whoever
        // called it.
        dismissBind();
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_show_bind, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
        builder.setView(inflate);
        builder.setCancelable(false);
        final TextView btConfirm = (TextView) inflate.findViewById(R.id.tvConfirm);
        final TextView btCancel = (TextView) inflate.findViewById(R.id.tvCancel);
        final TextView tvContent = (TextView) inflate.findViewById(R.id.tvContent);
        builder.create();
        tvContent.setText(content);
        btConfirm.setText(confirm);
        bindDialog = builder.show();
        final WindowManager.LayoutParams attributes = bindDialog.getWindow().getAttributes();
        attributes.width = -1;
        attributes.height = -2;
        bindDialog.getWindow().setAttributes(attributes);

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close first, then notify, so a listener may open a new bind dialog without it
                // being closed again.
                dismissBind();
                confirmListener.onConfirm();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissBind();
            }
        });
    }

    public static void dismissUpdate() {
        // A null field is skipped. After a dismiss the field is cleared, so a second call does
        // nothing.
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    public static void dismissNoWifi() {
        if (noWifiDialog != null) {
            noWifiDialog.dismiss();
            noWifiDialog = null;
        }
    }

    public static void dismissBind() {
        if (bindDialog != null) {
            bindDialog.dismiss();
            bindDialog = null;
        }
    }

    public static void showGps(Context
                                       context, String content, String confirm, final ConfirmListener
                                       confirmListener, final CancelListener cancelListener) {
        // dismissGps leaves gpsDialog set, so the reference changes only at the assignment below.
        // If inflation or show throws, gpsDialog still points at the previous, already-dismissed
        // dialog.
        dismissGps();
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_choose_gps, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
        builder.setView(inflate);
        // Not cancelable: back press and outside taps are ignored, and only the two buttons close
        // the dialog.
        builder.setCancelable(false);
        final TextView btConfirm = (TextView) inflate.findViewById(R.id.tvConfirm);
        final TextView btCancel = (TextView) inflate.findViewById(R.id.tvCancel);
        final TextView tvContent = (TextView) inflate.findViewById(R.id.tvContent);
        builder.create();
        tvContent.setText(content);
        btConfirm.setText(confirm);
        gpsDialog = builder.show();
        final WindowManager.LayoutParams attributes = gpsDialog.getWindow().getAttributes();
        attributes.width = -1;
        attributes.height = -2;
        gpsDialog.getWindow().setAttributes(attributes);

        // Both buttons dismiss first and then notify. Neither listener is null-checked, so callers
        // supply both.
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGps();
                cancelListener.onCancel();
            }
        });

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGps();
                confirmListener.onConfirm();
            }
        });
    }

    public static void dismissGps() {
        // Dismisses without clearing gpsDialog. The dismissed dialog stays referenced until
        // showGps or showChoose replaces it or closeChoose clears it.
        if (gpsDialog != null) {
            gpsDialog.dismiss();
        }
    }

    public static void dismissInfoSingle() {
        if (infoSingleDialog != null) {
            infoSingleDialog.dismiss();
            infoSingleDialog = null;
        }
    }

    public static void showInfoSingle(Context
                                              context, String title, String content, String
                                              buttonText, final ConfirmListener
                                              confirmListener) {
        // Single-button notice. Title, content and button label all come from the arguments, and
        // the button is the only way to close it.
        dismissInfoSingle();
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_info_single, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
        builder.setView(inflate);
        Button btConfirm = (Button) inflate.findViewById(R.id.bt_confirm);
        TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) inflate.findViewById(R.id.tv_content);
        builder.create();
        tvTitle.setText(title);
        tvContent.setText(content);
        btConfirm.setText(buttonText);
        infoSingleDialog = builder.show();
        final WindowManager.LayoutParams attributes = infoSingleDialog.getWindow().getAttributes();
        attributes.width = -1;
        attributes.height = -2;
        // Set on the shown dialog rather than on the builder; from here on, back press and outside
        // taps are ignored.
        infoSingleDialog.setCancelable(false);
        infoSingleDialog.getWindow().setAttributes(attributes);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notify, then close. A listener that calls showInfoSingle again has its new
                // dialog closed by the dismissInfoSingle that follows.
                confirmListener.onConfirm();
                dismissInfoSingle();
            }
        });
    }

    public static void dismissInfoSingleNew() {
        if (infoSingleNewDialog != null) {
            infoSingleNewDialog.dismiss();
            infoSingleNewDialog = null;
        }
    }

    public static void showInfoSingleNew(Context context, String title, String content, String buttonText, final ConfirmListener confirmListener) {
        // Same flow as showInfoSingle over its own layout and field. Closing after onConfirm goes
        // through closeInfoSingleNew, which also clears infoSingleNewDialog, so a dialog the
        // listener opens is closed straight away.
        dismissInfoSingleNew();

        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_info_single_new, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
        builder.setView(inflate);
        builder.create();
        Button btConfirm = (Button) inflate.findViewById(R.id.btConfirm);
        TextView tvTitle = (TextView) inflate.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) inflate.findViewById(R.id.tvContent);
        tvTitle.setText(title);
        tvContent.setText(content);
        btConfirm.setText(buttonText);
        infoSingleNewDialog = builder.show();
        final WindowManager.LayoutParams attributes = infoSingleNewDialog.getWindow().getAttributes();

        attributes.width = -1;
        attributes.height = -2;

        infoSingleNewDialog.setCancelable(false);

        infoSingleNewDialog.getWindow().setAttributes(attributes);

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onConfirm();
                closeInfoSingleNew();
            }
        });
    }

    public static Dialog reserveDialog1;
    public static Dialog reserveDialog2;
    public static Dialog reserveDialog3;
    public static Dialog reserveDialog4;
    public static Dialog reserveDialog5;
    public static Dialog reserveDialog6;
    public static Dialog reserveDialog7;
    public static Dialog reserveDialog8;

    public static void dismissReserveDialog7() {
        if (reserveDialog7 != null) {
            reserveDialog7.dismiss();
            reserveDialog7 = null;
        }
    }

    public static void showChoose(Context context, String content, String confirm, String cancel, final
    ConfirmListener confirmListener, final CancelListener cancelListener) {
        // closeChoose dismisses and clears gpsDialog, which also closes a GPS dialog from showGps.
        // On a first call the field is null; closeChoose catches the exception and prints its
        // trace before this method continues.
        closeChoose();
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_choose, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
        builder.setView(inflate);
        builder.setCancelable(false);
        final TextView btConfirm = (TextView) inflate.findViewById(R.id.tvConfirm);
        final TextView btCancel = (TextView) inflate.findViewById(R.id.tvCancel);
        final TextView tvContent = (TextView) inflate.findViewById(R.id.tvContent);
        builder.create();
        tvContent.setText(content);
        btConfirm.setText(confirm);
        // Unlike showGps, the cancel label here also comes from the arguments.
        btCancel.setText(cancel);
        gpsDialog = builder.show();
        final WindowManager.LayoutParams attributes = gpsDialog.getWindow().getAttributes();
        attributes.width = -1;
        attributes.height = -2;
        gpsDialog.getWindow().setAttributes(attributes);

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before closeChoose. A listener that calls showChoose again
                // therefore has its new dialog closed by the closeChoose that follows.
                cancelListener.onCancel();
                closeChoose();
            }
        });

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onConfirm();
                closeChoose();
            }
        });
    }

    public static Dialog shareDialog;

    public static void showShareCard(Context context, final boolean isDay, String timeStr, String content, final ViewClickListener clickListener) {
        // dismissShare dismisses but keeps shareDialog set. The whole build is inside the try, so
        // a missing view or resource is printed instead of thrown, and shareDialog then keeps its
        // earlier value because the failure comes before the assignment.
        dismissShare();
        try {
            View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_share_v3, null);
            // clShare is the card container. It is restyled below and is also the view handed to
            // the click listener for sharing.
            ConstraintLayout clShare = (ConstraintLayout) inflate.findViewById(R.id.cl_share);
            Button btConfirm = (Button) inflate.findViewById(R.id.bt_confirm);
            TextView tvPunchType = (TextView) inflate.findViewById(R.id.tv_punch_type);
            TextView tvContent = (TextView) inflate.findViewById(R.id.tv_share_tip);
            TextView tvTime = (TextView) inflate.findViewById(R.id.tv_punch_time);
            RoundImageView riv_bg = (RoundImageView) inflate.findViewById(R.id.riv_bg);
            ImageView ivCancel = (ImageView) inflate.findViewById(R.id.iv_cancel);
            // DAY_OF_WEEK runs from Calendar.SUNDAY, which is 1, to Calendar.SATURDAY, which is 7,
            // in the device's default time zone. That number and isDay are passed to
            // AppUtils.getShareIconRes, and Glide loads the resulting resource into riv_bg
            // asynchronously.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // isDay drives every color choice on the card. True gives the white card with the
            // black_29, black_2d and tv_punch_time colors; false gives the night card with the
            // white, white_ee and tv_punch_time_night colors.
            clShare.setBackgroundResource(isDay ? R.drawable.ll_round_white_16 : R.drawable.ll_round_night_16);
            tvPunchType.setTextColor(context.getResources().getColor(isDay ? R.color.black_29 : R.color.white));
            tvTime.setTextColor(context.getResources().getColor(isDay ? R.color.black_2d : R.color.white_ee));
            tvContent.setTextColor(context.getResources().getColor(isDay ? R.color.tv_punch_time : R.color.tv_punch_time_night));
            Glide.with(context).load(AppUtils.getShareIconRes(isDay, day, true)).into(riv_bg);
            tvPunchType.setText(context.getResources().getString(isDay ? R.string.wake_punch_success_2 : R.string.sleep_punch_success_2));
            // timeStr is inserted into the dialog_share_punch_time format, and then every colon in
            // the result is widened. A timeStr of 07:30 shows as 07 : 30, and any colon in the
            // format text itself is widened as well.
            tvTime.setText(String.format(context.getResources().getString(R.string.dialog_share_punch_time), timeStr).replace(":", " : "));
            tvContent.setText(AppUtils.insertSeparator(10, "\n", content));

            btConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the card layout, not the tapped button. It runs before
                    // dismissShare, while the card is still inside the showing window.
                    clickListener.onClick(clShare);
                    dismissShare();
                }
            });
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissShare();
                }
            });
            // The dialog is built only after every view is filled and every listener is attached.
            // After show(), only the cancel flags and window attributes change.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
            builder.setView(inflate);
            builder.create();
            shareDialog = builder.show();
            // Back press closes the card but an outside tap does not, and neither path calls the
            // listener.
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.setCancelable(true);
            WindowManager.LayoutParams attributes = shareDialog.getWindow().getAttributes();
            // Both dimensions are -1 (MATCH_PARENT), so the window covers the screen, centered.
            // Clearing FLAG_DIM_BEHIND leaves the content behind the window undimmed.
            attributes.width = -1;
            attributes.height = -1;
            attributes.gravity = Gravity.CENTER;
            attributes.dimAmount = 1f;
            shareDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            shareDialog.getWindow().setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Dialog shareSheetDialog;

    /**
     * Reports the tapped share row and the card view. The target is SHARE_MEDIA.WEIXIN or
     * SHARE_MEDIA.WEIXIN_CIRCLE, depending on which row's handler fired.
     */
    public interface ShareTargetListener {
        void onShareTarget(SHARE_MEDIA target, View shareView);
    }

    public static void showShareSheet(Context context, final boolean isDay, String timeStr, String content, final ShareTargetListener shareTargetListener) {
        dismissShareSheet();
        try {
            // Fills the same card as showShareCard over dialog_share_v3_2, but offers two share
            // rows and a cancel button instead of a single confirm. The card-filling lines repeat
            // showShareCard's, so a change to one belongs in both.
            View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_share_v3_2, null);
            RelativeLayout rWx = (RelativeLayout) inflate.findViewById(R.id.wx_share_layout);
            RelativeLayout rWxC = (RelativeLayout) inflate.findViewById(R.id.circle_share_layout);
            ConstraintLayout clShare = (ConstraintLayout) inflate.findViewById(R.id.cl_share);
            // Although the variable is named btConfirm, it is the bt_share_cancel button and only
            // closes the sheet.
            Button btConfirm = (Button) inflate.findViewById(R.id.bt_share_cancel);
            TextView tvPunchType = (TextView) inflate.findViewById(R.id.tv_punch_type);
            TextView tvContent = (TextView) inflate.findViewById(R.id.tv_share_tip);
            TextView tvTime = (TextView) inflate.findViewById(R.id.tv_punch_time);
            RoundImageView riv_bg = (RoundImageView) inflate.findViewById(R.id.riv_bg);
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            clShare.setBackgroundResource(isDay ? R.drawable.ll_round_white_16 : R.drawable.ll_round_night_16);
            tvPunchType.setTextColor(context.getResources().getColor(isDay ? R.color.black_29 : R.color.white));
            tvTime.setTextColor(context.getResources().getColor(isDay ? R.color.black_2d : R.color.white_ee));
            tvContent.setTextColor(context.getResources().getColor(isDay ? R.color.tv_punch_time : R.color.tv_punch_time_night));
            Glide.with(context).load(AppUtils.getShareIconRes(isDay, day, true)).into(riv_bg);
            tvPunchType.setText(context.getResources().getString(isDay ? R.string.wake_punch_success_2 : R.string.sleep_punch_success_2));
            tvTime.setText(String.format(context.getResources().getString(R.string.dialog_share_punch_time), timeStr).replace(":", " : "));
            tvContent.setText(AppUtils.insertSeparator(10, "\n", content));
            rWx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the card before dismissShareSheet runs, so the view is
                    // still attached while it is used. shareSheetDialog keeps referring to the
                    // closed dialog afterwards.
                    shareTargetListener.onShareTarget(SHARE_MEDIA.WEIXIN, clShare);
                    dismissShareSheet();
                }
            });
            rWxC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTargetListener.onShareTarget(SHARE_MEDIA.WEIXIN_CIRCLE, clShare);
                    dismissShareSheet();
                }
            });
            btConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissShareSheet();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
            builder.setView(inflate);
            builder.create();
            // The same cancel rules as the card apply: back press closes the sheet and outside
            // taps do not.
            shareSheetDialog = builder.show();
            shareSheetDialog.setCanceledOnTouchOutside(false);
            shareSheetDialog.setCancelable(true);
            WindowManager.LayoutParams attributes = shareSheetDialog.getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -1;
            // Unlike the card, the sheet is anchored with Gravity.BOTTOM. Like the card, it is
            // MATCH_PARENT in both directions and leaves the content behind undimmed.
            attributes.gravity = Gravity.BOTTOM;
            attributes.dimAmount = 1f;
            shareSheetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            shareSheetDialog.getWindow().setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the view showShareCard passes in, which is the card layout rather than the tapped
     * button.
     */
    public interface ViewClickListener {
        void onClick(View view);
    }

    public static void dismissShareSheet() {
        // Dismisses but keeps the field. Any exception from dismiss is caught and printed.
        try {
            if (shareSheetDialog != null) {
                shareSheetDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissShare() {
        try {
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Dialog agreementDialog;

    public static Dialog alarmDefaultCycleDialog;

    public static void closeAlarmDefault() {
        dismissAlarmDefaultCycle();
    }

    public static void closeAlarmCycle() {
        dismissAlarmCycle();
    }

    public static void closeAlarmMode() {
        dismissAlarmMode();
    }

    /**
     * Receives a row index: 0 to 4 from showAlarmDefaultCycle, 0 to 2 from showAlarmMode and 0 to
     * 3 from showAdvanceRemind. showAlarmCycle hides row 0, so from it the index is 1 to 4 in
     * practice.
     */
    public interface ModeSelectListener {
        void onModeSelected(int mode);
    }

    /**
     * Receives the dialog's own seven-element working array, not a fresh copy. A listener that
     * keeps the array should copy it.
     */
    public interface CycleSelectListener {
        void onCyclesSelected(boolean[] cycles);
    }

    public static void dismissAgreement() {
        // Dismisses without clearing agreementDialog and without a try/catch. An exception from
        // dismiss therefore reaches the caller, including the button handlers in showAgreement.
        if (agreementDialog != null) {
            agreementDialog.dismiss();
        }
    }

    public static void dismissAlarmDefaultCycle() {
        try {
            if (alarmDefaultCycleDialog != null) {
                alarmDefaultCycleDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeAgreement() {
        dismissAgreement();
    }

    public static void showAgreement(Context context, final ConfirmListener confirmListener, final CancelListener cancelListener) {
        // The OK button proceeds only once the checkbox is ticked; neither back press nor an
        // outside tap closes the dialog. A failure anywhere while building is printed, and
        // agreementDialog then keeps its old value.
        dismissAgreement();
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_service2, null);
            TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
            TextView bt_ok = (TextView) view.findViewById(R.id.bt_ok);
            TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
            CheckBox ivCheck = (CheckBox) view.findViewById(R.id.ivCheck);
            // Spans sit on fixed character offsets of the agreement_policy_2 string, so each
            // translation of that string must keep its two linked phrases at these positions. The
            // range 2 to 8 covers indices 2 through 7, and 9 to 15 covers indices 9 through 14. A
            // string shorter than 15 characters makes setSpan throw; the catch prints it and no
            // dialog appears.
            SpannableStringBuilder span = new SpannableStringBuilder(context.getResources().getString(R.string.agreement_policy_2));
            //设置指定位置的文本颜色
            span.setSpan(new ColorClickSpan(), 2, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // BackgroundColorSpan with 0x00000000, an ARGB color whose alpha is 0, lays a fully
            // transparent background over each linked range.
            span.setSpan(new BackgroundColorSpan(0x00000000), 2, 8, 1);
            span.setSpan(new ColorClickSpan(1), 9, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            span.setSpan(new BackgroundColorSpan(0x00000000), 9, 15, 1);

            //设置该方法 实现点中连接文本跳转界面
            tv_message.setMovementMethod(LinkMovementMethod.getInstance());
            //将内容显示到TextView上
            tv_message.setText(span);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
            builder.setView(view);
            builder.create();
            agreementDialog = builder.show();
            // Together these two calls make the dialog ignore both back press and outside taps.
            agreementDialog.setCanceledOnTouchOutside(false);
            agreementDialog.setCancelable(false);
            WindowManager.LayoutParams attributes = agreementDialog.getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            attributes.gravity = Gravity.CENTER;
            agreementDialog.getWindow().setAttributes(attributes);
            // The checkbox only changes the OK button's alpha, 1 when ticked and 0.6 when not; the
            // button stays clickable either way. The starting alpha comes from the layout, because
            // this listener first runs on the first toggle.
            ivCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        bt_ok.setAlpha(1f);
                    } else {
                        bt_ok.setAlpha(0.6f);
                    }
                }
            });
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the box ticked, the dialog closes before onConfirm, so the listener can
                    // open further dialogs. Without a tick, R.anim.ball_load plays on the checkbox
                    // and the dialog stays open.
                    if (ivCheck.isChecked()) {
                        closeAgreement();
                        confirmListener.onConfirm();
                    } else {
                        Animation ani = AnimationUtils.loadAnimation(context, R.anim.ball_load);
                        ivCheck.startAnimation(ani);
                    }


                }
            });
            tv_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes the dialog first and then calls onCancel. agreementDialog
                    // still holds the closed dialog afterwards.
                    closeAgreement();
                    cancelListener.onCancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimension status_bar_height by name in the android package.
        // getIdentifier returns 0 when no such resource exists; the method then returns 0 instead
        // of throwing. A found value is in pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getScreenHeight(Context context) {
        // Height of the default display, in pixels, as reported through the window service.
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    public static void showAlarmDefaultCycle(Context context, int currentMode, final ModeSelectListener choiceListener) {
        // Bottom sheet with five rows, 0 to 4. currentMode picks the highlighted row and its check
        // mark, and a tap on any row closes the sheet before reporting that row's index.
        dismissAlarmDefaultCycle();
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_alarm_default_cycle, null);
            RelativeLayout rl0 = (RelativeLayout) view.findViewById(R.id.rl_0);
            RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.rl_1);
            RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.rl_2);
            RelativeLayout rl3 = (RelativeLayout) view.findViewById(R.id.rl_3);
            RelativeLayout rl4 = (RelativeLayout) view.findViewById(R.id.rl_4);
            ImageView iv0 = (ImageView) view.findViewById(R.id.iv_0);
            ImageView iv1 = (ImageView) view.findViewById(R.id.iv_1);
            ImageView iv2 = (ImageView) view.findViewById(R.id.iv_2);
            ImageView iv3 = (ImageView) view.findViewById(R.id.iv_3);
            ImageView iv4 = (ImageView) view.findViewById(R.id.iv_4);
            // Each case shows one check mark and hides the other four with INVISIBLE, so the rows
            // keep their layout space. The chosen row gets the flat bg_anti_level_select color and
            // the rest get the bg_anti_level drawable. Any value other than 1 to 4, such as 0, -1
            // or 7, falls to default and highlights row 0.
            switch (currentMode) {
                case 1:
                    iv1.setVisibility(View.VISIBLE);
                    iv0.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    rl4.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl0.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl1.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    rl2.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl3.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    break;
                case 2:
                    iv2.setVisibility(View.VISIBLE);
                    iv0.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    rl4.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl0.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl2.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    rl1.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl3.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    break;
                case 3:
                    iv3.setVisibility(View.VISIBLE);
                    iv0.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    rl0.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl1.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl2.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl4.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl3.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    break;
                case 4:
                    iv4.setVisibility(View.VISIBLE);
                    iv0.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    rl0.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl1.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl2.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl3.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl4.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    break;
                default:
                    iv0.setVisibility(View.VISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    rl4.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl1.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl2.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl3.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl0.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
            builder.setView(view);
            builder.create();
            alarmDefaultCycleDialog = builder.show();
            // Unlike the centered dialogs, these option sheets close on an outside tap or back
            // press. That closing calls no listener and leaves the choice unchanged.
            alarmDefaultCycleDialog.setCanceledOnTouchOutside(true);
            alarmDefaultCycleDialog.setCancelable(true);
            WindowManager.LayoutParams attributes = alarmDefaultCycleDialog.getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            attributes.gravity = Gravity.BOTTOM;
            alarmDefaultCycleDialog.getWindow().setAttributes(attributes);

            alarmDefaultCycleDialog.getWindow().setWindowAnimations(R.style.popup_animation);

            rl0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row closes the sheet first and then reports its fixed index, so the
                    // listener may open another sheet of the same kind without it being closed
                    // afterwards. dismissAlarmDefaultCycle does not clear the field.
                    closeAlarmDefault();
                    choiceListener.onModeSelected(0);
                }
            });
            rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAlarmDefault();
                    choiceListener.onModeSelected(1);
                }
            });
            rl2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAlarmDefault();
                    choiceListener.onModeSelected(2);
                }
            });
            rl3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAlarmDefault();
                    choiceListener.onModeSelected(3);
                }
            });
            rl4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAlarmDefault();
                    choiceListener.onModeSelected(4);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Dialog alarmModeDialog;

    public static void dismissAlarmMode() {
        try {
            if (alarmModeDialog != null) {
                alarmModeDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAlarmMode(Context context, int currentMode, final ModeSelectListener choiceListener) {
        // Three-row version of the same pattern over dialog_alarm_mode. Modes 1 and 2 highlight
        // their own rows; any other value, 0 included, highlights row 0.
        dismissAlarmMode();
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_alarm_mode, null);
            RelativeLayout rl0 = (RelativeLayout) view.findViewById(R.id.rl_0);
            RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.rl_1);
            RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.rl_2);
            ImageView iv0 = (ImageView) view.findViewById(R.id.iv_0);
            ImageView iv1 = (ImageView) view.findViewById(R.id.iv_1);
            ImageView iv2 = (ImageView) view.findViewById(R.id.iv_2);
            switch (currentMode) {
                case 1:
                    rl0.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl1.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    rl2.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    iv0.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.VISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    rl0.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl1.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl2.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    iv0.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.VISIBLE);
                    break;
                default:
                    rl0.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    rl1.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl2.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    iv0.setVisibility(View.VISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
            builder.setView(view);
            builder.create();
            alarmModeDialog = builder.show();
            alarmModeDialog.setCanceledOnTouchOutside(true);
            alarmModeDialog.setCancelable(true);
            WindowManager.LayoutParams attributes = alarmModeDialog.getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            attributes.gravity = Gravity.BOTTOM;
            alarmModeDialog.getWindow().setAttributes(attributes);
            alarmModeDialog.getWindow().setWindowAnimations(R.style.popup_animation);

            rl0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAlarmMode();
                    choiceListener.onModeSelected(0);
                }
            });
            rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAlarmMode();
                    choiceListener.onModeSelected(1);
                }
            });
            rl2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAlarmMode();
                    choiceListener.onModeSelected(2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Dialog alarmCycleDialog;

    public static void showAlarmCycle(Context context, int currentMode, final ModeSelectListener choiceListener) {
        // Shares its layout with showAlarmDefaultCycle but stores into alarmCycleDialog, so the
        // two sheets have separate fields and are closed separately.
        dismissAlarmCycle();
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_alarm_default_cycle, null);
            RelativeLayout rl0 = (RelativeLayout) view.findViewById(R.id.rl_0);
            RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.rl_1);
            RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.rl_2);
            RelativeLayout rl3 = (RelativeLayout) view.findViewById(R.id.rl_3);
            RelativeLayout rl4 = (RelativeLayout) view.findViewById(R.id.rl_4);
            ImageView iv0 = (ImageView) view.findViewById(R.id.iv_0);
            ImageView iv1 = (ImageView) view.findViewById(R.id.iv_1);
            ImageView iv2 = (ImageView) view.findViewById(R.id.iv_2);
            ImageView iv3 = (ImageView) view.findViewById(R.id.iv_3);
            ImageView iv4 = (ImageView) view.findViewById(R.id.iv_4);
            // Row 0 is removed with GONE, so only rows 1 to 4 can be seen or tapped. The default
            // branch below still highlights that hidden row, so a currentMode of 0, or any value
            // outside 1 to 4, opens the sheet with no visible row marked.
            rl0.setVisibility(View.GONE);
            switch (currentMode) {
                case 1:
                    rl0.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl1.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    rl2.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl3.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl4.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    iv0.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.VISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    rl0.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl1.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl2.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    rl3.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl4.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    iv0.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.VISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    rl0.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl1.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl2.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl3.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    rl4.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    iv0.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.VISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    rl0.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl1.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl2.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl3.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl4.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    iv0.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.VISIBLE);
                    break;
                default:
                    rl0.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    rl1.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl2.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl3.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl4.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    iv0.setVisibility(View.VISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
            builder.setView(view);
            builder.create();
            alarmCycleDialog = builder.show();
            alarmCycleDialog.setCanceledOnTouchOutside(true);
            alarmCycleDialog.setCancelable(true);
            WindowManager.LayoutParams attributes = alarmCycleDialog.getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            attributes.gravity = Gravity.BOTTOM;
            alarmCycleDialog.getWindow().setAttributes(attributes);
            alarmCycleDialog.getWindow().setWindowAnimations(R.style.popup_animation);

            rl0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAlarmCycle();
                    choiceListener.onModeSelected(0);
                }
            });
            rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAlarmCycle();
                    choiceListener.onModeSelected(1);
                }
            });
            rl2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAlarmCycle();
                    choiceListener.onModeSelected(2);
                }
            });
            rl3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAlarmCycle();
                    choiceListener.onModeSelected(3);
                }
            });
            rl4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAlarmCycle();
                    choiceListener.onModeSelected(4);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void dismissAlarmCycle() {
        try {
            if (alarmCycleDialog != null) {
                alarmCycleDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //    advance_remind_time
    public static Dialog advanceRemindDialog;

    public static void closeAdvanceRemind() {
        dismissAdvanceRemind();
    }

    public static void showAdvanceRemind(Context context, int currentMode, final ModeSelectListener choiceListener) {
        // Four-row sheet over dialog_advance_remind_time with indices 0 to 3. A tap closes the
        // sheet before reporting its row.
        dismissAdvanceRemind();
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_advance_remind_time, null);
            RelativeLayout rl0 = (RelativeLayout) view.findViewById(R.id.rl_0);
            RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.rl_1);
            RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.rl_2);
            RelativeLayout rl3 = (RelativeLayout) view.findViewById(R.id.rl_3);
            ImageView iv0 = (ImageView) view.findViewById(R.id.iv_0);
            ImageView iv1 = (ImageView) view.findViewById(R.id.iv_1);
            ImageView iv2 = (ImageView) view.findViewById(R.id.iv_2);
            ImageView iv3 = (ImageView) view.findViewById(R.id.iv_3);
            // currentMode 2, for example, marks iv2 and colors rl2. Modes 4, -1 and every other
            // value outside 1 to 3 land on row 0.
            switch (currentMode) {
                case 1:
                    rl0.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl1.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    rl2.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl3.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    iv0.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.VISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    rl0.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl1.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl2.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    rl3.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    iv0.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.VISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    rl0.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl1.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl2.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl3.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    iv0.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.VISIBLE);
                    break;
                default:
                    rl0.setBackgroundColor(context.getResources().getColor(R.color.bg_anti_level_select));
                    rl1.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl2.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    rl3.setBackground(context.getResources().getDrawable(R.drawable.bg_anti_level));
                    iv0.setVisibility(View.VISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
            builder.setView(view);
            builder.create();
            advanceRemindDialog = builder.show();
            advanceRemindDialog.setCanceledOnTouchOutside(true);
            advanceRemindDialog.setCancelable(true);
            WindowManager.LayoutParams attributes = advanceRemindDialog.getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            attributes.gravity = Gravity.BOTTOM;
            advanceRemindDialog.getWindow().setAttributes(attributes);

            advanceRemindDialog.getWindow().setWindowAnimations(R.style.popup_animation);

            rl0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAdvanceRemind();
                    choiceListener.onModeSelected(0);
                }
            });
            rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAdvanceRemind();
                    choiceListener.onModeSelected(1);
                }
            });
            rl2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAdvanceRemind();
                    choiceListener.onModeSelected(2);
                }
            });
            rl3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAdvanceRemind();
                    choiceListener.onModeSelected(3);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissAdvanceRemind() {
        try {
            if (advanceRemindDialog != null) {
                advanceRemindDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Dialog alarmCustomCycleDialog;

    public static void dismissAlarmCustomCycle() {
        try {
            if (alarmCustomCycleDialog != null) {
                alarmCustomCycleDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAlarmCustomCycle(Context context, boolean[] currentCycle, final CycleSelectListener choiceListener, final CycleSelectListener cancelListener) {
        // Seven toggle rows edit a working boolean array. Confirm and cancel both close the sheet
        // and pass that array to their own listener. An outside tap or back press closes it with
        // no callback at all.
        dismissAlarmCustomCycle();
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_alarm_custom_cycle, null);
            RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.rl_1);
            RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.rl_2);
            RelativeLayout rl3 = (RelativeLayout) view.findViewById(R.id.rl_3);
            RelativeLayout rl4 = (RelativeLayout) view.findViewById(R.id.rl_4);
            RelativeLayout rl5 = (RelativeLayout) view.findViewById(R.id.rl_5);
            RelativeLayout rl6 = (RelativeLayout) view.findViewById(R.id.rl_6);
            RelativeLayout rl0 = (RelativeLayout) view.findViewById(R.id.rl_0);
            ImageView iv1 = (ImageView) view.findViewById(R.id.iv_1);
            ImageView iv2 = (ImageView) view.findViewById(R.id.iv_2);
            ImageView iv3 = (ImageView) view.findViewById(R.id.iv_3);
            ImageView iv4 = (ImageView) view.findViewById(R.id.iv_4);
            ImageView iv5 = (ImageView) view.findViewById(R.id.iv_5);
            ImageView iv6 = (ImageView) view.findViewById(R.id.iv_6);
            ImageView iv0 = (ImageView) view.findViewById(R.id.iv_0);
            TextView tvCycleConfirm = (TextView) view.findViewById(R.id.tv_cycle_confirm);
            TextView tvCycleCancel = (TextView) view.findViewById(R.id.tv_cycle_cancel);
            // ivs lists the check images in index order 0 to 6, so slot i of the working array
            // maps to ivs.get(i), even though the rows were looked up in the order 1 to 6 and then
            // 0.
            List<ImageView> ivs = new ArrayList<>();
            ivs.add(iv0);
            ivs.add(iv1);
            ivs.add(iv2);
            ivs.add(iv3);
            ivs.add(iv4);
            ivs.add(iv5);
            ivs.add(iv6);
            // The working array is always seven slots long, filled from currentCycle, so toggles
            // never write into the caller's array. A shorter currentCycle leaves the remaining
            // slots false, with whatever image the layout gives. A longer one, or null, throws
            // inside the loop before the dialog is shown, and the catch prints it.
            final boolean[] cycles = new boolean[7];
            for (int i = 0; i < currentCycle.length; i++) {
                cycles[i] = currentCycle[i];
                ivs.get(i).setImageResource(currentCycle[i] ? R.mipmap.icon_cycle_select : R.mipmap.icon_cycle_unselect);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
            builder.setView(view);
            builder.create();
            alarmCustomCycleDialog = builder.show();
            alarmCustomCycleDialog.setCanceledOnTouchOutside(true);
            alarmCustomCycleDialog.setCancelable(true);
            WindowManager.LayoutParams attributes = alarmCustomCycleDialog.getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            attributes.gravity = Gravity.BOTTOM;
            alarmCustomCycleDialog.getWindow().setAttributes(attributes);

            alarmCustomCycleDialog.getWindow().setWindowAnimations(R.style.popup_animation);
            // finalCycles is the same array object as cycles, not a copy. Every toggle writes into
            // it, and the confirm and cancel handlers pass it on as it stands at tap time.
            final boolean[] finalCycles = cycles;

            // Dismisses before notifying, so the listener may reopen the sheet and keep it.
            tvCycleConfirm.setOnClickListener(v -> {
                dismissAlarmCustomCycle();
                choiceListener.onCyclesSelected(finalCycles);
            });
            // Cancel also passes the working array, including any toggles made before cancelling,
            // so the cancel listener receives the edited state rather than currentCycle.
            tvCycleCancel.setOnClickListener(v -> {
                dismissAlarmCustomCycle();
                cancelListener.onCyclesSelected(finalCycles);
            });

            // Each row flips its own slot and redraws its image from the new value. A false slot 1
            // becomes true and shows icon_cycle_select; a second tap restores it.
            rl1.setOnClickListener(v -> {
                finalCycles[1] = !finalCycles[1];
                ivs.get(1).setImageResource(finalCycles[1] ? R.mipmap.icon_cycle_select : R.mipmap.icon_cycle_unselect);
            });
            rl2.setOnClickListener(v -> {
                finalCycles[2] = !finalCycles[2];
                ivs.get(2).setImageResource(finalCycles[2] ? R.mipmap.icon_cycle_select : R.mipmap.icon_cycle_unselect);
            });
            rl3.setOnClickListener(v -> {
                finalCycles[3] = !finalCycles[3];
                ivs.get(3).setImageResource(finalCycles[3] ? R.mipmap.icon_cycle_select : R.mipmap.icon_cycle_unselect);
            });
            rl4.setOnClickListener(v -> {
                finalCycles[4] = !finalCycles[4];
                ivs.get(4).setImageResource(finalCycles[4] ? R.mipmap.icon_cycle_select : R.mipmap.icon_cycle_unselect);
            });
            rl5.setOnClickListener(v -> {
                finalCycles[5] = !finalCycles[5];
                ivs.get(5).setImageResource(finalCycles[5] ? R.mipmap.icon_cycle_select : R.mipmap.icon_cycle_unselect);
            });
            rl6.setOnClickListener(v -> {
                finalCycles[6] = !finalCycles[6];
                ivs.get(6).setImageResource(finalCycles[6] ? R.mipmap.icon_cycle_select : R.mipmap.icon_cycle_unselect);
            });
            rl0.setOnClickListener(v -> {
                finalCycles[0] = !finalCycles[0];
                ivs.get(0).setImageResource(finalCycles[0] ? R.mipmap.icon_cycle_select : R.mipmap.icon_cycle_unselect);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Dialog snoreFirstUseDialog;

    public static void dismissSnoreFirstUse() {
        try {
            if (snoreFirstUseDialog != null) {
                snoreFirstUseDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The two flags come back exactly as the dialog was opened with them. For a section whose flag
     * was false, its rows were hidden, so its number is the caller's starting value passed
     * straight back.
     */
    public interface SnoreFirstUseListener {
        void onSnoreFirstUseConfirmed(boolean isDSPos, int dspos, boolean isStrong, int strong);
    }

    public static void showSnoreFirstUse(Context context, boolean isDSPos, int currentDspos, boolean isStrong, int currentStrong, final
    SnoreFirstUseListener choiceListener, DialogInterface.OnCancelListener cancelListener) {
        // First-use setup with two optional sections: isDSPos shows the side rows and isStrong
        // shows the five strength rows. The pending choices live in the one-element arrays side
        // and strong; the row lambdas overwrite them and the confirm handler reads them.
        dismissSnoreFirstUse();
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_snore_first_use, null);
            ImageView iv_left = (ImageView) view.findViewById(R.id.iv_left);
            ImageView iv_right = (ImageView) view.findViewById(R.id.iv_right);
            ImageView iv_all = (ImageView) view.findViewById(R.id.iv_all);
            ImageView iv0 = (ImageView) view.findViewById(R.id.iv_0);
            ImageView iv1 = (ImageView) view.findViewById(R.id.iv_1);
            ImageView iv2 = (ImageView) view.findViewById(R.id.iv_2);
            ImageView iv3 = (ImageView) view.findViewById(R.id.iv_3);
            ImageView iv4 = (ImageView) view.findViewById(R.id.iv_4);
            LinearLayout ll_ds_side = (LinearLayout) view.findViewById(R.id.ll_ds_side);
            LinearLayout ll_side_1 = (LinearLayout) view.findViewById(R.id.ll_side_1);
            LinearLayout ll_side_2 = (LinearLayout) view.findViewById(R.id.ll_side_2);
            LinearLayout ll_side_3 = (LinearLayout) view.findViewById(R.id.ll_side_3);
            LinearLayout ll_as_level = (LinearLayout) view.findViewById(R.id.ll_as_level);
            LinearLayout ll_level_0 = (LinearLayout) view.findViewById(R.id.ll_level_0);
            LinearLayout ll_level_1 = (LinearLayout) view.findViewById(R.id.ll_level_1);
            LinearLayout ll_level_2 = (LinearLayout) view.findViewById(R.id.ll_level_2);
            LinearLayout ll_level_3 = (LinearLayout) view.findViewById(R.id.ll_level_3);
            LinearLayout ll_level_4 = (LinearLayout) view.findViewById(R.id.ll_level_4);
            Button bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
            ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
            TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
            TextView tv_side_title = (TextView) view.findViewById(R.id.tv_side_title);
            TextView tv_level_title = (TextView) view.findViewById(R.id.tv_level_title);
            // isDSPos true shows ll_ds_side and tv_level_title; false hides the side rows with
            // GONE and tv_level_title with INVISIBLE. The tip text has three cases: both flags
            // true, isDSPos only, or isDSPos false whatever isStrong is.
            if (isDSPos) {
                ll_ds_side.setVisibility(View.VISIBLE);
                tv_level_title.setVisibility(View.VISIBLE);
                if (isStrong) {
                    tv_tip.setText(context.getResources().getString(R.string.anti_snore_fist_tip_all));
                } else {
                    tv_tip.setText(context.getResources().getString(R.string.anti_snore_fist_tip_double_star));
                }
            } else {
                ll_ds_side.setVisibility(View.GONE);
                tv_level_title.setVisibility(View.INVISIBLE);
                tv_tip.setText(context.getResources().getString(R.string.anti_snore_fist_tip_snore));
            }
            // With isStrong false, the strength rows are removed with GONE and tv_side_title is
            // hidden with INVISIBLE, so no strength can be tapped and strong keeps currentStrong.
            if (!isStrong) {
                ll_as_level.setVisibility(View.GONE);
                tv_side_title.setVisibility(View.INVISIBLE);
            }

            // Only the side marks are preset from currentDspos: 1 is left, 2 is right, 3 is all,
            // and any other value marks none. This code never presets the five strength marks.
            switch (currentDspos) {
                case 1:
                    iv_left.setImageResource(R.mipmap.icon_custom_select);
                    iv_right.setImageResource(R.mipmap.icon_custom_unselect);
                    iv_all.setImageResource(R.mipmap.icon_custom_unselect);
                    break;
                case 2:
                    iv_left.setImageResource(R.mipmap.icon_custom_unselect);
                    iv_right.setImageResource(R.mipmap.icon_custom_select);
                    iv_all.setImageResource(R.mipmap.icon_custom_unselect);
                    break;
                case 3:
                    iv_left.setImageResource(R.mipmap.icon_custom_unselect);
                    iv_right.setImageResource(R.mipmap.icon_custom_unselect);
                    iv_all.setImageResource(R.mipmap.icon_custom_select);
                    break;
                default:
                    iv_left.setImageResource(R.mipmap.icon_custom_unselect);
                    iv_right.setImageResource(R.mipmap.icon_custom_unselect);
                    iv_all.setImageResource(R.mipmap.icon_custom_unselect);
                    break;
            }
            // side starts at currentDspos. strong starts at -1 when isStrong is true, so a
            // strength row must be tapped before confirm can pass; when isStrong is false, strong
            // carries currentStrong through.
            int[] side = new int[]{currentDspos};
            int[] strong = new int[]{isStrong ? -1 : currentStrong};
            // The confirm handler is a SnoreFirstUseConfirmClick built with the same array objects
            // the row lambdas write. Whatever it reads from them at tap time therefore reflects
            // the latest taps.
            bt_confirm.setOnClickListener(new SnoreFirstUseConfirmClick(isDSPos, isStrong, strong, side, choiceListener, context));
            ll_side_1.setOnClickListener(v -> {
                // Tapping a side row stores 1, 2 or 3 and moves the single selected mark to that
                // row.
                side[0] = 1;
                iv_left.setImageResource(R.mipmap.icon_custom_select);
                iv_right.setImageResource(R.mipmap.icon_custom_unselect);
                iv_all.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_side_2.setOnClickListener(v -> {
                side[0] = 2;
                iv_left.setImageResource(R.mipmap.icon_custom_unselect);
                iv_right.setImageResource(R.mipmap.icon_custom_select);
                iv_all.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_side_3.setOnClickListener(v -> {
                side[0] = 3;
                iv_left.setImageResource(R.mipmap.icon_custom_unselect);
                iv_right.setImageResource(R.mipmap.icon_custom_unselect);
                iv_all.setImageResource(R.mipmap.icon_custom_select);
            });
            ll_level_0.setOnClickListener(v -> {
                // Strength rows work the same way: each stores a value from 0 to 4 and marks
                // exactly one of the five images.
                strong[0] = 0;
                iv0.setImageResource(R.mipmap.icon_custom_select);
                iv1.setImageResource(R.mipmap.icon_custom_unselect);
                iv2.setImageResource(R.mipmap.icon_custom_unselect);
                iv3.setImageResource(R.mipmap.icon_custom_unselect);
                iv4.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_level_1.setOnClickListener(v -> {
                strong[0] = 1;
                iv0.setImageResource(R.mipmap.icon_custom_unselect);
                iv1.setImageResource(R.mipmap.icon_custom_select);
                iv2.setImageResource(R.mipmap.icon_custom_unselect);
                iv3.setImageResource(R.mipmap.icon_custom_unselect);
                iv4.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_level_2.setOnClickListener(v -> {
                strong[0] = 2;
                iv0.setImageResource(R.mipmap.icon_custom_unselect);
                iv1.setImageResource(R.mipmap.icon_custom_unselect);
                iv2.setImageResource(R.mipmap.icon_custom_select);
                iv3.setImageResource(R.mipmap.icon_custom_unselect);
                iv4.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_level_3.setOnClickListener(v -> {
                strong[0] = 3;
                iv0.setImageResource(R.mipmap.icon_custom_unselect);
                iv1.setImageResource(R.mipmap.icon_custom_unselect);
                iv2.setImageResource(R.mipmap.icon_custom_unselect);
                iv3.setImageResource(R.mipmap.icon_custom_select);
                iv4.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_level_4.setOnClickListener(v -> {
                strong[0] = 4;
                iv0.setImageResource(R.mipmap.icon_custom_unselect);
                iv1.setImageResource(R.mipmap.icon_custom_unselect);
                iv2.setImageResource(R.mipmap.icon_custom_unselect);
                iv3.setImageResource(R.mipmap.icon_custom_unselect);
                iv4.setImageResource(R.mipmap.icon_custom_select);
            });

            // The close icon calls cancel() rather than dismiss(), so the OnCancelListener
            // registered below runs, just as it does on back press. The confirm path closes
            // through dismissSnoreFirstUse, whose dismiss() does not invoke that listener.
            iv_cancel.setOnClickListener(v -> {
                try {
                    if (snoreFirstUseDialog != null) {
                        snoreFirstUseDialog.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
            builder.setView(view);
            builder.create();
            snoreFirstUseDialog = builder.show();
            // Back press cancels the dialog and so reaches cancelListener; an outside tap does
            // nothing.
            snoreFirstUseDialog.setCanceledOnTouchOutside(false);
            snoreFirstUseDialog.setCancelable(true);
            snoreFirstUseDialog.setOnCancelListener(cancelListener);
            WindowManager.LayoutParams attributes = snoreFirstUseDialog.getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            attributes.gravity = Gravity.CENTER;
            snoreFirstUseDialog.getWindow().setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks the pending choice for each section whose flag is true. A valid choice is dismissed
     * and reported; otherwise a bottom toast is shown. The side must be 1 or 2 when isDSPos is
     * true, and the strength must be 0 to 4 when isStrong is true; for a false flag the value is
     * not checked and is passed through.
     */
    public static void handleSnoreFirstUseConfirm(boolean isDSPos, boolean isStrong, int[] strong, int[] side, SnoreFirstUseListener choiceListener, Context context, View v) {
        if (isDSPos) {
            if (isStrong) {
                // With both flags true, side 3 (the third side row) and strength 2 fail the side
                // check and show the toast. Side 1 with strength 2 closes the dialog and reports
                // true, 1, true, 2.
                if (strong[0] >= 0 && strong[0] <= 4 && side[0] >= 1 && side[0] <= 2) {
                    dismissSnoreFirstUse();
                    choiceListener.onSnoreFirstUseConfirmed(true, side[0], true, strong[0]);
                } else {
                    AppUtils.showBottomToast(context, "\u8bf7\u8bbe\u7f6e\u5e72\u9884\u4f4d\u7f6e\u548c\u5f3a\u5ea6");
                }
            } else {
                if (side[0] >= 1 && side[0] <= 2) {
                    dismissSnoreFirstUse();
                    choiceListener.onSnoreFirstUseConfirmed(true, side[0], false, strong[0]);
                } else {
                    AppUtils.showBottomToast(context, "\u8bf7\u8bbe\u7f6e\u5e72\u9884\u4f4d\u7f6e");
                }
            }
        } else {
            // Without the side section, side is passed back as the caller supplied it. With both
            // flags false, the dialog always closes and reports both starting values.
            if (isStrong) {
                if (strong[0] >= 0 && strong[0] <= 4) {
                    dismissSnoreFirstUse();
                    choiceListener.onSnoreFirstUseConfirmed(false, side[0], true, strong[0]);
                } else {
                    AppUtils.showBottomToast(context, "\u8bf7\u8bbe\u7f6e\u5e72\u9884\u5f3a\u5ea6");
                }

            } else {
                dismissSnoreFirstUse();
                choiceListener.onSnoreFirstUseConfirmed(false, side[0], false, strong[0]);
            }
        }
    }


    public static Dialog snoreSideDialog;

    /**
     * Carries one int result: a side of 1 or 2 from showSnoreSide, a level of 0 to 4 from
     * showSnoreLevelFive, or a level of 0 to 3 from showSnoreLevelFour. Each is range-checked
     * before the call.
     */
    public interface LevelSelectListener {
        void onLevelSelected(int level);
    }

    public static void dismissSnoreSide() {
        try {
            if (snoreSideDialog != null) {
                snoreSideDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSnoreSide(Context context, int currentSide, final LevelSelectListener choiceListener) {
        // Standalone side picker with three rows. selectedLevel holds the side number, 1 to 3,
        // despite its name.
        dismissSnoreSide();
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_snore_side, null);
            ImageView iv_left = (ImageView) view.findViewById(R.id.iv_left);
            ImageView iv_right = (ImageView) view.findViewById(R.id.iv_right);
            ImageView iv_all = (ImageView) view.findViewById(R.id.iv_all);
            LinearLayout ll_side_1 = (LinearLayout) view.findViewById(R.id.ll_side_1);
            LinearLayout ll_side_2 = (LinearLayout) view.findViewById(R.id.ll_side_2);
            LinearLayout ll_side_3 = (LinearLayout) view.findViewById(R.id.ll_side_3);
            Button bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
            // currentSide presets one mark: 1 is left, 2 is right, 3 is all, and any other value
            // marks none. The holder starts at currentSide either way, so a starting 0 shows no
            // mark and confirm refuses until a row is tapped.
            switch (currentSide) {
                case 1:
                    iv_left.setImageResource(R.mipmap.icon_custom_select);
                    iv_right.setImageResource(R.mipmap.icon_custom_unselect);
                    iv_all.setImageResource(R.mipmap.icon_custom_unselect);
                    break;
                case 2:
                    iv_left.setImageResource(R.mipmap.icon_custom_unselect);
                    iv_right.setImageResource(R.mipmap.icon_custom_select);
                    iv_all.setImageResource(R.mipmap.icon_custom_unselect);
                    break;
                case 3:
                    iv_left.setImageResource(R.mipmap.icon_custom_unselect);
                    iv_right.setImageResource(R.mipmap.icon_custom_unselect);
                    iv_all.setImageResource(R.mipmap.icon_custom_select);
                    break;
                default:
                    iv_left.setImageResource(R.mipmap.icon_custom_unselect);
                    iv_right.setImageResource(R.mipmap.icon_custom_unselect);
                    iv_all.setImageResource(R.mipmap.icon_custom_unselect);
                    break;
            }
            int[] selectedLevel = new int[]{currentSide};
            bt_confirm.setOnClickListener(v -> {
                // Confirm accepts only 1 or 2. A stored 3 from the third row, or any starting
                // value outside that range, keeps the dialog open and shows the bottom toast.
                if (selectedLevel[0] >= 1 && selectedLevel[0] <= 2) {
                    dismissSnoreSide();
                    choiceListener.onLevelSelected(selectedLevel[0]);
                } else {
                    AppUtils.showBottomToast(context, "\u8bf7\u5148\u8bbe\u7f6e\u5e72\u9884\u4f4d\u7f6e");
                }
            });
            ll_side_1.setOnClickListener(v -> {
                selectedLevel[0] = 1;
                iv_left.setImageResource(R.mipmap.icon_custom_select);
                iv_right.setImageResource(R.mipmap.icon_custom_unselect);
                iv_all.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_side_2.setOnClickListener(v -> {
                selectedLevel[0] = 2;
                iv_left.setImageResource(R.mipmap.icon_custom_unselect);
                iv_right.setImageResource(R.mipmap.icon_custom_select);
                iv_all.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_side_3.setOnClickListener(v -> {
                selectedLevel[0] = 3;
                iv_left.setImageResource(R.mipmap.icon_custom_unselect);
                iv_right.setImageResource(R.mipmap.icon_custom_unselect);
                iv_all.setImageResource(R.mipmap.icon_custom_select);
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
            builder.setView(view);
            builder.create();
            snoreSideDialog = builder.show();
            // An outside tap or back press closes the picker with no callback, and selectedLevel
            // is dropped along with the dialog.
            snoreSideDialog.setCanceledOnTouchOutside(true);
            snoreSideDialog.setCancelable(true);
            WindowManager.LayoutParams attributes = snoreSideDialog.getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            attributes.gravity = Gravity.CENTER;
            snoreSideDialog.getWindow().setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by showSnoreLevelFive and showSnoreLevelFour, so opening either picker closes the
     * other first.
     */
    public static Dialog snoreLevelDialog;

    public static void dismissSnoreLevel() {
        try {
            if (snoreLevelDialog != null) {
                snoreLevelDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSnoreLevelFive(Context context, boolean isStrong, int currentDspos, final LevelSelectListener choiceListener) {
        // Five-level picker over dialog_snore_level_2. When isStrong is true, nothing is preset
        // and the holder starts at -1, so a row must be tapped before confirm. Otherwise
        // currentDspos is read as a level: it marks one of rows 0 to 4 and seeds the holder.
        dismissSnoreLevel();
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_snore_level_2, null);
            ImageView iv0 = (ImageView) view.findViewById(R.id.iv_0);
            ImageView iv1 = (ImageView) view.findViewById(R.id.iv_1);
            ImageView iv2 = (ImageView) view.findViewById(R.id.iv_2);
            ImageView iv3 = (ImageView) view.findViewById(R.id.iv_3);
            ImageView iv4 = (ImageView) view.findViewById(R.id.iv_4);
            LinearLayout ll_level_0 = (LinearLayout) view.findViewById(R.id.ll_level_0);
            LinearLayout ll_level_1 = (LinearLayout) view.findViewById(R.id.ll_level_1);
            LinearLayout ll_level_2 = (LinearLayout) view.findViewById(R.id.ll_level_2);
            LinearLayout ll_level_3 = (LinearLayout) view.findViewById(R.id.ll_level_3);
            LinearLayout ll_level_4 = (LinearLayout) view.findViewById(R.id.ll_level_4);
            Button bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
            if (isStrong) {
                iv0.setImageResource(R.mipmap.icon_custom_unselect);
                iv1.setImageResource(R.mipmap.icon_custom_unselect);
                iv2.setImageResource(R.mipmap.icon_custom_unselect);
                iv3.setImageResource(R.mipmap.icon_custom_unselect);
                iv4.setImageResource(R.mipmap.icon_custom_unselect);
            } else {
                // A currentDspos outside 0 to 4 marks nothing but still seeds the holder. A 5, for
                // example, fails the 0 to 4 check, so confirm shows the toast until a row is
                // tapped.
                switch (currentDspos) {
                    case 0:
                        iv0.setImageResource(R.mipmap.icon_custom_select);
                        iv1.setImageResource(R.mipmap.icon_custom_unselect);
                        iv2.setImageResource(R.mipmap.icon_custom_unselect);
                        iv3.setImageResource(R.mipmap.icon_custom_unselect);
                        iv4.setImageResource(R.mipmap.icon_custom_unselect);
                        break;
                    case 1:
                        iv0.setImageResource(R.mipmap.icon_custom_unselect);
                        iv1.setImageResource(R.mipmap.icon_custom_select);
                        iv2.setImageResource(R.mipmap.icon_custom_unselect);
                        iv3.setImageResource(R.mipmap.icon_custom_unselect);
                        iv4.setImageResource(R.mipmap.icon_custom_unselect);
                        break;
                    case 2:
                        iv0.setImageResource(R.mipmap.icon_custom_unselect);
                        iv1.setImageResource(R.mipmap.icon_custom_unselect);
                        iv2.setImageResource(R.mipmap.icon_custom_select);
                        iv3.setImageResource(R.mipmap.icon_custom_unselect);
                        iv4.setImageResource(R.mipmap.icon_custom_unselect);
                        break;
                    case 3:
                        iv0.setImageResource(R.mipmap.icon_custom_unselect);
                        iv1.setImageResource(R.mipmap.icon_custom_unselect);
                        iv2.setImageResource(R.mipmap.icon_custom_unselect);
                        iv3.setImageResource(R.mipmap.icon_custom_select);
                        iv4.setImageResource(R.mipmap.icon_custom_unselect);
                        break;
                    case 4:
                        iv0.setImageResource(R.mipmap.icon_custom_unselect);
                        iv1.setImageResource(R.mipmap.icon_custom_unselect);
                        iv2.setImageResource(R.mipmap.icon_custom_unselect);
                        iv3.setImageResource(R.mipmap.icon_custom_unselect);
                        iv4.setImageResource(R.mipmap.icon_custom_select);
                        break;
                    default:
                        iv0.setImageResource(R.mipmap.icon_custom_unselect);
                        iv1.setImageResource(R.mipmap.icon_custom_unselect);
                        iv2.setImageResource(R.mipmap.icon_custom_unselect);
                        iv3.setImageResource(R.mipmap.icon_custom_unselect);
                        iv4.setImageResource(R.mipmap.icon_custom_unselect);
                        break;
                }
            }
            int[] selectedLevel = new int[]{isStrong ? -1 : currentDspos};
            bt_confirm.setOnClickListener(v -> {
                // The accepted range, 0 to 4, matches the five rows. On success the dialog closes
                // before the listener runs, so the listener may open a new level picker.
                if (selectedLevel[0] >= 0 && selectedLevel[0] <= 4) {
                    dismissSnoreLevel();
                    choiceListener.onLevelSelected(selectedLevel[0]);
                } else {
                    AppUtils.showBottomToast(context, "\u8bf7\u8bbe\u7f6e\u5e72\u9884\u5f3a\u5ea6");
                }
            });
            ll_level_0.setOnClickListener(v -> {
                selectedLevel[0] = 0;
                iv0.setImageResource(R.mipmap.icon_custom_select);
                iv1.setImageResource(R.mipmap.icon_custom_unselect);
                iv2.setImageResource(R.mipmap.icon_custom_unselect);
                iv3.setImageResource(R.mipmap.icon_custom_unselect);
                iv4.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_level_1.setOnClickListener(v -> {
                selectedLevel[0] = 1;
                iv0.setImageResource(R.mipmap.icon_custom_unselect);
                iv1.setImageResource(R.mipmap.icon_custom_select);
                iv2.setImageResource(R.mipmap.icon_custom_unselect);
                iv3.setImageResource(R.mipmap.icon_custom_unselect);
                iv4.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_level_2.setOnClickListener(v -> {
                selectedLevel[0] = 2;
                iv0.setImageResource(R.mipmap.icon_custom_unselect);
                iv1.setImageResource(R.mipmap.icon_custom_unselect);
                iv2.setImageResource(R.mipmap.icon_custom_select);
                iv3.setImageResource(R.mipmap.icon_custom_unselect);
                iv4.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_level_3.setOnClickListener(v -> {
                selectedLevel[0] = 3;
                iv0.setImageResource(R.mipmap.icon_custom_unselect);
                iv1.setImageResource(R.mipmap.icon_custom_unselect);
                iv2.setImageResource(R.mipmap.icon_custom_unselect);
                iv3.setImageResource(R.mipmap.icon_custom_select);
                iv4.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_level_4.setOnClickListener(v -> {
                selectedLevel[0] = 4;
                iv0.setImageResource(R.mipmap.icon_custom_unselect);
                iv1.setImageResource(R.mipmap.icon_custom_unselect);
                iv2.setImageResource(R.mipmap.icon_custom_unselect);
                iv3.setImageResource(R.mipmap.icon_custom_unselect);
                iv4.setImageResource(R.mipmap.icon_custom_select);
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
            builder.setView(view);
            builder.create();
            snoreLevelDialog = builder.show();
            snoreLevelDialog.setCanceledOnTouchOutside(true);
            snoreLevelDialog.setCancelable(true);
            WindowManager.LayoutParams attributes = snoreLevelDialog.getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            attributes.gravity = Gravity.CENTER;
            snoreLevelDialog.getWindow().setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSnoreLevelFour(Context context, boolean isStrong, int currentDspos, final LevelSelectListener choiceListener) {
        // Four-level version over dialog_snore_level, with the same flow but rows 0 to 3. A
        // currentDspos of 4 carried over from the five-level picker marks nothing and is refused
        // at confirm.
        dismissSnoreLevel();
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_snore_level, null);
            ImageView iv0 = (ImageView) view.findViewById(R.id.iv_0);
            ImageView iv1 = (ImageView) view.findViewById(R.id.iv_1);
            ImageView iv2 = (ImageView) view.findViewById(R.id.iv_2);
            ImageView iv3 = (ImageView) view.findViewById(R.id.iv_3);
            LinearLayout ll_level_0 = (LinearLayout) view.findViewById(R.id.ll_level_0);
            LinearLayout ll_level_1 = (LinearLayout) view.findViewById(R.id.ll_level_1);
            LinearLayout ll_level_2 = (LinearLayout) view.findViewById(R.id.ll_level_2);
            LinearLayout ll_level_3 = (LinearLayout) view.findViewById(R.id.ll_level_3);
            Button bt_confirm = (Button) view.findViewById(R.id.bt_confirm);
            // As in the five-level picker, isStrong clears every mark and the holder starts at -1,
            // so confirm is refused until a row is tapped.
            if (isStrong) {
                iv0.setImageResource(R.mipmap.icon_custom_unselect);
                iv1.setImageResource(R.mipmap.icon_custom_unselect);
                iv2.setImageResource(R.mipmap.icon_custom_unselect);
                iv3.setImageResource(R.mipmap.icon_custom_unselect);
            } else {
                switch (currentDspos) {
                    case 0:
                        iv0.setImageResource(R.mipmap.icon_custom_select);
                        iv1.setImageResource(R.mipmap.icon_custom_unselect);
                        iv2.setImageResource(R.mipmap.icon_custom_unselect);
                        iv3.setImageResource(R.mipmap.icon_custom_unselect);
                        break;
                    case 1:
                        iv0.setImageResource(R.mipmap.icon_custom_unselect);
                        iv1.setImageResource(R.mipmap.icon_custom_select);
                        iv2.setImageResource(R.mipmap.icon_custom_unselect);
                        iv3.setImageResource(R.mipmap.icon_custom_unselect);
                        break;
                    case 2:
                        iv0.setImageResource(R.mipmap.icon_custom_unselect);
                        iv1.setImageResource(R.mipmap.icon_custom_unselect);
                        iv2.setImageResource(R.mipmap.icon_custom_select);
                        iv3.setImageResource(R.mipmap.icon_custom_unselect);
                        break;
                    case 3:
                        iv0.setImageResource(R.mipmap.icon_custom_unselect);
                        iv1.setImageResource(R.mipmap.icon_custom_unselect);
                        iv2.setImageResource(R.mipmap.icon_custom_unselect);
                        iv3.setImageResource(R.mipmap.icon_custom_select);
                        break;
                    default:
                        iv0.setImageResource(R.mipmap.icon_custom_unselect);
                        iv1.setImageResource(R.mipmap.icon_custom_unselect);
                        iv2.setImageResource(R.mipmap.icon_custom_unselect);
                        iv3.setImageResource(R.mipmap.icon_custom_unselect);
                        break;
                }
            }
            int[] selectedLevel = new int[]{isStrong ? -1 : currentDspos};
            bt_confirm.setOnClickListener(v -> {
                // The upper bound is 3 here and 4 in showSnoreLevelFive. Each bound must match the
                // number of rows in the layout that method inflates.
                if (selectedLevel[0] >= 0 && selectedLevel[0] <= 3) {
                    dismissSnoreLevel();
                    choiceListener.onLevelSelected(selectedLevel[0]);
                } else {
                    AppUtils.showBottomToast(context, "\u8bf7\u8bbe\u7f6e\u5e72\u9884\u5f3a\u5ea6");
                }
            });
            ll_level_0.setOnClickListener(v -> {
                selectedLevel[0] = 0;
                iv0.setImageResource(R.mipmap.icon_custom_select);
                iv1.setImageResource(R.mipmap.icon_custom_unselect);
                iv2.setImageResource(R.mipmap.icon_custom_unselect);
                iv3.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_level_1.setOnClickListener(v -> {
                selectedLevel[0] = 1;
                iv0.setImageResource(R.mipmap.icon_custom_unselect);
                iv1.setImageResource(R.mipmap.icon_custom_select);
                iv2.setImageResource(R.mipmap.icon_custom_unselect);
                iv3.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_level_2.setOnClickListener(v -> {
                selectedLevel[0] = 2;
                iv0.setImageResource(R.mipmap.icon_custom_unselect);
                iv1.setImageResource(R.mipmap.icon_custom_unselect);
                iv2.setImageResource(R.mipmap.icon_custom_select);
                iv3.setImageResource(R.mipmap.icon_custom_unselect);
            });
            ll_level_3.setOnClickListener(v -> {
                selectedLevel[0] = 3;
                iv0.setImageResource(R.mipmap.icon_custom_unselect);
                iv1.setImageResource(R.mipmap.icon_custom_unselect);
                iv2.setImageResource(R.mipmap.icon_custom_unselect);
                iv3.setImageResource(R.mipmap.icon_custom_select);
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogNoBg);
            builder.setView(view);
            builder.create();
            snoreLevelDialog = builder.show();
            snoreLevelDialog.setCanceledOnTouchOutside(true);
            snoreLevelDialog.setCancelable(true);
            WindowManager.LayoutParams attributes = snoreLevelDialog.getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = -2;
            attributes.gravity = Gravity.CENTER;
            snoreLevelDialog.getWindow().setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
