/*
 * Base for table-backed DAOs. save and delete each take the class-wide lock, open a writable
 * database, run a single statement against tableName and close the helper in finally, so nothing
 * stays open between calls. SQL errors are caught and reported as -1 rather than thrown. tableName
 * defaults to the putyfile table that DbHelper creates, and subclasses can change it.
 */
package com.belretro.yjxyue.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belretro.androidcore.model.BaseEntity;

/**
 * Dao 基类：所有实例共用一把锁，每次操作打开数据库，结束时关闭 helper
 */
public abstract class BaseDao {
    /**
     * Static, so every DAO instance of every subclass serializes on the same object; each one has
     * its own helper, but all helpers open the same database file.
     */
    protected static final Object lock = new Object();
    /**
     * Holds only the database of the latest call, which the finally block closes along with the
     * helper.
     */
    protected SQLiteDatabase db;
    protected SQLiteOpenHelper dbHelper;
    protected String tableName = "putyfile";

    protected BaseDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * 没有id时插入，有id时按id更新；返回记录id，失败返回-1
     */
    public final long save(BaseEntity entity){
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                if (entity.getId() == null) {
                    // insert itself returns -1 on failure without throwing, and that value is
                    // passed straight through.
                    return db.insert(tableName, null, entity.toContentValues());
                }
                int count = db.update(tableName, entity.toContentValues(), "id = ?", new String[]{String.valueOf(entity.getId())});
                // Example: updating an entity with id 5 returns 5 if a row matched; if no row has
                // id 5 it returns -1, the same value an SQL error gives.
                return count > 0 ? entity.getId() : -1;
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
     * 按id删除记录；返回删除的条数，失败返回-1
     */
    public final int delete(BaseEntity entity){
        synchronized (lock) {
            try {
                db = dbHelper.getWritableDatabase();
                // Returns 0 when no row matches; a null id becomes the text null through
                // String.valueOf and matches no integer id.
                return db.delete(tableName, "id = ?", new String[]{String.valueOf(entity.getId())});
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

    private static final class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Version 1 with an empty onUpgrade: onCreate builds the table only when the database
            // file is new, and the schema is never migrated.
            super(context, "yjxyue.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // 列与 PutyFile.fromCursor / toContentValues 一致：mTime 存 sendTime，isDir 存 isRead
            db.execSQL("CREATE TABLE putyfile (id INTEGER PRIMARY KEY AUTOINCREMENT, msgId TEXT, elderId TEXT,"
                    + " juniorId TEXT, localPath TEXT, netPath TEXT, mTime INTEGER, size INTEGER, isDir INTEGER,"
                    + " isCollected INTEGER, type INTEGER, text TEXT, descri TEXT, descriPath TEXT, status INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
