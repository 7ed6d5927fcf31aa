/*
 * Stores weekly sleep records in a Realm supplied by the caller. Each write runs in its own
 * transaction. Lookups return a detached copy of the stored record, built field by field.
 * clearWeeks removes every stored week.
 */
package app.sleep.dao.realm;

import com.melderel.zalteno_dongle.sql.entity.SleepWeek;

import app.sleep.dao.WeekDao;
import io.realm.Realm;

import io.realm.ImportFlag;

public class RealmWeekDao implements WeekDao {

    public Realm realm;

    public RealmWeekDao(Realm lm){
        realm = lm;
    }

    public void clearWeeks(){
        realm.beginTransaction();
        realm.delete(SleepWeek.class);
        realm.commitTransaction();
    }

    /**
     * Builds a new unmanaged object from the stored one, so the result stays usable outside the
     * Realm.
     */
    public SleepWeek copyWeek(SleepWeek buttonHour){
        SleepWeek rtBean = new SleepWeek();
        rtBean.setDate(buttonHour.getDate());
        rtBean.setSleepTime(buttonHour.getSleepTime());
        rtBean.setWakeTime(buttonHour.getWakeTime());
        rtBean.setReport(buttonHour.getReport());
        rtBean.setStatistical(buttonHour.getStatistical());
        return rtBean;
    }

    @Override
    public void saveWeek(SleepWeek dayBean) {
        realm.beginTransaction();
        // Inserts the record or replaces the stored one with the same primary key.
        realm.copyToRealmOrUpdate(dayBean, new ImportFlag[0]);
        realm.commitTransaction();
    }

    @Override
    public SleepWeek findWeek(String date) {
        // Takes the first record whose date equals the argument and returns null when none
        // matches.
        SleepWeek bean = (SleepWeek) realm.where(SleepWeek.class).equalTo("date",date).findFirst();
        return bean!=null?copyWeek(bean):null;
    }

}
