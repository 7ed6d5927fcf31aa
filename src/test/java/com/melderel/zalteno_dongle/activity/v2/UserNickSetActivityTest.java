/*
 * Checks UserNickSetActivity for a user logged in on a local AccountServer, whose user_name starts
 * as the phone number. The screen is opened with a nick extra. One test saves a nickname and reads
 * it back from both the server and the cached user_info preference; the other submits a nickname
 * that is too long and checks that nothing changed.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static com.melderel.zalteno_dongle.activity.v2.AccountServer.await;
import static com.melderel.zalteno_dongle.activity.v2.AccountServer.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import app.badge.SharedPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Setting the nickname. */
@RunWith(RobolectricTestRunner.class)
public class UserNickSetActivityTest {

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

    private UserNickSetActivity open() {
        // The nick extra is set, yet the edit field is expected to open empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserNickSetActivity.class).putExtra("nick", "default user");
        return server.open(UserNickSetActivity.class, intent);
    }

    @Test
    public void nicknameIsSaved() throws Exception {
        UserNickSetActivity screen = open();
        assertEquals("", screen.nickEdit.getText().toString());
        screen.nickEdit.setText("Sleeper");
        click(screen.confirmView);

        await(screen::isFinishing);
        assertEquals("Sleeper", server.user().getString("user_name"));
        // The cached user_info must hold the new name too; the default {} would make getString
        // throw if nothing had been cached.
        assertEquals("Sleeper", new JSONObject((String) SharedPrefs.get(server.context, "user_info", "{}")).getString("user_name"));
    }

    @Test
    public void tooLongANicknameIsRefused() throws Exception {
        UserNickSetActivity screen = open();
        // Thirteen characters are over the length limit and raise the nick_name_hint toast; the
        // page stays open and the server keeps the phone number as user_name.
        screen.nickEdit.setText("ThirteenChars");
        click(screen.confirmView);
        assertEquals(server.context.getString(com.melderel.zalteno_dongle.R.string.nick_name_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("13800138000", server.user().getString("user_name"));
    }
}
