/*
 * Holds a context and a BedView for the bed screen; handleEvent matches no codes and onResume does
 * nothing, so only setContext changes state.
 */
package app.alarm.presenter;

import android.content.Context;

import app.api.ValueHolder;
import app.zalteno.core.view.BedView;

public class BedPresenter {

    public BedView view;
    public Context context;

    public BedPresenter(Context context, BedView view) {
        this.context = context;
        this.view = view;
    }

    public void handleEvent(ValueHolder event) {
        switch (event.getCode()) {

        }
    }

    public void onResume() {

    }

    public void setContext(Context context) {
        this.context = context;
    }
}
