/*
 * Declares saving and date lookup of weekly sleep records.
 */
package app.sleep.dao;

import com.melderel.zalteno_dongle.sql.entity.SleepWeek;

public interface WeekDao {
    void saveWeek(SleepWeek week);
    SleepWeek findWeek(String date);
}
