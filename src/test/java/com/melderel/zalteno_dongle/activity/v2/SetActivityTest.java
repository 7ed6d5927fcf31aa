/*
 * Drives the settings and account screens against a local AccountServer for a user created through
 * the admin endpoint with a handed-out password. Setup logs in through LoginActivity and checks
 * the jump to MainActivity. The test sets a first password under Account, checks it on the server
 * and in the stored user info, then logs out. Each next screen is opened with server.open after
 * server.next has reported which activity the previous one started.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static com.melderel.zalteno_dongle.activity.v2.AccountServer.await;
import static com.melderel.zalteno_dongle.activity.v2.AccountServer.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.MainActivity;
import com.melderel.zalteno_dongle.activity.v3.AccountDeatilActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen for an account made outside the app: its first password is set under
 * Account, then the logout.
 */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    private static final String PHONE = "13800138000";
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        // The account is created on the server with the password handed1; no token is passed for
        // this admin call.
        server.post("api/v1/admin/addUser", null, "{\"phone\":\"" + PHONE + "\",\"password\":\"handed1\"}");
        LoginActivity login = server.open(LoginActivity.class);
        login.phoneInput.setText(PHONE);
        login.passwordInput.setText("handed1");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), server.next(login));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstPasswordIsSetUnderAccountThenLogout() throws Exception {
        SetActivity settings = server.open(SetActivity.class);
        click(settings, R.id.tvAccount);
        assertEquals(AccountDeatilActivity.class.getName(), server.next(settings));
        AccountDeatilActivity account = server.open(AccountDeatilActivity.class);
        click(account, R.id.llSetPassword);
        type(account, "onlyletters");
        // A password of letters alone is refused with the tip that letters and digits are both
        // needed, so the next type call still finds the same popup field.
        assertEquals("需包含字母和数字", ((TextView) account.findViewById(R.id.tvErrorTip)).getText().toString());
        type(account, "first123");

        // The save finishes asynchronously, so the test waits until the cached user_info JSON
        // carries initial_password 1 before it checks the server.
        await(() -> ((String) SharedPrefs.get(server.context, "user_info", "")).contains("\"initial_password\":1"));
        assertEquals(1, server.user().getInt("initial_password"));
        // The new password logs in with code 10000, while the handed-out one now gets 40000
        // instead.
        assertEquals(10000, server.loginCode(PHONE, "first123"));
        assertEquals(40000, server.loginCode(PHONE, "handed1"));

        // With a password set, logging out is only confirmed.
        click(settings, R.id.tvLogout);
        click(settings, R.id.tvConfirm);
        assertEquals(LoginActivity.class.getName(), server.next(settings));
        assertFalse((Boolean) SharedPrefs.get(server.context, "loginstatus", false));
    }

    /**
     * Enters a password into the popup's field, which is looked up from the window's decor view
     * rather than read from an activity field, then presses its confirm button.
     */
    private static void type(Activity screen, String password) {
        ((EditText) screen.getWindow().getDecorView().findViewById(R.id.etPasswordPop)).setText(password);
        click(screen, R.id.tvConfirm);
    }
}
