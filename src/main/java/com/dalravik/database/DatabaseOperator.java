/*
 * Keeps measurement records for the current measure type from AudioConfigurations, using
 * LocalDatabase as the store. Each public operation opens the database, runs one query, insert or
 * delete, and closes it again, so no connection stays open between calls. The state is static: a
 * constructor given a non-null context sets up the shared objects and the ready flag, and release
 * clears them, after which every call does nothing until a new instance is built.
 */
package com.dalravik.database;

import android.content.Context;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioUtils;

import java.util.LinkedList;
import java.util.List;

public class DatabaseOperator {
    private final static String TAG = "DatabaseOperator";

    /**
     * One reusable record that addRecord overwrites before each insert.
     */
    private static MeasureData               mMeasureData        = null;
    private static LocalDatabase             mLocalDatabase      = null;
    private static List<MeasureData>         mListMeasureData    = null;

    /**
     * Guard checked by every data method; true only between a constructor with non-null context
     * and release.
     */
    private static boolean dbState = false;
    

    /**
     * With a null context nothing is assigned, so static state left by an earlier instance stays
     * as it was.
     */
    public DatabaseOperator(Context context){
        if(context != null){
            mMeasureData           = new MeasureData();
            mLocalDatabase         = new LocalDatabase(context);
            mListMeasureData       = new LinkedList<MeasureData>(); 
            dbState                = true;
        }
    }
    
    /**
     * Returns an empty string when the flag is false.
     */
    public synchronized String getRecord() {
        StringBuffer result = new StringBuffer();
        if(dbState == true){
            int i = 0;
            mLocalDatabase.open();
            mListMeasureData = mLocalDatabase.getAllData(AudioConfigurations.getMeasureType());
            if(!mListMeasureData.isEmpty()){
                for(i=0; i<mListMeasureData.size(); i++) {
                    // Numbers records from 1, padded to three digits: the second record yields
                    // "002:<time> data".
                    result.append(String.format("%03d",i+1));
                    result.append(":<");
                    result.append(mListMeasureData.get(i).test_time);
                    result.append("> ");
                    result.append(mListMeasureData.get(i).measure_data);
                    result.append("\n");
                }
            }else{
                // Fixed message returned when the current measure type has no rows.
                result.append("数据库无记录\n");
            }  
            mLocalDatabase.close();  
        }
        return result.toString();
    }

    public synchronized void deleteAllRecords() {
        if(dbState == true){
            mLocalDatabase.open();
            // Removes only the rows whose device_type equals the current measure type.
            mLocalDatabase.deleteAllRecords(AudioConfigurations.getMeasureType());
            mLocalDatabase.close();   
        }
    }
    
    public synchronized void addRecord(String record){
        // Also skipped when AudioConfigurations turns off recording results to the database.
        if(dbState == true && AudioConfigurations.isRecordResultsToDB()) {
            mLocalDatabase.open();
            mMeasureData.test_time   = AudioUtils.getCurrentTime();
            mMeasureData.measure_data= record;
            mMeasureData.device_type = AudioConfigurations.getMeasureType();
            // database_action is never assigned in this class, so it keeps whatever the shared
            // record holds.
            mLocalDatabase.addDataRecord(mMeasureData);
            mLocalDatabase.close();
            AudioUtils.printInfo(TAG,"入库成功:"+record);
        }
    }
    
    /**
     * After this, every method sees the flag false and does nothing.
     */
    public void release() {
        mMeasureData        = null;
        mLocalDatabase      = null;
        mListMeasureData    = null;
        dbState             = false;
    }
}
