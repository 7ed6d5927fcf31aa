package app.sleep.realm;

/**
 * The accessors Realm's annotation processor generates for SleepMonth; SleepMonthRealmProxy
 * implements them over its row.
 */
public interface SleepMonthInterface {
    String realmGet$date();

    void realmSet$date(String value);

    String realmGet$sleepTime();

    void realmSet$sleepTime(String value);

    String realmGet$wakeTime();

    void realmSet$wakeTime(String value);

    String realmGet$report();

    void realmSet$report(String value);

    String realmGet$statistical();

    void realmSet$statistical(String value);
}
