/*
 * Walks the phone-change flow against a local AccountServer. ChangePhoneActivity leads to
 * VerifyCodeActivity, where the SMS code for the old number is entered, and then to
 * VerifyEndActivity for the new number and its code. Each code is read from the server with
 * smsCode after tvSend has asked for it, so every code entry must follow its send. The second test
 * opens VerifyEndActivity directly and checks each refusal in turn.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static com.melderel.zalteno_dongle.activity.v2.AccountServer.await;
import static com.melderel.zalteno_dongle.activity.v2.AccountServer.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the phone number: verify the old one by SMS code, then the new one. */
@RunWith(RobolectricTestRunner.class)
public class VerifyEndActivityTest {

    private static final String OLD = "13800138000", NEW = "13600136000";
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        server.loggedIn(OLD, "secret12");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void phoneIsChangedAfterBothCodes() throws Exception {
        ChangePhoneActivity change = server.open(ChangePhoneActivity.class);
        click(change, R.id.tvVerify);
        click(change, R.id.tvCode);
        assertEquals(VerifyCodeActivity.class.getName(), server.next(change));

        VerifyCodeActivity verify = server.open(VerifyCodeActivity.class);
        click(verify.tvSend);
        verify.etLoginName.setText(server.smsCode(OLD));
        click(verify.tvAction);
        assertEquals(VerifyEndActivity.class.getName(), server.next(verify));

        VerifyEndActivity end = server.open(VerifyEndActivity.class);
        end.etLoginName.setText(NEW);
        click(end.tvSend);
        end.etCode.setText(server.smsCode(NEW));
        click(end.tvAction);

        // After both codes the app returns to MainActivity. The new number is stored as loginname
        // and on the server, and it logs in with the unchanged password.
        assertEquals(MainActivity.class.getName(), server.next(end));
        assertEquals(NEW, SharedPrefs.get(server.context, "loginname", ""));
        assertEquals(NEW, server.user().getString("phone"));
        assertEquals(10000, server.loginCode(NEW, "secret12"));
    }

    @Test
    public void sameOrTakenPhonesAndWrongCodesAreRefused() throws Exception {
        // Registers a second account whose phone will be taken, then logs OLD in last as the
        // account under test.
        server.loggedIn("13700137000", "other123");
        server.loggedIn(OLD, "secret12");
        VerifyEndActivity end = server.open(VerifyEndActivity.class);
        end.etLoginName.setText(OLD);
        click(end.tvSend);
        // Giving the current number as the new one is refused with a toast asking for a different
        // number.
        assertEquals("请更换新的手机号", ShadowToast.getTextOfLatestToast());

        end.etLoginName.setText(NEW);
        click(end.tvSend);
        String code = server.smsCode(NEW);
        // Picks a code that must differ from the one sent: 000000, or 111111 if 000000 was the
        // code sent.
        end.etCode.setText(code.equals("000000") ? "111111" : "000000");
        click(end.tvAction);
        await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));

        end.etLoginName.setText("13700137000");
        click(end.tvSend);
        end.etCode.setText(server.smsCode("13700137000"));
        click(end.tvAction);
        // A number that belongs to another account passes the code check but is refused as already
        // registered; no screen starts and OLD keeps its phone.
        await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(end).getNextStartedActivity());
        assertEquals(OLD, server.user().getString("phone"));
    }
}
