package ua.calteto.vertmb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Downloads the stream list from Variable.url off the main thread, hands the parsed stations to
 * the application and opens the player; a failed download leaves the list as it was.
 */
public class DownloadActivity extends Activity {
	private static final String TAG = "DownloadActivity";
	Variable mVariable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);

		mVariable = (Variable) getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = Jsoup.connect(mVariable.url).ignoreContentType(true).execute().body();
					ArrayList<HashMap<String, String>> streams = new JSONParsingStream().AndroidJSONPars(new JSONObject(json));
					mVariable.setArray(streams);
				} catch (Exception e) {
					Log.e(TAG, "Cannot download the stream list", e);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(getBaseContext(), PlayerActivity.class));
						finish();
					}
				});
			}
		}).start();
	}
}
