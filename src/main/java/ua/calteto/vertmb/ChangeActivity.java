/*
 * Acts as a dispatcher that briefly shows activity_main and asks the application-wide Variable
 * object for fetchStreamsFromNetwork. It opens DownloadActivity if that returns true,
 * PlayerActivity otherwise, then closes itself.
 */
package ua.calteto.vertmb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

public class ChangeActivity extends Activity {
	Variable mVariable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
	
		// The cast succeeds only when the manifest declares Variable as the application class.
		mVariable = (Variable) getApplicationContext();
		if (mVariable.fetchStreamsFromNetwork()){
			Intent nextAction = new Intent(getBaseContext(), DownloadActivity.class);
			startActivity(nextAction);
			finish();
		} else {
			Intent nextAction = new Intent(getBaseContext(), PlayerActivity.class);
			startActivity(nextAction);
			finish();
		}
	}
}
