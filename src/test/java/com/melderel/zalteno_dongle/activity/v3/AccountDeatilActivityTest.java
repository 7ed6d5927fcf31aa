/*
 * Signs in through the account test server, opens the account screen and confirms deregistration
 * with two clicks. The test then expects the login screen to open next and the stored login flag
 * to be cleared. A fresh login with the same credentials is expected to get code 40000.
 */
package com.melderel.zalteno_dongle.activity.v3;

import static com.melderel.zalteno_dongle.activity.v2.AccountServer.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.badge.SharedPrefs;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.v2.AccountServer;
import com.melderel.zalteno_dongle.activity.v2.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deregistering the account from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountDeatilActivityTest {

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
    public void deregisteredAccountIsGoneAndLoginFollows() throws Exception {
        AccountDeatilActivity screen = server.open(AccountDeatilActivity.class);
        // The first click opens the confirmation, and the second, on tvCancel within it, carries
        // the deregistration out.
        click(screen, R.id.llCancelAccount);
        click(screen, R.id.tvCancel);

        assertEquals(LoginActivity.class.getName(), server.next(screen));
        // The flag defaults to false when absent, so a removed key also passes.
        assertFalse((Boolean) SharedPrefs.get(server.context, "loginstatus", false));
        assertEquals(40000, server.loginCode("13800138000", "secret12"));
    }
}
