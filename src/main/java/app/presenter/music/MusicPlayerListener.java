/*
 * Callback contract delivering DeviceUpdate, RecommendMusic and MusicResponse data with a list
 * position, progress as a String duration beside a long elapsed value, a cover URL, network
 * availability, and a socket address to connect to.
 */
package app.presenter.music;

import com.melderel.zalteno_dongle.biz.DeviceUpdate;
import com.melderel.zalteno_dongle.model.MusicResponse;
import com.melderel.zalteno_dongle.model.RecommendMusic;

import java.util.List;

public interface MusicPlayerListener {
    void onEnd();

    void onUnlock();

    void start3();

    void applyUpdate(DeviceUpdate update);

    void showRecommend(List<RecommendMusic> list, int position);

    void showResponse(MusicResponse response, int position);

    void setProgress(String duration, long elapsed);

    void showCover(String coverUrl);

    void setNetworkAvailable(boolean available);

    void next();

    void showName(String songName);

    void connectSocket(String address);

    void onUpdateFinished();
}
