/*
 * Tests an album screen of the music section against a local music server. It opens the album from
 * the music screen, lists its songs and plays through them with the StarrySky player. It also
 * saves song and album favourites on the server. The server holds two songs in album 201 and one
 * in 202, so the album should list two. Every activity opened is kept so tearDown can destroy it
 * before the player and server are released.
 */
package com.melderel.zalteno_dongle.activity.v3.music;

import static com.melderel.zalteno_dongle.activity.v3.music.MusicActivityTest.click;
import static com.melderel.zalteno_dongle.activity.v3.music.MusicActivityTest.find;
import static com.melderel.zalteno_dongle.activity.v3.music.MusicServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.badge.SleepTimerManager;

import com.lzx.starrysky.StarrySky;
import com.melderel.zalteno_dongle.R;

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

/** An album of the pure-music tab: its songs from the server, play all, favourite a song and the album. */
@RunWith(RobolectricTestRunner.class)
public class AbsoluteMusicActivityTest {

    private MusicServer server;
    /**
     * Controllers of every screen opened, each destroyed in tearDown.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private JSONObject calm;

    @Before
    public void setUp() throws Exception {
        server = new MusicServer(RuntimeEnvironment.getApplication());
        // calm is kept for its music_id; waves is added right after it and is expected to get the
        // next id.
        calm = server.addMusic("201", "calm");
        server.addMusic("201", "waves");
        server.addMusic("202", "other album");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        // The sleep timer and the player are reached through static calls, so their state is reset
        // here to keep it from reaching the next test.
        SleepTimerManager.cancel();
        StarrySky.release();
        server.stop();
    }

    @Test
    public void albumPlaysAllAndKeepsFavourites() throws Exception {
        AbsoluteMusicActivity album = openAlbum();
        await(() -> album.recommendMusics.size() == 2);
        // The play-all label counts the listed songs.
        assertEquals("全部播放（2）", album.playAllText.getText().toString());

        click(album.playAllText);
        // Play all starts with the first song, calm.
        await(() -> StarrySky.with().isPlaying());
        assertEquals(String.valueOf(calm.getInt("music_id")), StarrySky.with().getNowPlayingSongId());
        click(album.findViewById(R.id.iv_next));
        await(() -> StarrySky.with().isPlaying());
        // Next moves to waves, whose id is calm's plus one.
        assertEquals(String.valueOf(calm.getInt("music_id") + 1), StarrySky.with().getNowPlayingSongId());
        // The play-state button toggles between pause and play.
        click(album.playStateButton);
        assertTrue(StarrySky.with().isPaused());
        click(album.playStateButton);
        assertTrue(StarrySky.with().isPlaying());

        favouriteOf(album, "calm");
        // The server's favourites are then calm's id alone.
        await(() -> safe(() -> server.favorites().equals(String.valueOf(calm.getInt("music_id")))));

        // Favouriting the album stores its music_type, 201, in the user's album favourites.
        click(album.albumFavoriteText);
        await(() -> album.isFavorite);
        JSONObject albums = server.post("api/v1/music/getUserFavoriteAlbumList?user_id=" + server.userId, new JSONObject());
        assertEquals("201", albums.getJSONArray("data").getJSONObject(0).getString("music_type"));
    }

    @Test
    public void favouriteTappedAgainIsRemoved() throws Exception {
        AbsoluteMusicActivity album = openAlbum();
        await(() -> album.recommendMusics.size() == 2);

        favouriteOf(album, "calm");
        // The song's heart fills once the server has it.
        await(() -> album.recommendMusics.get(0).is_favorite == 1);
        // Favouriting does not change the album's song list.
        assertEquals(2, album.songInfos.size());
        favouriteOf(album, "calm");
        await(() -> safe(() -> server.favorites().isEmpty()) && album.recommendMusics.get(0).is_favorite == 0);
    }

    @Test
    public void playModeCyclesListSingleShuffle() throws Exception {
        AbsoluteMusicActivity album = openAlbum();
        // Each click advances the repeat mode. Three clicks record the modes in turn, and the last
        // one brings back the mode shown by the loop icon.
        int[] modes = new int[3];
        for (int i = 0; i < 3; i++) {
            click(album.playModeButton);
            modes[i] = StarrySky.with().getRepeatMode().getRepeatMode();
        }
        assertEquals("[200, 300, 100]", java.util.Arrays.toString(modes));
        assertEquals(R.mipmap.img_music_loop, shadowOf(album.playModeButton.getDrawable()).getCreatedFromResId());
    }

    /** Opens the album "助眠系列" the way the pure-music tab does. */
    private AbsoluteMusicActivity openAlbum() throws Exception {
        // The click goes to the parent of the album's text, which is the entry's row on the music
        // screen.
        ActivityController<MusicActivity> music = Robolectric.buildActivity(MusicActivity.class).setup();
        controllers.add(music);
        click(find(music.get(), "助眠系列").getParent());
        // The album's type code travels as the "type" extra of the started intent.
        Intent intent = shadowOf(music.get()).getNextStartedActivity();
        assertEquals("201", intent.getStringExtra("type"));
        ActivityController<AbsoluteMusicActivity> album = Robolectric.buildActivity(AbsoluteMusicActivity.class, intent).setup();
        controllers.add(album);
        return album.get();
    }

    private static void favouriteOf(AbsoluteMusicActivity album, String song) {
        // The song's name sits two levels below its row, and the row holds the heart icon.
        View row = (View) find(album, song).getParent().getParent();
        click(row.findViewById(R.id.iv_favority));
    }

    interface Check {
        boolean get() throws Exception;
    }

    /**
     * Lets a check that throws checked exceptions, such as JSON reads and server calls, be written
     * as a plain boolean condition; any exception fails the test as an AssertionError.
     */
    private static boolean safe(Check check) {
        try {
            return check.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
