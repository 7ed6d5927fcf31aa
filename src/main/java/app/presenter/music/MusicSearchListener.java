package app.presenter.music;

import app.model.music.item.BannerItem;
import app.model.music.item.LoopBean;

import java.util.List;

public interface MusicSearchListener {
    void showPair(String albums, String songs);

    void showSongs(boolean append, List<LoopBean> songs);

    /**
     * Two showDetails overloads, told apart only by argument count; this one mixes booleans and
     * strings in a fixed order.
     */
    void showDetails(boolean hasActiveDevice, String sn, boolean connectionStatus, String deviceStatus, String musicVersion);

    void showResult(boolean streamingOnly, boolean append, String message);

    void setRange(boolean streamingOnly, int start, int fetchedCount);

    void showText(String text);

    void showAlbums(boolean append, List<BannerItem> banners);

    void showDetails(String playMode, String state);

    void setCount(int count);

    void showModeState(String mode, String state);

    /**
     * Unlike the one in SettingsListener, this setEnabledFlag is not deprecated.
     */
    void setEnabledFlag(boolean enabled);
}
