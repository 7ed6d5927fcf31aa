/*
 * Callback contract delivering LoopBean song lists and BannerItem lists each with an append flag,
 * a result message and a range both tagged with a streaming-only flag, device details, paired
 * strings, a count and a jump by value and name.
 */
package app.presenter.music;

import app.model.music.item.BannerItem;
import app.model.music.item.LoopBean;

import java.util.List;

public interface MusicSearchListener {
    void showPair(String albums, String songs);

    void showSongs(boolean append, List<LoopBean> songs);

    /**
     * Mixes booleans and strings in a fixed order.
     */
    void showDetails(boolean hasActiveDevice, String sn, boolean connectionStatus, String deviceStatus, String musicVersion);

    void showResult(boolean streamingOnly, boolean append, String message);

    void setRange(boolean streamingOnly, int start, int fetchedCount);

    void showText(String text);

    void showAlbums(boolean append, List<BannerItem> banners);

    void showPair2(String url, String text);

    void setCount(int count);

    void jumpTo(String value, String name);

    void setEnabledFlag(boolean enabled);
}
