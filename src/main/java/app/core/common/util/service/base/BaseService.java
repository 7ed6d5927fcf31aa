package app.core.common.util.service.base;

import android.app.Service;

import org.greenrobot.eventbus.EventBus;

import app.api.ValueHolder;

/**
 * A service that receives the app's EventBus messages in requestData from onCreate until
 * onDestroy (the same pattern as the activity bases).
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** Subclasses mark their override with @Subscribe(threadMode = ThreadMode.MAIN). */
    public abstract void requestData(ValueHolder valueHolder);
}
