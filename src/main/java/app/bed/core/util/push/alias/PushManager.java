package app.bed.core.util.push.alias;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.badge.LogUtils;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * Binds the push alias (the user id) with JPush and retries when JPush reports a timeout, after
 * the shape of JPush's TagAliasOperatorHelper.
 */
public class PushManager {

    /** Sets the alias. */
    public static final int ACTION_SET = 2;

    /** JPush result codes that mean "try again later". */
    private static final int ERROR_TIMEOUT = 6002;
    private static final int ERROR_BUSY = 6014;
    private static final long RETRY_DELAY_MS = 60 * 1000L;

    /** The sequence number of the last operation; each handleAction uses the next one. */
    public static int sequence = 1;

    private static PushManager instance;

    private final android.util.SparseArray<AliasOptions> pending = new android.util.SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static class AliasOptions {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Runs options' action under a new sequence number; the result comes to onAliasOperatorResult. */
    public void handleAction(Context context, int seq, AliasOptions options) {
        if (options == null || !options.isAliasAction || options.action != ACTION_SET) {
            return;
        }
        sequence = seq + 1;
        pending.put(sequence, options);
        JPushInterface.setAlias(context, sequence, options.alias);
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        LogUtils.logDebug("push tag result " + message.getSequence() + "," + message.getErrorCode());
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        LogUtils.logDebug("push check tag result " + message.getSequence() + "," + message.getErrorCode());
    }

    /** Forgets a done operation; one that timed out is sent again a minute later. */
    public void onAliasOperatorResult(final Context context, JPushMessage message) {
        int seq = message.getSequence();
        final AliasOptions options = pending.get(seq);
        pending.remove(seq);
        LogUtils.logDebug("push alias result " + seq + "," + message.getErrorCode() + "," + message.getAlias());
        if (options != null && (message.getErrorCode() == ERROR_TIMEOUT || message.getErrorCode() == ERROR_BUSY)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleAction(context.getApplicationContext(), sequence, options);
                }
            }, RETRY_DELAY_MS);
        }
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        LogUtils.logDebug("push mobile number result " + message.getSequence() + "," + message.getErrorCode());
    }
}
