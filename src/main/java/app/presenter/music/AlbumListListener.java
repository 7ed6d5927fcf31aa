/*
 * Extends MusicTitleListener, so implementers also get showTitle, and adds delivery of a
 * MusicResponse, AlbumBean lists, RecommendMusic lists and a next signal.
 */
package app.presenter.music;

import com.melderel.zalteno_dongle.model.AlbumBean;
import com.melderel.zalteno_dongle.model.MusicResponse;
import com.melderel.zalteno_dongle.model.RecommendMusic;

import java.util.List;

public interface AlbumListListener extends MusicTitleListener {
    void showResponse(MusicResponse response);

    void showAlbums(List<AlbumBean> albums);

    void showRecommend(List<RecommendMusic> list);

    void next();
}
