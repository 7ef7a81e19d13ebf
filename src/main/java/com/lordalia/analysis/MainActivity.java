/*
 * Sets up analytics on launch and reports page visits. The setters run before init because init
 * reads the app ID and channel and its queued task reads the exception flag. The first events are
 * queued right after init. Resume and pause report page start and end under the activity's simple
 * class name.
 */
package com.lordalia.analysis;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

public class MainActivity extends Activity {
	private String dadad = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analysis.setAppID("101");
		Analysis.setChannel("guan");
		Analysis.setExceptionAnalysis(true);
		Analysis.setDebug(BuildConfig.DEBUG);
		Analysis.init(this);
		Analysis.event("start", "main");
		Analysis.event("countAnalysis");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("key1", "key1");
		map.put("key2", "key2");
		map.put("key3", "key3");
		// This goes through the three-argument overload, so the map is carried with the event.
		Analysis.event("A","value", map);

		setContentView(R.layout.activity_main);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This and onPageEnd must use the same name so that start and end pair up.
		Analysis.onPageStart(this.getClass().getSimpleName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analysis.onPageEnd(this.getClass().getSimpleName());
	}
	
}
