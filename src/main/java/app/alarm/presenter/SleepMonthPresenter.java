/*
 * Loads one month of sleep records and turns them into chart entries, report lists and summary
 * shares for a ChartDataListener view. A month is chosen through selectMonth, or by onResume from
 * the month_date preference. It is read from the Realm cache through RealmMonthDao when present,
 * and otherwise requested with SleepRequests.getWeeklyReport. A reply with code 198 passed to
 * onDataResponse is shown and then cached. showMonth is the single rendering path for cached and
 * fetched months alike, and clock times are reduced to hours until the next noon to track wake and
 * sleep offsets in shared fields.
 */
package app.alarm.presenter;

import android.content.Context;

import app.badge.SharedPrefs;
import app.badge.AppUtils;
import app.badge.LogUtils;
import app.api.SleepRequests;
import app.api.ValueHolder;
import app.presenter.device.ChartDataListener;
import app.sleep.dao.realm.RealmMonthDao;

import com.github.mikephil.charting.data.Entry;
import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.model.Report;
import com.melderel.zalteno_dongle.sql.entity.SleepMonth;

import io.realm.Realm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.format.DateTimeFormatter;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.joda.time.format.DateTimeFormat;
import org.apache.commons.lang3.StringUtils;

public class SleepMonthPresenter {

	/**
	 * Default Realm instance taken in the constructor; the month DAO reads and saves cached months
	 * through it.
	 */
	public Realm database;
	public RealmMonthDao monthDao;
	public ChartDataListener view;
	public Context context;
	/**
	 * Smallest hours-to-next-noon offset among the month's wake times; setTimeRange seeds it from
	 * the planned wake time and updateMinWakeHour lowers it.
	 */
	public float minWakeHour;
	/**
	 * Largest hours-to-next-noon offset among sleep times, seeded by setTimeRange and raised by
	 * updateMaxSleepHour; a larger offset means an earlier time after noon.
	 */
	public float maxSleepHour;
	/**
	 * Planned times from the month record; showMonth prefixes them with a date and parses them as
	 * HH:mm:ss, while setTimeRange reads only hour and minute.
	 */
	public String sleepTime,wakeTime;
	/**
	 * Month key in yyyy-MM-dd form, the first of the month when set by selectMonth, used for cache
	 * lookups.
	 */
	public String selectedDate="";
	/**
	 * onResume does its work only while this is true and clears it on entry.
	 */
	public boolean resumePending = true;
	public boolean isFirstLoad = true;

	public SleepMonthPresenter(Context context,ChartDataListener view){
		this.context = context;
		this.view = view;
		this.database = Realm.getDefaultInstance();
		this.monthDao = new RealmMonthDao(database);
	}

	/**
	 * Renders a month in three stages: the report list, the per-day duration chart with its axis
	 * range, then the statistics block. The first two share one try, so a JSON failure there skips
	 * the chart but the statistics stage still runs.
	 */
	private void showMonth(SleepMonth sleepMonth) {
		List<Entry> entries = new ArrayList<>();
		ArrayList<String> labels = new ArrayList<>();
		List<Integer> colors = new ArrayList<>();
		String report = sleepMonth.getReport();

		List<Report> reports = null;
		boolean hashaveData = false;
		int days = 0;
		try {
			JSONArray ja = new JSONArray(report);
			reports = new ArrayList<Report>();
			DateTimeFormatter dtf4 = DateTimeFormat.forPattern("yyyy-MM-dd");
			DateTimeFormatter dtf3 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

			sleepTime = sleepMonth.getSleepTime();
			wakeTime = sleepMonth.getWakeTime();
			// Resets both offsets to the planned times before the loop below widens them with each
			// real record.
			setTimeRange(sleepTime,wakeTime);

			// a broken record aborts the whole report list
			for(int k = 0; k < ja.length(); k++){
				Report reportResult = new Report();
				JSONObject obj = ja.getJSONObject(k);
				// Records from data source 3 keep a blank Report, so list positions still match
				// days, but their times are not read.
				if(3 == obj.getInt("data_source")){
					reports.add(reportResult);
					continue;
				}
				String realWakeTime = obj.getString("real_wake_time");
				String realSleepTime = obj.getString("real_sleep_time");
				updateMinWakeHour(realWakeTime);
				updateMaxSleepHour(realSleepTime);
				int dataSource = obj.getInt("data_source");
				int cycleType = obj.getInt("cycle_type");
				String day = obj.getString("day");
				hashaveData = true;
				reportResult.setData_source(dataSource);
				reportResult.setCycle_type(cycleType);
				reportResult.setReal_sleep_time(realSleepTime);
				reportResult.setReal_wake_time(realWakeTime);
				reportResult.setDay(day);
				reports.add(reportResult);
			}
			view.showReports(reports,hashaveData);
			// days counts every record, source 3 ones included, and later divides the statistics
			// counts.
			days = ja.length();
			try {
				// both clock times are placed on the same fixed day to measure the planned sleep span
				String docStartTime = "2021-02-02 "+sleepTime;
				String docEndTime = "2021-02-02 "+wakeTime;
				DateTime dateTime5 =DateTime.parse(docStartTime, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
				DateTime dateTime6 =DateTime.parse(docEndTime, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
				// A wake time earlier than the sleep time means the span crosses midnight: 23:00
				// to 07:00 becomes 480 minutes, 8.0 hours, once the day is added.
				boolean isDue = dateTime6.isBefore(dateTime5);
				if (isDue)
					dateTime6= dateTime6.plusDays(1); //时间+1
				long l = (dateTime6.getMillis() - dateTime5.getMillis()) / 1000L / 60L;
				int time = (int)l;
				BigDecimal bigDecimal = new BigDecimal(time / 60F);
				// Rounded half up to one decimal, so 7.25 hours becomes 7.3.
				float fTime = bigDecimal.setScale(1, RoundingMode.HALF_UP).floatValue();
				// The planned span seeds both bounds, so the axis range includes it; a zero or
				// negative span starts them at 0.
				float maxH = fTime > 0F ? fTime : 0F;
				float minH = fTime > 0F ? fTime : 0F;

				for(int k = 0; k < ja.length(); k++){
					try {
						JSONObject obj = ja.getJSONObject(k);
						String day = obj.getString("day");
						// A label is added for every record before the source check, so labels
						// stay one per record while entries and colors skip some.
						labels.add(DateTime.parse(day, dtf4).toString("MM/dd"));

						try {
							if(3 == obj.getInt("data_source")){
								continue;
							}

							String realWakeTime = obj.getString("real_wake_time");
							String realSleepTime = obj.getString("real_sleep_time");
							DateTime startTimeP = DateTime.parse(realWakeTime, dtf3);
							DateTime startTimeP2 = DateTime.parse(realSleepTime, dtf3);
							// Both times carry full dates, so an overnight sleep needs no extra
							// day here.
							l = (startTimeP.getMillis() - startTimeP2.getMillis());
							time = (int)(l / 1000L / 60L);

							bigDecimal = new BigDecimal(time / 60F);
							fTime = bigDecimal.setScale(1, RoundingMode.HALF_UP).floatValue();
							// Spans below zero or above a full day are left out of the chart and
							// the bounds.
							if (0F > fTime || fTime > 24F) {
								continue;
							}
							if (fTime > maxH) {
								maxH = fTime;
							}
							if (minH > fTime) {
								minH = fTime;
							}
							// Colors are added in step with entries, one per plotted day; a
							// missing cycle_type is drawn as type 1.
							if(obj.has("cycle_type")){
								colors.add(getCycleColor(obj.getInt("cycle_type")));
							}else{
								colors.add(getCycleColor(1));
							}
							// The x value is the record index k, so each point lines up with its
							// label even after skipped days.
							Entry entry = new Entry(k, fTime);
							entries.add(entry);
						}catch (Exception e){
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				view.setDuration(AppUtils.getDaysInMonthFromDate(sleepMonth.getDate()));
				view.showEntries(entries, labels, colors);
				// Only applied when maxH is nonzero and minH is not 24. The top is maxH plus one,
				// rounded half up, plus two, capped at 24 once maxH + 3 exceeds 24; the bottom is
				// minH minus one rounded down, or 0. With maxH 8.6 and minH 6.5 that gives 12 and
				// 5.
				if (maxH != 0 && minH != 24) {
					float mm = maxH + 3 > 24 ? 24 : (new BigDecimal(maxH).add(new BigDecimal(1))).setScale(0, RoundingMode.HALF_UP).floatValue() + 2;
					float nn = minH - 1 > 0 ? (new BigDecimal(minH).subtract(new BigDecimal(1))).setScale(0, RoundingMode.DOWN).floatValue() : 0;
					view.addPoint(mm,nn);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// days is still 0 when the report array was empty or failed in the report loop; the
			// month length of the record's date is then used.
			if(days == 0){
				days = labels.size()==0 ? getMonthDays(sleepMonth.getDate()) : labels.size();
			}
			LogUtils.logDebug("+++monthDays="+days);
			JSONObject sleepStatis = new JSONObject(sleepMonth.getStatistical());

			if(sleepStatis.has("average")){
				// average is in minutes: 455 splits into 7 hours and 35 minutes.
				int sleepavg = sleepStatis.getInt("average");
				int hour =  sleepavg/60;
				int min =  (sleepavg)%60;
				view.setRange(hour,min);
			}else{
				view.setRange(0,0);
			}

			// Each of these keys is required; a missing one throws JSONException and setSchedule
			// is not called.
			int insufficient = sleepStatis.getInt("insufficient");
			int sufficient = sleepStatis.getInt("sufficient");
			int much = sleepStatis.getInt("much");
			int wake_early = sleepStatis.getInt("wake_early");
			int wake_late = sleepStatis.getInt("wake_late");
			int sleep_early = sleepStatis.getInt("sleep_early");
			int sleep_late = sleepStatis.getInt("sleep_late");

			// Each share is count / days * 100, formatted with zero decimals by
			// AppUtils.formatFloat and truncated to int.
			int insufficient_pre = (int)Float.parseFloat(AppUtils.formatFloat(insufficient/(float)days*100f,0));
			int sufficient_pre = (int)Float.parseFloat(AppUtils.formatFloat(sufficient/(float)days*100f,0));
			int much_pre = (int)Float.parseFloat(AppUtils.formatFloat(much/(float)days*100f,0));
			// When much is nonzero and the three shares reach 100 or more, much takes the
			// remainder so they total exactly 100: 34, 33 and 34 become 34, 33 and 33.
			if(much!=0&&100<=(insufficient_pre+sufficient_pre+much_pre)){
				much_pre = 100-insufficient_pre-sufficient_pre;
			}
			view.setSchedule(sleepStatis.getInt("insufficient"),sleepStatis.getInt("sufficient"),sleepStatis.getInt("much"),
					insufficient_pre,sufficient_pre,much_pre,wake_early,wake_late,sleep_early,sleep_late);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a real wake time as yyyy-MM-dd HH:mm...; the part after the 11-character date prefix
	 * becomes hours to the next noon, such as 07:30 giving 12 - 7 - 0.5 = 4.5, and the smallest
	 * value is kept. Parse failures are logged and ignored.
	 */
	private void updateMinWakeHour(String wakeTime) {
		try {
			String wakeHourS = wakeTime.substring(11);
			String[] wakeHourArray = wakeHourS.split(":");
			int hour = Integer.parseInt(wakeHourArray[0]);
			int min = Integer.parseInt(wakeHourArray[1]);
			// Exactly 12:00 counts as 0; any later time counts to the noon a day ahead, so 12:30
			// gives 36 - 12 - 0.5 = 23.5.
			float xTime = hour<=12&&(hour!=12||min<=0)?12-hour:(12+24-hour);
			float sub = Float.parseFloat(AppUtils.formatFloat(min/60f,2));
			xTime-=sub;
			if (xTime<minWakeHour) {
				minWakeHour = xTime;
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the days in the month of a yyyy-MM-dd date through AppUtils; a parse failure or a
	 * result of 0 gives 30.
	 */
	private int getMonthDays(String date) {
		int monthDays = 0;
		try {
			DateTime dt = DateTime.parse(date, DateTimeFormat.forPattern("yyyy-MM-dd"));
			LogUtils.logDebug("++month ="+dt.getMonthOfYear());
			monthDays = AppUtils.getDaysInMonthOfYear(dt.getYear(),dt.getMonthOfYear());
		}catch (Exception e){
			e.printStackTrace();
		}
		return monthDays==0?30:monthDays;
	}

	// hours from the time part of "yyyy-MM-dd HH:mm..." to the next noon
	private float toHourOffset(String timeText) {
		String onlyTime = timeText.substring(11);
		String[] arr = onlyTime.split(":");
		int hour = Integer.parseInt(arr[0]);
		int min = Integer.parseInt(arr[1]);
		// Same noon offset as the update methods: 23:15 gives 36 - 23 - 0.25 = 12.75.
		float start = hour <= 12 && (hour != 12 || min <= 0) ? (12 - hour) : (12 + 24 - hour);
		float diff =  Float.parseFloat(AppUtils.formatFloat(min / 60F, 2));
		return start - diff;
	}

	/**
	 * The first call always requests the month stored under month_date from the server; later
	 * calls show the cached Realm copy when one exists and request only otherwise.
	 */
	public void onResume(){
		if(!resumePending){
			return;
		}
		resumePending = false;
		if(isFirstLoad){
			isFirstLoad = false;
			selectedDate = (String) SharedPrefs.get(context, "month_date","");
			LogUtils.logDebug("++month onresume1 date ="+selectedDate);
			view.showTitle("");
			SleepRequests.getWeeklyReport(context, (String)SharedPrefs.get(context, "loginname", ""), selectedDate);
		}else{
			selectedDate = (String) SharedPrefs.get(context, "month_date","");
			LogUtils.logDebug("++month onresume2 date ="+selectedDate);
			SleepMonth month = monthDao.findMonth(selectedDate);
			if(month != null){
				showMonth(month);
			}else{
				view.showTitle("");
				SleepRequests.getWeeklyReport(context, (String)SharedPrefs.get(context, "loginname", ""), selectedDate);
			}
		}

	}

	/**
	 * Called with a real sleep time; same noon-offset conversion as updateMinWakeHour, but the
	 * largest value is kept, so 21:00 (15) wins over 23:00 (13).
	 */
	private void updateMaxSleepHour(String wakeTime) {
		try {
			String wakeHourS = wakeTime.substring(11);
			String[] wakeHourArray = wakeHourS.split(":");
			int hour = Integer.parseInt(wakeHourArray[0]);
			int min = Integer.parseInt(wakeHourArray[1]);
			float xTime = hour<=12 && (hour!=12||min<=0)? (12 - hour) : (12 + 24 - hour);
			float sub = Float.parseFloat(AppUtils.formatFloat(min / 60F, 2));
			xTime -=sub;
			if (xTime>maxSleepHour) {
				maxSleepHour = xTime;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Clears the chart first; a nonzero count makes the view reload and stops here, otherwise the
	 * data string is parsed as a month object.
	 */
	private void handleMonthResponse(ValueHolder retData){

		String jsonArrData = null;
		try {
			view.clearChart();
			if(retData.getCount()!= 0){
				view.reloadChart();
				return;
			}

			jsonArrData = (String) retData.getData();
			JSONObject jsonObj = new JSONObject(jsonArrData);
			SleepMonth sleepMonth = new SleepMonth();
			// Fields are read in order, so a missing key leaves it and every later field unset;
			// the month is still shown, and saved only when a non-empty date was read.
			try {
				sleepMonth.setDate(jsonObj.getString("date"));
				sleepMonth.setReport(jsonObj.getString("report"));
				sleepMonth.setStatistical(jsonObj.getString("statistical"));
				sleepMonth.setSleepTime(jsonObj.getString("sleep_time"));
				sleepMonth.setWakeTime(jsonObj.getString("wake_time"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtils.logDebug("++sleep month="+sleepMonth.toString());
			showMonth(sleepMonth);
			if(!StringUtils.isEmpty(sleepMonth.getDate())){
				LogUtils.logDebug("++month save"+sleepMonth.toString());
				monthDao.saveMonth(sleepMonth);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only code 198 is routed to handleMonthResponse; other codes are ignored here.
	 */
	public void onDataResponse(ValueHolder retData){
		try {
			if(retData.getCode() == 198){
				handleMonthResponse(retData);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Cycle types -1, 0 and 2 get their own colors; every other value, 1 included, uses mid blue.
	 */
	private Integer getCycleColor(int cycleType) {
		if (cycleType == -1) {
			return context.getResources().getColor(R.color.report_line_yellow);
		}else if(cycleType == 0){
			return context.getResources().getColor(R.color.report_blue_shallow);
		}else if(cycleType == 2){
			return context.getResources().getColor(R.color.report_blue_dark);
		}
		return context.getResources().getColor(R.color.report_blue_mid);
	}

	/**
	 * Reads planned times as HH:mm with no date part and resets both offsets, such as sleep 22:30
	 * giving maxSleepHour 13.5 and wake 07:00 giving minWakeHour 5. Only number-format failures
	 * are caught here.
	 */
	private void setTimeRange(String sleepTime, String wakeTime) {
		try {
			String[] arr = sleepTime.split(":");
			int hour = Integer.parseInt(arr[0]);
			int min = Integer.parseInt(arr[1]);
			float start = hour <= 12 && (hour != 12 || min <= 0) ? (12 - hour) : (12 + 24 - hour);
			float diff =  Float.parseFloat(AppUtils.formatFloat(min / 60F, 2));
			maxSleepHour = start - diff;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			String[] arr = wakeTime.split(":");
			int hour = Integer.parseInt(arr[0]);
			int min = Integer.parseInt(arr[1]);
			float start = hour <= 12 && (hour != 12 || min <= 0) ? (12 - hour) : (12 + 24 - hour);
			float diff =  Float.parseFloat(AppUtils.formatFloat(min / 60F, 2));
			minWakeHour = start - diff;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public String getSelectedDate() {
		return selectedDate;
	}

	/**
	 * Keeps the first 10 characters, the yyyy-MM-dd part; shorter input throws.
	 */
	public void setDate(String date) {
		selectedDate = date.substring(0, 10);
		LogUtils.logDebug("+++++");
		view.showHint(selectedDate);
	}

	/**
	 * Builds yyyy-MM-01 with a zero-padded month, so 3 becomes 03, and stores it under month_date,
	 * where onResume reads it back.
	 */
	public void selectMonth(String year, int month) {
		String s="";
		if(month<10){
			s = "0" + month;
		}else{
			s+= month;
		}
		selectedDate = year + "-"+s+"-01";
		SharedPrefs.put(context,"month_date",selectedDate);
		LogUtils.logDebug("+++++++++++++++++requestDay"+selectedDate);

		String[] arr = selectedDate.split("-");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.parseInt(arr[0]));
		// Calendar months start at 0, hence the minus one; the time of day stays the current time.
		calendar.set(Calendar.MONTH, Integer.parseInt(arr[1]) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		Date date = calendar.getTime();
		view.setDate(date);

		LogUtils.logDebug("++month select param="+selectedDate);
		SleepMonth month2 = monthDao.findMonth(selectedDate);
		LogUtils.logDebug("++sleep month "+(month2==null));
		// A missing or dateless cached month is requested from the server with the same date; a
		// failure there clears the chart.
		if(month2 == null || StringUtils.isEmpty(month2.getDate())){
			try {
				view.showTitle("");
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				SleepRequests.getWeeklyReport(context, (String)SharedPrefs.get(context, "loginname", ""), simpleDateFormat.format(calendar.getTime()));
			} catch (Exception exception) {
				view.clearChart();
				exception.printStackTrace();
			}
		}else{
			LogUtils.logDebug("++sleep month ="+month2.toString());
			showMonth(month2);
		}
	}

}
