/*
 * Fetches three music lists for a user through BedApi: favorite tracks, the recommendations for a
 * given floor, and favorite albums. Results go to the AlbumListListener. Each request passes an
 * anonymous TextHttpResponseHandler whose onSuccess parses the body as JSON, branches on its
 * integer code, and turns the data field into model objects with JsonUtils. All three handlers
 * share the view and context given to the constructor. The requests do not depend on each other
 * and can be issued in any order.
 */
package app.bed.control;

import android.content.Context;

import app.badge.AppUtils;
import app.badge.JsonUtils;
import app.badge.LogUtils;
import app.api.BedApi;
import app.presenter.music.AlbumListListener;
import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import com.melderel.zalteno_dongle.model.AlbumBean;
import com.melderel.zalteno_dongle.model.MusicResponse;
import com.melderel.zalteno_dongle.model.RecommendMusic;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

public class MusicListPresenter {

    /**
     * Receives every result, message and next() call from the handlers, which call it without a
     * null check.
     */
    public AlbumListListener view;
    public Context context;

    public MusicListPresenter(AlbumListListener view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void requestFavoriteMusic(final int loginId) {
        BedApi.requestFavoriteMusicList(context, loginId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                try {

                    LogUtils.logVerbose("+++d2++use /api/v1/music/getUserFavoriteMusicList success"+s);
                    // A body that is not JSON, or that lacks an integer code, throws JSONException
                    // and falls to the catch, which shows a fixed fallback message.
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");

                    // Only code 10000 reads data; codes 40001 and 40002 post msg through
                    // AppUtils.postEventMessage, and every other code shows msg on the view.
                    if (10000 == code) {
                        // getJSONArray throws JSONException when data is absent or is not an
                        // array, so a 10000 reply whose data is an object still ends in the
                        // fallback message.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            // data is read again as JSON text and parsed by JsonUtils with a
                            // TypeToken, so the element type RecommendMusic is carried into the
                            // parse.
                            List<RecommendMusic> response = (List<RecommendMusic>) JsonUtils.fromJson(jsonObject.getString("data"), new TypeToken<List<RecommendMusic>>() {}.getType());
                            LogUtils.logDebug("=="+"response"+"==" + JsonUtils.toJson(response));
                            view.showRecommend(response);
                        } else {
                            // An empty array reaches the view as null, not as an empty list, so
                            // showRecommend has to accept null.
                            view.showRecommend(null);
                        }

                    } else if (40001 == code || 40002 == code) {
                        // The first argument here is 267, while the recommendation request posts
                        // 254 and the album request posts 268.
                        AppUtils.postEventMessage(267, 20002, jsonObject.getString("msg"));
                    } else if (50007 == code) {
                        view.showTitle(jsonObject.getString("msg"));
                    } else {
                        view.showTitle(jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    // Also reached when msg is missing in any non-10000 branch, because getString
                    // throws for absent keys.
                    view.showTitle("\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86");
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                // A failed request is only logged; the view gets no callback, unlike
                // requestRecommendation, which calls view.next().
                LogUtils.logVerbose("+++d2++use  /api/v1/music/getUserFavoriteMusicList fail"+s);
            }
        });
    }


    /**
     * floor goes to BedApi unchanged; data is parsed as a single MusicResponse object, so there is
     * no empty-list case here.
     */
    public void requestRecommendation(int loginId, String floor) {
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

                LogUtils.logVerbose("+++d2++use  /api/v1/knowledge/musicRecommendation fail"+s);
                // On failure the view is moved on with next() instead of being shown a message.
                view.next();
            }
        });
    }

    public void requestFavoriteAlbums(int loginId) {
        BedApi.getUserFavoriteAlbumList(context, loginId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                try {

                    LogUtils.logVerbose("+++d2++use /api/v1/music/getUserFavoriteAlbumList success"+s);
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");

                    if (10000 == code) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            List<AlbumBean> response = (List<AlbumBean>) JsonUtils.fromJson(jsonObject.getString("data"), new TypeToken<List<AlbumBean>>() {}.getType());
                            LogUtils.logDebug("=="+"response"+"==" + JsonUtils.toJson(response));
                            view.showAlbums(response);
                        } else {
                            // As with favorite music, an empty list reaches showAlbums as null.
                            view.showAlbums(null);
                        }

                    } else if (40001 == code || 40002 == code) {
                        AppUtils.postEventMessage(268, 20002, jsonObject.getString("msg"));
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

                LogUtils.logVerbose("+++d2++use  /api/v1/music/getUserFavoriteAlbumList fail"+s);
            }
        });
    }
}
