package app.presenter.device;

import android.view.View;

public interface PanelListener {
    void start();

    void showText(String text);

    void stop();

    void setViewVisible(View view, boolean visible);

    void hide();

    void showPair(String code, String value);

    /**
     * Three ints of one type, so callers must keep the head, foot, time order.
     */
    void setColors(int headLevel, int footLevel, int time);

    void showTitle(String title);

    void showDetails(String breathText, String heartText);

    void setCount(int count);
}
