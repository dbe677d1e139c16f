package com.lormetor.unicorn.paintbynumber.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One work in progress or finished, per picture. The table name is the class name, which
 * DBHelper.updateTable relies on.
 */
@DatabaseTable(tableName = "UserWork")
public class UserWork {
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(unique = true)
    private String svgFileName;
    /**
     * Milliseconds of the last save; My Works lists the newest first.
     */
    @DatabaseField
    private long paintTime;
    @DatabaseField
    private int isFinished;
    @DatabaseField
    private String typeId;
    @DatabaseField
    private String typeName;
    @DatabaseField
    private long imgInfoId;
    /**
     * Indexes of the painted regions, comma separated, in the order they were painted.
     */
    @DatabaseField
    private String paintedRegions;

    public long getId() {
        return id;
    }

    public String getSvgFileName() {
        return svgFileName;
    }

    public void setSvgFileName(String svgFileName) {
        this.svgFileName = svgFileName;
    }

    public long getPaintTime() {
        return paintTime;
    }

    public void setPaintTime(long paintTime) {
        this.paintTime = paintTime;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public long getImgInfoId() {
        return imgInfoId;
    }

    public void setImgInfoId(long imgInfoId) {
        this.imgInfoId = imgInfoId;
    }

    public String getPaintedRegions() {
        return paintedRegions;
    }

    public void setPaintedRegions(String paintedRegions) {
        this.paintedRegions = paintedRegions;
    }
}
