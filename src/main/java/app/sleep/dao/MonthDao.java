/*
 * Declares saving and date lookup of monthly sleep records.
 */
package app.sleep.dao;

import com.melderel.zalteno_dongle.sql.entity.SleepMonth;

public interface MonthDao {
    void saveMonth(SleepMonth month);
    SleepMonth findMonth(String date);
}
