/*
 * Stores a UUID in the uuidinfo table through DBHelper and reads it back, behind one shared
 * instance. Every method calls checkDBFileExsist, opens the database, runs one statement and
 * passes the cursor field and database to safeClose. Each save inserts a new row, so reading
 * orders by id descending to get the newest value, and deleting removes every row whose uuid
 * equals the argument.
 */
package com.valrovan.sdk.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrovan.sdk.common.DBHelper;

public class UuidDaoDbImpl implements IUuidDao {
    private static UuidDaoDbImpl sInstance;
    private Context mContext;
    private SQLiteDatabase mSqliteDatabase;
    private Cursor mCursor;
    private DBHelper mDbHelper;

    private UuidDaoDbImpl(Context context){
        mContext=context;
        mDbHelper=new DBHelper(mContext);
    }

    /**
     * Only the context from the first call is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static synchronized IUuidDao getInstance(Context context){
        if(sInstance==null){
            sInstance=new UuidDaoDbImpl(context);
        }
        return sInstance;
    }

    @Override
    public boolean saveOrUpdateUUid(String uuid) {
        mDbHelper.checkDBFileExsist();
        mSqliteDatabase=mDbHelper.getWritableDatabase();
        String insertSql=
            "insert into uuidinfo(uuid) values(?);";
        mSqliteDatabase.execSQL(insertSql,new Object[]{uuid});
        mDbHelper.safeClose(mCursor,mSqliteDatabase);
        // True is returned whenever execSQL returns without throwing.
        return true;
    }


    @Override
    public String getUuid() {
        mDbHelper.checkDBFileExsist();
        mSqliteDatabase=mDbHelper.getReadableDatabase();
        String sql="select * from uuidinfo order by id desc;";
        mCursor=mSqliteDatabase.rawQuery(sql, null);
        // Stays empty when the table has no rows or the query gives no cursor.
        String uuid="";
        if(mCursor!=null){
            while(mCursor.moveToNext()){
                uuid=mCursor.getString(mCursor.getColumnIndex("uuid"));
                // Only the first row is read, which the descending order makes the latest insert.
                break;
            }
        }
        mDbHelper.safeClose(mCursor,mSqliteDatabase);
        return uuid;
    }

    @Override
    public boolean delUuid(String uuid) {
        mDbHelper.checkDBFileExsist();
        mSqliteDatabase=mDbHelper.getWritableDatabase();
        String delSql="delete from uuidinfo where uuid = ?;";
        mSqliteDatabase.execSQL(delSql,new Object[]{uuid});
        mDbHelper.safeClose(mCursor,mSqliteDatabase);
        return true;
    }
}
