package app.zalteno.core.util.widget;

import android.view.View;
import android.view.animation.Animation;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/**
 * A control component without a view of its own that the yoga player's controller carries next
 * to its standard components; it only keeps the controller it is attached to. Seeking is done by
 * the screen's own buttons (YogaActivity.onButtonClick).
 */
public class ExtraControlView implements IControlComponent {

    public ControlWrapper controlWrapper;

    @Override
    public void attach(ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    /** No view: the controller adds nothing to its layout for this component. */
    @Override
    public View getView() {
        return null;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
