/*
 * Shows the splash layout, records the app open with Parse analytics and starts a DownloaderClient
 * on its own thread, keeping it in Utils.downloaderClient. After one second it launches
 * HomePageActivity whether or not the download thread has ended. The splash finishes itself only
 * when DatabaseHelper reports the dictionary database available. updateDownloadStatus shows the
 * R.string.extract_dict text in the tvDownloading view.
 */
package vn.garroto.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseAnalytics;

import java.io.File;

import vn.garroto.android.R;
import vn.garroto.android.db.DatabaseHelper;
import vn.garroto.android.services.DownloaderClient;
import vn.garroto.android.util.Utils;

public class SplashActivity extends BaseActivity {

	private static String LOG_TAG= "SplashActivity";
	
	File  flagFile;
	
	TextView tvDowloading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		Log.i(LOG_TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		Log.i(LOG_TAG, "onCreate 1");
		
		ParseAnalytics.trackAppOpened(getIntent());
		
		// The client is given this activity and stored in a static field, so it can still be
		// reached after the splash is gone.
		Utils.downloaderClient= new DownloaderClient(SplashActivity.this);
		new Thread(Utils.downloaderClient).start();
        
		// A delay of 1000 ms on the main thread; the download thread runs on without waiting for
		// it.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				 
				goToHomeActivity();
			}			
		},1000);
	
	}
	
	private void goToHomeActivity(){
		
		Log.i(LOG_TAG, "goToHomeActivity()");
		
		startActivity(new Intent(SplashActivity.this, HomePageActivity.class));  		
	       
	    // If the dictionary database is not yet available, the splash stays on the back stack
	    // behind HomePageActivity.
	    if(DatabaseHelper.isDictDbAvailable()){
	        	
	    	finish();        
	    }
		 
	}


	
	/**
	 * Looks the view up by id on each call; since it touches views, it must run on the UI thread.
	 */
	public void updateDownloadStatus(){
		
        TextView tvDowloading= (TextView) findViewById(R.id.tvDownloading);
		
		tvDowloading.setVisibility(View.VISIBLE);
		tvDowloading.setText(getString(R.string.extract_dict));
		
	}
	
	@Override
	protected void onResume(){
		
		Log.i(LOG_TAG, "onResume");
		
		super.onResume();

	}
	
	@Override
	protected void onStop(){
		
		Log.i(LOG_TAG, "onStop");
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

}
