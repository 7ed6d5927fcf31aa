/*
 * Requests music recommendations for a user through BedApi, either the general set or the set for
 * a given floor, and passes the parsed MusicResponse to the MusicResponseListener. Both methods
 * hand BedApi an anonymous TextHttpResponseHandler that parses the body as JSON, branches on its
 * integer code, and reports through the view set in the constructor.
 */
package app.bed.control;

import android.content.Context;

import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.api.BedApi;
import app.presenter.music.MusicResponseListener;
import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import com.melderel.zalteno_dongle.model.MusicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicPresenter {

    public MusicResponseListener view;
    public Context context;

    public MusicPresenter(MusicResponseListener view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void requestRecommendation(int loginId) {
        BedApi.getMusicRecommendation(context, loginId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                try {
                    LogUtils.logVerbose("+++d2++use /api/v1/knowledge/musicRecommendation success"+s);
                    // Invalid JSON, a missing code or a missing msg throws JSONException and ends
                    // in the fixed fallback message shown in the catch.
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");

                    // Only code 10000 deserializes data, as one MusicResponse object via
                    // JsonUtils; 40001 and 40002 post msg through AppUtils.postEventMessage, and
                    // every other code shows msg on the view.
                    if (10000 == code) {
                        MusicResponse response = JsonUtils.fromJson(jsonObject.getString("data"), MusicResponse.class);
                        LogUtils.logDebug("=="+"response"+"==" + JsonUtils.toJson(response));
                        view.showResponse(response);

                    } else if (40001 == code || 40002 == code) {
                        AppUtils.postEventMessage(254, 20002, jsonObject.getString("msg"));
                    } else if (50007 == code) {
                        view.showTitle(jsonObject.getString("msg"));
                    } else {
                        view.showTitle(jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    view.showTitle("\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86");
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                // Failure is only logged here, whereas requestRecommendationDetail also calls
                // view.next().
                LogUtils.logVerbose("+++d2++use  /api/v1/knowledge/musicRecommendation fail"+s);
            }
        });
    }

    /**
     * index is not sent to the server; the handler keeps it and passes it back unchanged with the
     * response to showResponse(response, index).
     */
    public void requestRecommendationDetail(int loginId, String floor, final int index) {
        BedApi.getMusicRecommendationByType(context, loginId, floor, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                try {
                    LogUtils.logVerbose("+++d2++use /api/v1/knowledge/musicRecommendation success"+s);
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");

                    if (10000 == code) {
                        MusicResponse response = JsonUtils.fromJson(jsonObject.getString("data"), MusicResponse.class);
                        LogUtils.logDebug("=="+"response"+"==" + JsonUtils.toJson(response));
                        view.showResponse(response, index);

                    } else if (40001 == code || 40002 == code) {
                        AppUtils.postEventMessage(254, 20002, jsonObject.getString("msg"));
                    } else if (50007 == code) {
                        view.showTitle(jsonObject.getString("msg"));
                    } else {
                        view.showTitle(jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    view.showTitle("\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86");
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                LogUtils.logVerbose("+++d2++use  /api/v1/knowledge/musicRecommendation fail"+s);
                // On failure the view is sent to next() with no message and without the index.
                view.next();
            }
        });
    }

}
