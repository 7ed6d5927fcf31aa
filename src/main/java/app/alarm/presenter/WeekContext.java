/*
 * Holds an Android Context and a NearCupboardActionListener view in two public mutable fields,
 * both set by the constructor.
 */
package app.alarm.presenter;

import android.content.Context;

import app.zalteno.core.view.NearCupboardActionListener;

public class WeekContext {
    public Context context;
    public NearCupboardActionListener view;

    public WeekContext(Context context, NearCupboardActionListener view) {
        this.context = context;
        this.view = view;
    }
}
