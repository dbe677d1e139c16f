/*
 * Wraps the ORMLite DAOs of the shared DBHelper in one-call reads and writes for image records,
 * named time rows, the single settings bean and saved user works. The constructor fetches the
 * image, time and settings DAOs. The user-work DAO is fetched lazily by initUserWorkDao, which
 * each user-work method calls first, so those methods take a Context. Database calls sit in try
 * blocks, so a failure shows only as null, an empty or unchanged result, or a printed stack trace.
 */
package com.lormetor.unicorn.paintbynumber.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBDaoUtils {
    /**
     * Static, so all instances share it; each constructor call reassigns it to the same
     * DBHelper.getInstance result.
     */
    private static DBHelper dbHelper;
    private Dao<ImgInfo, Integer> mDao;
    private Dao<TimeTable, Integer> timeDao;
    private Dao<PainByNumberInfoBean, Integer> mPainByNumberInfoBeanIntegerDao;
    private Dao<UserWork, Integer> userWorkDao;

    /**
     * If getInstance or a DAO lookup throws, the DAO fields not yet set stay null. Later calls on
     * them then fail inside their own catch blocks.
     */
    public DBDaoUtils(Context context) {
        try {
            dbHelper = DBHelper.getInstance(context);
            mDao = dbHelper.getDao();
            timeDao = dbHelper.getTimeDao();
            mPainByNumberInfoBeanIntegerDao = dbHelper.getPaintByNumberDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates or updates the row that matches the bean's id; any failure is dropped without a
     * trace.
     */
    public void updatePain(PainByNumberInfoBean paintBean) {
        try {
            mPainByNumberInfoBeanIntegerDao.createOrUpdate(paintBean);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the first stored settings row, or null when the table is empty or the query fails;
     * any further rows are ignored.
     */
    public PainByNumberInfoBean getPain() {
        PainByNumberInfoBean bean = null;
        try {
            List<PainByNumberInfoBean> list = mPainByNumberInfoBeanIntegerDao.queryForAll();
            bean = list == null ? null : list.size() <= 0 ? null : list.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bean;
    }

    // 插入
    public void updateTime(TimeTable timeTable) {
        // Matches rows by id, not by tname. To change an existing named row, pass the object read
        // back with its id. A new object with a tname already in use breaks the unique constraint,
        // and the failure is only logged.
        try {
            timeDao.createOrUpdate(timeTable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取上次保存的时间
    public TimeTable getLasteTime() {
        List<TimeTable> list = null;
        try {
            // tname is unique, so at most one row can match; null covers both a missing row and a
            // failed query.
            list = timeDao.queryBuilder().where().eq("tname", "time").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list == null ? null : list.size() <= 0 ? null : list.get(0);
    }

    // 获取
    public TimeTable getStartAppCount() {
        List<TimeTable> list = null;
        try {
            // Same lookup as getLasteTime, with the key "appCount"; null is the only sign that the
            // row is missing.
            list = timeDao.queryBuilder().where().eq("tname", "appCount").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list == null ? null : list.size() <= 0 ? null : list.get(0);
    }

    // 先检查，在插入
    public void add(ImgInfo imgInfo) {
        try {
            // Skips an image whose name is already stored rather than updating it, which also
            // keeps create from breaking the unique name column.
            if (!isExits(imgInfo)) {
                mDao.createOrUpdate(imgInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 判断是否存在
    public boolean isExits(ImgInfo imgInfo) {
        boolean isExist = false;
        try {
            // A failed query returns false, so add then attempts the write anyway.
            List<ImgInfo> list = mDao.queryBuilder()
                    .where().eq("name", imgInfo.name)
                    .query();
            if (list != null && list.size() > 0) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    // 批量插入
    public void addAll(final ArrayList<ImgInfo> imgInfos) {
        try {
            // Batch insert of the whole list. If it throws, for example on a name already stored,
            // the fallback re-adds each item through add. The name check in add skips rows that
            // already exist, including whatever the batch left behind.
            mDao.create(imgInfos);
        } catch (Exception e) {
            try {
                for (int i = 0; i < imgInfos.size(); i++) {
                    add(imgInfos.get(i));
                }
            } catch (Exception e1) {
            }
            e.printStackTrace();
        }
    }

    public List<ImgInfo> queryAll() {
        List<ImgInfo> list = new ArrayList<>();
        try {
            // On failure the empty list created above is returned.
            list = mDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<ImgInfo> queryByGroup() {
        List<ImgInfo> list = new ArrayList<>();
        try {
            // GROUP BY typeId yields one row per distinct typeId; SQLite does not fix which row of
            // a group supplies the other columns.
            list = mDao.queryBuilder().groupBy("typeId").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public ImgInfo queryByName(String name) {
        List<ImgInfo> list = new ArrayList<>();
        try {
            // name is unique, so the first match is the only one; null means absent or failed.
            list = mDao.queryBuilder().where().eq("name", name).query();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ImgInfo> queryByTypeId(String typeId) {
        List<ImgInfo> list = new ArrayList<>();
        try {
            list = mDao.queryBuilder().where().eq("typeId", typeId).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<ImgInfo> queryByTypeIdAndId(String typeId, long id) {
        List<ImgInfo> list = new ArrayList<>();
        try {
            // Strictly greater than: with id 20 it returns that type's rows with ids above 20, not
            // row 20 itself.
            list = mDao.queryBuilder().where().eq("typeId", typeId).and().gt("id", id).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<ImgInfo> queryByPainted() {
        List<ImgInfo> list = new ArrayList<>();
        try {
            // isPainted is an int column, so the painted flag is matched as 1.
            list = mDao.queryBuilder().where().eq("isPainted", 1).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void updateImgeInfo(ImgInfo imgInfo) {
        try {
            // Unlike add, this overwrites the row whose id matches, or creates one if none does.
            mDao.createOrUpdate(imgInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the user-work DAO from the helper on every call; the helper caches it. dbHelper is
     * fetched here only when both it and the DAO are still null.
     */
    public void initUserWorkDao(Context mContext) {
        //单例模式
        if (userWorkDao == null && dbHelper == null) {
            dbHelper = DBHelper.getInstance(mContext);
        }
        userWorkDao = dbHelper.getUserWorkDao();
    }


    //查询对应的svgUrl
    public UserWork queryUserWorkByName(Context mContext, String svgUrl) {
        UserWork userWork = null;
        initUserWorkDao(mContext);
        try {
            // Compares the svgFileName column with the svgUrl argument. Returns the first row, or
            // null when nothing matches or the query fails.
            userWork = userWorkDao.queryBuilder()
                    .where()
                    .eq("svgFileName", svgUrl)
                    .queryForFirst();
        } catch (Exception e) {
            new StringBuilder().append("queryException==").append(e.getMessage());
        }
        return userWork;
    }

    //插入数据
    public void insertUserWorkToDb(Context mContext, UserWork userWorkTest) {
        initUserWorkDao(mContext);
        try {
            userWorkDao.createOrUpdate(userWorkTest);
        } catch (Exception e) {
            new StringBuilder().append("insertException==").append(e.getMessage());
        }
    }


    //查询所有的
    public List<UserWork> queryAllUserWork(Context mContext) {
        List<UserWork> allData = null;
        initUserWorkDao(mContext);
        try {
            // Sorted by paintTime, descending. Returns null rather than an empty list when the
            // query fails, so callers must check.
            allData = userWorkDao.queryBuilder().orderBy("paintTime", false).query();
        } catch (Exception e) {
            new StringBuilder().append("queryAllException====").append(e.getMessage());
        }
        return allData;
    }

    public void deleteUserWork(Context mContext, UserWork userWork) {
        initUserWorkDao(mContext);
        try {
            // The paint file sits in the app files directory, named after svgFileName plus
            // "paint"; for example "a.svg" gives files/a.svgpaint. File.delete returns false
            // instead of throwing when the file is absent, so the row is still deleted.
            File dir = mContext.getFilesDir();
            String absolutePath = dir.getAbsolutePath();
            String svgFileName = userWork.getSvgFileName();
            File file = new File(absolutePath + "/" + svgFileName + "paint");
            file.delete();
            userWorkDao.delete(userWork);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same result as getPain, except that any exception is caught, not only SQLException.
     */
    public PainByNumberInfoBean getPaintByNumberInfoBean() {
        List<PainByNumberInfoBean> list = null;
        try {
            list = mPainByNumberInfoBeanIntegerDao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list != null && list.size() > 0 ? list.get(0) : null;
    }
}
