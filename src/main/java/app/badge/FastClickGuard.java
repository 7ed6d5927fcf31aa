/*
 * Debounces clicks with one shared static record of the last accepted click time and id. A click
 * counts as "fast" only if it has the same id as the last accepted one and comes within the
 * interval. Rejected clicks leave the record unchanged, so the window is measured from the last
 * accepted click.
 */
package app.badge;

/**
 * 防抖动，易用工具类
 */
public class FastClickGuard {


    public static long lastClickTime = 0;

    /**
     * 设置一个防抖的间隔时间,默认1秒内不可触发第二次
     */
    public static  long debounceInterval = 1000;//单位毫秒
    public static int lastClickId = -1;

    /**
     * 判断是否短短时间间隔内连续点击
     *
     * @return true则是短时间内点击
     */
    public static boolean isFastClick() {
        return checkFastClick(-1, debounceInterval);
    }


    /**
     * 判断是否短短时间间隔内连续点击，用于多个点击地方id
     *
     * @param clickId 点击位置的id
     * @return true则是短时间内点击
     */
    public static boolean isFastClickFor(int clickId) {
        return checkFastClick(clickId, debounceInterval);
    }



    /**
     * 具体的防抖实现，判断逻辑,防止连续短时间内多次触发
     * @param clickId  每个按钮传入一个不同的id，单独计算时间间隔
     * @param gapTimerClick   间隔时间
     * @return 是否连续短时间内点击
     */
    public static boolean checkFastClick(int clickId, long gapTimerClick) {
        long now = System.currentTimeMillis();
        // The absolute difference makes a clock that moved backwards still count as a gap.
        long timeD = lastClickTime - now;
        //取绝对值
        if (timeD < 0)
            timeD = -timeD;
        // With a 1000 ms interval: id 5 accepted at t, again at t+400 returns true, and at t+1200
        // returns false and is recorded. A different id at t+400 returns false and replaces the
        // tracked id. lastClickTime starts at 0, so the very first call is never fast.
        if ((lastClickId == clickId && lastClickTime > 0 && timeD < gapTimerClick)) {
            LogUtils.logDebug("isFastDoubleClick短时间内按钮多次触发");
            return true;
        }
        lastClickTime = now;
        lastClickId = clickId;
        return false;
    }
}
