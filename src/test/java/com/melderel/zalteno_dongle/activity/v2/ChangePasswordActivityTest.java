/*
 * Each test signs a phone and password into a fresh AccountServer, enters three passwords through
 * typed, and submits them. It then judges the outcome by whether the screen finishes, by the
 * toast, and by the code the server returns when logging in with each password. In the refusal
 * test the checks that stay on the device come first, and the one case that reaches the server
 * comes last.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static com.melderel.zalteno_dongle.activity.v2.AccountServer.await;
import static com.melderel.zalteno_dongle.activity.v2.AccountServer.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the password from the account screens. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private static final String PHONE = "13800138000";
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        // This is the password the tests type as the old one.
        server.loggedIn(PHONE, "secret12");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ChangePasswordActivity typed(String old, String now, String again) {
        ChangePasswordActivity screen = server.open(ChangePasswordActivity.class);
        // The fields in the order the screen hands them to the presenter: old, new, new again.
        screen.newPasswordInput.setText(old);
        screen.confirmPasswordInput.setText(now);
        screen.oldPasswordInput.setText(again);
        // Confirm: the control that holds the label.
        click((View) screen.submitButton.getParent());
        return screen;
    }

    @Test
    public void passwordIsChanged() throws Exception {
        ChangePasswordActivity screen = typed("secret12", "better123", "better123");

        await(screen::isFinishing);
        // After the change the new password gets 10000, the same code the unchanged password still
        // gets at the end of the refusal test, while the old one now gets 40000.
        assertEquals(10000, server.loginCode(PHONE, "better123"));
        assertEquals(40000, server.loginCode(PHONE, "secret12"));
    }

    @Test
    public void wrongOldPasswordAndWeakNewOnesAreRefused() throws Exception {
        // These first three inputs are refused before any request is sent: new passwords that
        // differ, a new password without digits, and a new password equal to the old one. Their
        // toasts can therefore be read right after the click, with no wait.
        typed("secret12", "better123", "better124");
        assertEquals("两次新密码不一致", ShadowToast.getTextOfLatestToast());
        typed("secret12", "betterpwd", "betterpwd");
        assertEquals("密码需同时包含字母和数字", ShadowToast.getTextOfLatestToast());
        typed("secret12", "secret12", "secret12");
        assertEquals("新密码不能与原密码相同", ShadowToast.getTextOfLatestToast());
        // Only this case reaches the server, so its refusal text is awaited before the toast is
        // checked.
        ChangePasswordActivity screen = typed("secret13", "better123", "better123");
        await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The code is still 10000, so the refused request left the stored password unchanged.
        assertEquals(10000, server.loginCode(PHONE, "secret12"));
    }
}
