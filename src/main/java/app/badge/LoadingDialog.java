package app.badge;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * A single static HUD is shared app-wide, so only one loading indicator exists at a time.
 */
public class LoadingDialog {
    public static KProgressHUD progressHud;

    /**
     * Built on the first call with the given context and reused until dismiss clears it.
     * Exceptions are printed and ignored.
     */
    public static void show(Context context) {
        try {
            if (progressHud == null)
                progressHud = KProgressHUD.create(context).
                        setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).
                        setLabel("等待..");
            if(!progressHud.isShowing())
                progressHud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no HUD exists. The field is reset even when the HUD no longer shows, so the next
     * show builds a new HUD on its own screen.
     */
    public static void dismiss() {
        try {
            if (progressHud != null && progressHud.isShowing()) {
                progressHud.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            progressHud = null;
        }
    }
}
