/*
 * Extends MusicTitleListener and adds MusicResponse delivery with or without a position, index
 * selection and a next signal.
 */
package app.presenter.music;

import com.melderel.zalteno_dongle.model.MusicResponse;

public interface MusicResponseListener extends MusicTitleListener {
    void showResponse(MusicResponse response);

    void showResponse(MusicResponse response, int position);

    void setIndex(int index, boolean keepPosition);

    void next();
}
