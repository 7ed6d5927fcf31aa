package com.melderel.zalteno_dongle.activity.v2;

import static com.melderel.zalteno_dongle.activity.v2.AccountServer.await;
import static com.melderel.zalteno_dongle.activity.v2.AccountServer.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: a first password is asked for before logging out, then the logout. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    private static final String PHONE = "13800138000";
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        server.loggedIn(PHONE, "secret12");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstPasswordIsSetBeforeLoggingOut() throws Exception {
        // An account that has never set a password, as the register screen leaves it.
        JSONObject user = new JSONObject((String) SharedPrefs.get(server.context, "user_info", "{}"));
        SharedPrefs.put(server.context, "user_info", user.put("initial_password", 0).toString());
        SharedPrefs.put(server.context, "reg_name", PHONE);
        SetActivity screen = server.open(SetActivity.class);
        click(screen, R.id.tvLogout);
        ((EditText) screen.getWindow().getDecorView().findViewById(R.id.etPasswordPop)).setText("first123");
        click(screen, R.id.tvConfirm);

        await(() -> ((String) SharedPrefs.get(server.context, "user_info", "")).contains("\"initial_password\":1"));
        assertEquals(10000, server.loginCode(PHONE, "first123"));

        // Now the logout itself is confirmed.
        click(screen, R.id.tvLogout);
        click(screen, R.id.tvConfirm);
        assertEquals(LoginActivity.class.getName(), server.next(screen));
        assertFalse((Boolean) SharedPrefs.get(server.context, "loginstatus", false));
    }
}
