/*
 * Maps the SleepWeek model onto a Realm table whose primary key is the string column date, and
 * moves its values between Java objects, JSON and native table rows. SleepWeekColumnInfo resolves
 * each field's column index from the schema once, and every accessor and bulk writer reads and
 * writes rows through those indexes, so they must stay in step with the schema built by
 * createExpectedObjectSchemaInfo. A managed proxy is built only while the thread-local object
 * context holds a realm, row and column info, which realm$injectObjectContext copies; callers set
 * that context, construct the proxy, then clear it. The insert, insertOrUpdate and update-mode
 * JSON and copy paths look up an existing row by date first, then reuse, overwrite or reject it.
 */
package app.sleep.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melderel.zalteno_dongle.sql.entity.SleepWeek;

import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

import io.realm.BaseRealm;
import io.realm.ImportFlag;
import io.realm.ProxyState;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepWeekRealmProxy extends SleepWeek
        implements RealmObjectProxy, SleepWeekRealmInterface {
    /**
     * Holds the native column index of each SleepWeek field, resolved by name from the schema, so
     * accessors can address a row's cells without looking names up on every call.
     */
    public static final class SleepWeekColumnInfo extends ColumnInfo {
        public long dateIndex;
        public long sleepTimeIndex;
        public long wakeTimeIndex;
        public long reportIndex;
        public long statisticalIndex;
        public long showSamplesIndex;
        /**
         * Taken from the schema's highest column index, not from the count of fields here; copy
         * and update pass it to OsObjectBuilder to size the row being built.
         */
        public long columnCount;

        public SleepWeekColumnInfo(OsSchemaInfo schemaInfo) {
            // Six is the number of columns registered below; the base class uses it as the
            // capacity of its column map.
            super(6);
            // The lookup key must equal the table name used in createExpectedObjectSchemaInfo and
            // getTableName, or the columns would not be found.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("SleepWeek");
            // Each call gets the Java field name and the stored column name; only show_samples
            // keeps a stored name that differs in style from the getter suffix, and both sides use
            // the same spelling.
            this.dateIndex = this.addColumnDetails("date", "date", objectSchemaInfo);
            this.sleepTimeIndex = this.addColumnDetails("sleepTime", "sleepTime", objectSchemaInfo);
            this.wakeTimeIndex = this.addColumnDetails("wakeTime", "wakeTime", objectSchemaInfo);
            this.reportIndex = this.addColumnDetails("report", "report", objectSchemaInfo);
            this.statisticalIndex = this.addColumnDetails("statistical", "statistical", objectSchemaInfo);
            this.showSamplesIndex = this.addColumnDetails("show_samples", "show_samples", objectSchemaInfo);
            this.columnCount = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor used by copy(boolean): the base class copies its own state, then the
         * index fields are copied one by one.
         */
        public SleepWeekColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            this.copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new SleepWeekColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            SleepWeekColumnInfo src = (SleepWeekColumnInfo)rawSrc;
            SleepWeekColumnInfo dst = (SleepWeekColumnInfo)rawDst;
            dst.dateIndex = src.dateIndex;
            dst.sleepTimeIndex = src.sleepTimeIndex;
            dst.wakeTimeIndex = src.wakeTimeIndex;
            dst.reportIndex = src.reportIndex;
            dst.statisticalIndex = src.statisticalIndex;
            dst.showSamplesIndex = src.showSamplesIndex;
            dst.columnCount = src.columnCount;
        }
    }

    /**
     * Holds the model's table name as a constant for callers that need it at compile time.
     */
    public static final class ClassName {
        public static final String className = "SleepWeek";
    }

    /**
     * Built once when the class loads and handed out unchanged by getExpectedObjectSchemaInfo.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Set only by realm$injectObjectContext; the accessors dereference it, so it must be set
     * before any getter or setter runs.
     */
    public SleepWeekColumnInfo columnInfo;
    /**
     * Tracks the realm, row and construction phase of this proxy; it stays null until
     * realm$injectObjectContext runs, which lets that method run its setup only once.
     */
    public ProxyState<SleepWeek> proxyState;

    /**
     * Marks construction finished, so setter calls made after this point take the managed branch
     * and write straight to the row instead of the default-value branch.
     */
    public SleepWeekRealmProxy() {
        this.proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        // Reads the context that createFromRow, copyOrUpdate and createOrUpdateUsingJsonObject
        // fill just before they construct a proxy and clear right after; a proxy built outside
        // that window gets whatever the context holds at that time.
        BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        this.columnInfo = (SleepWeekColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<>(this);
        proxyState.setRealm(context.getRealm());
        proxyState.setRow(context.getRow());
        // The default-value flag and excluded fields decide how setters behave while the object is
        // still under construction.
        proxyState.setAcceptDefaultValue(context.getAcceptDefaultValue());
        proxyState.setExcludeFields(context.getExcludeFields());
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    @Override
    public String realmGet$date() {
        this.proxyState.getRealm().checkIfValid();
        return this.proxyState.getRow().getString(this.columnInfo.dateIndex);
    }

    @Override
    public void realmSet$date(String value) {
        if (this.proxyState.isUnderConstruction()) {
            return;
        }
        this.proxyState.getRealm().checkIfValid();
        // The validity check runs first, so a closed realm fails with its own error before this
        // message is thrown.
        throw new RealmException("Primary key field 'date' cannot be changed after object was created.");
    }

    @Override
    public String realmGet$sleepTime() {
        this.proxyState.getRealm().checkIfValid();
        return this.proxyState.getRow().getString(this.columnInfo.sleepTimeIndex);
    }

    @Override
    public void realmSet$sleepTime(String value) {
        if (this.proxyState.isUnderConstruction()) {
            // When defaults are not accepted, values set by field initializers in the model's
            // constructor are dropped and the row keeps what it was created with.
            if (!this.proxyState.getAcceptDefaultValue()) {
                return;
            }

            // During construction the write goes through the table with a trailing true flag,
            // marking it as a default value rather than a normal change.
            Row row = this.proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.sleepTimeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(this.columnInfo.sleepTimeIndex, row.getIndex(), value, true);
            }
        } else {
            // After construction the realm must be open and on this thread before the row is
            // changed.
            this.proxyState.getRealm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow().setNull(this.columnInfo.sleepTimeIndex);
            } else {
                this.proxyState.getRow().setString(this.columnInfo.sleepTimeIndex, value);
            }
        }
    }

    @Override
    public String realmGet$wakeTime() {
        this.proxyState.getRealm().checkIfValid();
        return this.proxyState.getRow().getString(this.columnInfo.wakeTimeIndex);
    }

    @Override
    public void realmSet$wakeTime(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue()) {
                return;
            }

            Row row = this.proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.wakeTimeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(this.columnInfo.wakeTimeIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow().setNull(this.columnInfo.wakeTimeIndex);
            } else {
                this.proxyState.getRow().setString(this.columnInfo.wakeTimeIndex, value);
            }
        }
    }

    @Override
    public String realmGet$report() {
        this.proxyState.getRealm().checkIfValid();
        return this.proxyState.getRow().getString(this.columnInfo.reportIndex);
    }

    @Override
    public void realmSet$report(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue()) {
                return;
            }

            Row row = this.proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.reportIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(this.columnInfo.reportIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow().setNull(this.columnInfo.reportIndex);
            } else {
                this.proxyState.getRow().setString(this.columnInfo.reportIndex, value);
            }
        }
    }

    @Override
    public String realmGet$statistical() {
        this.proxyState.getRealm().checkIfValid();
        return this.proxyState.getRow().getString(this.columnInfo.statisticalIndex);
    }

    @Override
    public void realmSet$statistical(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue()) {
                return;
            }

            Row row = this.proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(this.columnInfo.statisticalIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(this.columnInfo.statisticalIndex, row.getIndex(), value, true);
            }
        } else {
            this.proxyState.getRealm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow().setNull(this.columnInfo.statisticalIndex);
            } else {
                this.proxyState.getRow().setString(this.columnInfo.statisticalIndex, value);
            }
        }
    }

    @Override
    public boolean realmGet$show_samples() {
        this.proxyState.getRealm().checkIfValid();
        return this.proxyState.getRow().getBoolean(this.columnInfo.showSamplesIndex);
    }

    @Override
    public void realmSet$show_samples(boolean value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue()) {
                return;
            }

            Row row = this.proxyState.getRow();
            // Default-value write during construction, flagged with the trailing true.
            row.getTable().setBoolean(this.columnInfo.showSamplesIndex, row.getIndex(), value, true);
        } else {
            this.proxyState.getRealm().checkIfValid();
            this.proxyState.getRow().setBoolean(this.columnInfo.showSamplesIndex, value);
        }
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a fresh index map for the given schema; the indexes depend on that schema, so they
     * are not cached here.
     */
    public static SleepWeekColumnInfo getInitColumnInfo(OsSchemaInfo schemaInfo) {
        return new SleepWeekColumnInfo(schemaInfo);
    }

    /**
     * Builds or updates a managed SleepWeek from a JSON object; it must run inside a write
     * transaction on the given realm. Only keys present in the JSON are applied, so absent fields
     * keep their stored or default values, while explicit JSON nulls clear string fields.
     */
    public static SleepWeek createOrUpdateUsingJsonObject(Realm cacheManager, JSONObject json, boolean update) throws JSONException {
        // No field is excluded from default handling in either creation path below.
        List excludeFields = Collections.emptyList();
        SleepWeekRealmProxy obj = null;
        boolean json_had_date = false;
        // In update mode a row whose date matches the JSON value, or the first row with a null
        // date when the JSON date is null, is reused instead of creating a new one.
        if (update) {
            Table table = cacheManager.getTable(SleepWeek.class);
            long pkColumnIndex = ((SleepWeekColumnInfo) cacheManager.getSchema().getColumnInfo(SleepWeek.class)).dateIndex;
            long rowIndex = -1L;
            // isNull is true both for a missing date key and for an explicit null, so a JSON
            // object without date looks for the null-keyed row here.
            if (json.isNull("date")) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("date"));
            }

            // -1 means no matching row; obj then stays null and the create branch below runs.
            if (rowIndex != -1L) {
                BaseRealm.RealmObjectContext ctx = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();

                try {
                    // The trailing false and empty list disable default values and exclusions, so
                    // the proxy binds to the existing row without touching its cells.
                    ctx.set(cacheManager, table.getUncheckedRow(rowIndex), cacheManager.getSchema().getColumnInfo(SleepWeek.class), false, Collections.emptyList());
                    obj = new SleepWeekRealmProxy();
                } finally {
                    // Clearing in finally keeps the thread-local context from leaking into the
                    // next proxy built on this thread, even when construction throws.
                    ctx.clear();
                }
            }
        }

        // Reached when update is false or no row matched; creation requires the date key to be
        // present, though its value may be null.
        if (obj == null) {
            if (json.has("date")) {
                json_had_date = true;
            }

            if (json_had_date) {
                if (json.isNull("date")) {
                    obj = (SleepWeekRealmProxy) cacheManager.createObjectInternal(SleepWeek.class, null, true, excludeFields);
                } else {
                    obj = (SleepWeekRealmProxy) cacheManager.createObjectInternal(SleepWeek.class, json.getString("date"), true, excludeFields);
                }
            } else {
                // For example {"sleepTime":"23:00"} with update false ends here, and in update
                // mode ends here when no null-keyed row exists.
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'date'.");
            }
        }
        // Each optional field follows one rule: key absent leaves the value untouched, JSON null
        // stores null, any other value is read with getString.
        if (json.has("sleepTime")) {
            if (json.isNull("sleepTime")) {
                ((SleepWeekRealmInterface) obj).realmSet$sleepTime((String) null);
            } else {
                ((SleepWeekRealmInterface) obj).realmSet$sleepTime((String) json.getString("sleepTime"));
            }
        }
        if (json.has("wakeTime")) {
            if (json.isNull("wakeTime")) {
                ((SleepWeekRealmInterface) obj).realmSet$wakeTime((String) null);
            } else {
                ((SleepWeekRealmInterface) obj).realmSet$wakeTime((String) json.getString("wakeTime"));
            }
        }
        if (json.has("report")) {
            if (json.isNull("report")) {
                ((SleepWeekRealmInterface) obj).realmSet$report((String) null);
            } else {
                ((SleepWeekRealmInterface) obj).realmSet$report((String) json.getString("report"));
            }
        }
        if (json.has("statistical")) {
            if (json.isNull("statistical")) {
                ((SleepWeekRealmInterface) obj).realmSet$statistical((String) null);
            } else {
                ((SleepWeekRealmInterface) obj).realmSet$statistical((String) json.getString("statistical"));
            }
        }
        // show_samples is required in the schema, so an explicit null is rejected; the row may
        // already be created at this point, and the transaction is left to the caller.
        if (json.has("show_samples")) {
            if (json.isNull("show_samples")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'show_samples' to null.");
            } else {
                ((SleepWeekRealmInterface) obj).realmSet$show_samples(json.getBoolean("show_samples"));
            }
        }

        return (SleepWeek) obj;
    }

    @TargetApi(11)
    public static SleepWeek createUsingJsonStream(Realm cacheManager, JsonReader reader) throws IOException {
        // The object is plain and unmanaged, so the setters below just fill its fields.
        SleepWeek obj = new SleepWeek();
        boolean json_has_date = false;
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("date")) {
                // A JSON null must be consumed with skipValue before the next name can be read.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SleepWeekRealmInterface) obj).realmSet$date((String) null);
                } else {
                    ((SleepWeekRealmInterface) obj).realmSet$date((String) reader.nextString());
                }
                // Set even when the value was null, because a null primary key is allowed; only a
                // missing key is rejected below.
                json_has_date = true;
            } else if (name.equals("sleepTime")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SleepWeekRealmInterface) obj).realmSet$sleepTime((String) null);
                } else {
                    ((SleepWeekRealmInterface) obj).realmSet$sleepTime((String) reader.nextString());
                }
            } else if (name.equals("wakeTime")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SleepWeekRealmInterface) obj).realmSet$wakeTime((String) null);
                } else {
                    ((SleepWeekRealmInterface) obj).realmSet$wakeTime((String) reader.nextString());
                }
            } else if (name.equals("report")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SleepWeekRealmInterface) obj).realmSet$report((String) null);
                } else {
                    ((SleepWeekRealmInterface) obj).realmSet$report((String) reader.nextString());
                }
            } else if (name.equals("statistical")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((SleepWeekRealmInterface) obj).realmSet$statistical((String) null);
                } else {
                    ((SleepWeekRealmInterface) obj).realmSet$statistical((String) reader.nextString());
                }
            } else if (name.equals("show_samples")) {
                // The null token is consumed before throwing, but the reader is left mid-object.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'show_samples' to null.");
                }

                ((SleepWeekRealmInterface) obj).realmSet$show_samples(reader.nextBoolean());
            } else {
                // Unknown keys are skipped, including nested objects or arrays, so extra JSON
                // fields do not fail the import.
                reader.skipValue();
            }
        }

        reader.endObject();
        // Checked after endObject, so the whole object has been consumed before a missing key is
        // reported.
        if (!json_has_date) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'date'.");
        } else {
            // copyToRealm, not copyToRealmOrUpdate, so an existing row with the same date causes a
            // duplicate-key failure there.
            return (SleepWeek) cacheManager.copyToRealm((RealmModel) obj);
        }
    }

    /**
     * Writes one object as a new row and returns its row index, recording object to index in
     * cache; it creates no proxy.
     */
    public static long insert(Realm realm, SleepWeek object, Map<RealmModel, Long> cache) {
        // An object already managed by a realm at the same path already has a row, so its index is
        // returned and nothing is written or cached.
        if (object instanceof RealmObjectProxy && null != ((RealmObjectProxy) object).realmGet$proxyState().getRealm() && ((RealmObjectProxy) object).realmGet$proxyState().getRealm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow().getIndex();
        } else {
            Table table = realm.getTable(SleepWeek.class);
            long tableNativePtr = table.getNativePtr();
            SleepWeekColumnInfo columnInfo = (SleepWeekColumnInfo) realm.getSchema().getColumnInfo(SleepWeek.class);
            long pkColumnIndex = columnInfo.dateIndex;
            long rowIndex = -1L;
            Object primaryKeyValue = ((SleepWeekRealmInterface) object).realmGet$date();
            // The key is looked up first so a duplicate date can be reported before any cell is
            // written.
            if (primaryKeyValue == null) {
                rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
            } else {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, (String) primaryKeyValue);
            }

            // For example date "2024-W05" absent from the table creates a row holding only that
            // key; if present the call throws instead.
            if (rowIndex == -1L) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
            } else {
                // Throws, so the code after this branch only runs when a new row was created.
                Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
            }

            // Recorded before the cells are filled, so the object is known to have a row even if a
            // later write throws.
            cache.put(object, rowIndex);
            // Null strings are skipped rather than written, leaving the new row's cell as it was
            // created.
            String realmGet$sleepTime = ((SleepWeekRealmInterface) object).realmGet$sleepTime();
            if (realmGet$sleepTime != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.sleepTimeIndex, rowIndex, realmGet$sleepTime, false);
            }

            String realmGet$wakeTime = ((SleepWeekRealmInterface) object).realmGet$wakeTime();
            if (realmGet$wakeTime != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.wakeTimeIndex, rowIndex, realmGet$wakeTime, false);
            }

            String realmGet$report = ((SleepWeekRealmInterface) object).realmGet$report();
            if (realmGet$report != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.reportIndex, rowIndex, realmGet$report, false);
            }

            String realmGet$statistical = ((SleepWeekRealmInterface) object).realmGet$statistical();
            if (realmGet$statistical != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.statisticalIndex, rowIndex, realmGet$statistical, false);
            }

            // The boolean has no null case and is always written.
            Table.nativeSetBoolean(tableNativePtr, columnInfo.showSamplesIndex, rowIndex, ((SleepWeekRealmInterface) object).realmGet$show_samples(), false);
            return rowIndex;
        }
    }

    /**
     * Bulk form of insert that reads the table, native pointer and column info once for the whole
     * iterator.
     */
    public static void insertList(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(SleepWeek.class);
        long tableNativePtr = table.getNativePtr();
        SleepWeekColumnInfo columnInfo = (SleepWeekColumnInfo) realm.getSchema().getColumnInfo(SleepWeek.class);
        long pkColumnIndex = columnInfo.dateIndex;

        while (objects.hasNext()) {
            SleepWeek object = (SleepWeek) objects.next();
            // Objects already in cache are skipped, so the same instance appearing twice is
            // inserted once.
            if (!cache.containsKey(object)) {
                // Managed objects from the same realm path are only recorded with their row index.
                if (object instanceof RealmObjectProxy && null != ((RealmObjectProxy) object).realmGet$proxyState().getRealm() && ((RealmObjectProxy) object).realmGet$proxyState().getRealm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow().getIndex());
                } else {
                    long rowIndex = -1L;
                    Object primaryKeyValue = ((SleepWeekRealmInterface) object).realmGet$date();
                    if (primaryKeyValue == null) {
                        rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                    } else {
                        rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, (String) primaryKeyValue);
                    }

                    if (rowIndex == -1L) {
                        rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                    } else {
                        Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                    }

                    cache.put(object, rowIndex);
                    String realmGet$sleepTime = ((SleepWeekRealmInterface) object).realmGet$sleepTime();
                    if (realmGet$sleepTime != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.sleepTimeIndex, rowIndex, realmGet$sleepTime, false);
                    }

                    String realmGet$wakeTime = ((SleepWeekRealmInterface) object).realmGet$wakeTime();
                    if (realmGet$wakeTime != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.wakeTimeIndex, rowIndex, realmGet$wakeTime, false);
                    }

                    String realmGet$report = ((SleepWeekRealmInterface) object).realmGet$report();
                    if (realmGet$report != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.reportIndex, rowIndex, realmGet$report, false);
                    }

                    String realmGet$statistical = ((SleepWeekRealmInterface) object).realmGet$statistical();
                    if (realmGet$statistical != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.statisticalIndex, rowIndex, realmGet$statistical, false);
                    }

                    Table.nativeSetBoolean(tableNativePtr, columnInfo.showSamplesIndex, rowIndex, ((SleepWeekRealmInterface) object).realmGet$show_samples(), false);
                }
            }
        }

    }

    /**
     * Like insert, but a row with the same date is overwritten instead of rejected, and every
     * column is written.
     */
    public static long insertOrUpdate(Realm realm, SleepWeek object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && null != ((RealmObjectProxy) object).realmGet$proxyState().getRealm() && ((RealmObjectProxy) object).realmGet$proxyState().getRealm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow().getIndex();
        } else {
            Table table = realm.getTable(SleepWeek.class);
            long tableNativePtr = table.getNativePtr();
            SleepWeekColumnInfo columnInfo = (SleepWeekColumnInfo) realm.getSchema().getColumnInfo(SleepWeek.class);
            long pkColumnIndex = columnInfo.dateIndex;
            Object primaryKeyValue = ((SleepWeekRealmInterface) object).realmGet$date();
            long rowIndex = -1L;
            if (primaryKeyValue == null) {
                rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
            } else {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, (String) primaryKeyValue);
            }

            // Unlike insert there is no else branch: a found row is reused and its cells replaced.
            if (rowIndex == -1L) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
            }

            // Recorded before cells are filled, as in insert.
            cache.put(object, rowIndex);
            String realmGet$sleepTime = ((SleepWeekRealmInterface) object).realmGet$sleepTime();
            if (realmGet$sleepTime != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.sleepTimeIndex, rowIndex, realmGet$sleepTime, false);
            } else {
                // Nulls are written explicitly here, because the row may be an existing one whose
                // old value must be cleared; for example a stored report becomes null when the
                // object's report is null.
                Table.nativeSetNull(tableNativePtr, columnInfo.sleepTimeIndex, rowIndex, false);
            }

            String realmGet$wakeTime = ((SleepWeekRealmInterface) object).realmGet$wakeTime();
            if (realmGet$wakeTime != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.wakeTimeIndex, rowIndex, realmGet$wakeTime, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.wakeTimeIndex, rowIndex, false);
            }

            String realmGet$report = ((SleepWeekRealmInterface) object).realmGet$report();
            if (realmGet$report != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.reportIndex, rowIndex, realmGet$report, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.reportIndex, rowIndex, false);
            }

            String realmGet$statistical = ((SleepWeekRealmInterface) object).realmGet$statistical();
            if (realmGet$statistical != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.statisticalIndex, rowIndex, realmGet$statistical, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.statisticalIndex, rowIndex, false);
            }

            Table.nativeSetBoolean(tableNativePtr, columnInfo.showSamplesIndex, rowIndex, ((SleepWeekRealmInterface) object).realmGet$show_samples(), false);
            return rowIndex;
        }
    }

    /**
     * Bulk form of insertOrUpdate, sharing one lookup of table and column info across the
     * iterator.
     */
    public static void insertOrUpdateList(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(SleepWeek.class);
        long tableNativePtr = table.getNativePtr();
        SleepWeekColumnInfo columnInfo = (SleepWeekColumnInfo) realm.getSchema().getColumnInfo(SleepWeek.class);
        long pkColumnIndex = columnInfo.dateIndex;

        while (objects.hasNext()) {
            SleepWeek object = (SleepWeek) objects.next();
            // Objects already in cache are skipped, so a repeated instance is written once;
            // managed objects of the same realm path are only recorded.
            if (!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && null != ((RealmObjectProxy) object).realmGet$proxyState().getRealm() && ((RealmObjectProxy) object).realmGet$proxyState().getRealm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow().getIndex());
                } else {
                    Object primaryKeyValue = ((SleepWeekRealmInterface) object).realmGet$date();
                    long rowIndex = -1L;
                    if (primaryKeyValue == null) {
                        rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                    } else {
                        rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, (String) primaryKeyValue);
                    }

                    if (rowIndex == -1L) {
                        rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                    }

                    cache.put(object, rowIndex);
                    String realmGet$sleepTime = ((SleepWeekRealmInterface) object).realmGet$sleepTime();
                    if (realmGet$sleepTime != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.sleepTimeIndex, rowIndex, realmGet$sleepTime, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.sleepTimeIndex, rowIndex, false);
                    }

                    String realmGet$wakeTime = ((SleepWeekRealmInterface) object).realmGet$wakeTime();
                    if (realmGet$wakeTime != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.wakeTimeIndex, rowIndex, realmGet$wakeTime, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.wakeTimeIndex, rowIndex, false);
                    }

                    String realmGet$report = ((SleepWeekRealmInterface) object).realmGet$report();
                    if (realmGet$report != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.reportIndex, rowIndex, realmGet$report, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.reportIndex, rowIndex, false);
                    }

                    String realmGet$statistical = ((SleepWeekRealmInterface) object).realmGet$statistical();
                    if (realmGet$statistical != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.statisticalIndex, rowIndex, realmGet$statistical, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.statisticalIndex, rowIndex, false);
                    }

                    Table.nativeSetBoolean(tableNativePtr, columnInfo.showSamplesIndex, rowIndex, ((SleepWeekRealmInterface) object).realmGet$show_samples(), false);
                }
            }
        }

    }

    /**
     * Wraps an existing row in a proxy by filling the thread-local context just long enough for
     * the constructor to pick it up through realm$injectObjectContext.
     */
    public static SleepWeekRealmProxy createFromRow(BaseRealm realm, Row row) {
        BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        context.set(realm, row, realm.getSchema().getColumnInfo(SleepWeek.class), false, Collections.emptyList());
        SleepWeekRealmProxy obj = new SleepWeekRealmProxy();
        // Cleared right after construction so the next object built on this thread does not bind
        // to this row.
        context.clear();
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || SleepWeekRealmProxy.class != o.getClass()) {
            return false;
        }
        SleepWeekRealmProxy other = (SleepWeekRealmProxy) o;
        // A null path on one side is equal only to a null path on the other, and the same goes for
        // table names below.
        String realmName = this.proxyState.getRealm().getPath();
        String otherRealmName = other.proxyState.getRealm().getPath();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) {
            return false;
        }
        String tableName = this.proxyState.getRow().getTable().getName();
        String otherTableName = other.proxyState.getRow().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
            return false;
        }
        // Only the row index is compared, so a proxy equals another proxy of the same row even if
        // one was read before a change.
        return this.proxyState.getRow().getIndex() == other.proxyState.getRow().getIndex();
    }

    @Override
    public int hashCode() {
        String realmName = this.proxyState.getRealm().getPath();
        String tableName = this.proxyState.getRow().getTable().getName();
        long rowIndex = this.proxyState.getRow().getIndex();
        int result = 17;
        result = 31 * result + (realmName != null ? realmName.hashCode() : 0);
        result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XOR of its halves; for row index 5 the high half
        // is 0, so 5 is added unchanged.
        result = 31 * result + (int)(rowIndex ^ rowIndex >>> 32);
        return result;
    }

    public static String getTableName() {
        return "SleepWeek";
    }

    /**
     * Describes the table Realm expects for SleepWeek; the arguments after type are primary key,
     * indexed and required, in that order.
     */
    public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Six persisted properties and no computed ones, matching the six columns resolved in
        // SleepWeekColumnInfo.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("SleepWeek", 6, 0);
        // date is the primary key and indexed but not required, which is why null keys are looked
        // up with findFirstNull throughout.
        builder.addPersistedProperty("date", RealmFieldType.STRING, true, true, false);
        builder.addPersistedProperty("sleepTime", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("wakeTime", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("report", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("statistical", RealmFieldType.STRING, false, false, false);
        // show_samples is the only required property, matching the null checks in both JSON
        // readers.
        builder.addPersistedProperty("show_samples", RealmFieldType.BOOLEAN, false, false, true);
        return builder.build();
    }

    /**
     * Returns a managed SleepWeek for the given object: the same object when it already belongs to
     * this realm, a cached proxy when one was made earlier in this call, else an updated existing
     * row or a new copy.
     */
    public static SleepWeek copyOrUpdate(Realm realm, SleepWeekColumnInfo columnInfo, SleepWeek object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm() != null) {
                BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm();
                // A managed object from a realm on another thread cannot be read here, so it is
                // rejected before any work.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }

                // Same thread and same path means the object is already managed here, so it is
                // returned unchanged and the cache is not consulted.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }

        BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        // The cache maps source objects to proxies created earlier in the same operation, so one
        // source object yields one proxy.
        RealmObjectProxy cached = (RealmObjectProxy) cache.get(object);
        if (cached != null) {
            return (SleepWeek) cached;
        } else {
            SleepWeekRealmProxy obj = null;
            if (update) {
                Table table = realm.getTable(SleepWeek.class);
                long pkColumnIndex = columnInfo.dateIndex;
                long rowIndex = -1L;
                Object primaryKeyValue;
                // A null date finds the first null-keyed row; otherwise the exact key string is
                // searched.
                if ((primaryKeyValue = ((SleepWeekRealmInterface) object).realmGet$date()) == null) {
                    rowIndex = table.findFirstNull(pkColumnIndex);
                } else {
                    rowIndex = table.findFirstString(pkColumnIndex, (String) primaryKeyValue);
                }

                // No row with this key turns the call into a plain copy, so update mode still
                // creates missing rows.
                if (rowIndex == -1L) {
                    update = false;
                } else {
                    try {
                        // The proxy binds to the found row with defaults disabled and is cached
                        // before update writes into it.
                        context.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.emptyList());
                        obj = new SleepWeekRealmProxy();
                        cache.put(object, obj);
                    } finally {
                        context.clear();
                    }
                }
            }

            // update receives the proxy bound to the existing row; copy builds a new row from the
            // source object.
            return update ? update(realm, columnInfo, obj, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Creates a new row holding all six values of newObject and returns a proxy for it, or the
     * cached proxy when newObject was already copied.
     */
    public static SleepWeek copy(Realm realm, SleepWeekColumnInfo columnInfo, SleepWeek newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = (RealmObjectProxy) cache.get(newObject);
        if (cachedRealmObject != null) {
            return (SleepWeek) cachedRealmObject;
        } else {
            Table table = realm.getTable(SleepWeek.class);
            // The builder collects every value first and writes the row in one step; flags pass
            // the caller's import options to it.
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.columnCount, flags);
            builder.addString(columnInfo.dateIndex, ((SleepWeekRealmInterface) newObject).realmGet$date());
            builder.addString(columnInfo.sleepTimeIndex, ((SleepWeekRealmInterface) newObject).realmGet$sleepTime());
            builder.addString(columnInfo.wakeTimeIndex, ((SleepWeekRealmInterface) newObject).realmGet$wakeTime());
            builder.addString(columnInfo.reportIndex, ((SleepWeekRealmInterface) newObject).realmGet$report());
            builder.addString(columnInfo.statisticalIndex, ((SleepWeekRealmInterface) newObject).realmGet$statistical());
            builder.addBoolean(columnInfo.showSamplesIndex, ((SleepWeekRealmInterface) newObject).realmGet$show_samples());
            // createNewObject writes the collected values including the primary key, and
            // createFromRow wraps the resulting row.
            SleepWeekRealmProxy realmObject = createFromRow(realm, builder.createNewObject());
            // Cached so later references to the same source object reuse this proxy.
            cache.put(newObject, realmObject);
            return (SleepWeek) realmObject;
        }
    }

    /**
     * Copies a managed SleepWeek into a new unmanaged object, tracking depth per object so the
     * same source yields one copy; returns null for a null object or when currentDepth exceeds
     * maxDepth.
     */
    public static SleepWeek createDetachedCopy(SleepWeek realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // For example maxDepth 0 with currentDepth 0 copies, while currentDepth 1 returns null.
        if (currentDepth <= maxDepth && realmObject != null) {
            RealmObjectProxy.CacheData<RealmModel> cachedObject = (RealmObjectProxy.CacheData) cache.get(realmObject);
            SleepWeek unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new SleepWeek();
                cache.put(realmObject, new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
            } else {
                // An earlier copy made at the same or a shallower depth is reused as is; for
                // example cached at depth 1 and asked again at depth 2 returns the cached object.
                if (currentDepth >= cachedObject.minDepth) {
                    return (SleepWeek) cachedObject.object;
                }

                // A copy cached at a deeper level, say depth 3, is refilled when reached at depth
                // 1 and its minDepth lowered to 1, so deeper copies do not block a fuller one.
                unmanagedObject = (SleepWeek) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }

            ((SleepWeekRealmInterface) unmanagedObject).realmSet$date(((SleepWeekRealmInterface) realmObject).realmGet$date());
            ((SleepWeekRealmInterface) unmanagedObject).realmSet$sleepTime(((SleepWeekRealmInterface) realmObject).realmGet$sleepTime());
            ((SleepWeekRealmInterface) unmanagedObject).realmSet$wakeTime(((SleepWeekRealmInterface) realmObject).realmGet$wakeTime());
            ((SleepWeekRealmInterface) unmanagedObject).realmSet$report(((SleepWeekRealmInterface) realmObject).realmGet$report());
            ((SleepWeekRealmInterface) unmanagedObject).realmSet$statistical(((SleepWeekRealmInterface) realmObject).realmGet$statistical());
            ((SleepWeekRealmInterface) unmanagedObject).realmSet$show_samples(((SleepWeekRealmInterface) realmObject).realmGet$show_samples());
            return unmanagedObject;
        } else {
            return null;
        }
    }

    /**
     * Overwrites all columns of the row behind realmObject with newObject's values, primary key
     * included, and returns realmObject; cache is not used here.
     */
    public static SleepWeek update(Realm realm, SleepWeekColumnInfo columnInfo, SleepWeek realmObject, SleepWeek newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.getTable(SleepWeek.class);
        // The builder is filled with every field, so null strings from newObject clear the stored
        // values rather than leaving them.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.columnCount, flags);
        builder.addString(columnInfo.dateIndex, ((SleepWeekRealmInterface) newObject).realmGet$date());
        builder.addString(columnInfo.sleepTimeIndex, ((SleepWeekRealmInterface) newObject).realmGet$sleepTime());
        builder.addString(columnInfo.wakeTimeIndex, ((SleepWeekRealmInterface) newObject).realmGet$wakeTime());
        builder.addString(columnInfo.reportIndex, ((SleepWeekRealmInterface) newObject).realmGet$report());
        builder.addString(columnInfo.statisticalIndex, ((SleepWeekRealmInterface) newObject).realmGet$statistical());
        builder.addBoolean(columnInfo.showSamplesIndex, ((SleepWeekRealmInterface) newObject).realmGet$show_samples());
        // Writes the collected values into the existing row whose key matches the date in the
        // builder, rather than creating a new row.
        builder.updateExistingObject();
        return realmObject;
    }
}
