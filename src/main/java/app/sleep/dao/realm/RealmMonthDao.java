/*
 * Stores monthly sleep records in a Realm supplied by the caller. Writes run in their own
 * transaction, and lookups return a detached copy built field by field, so callers do not hold a
 * live Realm object. clearMonths removes every stored month.
 */
package app.sleep.dao.realm;

import com.melderel.zalteno_dongle.sql.entity.SleepMonth;

import app.sleep.dao.MonthDao;
import io.realm.Realm;

import io.realm.ImportFlag;

public class RealmMonthDao implements MonthDao {

    public Realm realm;

    public RealmMonthDao(Realm lm){
        realm = lm;
    }

    public void clearMonths(){
        realm.beginTransaction();
        realm.delete(SleepMonth.class);
        realm.commitTransaction();
    }

    /**
     * Builds a new unmanaged object from the stored one; if copying the date throws, the copy
     * keeps the remaining fields without a date.
     */
    public SleepMonth copyMonth(SleepMonth buttonHour){
        SleepMonth rtBean = new SleepMonth();
        try {
            rtBean.setDate(buttonHour.getDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        rtBean.setSleepTime(buttonHour.getSleepTime());
        rtBean.setWakeTime(buttonHour.getWakeTime());
        rtBean.setReport(buttonHour.getReport());
        rtBean.setStatistical(buttonHour.getStatistical());
        return rtBean;
    }

    @Override
    public void saveMonth(SleepMonth hourBean) {
        realm.beginTransaction();
        // Inserts the record or replaces the stored one with the same primary key.
        realm.copyToRealmOrUpdate(hourBean, new ImportFlag[0]);
        realm.commitTransaction();
    }

    @Override
    public SleepMonth findMonth(String date) {
        // Takes the first record whose date equals the argument and returns null when none
        // matches.
        SleepMonth bean = (SleepMonth) realm.where(SleepMonth.class).equalTo("date",date).findFirst();
        return bean!=null?copyMonth(bean):null;
    }
}
