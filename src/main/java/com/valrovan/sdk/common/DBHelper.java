/*
 * Keeps a SQLite file called valrovan.db in a valrovan folder on external storage and makes sure
 * it holds the uuidinfo table. checkDBFileExsist runs when an instance is built and again before
 * each DAO call. The getters open a new connection to the file each time, and the caller must
 * close it, for example through safeClose.
 */
package com.valrovan.sdk.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DBHelper {

    private static final String TAG = DBHelper.class.getSimpleName();

    /**
     * Each row gets an autoincrement id, which lets readers sort rows by insertion order.
     */
    private static final  String CREATE_UUID_INFO_SQL="create table uuidinfo (id Integer not null primary key autoincrement,uuid varchar);";
    public static final int VERSION = 2;
    /**
     * Counts the tables named uuidinfo in the schema catalog, giving 0 or 1.
     */
    private static final String QUERY_TABLE_EXIST = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='uuidinfo';";

    private File mFile =new File(Environment.getExternalStorageDirectory()+"/valrovan"+"/valrovan.db");
    private File mFileFolder =new File(Environment.getExternalStorageDirectory()+"/valrovan");
    public DBHelper(Context context) {
        checkDBFileExsist();
    }


    public void checkDBFileExsist() {
        if(!mFileFolder.exists()){
            // mkdir creates only the last folder level, and its result is only logged.
            boolean mkDirSucc = mFileFolder.mkdir();
            Log.e(TAG,"path: "+mFileFolder.getAbsolutePath()+", mkdir: "+mkDirSucc);
        }
        //判断文件是否存在
        if(!mFile.exists()){
            Log.e(TAG,"1");
            SQLiteDatabase  db =  SQLiteDatabase.openOrCreateDatabase(mFile, null);
            db.execSQL(CREATE_UUID_INFO_SQL);
            db.close();
        }else{
            Log.e(TAG,"2");
            // An existing file may still lack the table, so the catalog is queried. count(*)
            // always returns one row, which makes reading column 0 after moveToNext valid.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mFile,null);
            Cursor cursor = db.rawQuery(QUERY_TABLE_EXIST, null);
            cursor.moveToNext();
            int nameTotal = cursor.getInt(0);
            cursor.close();
            db.close();
            // The first connection was closed after the count, so the table is created through a
            // new one.
            if(nameTotal==0){
                Log.e(TAG,"3");
                db =  SQLiteDatabase.openOrCreateDatabase(mFile,null);
                db.execSQL(CREATE_UUID_INFO_SQL);
                db.close();
            }

        }

    }


    /**
     * 安全关闭数据库
     * @param cursor 游标
     * @param db 数据库
     */
    public void safeClose(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Both getters open the same kind of read-write connection straight on the file. synchronized
     * only keeps two openings from running at once; it does not guard later use of the connection.
     */
    public synchronized SQLiteDatabase getReadableDatabase(){
        return SQLiteDatabase.openOrCreateDatabase(mFile,null);
    }

    public synchronized SQLiteDatabase getWritableDatabase(){
         return SQLiteDatabase.openOrCreateDatabase(mFile, null);
    }
}
