/*
 * Serves as a fullscreen entry screen that waits for GamePermission to finish its setup. It then
 * launches the activity named under "mainActivity" in its own manifest meta-data and closes
 * itself. If the meta-data lookup or the class load fails, it finishes without launching anything.
 * Its other lifecycle overrides only log.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.beltaren.gp.GamePermission;
import com.beltaren.gp.listener.OnPermissionListener;

public class EyouPermissionActivity extends Activity {
	private static final String META_KEY = "mainActivity";
	private static final String TAG = "EyouPermissionActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this comes before
		// everything else here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		 try {
			 // enterGame runs only from the success callback; if init itself throws, the error is
			 // printed and this screen stays open.
			 GamePermission.init(this, new OnPermissionListener() {
				
				@Override
				public void onSuccess() {
					Log.i(TAG, "EyouPermission.init onSuccess");
					enterGame();
				}
			});
	         Log.i(TAG, "EyouSDK.sdkInitialize(this);");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}
	
	private void enterGame(){
		Log.i(TAG, "enterGame");
		 try {
			 ActivityInfo info = getPackageManager().getActivityInfo(
		                getComponentName(), PackageManager.GET_META_DATA);
		        // Must be a fully qualified class name. Missing meta-data or an unknown class
		        // lands in the catch, which also finishes.
		        String activityName = info.metaData.getString(META_KEY); /** mapping mainActivity */
		        Intent intent = new Intent();
		        intent.setClass(EyouPermissionActivity.this,
		                      Class.forName(activityName));
		     // When the activity is already finishing, the launch is skipped, but finish still
		     // runs so this screen leaves the back stack.
		     if (!isFinishing()) {
	             startActivity(intent);
	         }
	        finish();
	    } catch (Exception e) {
	        e.printStackTrace();
	        Log.i(TAG, "Exception e");
	        finish();
	    }
	}
	
}
