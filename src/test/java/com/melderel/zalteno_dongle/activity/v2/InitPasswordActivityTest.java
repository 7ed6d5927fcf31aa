/*
 * The setup stores a token from server.verified and the phone under the keys the register screen
 * writes, and sets pendingState to 0, as a new registration leaves things. Each test fills the two
 * password fields and clicks confirm, then checks the next screen, the toasts, or the login code
 * the server gives. The recovery test overwrites the same keys and sets pendingState to 1 before
 * it opens the screen.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static com.melderel.zalteno_dongle.activity.v2.AccountServer.await;
import static com.melderel.zalteno_dongle.activity.v2.AccountServer.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import app.badge.AppConstants;
import app.badge.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Setting (or resetting) the password of a phone the register screen has verified. */
@RunWith(RobolectricTestRunner.class)
public class InitPasswordActivityTest {

    private static final String PHONE = "13900139000";
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        // What the register screen leaves behind after the SMS code was accepted.
        SharedPrefs.put(server.context, "alitoken", server.verified(PHONE));
        SharedPrefs.put(server.context, "reg_name", PHONE);
        SharedPrefs.put(server.context, "loginname", PHONE);
        // pendingState is a static field, so it is set explicitly here rather than relying on a
        // value an earlier test left.
        AppConstants.pendingState = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newPasswordIsSetAndLoginFollows() throws Exception {
        InitPasswordActivity screen = server.open(InitPasswordActivity.class);
        screen.etNewPassword.setText("abc12345");
        screen.etNewPassword2.setText("abc12345");
        click(screen.btConfirm);

        assertEquals(LoginActivity.class.getName(), server.next(screen));
        // The phone now logs in with the password just set; the refusal test gets 40000 for that
        // same password when nothing was set.
        assertEquals(10000, server.loginCode(PHONE, "abc12345"));
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        // Recovery acts on a phone that already has an account, and the old password is kept so
        // the test can show it stops working.
        server.loggedIn("13800138000", "secret12");
        // What the register screen leaves behind in recovery mode: the token and login name only.
        SharedPrefs.put(server.context, "alitoken", server.verified("13800138000"));
        SharedPrefs.put(server.context, "loginname", "13800138000");
        AppConstants.pendingState = 1;
        InitPasswordActivity screen = server.open(InitPasswordActivity.class);
        screen.etNewPassword.setText("again123");
        screen.etNewPassword2.setText("again123");
        click(screen.btConfirm);

        assertEquals(LoginActivity.class.getName(), server.next(screen));
        assertEquals(10000, server.loginCode("13800138000", "again123"));
        // The old password now gets 40000, the same code an unset password gets in the refusal
        // test.
        assertEquals(40000, server.loginCode("13800138000", "secret12"));
    }

    @Test
    public void weakOrMismatchedPasswordsAndExpiredLoginsAreRefused() throws Exception {
        InitPasswordActivity screen = server.open(InitPasswordActivity.class);
        // Each row holds the two typed values and the expected toast: "abc1234" has 7 characters,
        // the second pair differs in its last digit, and "abcdefgh" has no digit.
        String[][] refused = {{"abc1234", "abc1234", "密码长度至少为8位"}, {"abc12345", "abc12346", "两次新密码不一致"},
                {"abcdefgh", "abcdefgh", "密码需同时包含字母和数字"}};
        for (String[] r : refused) {
            screen.etNewPassword.setText(r[0]);
            screen.etNewPassword2.setText(r[1]);
            click(screen.btConfirm);
            // These refusals happen on the device, so the toast can be read right after the click,
            // with no wait.
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // The verification token is no longer valid: the screen asks for a new login.
        SharedPrefs.put(server.context, "alitoken", "stale");
        screen.etNewPassword.setText("abc12345");
        screen.etNewPassword2.setText("abc12345");
        click(screen.btConfirm);
        // A request with the stale token is sent, so the test waits for the dialog holding
        // tvConfirm to appear in the screen's window.
        await(() -> screen.getWindow().getDecorView().findViewById(com.melderel.zalteno_dongle.R.id.tvConfirm) != null);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // 40000 for the typed password shows that no password was set.
        assertEquals(40000, server.loginCode(PHONE, "abc12345"));
    }
}
