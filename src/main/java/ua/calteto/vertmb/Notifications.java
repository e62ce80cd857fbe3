/*
 * Closes itself on creation, showing nothing and doing no other work.
 */
package ua.calteto.vertmb;

import android.app.Activity;
import android.os.Bundle;

public class Notifications extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
