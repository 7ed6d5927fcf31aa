/*
 * Tests the favourites screen against a local music server. Songs favourited on the server appear
 * there, and select all followed by delete in edit mode empties them. A second test does the same
 * for favourite albums on the second tab. The screen holds its songs fragment at index 0 and its
 * albums fragment at index 1. Edit mode is toggled from the screen's tip icon, while the delete
 * button belongs to each fragment.
 */
package com.melderel.zalteno_dongle.activity.v3.music;

import static com.melderel.zalteno_dongle.activity.v3.music.MusicActivityTest.click;
import static com.melderel.zalteno_dongle.activity.v3.music.MusicActivityTest.find;
import static com.melderel.zalteno_dongle.activity.v3.music.MusicServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lzx.starrysky.StarrySky;
import com.melderel.zalteno_dongle.activity.fragment.v3.AbsoluteMusicFragment;
import com.melderel.zalteno_dongle.activity.fragment.v3.FavoriteMusicFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** "我喜欢的": the favourite songs from the server, select all in edit mode, delete. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteMusicActivityTest {

    private MusicServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MusicServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        StarrySky.release();
        server.stop();
    }

    @Test
    public void selectAllAndDeleteEmptiesTheFavourites() throws Exception {
        // Two songs of album 201 are added and favourited straight through the server's API.
        for (String name : new String[]{"calm", "waves"}) {
            JSONObject song = server.addMusic("201", name);
            server.post("api/v1/music/addUserFavoriteMusic", new JSONObject().put("user_id", server.userId)
                    .put("music_id", song.getInt("music_id")));
        }
        ActivityController<MusicActivity> music = Robolectric.buildActivity(MusicActivity.class).setup();
        controllers.add(music);
        // The pure-music tab shows the favourites entry once the server lists some.
        await(() -> findOrNull(music.get(), "我喜欢的") != null);
        click(find(music.get(), "我喜欢的").getParent());
        // The favourites screen is opened from the intent the entry click started.
        Intent intent = shadowOf(music.get()).getNextStartedActivity();
        ActivityController<FavoriteMusicActivity> controller = Robolectric.buildActivity(FavoriteMusicActivity.class, intent).setup();
        controllers.add(controller);
        FavoriteMusicActivity favorites = controller.get();
        FavoriteMusicFragment songs = (FavoriteMusicFragment) favorites.fragments.get(0);
        await(() -> songs.recommendMusics.size() == 2);

        // The tip icon enters edit mode, which shows the fragment's delete button.
        click(favorites.tipIcon);
        assertEquals(View.VISIBLE, songs.deleteText.getVisibility());
        click(favorites.chooseText);
        // After select all, the same button offers to deselect all.
        assertEquals("全不选", favorites.chooseText.getText().toString());
        click(songs.deleteText);

        await(() -> songs.recommendMusics.isEmpty());
        // The server's favourites are back to an empty string.
        assertEquals("", server.favorites());
        // The delete ends edit mode.
        assertEquals(View.GONE, favorites.chooseText.getVisibility());
        assertEquals(View.GONE, songs.playLayout.getVisibility());
    }

    @Test
    public void albumsTabDeletesFavouriteAlbums() throws Exception {
        // The album favourite is seeded directly on the server, and this screen is opened without
        // an intent.
        server.post("api/v1/music/addUserFavoriteAlbum", new JSONObject().put("user_id", server.userId).put("music_type", "203"));
        ActivityController<FavoriteMusicActivity> controller = Robolectric.buildActivity(FavoriteMusicActivity.class).setup();
        controllers.add(controller);
        FavoriteMusicActivity favorites = controller.get();
        AbsoluteMusicFragment albums = (AbsoluteMusicFragment) favorites.fragments.get(1);
        await(() -> albums.albums.size() == 1);

        // The second tab must be current so that edit mode and select all act on the albums.
        favorites.viewPager.setCurrentItem(1);
        click(favorites.tipIcon);
        click(favorites.chooseText);
        click(albums.deleteView);
        await(() -> albums.albums.isEmpty());
        JSONObject left = server.post("api/v1/music/getUserFavoriteAlbumList?user_id=" + server.userId, new JSONObject());
        // The server's album list is empty after the delete.
        assertEquals(0, left.getJSONArray("data").length());
    }

    /**
     * find fails with an AssertionError when no view shows the text; returning null instead turns
     * that into a condition await can poll.
     */
    private static Object findOrNull(android.app.Activity activity, String text) {
        try {
            return find(activity, text);
        } catch (AssertionError e) {
            return null;
        }
    }
}
