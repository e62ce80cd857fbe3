/*
 * Lets the user pick one audio stream from the list held by the application object and saves that
 * choice in the default shared preferences. The preference key is the string resource
 * R.string.Stream. onCreate reads the shared list and the saved stream, falling back to the first
 * entry's stream, before it inflates the preference screen. Clicking that preference opens a
 * single-choice dialog. Tapping an item saves it at once, and the button only closes the dialog.
 */
package ua.calteto.vertmb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;

public class Setting extends PreferenceActivity {
	/**
	 * Replaced in onCreate by the application's list, so dialog positions index straight into it.
	 */
	private ArrayList<HashMap<String, String>> Array;
	private Variable mVariable;
	private SharedPreferences prefs;
	/**
	 * Currently selected stream value; loaded in Settings and replaced by setDir.
	 */
	private String Stream;

	public Setting() {
		Array = new ArrayList<HashMap<String, String>>();
	}

	public void onCreate(Bundle saveInstanceState) {
		// The cast succeeds only when Variable is the running Application class.
		mVariable = (Variable) getApplicationContext();
		Array = mVariable.getArray();
		Settings();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(saveInstanceState);
		addPreferencesFromResource(R.xml.setting);
		// Looked up by the same key string that setDir writes under.
		Preference StreamPref = findPreference(getString(R.string.Stream));
		StreamPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						showStreamDialog();
						return true;
					}
				});
	}

	void showStreamDialog() {
		// Stays -1 when the saved stream is not in the list, which leaves no item checked.
		int value = -1;
		for (int i = 0; i < Array.size(); i++) {
			if (Stream.equals(Array.get(i).get("stream"))) {
				value = i;
				break;
			}
		}

		// Labels are built in list order, so the clicked position maps back through
		// Array.get(item).
		CharSequence[] chars = new CharSequence[Array.size()];
		for (int i = 0; i < Array.size(); i++)
			chars[i] = Array.get(i).get("name");

		new AlertDialog.Builder(this)
				.setTitle("Выберите поток")
				.setSingleChoiceItems(chars, value,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								// Each tap persists immediately; the positive button below does
								// not save anything.
								setDir(Array.get(item).get("stream")
										.toString());
							}
						})
				.setPositiveButton("Выбрать", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	void setDir(String stream) {
		Stream = stream;
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(getString(R.string.Stream), stream);
		// commit writes synchronously before returning.
		editor.commit();
	}

	private void Settings() {
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// With an empty list, get(0) throws and the catch leaves Stream unchanged.
			Stream = prefs.getString(getString(R.string.Stream), this.Array.get(0).get("stream"));
		} catch (Exception e) {
			e.getMessage();
		}
	}
}
