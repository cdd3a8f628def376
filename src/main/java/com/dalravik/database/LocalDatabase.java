/*
 * Stores measurement records in one SQLite table through SQLiteOpenHelper, which creates the table
 * the first time the database file is opened. Callers must call open before any query, insert or
 * delete, because those methods use the database handle that open sets, and should call close
 * afterwards. Every field except measuredata is static, so all instances share one context,
 * helper, handle and result list. Both query methods rebuild the shared list on each call and
 * return it.
 */
package com.dalravik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class LocalDatabase {

    /**
     * Passed to the helper; raising the version makes SQLiteOpenHelper call onUpgrade, which here
     * is empty.
     */
    private static final String                     DB_NAME                 = "AudioMeasureDatabase.db3";
    private static final int                        DB_VERSION              = 1;

    //数据表
    private static final String                     CREATE_TABLE_MEASUREDATA 
            = "create table MeasureData(test_time TEXT, measure_data TEXT, device_type TEXT, database_action TEXT)";

    /**
     * Null until open runs; every data method dereferences it.
     */
    private static SQLiteDatabase                   mSQLiteDatabase         = null;
    private static DatabaseHelper                   mDatabaseHelper         = null;
    private static Context                          mContext                = null;
    
    /**
     * Replaced by a new list on each getAllData call, so earlier returned lists stay unchanged.
     */
    public static List<MeasureData>                    mListMeasureData        = new LinkedList<MeasureData>();
    public MeasureData                              measuredata;

    //数据库辅助类
    private class DatabaseHelper extends SQLiteOpenHelper{
        DatabaseHelper(Context context){
            super(context, DB_NAME, null, DB_VERSION);
        }

        //第一次创建数据库时，创建table表
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Four TEXT columns and no key, so duplicate rows are accepted.
            db.execSQL(CREATE_TABLE_MEASUREDATA);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
    }
    //构造函数
    public LocalDatabase(Context context){
        // Writes the static field, so the context of the most recently built instance is used by
        // every open.
        this.mContext = context;
    }
    //打开数据库，返回可写SQLiteDatabase一个实例对象
    public void open(){
        // Builds a new helper on every open; getWritableDatabase creates the file and runs
        // onCreate when it does not exist yet.
        mDatabaseHelper = new DatabaseHelper(mContext);
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
    }
    //关闭数据库
    public void close(){
        // Skips the call when open was never run.
        if(mDatabaseHelper != null)
            mDatabaseHelper.close();
    }

    //添加一条测量记录
    public boolean addDataRecord(MeasureData datarecord){
        // Maps column names to values; null fields are stored as NULL.
        ContentValues cv = new ContentValues();
        cv.put("test_time",      datarecord.test_time);
        cv.put("measure_data",   datarecord.measure_data);
        cv.put("device_type",    datarecord.device_type);
        cv.put("database_action",datarecord.database_action);
        // The insert result is not checked, so the method returns true either way.
        mSQLiteDatabase.insert("MeasureData",null,cv);
        return true;
    }
    //通过SQL的 select查询，得到一个测量记录链表
    public List<MeasureData> getAllData(){
        mListMeasureData = new LinkedList<MeasureData>();
        String sql = "select * from MeasureData";
        Cursor mcursor = mSQLiteDatabase.rawQuery(sql, null);
        // Moves to the first row, then advances once per row for getCount passes; with zero rows
        // the loop body never runs.
        mcursor.moveToFirst();
        int i = 0;
        for(i=0; i<mcursor.getCount(); i++){
            MeasureData measuredata = new MeasureData();
            // Looks each column up by name, so column order in the table does not matter.
            measuredata.test_time   = mcursor.getString(mcursor.getColumnIndex("test_time")); 
            measuredata.measure_data= mcursor.getString(mcursor.getColumnIndex("measure_data"));
            measuredata.device_type = mcursor.getString(mcursor.getColumnIndex("device_type"));
            measuredata.database_action= mcursor.getString(mcursor.getColumnIndex("database_action"));
            mListMeasureData.add(measuredata);
            mcursor.moveToNext();
        }
        mcursor.close();
        return mListMeasureData;
    }
    //查询对应测量类型的所有记录
    public List<MeasureData> getAllData(String deviceType){
        mListMeasureData = new LinkedList<MeasureData>();
        String sql = "select * from MeasureData where device_type = ?";
        // The device type is bound to the ? placeholder rather than concatenated into the SQL.
        Cursor mcursor = mSQLiteDatabase.rawQuery(sql, new String[] { deviceType });
        mcursor.moveToFirst();
        int i = 0;
        for(i=0; i<mcursor.getCount(); i++){
            MeasureData measuredata = new MeasureData();
            measuredata.test_time   = mcursor.getString(mcursor.getColumnIndex("test_time")); 
            measuredata.measure_data= mcursor.getString(mcursor.getColumnIndex("measure_data"));
            // device_type is not copied in this overload, so it stays null in the returned
            // records.
            measuredata.database_action= mcursor.getString(mcursor.getColumnIndex("database_action"));
            mListMeasureData.add(measuredata);
            mcursor.moveToNext();
        }
        mcursor.close();
        return mListMeasureData;
    }
    //删除所有的记录
    public boolean deleteAllRecords(){
        // A null where clause deletes every row of every type.
        mSQLiteDatabase.delete("MeasureData", null, null);
        return true;
    }
    //删除数据库对应测量类型的所有记录
    public boolean deleteAllRecords(String deviceType){
        // Deletes only rows matching the given type; the count of deleted rows is ignored.
        mSQLiteDatabase.delete("MeasureData", "device_type = ?", new String[] { deviceType });
        return true;
    }
}
