/*
 * Typed get and put over one SharedPreferences file named share_date, cached statically on first
 * use. The runtime class of the value or default chooses which typed accessor runs.
 */
package com.beltaren.gp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
	private static SharedPreferences prefs = null;
	public static SharedPreferences getPrefs(Context context){
		// Only the first caller's context opens the file; contexts passed on later calls are
		// ignored.
		if(prefs==null){
			prefs=context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
		}
		return prefs;
	}
	public static void put(Context ctx,String key, Object value){
	    // Dispatches on the simple class name: a value of another type, e.g. Double, matches no
	    // branch and nothing is written, and a null value throws NullPointerException here.
	    String type=value.getClass().getSimpleName();
	    SharedPreferences sp=getPrefs(ctx);
	    SharedPreferences.Editor edit=sp.edit();
	    if("String".equals(type)){
	    	edit.putString(key, (String)value);
	    }else if("Integer".equals(type)){
	    	edit.putInt(key, ((Integer)value));
	    }else if("Boolean".equals(type)){
	    	edit.putBoolean(key, ((Boolean) value));
	    }else if("Float".equals(type)){
	    	edit.putFloat(key, ((Float) value));
	    }else if("Long".equals(type)){
	    	edit.putLong(key, ((Long) value));
	    }
	    // commit saves synchronously on the calling thread.
	    edit.commit();
	}

	public static Object get(Context ctx,String key, Object defaultObject) {
		// The default fixes the stored type read and the return type; trackLogin passes "1" and
		// casts the result to String. An unsupported default type returns null.
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sp = getPrefs(ctx);
		if ("String".equals(type)) {
			return sp.getString(key, (String) defaultObject);
		} else if ("Integer".equals(type)) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if ("Boolean".equals(type)) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if ("Float".equals(type)) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if ("Long".equals(type)) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return null;
	}
}
