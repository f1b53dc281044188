/*
 * Keeps a single UUID in the "deviceId" preferences store under the fixed key keyUuid, behind one
 * shared instance whose context comes from the first getInstance call. Saving overwrites any
 * earlier value, reading yields "" when none is stored, and deleting removes the key whatever uuid
 * is passed.
 */
package com.valrovan.sdk.dao;

import android.content.Context;

import com.valrovan.sdk.util.PreferencesHelper;

public class UuidDaoPrefImpl implements IUuidDao {

    private PreferencesHelper mPreferencesHelper;
    private Context mContext;
    private static IUuidDao sInstance;
    private String keyUuid="fusion_ln_uuid";

    private UuidDaoPrefImpl(Context context){
        mContext=context;
        mPreferencesHelper=new PreferencesHelper(context,"deviceId");
    }

    public static synchronized IUuidDao getInstance(Context context){
        if(sInstance==null){
            sInstance=new UuidDaoPrefImpl(context);
        }
        return sInstance;
    }

    @Override
    public boolean saveOrUpdateUUid(String uuid) {
        return mPreferencesHelper.setString(keyUuid,uuid);
    }

    @Override
    public String getUuid() {
        return mPreferencesHelper.getString(keyUuid,"");
    }

    @Override
    public boolean delUuid(String uuid) {
        return mPreferencesHelper.removeKey(keyUuid);
    }
}
