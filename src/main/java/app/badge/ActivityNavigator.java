/*
 * Static helpers that each build an Intent and start a screen from the passed Activity, so callers
 * don't repeat the intent setup. Most open an app screen by class. Some add extras that the target
 * reads by key. Some set back-stack flags and then finish the caller. Some first report the visit
 * through SleepRequests.submitClassification. A few send implicit intents to system settings, a
 * browser or the home screen. The class keeps no state of its own; openRegister hands its value
 * over through the static AppConstants.pendingState instead of the intent.
 */
package app.badge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import app.api.SleepRequests;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.activity.MainActivity;
import com.melderel.zalteno_dongle.activity.v2.AboutActivity;
import com.melderel.zalteno_dongle.activity.v2.AllBedActivity;
import com.melderel.zalteno_dongle.activity.v2.AuthorAboutActivity;
import com.melderel.zalteno_dongle.activity.v2.AuthorizationDetailActivity;
import com.melderel.zalteno_dongle.activity.v2.BedDetailActivity;
import com.melderel.zalteno_dongle.activity.v2.BedTypeActivity;
import com.melderel.zalteno_dongle.activity.v2.ChangePasswordActivity;
import com.melderel.zalteno_dongle.activity.v2.ChangePhoneActivity;
import com.melderel.zalteno_dongle.activity.v2.Experience2Activity;
import com.melderel.zalteno_dongle.activity.v2.ExperienceSetActivity;
import com.melderel.zalteno_dongle.activity.v2.ExplainActivity;
import com.melderel.zalteno_dongle.activity.v2.GuideActivity;
import com.melderel.zalteno_dongle.activity.v2.InitPasswordActivity;
import com.melderel.zalteno_dongle.activity.v2.LoginActivity;
import com.melderel.zalteno_dongle.activity.v2.OldMode2Activity;
import com.melderel.zalteno_dongle.activity.v2.PersonActivity;
import com.melderel.zalteno_dongle.activity.v2.RegActivity;
import com.melderel.zalteno_dongle.activity.v2.SetActivity;
import com.melderel.zalteno_dongle.activity.v2.SetBedNameActivity;
import com.melderel.zalteno_dongle.activity.v2.SetMemoryNameActivity;
import com.melderel.zalteno_dongle.activity.v2.Sleep2Activity;
import com.melderel.zalteno_dongle.activity.v2.UserNickSetActivity;
import com.melderel.zalteno_dongle.activity.v2.UserSignalActivity;
import com.melderel.zalteno_dongle.activity.v2.VerifyCodeActivity;
import com.melderel.zalteno_dongle.activity.v2.VerifyEndActivity;
import com.melderel.zalteno_dongle.activity.v2.VerifyPasswordActivity;
import com.melderel.zalteno_dongle.activity.v2.VersionDetailActivity;
import com.melderel.zalteno_dongle.activity.v2.VersionListActivity;
import com.melderel.zalteno_dongle.activity.v2.alarm.AlarmDetailActivity2;
import com.melderel.zalteno_dongle.activity.v2.alarm.AlarmListActivity;
import com.melderel.zalteno_dongle.activity.v2.config.ConnectOneActivity;
import com.melderel.zalteno_dongle.activity.v2.config.SearchActivity;
import com.melderel.zalteno_dongle.activity.v2.config.SelectWiFiActivity;
import com.melderel.zalteno_dongle.activity.v2.cupboard.CupboardActivity;
import com.melderel.zalteno_dongle.activity.v2.cupboard.MyCupboardActivity;
import com.melderel.zalteno_dongle.activity.v2.cupboard.SearchNearCupActivity;
import com.melderel.zalteno_dongle.activity.v2.h5.CustomerActivity;
import com.melderel.zalteno_dongle.activity.v2.h5.H5ForHelpSleepDetailActivity;
import com.melderel.zalteno_dongle.activity.v2.h5.H5ForProgressActivity;
import com.melderel.zalteno_dongle.activity.v2.h5.H5ForProtocolActivity;
import com.melderel.zalteno_dongle.activity.v2.h5.H5ForSnoreReportActivity;
import com.melderel.zalteno_dongle.activity.v2.h5.KnowledgeActivity;
import com.melderel.zalteno_dongle.activity.v2.my.AuthorizationInputActivity;
import com.melderel.zalteno_dongle.activity.v2.my.CaptureActivity;
import com.melderel.zalteno_dongle.activity.v2.my.FeedBackActivity;
import com.melderel.zalteno_dongle.activity.v2.my.SaledActivity;
import com.melderel.zalteno_dongle.activity.v2.my.ScanAboutActivity;
import com.melderel.zalteno_dongle.activity.v2.my.ShopActivity;
import com.melderel.zalteno_dongle.activity.v2.my.VoiceActivity;
import com.melderel.zalteno_dongle.activity.v2.web.WebActivity;
import com.melderel.zalteno_dongle.activity.v2.work_rest.ResetSettingActivity;
import com.melderel.zalteno_dongle.activity.v2.work_rest.SleepDetailActivity;
import com.melderel.zalteno_dongle.activity.v2.work_rest.WorkRestActivity;
import com.melderel.zalteno_dongle.activity.v2.work_rest.WorkRestManageActivity;
import com.melderel.zalteno_dongle.activity.v2.work_rest.WorkRestTimeActivity;
import com.melderel.zalteno_dongle.activity.v3.AccountDeatilActivity;
import com.melderel.zalteno_dongle.activity.v3.DialyActivity;
import com.melderel.zalteno_dongle.activity.v3.music.MusicActivity;
import com.melderel.zalteno_dongle.activity.v3.snore.SnoreSleepingActivity;
import com.melderel.zalteno_dongle.activity.v3.snore.SnoreStepOneActivity;
import com.melderel.zalteno_dongle.activity.v3.snore.SnoreStepTwoActivity;
import com.melderel.zalteno_dongle.activity.v3.update.HardUpdateActivity;

/**
 * application页面导航
 */
public class ActivityNavigator {

    /**
     * Despite the name, this opens ConnectOneActivity, not GuideActivity. With
     * FLAG_ACTIVITY_CLEAR_TOP, if a ConnectOneActivity is already in the task, every screen above
     * it closes, and under the default launch mode that instance is rebuilt from this intent. The
     * caller is then finished, so Back does not return to it.
     */
    public static void startGuide(Activity activity) {
        Intent intent = new Intent(activity, ConnectOneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * No flags are set. finish runs after startActivity, so the caller leaves the back stack only
     * once GuideActivity has been requested; the screens below the caller stay.
     */
    public static void startGuideAndFinish(Activity activity) {
        activity.startActivity(new Intent(activity, GuideActivity.class));
        activity.finish();
    }


    public static void openKnowledge(Activity activity) {
        activity.startActivity(new Intent(activity, KnowledgeActivity.class));
    }


    /**
     * SINGLE_TOP with CLEAR_TOP keeps an existing LoginActivity lower in the task: the screens
     * above it close, and it gets this intent through onNewIntent instead of being recreated. If
     * there is none, a new one is pushed. In both cases the caller is finished afterwards.
     */
    public static void openLoginClearTask(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * NEW_TASK with CLEAR_TASK ends every activity in the task that login goes into, the caller
     * included, and makes LoginActivity its root. Back from login therefore leaves the task, and
     * no finish call is needed.
     */
    public static void openLoginNewTask(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }


    /**
     * This is a plain start with no flags. Only the caller is finished; any screens under it
     * remain in the back stack behind login.
     */
    public static void openLoginAndFinish(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }


    /**
     * Sends "fun" = 2 to MainActivity. With CLEAR_TOP alone, an existing MainActivity under the
     * default launch mode is destroyed and rebuilt, so the extra reaches it at creation.
     * openMainFun1AndFinish adds SINGLE_TOP instead, so there "fun" = 1 arrives through
     * onNewIntent.
     */
    public static void openMainFun2(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fun", 2);
        activity.startActivity(intent);
    }


    public static void openMusic(Activity activity) {
        activity.startActivity(new Intent(activity, MusicActivity.class));
    }


    public static void openMyCupboard(Activity activity) {
        activity.startActivity(new Intent(activity, MyCupboardActivity.class));
    }


    /**
     * Only CLEAR_TOP is set, despite the name. An existing MainActivity is recreated rather than
     * reused, and every screen above it, the caller included, is closed. If none exists, a new one
     * is pushed and the caller stays below it.
     */
    public static void openMainSingleTop(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }


    /**
     * Elder mode is a home of its own: the task is cleared, so a MainActivity below ends with its
     * bed connection instead of sending every key a second time.
     */
    public static void openOldModeAndFinish(Activity activity) {
        activity.startActivity(new Intent(activity, OldMode2Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }


    public static void openInitPasswordAndFinish(Activity activity) {
        activity.startActivity(new Intent(activity, InitPasswordActivity.class));
        activity.finish();
    }


    public static void openPerson(Activity activity) {
        activity.startActivity(new Intent(activity, PersonActivity.class));
    }


    public static void openResetSetting(Activity activity) {
        activity.startActivity(new Intent(activity, ResetSettingActivity.class));
    }

    /**
     * Reports the page open to SleepRequests.submitClassification with a fixed label pair before
     * starting the screen. An exception thrown by that call propagates before startActivity runs;
     * openShopUrl wraps the same call in its own try.
     */
    public static void openAfterSales(Activity activity) {
        SleepRequests.submitClassification(activity, "界面打开", "售后", "", "");
        activity.startActivity(new Intent(activity, SaledActivity.class));
    }


    public static void openCapture(Activity activity) {
        CaptureActivity.start(activity, false, 0, 1, true, false, true);
    }


    public static void openScanAbout(Activity activity) {
        activity.startActivity(new Intent(activity, ScanAboutActivity.class));
    }

    public static void openSearchNearCup(Activity activity) {
        activity.startActivity(new Intent(activity, SearchNearCupActivity.class));
    }


    public static void openSelectWiFi(Activity activity) {
        activity.startActivity(new Intent(activity, SelectWiFiActivity.class));
    }


    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SetActivity.class));
    }


    /**
     * CLEAR_TOP then finish: if SetActivity already sits lower in the task, the screens above it
     * close and it is rebuilt from this intent. Otherwise a new one opens, and finish removes the
     * caller either way.
     */
    public static void openSettingsAndFinish(Activity activity) {
        Intent newIntent = new Intent(activity, SetActivity.class);
        Intent intent = newIntent;
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }


    public static void openShop(Activity activity) {
        activity.startActivity(new Intent(activity, ShopActivity.class));
    }


    /**
     * Uses the same report-then-start pattern as openAfterSales, with its own label pair.
     */
    public static void openSleepDetail(Activity activity) {
        SleepRequests.submitClassification(activity, "界面打开", "作息更多分析", "", "");
        activity.startActivity(new Intent(activity, SleepDetailActivity.class));
    }

    /**
     * 作息时间设置页面
     */
    public static void openWorkRestTime(Activity activity) {
        activity.startActivity(new Intent(activity, WorkRestTimeActivity.class));
    }


    public static void openSleep2(Activity activity) {
        activity.startActivity(new Intent(activity, Sleep2Activity.class));
    }


    /**
     * After the report, CLEAR_TOP makes an existing SnoreSleepingActivity in the task the top
     * again, closing the screens above it instead of stacking a second copy.
     */
    public static void openSnoreSleeping(Activity activity) {
        SleepRequests.submitClassification(activity, "界面打开", "打鼾干预", "", "");
        activity.startActivity((new Intent(activity, SnoreSleepingActivity.class)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }


    public static void openSnoreStepOne(Activity activity) {
        activity.startActivity(new Intent(activity, SnoreStepOneActivity.class));
    }


    /**
     * Both extras travel in one intent. openAlarmEdit sends only "isEdit", so a receiver reading
     * "alarm" from its intent gets null from getStringExtra there.
     */
    public static void openAlarmDetail(Activity activity, boolean isEdit, String alarm) {

        Intent newIntent = new Intent(activity, AlarmDetailActivity2.class);

        Intent intent = newIntent;

        intent.putExtra("isEdit", isEdit);
        intent.putExtra("alarm", alarm);

        activity.startActivity(intent);
    }


    /**
     * Loads a fixed hosted page into H5ForProgressActivity through its "url" and "title" extras.
     * The title is a literal, not a string resource, so it does not follow the device language.
     */
    public static void openZalteNoManual(Activity activity) {
        activity.startActivity((new Intent(activity, H5ForProgressActivity.class)).putExtra("url", "https://files.vendor.example/e_bed/goodBedAPP/SmartSpeaker/TmallVideo/zalteNoManaul.html").putExtra("title", "天猫精灵"));
    }


    public static void finishActivity(Activity activity) {
        activity.finish();
    }


    public static void openVerifyCode(Activity activity) {
        activity.startActivity(new Intent(activity, VerifyCodeActivity.class));
    }


    public static void openAbout(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }


    public static void openVerifyEnd(Activity activity) {
        activity.startActivity(new Intent(activity, VerifyEndActivity.class));
    }


    /**
     * The password goes to SearchActivity as a plain "password" string extra. A null argument is
     * stored as a null extra and read back as null.
     */
    public static void openSearchWithPassword(Activity activity, String password) {

        Intent newIntent = new Intent(activity, SearchActivity.class);

        Intent intent = newIntent;
        intent.putExtra("password", password);
        activity.startActivity(intent);
    }


    public static void openVerifyPassword(Activity activity) {
        activity.startActivity(new Intent(activity, VerifyPasswordActivity.class));
    }


    public static void openConnectOne(Activity activity) {
        activity.startActivity(new Intent(activity, ConnectOneActivity.class));
    }


    public static void openVersionList(Activity activity) {
        activity.startActivity(new Intent(activity, VersionListActivity.class));
    }


    /**
     * Same pattern as openZalteNoManual, with a different page and literal title.
     */
    public static void openMiVoiceTutorial(Activity activity) {
        activity.startActivity((new Intent(activity, H5ForProgressActivity.class)).putExtra("url", "https://files.vendor.example/e_bed/goodBedAPP/SmartSpeaker/MIAI_VoiceControlTutorial.html").putExtra("title", "小爱同学"));
    }


    public static void openVoice(Activity activity) {
        activity.startActivity(new Intent(activity, VoiceActivity.class));
    }


    /**
     * The state is not put in the intent. It is written to the static AppConstants.pendingState
     * before the start, so it must be set first. A later call overwrites it, and anything reading
     * that field sees the newest value.
     */
    public static void openRegister(Activity activity, int state) {
        AppConstants.pendingState = state;
        activity.startActivity(new Intent(activity, RegActivity.class));
    }


    /**
     * The settings screen is addressed by its action string, so the system chooses the handler. If
     * a device has none, startActivity throws ActivityNotFoundException; the catch then shows a
     * short toast and prints the trace instead of crashing.
     */
    public static void openWifiSettings(Activity activity) {
        try {
            Intent newIntent = new Intent("android.settings.WIFI_SETTINGS");
            Intent intent = newIntent;
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "暂不支持自动跳转，请前往设置见面更换WiFi", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    public static void openAllBeds(Activity activity) {
        activity.startActivity(new Intent(activity, AllBedActivity.class));
    }


    /**
     * Sends the same label pair as openWorkRestManage, so the report alone does not tell these two
     * screens apart.
     */
    public static void openWorkRest(Activity activity) {
        SleepRequests.submitClassification(activity, "界面打开", "作息", "", "");
        activity.startActivity(new Intent(activity, WorkRestActivity.class));
    }


    /**
     * Same target as openAllBeds, but the caller is finished after the start.
     */
    public static void openAllBedsAndFinish(Activity activity) {
        activity.startActivity(new Intent(activity, AllBedActivity.class));
        activity.finish();
    }


    public static void openWorkRestManage(Activity activity) {
        SleepRequests.submitClassification(activity, "界面打开", "作息", "", "");
        activity.startActivity(new Intent(activity, WorkRestManageActivity.class));
    }


    public static void openAuthorizationInputAndFinish(Activity activity) {
        activity.startActivity(new Intent(activity, AuthorizationInputActivity.class));
        activity.finish();
    }


    public static void openDiary(Activity activity) {
        activity.startActivity(new Intent(activity, DialyActivity.class));
    }


    public static void openAuthorAbout(Activity activity) {
        activity.startActivity(new Intent(activity, AuthorAboutActivity.class));
    }


    /**
     * Builds the page query from SharedPrefs. "userid" defaults to -1, so a missing id is sent as
     * user_id=-1. "user_account" defaults to an empty phone value. The casts assume get returns
     * the type of the default: (int) unboxes an Integer and throws ClassCastException for anything
     * else. For a stored id 42, the query starts "user_id=42&phone=". The title comes from
     * R.string.help_sleep_yoga, and the page opens through openWebPage.
     */
    public static void openYogaHelp(Activity activity) {
        openWebPage(activity, "https://files.vendor.example/e_bed/ObedientBedWeb/yoga.html?user_id=" + (int) SharedPrefs.get(activity, "userid", -1) + "&phone=" + (String) SharedPrefs.get(activity, "user_account", ""), activity.getResources().getString(R.string.help_sleep_yoga));
    }

    /**
     * ACTION_MAIN with CATEGORY_HOME brings the launcher forward. The caller is not finished, so
     * this app's task stays intact in the background.
     */
    public static void goHome(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);

        home.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(home);
    }


    public static void openExplain(Activity activity) {
        activity.startActivity(new Intent(activity, ExplainActivity.class));
    }


    public static void openChangePhone(Activity activity) {
        activity.startActivity(new Intent(activity, ChangePhoneActivity.class));
    }


    public static void openChangePassword(Activity activity) {
        activity.startActivity(new Intent(activity, ChangePasswordActivity.class));
    }


    public static void openCupboard(Activity activity) {
        activity.startActivity(new Intent(activity, CupboardActivity.class));
    }


    public static void openCustomer(Activity activity) {
        activity.startActivity(new Intent(activity, CustomerActivity.class));
    }


    /**
     * Same pattern as openZalteNoManual, with a different page and literal title.
     */
    public static void openDuerTutorial(Activity activity) {
        activity.startActivity(new Intent(activity, H5ForProgressActivity.class).putExtra("url", "https://files.vendor.example/e_bed/goodBedAPP/SmartSpeaker/Duer_VoiceControlTutorial.html").putExtra("title", "小度"));
    }


    public static void openSetMemoryName(Activity activity) {
        activity.startActivity(new Intent(activity, SetMemoryNameActivity.class));
    }


    /**
     * Reports the one-tap screen open before starting Experience2Activity, in the same way as the
     * other reporting openers.
     */
    public static void openExperience2(Activity activity) {
        SleepRequests.submitClassification(activity, "界面打开", "一键助眠", "", "");

        activity.startActivity(new Intent(activity, Experience2Activity.class));

    }


    public static void openExperienceSet(Activity activity) {
        activity.startActivity(new Intent(activity, ExperienceSetActivity.class));
    }


    public static void openFeedBack(Activity activity) {
        activity.startActivity(new Intent(activity, FeedBackActivity.class));
    }


    /**
     * Opens location settings through an implicit action. There is no catch here, unlike
     * openWifiSettings, so an ActivityNotFoundException reaches the caller.
     */
    public static void openLocationSettings(Activity activity) {
        activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }


    /**
     * CLEAR_TOP closes anything above an existing HardUpdateActivity in the task instead of
     * pushing a second update screen.
     */
    public static void openHardUpdate(Activity activity) {
        activity.startActivity(new Intent(activity, HardUpdateActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }


    /**
     * CLEAR_TOP then finish. If MainActivity lies lower in the task, the screens above it close
     * and it is rebuilt. If it does not, finish still removes the caller, so the caller never
     * stays behind the new main screen.
     */
    public static void openMainAndFinish(Activity activity) {

        Intent newIntent = new Intent(activity, MainActivity.class);

        Intent intent = newIntent;
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * SINGLE_TOP plus CLEAR_TOP reuses an existing MainActivity, so "fun" = 1 arrives through
     * onNewIntent rather than at creation. A receiver that reads the extra only when it is created
     * would miss it here.
     */
    public static void openMainFun1AndFinish(Activity activity) {
        Intent newIntent = new Intent(activity, MainActivity.class);

        Intent intent = newIntent;

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("fun", 1);

        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * Passes the given nickname under the key "nick"; openSignalSet does the same with "signal"
     * for UserSignalActivity.
     */
    public static void openNickSet(Activity activity, String nick) {

        Intent newIntent = new Intent(activity, UserNickSetActivity.class);

        Intent intent = newIntent;
        intent.putExtra("nick", nick);
        activity.startActivity(intent);
    }


    public static void openSignalSet(Activity activity, String signal) {
        Intent newIntent = new Intent(activity, UserSignalActivity.class);

        Intent intent = newIntent;
        intent.putExtra("signal", signal);

        activity.startActivity(intent);
    }


    /**
     * Only the integer "status" extra is sent to H5ForProtocolActivity; no url or title is passed.
     */
    public static void openProtocol(Activity activity, int status) {

        Intent newIntent = new Intent(activity, H5ForProtocolActivity.class);
        Intent intent = newIntent;
        intent.putExtra("status", status);
        activity.startActivity(intent);

    }


    /**
     * The two try blocks are separate, so a failure in the report is printed and does not stop the
     * browser launch. A failed launch is only printed; the user sees no message.
     */
    public static void openShopUrl(Activity activity, String url, String source) {
        try {
            SleepRequests.submitClassification(activity, "界面打开", "商城", source, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Uri.parse(null) throws NullPointerException inside this try, so a null url only
            // prints a trace. BROWSABLE and DEFAULT limit the match to activities that declare
            // both categories, as browsers do for web links.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Opens the in-app WebActivity with "url" and "title" extras. openYogaHelp uses it with a URL
     * it builds at call time.
     */
    public static void openWebPage(Activity activity, String url, String title) {
        activity.startActivity((new Intent(activity, WebActivity.class)).putExtra("url", url).putExtra("title", title));
    }


    public static void openVersionDetail(Activity activity, String version) {
        activity.startActivity((new Intent(activity, VersionDetailActivity.class)).putExtra("version", version));
    }


    /**
     * The userId is appended to the query, so userId 7 yields a URL ending in "?userId=7". The
     * title is resolved from R.string.snore_report at call time, so it follows the activity's
     * current locale.
     */
    public static void openSnoreReport(Activity activity, int userId) {
        activity.startActivity((new Intent(activity, H5ForSnoreReportActivity.class)).putExtra("title", activity.getResources().getString(R.string.snore_report)).putExtra("url", "https://files.vendor.example/e_bed/goodBedAPP/SnoringReport/newReport.html?userId=" + userId));
    }


    public static void openAccountDetail(Activity activity) {
        activity.startActivity(new Intent(activity, AccountDeatilActivity.class));
    }


    public static void openAlarmList(Activity activity) {
        activity.startActivity(new Intent(activity, AlarmListActivity.class));
    }


    /**
     * Extra keys are case-sensitive: the receiver must read "device_id" and "MODE" with exactly
     * this spelling.
     */
    public static void openBedDetail(Activity activity, String deviceId, int mode) {
        activity.startActivity((new Intent(activity, BedDetailActivity.class)).putExtra("device_id", deviceId).putExtra("MODE", mode));
    }


    public static void openSnoreStepTwo(Activity activity, boolean fromStepOne) {
        activity.startActivity((new Intent(activity, SnoreStepTwoActivity.class)).putExtra("fromStepOne", fromStepOne));
    }


    /**
     * Sends only a "status" extra to H5ForProgressActivity, without the "url" and "title" that the
     * tutorial openers pass to the same screen.
     */
    public static void openProgress(Activity activity, int getExtra) {
        activity.startActivity((new Intent(activity, H5ForProgressActivity.class)).putExtra("status", getExtra));
    }


    /**
     * Starts any activity class the caller supplies. The class must be declared in the manifest,
     * or startActivity throws ActivityNotFoundException.
     */
    public static void openActivityClass(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
    }


    /**
     * Hands the parsed URI to the system with the generic VIEW action and no category, so any app
     * that views that scheme can take it. Nothing is caught, so a missing handler throws to the
     * caller.
     */
    public static void openUrl(Activity activity, String url, String title) {

        Uri parsed = Uri.parse(url);

        Uri uri = parsed;

        activity.startActivity(new Intent("android.intent.action.VIEW", uri));
    }


    /**
     * BedTypeActivity receives four extras, "special", "nowId", "bed" and "flag", under the keys
     * shown.
     */
    public static void openBedType(Activity activity, String bed, int special, int nowId, int flag) {

        activity.startActivity((new Intent(activity, BedTypeActivity.class)).putExtra("special", special).putExtra("nowId", nowId).putExtra("bed", bed).putExtra("flag", flag));
    }


    public static void openSetBedName(Activity activity, int flag, String bed) {
        activity.startActivity((new Intent(activity, SetBedNameActivity.class)).putExtra("bed", bed).putExtra("flag", flag));
    }


    public static void openHelpSleepDetail(Activity activity, String url, String title) {
        activity.startActivity((new Intent(activity, H5ForHelpSleepDetailActivity.class)).putExtra("url", url).putExtra("title", title));
    }


    /**
     * Like openActivityClass, but it adds the bed string under "bed", the same key that
     * openBedType and openSetBedName use.
     */
    public static void openActivityClassWithBed(Activity activity, Class<?> target, String bed) {
        activity.startActivity((new Intent(activity, target)).putExtra("bed", bed));
    }


    public static void openAlarmEdit(Activity activity, boolean isEdit) {
        activity.startActivity((new Intent(activity, AlarmDetailActivity2.class)).putExtra("isEdit", isEdit));
    }


    /**
     * Builds the same intent as openSnoreReport, with the title and userId query filled in the
     * same way.
     */
    public static void openSnoreReportFromId(Activity activity, int userId) {
        activity.startActivity((new Intent(activity, H5ForSnoreReportActivity.class)).putExtra("title", activity.getResources().getString(R.string.snore_report)).putExtra("url", "https://files.vendor.example/e_bed/goodBedAPP/SnoringReport/newReport.html?userId=" + userId));
    }


    /**
     * Reports the snore screen open, then passes "obj" = true and the given time in a Bundle.
     */
    public static void openSnoreSleepingWithTime(Activity activity, long time) {
        SleepRequests.submitClassification(activity, "界面打开", "打鼾干预", "", "");

        Bundle created = new Bundle();

        Bundle bundle = created;

        bundle.putBoolean("obj", true);

        bundle.putLong("time", time);

        // putExtras copies the bundle's entries into the intent, so the receiver reads "obj" and
        // "time" as ordinary extras. CLEAR_TOP closes anything above an existing
        // SnoreSleepingActivity, and then the caller is finished.
        activity.startActivity((new Intent(activity, SnoreSleepingActivity.class)).putExtras(bundle).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }


    public static void openSnoreStepTwoWithFlags(Activity activity, boolean fromStepOne, boolean fromExperience) {
        // The result returns to the caller's onActivityResult with request code 11001.
        // openSnoreStepOneForResult uses the same code, so the code alone does not show which
        // screen answered.
        activity.startActivityForResult((new Intent(activity, SnoreStepTwoActivity.class)).putExtra("fromStepOne", fromStepOne).putExtra("fromExperience", fromExperience), 11001);
    }


    public static void openWithBundle(Activity activity, Bundle bundle) {
    }


    public static void noOpWithStatus(Activity activity, int status) {
    }


    public static void openSnoreStepOneForResult(Activity activity, boolean fromExperience) {
        // Shares request code 11001 with openSnoreStepTwoWithFlags. "fromExperience" is passed
        // through unchanged.
        activity.startActivityForResult((new Intent(activity, SnoreStepOneActivity.class)).putExtra("fromExperience", fromExperience), 11001);
    }


    /**
     * The authorization string is sent under "device_auth".
     */
    public static void openAuthorizationDetail(Activity activity, String deviceAuth) {
        activity.startActivity((new Intent(activity, AuthorizationDetailActivity.class)).putExtra("device_auth", deviceAuth));
    }


    /**
     * Builds the same intent as openSnoreReport, then finishes the caller so Back does not return
     * to it.
     */
    @Deprecated
    public static void openSnoreReportAndFinish(Activity activity, int userId) {
        activity.startActivity((new Intent(activity, H5ForSnoreReportActivity.class)).putExtra("title", activity.getResources().getString(R.string.snore_report)).putExtra("url", "https://files.vendor.example/e_bed/goodBedAPP/SnoringReport/newReport.html?userId=" + userId));
        activity.finish();
    }
}
