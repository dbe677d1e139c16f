/*
 * Maps one picture record to the ORMLite table imgInfo, with its download, paint and sale state,
 * URLs and times. DBDaoUtils keys lookups and duplicate checks on name and filters and groups by
 * typeId. It selects painted pictures where isPainted equals 1. Two boolean flags lack a
 * DatabaseField annotation, so they live only on the object and are not stored.
 */
package com.lormetor.unicorn.paintbynumber.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "imgInfo")
public class ImgInfo implements Serializable {

    /**
     * Generated by the database on insert. createOrUpdate in DBDaoUtils matches rows by it, and
     * queryByTypeIdAndId compares it with gt.
     */
    @DatabaseField(generatedId = true)
    public long id;// id
    /**
     * The unique constraint makes a second insert with the same name throw; DBDaoUtils.add checks
     * the name first to avoid that.
     */
    @DatabaseField(unique = true)
    public String name; // 设置成唯一性标识
    @DatabaseField
    public String typeName; // 名称
    @DatabaseField
    public String path;
    @DatabaseField
    public String updateTime; // 更新时间
    @DatabaseField
    public String paintTime; // 时间
    @DatabaseField
    public int isSubscriptionUsed; // 替换动物，用订阅还是买断
    @DatabaseField
    public int isOffline; // 是否是离线模式
    @DatabaseField
    public int isSvgDone; // svg下载是否完成
    @DatabaseField
    public int isPngDone; // png下载是否完成
    /**
     * Stored as text, so queryByTypeId and queryByGroup compare and group it as a string.
     */
    @DatabaseField
    public String typeId;// 是否是替换默认app没有图片的id
    /**
     * DBDaoUtils.queryByPainted picks up only the value 1.
     */
    @DatabaseField
    public int isPainted; // 是否绘制过
    @DatabaseField
    public int saleType; // 售卖状态
    @DatabaseField
    public int sequence; // 排序
    @DatabaseField
    public String contentUrl; // 图片链接
    @DatabaseField
    public String thumbnailUrl; // 缩略图地址
    @DatabaseField
    public String activeTime; // 活动生效时间

    /**
     * Not annotated, so every object read from the table starts with both flags false. They do
     * travel with the object through Serializable, since they are not transient.
     */
    private boolean isParseSvg;                         // 是否读取过svg
    private boolean isDownLoadSvg;                      // 是否下载过svg

    public boolean isParseSvg() {
        return isParseSvg;
    }

    public void setParseSvg(boolean parseSvg) {
        isParseSvg = parseSvg;
    }

    public boolean isDownLoadSvg() {
        return isDownLoadSvg;
    }

    public void setDownLoadSvg(boolean downLoadSvg) {
        isDownLoadSvg = downLoadSvg;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public int getSaleType() {
        return saleType;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getIsPainted() {
        return isPainted;
    }

    public void setIsPainted(int isPainted) {
        this.isPainted = isPainted;
    }

    public String getPaintTime() {
        return paintTime;
    }

    public void setPaintTime(String paintTime) {
        this.paintTime = paintTime;
    }

    public int getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

    public int getIsSvgDone() {
        return isSvgDone;
    }

    public void setIsSvgDone(int isSvgDone) {
        this.isSvgDone = isSvgDone;
    }

    public int getIsPngDone() {
        return isPngDone;
    }

    public void setIsPngDone(int isPngDone) {
        this.isPngDone = isPngDone;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public int getIsSubscriptionUsed() {
        return isSubscriptionUsed;
    }

    public void setIsSubscriptionUsed(int isSubscriptionUsed) {
        this.isSubscriptionUsed = isSubscriptionUsed;
    }
}
