/*
 * Holds one row of the MeasureData table, one public String per column, as LocalDatabase reads and
 * writes it.
 */
package com.dalravik.database;

/**
 * 对应数据库中的MeasureData表
 */
public class MeasureData {
    
    public String  test_time;                  //测试时间
    public String  measure_data;               //测量数据
    public String  device_type;                //测量类型
    public String  database_action;            //数据库操作
}
