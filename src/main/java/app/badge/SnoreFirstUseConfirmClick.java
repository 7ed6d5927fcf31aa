package app.badge;

import android.content.Context;
import android.view.View;

/**
 * The confirm button of the first-use snore dialog: hands the dialog's current choices (the
 * arrays its rows write to) to DialogHelper.handleSnoreFirstUseConfirm.
 */
public class SnoreFirstUseConfirmClick implements View.OnClickListener {

    private final boolean isDSPos;
    private final boolean isStrong;
    private final int[] strong;
    private final int[] side;
    private final DialogHelper.SnoreFirstUseListener choiceListener;
    private final Context context;

    public SnoreFirstUseConfirmClick(boolean isDSPos, boolean isStrong, int[] strong, int[] side,
                                     DialogHelper.SnoreFirstUseListener choiceListener, Context context) {
        this.isDSPos = isDSPos;
        this.isStrong = isStrong;
        this.strong = strong;
        this.side = side;
        this.choiceListener = choiceListener;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.handleSnoreFirstUseConfirm(isDSPos, isStrong, strong, side, choiceListener, context, v);
    }
}
