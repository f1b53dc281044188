/*
 * Stores and reads device UUIDs in the uuidinfo table of the SQLite file that DBHelper manages, as
 * a single shared instance. Each call first makes sure the file and table exist. It then opens a
 * fresh connection, runs one statement and closes the connection again, so no open database is
 * kept between calls.
 */
package com.valrovan.official.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrovan.sdk.common.DBHelper;
import com.valrovan.sdk.dao.IUuidDao;

public class UuidDaoDbImpl  implements IUuidDao{

    private Cursor mCursor;
    private SQLiteDatabase mSqliteDatabase;
    private static UuidDaoDbImpl sInstance;
    private DBHelper mDbHelper;
    private Context mContext;

    private UuidDaoDbImpl(Context context){
        mContext = context;
        mDbHelper = new DBHelper(mContext);
    }

    /**
     * The first caller's context is kept, and later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized IUuidDao getInstance(Context context){
        if(sInstance == null){
            sInstance= new UuidDaoDbImpl(context);
        }
        return sInstance;
    }

    @Override
    public boolean saveOrUpdateUUid(String uuid) {
        mDbHelper.checkDBFileExsist();
        mSqliteDatabase = mDbHelper.getWritableDatabase();
        // Each save adds a new row rather than updating one, which is why getUuid reads the newest
        // row by descending id.
        String insertSql= "insert into uuidinfo(uuid) values(?);";
        mSqliteDatabase.execSQL(insertSql,new Object[]{uuid});
        mDbHelper.safeClose(mCursor, mSqliteDatabase);
        return true;
    }

    @Override
    public String getUuid() {
        mDbHelper.checkDBFileExsist();
        mSqliteDatabase = mDbHelper.getReadableDatabase();
        String sql = "select * from uuidinfo order by id desc;";
        mCursor =  mSqliteDatabase.rawQuery(sql,null);
        String uuid = "";
        if(mCursor!=null){
            // Only the first row, the one with the highest id, is read. With an empty table the
            // result stays the empty string.
            while (mCursor.moveToNext()) {
                uuid = mCursor.getString(mCursor.getColumnIndex("uuid"));
                break;
            }
        }
        mDbHelper.safeClose(mCursor, mSqliteDatabase);

        return uuid;
    }

    @Override
    public boolean delUuid(String uuid) {
        mDbHelper.checkDBFileExsist();
        mSqliteDatabase = mDbHelper.getWritableDatabase();
        // Deletes every row holding this value and always reports true, even when no row matched.
        String delSql= "delete from uuidinfo where uuid = ?;";
        mSqliteDatabase.execSQL(delSql,new Object[]{uuid});
        mDbHelper.safeClose(mCursor, mSqliteDatabase);

        return true;
    }


}
