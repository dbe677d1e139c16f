/*
 * Maps named text values to the table TimeTable; DBDaoUtils reads the rows keyed "time" and
 * "appCount" through the unique tname.
 */
package com.lormetor.unicorn.paintbynumber.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TimeTable")
public class TimeTable {
    @DatabaseField(generatedId = true)
    public long id;// id
    @DatabaseField(unique = true)
    public String tname; // 名称
    @DatabaseField
    public String time; // 时间
}
