/*
 * Single-method contract that AlbumListListener and MusicResponseListener extend to share
 * showTitle.
 */
package app.presenter.music;

public interface MusicTitleListener {
    void showTitle(String title);
}
