/*
 * Shows and edits the user's profile. onResume asks ProfileController to load it, replies arrive
 * on the event bus in requestData and go to dispatchResult, and the controller pushes values back
 * through the ProfileView methods here. Nickname and signature rows open their own screens with
 * the current value. Gender and birthday rows go to the controller, and the pickers are opened in
 * selectGender and showDatePicker. The avatar row goes through the controller to startCamera. The
 * photo that comes back is written to a cache file and its Uri handed to the controller, which
 * also receives the permission results.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.alarm.presenter.ProfileController;
import app.api.ValueHolder;
import app.badge.ActivityNavigator;
import app.badge.AppUtils;
import app.zalteno.view.ProfileView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.gyf.immersionbar.ImmersionBar;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lxj.xpopup.XPopup;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.xpopup.ConfirmSingleHasTitlePopup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Profile screen: avatar, nickname, signature, gender and birthday, shown and saved through
 * ProfileController.
 */
@ContentView(R.layout.activity_person)
public class PersonActivity extends Base2Activity implements ProfileView {
    /**
     * Request code checked in onActivityResult to recognise the camera's reply. It must differ
     * from any other request this activity starts for a result.
     */
    public static final int REQUEST_CAMERA = 1004;
    /**
     * Picker labels; index i is the server's gender i + 1.
     */
    public static final String[] GENDERS = {"女", "男", "保密"};

    @ViewInject(R.id.fakeStatusBar)
    public View fakeStatusBar;
    @ViewInject(R.id.tvTitle)
    public TextView titleView;
    @ViewInject(R.id.iv_avatar)
    public ImageView avatarImage;
    @ViewInject(R.id.tv_nick)
    public TextView nickText;
    @ViewInject(R.id.tv_signal)
    public TextView signalText;
    @ViewInject(R.id.tv_gender)
    public TextView genderText;
    @ViewInject(R.id.tv_birthday)
    public TextView birthdayText;

    public ProfileController presenter;
    public KProgressHUD loadingHud;

    @Event(R.id.ivBack)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.ll_avatar)
    private void onAvatarClick(View v) {
        presenter.openCamera();
    }

    @Event(R.id.ll_nick)
    private void onNickClick(View v) {
        ActivityNavigator.openNickSet(this, presenter.getUserName());
    }

    @Event(R.id.ll_signal)
    private void onSignalClick(View v) {
        ActivityNavigator.openSignalSet(this, presenter.getSignature());
    }

    @Event(R.id.ll_gender)
    private void onGenderClick(View v) {
        presenter.initGender();
    }

    @Event(R.id.ll_birthday)
    private void onBirthdayClick(View v) {
        presenter.initBirthday();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("个人资料");
        ImmersionBar.setTitleBar(this, fakeStatusBar);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
        // Built last, after the views are bound. onResume's loadUserInfo and every click handler
        // dereference it.
        presenter = new ProfileController(this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // the nickname and signature screens change the profile, so it is reloaded on return
        presenter.loadUserInfo();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestData(ValueHolder data) {
        super.requestData(data);
        // Every event goes to dispatchResult whatever its code, so any filtering by code happens
        // in the controller.
        presenter.dispatchResult(data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant result to the controller. No permission logic lives in this activity.
        presenter.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void startCamera() {
        try {
            // No output Uri is given, so the camera returns only a small thumbnail Bitmap in the
            // "data" extra, which onActivityResult reads. If no camera app exists, the
            // ActivityNotFoundException is caught and printed.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled shots and intents without extras all end here with
        // nothing changed.
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        // the camera hands back its picture; it is written to a file for the upload
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        if (photo == null) {
            return;
        }
        // The name is fixed, so each new photo overwrites the previous one in the cache directory.
        File file = new File(getCacheDir(), "head_portrait.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 is ignored for PNG, which is lossless.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            // If writing fails, neither the preview nor the upload happens. The screen therefore
            // never shows a picture the controller did not receive.
            return;
        }
        // The local bitmap is shown at once, before the controller gets the file's Uri.
        showAvatar(photo);
        presenter.onImagePicked(this, Uri.fromFile(file));
    }

    @Override
    public void showAvatar(Bitmap bitmap) {
        if (bitmap != null) {
            avatarImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Glide keys its cache on url plus signature, so the same url is fetched again when
     * changedTime moves, for example from 1700 to 1800. The current drawable is the placeholder,
     * so the old avatar stays visible until the new one loads.
     */
    @Override
    public void showAvatarUrl(String url, long changedTime) {
        // a new changedTime forces a reload
        Glide.with(this)
                .load(url)
                .placeholder(avatarImage.getDrawable())
                .signature(new ObjectKey(String.valueOf(changedTime)))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(avatarImage);
    }

    @Override
    public void showUserName(String name) {
        nickText.setText(name);
    }

    @Override
    public void showSignature(String signature) {
        signalText.setText(signature);
    }

    @Override
    public void showGender(int gender) {
        // Server values 1 to 3 map to labels; for example, 2 shows GENDERS[1]. A value of 0, or
        // anything out of range, shows an empty label instead of throwing.
        genderText.setText(gender >= 1 && gender <= GENDERS.length ? GENDERS[gender - 1] : "");
    }

    @Override
    public void selectGender(int gender) {
        // The preselected row is gender - 1, so a gender of 0 gives -1 and no row is checked.
        // saveGender receives the tapped index, which is one below the server value (e.g. index 1
        // for gender 2).
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(GENDERS, gender - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        presenter.saveGender(which);
                    }
                })
                .show();
    }

    @Override
    public void showBirthday(String birthday) {
        birthdayText.setText(birthday);
    }

    @Override
    public void showDatePicker(int year, int month, int day) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are 0-based like Calendar's, so m goes straight into
                // Calendar.set. The time of day stays the current one from getInstance.
                calendar.set(y, m, d);
                presenter.saveBirthday(calendar.getTime());
                presenter.setBirthday(calendar.getTime());
            }
        }, year, month, day).show();
    }

    @Override
    public void onTokenExpired() {
        // Same non-dismissable re-login popup as the bed list. Confirm clears stored app data and
        // opens login through openLoginClearTask, and other clicks are ignored.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(new ConfirmSingleHasTitlePopup(this, "登录提示", "由于您长时间未使用App，为保护您的账号安全，请重新登录。", "确定", new ConfirmSingleHasTitlePopup.SingleHasTitleConfirmListener() {
                    @Override
                    public void onButtonClick(View view) {
                        if (view.getId() == R.id.tvConfirm) {
                            AppUtils.clearAppData(PersonActivity.this);
                            ActivityNavigator.openLoginClearTask(PersonActivity.this);
                        }
                    }
                }))
                .show();
    }

    @Override
    public void showMessage(String message) {
        AppUtils.showBottomToast(this, message);
    }

    @Override
    public void showLoading() {
        try {
            // Errors while creating or showing the spinner are printed and swallowed, so
            // showLoading never throws into its caller.
            loadingHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("等待..");
            loadingHud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideLoading() {
        try {
            // A hide before any show finds loadingHud null. The exception is caught and printed.
            loadingHud.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
