/*
 * Each test gets a fresh AccountServer, and open sets pendingState before it builds the register
 * screen: 0 registers a phone, 1 recovers a password. A code is requested with the send button,
 * read back from the server with smsCode, typed in, and confirmed. Refusals made on the device
 * show at once in tvError or as a toast, while the server's refusals are awaited. The refusal test
 * reuses one server across screens, so the account made by loggedIn is what the duplicate-phone
 * case runs into.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static com.melderel.zalteno_dongle.activity.v2.AccountServer.await;
import static com.melderel.zalteno_dongle.activity.v2.AccountServer.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;

import app.badge.AppConstants;
import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.h5.H5ForProtocolActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registering (and recovering a password) with an SMS code through the register screen. */
@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RegActivity open(int state) {
        // pendingState is static, so it must be set before the screen is built and is not reset
        // between screens.
        AppConstants.pendingState = state;
        return server.open(RegActivity.class);
    }

    @Test
    public void smsCodeVerifiesANewPhone() throws Exception {
        RegActivity reg = open(0);
        // The "Policy" link shows the privacy policy shipped with the app.
        Spanned links = (Spanned) reg.tvRegProtocol.getText();
        // Span index 1 is the second link in the consent text; its click starts the policy page,
        // which is then built from that intent.
        links.getSpans(0, links.length(), ClickableSpan.class)[1].onClick(reg.tvRegProtocol);
        H5ForProtocolActivity policy = server.open(H5ForProtocolActivity.class, shadowOf(reg).getNextStartedActivity());
        assertEquals("隐私政策", policy.titleView.getText().toString());
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(policy.webView).getLastLoadedUrl());
        // Opening the asset fails the test if privacy_policy.html is not packaged, which the URL
        // check alone would not catch.
        policy.getAssets().open("privacy_policy.html").close();

        reg.cbPrivacy.setChecked(true);
        reg.etNewAccount.setText("13900139000");
        click(reg.tvSendCode);
        // smsCode reads the code the server generated for the phone, so it has to follow the send
        // click.
        reg.etCode.setText(server.smsCode("13900139000"));
        click(reg.btConfirm);

        assertEquals(InitPasswordActivity.class.getName(), server.next(reg));
        assertEquals("13900139000", SharedPrefs.get(server.context, "reg_name", ""));
        // A non-empty token is what the password screen later sends with the new password.
        assertFalse(((String) SharedPrefs.get(server.context, "alitoken", "")).isEmpty());
    }

    @Test
    public void wrongCodesAndWrongPhonesAreRefused() throws Exception {
        server.loggedIn("13800138000", "secret12");
        RegActivity reg = open(0);
        // Without consent no code is requested.
        reg.etNewAccount.setText("13900139000");
        // The privacy box is still unchecked here.
        click(reg.tvSendCode);
        assertEquals("请阅读并同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        // Not a phone number.
        reg.cbPrivacy.setChecked(true);
        reg.etNewAccount.setText("139001");
        click(reg.tvSendCode);
        // Phone errors appear in tvError, not as a toast.
        assertEquals("请输入正确的手机号！", reg.tvError.getText().toString());
        // A code of the wrong length is refused before sending.
        reg.etNewAccount.setText("13900139000");
        click(reg.tvSendCode);
        String code = server.smsCode("13900139000");
        reg.etCode.setText("123");
        click(reg.btConfirm);
        assertEquals("请输入正确的验证码", reg.tvError.getText().toString());
        // A wrong code: the server's refusal is shown.
        reg.etCode.setText(code.equals("000000") ? "111111" : "000000");
        click(reg.btConfirm);
        await(() -> "wrong verification code".equals(reg.tvError.getText().toString()));
        // A phone that is already registered cannot register again.
        RegActivity again = open(0);
        again.cbPrivacy.setChecked(true);
        again.etNewAccount.setText("13800138000");
        click(again.tvSendCode);
        again.etCode.setText(server.smsCode("13800138000"));
        click(again.btConfirm);
        await(() -> "该手机号已注册".equals(again.tvError.getText().toString()));
        // Neither register screen moved on to the password screen.
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertNull(shadowOf(again).getNextStartedActivity());

        // Password recovery needs a registered phone.
        RegActivity forget = open(1);
        // 13700137000 has no account on this server, so the recovery is refused once the code is
        // confirmed.
        forget.etNewAccount.setText("13700137000");
        click(forget.tvSendCode);
        forget.etCode.setText(server.smsCode("13700137000"));
        click(forget.btConfirm);
        await(() -> "该手机号未注册".equals(forget.tvError.getText().toString()));
        assertNull(shadowOf(forget).getNextStartedActivity());
    }
}
