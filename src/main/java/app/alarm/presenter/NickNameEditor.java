/*
 * Presenter for a nickname edit screen. The constructor puts the current nickname into the view,
 * setNickname checks the input and sends an update request, and onResponse handles the reply by
 * caching the returned user data and telling the view the save worked.
 */
package app.alarm.presenter;

import android.content.Context;
import android.text.TextUtils;

import app.api.SleepRequests;
import app.api.ValueHolder;
import app.badge.AppUtils;
import app.badge.SharedPrefs;
import app.module.core.presenter.NickNameView;

import com.melderel.zalteno_dongle.R;

import org.json.JSONObject;
import org.apache.commons.lang3.StringUtils;

public class NickNameEditor {

    public Context context;
    public NickNameView view;
    public String nickname = "昵称";

    /**
     * An empty nickname or the literal "default user" shows an empty text field. Any other value
     * is shown as given.
     */
    public NickNameEditor(Context context, NickNameView view, String nickname) {
        this.context = context;
        this.view = view;
        this.nickname = nickname;
        String nick = "";
        String loginName = (String) SharedPrefs.get(context, "loginname", "");
        try {
            if (TextUtils.isEmpty(nickname)) {
                nick = "";
            } else {
                if (nickname.equals("default user")) {
                    nick = "";
                } else {
                    nick = nickname;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setNickText(nick);
    }

    public void release() {

    }

    /**
     * On success the data is parsed as JSON before being stored under "user_info". Data that is
     * not JSON throws before the put and is not cached, yet onSaveSuccess still runs.
     */
    private void onNickResult(ValueHolder valueHolder) {
        if (valueHolder.getCount() == 0) {
            try {
                JSONObject obj = new JSONObject((String)valueHolder.getData());
                SharedPrefs.put(this.context, "user_info", (String)valueHolder.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.onSaveSuccess();
        } else {
            view.showToastMessage((String)valueHolder.getData());
        }
    }

    /**
     * Only code 169 is handled, and every other reply is ignored.
     */
    public void onResponse(ValueHolder valueHolder) {
        switch(valueHolder.getCode()) {
            case 169: {
                onNickResult(valueHolder);
                break;
            }
        }

    }
    /**
     * An empty entry, or one whose AppUtils.getTextLength exceeds 12, shows a toast and sends
     * nothing. Otherwise the request goes out with the stored "loginname".
     */
    public void setNickname(String nick) {
        if (StringUtils.isEmpty(nick)) {
            view.showToastMessage("请输入昵称");
            return;
        }
        if (AppUtils.getTextLength(nick) > 12) {
            view.showToastMessage(this.context.getResources().getString(R.string.nick_name_hint));
            return;
        }
        SleepRequests.updateUserName(this.context, (String)SharedPrefs.get(this.context, "loginname", ""), nick);
    }

}
