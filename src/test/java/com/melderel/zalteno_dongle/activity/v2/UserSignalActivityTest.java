/*
 * Checks UserSignalActivity for a user logged in on a local AccountServer. The signal extra
 * prefills the field, and a new signature, once confirmed, is saved to the server before the
 * screen finishes.
 */
package com.melderel.zalteno_dongle.activity.v2;

import static com.melderel.zalteno_dongle.activity.v2.AccountServer.await;
import static com.melderel.zalteno_dongle.activity.v2.AccountServer.click;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Setting the signature. */
@RunWith(RobolectricTestRunner.class)
public class UserSignalActivityTest {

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
    public void signatureIsSaved() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSignalActivity.class).putExtra("signal", "old words");
        UserSignalActivity screen = server.open(UserSignalActivity.class, intent);
        assertEquals("old words", screen.signalEdit.getText().toString());
        screen.signalEdit.setText("Sleep well");
        click(screen.confirmView);

        // The save reaches the server asynchronously, so the user record is read only after the
        // screen has finished.
        await(screen::isFinishing);
        assertEquals("Sleep well", server.user().getString("signature"));
    }
}
