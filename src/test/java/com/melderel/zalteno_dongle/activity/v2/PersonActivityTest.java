/*
 * Each test signs one account into a fresh AccountServer and opens the profile screen. Edits go
 * through the screen's own dialogs and intents, and the test waits on server.user() until the
 * server holds the new value before it checks the label. The gender test also hosts MyFragment2 in
 * a bare FragmentActivity to show that the My tab reads the same stored gender. The avatar test
 * grants permissions, then answers the camera intent with a small bitmap.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static com.melderel.zalteno_dongle.activity.v2.AccountServer.await;
import static com.melderel.zalteno_dongle.activity.v2.AccountServer.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.fragment.v2.MyFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The profile screen: shows the server's user; gender, birthday and avatar edits reach the server. */
@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        server.loggedIn("13800138000", "secret12");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void genderAndBirthdayAreSaved() throws Exception {
        PersonActivity screen = server.open(PersonActivity.class);
        // The nickname starts as the phone number; waiting for it also ensures the profile has
        // loaded before any edit.
        await(() -> screen.nickText.getText().toString().equals("13800138000"));
        // No birthday is stored yet, so the placeholder text is shown.
        assertEquals("选择生日", screen.birthdayText.getText().toString());

        click(screen, R.id.ll_gender);
        // Item 0 of the gender list is stored as gender 1 and shown as "女".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> {
            // The JSON read throws checked exceptions that cannot leave the lambda, so they are
            // rethrown as AssertionError and fail the test with their cause.
            try {
                return server.user().getInt("gender") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("女", screen.genderText.getText().toString());
        // The My tab shows the same gender.
        FragmentActivity host = server.open(FragmentActivity.class);
        // The fragment is hosted in a plain FragmentActivity, and commitNow attaches it
        // synchronously before the wait on its image.
        MyFragment2 my = MyFragment2.newInstance(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, my).commitNow();
        await(() -> shadowOf(my.sexImage.getDrawable()).getCreatedFromResId() == R.mipmap.icon_women);

        click(screen, R.id.ll_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        // DatePicker months count from 0, so month 6 is July and the stored date reads 1990-07-15.
        picker.updateDate(1990, 6, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> {
            try {
                return server.user().getString("birthday").equals("1990-07-15");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("1990-07-15", screen.birthdayText.getText().toString());
    }

    @Test
    public void cameraPhotoBecomesTheAvatar() throws Exception {
        // Both permissions are granted first, so the avatar click goes straight to the camera
        // intent checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PersonActivity screen = server.open(PersonActivity.class);
        click(screen, R.id.ll_avatar);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // ACTION_IMAGE_CAPTURE without an output file returns a thumbnail bitmap in the "data"
        // extra, which is what the 16x16 bitmap stands in for here.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));

        await(() -> {
            try {
                return server.user().has("head_portrait_url");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // avatar_bytes above 0 shows that image bytes arrived, not only a URL.
        assertTrue(server.user().getInt("avatar_bytes") > 0);
    }
}
