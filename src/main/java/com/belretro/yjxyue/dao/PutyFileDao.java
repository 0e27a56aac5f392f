/*
 * Reads and updates rows of one SQLite table of PutyFile records through the dbHelper, db,
 * tableName and lock it inherits from BaseDao. Each query or update method takes lock, opens the
 * writable database into the shared db field, runs one statement, and closes the helper in
 * finally, so no connection stays open between calls. Most list queries filter by a substring of
 * netPath, an exact elderId and status 5, then map each row with PutyFile.fromCursor. The
 * before/after-time variants let a caller page older or newer rows around a known mTime. Updates
 * return the changed row count or -1 on SQLException; reads fall back to an empty or partial list,
 * false, 0 or null.
 */
package com.belretro.yjxyue.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.belretro.androidcore.f.CommonUtil;
import com.belretro.androidcore.f.Logger;
import com.belretro.yjxyue.model.PutyFile;
import com.belretro.yjxyue.model.ShareMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 读写PutyFile记录的Dao
 */
public final class PutyFileDao extends BaseDao{
    /**
     * Private so that instances come only from create; the context goes to BaseDao, which supplies
     * the helper, table name and lock used below.
     */
    private PutyFileDao(Context context) {
        super(context);
    }

    /**
     * Builds a new instance on every call; nothing in this class caches it.
     */
    public static PutyFileDao create(Context context){
        return new PutyFileDao(context);
    }

    /**
     * Stores shareMessage.isRead() in the isDir column as 1 or 0 for the row whose id equals
     * shareMessage.getId(). Returns the number of rows changed, 0 when no row has that id, or -1
     * on SQLException. getUnreadFiles and hasUnreadFiles select isDir = 0, so storing 1 here
     * removes the row from their results.
     */
    public final int updateIsDir(ShareMessage shareMessage){
        // The lock is held across open, update and close, so another call on the same lock cannot
        // reassign db or close the helper in the middle of this update.
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("isDir", shareMessage.isRead() ? 1 : 0);
                // The id is appended to the where clause as text rather than bound. The return
                // value is computed before finally runs, so the helper closes only after the
                // update has finished.
                return db.update(tableName,cv,"id = "+shareMessage.getId(),null);
            }catch (SQLException e) {
                e.printStackTrace();
                return -1;
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * Writes appendedContent into the descri column of every type 2, 3 or 4 row of cloudFile's
     * elderId whose netPath starts with cloudFile's netPath minus ".descri". Returns the number of
     * rows changed or -1 on SQLException.
     */
    public final int updateDescri(PutyFile cloudFile,String appendedContent){
        // Runs outside the lock and removes every ".descri" occurrence, not just a suffix. For
        // example, "/u/42/trip.descri" becomes "/u/42/trip". A null netPath throws
        // NullPointerException here, before the database is touched.
        String type5ParentNetPath = cloudFile.getNetPath().replace(".descri","");
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("descri", appendedContent);
                // The pattern is the prefix plus "%", so "/u/42/trip" matches "/u/42/trip/a.jpg".
                // Because type is compared as an integer with type>1 and type<5, only types 2, 3
                // and 4 are updated.
                return db.update(tableName,cv,"netPath LIKE ? and type>1 and type<5 and elderId = ?",new String[]{type5ParentNetPath + "%",cloudFile.getElderId()});
            }catch (SQLException e) {
                e.printStackTrace();
                return -1;
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * Returns up to 500 rows with status 5 and isDir 0 for the given elderId whose netPath
     * contains userId, oldest mTime first.
     */
    public final List getUnreadFiles(String userId,String elderId){
        List putyFiles = new ArrayList<>();
        // A blank userId returns the empty list without opening the database; elderId gets no such
        // check.
        if (CommonUtil.isBlank(userId)){
            return putyFiles;
        }
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder("select * from ");
                // Limit 500 with offset 0 always reads only the first page. Rows past the 500th by
                // ascending mTime are never returned by this method.
                sb.append(tableName)
                        .append(" where netPath LIKE ? and status = ")
                        .append(5)
                        .append(" and isDir = 0 and elderId = ?")
                        .append(" ORDER BY mTime ASC ")
                        .append(" limit ").append(500)
                        .append(" offset ").append(0);
                Logger.debug("PutyFileDAOImpl", "getUnReadPutyFiles", "sql = " + sb.toString());
                // "%" + userId + "%" is a substring match anywhere in netPath, so userId "42"
                // matches "/u/42/a.jpg". String.valueOf turns a null elderId into the text "null",
                // which matches only rows that store that text.
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{"%" + userId + "%", String.valueOf(elderId)});
                // Each row is mapped in cursor order. If an SQLException is thrown partway
                // through, the rows already added stay in the returned list.
                while (cursor.moveToNext()) {
                    putyFiles.add(PutyFile.fromCursor(cursor));
                }
                cursor.close();
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return putyFiles;
    }

    /**
     * Same filter as getUnreadFiles plus type = nType, oldest first, at most 500 rows. nType is
     * appended into the SQL as a number, and a blank userId returns an empty list.
     */
    public final List getFilesByType(String userId,int nType,String elderId){
        List putyFiles = new ArrayList<>();
        if (CommonUtil.isBlank(userId)){
            return putyFiles;
        }
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder("select * from ");
                sb.append(tableName)
                        .append(" where netPath LIKE ?")
                        .append(" and type = ")
                        .append(nType)
                        .append(" and elderId = ?")
                        .append(" and status = ").append(5)
                        .append(" and isDir = 0 ORDER BY mTime ASC ")
                        .append(" limit ").append(500)
                        .append(" offset ").append(0);
                Logger.debug("PutyFileDAOImpl", "getPutyFiles", "sql = " + sb.toString());
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{"%" + userId + "%", String.valueOf(elderId)});
                while (cursor.moveToNext()) {
                    putyFiles.add(PutyFile.fromCursor(cursor));
                }
                cursor.close();
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return putyFiles;
    }

    /**
     * Like getFilesByType, but selects isDir = 1 and sorts newest mTime first, the opposite of the
     * file lists, which run oldest first.
     */
    public final List getDirsByType(String userId,int nType,String elderId){
        List putyFiles = new ArrayList<>();
        if (CommonUtil.isBlank(userId)){
            return putyFiles;
        }
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder("select * from ");
                sb.append(tableName)
                        .append(" where netPath LIKE ?")
                        .append(" and type = ")
                        .append(nType)
                        .append(" and elderId = ?")
                        .append(" and status = ").append(5)
                        .append(" and isDir = 1 ORDER BY mTime DESC ")
                        .append(" limit ").append(500)
                        .append(" offset ").append(0);
                Logger.debug("PutyFileDAOImpl", "getPutyFiles", "sql = " + sb.toString());
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{"%" + userId + "%", String.valueOf(elderId)});
                while (cursor.moveToNext()) {
                    putyFiles.add(PutyFile.fromCursor(cursor));
                }
                cursor.close();
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return putyFiles;
    }

    /**
     * Returns up to 500 isDir = 1, status 5 rows of any type for the elderId whose netPath
     * contains userId, newest first.
     */
    public final List getDirs(String userId,String elderId){
        List putyFiles = new ArrayList<>();
        if (CommonUtil.isBlank(userId)){
            return putyFiles;
        }
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder("select * from ");
                sb.append(tableName)
                        .append(" where netPath LIKE ? and status = ")
                        .append(5)
                        .append(" and isDir = 1 and elderId = ?")
                        .append(" ORDER BY mTime DESC ")
                        .append(" limit ").append(500)
                        .append(" offset ").append(0);
                Logger.debug("PutyFileDAOImpl", "getPutyFiles", "sql = " + sb.toString());
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{"%" + userId + "%", String.valueOf(elderId)});
                while (cursor.moveToNext()) {
                    putyFiles.add(PutyFile.fromCursor(cursor));
                }
                cursor.close();
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return putyFiles;
    }

    /**
     * The argument is compared with the msgId column, so callers must pass the stored
     * msgId value. It only ever sets isDir to 1. Returns rows changed, or -1.
     */
    public final int markAsDir(String msgId){
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("isDir", 1);
                return db.update(tableName,cv,"msgId = ?",new String[]{msgId});
            }catch (SQLException e) {
                e.printStackTrace();
                return -1;
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * Sets isCollected on the row whose id equals fileId, and also replaces msgId when a non-blank
     * one is given. The collected queries match isCollected = 1 only, so any other value leaves
     * the row out of them. Returns rows changed or -1.
     */
    public final int updateCollected(long fileId,int isCollected,String msgId){
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("isCollected", isCollected);
                // A blank or null msgId leaves the stored msgId unchanged instead of clearing it.
                if (!CommonUtil.isBlank(msgId)){
                    cv.put("msgId",msgId);
                }
                // fileId is appended as a long, so the clause reads, for example, "id = 17".
                return db.update(tableName,cv,"id = "+fileId,null);
            }catch (SQLException e) {
                e.printStackTrace();
                return -1;
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * Takes elderId first and userId second, the reverse of getUnreadFiles, but binds them in the
     * same order as that method. Returns true when at least one status 5, isDir 0 row matches
     * both.
     */
    public final boolean hasUnreadFiles(String elderId,String userId){
        boolean result = false;
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder("select count(1) as numOfUnReadMsg")
                        .append(" from ").append(tableName)
                        .append(" where netPath LIKE ?")
                        .append(" and elderId = ?")
                        .append(" and status = ").append(5)
                        .append(" and isDir = 0");
                Logger.debug("PutyFileDAOImpl", "getPutyFiles", "sql = " + sb.toString());
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{"%" + userId + "%", String.valueOf(elderId)});
                // COUNT always yields one row, so moveToFirst normally succeeds. A count of 3
                // gives true and a count of 0 gives false.
                if(cursor.moveToFirst()){
                    int i = cursor.getInt(cursor.getColumnIndex("numOfUnReadMsg"));
                    if (i > 0) {
                        result = true;
                    }
                    // Closed here because the early return skips the close after this block;
                    // finally still closes the helper.
                    cursor.close();
                    return result;
                }
                cursor.close();
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return result;
    }

    /**
     * Pages backwards in time. It returns up to 500 status 5 rows of type nFileType for elderId
     * whose netPath contains nParent and whose mTime is strictly below mTime, newest first. With
     * mTime 1000, rows at 999, 998 and so on come back, and a row at exactly 1000 is excluded.
     */
    public final List getFilesBeforeTime(long mTime,String nParent,int nFileType,String elderId){
        List putyFiles = new ArrayList<>();
        // A blank nParent returns an empty list without a query.
        if (CommonUtil.isBlank(nParent)){
            return putyFiles;
        }
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder("select * from ");
                // mTime and nFileType are appended as numbers. This query has a limit but no
                // offset, and it does not filter on isDir.
                sb.append(tableName)
                        .append(" where netPath LIKE ? and mTime < ")
                        .append(mTime)
                        .append(" and type = ")
                        .append(nFileType)
                        .append(" and elderId = ?")
                        .append(" and status = ").append(5)
                        .append(" ORDER BY mTime DESC ")
                        .append(" limit ").append(500);
                Logger.debug("PutyFileDAOImpl", "getPutyFiles", "sql = " + sb.toString());
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{"%" + nParent + "%", String.valueOf(elderId)});
                while (cursor.moveToNext()) {
                    putyFiles.add(PutyFile.fromCursor(cursor));
                }
                cursor.close();
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return putyFiles;
    }

    /**
     * Returns rows with mTime strictly above mTime, with the same filters as getFilesBeforeTime.
     * Because the order is descending with limit 500, when more than 500 rows are newer the list
     * holds the 500 newest, not the ones right after mTime.
     */
    public final List getFilesAfterTime(long mTime,String nParent,int nFileType,String elderId){
        List putyFiles = new ArrayList<>();
        if (CommonUtil.isBlank(nParent)){
            return putyFiles;
        }
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder("select * from ");
                sb.append(tableName)
                        .append(" where netPath LIKE ? and mTime > ")
                        .append(mTime)
                        .append(" and type = ")
                        .append(nFileType)
                        .append(" and elderId = ?")
                        .append(" and status = ").append(5)
                        .append(" ORDER BY mTime DESC ")
                        .append(" limit ").append(500);
                Logger.debug("PutyFileDAOImpl", "getPutyFiles", "sql = " + sb.toString());
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{"%" + nParent + "%", String.valueOf(elderId)});
                while (cursor.moveToNext()) {
                    putyFiles.add(PutyFile.fromCursor(cursor));
                }
                // cursor is always non-null at this point, since rawQuery returned it and
                // moveToNext was already called on it.
                if (cursor!=null){
                    cursor.close();
                }
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return putyFiles;
    }

    /**
     * Same as getFilesBeforeTime but with no type filter, so every type below mTime is returned,
     * newest first, up to 500 rows.
     */
    public final List getAllFilesBeforeTime(long mTime,String nParent,String elderId){
        List putyFiles = new ArrayList<>();
        if (CommonUtil.isBlank(nParent)){
            return putyFiles;
        }
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder("select * from ");
                sb.append(tableName)
                        .append(" where netPath LIKE ? and mTime < ")
                        .append(mTime)
                        .append(" and elderId = ?")
                        .append(" and status = ").append(5)
                        .append(" ORDER BY mTime DESC ")
                        .append(" limit ").append(500);
                Logger.debug("PutyFileDAOImpl", "getPutyFiles", "sql = " + sb.toString());
                Cursor cursor = db.rawQuery(sb.toString(),new String[]{"%" + nParent + "%", String.valueOf(elderId)});
                while (cursor.moveToNext()) {
                    putyFiles.add(PutyFile.fromCursor(cursor));
                }
                cursor.close();
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return putyFiles;
    }

    /**
     * Same as getFilesAfterTime without the type filter. With descending order and limit 500, the
     * newest 500 rows above mTime are kept.
     */
    public final List getAllFilesAfterTime(long mTime,String nParent,String elderId){
        List putyFiles = new ArrayList<>();
        if (CommonUtil.isBlank(nParent)){
            return putyFiles;
        }
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder("select * from ");
                sb.append(tableName)
                        .append(" where netPath LIKE ? and mTime > ")
                        .append(mTime)
                        .append(" and elderId = ?")
                        .append(" and status = ").append(5)
                        .append(" ORDER BY mTime DESC ")
                        .append(" limit ").append(500);
                Logger.debug("PutyFileDAOImpl", "getPutyFiles", "sql = " + sb.toString());
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{"%" + nParent + "%", String.valueOf(elderId)});
                while (cursor.moveToNext()) {
                    putyFiles.add(PutyFile.fromCursor(cursor));
                }
                cursor.close();
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return putyFiles;
    }

    /**
     * Returns up to 500 status 5 rows with isCollected = 1 for elderId whose netPath contains
     * nParent, newest first. It does not filter on type or isDir.
     */
    public final List getCollectedFiles(String nParent,String elderId){
        List putyFiles = new ArrayList<>();
        if (CommonUtil.isBlank(nParent)){
            return putyFiles;
        }
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder("select * from ");
                sb.append(tableName)
                        .append(" where netPath LIKE ? and status = ")
                        .append(5)
                        .append(" and isCollected = ")
                        .append(1)
                        .append(" and elderId = ?")
                        .append(" ORDER BY mTime DESC ")
                        .append(" limit ").append(500)
                        .append(" offset ").append(0);
                Logger.debug("PutyFileDAOImpl", "getPutyFiles", "sql = " + sb.toString());
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{"%" + nParent + "%", String.valueOf(elderId)});
                while (cursor.moveToNext()) {
                    putyFiles.add(PutyFile.fromCursor(cursor));
                }
                cursor.close();
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return putyFiles;
    }

    /**
     * Collected rows with mTime strictly below mTime, newest first, up to 500. It is used like
     * getAllFilesBeforeTime, restricted to isCollected = 1.
     */
    public final List getCollectedFilesBeforeTime(long mTime,String nParent,String elderId){
        List putyFiles = new ArrayList<>();
        if (CommonUtil.isBlank(nParent)){
            return putyFiles;
        }
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder("select * from ");
                sb.append(tableName)
                        .append(" where netPath LIKE ? and mTime < ")
                        .append(mTime)
                        .append(" and elderId = ?")
                        .append(" and status = ").append(5)
                        .append(" and isCollected = ").append(1)
                        .append(" ORDER BY mTime DESC ")
                        .append(" limit ").append(500);
                Logger.debug("PutyFileDAOImpl", "getPutyFilesBymTimeNextCollected", "sql = " + sb.toString());
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{"%" + nParent + "%", String.valueOf(elderId)});
                while (cursor.moveToNext()) {
                    putyFiles.add(PutyFile.fromCursor(cursor));
                }
                cursor.close();
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return putyFiles;
    }

    /**
     * Collected rows with mTime strictly above mTime, ordered newest first, so with more than 500
     * matches only the newest 500 are returned.
     */
    public final List getCollectedFilesAfterTime(long mTime,String nParent,String elderId){
        List putyFiles = new ArrayList<>();
        if (CommonUtil.isBlank(nParent)){
            return putyFiles;
        }
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder("select * from ");
                sb.append(tableName)
                        .append(" where netPath LIKE ? and mTime > ")
                        .append(mTime)
                        .append(" and elderId = ?")
                        .append(" and status = ").append(5)
                        .append(" and isCollected = 1")
                        .append(" ORDER BY mTime DESC ")
                        .append(" limit ").append(500);
                Logger.debug("PutyFileDAOImpl", "getPutyFilesBymTimePreviousCollected", "sql = " + sb.toString());
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{"%" + nParent + "%", String.valueOf(elderId)});
                while (cursor.moveToNext()) {
                    putyFiles.add(PutyFile.fromCursor(cursor));
                }
                cursor.close();
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return putyFiles;
    }

    /**
     * Returns the localPath of every type 2, status 5 row for elderId, newest first, with no limit
     * and no netPath filter. elderId is not blank-checked, and a null becomes the text "null".
     */
    public final ArrayList getLocalPaths(String elderId){
        ArrayList paths = new ArrayList();
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder("select localPath from ");
                sb.append(tableName)
                        .append(" where type = ")
                        .append(2)
                        .append(" and elderId = ?")
                        .append(" and status = ").append(5)
                        .append(" ORDER BY mTime DESC");
                Logger.debug("PutyFileDAOImpl", "getPutyFilesBymTimeNextCollected", "sql = " + sb.toString());
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{String.valueOf(elderId)});
                // The column index is looked up once, since the query selects only localPath.
                int index = cursor.getColumnIndex("localPath");
                while (cursor.moveToNext()) {
                    // A NULL localPath comes back from getString as null, so the list can hold
                    // null entries.
                    paths.add(cursor.getString(index));
                }
                cursor.close();
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return paths;
    }

    /**
     * Stores cloudFile's localPath in the descriPath column. It uses the same row selection as
     * updateDescri: types 2 to 4 of cloudFile's elderId whose netPath starts with the netPath
     * minus ".descri". Returns rows changed or -1.
     */
    public final int updateDescriPath(PutyFile cloudFile){
        String type5ParentNetPath = cloudFile.getNetPath().replace(".descri","");
        String descriPathLocal = cloudFile.getLocalPath();
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("descriPath", descriPathLocal);
                return db.update(tableName,cv,"netPath LIKE ? and type>1 and type<5 and elderId = ?",new String[]{type5ParentNetPath + "%",cloudFile.getElderId()});
            }catch (SQLException e) {
                e.printStackTrace();
                return -1;
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
    }

    /**
     * Returns true when a row has exactly cloudFile's netPath and elderId. Unlike the list
     * queries, this is an equality match, not a substring match.
     */
    public final boolean exists(PutyFile cloudFile){
        boolean exists = false;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                db = dbHelper.getWritableDatabase();
                String sql = "select 1 from " + tableName + " where netPath = ? and elderId = ?";
                cursor = db.rawQuery(sql,new String[]{cloudFile.getNetPath(),cloudFile.getElderId()});
                // Only the first row is checked; "select 1" returns no column data worth reading.
                if (cursor!=null&&cursor.moveToNext()){
                    exists = true;
                }
            }catch (SQLException e) {
                e.printStackTrace();
                // false on SQLException is the same answer as "not found", so a caller cannot tell
                // the two apart. finally still closes the cursor and the helper.
                return false;
            } finally {
                if (cursor!=null){
                    cursor.close();
                }
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return exists;
    }

    /**
     * Exact netPath match across all elderIds, so it returns true when any elder has a row at that
     * path.
     */
    public final boolean existsByPath(String netPath){
        boolean exists = false;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                db = dbHelper.getWritableDatabase();
                String sql = "select 1 from " + tableName + " where netPath = ?";
                cursor = db.rawQuery(sql,new String[]{netPath});
                if (cursor!=null&&cursor.moveToNext()){
                    exists = true;
                }
            }catch (SQLException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (cursor!=null){
                    cursor.close();
                }
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return exists;
    }

    /**
     * Returns the first row whose netPath equals netPath, for any elderId, or null when none
     * exists or on SQLException. With no ORDER BY, which of several matching rows comes first is
     * up to SQLite.
     */
    public final PutyFile getByPath(String netPath){
        PutyFile cloudFile = null;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                db = dbHelper.getWritableDatabase();
                String sql = "select * from " + tableName + " where netPath = ?";
                cursor = db.rawQuery(sql,new String[]{netPath});
                if (cursor!=null&&cursor.moveToNext()){
                    cloudFile = PutyFile.fromCursor(cursor);
                }
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor!=null){
                    cursor.close();
                }
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return cloudFile;
    }

    /**
     * Returns every status 4 row for elderId, oldest mTime first, with no limit and no netPath
     * filter. A blank elderId returns an empty list.
     */
    public final List getFinishedFiles(String elderId){
        List putyFiles = new ArrayList<>();
        if (CommonUtil.isBlank(elderId)){
            return putyFiles;
        }
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder("select * from ");
                sb.append(tableName)
                        .append(" where status = ").append(4)
                        .append(" and elderId = ?")
                        .append(" ORDER BY mTime ASC");
                Logger.debug("PutyFileDAOImpl", "getPutyFiles", "sql = " + sb.toString());
                Cursor cursor = db.rawQuery(sb.toString(), new String[]{elderId});
                while (cursor.moveToNext()) {
                    putyFiles.add(PutyFile.fromCursor(cursor));
                }
                cursor.close();
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return putyFiles;
    }

//    统计指定elderId的记录条数
    public final long getMsgCount(String elderId){
        // Stays 0 when the query fails or returns no row.
        long msgSize = 0;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                db = dbHelper.getWritableDatabase();
                String sql = "SELECT COUNT(1) AS msgSize"
                        + " FROM " + tableName
                        + " where elderId = ?";
                // Counts rows of every status and type for elderId. Unlike the list queries, it
                // does not restrict to status 5.
                cursor = db.rawQuery(sql,new String[]{elderId});
                if (cursor!=null&&cursor.moveToNext()){
                    msgSize = cursor.getLong(cursor.getColumnIndex("msgSize"));
                }
            }catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor!=null){
                    cursor.close();
                }
                if (dbHelper!=null){
                    dbHelper.close();
                }
            }
        }
        return msgSize;
    }
}
