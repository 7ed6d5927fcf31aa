/*
 * Each test runs against a fresh AccountServer that holds one account, with the prefs reset to
 * logged out and no token. The login screen is filled in and its button clicked, and the outcome
 * is judged by the next screen, the toasts, and the loginstatus and alitoken prefs. The refusal
 * test then posts a ValueHolder to the EventBus directly to reach the screen's expired-login
 * handling.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static com.melderel.zalteno_dongle.activity.v2.AccountServer.await;
import static com.melderel.zalteno_dongle.activity.v2.AccountServer.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.api.ValueHolder;
import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in through the login screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        server.loggedIn("13800138000", "secret12");
        // Starting logged out and with no token means the later checks, loginstatus true and a
        // non-empty alitoken, can pass only through this login.
        SharedPrefs.put(server.context, "loginstatus", false);
        SharedPrefs.remove(server.context, "alitoken");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedPhoneAndPasswordLogIn() {
        LoginActivity login = server.open(LoginActivity.class);
        login.phoneInput.setText("13800138000");
        login.passwordInput.setText("secret12");
        click(login, R.id.btn_login);

        assertEquals(MainActivity.class.getName(), server.next(login));
        assertTrue(login.isFinishing());
        assertTrue((Boolean) SharedPrefs.get(server.context, "loginstatus", false));
        assertFalse(((String) SharedPrefs.get(server.context, "alitoken", "")).isEmpty());
    }

    @Test
    public void badInputAndRefusalsKeepTheUserOnTheLoginScreen() {
        LoginActivity login = server.open(LoginActivity.class);
        // Not a phone number: nothing is sent.
        login.phoneInput.setText("12345");
        login.passwordInput.setText("secret12");
        click(login, R.id.btn_login);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Too short a password: nothing is sent.
        login.phoneInput.setText("13800138000");
        // A five-character password falls below the six the toast asks for.
        login.passwordInput.setText("12345");
        click(login, R.id.btn_login);
        assertEquals("请不少于6位的密码", ShadowToast.getTextOfLatestToast());
        // The server refuses a wrong password; its message is shown.
        login.passwordInput.setText("wrong-password");
        click(login, R.id.btn_login);
        // The wrong password reaches the server, so the test waits for the server's own message to
        // appear as the toast.
        await(() -> "wrong phone or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse((Boolean) SharedPrefs.get(server.context, "loginstatus", false));
        // A login-expired reply asks the user to log in again.
        EventBus.getDefault().post(new ValueHolder(103, 20002, "login expired"));
        // Idling the main looper lets a subscriber running on the main thread handle the event
        // before the dialog is looked for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(login.getWindow().getDecorView().findViewById(R.id.tvConfirm));
    }
}
