package core.smartbed.app.view;

/**
 * Taps on the rows of the bed list (AllBedAdapter).
 */
public interface AllBedView {
    void onDetailClick(String deviceId);

    void onBindClick(int position);
}
