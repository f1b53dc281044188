/*
 * Checks that the three IUuidDao implementations keep saved ids, with getUuid giving the newest
 * one still saved and an empty string when none is left. In the two database versions, deleting
 * the newest id brings the earlier one back. The second test reads private fields by reflection to
 * check that getUuid leaves its cursor closed and its database shut.
 */
package com.valrovan.sdk.dao;

import static com.beltaren.gp.TestSupport.app;
import static com.beltaren.gp.TestSupport.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UuidDaoTest {

    @Test
    public void daosSaveReadTheNewestAndDelete() throws Exception {
        // Each DAO singleton is dropped first, so getInstance builds it with this test's
        // Robolectric app.
        resetSingleton(UuidDaoPrefImpl.class, "sInstance");
        resetSingleton(UuidDaoDbImpl.class, "sInstance");
        resetSingleton(com.valrovan.official.dao.UuidDaoDbImpl.class, "sInstance");
        IUuidDao pref = UuidDaoPrefImpl.getInstance(app());
        assertTrue(pref.saveOrUpdateUUid("u1"));
        pref.saveOrUpdateUUid("u2");
        assertEquals("u2", pref.getUuid());
        assertTrue(pref.delUuid("u2"));
        // Unlike the database versions below, deleting u2 here leaves nothing, not u1.
        assertEquals("", pref.getUuid());

        for (IUuidDao db : new IUuidDao[] {UuidDaoDbImpl.getInstance(app()),
                com.valrovan.official.dao.UuidDaoDbImpl.getInstance(app())}) {
            db.saveOrUpdateUUid("a");
            db.saveOrUpdateUUid("b");
            assertEquals("b", db.getUuid());
            db.delUuid("b");
            assertEquals("a", db.getUuid());
            db.delUuid("a");
            assertEquals("", db.getUuid());
        }
        // The database versions are expected to keep their file under external storage at
        // valrovan/valrovan.db.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "valrovan/valrovan.db").exists());
    }

    @Test
    public void getUuidClosesItsCursorAndDatabase() throws Exception {
        resetSingleton(UuidDaoDbImpl.class, "sInstance");
        IUuidDao db = UuidDaoDbImpl.getInstance(app());
        db.saveOrUpdateUUid("a");
        assertEquals("a", db.getUuid());
        assertTrue(((Cursor) ReflectionHelpers.getField(db, "mCursor")).isClosed());
        assertFalse(((SQLiteDatabase) ReflectionHelpers.getField(db, "mSqliteDatabase")).isOpen());
    }
}
