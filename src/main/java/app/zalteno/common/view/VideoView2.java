package app.zalteno.common.view;

/**
 * What a yoga page's script (YogaScript) asks of the screen showing it: move the bed to a preset
 * position, or open a yoga detail.
 */
public interface VideoView2 {

    void setFlat();

    void setHeadHighestFootZero();

    void setZeroG();

    void openDetail(String yogaId);
}
