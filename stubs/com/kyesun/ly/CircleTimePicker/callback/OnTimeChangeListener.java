// Stand-in for CircleTimePicker's com.kyesun.ly.CircleTimePicker.callback.OnTimeChangeListener: the picked start/end (0..720 = 0..24 h).
package com.kyesun.ly.CircleTimePicker.callback;

public interface OnTimeChangeListener {
    void startTimeChanged(float startDegree, float endDegree);

    void endTimeChanged(float startDegree, float endDegree);

    void onTimeInitail(float startDegree, float endDegree);

    void onAllTimeChanaged(float startDegree, float endDegree);
}
