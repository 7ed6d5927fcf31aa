package app.bed.core.badge;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The system's light or dark theme, for popups that follow it.
 */
public class ThemeUtils {

    public static boolean isNightMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
