/*
 * Maps a generated id and one int counter to the table tipsInfo, which DBHelper creates and
 * migrates.
 */
package com.lormetor.unicorn.paintbynumber.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 记录tips是最后展示的page位置
 */

@DatabaseTable(tableName = "tipsInfo")
public class TipsInfo {
    @DatabaseField(generatedId = true)
    public long id;// id
    @DatabaseField
    public int tipsCount; // 插屏广告的展示次数和绘制的次数
}
