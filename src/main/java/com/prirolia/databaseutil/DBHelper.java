/*
 * Keeps the app's local state in one SQLite database: saved Wi-Fi credentials, lock passwords and
 * key lists, rooms, camera placeholder slots, per-user device snapshots split into one table per
 * device family, device ordering rows and key/value system properties. Callers reach it through
 * the getInstance singleton. Each operation asks getDatabase for the shared writable handle, which
 * raises an open counter, and close() lowers that counter, closing the handle only at zero; some
 * methods pair the two in a finally block and others leave the count raised. Device records are
 * routed by their numeric type code, and saveAllDevice, delDevice and the getters share one
 * type-to-table mapping, while getAllDevice merges every family's getter for one user. Flags are
 * stored inverted (true as 0), switch states are packed into two bit fields with the channel count
 * beside them, and most table methods catch and print their own exceptions, so callers see empty,
 * default or null results.
 */
package com.prirolia.databaseutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirolia.bean.DeviceSN;
import com.prirolia.bean.DeviceSNID;
import com.prirolia.bean.PlaceholderBean;
import com.prirolia.bean.Router;
import com.prirolia.entity.Room;
import com.prirolia.protocol.object.NetInfo;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.CameraDevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.GateLockDevice;
import com.prirolia.protocol.object.device.LightCDevice;
import com.prirolia.protocol.object.device.LightCWDevice;
import com.prirolia.protocol.object.device.LightRGBDevice;
import com.prirolia.protocol.object.device.LockDoorDevice;
import com.prirolia.protocol.object.device.NormalDevice;
import com.prirolia.protocol.object.device.TranDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 本地数据库辅助类, 用于本地数据的存储, 集中了对不同数据表的操作
 */
public class DBHelper extends SQLiteOpenHelper {
    //数据库名
    private static final String databaseName = "VanhiSystem.db";
    //版本号
    private static final int version = 1;

    /**
     * The one shared helper. getInstance creates it on first use and never clears it, so every
     * caller shares the same open counter and cached handle.
     */
    private static DBHelper instance;
    //保持打开数据库的唯一实例
    private SQLiteDatabase database;

    /**
     * Counts getDatabase calls not yet matched by close(). The underlying database is released
     * only when this reaches zero, so one caller that takes a handle and never calls close() keeps
     * it open for everyone else.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private DBHelper(Context context) {
        // The file name and version 1 are fixed. Raising the version makes the framework run
        // onUpgrade on the next open, which drops and rebuilds the tables listed there.
        super(context, DBHelper.databaseName, null, DBHelper.version);
    }

    /**
     * 获取唯一实例
     *
     * @param context
     * @return
     */
    public synchronized static DBHelper getInstance(Context context) {
        // The method is synchronized on the class, so the null check and the construction are
        // atomic and concurrent first calls still build one helper; later calls ignore the context
        // they pass.
        if (instance == null)
            instance = new DBHelper(context);
        return instance;
    }

    /**
     * Runs when the framework first creates the database file, and again at the end of onUpgrade.
     * Every statement uses IF NOT EXISTS, so running it again leaves existing tables as they are.
     * Column order matters: the getters read rows through select * with fixed column indexes, so
     * inserting or reordering a column shifts every index read after it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //----------路由器账号密码------
        String create_routerTable_sqlStatement = "CREATE TABLE IF NOT EXISTS RouterTable (id INTEGER PRIMARY KEY AUTOINCREMENT ,routerName varchar(255),routerPas varchar(255))";
        // The id column is AUTOINCREMENT, but saveRouter supplies ids itself, computed from
        // getMaxRouterId.
        db.execSQL(create_routerTable_sqlStatement);
        //----------门锁密码---------
        String create_lockDeviceTable_sqlStatement = "CREATE TABLE IF NOT EXISTS LockDeviceTable (id varchar(255) PRIMARY KEY ,pass varchar(255))";
        // Keyed by the lock's serial string, so INSERT OR REPLACE in saveLockDevicePas keeps at
        // most one password per lock.
        db.execSQL(create_lockDeviceTable_sqlStatement);
        //创建摄像头位置表
        String create_cameraPlaceTable_sqlStatement = "CREATE TABLE IF NOT EXISTS CameraPlaceTable (id varchar(255) PRIMARY KEY,isset INTEGER" +
                " ,str_uid varchar(255),num INTEGER,place INTEGER,img_url varchar(255))";
        // isset holds 0 for true and 1 for false, the encoding written by saveCameraPlaces and
        // updateCameraPlaces and decoded by getCameraPlaces.
        db.execSQL(create_cameraPlaceTable_sqlStatement);
        //----------房间表----------
        String create_roomTable_sqlStatement = "CREATE TABLE IF NOT EXISTS RoomTable (id varchar(255) PRIMARY KEY,roomResId INTEGER " +
                ",roomName varchar(255),roomImg varchar(255),isInitialRoom INTEGER,userId varchar(255))";
        // isInitialRoom holds 0 when the room is an initial room and 1 otherwise. getRooms reads
        // back columns 0, 1, 2 and 4 only.
        db.execSQL(create_roomTable_sqlStatement);
        //----------空调 --------------
        String create_systemairTable_sqlStatement = "CREATE TABLE IF NOT EXISTS AirTable(id varchar(255) PRIMARY KEY,pid varchar(255),name varchar(255)" +
                ",place varchar(255) ,version Integer , type Integer , online INTEGER , iscenter INTEGER" +
                ",power1 INTEGER,power2 INTEGER ,way INTEGER, group_code INTEGER , mode INTEGER " +
                ",temp INTEGER ,speed INTEGER ,direct INTEGER,adirect INTEGER,mdirect INTEGER" +
                ",ckhour INTEGER,timeon INTEGER,timeoff INTEGER,keyval INTEGER,sysflag INTEGER" +
                ",tmstate7 INTEGER,tmstate3 INTEGER,ckminute INTEGER,roomtemp INTEGER" +
                ",ttpower FLOAT ,group_id varchar(64),kw FLOAT,voltage FLOAT, coeff FLOAT" +
                ",current FLOAT,apmac varchar(64),devip varchar(64),userId varchar(255))";
        // getAir reads this layout by index, from group_code at 11 through devip at 34, with kw,
        // voltage, coeff and current at 29 to 32 read as floats. online holds 0 for an online
        // device.
        db.execSQL(create_systemairTable_sqlStatement);
        //----------摄像头--------------
        String create_cameraTable_sqlStatement = "CREATE TABLE IF NOT EXISTS CameraTable(id varchar(14) PRIMARY KEY ,pid varchar(14)," +
                "name varchar(255) ,place varchar(255) ,version Integer , type Integer " +
                ", online INTEGER , iscenter INTEGER, power1 INTEGER,power2 INTEGER " +
                ",way INTEGER, sn varchar(20),pwd varchar(255) ,wifi_ssid varchar(255)" +
                ",wifi_psk varchar(255),wifi_pwd varchar(255),net_ip varchar(255)" +
                ",net_mask varchar(255),net_getway varchar(255),net_dns varchar(255)" +
                ",fps INTEGER,quality INTEGER,group_id varchar(64),apmac varchar(64)" +
                ",devip varchar(64),userId varchar(255))";
        // getCamera reads sn at index 11, the Wi-Fi fields at 13 to 15, the network fields at 16
        // to 19, then fps, quality, group_id, apmac and devip at 20 to 24.
        db.execSQL(create_cameraTable_sqlStatement);
        //----------RGB灯---------
        String create_RGBLightTable_sqlStatement = "CREATE TABLE IF NOT EXISTS RGBLightTable(id varchar(14) PRIMARY KEY ,pid varchar(14)," +
                "name varchar(255) , place varchar(255) , version Integer, type Integer " +
                ", online INTEGER , iscenter INTEGER , power1 INTEGER,power2 INTEGER " +
                ",way INTEGER,subtype INTEGER,brightness1 INTEGER,colortemp INTEGER, " +
                "brightness2 INTEGER,freq INTEGER ,mode Integer,r Integer,g Integer,b " +
                "Integer,reserve Integer,group_id varchar(64),apmac varchar(64), " +
                "devip varchar(64) ,userId varchar(255))";
        // getRGBLight reads subtype at index 11 through devip at 23, and reads the version column
        // at 4 into the device's firmver.
        db.execSQL(create_RGBLightTable_sqlStatement);
        //----------C灯---------
        String create_cLightTable_sqlStatement = "CREATE TABLE IF NOT EXISTS CLightTable(id varchar(14) PRIMARY KEY ," +
                "pid varchar(14),name varchar(255) , place varchar(255) ,version Integer" +
                " , type Integer , online INTEGER , iscenter INTEGER , power1 INTEGER," +
                "power2 INTEGER , way INTEGER, light INTEGER ,group_id varchar(64),apmac" +
                " varchar(64),devip varchar(64) ,userId varchar(255))";
        // light sits at index 11, then group_id, apmac and devip at 12 to 14, as getCLight reads
        // them.
        db.execSQL(create_cLightTable_sqlStatement);
        //----------CW灯----------
        String create_cwLightTable_sqlStatement = "CREATE TABLE IF NOT EXISTS CWLightTable(id varchar(14) PRIMARY KEY ," +
                "pid varchar(14),name varchar(255) , place varchar(255) ,version Integer" +
                " , type Integer , online INTEGER , iscenter INTEGER , power1 INTEGER,power2 " +
                "INTEGER , way INTEGER, brightness INTEGER, colortemp INTEGER " +
                ", mode INTEGER,group_id varchar(64),apmac varchar(64)" +
                ",devip varchar(64), userId varchar(255))";
        // brightness, colortemp and mode sit at 11 to 13, before group_id. saveCWLight names its
        // columns explicitly, so its different parameter order still lands in these slots.
        db.execSQL(create_cwLightTable_sqlStatement);
        //通用数据传输设备
        String create_basicDeviceTable_sqlStatement = "CREATE TABLE IF NOT EXISTS BasicDeviceTable(id varchar(14) PRIMARY KEY ," +
                "pid varchar(14),name varchar(255), place varchar(255) ,version Integer " +
                ", type Integer , online INTEGER , iscenter INTEGER, power1 INTEGER," +
                "power2 INTEGER, way INTEGER,apmac varchar(64),devip varchar(64) ," +
                "group_id varchar(64) ,devdata varchar(255), userId varchar(255))";
        // Shared by the generic type codes 1, 3, 7, 9, 16, 21 and 25. The type column at index 5
        // decides which object getBasicDevice builds, and devdata is written only for types 21 and
        // 25.
        db.execSQL(create_basicDeviceTable_sqlStatement);

        //设备的钥匙
        String lock_sn = "CREATE TABLE IF NOT EXISTS LockSNTable(id varchar(255) PRIMARY KEY , sn varchar(11),name varchar(255),device_id varchar(20))";
        // Lock key rows, linked to their lock by device_id, the column getLockSN filters on.
        db.execSQL(lock_sn);
        //设备的钥匙对应的编号
        String lock_sn_id = "CREATE TABLE IF NOT EXISTS LockSNIDTable(id varchar(255) PRIMARY KEY , sn_id varchar(20), name varchar(255),device_id varchar(20))";
        // Same shape as LockSNTable, with the key number in sn_id; getLockSNID reads the four
        // columns in this order.
        db.execSQL(lock_sn_id);
        //----------存储系统所需的属性----------------
        String create_propertiesTable_sqlStatement = "CREATE TABLE IF NOT EXISTS SystemProperties (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "property varchar(255) UNIQUE,value varchar(255))";
        // The UNIQUE constraint on property is what lets saveSystemProperty's INSERT OR REPLACE
        // overwrite a property: the conflicting row is deleted and a new one with a fresh id is
        // inserted.
        db.execSQL(create_propertiesTable_sqlStatement);
        //组合设备顺序
        String create_normalTable_sqlStatement = "CREATE TABLE IF NOT EXISTS NormalTable( devid varchar(14) PRIMARY KEY,devorder INTEGER,userId varchar(255))";
        // One ordering row per devid, written by saveNormalDevice and filtered per user by
        // getAllNormalDevice.
        db.execSQL(create_normalTable_sqlStatement);
    }

    /**
     * The framework calls this when the stored version is lower than the constructor's version.
     * Data is discarded, not migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String drop_Router_sqlStatement = "DROP TABLE IF EXISTS RouterTable";
        String drop_Room_sqlStatement = "DROP TABLE IF EXISTS RoomTable";
        String drop_LockDevice_sqlStatement = "DROP TABLE IF EXISTS LockDeviceTable";
        String drop_CameraPlaceTable_sqlStatement = "DROP TABLE IF EXISTS CameraPlaceTable";
        String drop_sysProperties_sqlStatement = "DROP TABLE IF EXISTS SystemProperties";
        String drop_CameraTable_sqlStatement = "DROP TABLE IF EXISTS CameraTable";
        String drop_RGBLightTable_sqlStatement = "DROP TABLE IF EXISTS RGBLightTable";
        String drop_CLightTable_sqlStatement = "DROP TABLE IF EXISTS CLightTable";
        String drop_BasicDeviceTable_sqlStatement = "DROP TABLE IF EXISTS BasicDeviceTable";
        String drop_LockSNTable_sqlStatement = "DROP TABLE IF EXISTS LockSNTable";
        String drop_LockSNIDTable_sqlStatement = "DROP TABLE IF EXISTS LockSNIDTable";
        String drop_CWLightTable_sqlStatement = "DROP TABLE IF EXISTS CWLightTable";
        String drop_NormalTable_sqlStatement = "DROP TABLE IF EXISTS NormalTable";

        // The drops run before onCreate, so each dropped table is rebuilt empty with the current
        // schema. AirTable is not in this list, so onCreate's IF NOT EXISTS leaves it in place
        // with its rows and columns.
        db.execSQL(drop_LockDevice_sqlStatement);
        db.execSQL(drop_Router_sqlStatement);
        db.execSQL(drop_sysProperties_sqlStatement);
        db.execSQL(drop_Room_sqlStatement);
        db.execSQL(drop_CameraPlaceTable_sqlStatement);

        db.execSQL(drop_CameraTable_sqlStatement);
        db.execSQL(drop_RGBLightTable_sqlStatement);
        db.execSQL(drop_CLightTable_sqlStatement);

        db.execSQL(drop_BasicDeviceTable_sqlStatement);
        db.execSQL(drop_LockSNTable_sqlStatement);
        db.execSQL(drop_LockSNIDTable_sqlStatement);
        db.execSQL(drop_CWLightTable_sqlStatement);
        db.execSQL(drop_NormalTable_sqlStatement);
        // Recreates the tables from the onCreate statements. No rows are carried across.
        onCreate(db);
    }

    /**
     * 获取数据库的唯一链接
     *
     * @return
     */
    public SQLiteDatabase getDatabase() {
        // Reuses the cached handle and reopens it through getWritableDatabase only when it was
        // never opened or has been closed. Each user is counted until its close().
        mOpenCounter.incrementAndGet();
        if (database == null || !database.isOpen())
            database = this.getWritableDatabase();
        return database;
    }

    @Override
    public synchronized void close() {
        // The cached handle is closed only when the open counter drops exactly to zero.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing the helper closes the cached SQLiteDatabase, so the next getDatabase sees
            // that it is not open and reopens it through getWritableDatabase.
            super.close();
        }
    }

    /**
     * 同步关闭指定的数据库的游标
     *
     * @param cursor
     */
    public synchronized void closeCursor(Cursor cursor) {
        // Accepts null so a caller can pass a cursor that was never obtained. Synchronized on the
        // helper, like close().
        if (cursor != null)
            cursor.close();
    }

    /**
     * 获取最大的路由器的id
     *
     * @return
     */
    public int getMaxRouterId() {
        // Stays 0 when the query throws, so saveRouter then assigns id 1 to a new router.
        int id = 0;
        try {
            SQLiteDatabase db = this.getDatabase();
            // An aggregate MAX query returns a single row, which moveToNext positions on before
            // getInt(0) reads the value.
            String sql = "SELECT MAX(id) FROM RouterTable";
            Cursor cusCursor = db.rawQuery(sql, null);
            if (cusCursor.moveToNext() && cusCursor.getCount() > 0) {
                id = cusCursor.getInt(0);
            }
            // Only the cursor is closed here. The getDatabase count taken above is not released in
            // this method.
            closeCursor(cusCursor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * 获取最大的本地设备的id
     *
     * @return
     */
    public int getMaxLocalDeviceId() {
        int id = 0;
        try {
            SQLiteDatabase db = this.getDatabase();
            // Same steps as getMaxRouterId, against LocalDeviceTable. A failing query is printed
            // and 0 is returned.
            String sql = "SELECT MAX(id) FROM LocalDeviceTable";
            Cursor cusCursor = db.rawQuery(sql, null);
            if (cusCursor.moveToNext() && cusCursor.getCount() > 0) {
                id = cusCursor.getInt(0);
            }
            closeCursor(cusCursor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * 根据设备类型从对应的数据表中删除设备
     *
     * @param device
     */
    public void delDevice(Device device) {
        // The handle is taken before the try, and the finally's close() balances that count even
        // when the delete throws.
        SQLiteDatabase db = getDatabase();
        try {
            // This type-to-table mapping matches saveAllDevice, so a device is deleted from the
            // table it was saved into. Types outside these cases reach default and nothing is
            // deleted.
            switch (device.type) {
                case 1:
                case 3:
                case 7:
                case 9:
                case 16:
                case 21:
                case 25:
                    // The condition is the primary key only, so the row goes whichever user saved
                    // it.
                    db.delete("BasicDeviceTable", "id=?", new String[]{device.id});
                    break;
                case 4:
                    db.delete("CLightTable", "id=?", new String[]{device.id});
                    break;
                case 6:
                case 11:
                case 12:
                case 15:
                    db.delete("RGBLightTable", "id=?", new String[]{device.id});
                    break;
                case 10:
                    db.delete("AirTable", "id=?", new String[]{device.id});
                    break;
                case 13:
                    db.delete("CWLightTable", "id=?", new String[]{device.id});
                    break;
                case 255:
                    db.delete("CameraTable", "id=?", new String[]{device.id});
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 保存路由器信息
     *
     * @param router
     */
    public void saveRouter(Router router) {
        try {
            // A negative Id marks a new router and gets one more than the highest stored id; for
            // example, stored ids 1 to 4 give 5. A non-negative Id is kept, and INSERT OR REPLACE
            // then overwrites that row.
            if (router.Id < 0) {
                router.Id = getMaxRouterId() + 1;
            }
            String sql = "INSERT OR REPLACE INTO RouterTable (id,routerName,routerPas) VALUES (?,?,?)";
            SQLiteDatabase db = getDatabase();
            Object[] params = new Object[]{router.Id, router.routerName, router.routerPas};
            // Name and password are passed as bound arguments, not concatenated into the SQL text.
            db.execSQL(sql, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 保存门锁密码
     *
     * @param sn
     * @param pas
     */
    public void saveLockDevicePas(String sn, String pas) {
        try {
            // Saving again for the same sn replaces the previous password, because id is the
            // primary key.
            String sql = "INSERT OR REPLACE INTO LockDeviceTable (id,pass) VALUES (?,?)";
            SQLiteDatabase db = getDatabase();
            Object[] params = new Object[]{sn, pas};
            db.execSQL(sql, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 获取门锁密码
     *
     * @param sn
     * @return
     */
    public String getLockDevicePas(String sn) {
        // An empty string, not null, is returned when no row matches or the query fails.
        String pas = "";
        try {
            SQLiteDatabase db = getDatabase();
            Cursor cursorC = db.rawQuery("select * from LockDeviceTable where id=?",
                    new String[]{sn});
            // The loop returns on its first row, so at most one row is read. The cursor is closed
            // before that early return, and the finally still runs close() before the value
            // reaches the caller.
            while (cursorC.moveToNext()) {
                // Column 1 is pass in the layout id, pass.
                pas = cursorC.getString(1);
                closeCursor(cursorC);
                return pas;
            }
            closeCursor(cursorC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return pas;
    }

    /**
     * 动态保存所有设备
     *
     * @param mlist
     */
    public synchronized void saveAllDevice(List<Device> mlist, String user_id) {
        // A null list is ignored. An empty list saves nothing.
        if (mlist == null) return;
        //进行动态保存
        for (int i = 0; i < mlist.size(); i++) {
            Device device = mlist.get(i);
            // Routes each device to its family's saver by type code. The casts assume the object's
            // class matches its type, and because they sit outside the savers' try blocks, a
            // mismatch throws ClassCastException out of this method and the remaining devices are
            // not saved.
            switch (device.type) {
                case 1:
                case 3:
                case 7:
                case 9:
                case 16:
                case 21:
                case 25:
                    // For types 21 and 25, saveBasicDevice also casts the device to TranDevice to
                    // store devdata.
                    saveBasicDevice(device, user_id);
                    break;
                case 255:
                    saveCamera((CameraDevice) device, user_id);
                    break;
                case 10:
                    saveAir((AirTypeADevice) device, user_id);
                    break;
                case 4:
                    saveCLight((LightCDevice) device, user_id);
                    break;
                case 6:
                case 11:
                case 12:
                case 15:
                    saveRGBLight((LightRGBDevice) device, user_id);
                    break;
                case 13:
                    saveCWLight((LightCWDevice) device, user_id);
                    break;
                // Unknown type codes are skipped without error.
                default:
                    break;
            }
        }
    }

    // 获取所有设备
    public List<Device> getAllDevice(String user_id) {
        // Families are appended in a fixed order: C lights, CW lights, RGB lights, cameras, air
        // conditioners, then generic devices. Each getter filters by user_id.
        List<Device> mlist = new ArrayList<>();
        List<LightCDevice> list_l_c = getCLight(user_id);
        for (LightCDevice d : list_l_c) {
            mlist.add(d);
        }
        List<LightCWDevice> list_l_cw = getCWLight(user_id);
        for (LightCWDevice d : list_l_cw) {
            mlist.add(d);
        }
        List<LightRGBDevice> list_l_rgb = getRGBLight(user_id);
        for (LightRGBDevice d : list_l_rgb) {
            mlist.add(d);
        }
        List<CameraDevice> list_c = getCamera(user_id);
        for (CameraDevice d : list_c) {
            mlist.add(d);
        }
        List<AirTypeADevice> list_a = getAir(user_id);
        for (AirTypeADevice d : list_a) {
            mlist.add(d);
        }
        List<Device> list_b = getBasicDevice(user_id);
        for (Device d : list_b) {
            mlist.add(d);
        }
        return mlist;
    }

    /**
     * 保存顺序
     *
     * @param normaldevice
     * @param user_id
     */
    public void saveNormalDevice(NormalDevice normaldevice, String user_id) {
        // The row is keyed by devid alone, so a second user saving the same devid replaces the
        // first user's row; userId is stored but is not part of the key.
        SQLiteDatabase db = getDatabase();
        try {
            String sql = "INSERT OR REPLACE INTO NormalTable(devid,devorder,userId) VALUES (?,?,?)";
            Object[] params = new Object[]{normaldevice.devid, normaldevice.order, user_id};
            db.execSQL(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有的Normal
     */
    public List<NormalDevice> getAllNormalDevice(String user_id) {
        // Stays null only if getDatabase throws before the list is created. Otherwise the result
        // is a list, empty when the user has no rows.
        List<NormalDevice> list = null;
        try {
            SQLiteDatabase db = getDatabase();
            list = new ArrayList<>();
            Cursor cursor = db.rawQuery("select * from NormalTable where userId = ?", new String[]{user_id});
            while (cursor.moveToNext()) {
                NormalDevice bean = new NormalDevice();
                // Columns 0 and 1 are devid and devorder.
                bean.devid = cursor.getString(0);
                bean.order = cursor.getInt(1);
                list.add(bean);
            }
            closeCursor(cursor);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 删除设备顺序
     */
    public void delNormalDevice(String devid, String user_id) {
        SQLiteDatabase db = this.getDatabase();
        try {
            // Both devid and userId must match for a row to be removed. No match is not an error.
            db.delete("NormalTable", "devid=? and userId=?", new String[]{devid, user_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存门锁钥匙ID
     *
     * @param deviceId
     */
    public void saveLockSNID(DeviceSNID deviceId) {
        SQLiteDatabase db = this.getDatabase();
        try {
            // id is the primary key, so saving a key number whose id already exists replaces that
            // row.
            String sql = "INSERT OR REPLACE INTO LockSNIDTable(id,sn_id,name,device_id) VALUES (?,?,?,?)";
            Object[] params = new Object[]{deviceId.getId(), deviceId.getSnId(),
                    deviceId.getName(), deviceId.getDevice_id()};
            db.execSQL(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取门锁钥匙ID
     *
     * @param deviceId
     */
    public List<DeviceSNID> getLockSNID(String deviceId) {
        // Always returns a list. It is empty when nothing is linked to deviceId or when the query
        // fails.
        List<DeviceSNID> list_lcokSNId = new ArrayList<DeviceSNID>();
        try {
            SQLiteDatabase db = this.getDatabase();
            Cursor c = db.rawQuery("select * from LockSNIDTable where  device_id = ?", new String[]{deviceId});
            while (c.moveToNext()) {
                DeviceSNID devicesnid = new DeviceSNID();
                // Columns are read in table order: id, sn_id, name, device_id.
                devicesnid.setId(c.getString(0));
                devicesnid.setSnId(c.getString(1));
                devicesnid.setName(c.getString(2));
                devicesnid.setDevice_id(c.getString(3));
                list_lcokSNId.add(devicesnid);
            }
            closeCursor(c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return list_lcokSNId;
    }

    /**
     * 删除门锁钥匙ID
     *
     * @param Id
     */
    public void delLockSNID(String Id) {
        try {
            SQLiteDatabase db = this.getDatabase();
            // Deleting an id that is not stored changes nothing and raises no error.
            db.delete("LockSNIDTable", "id=?", new String[]{Id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 保存门锁钥匙
     *
     * @param deviceSN
     */
    public void savaLockSN(DeviceSN deviceSN) {
        SQLiteDatabase db = this.getDatabase();
        try {
            // id is the primary key, so saving a key with an existing id replaces the stored sn,
            // name and lock link.
            String sql = "INSERT OR REPLACE INTO LockSNTable(id,sn,name,device_id) VALUES (?,?,?,?)";
            Object[] params = new Object[]{deviceSN.getId(), deviceSN.getSn(),
                    deviceSN.getName(), deviceSN.getDevice_id()};
            db.execSQL(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取门锁钥匙
     */
    public List<DeviceSN> getLockSN(String deviceId) {
        // Always returns a list, empty when the lock has no keys or the query fails.
        List<DeviceSN> list_lcokSN = new ArrayList<DeviceSN>();
        try {
            SQLiteDatabase db = this.getDatabase();
            Cursor c = db.rawQuery("select * from LockSNTable where device_id = ?", new String[]{deviceId});
            while (c.moveToNext()) {
                DeviceSN deviceSN = new DeviceSN();
                deviceSN.setId(c.getString(0));
                deviceSN.setSn(c.getString(1));
                deviceSN.setName(c.getString(2));
                deviceSN.setDevice_id(c.getString(3));
                list_lcokSN.add(deviceSN);
            }
            closeCursor(c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return list_lcokSN;
    }

    /**
     * 删除门锁钥匙
     *
     * @param Id
     */
    public void delLockSN(String Id) {
        try {
            SQLiteDatabase db = this.getDatabase();
            // The row is removed by its own id, not by device_id, so other keys of the same lock
            // stay.
            db.delete("LockSNTable", "id=?", new String[]{Id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 保存通用设备
     *
     * @param device
     */
    public void saveBasicDevice(Device device, String userId) {
        // The handle is taken outside the try, and this method has no close(), so the count from
        // getDatabase stays raised after it returns.
        SQLiteDatabase db = this.getDatabase();
        try {
            String sql = "INSERT OR REPLACE INTO BasicDeviceTable (id,pid,name,place,version,type,online,iscenter,power1,power2,way,apmac,devip,group_id,devdata,userId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // Unset slots are bound as SQL NULL. version (4) and iscenter (7) are never filled
            // here, and the power, network and devdata slots stay null when their source is
            // absent.
            Object[] params = new Object[16];
            //保存数据
            params[0] = device.id;
            params[1] = device.pid;
            params[2] = device.name;
            params[3] = device.place;
            params[5] = device.type;
            // Inverted flag: online is stored as 0 and offline as 1, matching the == 0 test in
            // getBasicDevice.
            if (device.online) {
                params[6] = 0;
            } else {
                params[6] = 1;
            }

            //开关状态按位保存
            if (device.getPowers() != null) {
                List<Power> list_power = device.getPowers();
                // Example: three powers with way 0, 1, 2 and states on, off, on give power1 = 1 +
                // 4 = 5, power2 = 0 and way = 3. The bit index is the list position j, and p.way
                // only chooses the word; an element at j = 9 with way 9 that is on adds 2 to
                // power2.
                int power1 = 0, power2 = 0;
                for (int j = 0; j < list_power.size(); j++) {
                    Power p = list_power.get(j);
                    if (p.way < 8) {
                        if (p.on) {
                            // Math.pow returns a double; the compound += narrows the sum back to
                            // int.
                            power1 += Math.pow(2, j);
                        }
                    } else {
                        if (p.on) {
                            power2 += Math.pow(2, j - 8);
                        }
                    }
                }
                // The list size is stored as way, which the readers use as the number of channels
                // to rebuild.
                params[10] = list_power.size();
                params[8] = power1;
                params[9] = power2;

            }

            // Without netinfo, apmac and devip stay NULL, and the reader then builds a NetInfo
            // from null strings.
            if (device.netinfo != null) {
                NetInfo ni = device.netinfo;
                params[11] = ni.apmac;
                params[12] = ni.devip;
            }
            params[13] = device.groupid;
            // A type 21 or 25 device that is not a TranDevice makes this cast throw; the exception
            // is caught below and the row is not written.
            if ((device.type == 21) || (device.type == 25)) {//保存数据传输设备的devdata
                TranDevice tranDevice = (TranDevice) device;
                params[14] = tranDevice.devdata;
            }
            params[15] = userId;
            db.execSQL(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取所有的通用设备
     */
    public List<Device> getBasicDevice(String user_id) {
        // Stays null only if getDatabase throws before the list is created.
        List<Device> list = null;
        try {
            SQLiteDatabase db = getDatabase();
            list = new ArrayList<Device>();
            Cursor cursor = db.rawQuery("select * from BasicDeviceTable where userId=?", new String[]{user_id});
            while (cursor.moveToNext()) {
                int type = cursor.getInt(5);  //获取设备类型
                // Only type codes 1, 3, 7, 9, 16, 21 and 25 build an object. A stored row with any
                // other type falls through the switch and is left out of the result.
                switch (type) {
                    case 1:
                    case 3:
                    case 7:
                    case 9:
                    case 16:
                        Device basic_bean = new Device();
                        basic_bean.id = cursor.getString(0);
                        basic_bean.pid = cursor.getString(1);
                        basic_bean.name = cursor.getString(2);
                        basic_bean.place = cursor.getString(3);
                        basic_bean.type = cursor.getInt(5);
                        // Reverses the save encoding: 0 means online.
                        if (cursor.getInt(6) == 0) {
                            basic_bean.online = true;
                        } else {
                            basic_bean.online = false;
                        }
                        //获取所有的power
                        List<Power> list_power = new ArrayList<Power>();
                        // way is the saved list size; 0 yields an empty power list.
                        int way = cursor.getInt(10);
                        for (int i = 0; i < way; i++) {
                            Power p = new Power();
                            p.way = i;
                            // Channels 0 to 7 are read from power1 and later channels from power2.
                            // With way = 3 and power1 = 5, channels 0 and 2 come back on
                            // and channel 1 comes back off.
                            if (i < 8) {
                                int power1 = cursor.getInt(8);
                                if ((power1 & (1 << i)) >= 1) {
                                    p.on = true;
                                } else {
                                    p.on = false;
                                }
                            } else {
                                int power2 = cursor.getInt(9);
                                if ((power2 & (1 << (i - 8))) >= 1) {
                                    p.on = true;
                                } else {
                                    p.on = false;
                                }
                            }
                            list_power.add(p);
                        }
                        basic_bean.setPowers(list_power);
                        // apmac and devip come from columns 11 and 12, and group_id from 13.
                        NetInfo basic_ni = new NetInfo(basic_bean.id, cursor.getString(11), cursor.getString(12), false);
                        basic_bean.netinfo = basic_ni;
                        basic_bean.groupid = cursor.getString(13);
                        list.add(basic_bean);
                        break;
                    case 21://门锁
                        // Lock devices are rebuilt from identity, online flag, network info and
                        // group only; no power list is set here.
                        LockDoorDevice lockDoorDevice = new LockDoorDevice();
                        lockDoorDevice.id = cursor.getString(0);
                        lockDoorDevice.pid = cursor.getString(1);
                        lockDoorDevice.name = cursor.getString(2);
                        lockDoorDevice.place = cursor.getString(3);
                        lockDoorDevice.type = cursor.getInt(5);
                        if (cursor.getInt(6) == 0) {
                            lockDoorDevice.online = true;
                        } else {
                            lockDoorDevice.online = false;
                        }
                        NetInfo ni = new NetInfo(lockDoorDevice.id, cursor.getString(11), cursor.getString(12), false);
                        lockDoorDevice.netinfo = ni;
                        lockDoorDevice.groupid = cursor.getString(13);
                        list.add(lockDoorDevice);
                        break;
                    //云门锁
                    case 25:
                        // Same fields as the type 21 branch, built as a GateLockDevice.
                        GateLockDevice gateLockDevice = new GateLockDevice();
                        gateLockDevice.id = cursor.getString(0);
                        gateLockDevice.pid = cursor.getString(1);
                        gateLockDevice.name = cursor.getString(2);
                        gateLockDevice.place = cursor.getString(3);
                        gateLockDevice.type = cursor.getInt(5);
                        if (cursor.getInt(6) == 0) {
                            gateLockDevice.online = true;
                        } else {
                            gateLockDevice.online = false;
                        }
                        NetInfo ginfo = new NetInfo(gateLockDevice.id, cursor.getString(11), cursor.getString(12), false);
                        gateLockDevice.netinfo = ginfo;
                        gateLockDevice.groupid = cursor.getString(13);
                        list.add(gateLockDevice);
                        break;
                }
            }
            closeCursor(cursor);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 保存C灯设备
     *
     * @param device
     */
    public void saveCLight(LightCDevice device, String userId) {
        SQLiteDatabase db = this.getDatabase();
        try {
            String sql = "INSERT OR REPLACE INTO CLightTable(id,pid,name,place,version,type,online,iscenter,power1,power2,way,light,group_id,apmac,devip,userId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // The 16 slots follow the named column list in order. version (4) and iscenter (7) are
            // left NULL.
            Object[] params = new Object[16];
            //保存数据
            params[0] = device.id;
            params[1] = device.pid;
            params[2] = device.name;
            params[3] = device.place;
            params[5] = device.type;
            // Inverted flag as in the other savers: 0 when online.
            if (device.online) {
                params[6] = 0;
            } else {
                params[6] = 1;
            }

            //开关状态按位保存
            if (device.getPowers() != null) {
                List<Power> list_power = device.getPowers();
                int power1 = 0, power2 = 0;
                // Same packing as saveBasicDevice: bit j of power1 for elements whose way is below
                // 8, otherwise bit j - 8 of power2.
                for (int j = 0; j < list_power.size(); j++) {
                    Power p = list_power.get(j);
                    if (p.way < 8) {
                        if (p.on) {
                            power1 += Math.pow(2, j);
                        }
                    } else {
                        if (p.on) {
                            power2 += Math.pow(2, j - 8);
                        }
                    }
                }
                params[10] = list_power.size();
                params[8] = power1;
                params[9] = power2;
            }
            //亮度
            params[11] = device.light;
            params[12] = device.groupid;
            if (device.netinfo != null) {
                NetInfo ni = device.netinfo;
                params[13] = ni.apmac;
                params[14] = ni.devip;
            }
            params[15] = userId;
            db.execSQL(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取C灯
     */
    public List<LightCDevice> getCLight(String user_id) {
        // Stays null only if getDatabase throws; otherwise a list, possibly empty.
        List<LightCDevice> list = null;
        try {
            SQLiteDatabase db = getDatabase();
            list = new ArrayList<LightCDevice>();
            Cursor cursor = db.rawQuery("select * from CLightTable where userId = ?", new String[]{user_id});
            while (cursor.moveToNext()) {
                LightCDevice bean = new LightCDevice();
                bean.id = cursor.getString(0);
                bean.pid = cursor.getString(1);
                bean.name = cursor.getString(2);
                bean.place = cursor.getString(3);
                bean.type = cursor.getInt(5);
                if (cursor.getInt(6) == 0) {
                    bean.online = true;
                } else {
                    bean.online = false;
                }
                //获取所有的power
                List<Power> list_power = new ArrayList<Power>();
                // Rebuilds one Power per channel up to way, taking bit i of power1 for channels 0
                // to 7 and bit i - 8 of power2 above that.
                int way = cursor.getInt(10);
                for (int i = 0; i < way; i++) {
                    Power p = new Power();
                    p.way = i;
                    if (i < 8) {
                        int power1 = cursor.getInt(8);
                        if ((power1 & (1 << i)) >= 1) {
                            p.on = true;
                        } else {
                            p.on = false;
                        }
                    } else {
                        int power2 = cursor.getInt(9);
                        if ((power2 & (1 << (i - 8))) >= 1) {
                            p.on = true;
                        } else {
                            p.on = false;
                        }
                    }
                    list_power.add(p);
                }
                bean.setPowers(list_power);
                // light, group_id, apmac and devip are read from columns 11 to 14.
                bean.light = cursor.getInt(11);
                bean.groupid = cursor.getString(12);
                NetInfo ni = new NetInfo(bean.id, cursor.getString(13), cursor.getString(14), false);
                bean.netinfo = ni;
                list.add(bean);
            }
            closeCursor(cursor);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 保存CW灯
     *
     * @param device
     */
    public void saveCWLight(LightCWDevice device, String userId) {
        SQLiteDatabase db = this.getDatabase();
        try {
            String sql = "INSERT OR REPLACE INTO CWLightTable(id,pid,name,place,version,type,online,iscenter,power1,power2,way,group_id,apmac,devip ,userId,brightness,colortemp,mode) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // The last three slots hold brightness, colortemp and mode because the column list
            // names them last. Slots 11 to 14 map to group_id, apmac, devip and userId, even
            // though the table stores them in a different order.
            Object[] params = new Object[18];
            params[15] = device.brightness;
            params[16] = device.colortemp;
            params[17] = device.mode;
            //保存数据
            params[0] = device.id;
            params[1] = device.pid;
            params[2] = device.name;
            params[3] = device.place;
            params[5] = device.type;
            // Inverted flag: 0 when online.
            if (device.online) {
                params[6] = 0;
            } else {
                params[6] = 1;
            }

            //开关状态按位保存
            if (device.getPowers() != null) {
                List<Power> list_power = device.getPowers();
                int power1 = 0, power2 = 0;
                // Same bit packing as the other savers, with way set to the list size.
                for (int j = 0; j < list_power.size(); j++) {
                    Power p = list_power.get(j);
                    if (p.way < 8) {
                        if (p.on) {
                            power1 += Math.pow(2, j);
                        }
                    } else {
                        if (p.on) {
                            power2 += Math.pow(2, j - 8);
                        }
                    }
                }
                params[10] = list_power.size();
                params[8] = power1;
                params[9] = power2;
            }
            params[11] = device.groupid;
            if (device.netinfo != null) {
                NetInfo ni = device.netinfo;
                params[12] = ni.apmac;
                params[13] = ni.devip;
            }
            params[14] = userId;
            db.execSQL(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     * 获取所有的CW灯
     */
    public List<LightCWDevice> getCWLight(String user_id) {
        // Stays null only if getDatabase throws before the list is created.
        List<LightCWDevice> list = null;
        try {
            SQLiteDatabase db = getDatabase();
            list = new ArrayList<LightCWDevice>();
            Cursor cursor = db.rawQuery("select * from CWLightTable where userId = ?", new String[]{user_id});
            while (cursor.moveToNext()) {
                LightCWDevice bean = new LightCWDevice();
                bean.id = cursor.getString(0);
                bean.pid = cursor.getString(1);
                bean.name = cursor.getString(2);
                bean.place = cursor.getString(3);
                bean.type = cursor.getInt(5);
                if (cursor.getInt(6) == 0) {
                    bean.online = true;
                } else {
                    bean.online = false;
                }
                //获取所有的power
                List<Power> list_power = new ArrayList<Power>();
                // Decodes power1 and power2 into way channels, as in the other getters.
                int way = cursor.getInt(10);
                for (int i = 0; i < way; i++) {
                    Power p = new Power();
                    p.way = i;
                    if (i < 8) {
                        int power1 = cursor.getInt(8);
                        if ((power1 & (1 << i)) >= 1) {
                            p.on = true;
                        } else {
                            p.on = false;
                        }
                    } else {
                        int power2 = cursor.getInt(9);
                        if ((power2 & (1 << (i - 8))) >= 1) {
                            p.on = true;
                        } else {
                            p.on = false;
                        }
                    }
                    list_power.add(p);
                }
                bean.setPowers(list_power);
                // Read indexes follow the table layout, not saveCWLight's parameter order:
                // brightness 11, colortemp 12, mode 13, group_id 14, apmac 15, devip 16.
                bean.brightness = cursor.getInt(11);
                bean.colortemp = cursor.getInt(12);
                bean.mode = cursor.getInt(13);
                bean.groupid = cursor.getString(14);
                NetInfo ni = new NetInfo(bean.id, cursor.getString(15), cursor.getString(16), false);
                bean.netinfo = ni;
                list.add(bean);
            }
            closeCursor(cursor);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 保存RGB灯
     *
     * @param device
     */
    public void saveRGBLight(LightRGBDevice device, String userId) {
        SQLiteDatabase db = this.getDatabase();
        try {
            String sql = "INSERT OR REPLACE INTO RGBLightTable(id ,pid ,name , place ,version , type, online , iscenter , power1 ,power2  ,way, subtype,brightness1,colortemp,brightness2,freq, mode,r,g,b,reserve,group_id,apmac,devip ,userId ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // 25 slots in the named column order, which here is the same as the table layout.
            Object[] params = new Object[25];

            //保存数据
            params[0] = device.id;
            params[1] = device.pid;
            params[2] = device.name;
            params[3] = device.place;
            // This saver is the only one that fills version (always 1) and iscenter (always 0).
            params[4] = 1;
            params[5] = device.type;
            if (device.online) {
                params[6] = 0;
            } else {
                params[6] = 1;
            }
            params[7] = 0;

            //开关状态按位保存
            if (device.getPowers() != null) {
                List<Power> list_power = device.getPowers();
                int power1 = 0, power2 = 0;
                // Same packing: power1 takes bit j for ways below 8, power2 takes bit j - 8
                // otherwise.
                for (int j = 0; j < list_power.size(); j++) {
                    Power p = list_power.get(j);
                    if (p.way < 8) {
                        if (p.on) {
                            power1 += Math.pow(2, j);
                        }
                    } else {
                        if (p.on) {
                            power2 += Math.pow(2, j - 8);
                        }
                    }
                }
                params[10] = list_power.size();
                params[8] = power1;
                params[9] = power2;
            }

            // Slots 11 to 20 carry subtype, the two brightness values, colortemp, freq, mode, r,
            // g, b and reserve, in the same order getRGBLight reads them back.
            params[11] = device.subtype;
            params[12] = device.brightness1;
            params[13] = device.colortemp;
            params[14] = device.brightness2;
            params[15] = device.freq;
            params[16] = device.mode;
            params[17] = device.r;
            params[18] = device.g;
            params[19] = device.b;
            params[20] = device.reserve;
            params[21] = device.groupid;
            if (device.netinfo != null) {
                NetInfo ni = device.netinfo;
                params[22] = ni.apmac;
                params[23] = ni.devip;
            }
            params[24] = userId;
            db.execSQL(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     * 获取所有的RGB灯
     */
    public List<LightRGBDevice> getRGBLight(String user_id) {
        // Stays null only if getDatabase throws before the list is created.
        List<LightRGBDevice> list = null;
        try {
            SQLiteDatabase db = getDatabase();
            list = new ArrayList<LightRGBDevice>();
            Cursor cursor = db.rawQuery("select * from RGBLightTable where userId = ?", new String[]{user_id});
            while (cursor.moveToNext()) {
                LightRGBDevice bean = new LightRGBDevice();
                bean.id = cursor.getString(0);
                bean.pid = cursor.getString(1);
                bean.name = cursor.getString(2);
                bean.place = cursor.getString(3);
                // firmver comes from the version column, which saveRGBLight always writes as 1, so
                // a round trip gives 1 whatever firmver the device had before.
                bean.firmver = cursor.getInt(4);
                bean.type = cursor.getInt(5);
                if (cursor.getInt(6) == 0) {
                    bean.online = true;
                } else {
                    bean.online = false;
                }
                //获取所有的power
                List<Power> list_power = new ArrayList<Power>();
                // Decodes the packed switch states into way channels, as in the other getters.
                int way = cursor.getInt(10);
                for (int i = 0; i < way; i++) {
                    Power p = new Power();
                    p.way = i;
                    if (i < 8) {
                        int power1 = cursor.getInt(8);
                        if ((power1 & (1 << i)) >= 1) {
                            p.on = true;
                        } else {
                            p.on = false;
                        }
                    } else {
                        int power2 = cursor.getInt(9);
                        if ((power2 & (1 << (i - 8))) >= 1) {
                            p.on = true;
                        } else {
                            p.on = false;
                        }
                    }
                    list_power.add(p);
                }
                bean.setPowers(list_power);
                bean.subtype = cursor.getInt(11);
                bean.brightness1 = cursor.getInt(12);
                bean.colortemp = cursor.getInt(13);
                bean.brightness2 = cursor.getInt(14);
                bean.freq = cursor.getInt(15);
                bean.mode = cursor.getInt(16);
                bean.r = cursor.getInt(17);
                bean.g = cursor.getInt(18);
                bean.b = cursor.getInt(19);
                bean.reserve = cursor.getInt(20);
                bean.groupid = cursor.getString(21);
                NetInfo ni = new NetInfo(bean.id, cursor.getString(22), cursor.getString(23), false);
                bean.netinfo = ni;
                list.add(bean);
            }
            closeCursor(cursor);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 保存空调
     *
     * @param device
     */
    public void saveAir(AirTypeADevice device, String userId) {
        SQLiteDatabase db = this.getDatabase();
        try {
            // The 36 placeholders and slots match the column list one to one, and that list has
            // the same order as the table.
            String sql = "INSERT OR REPLACE INTO AirTable(id,pid,name,place,version,type,online,iscenter,power1,power2,way,group_code,mode,temp,speed,direct,adirect,mdirect,ckhour,timeon,timeoff,keyval,sysflag,tmstate7,tmstate3,ckminute,roomtemp,ttpower,group_id,kw,voltage,coeff,current,apmac,devip,userId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            Object[] params = new Object[36];
            //保存数据
            params[0] = device.id;
            params[1] = device.pid;
            params[2] = device.name;
            params[3] = device.place;
            params[5] = device.type;
            // Inverted flag: 0 when online.
            if (device.online) {
                params[6] = 0;
            } else {
                params[6] = 1;
            }

            //开关状态按位保存
            if (device.getPowers() != null) {
                List<Power> list_power = device.getPowers();
                int power1 = 0, power2 = 0;
                // Same bit packing as the other savers.
                for (int j = 0; j < list_power.size(); j++) {
                    Power p = list_power.get(j);
                    if (p.way < 8) {
                        if (p.on) {
                            power1 += Math.pow(2, j);
                        }
                    } else {
                        if (p.on) {
                            power2 += Math.pow(2, j - 8);
                        }
                    }
                }
                params[10] = list_power.size();
                params[8] = power1;
                params[9] = power2;
            }
            // device.group is stored in group_code, while groupid goes to group_id at slot 28.
            params[11] = device.group;
            params[12] = device.mode;
            params[13] = device.temp;
            params[14] = device.speed;
            params[15] = device.direct;
            params[16] = device.adirect;
            params[17] = device.mdirect;
            params[18] = device.ckhour;
            params[19] = device.timeon;
            params[20] = device.timeoff;
            params[21] = device.keyval;
            params[22] = device.sysflag;
            params[23] = device.tmstate7;
            params[24] = device.tmstate3;
            params[25] = device.ckminute;
            params[26] = device.roomtemp;
            // ttpower goes into a FLOAT column; getAir reads it back with getInt, while kw,
            // voltage, coeff and current are read with getFloat.
            params[27] = device.ttpower;
            params[28] = device.groupid;
            params[29] = device.kw;
            params[30] = device.voltage;
            params[31] = device.coeff;
            params[32] = device.current;
            if (device.netinfo != null) {
                NetInfo ni = device.netinfo;
                params[33] = ni.apmac;
                params[34] = ni.devip;
            }
            params[35] = userId;
            db.execSQL(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取空调
     */
    public List<AirTypeADevice> getAir(String user_id) {
        // Stays null only if getDatabase throws before the list is created.
        List<AirTypeADevice> list = null;
        try {
            SQLiteDatabase db = getDatabase();
            list = new ArrayList<AirTypeADevice>();
            Cursor cursor = db.rawQuery("select * from AirTable where userId = ?", new String[]{user_id});
            while (cursor.moveToNext()) {
                AirTypeADevice bean = new AirTypeADevice();
                bean.id = cursor.getString(0);
                bean.pid = cursor.getString(1);
                bean.name = cursor.getString(2);
                bean.place = cursor.getString(3);
                bean.type = cursor.getInt(5);
                if (cursor.getInt(6) == 0) {
                    bean.online = true;
                } else {
                    bean.online = false;
                }
                //获取所有的power
                List<Power> list_power = new ArrayList<Power>();
                // Decodes the packed switch states as in the other getters.
                int way = cursor.getInt(10);
                for (int i = 0; i < way; i++) {
                    Power p = new Power();
                    p.way = i;
                    if (i < 8) {
                        int power1 = cursor.getInt(8);
                        if ((power1 & (1 << i)) >= 1) {
                            p.on = true;
                        } else {
                            p.on = false;
                        }
                    } else {
                        int power2 = cursor.getInt(9);
                        if ((power2 & (1 << (i - 8))) >= 1) {
                            p.on = true;
                        } else {
                            p.on = false;
                        }
                    }
                    list_power.add(p);
                }
                bean.setPowers(list_power);
                // Columns 11 to 26 are read with getInt in the order saveAir wrote them.
                bean.group = cursor.getInt(11);
                bean.mode = cursor.getInt(12);
                bean.temp = cursor.getInt(13);
                bean.speed = cursor.getInt(14);
                bean.direct = cursor.getInt(15);
                bean.adirect = cursor.getInt(16);
                bean.mdirect = cursor.getInt(17);
                bean.ckhour = cursor.getInt(18);
                bean.timeon = cursor.getInt(19);
                bean.timeoff = cursor.getInt(20);
                bean.keyval = cursor.getInt(21);
                bean.sysflag = cursor.getInt(22);
                bean.tmstate7 = cursor.getInt(23);
                bean.tmstate3 = cursor.getInt(24);
                bean.ckminute = cursor.getInt(25);
                bean.roomtemp = cursor.getInt(26);
                bean.ttpower = cursor.getInt(27);
                bean.groupid = cursor.getString(28);
                // The four electrical values at 29 to 32 are read as floats.
                bean.kw = cursor.getFloat(29);
                bean.voltage = cursor.getFloat(30);
                bean.coeff = cursor.getFloat(31);
                bean.current = cursor.getFloat(32);
                // apmac and devip come from columns 33 and 34.
                NetInfo ni = new NetInfo(bean.id, cursor.getString(33), cursor.getString(34), false);
                bean.netinfo = ni;
                list.add(bean);
            }
            closeCursor(cursor);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 保存摄像头
     *
     * @param device
     */
    public void saveCamera(CameraDevice device, String userId) {
        SQLiteDatabase db = this.getDatabase();
        try {
            String sql = "INSERT OR REPLACE INTO CameraTable(id,pid,name,place,version,type,online,iscenter,power1,power2 ,way, sn,pwd ,wifi_ssid,wifi_psk,wifi_pwd,net_ip,net_mask,net_getway,net_dns,fps,quality,group_id,apmac,devip,userId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // 26 slots matching the named columns; version and iscenter stay NULL.
            Object[] params = new Object[26];
            //保存数据
            params[0] = device.id;
            params[1] = device.pid;
            params[2] = device.name;
            params[3] = device.place;
            params[5] = device.type;
            // Inverted flag: 0 when online.
            if (device.online) {
                params[6] = 0;
            } else {
                params[6] = 1;
            }

            //开关状态按位保存
            if (device.getPowers() != null) {
                List<Power> list_power = device.getPowers();
                int power1 = 0, power2 = 0;
                // Same bit packing as the other savers.
                for (int j = 0; j < list_power.size(); j++) {
                    Power p = list_power.get(j);
                    if (p.way < 8) {
                        if (p.on) {
                            power1 += Math.pow(2, j);
                        }
                    } else {
                        if (p.on) {
                            power2 += Math.pow(2, j - 8);
                        }
                    }
                }
                params[10] = list_power.size();
                params[8] = power1;
                params[9] = power2;
            }

            // Identity and Wi-Fi fields fill slots 11 to 15 and the static network settings fill
            // 16 to 19, in table order.
            params[11] = device.sn;
            params[12] = device.pwd;
            params[13] = device.wifi_ssid;
            params[14] = device.wifi_psk;
            params[15] = device.wifi_pwd;

            params[16] = device.net_ip;
            params[17] = device.net_mask;
            params[18] = device.net_getway;
            params[19] = device.net_dns;

            params[20] = device.fps;
            params[21] = device.quality;
            params[22] = device.groupid;
            if (device.netinfo != null) {
                NetInfo ni = device.netinfo;
                params[23] = ni.apmac;
                params[24] = ni.devip;
            }
            params[25] = userId;
            // Unlike the other savers, an exception here is swallowed without being printed, so a
            // failed camera save leaves no stack trace.
            db.execSQL(sql, params);
        } catch (Exception ex) {

        }
    }


    /**
     * 获取摄像头
     */
    public List<CameraDevice> getCamera(String user_id) {
        // Stays null only if getDatabase throws before the list is created.
        List<CameraDevice> list = null;
        try {
            SQLiteDatabase db = getDatabase();
            list = new ArrayList<CameraDevice>();
            Cursor cursor = db.rawQuery("select * from CameraTable where userId = ?", new String[]{user_id});
            while (cursor.moveToNext()) {
                CameraDevice bean = new CameraDevice();
                bean.id = cursor.getString(0);
                bean.pid = cursor.getString(1);
                bean.name = cursor.getString(2);
                bean.place = cursor.getString(3);
                bean.type = cursor.getInt(5);
                if (cursor.getInt(6) == 0) {
                    bean.online = true;
                } else {
                    bean.online = false;
                }

                //获取所有的power
                List<Power> list_power = new ArrayList<Power>();
                // Decodes the packed switch states as in the other getters.
                int way = cursor.getInt(10);
                for (int i = 0; i < way; i++) {
                    Power p = new Power();
                    p.way = i;
                    if (i < 8) {
                        int power1 = cursor.getInt(8);
                        if ((power1 & (1 << i)) >= 1) {
                            p.on = true;
                        } else {
                            p.on = false;
                        }
                    } else {
                        int power2 = cursor.getInt(9);
                        if ((power2 & (1 << (i - 8))) >= 1) {
                            p.on = true;
                        } else {
                            p.on = false;
                        }
                    }
                    list_power.add(p);
                }
                bean.setPowers(list_power);

                // Text columns 11 to 19 and the ints at 20 and 21 are read back in the order
                // saveCamera wrote them.
                bean.sn = cursor.getString(11);
                bean.pwd = cursor.getString(12);
                bean.wifi_ssid = cursor.getString(13);
                bean.wifi_psk = cursor.getString(14);
                bean.wifi_pwd = cursor.getString(15);

                bean.net_ip = cursor.getString(16);
                bean.net_mask = cursor.getString(17);
                bean.net_getway = cursor.getString(18);
                bean.net_dns = cursor.getString(19);

                bean.fps = cursor.getInt(20);
                bean.quality = cursor.getInt(21);
                bean.groupid = cursor.getString(22);
                NetInfo ni = new NetInfo(bean.id, cursor.getString(23), cursor.getString(24), false);
                bean.netinfo = ni;
                list.add(bean);
            }
            closeCursor(cursor);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据wifi名称查找对应的路由器密码
     *
     * @param routerName
     * @return
     */
    public Router getRouterPas(String routerName) {
        // Returns the first router whose name matches exactly, or null when none matches or the
        // query fails.
        try {
            SQLiteDatabase db = getDatabase();
            Cursor cursorC = db.rawQuery("select * from RouterTable where routerName = ?",
                    new String[]{routerName});
            // The first row returns at once, so duplicate names yield only the first row the query
            // returns.
            while (cursorC.moveToNext()) {
                Router router = new Router();
                router.Id = cursorC.getInt(0);
                router.routerName = cursorC.getString(1);
                router.routerPas = cursorC.getString(2);
                // The cursor is closed before the early return; the finally still runs close()
                // afterwards.
                closeCursor(cursorC);
                return router;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }

        return null;
    }

    /**
     * 保存系统所需的一些属性
     *
     * @param property 属性名字
     * @param value    属性值
     */
    public void saveSystemProperty(String property, String value) {
        try {
            SQLiteDatabase db = getDatabase();
            // id is omitted, so each save gets a new AUTOINCREMENT id; the UNIQUE property column
            // makes the replace drop the previous row for the same name.
            String sql = "INSERT OR REPLACE INTO SystemProperties(property, value) VALUES (?,?)";
            String[] params = new String[]{property, value};
            db.execSQL(sql, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 获取保存的属性值
     *
     * @param property
     * @return
     */
    public String getSystemProperty(String property) {
        try {
            SQLiteDatabase db = getDatabase();
            // Only the value column is projected, so column 0 of each row is the stored value.
            Cursor cursorC = db.query("SystemProperties", new String[]{"value"},
                    "property=?", new String[]{property}, null, null, null);
            while (cursorC.moveToNext()) {
                // Returns the first row's value; the finally's close() runs before the caller
                // receives it.
                return cursorC.getString(0);
            }
            closeCursor(cursorC);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            close();
        }
        // Null is returned when the property is absent or the query fails.
        return null;
    }

    /**
     * 获取指定用户的房间列表
     *
     * @param userId
     * @return
     */
    public List<Room> getRooms(String userId) {
        // Stays null only if getDatabase throws before the list is created.
        List<Room> roomList = null;
        try {
            SQLiteDatabase db = getDatabase();
            roomList = new ArrayList<Room>();
            Cursor cursorC = db.rawQuery("select * from RoomTable where userId = ?",
                    new String[]{userId});
            while (cursorC.moveToNext()) {
                Room room = new Room();
                room.setId(cursorC.getString(0));
                room.setResId(cursorC.getInt(1));
                room.setRoomName(cursorC.getString(2));
                // 0 decodes to an initial room, the reverse of saveRoom's encoding.
                room.setInitialRoom(cursorC.getInt(4) == 0 ? true : false);
                roomList.add(room);
            }
            closeCursor(cursorC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }

        return roomList;
    }

    /**
     * 保存房间
     *
     * @param room
     * @param userId
     */
    public void saveRoom(Room room, String userId) {
        // A null room or null id is ignored, because id is the table's primary key.
        if (room == null || room.getId() == null) return;
        SQLiteDatabase db = getDatabase();
        try {
            String sql = "INSERT OR REPLACE INTO RoomTable (id,roomResId,roomName,roomImg,isInitialRoom,userId)" +
                    " VALUES (?,?,?,?,?,?)";
            // Six slots in column order; saving a room with an existing id replaces it, including
            // its userId.
            Object[] params = new Object[6];
            params[0] = room.getId();
            params[1] = room.getResId();
            params[2] = room.getRoomName();
            // The value from getRoomBitmap is stored in the roomImg column.
            params[3] = room.getRoomBitmap();
            // Inverted flag: an initial room is stored as 0.
            if (room.isInitialRoom()) {
                params[4] = 0;
            } else {
                params[4] = 1;
            }
            params[5] = userId;
            db.execSQL(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the count from db.delete: 1 when a room with that id existed, 0 when none did or the
     * delete threw. Exceptions are swallowed, and the finally balances getDatabase with close().
     */
    public int deleteRoom(Room room) {
        SQLiteDatabase db = getDatabase();
        int del = 0;
        try {
            // Deletes by id only, whichever user the room belongs to.
            del = db.delete("RoomTable", "id = ?", new String[]{room.getId()});
        } catch (Exception e) {

        } finally {
            close();
        }
        return del;
    }

    /**
     * 保存摄像头位置表
     */
    public void saveCameraPlaces(ArrayList<PlaceholderBean> mlist) {
        // Each entry is upserted by id in its own statement, not inside a transaction. An
        // exception stops the loop, so earlier entries stay saved and later ones are skipped, and
        // the exception is swallowed.
        SQLiteDatabase db = getDatabase();
        try {
            for (int i = 0; i < mlist.size(); i++) {
                String sql = "INSERT OR REPLACE INTO CameraPlaceTable (id,isset,str_uid,num,place,img_url) VALUES (?,?,?,?,?,?)";
                PlaceholderBean placeholderBean = mlist.get(i);
                Object[] params = new Object[6];
                params[0] = placeholderBean.getId();
                // Inverted flag: isset true is stored as 0.
                if (placeholderBean.isIsset()) {
                    params[1] = 0;
                } else {
                    params[1] = 1;
                }
                params[2] = placeholderBean.getStr_uid();
                params[3] = placeholderBean.getNum();
                params[4] = placeholderBean.getPlace();
                //空的图片地址保存为null
                if (placeholderBean.getImg_url() != null && !placeholderBean.getImg_url().equals("")) {
                    params[5] = placeholderBean.getImg_url();
                }
                db.execSQL(sql, params);
            }
        } catch (Exception ex) {

        } finally {
            close();
        }
    }

    /**
     * 获取摄像头位置表
     */
    public List<PlaceholderBean> getCameraPlaces() {
        List<PlaceholderBean> mlist = null;
        try {
            SQLiteDatabase db = getDatabase();
            mlist = new ArrayList<PlaceholderBean>();
            // Reads every placeholder row with no user filter and no ORDER BY, so the list follows
            // the order the query returns.
            Cursor cursorC = db.rawQuery("select * from CameraPlaceTable", new String[]{});
            while (cursorC.moveToNext()) {
                PlaceholderBean placeholderBean = new PlaceholderBean();
                placeholderBean.setId(cursorC.getString(0));
                // 0 decodes to isset true.
                if (cursorC.getInt(1) == 0) {
                    placeholderBean.setIsset(true);
                } else {
                    placeholderBean.setIsset(false);
                }
                placeholderBean.setStr_uid(cursorC.getString(2));
                placeholderBean.setNum(cursorC.getInt(3));
                placeholderBean.setPlace(cursorC.getInt(4));
                // img_url comes back null for entries saved with a null or empty URL.
                placeholderBean.setImg_url(cursorC.getString(5));
                mlist.add(placeholderBean);
            }
            closeCursor(cursorC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }

        return mlist;
    }

    /**
     * 更新摄像头数据表
     */
    public void updateCameraPlaces(ArrayList<PlaceholderBean> mlist, int position) {
        // Updates only the row whose id equals the entry at position; when no row has that id
        // nothing is inserted. An out-of-range position throws inside the try and is swallowed,
        // and the finally still calls close().
        SQLiteDatabase db = getDatabase();
        try {
            ContentValues cv = new ContentValues();
            // Same inverted encoding as saveCameraPlaces: 0 when isset is true.
            if (mlist.get(position).isIsset()) {
                cv.put("isset", 0);
            } else {
                cv.put("isset", 1);
            }
            cv.put("str_uid", mlist.get(position).getStr_uid());
            cv.put("num", mlist.get(position).getNum());
            cv.put("place", mlist.get(position).getPlace());
            // Unlike saveCameraPlaces, the URL is written as given, so an empty string is stored
            // as an empty string rather than NULL.
            cv.put("img_url", mlist.get(position).getImg_url());
            db.update("CameraPlaceTable", cv, "id = ?", new String[]{mlist.get(position).getId()});
        } catch (Exception e) {

        } finally {
            close();
        }
    }
}
