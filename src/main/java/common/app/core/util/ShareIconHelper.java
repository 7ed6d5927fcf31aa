package common.app.core.util;

import android.app.Activity;

/**
 * The colour of the activity's navigation bar, so a popup over it can keep that colour.
 */
public class ShareIconHelper {

    public static int getIconRes(Activity activity) {
        return activity.getWindow().getNavigationBarColor();
    }
}
