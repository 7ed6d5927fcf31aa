/*
 * Maps the SleepMonth model onto a Realm table of five string columns keyed by "date", and moves
 * data between plain SleepMonth objects, JSON and that table. A proxy is bound to one row through
 * realm$injectObjectContext, which reads the thread-local object context. createFromRow,
 * copyOrUpdate and createOrUpdateUsingJsonObject fill that context just before calling the
 * constructor and clear it afterwards. Getters and setters then read and write the row through the
 * column indexes held in SleepMonthColumnInfo. copyOrUpdate picks copy to build a new row or
 * update to rewrite an existing one, the insert methods write cells through native table calls,
 * and createDetachedCopy turns a managed row back into a plain object.
 */
package app.sleep.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melderel.zalteno_dongle.sql.entity.SleepMonth;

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

import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmObjectProxy.CacheData;
import io.realm.internal.Row;

/**
 * Row-backed SleepMonth whose accessors override the model's and go through proxyState and
 * columnInfo. Identity in hashCode and equals is the realm path, table name and row index, not the
 * field values.
 */
public class SleepMonthRealmProxy extends SleepMonth
  implements RealmObjectProxy, SleepMonthInterface {

  /**
   * Caches the column index of each of the five persisted fields of the "SleepMonth" table, looked
   * up once from the schema so every accessor can address its column by number.
   */
  public static final class SleepMonthColumnInfo extends ColumnInfo {
    public long dateIndex;
    public long sleepTimeIndex;
    public long wakeTimeIndex;
    public long reportIndex;
    public long statisticalIndex;
    /**
     * Largest column index in the table's schema, handed to every OsObjectBuilder created in copy
     * and update.
     */
    public long maxColumnIndex;

    public SleepMonthColumnInfo(OsSchemaInfo schemaInfo) {
      // The 5 matches the five addColumnDetails calls below. A new persisted field needs its own
      // index field, its own addColumnDetails call, a line in copy and this count raised.
      super(5);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("SleepMonth");
      // Each call passes the Java field name and the column name, equal here, and keeps the column
      // index that comes back.
      this.dateIndex = addColumnDetails("date", "date", objectSchemaInfo);
      this.sleepTimeIndex = addColumnDetails("sleepTime", "sleepTime", objectSchemaInfo);
      this.wakeTimeIndex = addColumnDetails("wakeTime", "wakeTime", objectSchemaInfo);
      this.reportIndex = addColumnDetails("report", "report", objectSchemaInfo);
      this.statisticalIndex = addColumnDetails("statistical", "statistical", objectSchemaInfo);
      this.maxColumnIndex = objectSchemaInfo.getMaxColumnIndex();
    }

    /**
     * Builds a copy of src with the given mutability; the index values come across through
     * copy(src, this).
     */
    public SleepMonthColumnInfo(ColumnInfo src, boolean mutable) {
      super(src, mutable);
      copy(src, this);
    }

    @Override
    public final ColumnInfo copy(boolean mutable) {
      // Returns a new instance rather than this, so callers get their own copy with the requested
      // mutability.
      return new SleepMonthColumnInfo(this, mutable);
    }

    @Override
    public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final SleepMonthColumnInfo src = (SleepMonthColumnInfo) rawSrc;
      final SleepMonthColumnInfo dst = (SleepMonthColumnInfo) rawDst;
      // Every index field must be listed here, maxColumnIndex included, or a copied info keeps 0
      // for the one left out.
      dst.dateIndex = src.dateIndex;
      dst.sleepTimeIndex = src.sleepTimeIndex;
      dst.wakeTimeIndex = src.wakeTimeIndex;
      dst.reportIndex = src.reportIndex;
      dst.statisticalIndex = src.statisticalIndex;
      dst.maxColumnIndex = src.maxColumnIndex;
    }
  }

  /**
   * Built once when the class loads; getExpectedObjectSchemaInfo hands back this same instance on
   * every call.
   */
  public static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();
  /**
   * Null until realm$injectObjectContext runs. The getters, setters, hashCode and equals all read
   * it.
   */
  public SleepMonthColumnInfo columnInfo;
  /**
   * Holds the realm, the row and the construction flags for this proxy. It is set once, in
   * realm$injectObjectContext.
   */
  public ProxyState<SleepMonth> proxyState;

  /**
   * proxyState must already be non-null when this line runs, so realm$injectObjectContext must
   * have bound the proxy from a context set by the caller. Marking construction finished makes the
   * setters stop taking their under-construction branch from here on.
   */
  public SleepMonthRealmProxy() {
    proxyState.setConstructionFinished();
  }

  @Override
  public void realm$injectObjectContext() {
    // Returns early once bound, so a second call can neither move the proxy to another row nor
    // swap its columnInfo.
    if (this.proxyState != null) {
      return;
    }
    // The context is per thread, so it has to be set on the same thread that builds the proxy.
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    this.columnInfo = (SleepMonthColumnInfo) context.getColumnInfo();
    this.proxyState = new ProxyState<SleepMonth>(this);
    proxyState.setRealm(context.getRealm());
    proxyState.setRow(context.getRow());
    // Decides whether setters called while the proxy is under construction write their values;
    // every factory in this class except createObjectInternal passes false.
    proxyState.setAcceptDefaultValue(context.getAcceptDefaultValue());
    proxyState.setExcludeFields(context.getExcludeFields());
  }

  @Override
  public String realmGet$date() {
    // Fails before the read when the owning Realm can no longer be used, rather than reading a row
    // that may be gone.
    proxyState.getRealm().checkIfValid();
    return proxyState.getRow().getString(columnInfo.dateIndex);
  }

  @Override
  public void realmSet$date(String value) {
    // date is the primary key. During construction the value is dropped because the row already
    // carries its key. Afterwards any call throws, even one that passes the current value.
    if (proxyState.isUnderConstruction()) {
      // Primary Key
      return;
    } else {
      proxyState.getRealm().checkIfValid();
      throw new RealmException("Primary key field 'date' cannot be changed after object was created.");
    }
  }

  @Override
  public String realmGet$sleepTime() {
    proxyState.getRealm().checkIfValid();
    return proxyState.getRow().getString(columnInfo.sleepTimeIndex);
  }

  @Override
  public void realmSet$sleepTime(String value) {
    // The under-construction branch writes to the table by row index, and the other branch goes
    // through the Row once the proxy is fully built.
    if (proxyState.isUnderConstruction()) {
      // Rows bound by createFromRow, copyOrUpdate and createOrUpdateUsingJsonObject's update path
      // use acceptDefaultValue false. Binding a proxy to an existing row therefore never
      // overwrites its columns with construction-time values.
      if (!proxyState.getAcceptDefaultValue()) {
        return;
      }
      Row row = proxyState.getRow();
      if (value == null) {
        // The trailing true flags this as a default-value write, unlike the Row setters used after
        // construction.
        row.getTable().setNull(columnInfo.sleepTimeIndex, row.getIndex(), true);
      } else {
        row.getTable().setString(columnInfo.sleepTimeIndex, row.getIndex(), value, true);
      }
    } else {
      // After construction every write is checked against the realm first and then goes straight
      // to the bound row.
      proxyState.getRealm().checkIfValid();
      if (value == null) {
        // null clears the cell; createExpectedObjectSchemaInfo declares this column as not
        // required, so null is allowed.
        proxyState.getRow().setNull(columnInfo.sleepTimeIndex);
        return;
      }
      proxyState.getRow().setString(columnInfo.sleepTimeIndex, value);
    }
  }

  @Override
  public String realmGet$wakeTime() {
    proxyState.getRealm().checkIfValid();
    return proxyState.getRow().getString(columnInfo.wakeTimeIndex);
  }

  @Override
  public void realmSet$wakeTime(String value) {
    // Same construction, default-value and null rules as realmSet$sleepTime, applied to the
    // wakeTime column.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue()) {
        return;
      }
      Row row = proxyState.getRow();
      if (value == null) {
        row.getTable().setNull(columnInfo.wakeTimeIndex, row.getIndex(), true);
      } else {
        row.getTable().setString(columnInfo.wakeTimeIndex, row.getIndex(), value, true);
      }
    } else {
      proxyState.getRealm().checkIfValid();
      if (value == null) {
        proxyState.getRow().setNull(columnInfo.wakeTimeIndex);
        return;
      }
      proxyState.getRow().setString(columnInfo.wakeTimeIndex, value);
    }
  }

  @Override
  public String realmGet$report() {
    proxyState.getRealm().checkIfValid();
    return proxyState.getRow().getString(columnInfo.reportIndex);
  }

  @Override
  public void realmSet$report(String value) {
    // Same construction, default-value and null rules as realmSet$sleepTime, applied to the report
    // column.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue()) {
        return;
      }
      Row row = proxyState.getRow();
      if (value == null) {
        row.getTable().setNull(columnInfo.reportIndex, row.getIndex(), true);
      } else {
        row.getTable().setString(columnInfo.reportIndex, row.getIndex(), value, true);
      }
    } else {
      proxyState.getRealm().checkIfValid();
      if (value == null) {
        proxyState.getRow().setNull(columnInfo.reportIndex);
        return;
      }
      proxyState.getRow().setString(columnInfo.reportIndex, value);
    }
  }

  @Override
  public String realmGet$statistical() {
    proxyState.getRealm().checkIfValid();
    return proxyState.getRow().getString(columnInfo.statisticalIndex);
  }

  @Override
  public void realmSet$statistical(String value) {
    // Same construction, default-value and null rules as realmSet$sleepTime, applied to the
    // statistical column.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue()) {
        return;
      }
      Row row = proxyState.getRow();
      if (value == null) {
        row.getTable().setNull(columnInfo.statisticalIndex, row.getIndex(), true);
      } else {
        row.getTable().setString(columnInfo.statisticalIndex, row.getIndex(), value, true);
      }
    } else {
      proxyState.getRealm().checkIfValid();
      if (value == null) {
        proxyState.getRow().setNull(columnInfo.statisticalIndex);
        return;
      }
      proxyState.getRow().setString(columnInfo.statisticalIndex, value);
    }
  }

  /**
   * copyOrUpdate and the insert methods read this to see which realm and row an object already
   * belongs to.
   */
  @Override
  public ProxyState<?> realmGet$proxyState() {
    return proxyState;
  }

  public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    // Five persisted properties and zero computed ones, matching the five columns in
    // SleepMonthColumnInfo.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("SleepMonth", 5, 0);
    // The flags are primary key, indexed and required. date is an indexed primary key that is not
    // required, so a null key is allowed and looked up with findFirstNull elsewhere.
    builder.addPersistedProperty("date", RealmFieldType.STRING, true, true, false);
    // The four remaining columns are plain optional strings: no key, no index, null allowed.
    builder.addPersistedProperty("sleepTime", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("wakeTime", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("report", RealmFieldType.STRING, false, false, false);
    builder.addPersistedProperty("statistical", RealmFieldType.STRING, false, false, false);
    return builder.build();
  }

  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return schemaInfo;
  }

  public static SleepMonthColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
    return new SleepMonthColumnInfo(schemaInfo);
  }

  /**
   * Must stay equal to the "SleepMonth" name used for the schema and column lookups above.
   */
  public static String getSimpleClassName() {
    return "SleepMonth";
  }

  public static final class ClassNameHolder {
    public static final String className = "SleepMonth";
  }

  /**
   * With update true, an existing row with the JSON date is reused; otherwise a new row is created
   * with that date as its key. Each of the other four keys overwrites its column when present, an
   * explicit JSON null clears it, and a missing key leaves it as it was. Example:
   * {"date":"x","report":null} with update true and a row keyed "x" clears only report on that
   * row.
   */
  public static SleepMonth createOrUpdateUsingJsonObject(Realm cacheManager, JSONObject json, boolean update)
      throws JSONException {
    final List<String> excludeFields = Collections.<String> emptyList();
    SleepMonthRealmProxy obj = null;
    if (update) {
      Table table = cacheManager.getTable(SleepMonth.class);
      long pkColumnIndex = ((SleepMonthColumnInfo) cacheManager.getSchema().getColumnInfo(SleepMonth.class)).dateIndex;
      long rowIndex;
      // org.json's isNull is also true for a missing key. With update true and no "date" member, a
      // row with a null key is searched for, and if one exists it is updated without the
      // missing-key exception below.
      if (json.isNull("date")) {
        rowIndex = table.findFirstNull(pkColumnIndex);
      } else {
        rowIndex = table.findFirstString(pkColumnIndex, json.getString("date"));
      }
      // -1 means no row matched, so obj stays null and a new row is created below.
      if (rowIndex != -1L) {
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        try {
          // acceptDefaultValue is false here, so building the proxy cannot overwrite the row being
          // updated.
          context.set(cacheManager, table.getUncheckedRow(rowIndex), cacheManager.getSchema().getColumnInfo(SleepMonth.class), false, Collections.<String> emptyList());
          obj = new app.sleep.realm.SleepMonthRealmProxy();
        } finally {
          // Cleared in finally, so a failed construction cannot leave this row in the context for
          // the next proxy built on this thread.
          context.clear();
        }
      }
    }
    if (obj == null) {
      // A new row needs a key, so a JSON object without "date" is rejected here. An explicit null
      // is accepted as the key.
      if (json.has("date")) {
        if (json.isNull("date")) {
          obj = (app.sleep.realm.SleepMonthRealmProxy) cacheManager.createObjectInternal(SleepMonth.class, null, true, excludeFields);
        } else {
          obj = (app.sleep.realm.SleepMonthRealmProxy) cacheManager.createObjectInternal(SleepMonth.class, json.getString("date"), true, excludeFields);
        }
      } else {
        throw new IllegalArgumentException("JSON object doesn't have the primary key field 'date'.");
      }
    }
    // obj is fully built by now, so these setters write straight into the bound row.
    if (json.has("sleepTime")) {
      if (json.isNull("sleepTime")) {
        ((SleepMonthInterface) obj).realmSet$sleepTime(null);
      } else {
        ((SleepMonthInterface) obj).realmSet$sleepTime(json.getString("sleepTime"));
      }
    }
    if (json.has("wakeTime")) {
      if (json.isNull("wakeTime")) {
        ((SleepMonthInterface) obj).realmSet$wakeTime(null);
      } else {
        ((SleepMonthInterface) obj).realmSet$wakeTime(json.getString("wakeTime"));
      }
    }
    if (json.has("report")) {
      if (json.isNull("report")) {
        ((SleepMonthInterface) obj).realmSet$report(null);
      } else {
        ((SleepMonthInterface) obj).realmSet$report(json.getString("report"));
      }
    }
    if (json.has("statistical")) {
      if (json.isNull("statistical")) {
        ((SleepMonthInterface) obj).realmSet$statistical(null);
      } else {
        ((SleepMonthInterface) obj).realmSet$statistical(json.getString("statistical"));
      }
    }
    return obj;
  }

  /**
   * Collects the values on a plain SleepMonth first and only touches the realm in the final
   * copyToRealm. Unknown names are skipped, and a repeated name means the later value wins.
   */
  @TargetApi(11)
  public static SleepMonth createUsingJsonStream(Realm cacheManager, JsonReader reader)
      throws IOException {
    // An explicit null date still counts as present; only a missing key triggers the exception
    // below.
    boolean jsonHasPrimaryKey = false;
    final SleepMonth obj = new SleepMonth();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (name.equals("date")) {
        if (reader.peek() == JsonToken.NULL) {
          // Consumes the null token so the reader moves on to the next name.
          reader.skipValue();
          ((SleepMonthInterface) obj).realmSet$date(null);
        } else {
          ((SleepMonthInterface) obj).realmSet$date(reader.nextString());
        }
        jsonHasPrimaryKey = true;
      } else if (name.equals("sleepTime")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((SleepMonthInterface) obj).realmSet$sleepTime(null);
        } else {
          ((SleepMonthInterface) obj).realmSet$sleepTime(reader.nextString());
        }
      } else if (name.equals("wakeTime")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((SleepMonthInterface) obj).realmSet$wakeTime(null);
        } else {
          ((SleepMonthInterface) obj).realmSet$wakeTime(reader.nextString());
        }
      } else if (name.equals("report")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((SleepMonthInterface) obj).realmSet$report(null);
        } else {
          ((SleepMonthInterface) obj).realmSet$report(reader.nextString());
        }
      } else if (name.equals("statistical")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          ((SleepMonthInterface) obj).realmSet$statistical(null);
        } else {
          ((SleepMonthInterface) obj).realmSet$statistical(reader.nextString());
        }
      } else {
        // Skips the whole value of an unknown member, nested objects and arrays included, so
        // parsing stays in step.
        reader.skipValue();
      }
    }
    reader.endObject();
    // Checked after endObject, so a missing key is only noticed once the whole object has been
    // read.
    if (!jsonHasPrimaryKey) {
      throw new IllegalArgumentException("JSON object doesn't have the primary key field 'date'.");
    }
    return cacheManager.copyToRealm(obj, new ImportFlag[] {});
  }

  /**
   * Binds a new proxy to an existing row with acceptDefaultValue false and no excluded fields,
   * then clears the thread's context again.
   */
  public static SleepMonthRealmProxy createFromRow(BaseRealm realm, Row row) {
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    context.set(realm, row, realm.getSchema().getColumnInfo(SleepMonth.class), false, Collections.<String> emptyList());
    SleepMonthRealmProxy obj = new SleepMonthRealmProxy();
    context.clear();
    return obj;
  }

  /**
   * Returns the input unchanged when it already belongs to a realm with the same path, and throws
   * when it belongs to a realm on another thread. The cache maps inputs to proxies already made in
   * this operation, so passing the same input twice yields one row. With update true, a row with
   * the same date is rewritten through update; otherwise copy creates a new row.
   */
  public static SleepMonth copyOrUpdate(Realm cacheManager, SleepMonthColumnInfo columnInfo, SleepMonth object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    if (object instanceof RealmObjectProxy) {
      RealmObjectProxy proxy = (RealmObjectProxy) object;
      // A null realm means the proxy is not attached, so it is treated like any plain object and
      // copied.
      if (proxy.realmGet$proxyState().getRealm() != null) {
        BaseRealm realm = proxy.realmGet$proxyState().getRealm();
        // The thread check comes before the path check, so an object from another thread is
        // rejected even when both realms share a file.
        if (realm.threadId != cacheManager.threadId) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (realm.getPath().equals(cacheManager.getPath())) {
          return object;
        }
      }
    }
    final BaseRealm.RealmObjectContext realmContext = BaseRealm.objectContext.get();
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (SleepMonth) cachedRealmObject;
    }
    SleepMonth realmObject = null;
    // Falls back to false when no row has this date, so copy is used and a new row is created.
    boolean canUpdate = update;
    if (canUpdate) {
      Table table = cacheManager.getTable(SleepMonth.class);
      long pkColumnIndex = columnInfo.dateIndex;
      long rowIndex;
      String value = ((SleepMonthInterface) object).realmGet$date();
      if (value == null) {
        rowIndex = table.findFirstNull(pkColumnIndex);
      } else {
        rowIndex = table.findFirstString(pkColumnIndex, value);
      }
      if (rowIndex == -1L) {
        canUpdate = false;
      } else {
        try {
          realmContext.set(cacheManager, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
          realmObject = new SleepMonthRealmProxy();
          // Recorded before update runs, so later lookups in the same operation get this proxy
          // instead of searching again.
          cache.put(object, (RealmObjectProxy) realmObject);
        } finally {
          realmContext.clear();
        }
      }
    }
    // copy still receives the caller's update flag, not canUpdate.
    return (canUpdate) ? update(cacheManager, columnInfo, realmObject, object, cache, flags) : copy(cacheManager, columnInfo, object, update, cache, flags);
  }

  /**
   * Returns the proxy already cached for newObject if there is one. Otherwise it writes all five
   * values, the date key included, into a new row, wraps that row with createFromRow and caches
   * the result against newObject.
   */
  public static SleepMonth copy(Realm cacheManager, SleepMonthColumnInfo columnInfo, SleepMonth newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (SleepMonth) cachedRealmObject;
    }

    Table table = cacheManager.getTable(SleepMonth.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

    // Add all non-"object reference" fields
    builder.addString(columnInfo.dateIndex, ((SleepMonthInterface) newObject).realmGet$date());
    builder.addString(columnInfo.sleepTimeIndex, ((SleepMonthInterface) newObject).realmGet$sleepTime());
    builder.addString(columnInfo.wakeTimeIndex, ((SleepMonthInterface) newObject).realmGet$wakeTime());
    builder.addString(columnInfo.reportIndex, ((SleepMonthInterface) newObject).realmGet$report());
    builder.addString(columnInfo.statisticalIndex, ((SleepMonthInterface) newObject).realmGet$statistical());

    // The builder creates the row only here, after all five values have been added.
    Row row = builder.createNewObject();
    SleepMonth realmObjectCopy = createFromRow(cacheManager, row);
    cache.put(newObject, (RealmObjectProxy) realmObjectCopy);
    return realmObjectCopy;
  }

  /**
   * Writes one object through native setters without building a proxy and returns its row index.
   * An object already managed by a realm at this path just returns its current row index. A date
   * already present in the table raises the duplicate-key exception, so insert never writes into
   * an existing row.
   */
  public static long insert(Realm cacheManager, SleepMonth object, Map<RealmModel, Long> cache) {
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm().getPath().equals(cacheManager.getPath())) {
      return ((RealmObjectProxy)object).realmGet$proxyState().getRow().getIndex();
    }
    Table table = cacheManager.getTable(SleepMonth.class);
    // The native pointer is used by the static native calls below, which address a cell by column
    // index and row index.
    long tableNativePtr = table.getNativePtr();
    SleepMonthColumnInfo columnInfo = (SleepMonthColumnInfo) cacheManager.getSchema().getColumnInfo(SleepMonth.class);
    long pkColumnIndex = columnInfo.dateIndex;
    String primaryKeyValue = ((SleepMonthInterface) object).realmGet$date();
    long rowIndex;
    if (primaryKeyValue == null) {
        rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
    } else {
        rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
    }
    if (rowIndex == -1L) {
        // The row is created with its key already set, so the key column is never written
        // separately.
        rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
    } else {
        Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
    }
    // The cache records object to row index for the caller.
    cache.put(object, rowIndex);
    String realmGet$sleepTime = ((SleepMonthInterface) object).realmGet$sleepTime();
    // Null values are skipped rather than written, so the fresh row keeps whatever
    // createRowWithPrimaryKey gave that column. The trailing false marks each write as an
    // ordinary, non-default one.
    if (realmGet$sleepTime != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.sleepTimeIndex, rowIndex, realmGet$sleepTime, false);
    }
    String realmGet$wakeTime = ((SleepMonthInterface) object).realmGet$wakeTime();
    if (realmGet$wakeTime != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.wakeTimeIndex, rowIndex, realmGet$wakeTime, false);
    }
    String realmGet$report = ((SleepMonthInterface) object).realmGet$report();
    if (realmGet$report != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.reportIndex, rowIndex, realmGet$report, false);
    }
    String realmGet$statistical = ((SleepMonthInterface) object).realmGet$statistical();
    if (realmGet$statistical != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.statisticalIndex, rowIndex, realmGet$statistical, false);
    }
    return rowIndex;
  }

  /**
   * Same steps as insert for each object, but the table, its pointer and the column info are
   * looked up once for the whole batch. Objects already in the cache are skipped, so an object
   * that appears twice in the iterator is written once.
   */
  public static void insertList(Realm cacheManager, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
    Table table = cacheManager.getTable(SleepMonth.class);
    long tableNativePtr = table.getNativePtr();
    SleepMonthColumnInfo columnInfo = (SleepMonthColumnInfo) cacheManager.getSchema().getColumnInfo(SleepMonth.class);
    long pkColumnIndex = columnInfo.dateIndex;
    SleepMonth object = null;
    while (objects.hasNext()) {
      object = (SleepMonth) objects.next();
      if(!cache.containsKey(object)) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm().getPath().equals(cacheManager.getPath())) {
          // Objects already managed by this realm are recorded with their current row and not
          // written again.
          cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow().getIndex());
          continue;
        }
        String primaryKeyValue = ((SleepMonthInterface) object).realmGet$date();
        long rowIndex;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            // A key already in the table, whether from an earlier run or from an earlier object in
            // this same batch, raises the duplicate-key exception.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        cache.put(object, rowIndex);
        String realmGet$sleepTime = ((SleepMonthInterface) object).realmGet$sleepTime();
        if (realmGet$sleepTime != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.sleepTimeIndex, rowIndex, realmGet$sleepTime, false);
        }
        String realmGet$wakeTime = ((SleepMonthInterface) object).realmGet$wakeTime();
        if (realmGet$wakeTime != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.wakeTimeIndex, rowIndex, realmGet$wakeTime, false);
        }
        String realmGet$report = ((SleepMonthInterface) object).realmGet$report();
        if (realmGet$report != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.reportIndex, rowIndex, realmGet$report, false);
        }
        String realmGet$statistical = ((SleepMonthInterface) object).realmGet$statistical();
        if (realmGet$statistical != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.statisticalIndex, rowIndex, realmGet$statistical, false);
        }
      }
    }
  }

  /**
   * Like insert, but a row that already has this date is reused instead of rejected. Every non-key
   * column is written, with null becoming an explicit setNull. Example: a row "a" holding report
   * "r", given an object with date "a" and a null report, ends with report cleared.
   */
  public static long insertOrUpdate(Realm cacheManager, SleepMonth object, Map<RealmModel, Long> cache) {
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm().getPath().equals(cacheManager.getPath())) {
      return ((RealmObjectProxy)object).realmGet$proxyState().getRow().getIndex();
    }
    Table table = cacheManager.getTable(SleepMonth.class);
    long tableNativePtr = table.getNativePtr();
    SleepMonthColumnInfo columnInfo = (SleepMonthColumnInfo) cacheManager.getSchema().getColumnInfo(SleepMonth.class);
    long pkColumnIndex = columnInfo.dateIndex;
    String primaryKeyValue = ((SleepMonthInterface) object).realmGet$date();
    long rowIndex;
    if (primaryKeyValue == null) {
        rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
    } else {
        rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
    }
    // Only when no row has the key is a new one created; otherwise the found row index is
    // overwritten below.
    if (rowIndex == -1L) {
        rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
    }
    cache.put(object, rowIndex);
    String realmGet$sleepTime = ((SleepMonthInterface) object).realmGet$sleepTime();
    if (realmGet$sleepTime != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.sleepTimeIndex, rowIndex, realmGet$sleepTime, false);
    } else {
      // Written explicitly so that a null on the object clears a value left over from the existing
      // row.
      Table.nativeSetNull(tableNativePtr, columnInfo.sleepTimeIndex, rowIndex, false);
    }
    String realmGet$wakeTime = ((SleepMonthInterface) object).realmGet$wakeTime();
    if (realmGet$wakeTime != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.wakeTimeIndex, rowIndex, realmGet$wakeTime, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.wakeTimeIndex, rowIndex, false);
    }
    String realmGet$report = ((SleepMonthInterface) object).realmGet$report();
    if (realmGet$report != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.reportIndex, rowIndex, realmGet$report, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.reportIndex, rowIndex, false);
    }
    String realmGet$statistical = ((SleepMonthInterface) object).realmGet$statistical();
    if (realmGet$statistical != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.statisticalIndex, rowIndex, realmGet$statistical, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.statisticalIndex, rowIndex, false);
    }
    return rowIndex;
  }

  /**
   * Batch form of insertOrUpdate. The table and column info are looked up once, and objects
   * already in the cache or already managed by this realm are not written again.
   */
  public static void insertOrUpdateList(Realm cacheManager, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
    Table table = cacheManager.getTable(SleepMonth.class);
    long tableNativePtr = table.getNativePtr();
    SleepMonthColumnInfo columnInfo = (SleepMonthColumnInfo) cacheManager.getSchema().getColumnInfo(SleepMonth.class);
    long pkColumnIndex = columnInfo.dateIndex;
    SleepMonth object = null;
    while (objects.hasNext()) {
      object = (SleepMonth) objects.next();
      if(!cache.containsKey(object)) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm().getPath().equals(cacheManager.getPath())) {
          cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow().getIndex());
          continue;
        }
        String primaryKeyValue = ((SleepMonthInterface) object).realmGet$date();
        long rowIndex;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == -1L) {
            // Two objects in the batch with the same date land on the same row, and the later
            // one's values replace the earlier one's.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        String realmGet$sleepTime = ((SleepMonthInterface) object).realmGet$sleepTime();
        if (realmGet$sleepTime != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.sleepTimeIndex, rowIndex, realmGet$sleepTime, false);
        } else {
          Table.nativeSetNull(tableNativePtr, columnInfo.sleepTimeIndex, rowIndex, false);
        }
        String realmGet$wakeTime = ((SleepMonthInterface) object).realmGet$wakeTime();
        if (realmGet$wakeTime != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.wakeTimeIndex, rowIndex, realmGet$wakeTime, false);
        } else {
          Table.nativeSetNull(tableNativePtr, columnInfo.wakeTimeIndex, rowIndex, false);
        }
        String realmGet$report = ((SleepMonthInterface) object).realmGet$report();
        if (realmGet$report != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.reportIndex, rowIndex, realmGet$report, false);
        } else {
          Table.nativeSetNull(tableNativePtr, columnInfo.reportIndex, rowIndex, false);
        }
        String realmGet$statistical = ((SleepMonthInterface) object).realmGet$statistical();
        if (realmGet$statistical != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.statisticalIndex, rowIndex, realmGet$statistical, false);
        } else {
          Table.nativeSetNull(tableNativePtr, columnInfo.statisticalIndex, rowIndex, false);
        }
      }
    }
  }

  /**
   * Returns null once currentDepth passes maxDepth or for a null input. The cache keys each
   * managed object to its plain copy and the smallest depth it was seen at, so a row reached twice
   * gets one copy. Example: seen first at depth 3 and later at depth 1, the same copy is refilled
   * and its minDepth drops to 1.
   */
  public static SleepMonth createDetachedCopy(SleepMonth realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    CacheData<RealmModel> cachedObject = cache.get(realmObject);
    SleepMonth unmanagedObject;
    if (cachedObject == null) {
      unmanagedObject = new SleepMonth();
      cache.put(realmObject, new CacheData<RealmModel>(currentDepth, unmanagedObject));
    } else {
      // Reuse cached object or recreate it because it was encountered at a lower depth.
      if (currentDepth >= cachedObject.minDepth) {
        // Already copied at this depth or a shallower one, so the existing copy is returned
        // without copying the fields again.
        return (SleepMonth) cachedObject.object;
      } else {
        unmanagedObject = (SleepMonth) cachedObject.object;
        // Seen again at a shallower depth, so the same copy is kept, its recorded depth is lowered
        // and its fields are refilled below.
        cachedObject.minDepth = currentDepth;
      }
    }
    ((SleepMonthInterface) unmanagedObject).realmSet$date(((SleepMonthInterface) realmObject).realmGet$date());
    ((SleepMonthInterface) unmanagedObject).realmSet$sleepTime(((SleepMonthInterface) realmObject).realmGet$sleepTime());
    ((SleepMonthInterface) unmanagedObject).realmSet$wakeTime(((SleepMonthInterface) realmObject).realmGet$wakeTime());
    ((SleepMonthInterface) unmanagedObject).realmSet$report(((SleepMonthInterface) realmObject).realmGet$report());
    ((SleepMonthInterface) unmanagedObject).realmSet$statistical(((SleepMonthInterface) realmObject).realmGet$statistical());
    // The copy is a plain SleepMonth; later changes to it are not written back to the row.
    return unmanagedObject;
  }

  /**
   * Writes all five values of newObject, the key included, onto the row realmObject is bound to,
   * using updateExistingObject. It returns realmObject itself. Unlike copy it does not look in the
   * cache, and it is reached from copyOrUpdate only after a row with the same date was found.
   */
  public static SleepMonth update(Realm cacheManager, SleepMonthColumnInfo columnInfo, SleepMonth realmObject, SleepMonth newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    Table table = cacheManager.getTable(SleepMonth.class);
    // The flags from the caller go to the builder unchanged.
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
    
    // Add all non-"object reference" fields
    builder.addString(columnInfo.dateIndex, ((SleepMonthInterface) newObject).realmGet$date());
    builder.addString(columnInfo.sleepTimeIndex, ((SleepMonthInterface) newObject).realmGet$sleepTime());
    builder.addString(columnInfo.wakeTimeIndex, ((SleepMonthInterface) newObject).realmGet$wakeTime());
    builder.addString(columnInfo.reportIndex, ((SleepMonthInterface) newObject).realmGet$report());
    builder.addString(columnInfo.statisticalIndex, ((SleepMonthInterface) newObject).realmGet$statistical());
    
    builder.updateExistingObject();
    return realmObject;
  }

  @Override
  public int hashCode() {
    // Hash comes from the realm path, table name and row index only, so two proxies on the same
    // row hash alike whatever their field values.
    String realmName = proxyState.getRealm().getPath();
    String tableName = proxyState.getRow().getTable().getName();
    long rowIndex = proxyState.getRow().getIndex();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // Folds the 64-bit row index into an int by xoring its halves. Row 5 gives 5, and the result
    // becomes 31 times the running value plus 5.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires the exact proxy class, so a plain SleepMonth with the same values never equals a
    // proxy.
    if (o == null || SleepMonthRealmProxy.class != o.getClass()) return false;

    SleepMonthRealmProxy aSleepMonth = (SleepMonthRealmProxy)o;

    String path = proxyState.getRealm().getPath();
    String otherPath = aSleepMonth.proxyState.getRealm().getPath();
    // Null-safe comparison: two null paths count as equal, and null against non-null does not.
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = proxyState.getRow().getTable().getName();
    String otherTableName = aSleepMonth.proxyState.getRow().getTable().getName();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    // Same file, same table and same row index means the same stored object, so the proxies are
    // equal.
    if (proxyState.getRow().getIndex() != aSleepMonth.proxyState.getRow().getIndex()) return false;

    return true;
  }
}
