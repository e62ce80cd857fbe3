/*
 * Runs the radio player screen: it lists stations from the application's stream list, plays the
 * chosen one through MultiPlayer, and shows the track title, listener count, elapsed time and
 * music volume. Every start goes through start and every halt through stop, which keeps the
 * play/stop buttons, the UI timers and the single multiPlayer in step. The index value picks the
 * current station and is shared by start, the getters, the listener poll and the saved preference
 * lookup. Library callbacks and background timers post all view changes through uiHandler, and a
 * notification carrying the current title is shown while the screen is in the background.
 */
package ua.calteto.vertmb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.examples.HtmlToPlainText;
import org.jsoup.nodes.Document;

public class PlayerActivity extends Activity implements View.OnClickListener, PlayerCallback {

	private static final String TAG = "PlayerActivity";

	private ImageButton btnPlay;
	private ImageButton btnInfo;
	private ImageButton btnSettings;
	private Button btnWeb;
	private ImageButton btnStop;
	private ImageButton btnChange;
	private TextView txtMetaTitle;
	private TextView info;
	/**
	 * Application object, cast from getApplicationContext, that supplies the station list.
	 */
	private Variable mStreamManager;
	private MultiPlayer multiPlayer;
	private Handler uiHandler;
	private TextView time;
	private boolean playerStarted;
	/**
	 * Index into mStreamList of the current station; set by Settings, the station dialog and every
	 * per-station getter.
	 */
	int value;
	long currentDuration = 0;
	/**
	 * Cleared only when the settings screen is opened, so onStop skips the notification for that
	 * one trip; onResume sets it back.
	 */
	boolean notifyOnStop = true;

	// Notification Parameters
	private NotificationManager mNotificationManager;
	/**
	 * Fixed id, so each notify replaces the previous notification and one cancel removes it.
	 */
	private static final int NOTIFY_ID = 15081993;

	long timeInMilliseconds = 0;
	/**
	 * True between onStop and onResume; while set, each new stream title also refreshes the
	 * notification.
	 */
	boolean inBackground = false;
	/**
	 * Set when a call rings or is answered, so the idle state after the call knows playback was
	 * cut off by that call.
	 */
	private boolean stoppedByCall = false;
	private String Stream;
	private String Title = "";

	// ---------- autostart ------------
	private boolean auto_start;
	private SharedPreferences prefs;

	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	private TelephonyManager telephonyManager;
	private PhoneStateListener listener;
	/**
	 * True while the user wants playback (play button, station pick, autostart) and false after
	 * the stop button, so a call ending restarts only streams the user had not stopped.
	 */
	private boolean checkCall = false;

	private long startTime = 0L;
	private Handler customHandler = new Handler();
	private Handler callStateHandler = new Handler();
	/**
	 * Each entry maps keys such as "name", "stream", "type", "listener", "encoding", "bitrate" and
	 * "samplerate" to text values for one station.
	 */
	private ArrayList<HashMap<String, String>> mStreamList = new ArrayList<HashMap<String, String>>();
	static Context cntx;
	private Timer myTimer;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);


		// Permits every operation on the main thread, including disk and network access that
		// StrictMode would otherwise report.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// The JVM accepts a URL stream handler factory only once and throws on a second call, for
		// example when the activity is created again in the same process, hence the catch of
		// Throwable.
		try {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				@Override
				public URLStreamHandler createURLStreamHandler (final String protocol) {
					Log.d(TAG, "Asking for stream handler for protocol: '" + protocol + "'");
					// Returning null for any other protocol leaves the built-in handlers for http
					// and the rest in place.
					return "icy".equals(protocol) ? new IcyURLStreamHandler() : null;
				}
			});
		}
		catch (Throwable t) {
			Log.w(TAG, "Cannot set the ICY URLStreamHandler - maybe already set ? - " + t);
		}

		mStreamManager = ((Variable) getApplicationContext());
		mStreamManager.fetchStreamsFromNetwork();
		// The list must be filled here, before Settings and the autostart check read it.
		mStreamList = mStreamManager.getArray();

		btnPlay = (ImageButton) this.findViewById(R.id.play);
		btnStop = (ImageButton) this.findViewById(R.id.stop);
		btnInfo = (ImageButton) this.findViewById(R.id.info);
		btnSettings = (ImageButton) this.findViewById(R.id.settings);
		btnWeb = (Button) this.findViewById(R.id.web);
        try {
            URL url = new URL(getString(R.string.brand_url));
            btnWeb.setText(url.getHost());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
		btnChange = (ImageButton) this.findViewById(R.id.change);
		txtMetaTitle = (TextView) this.findViewById(R.id.title);
		info = (TextView) this.findViewById(R.id.listener);
		time = (TextView) this.findViewById(R.id.time);

		initControls();

		btnInfo.setOnClickListener(this);
		btnWeb.setOnClickListener(this);
		btnChange.setOnClickListener(this);
		btnSettings.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnStop.setOnClickListener(this);

		uiHandler = new Handler();

		cntx = getBaseContext();

		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/CaviarDreams.ttf");
		txtMetaTitle.setTypeface(tf);

		Settings();

		// Autostart plays the saved station only in portrait orientation.
		if (auto_start && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			checkCall = true;
			start(value);
			prefs.edit().putBoolean("autostart", false).commit();
		}

		mNotificationManager = (NotificationManager) cntx.getSystemService(Context.NOTIFICATION_SERVICE);

		myTimer = new Timer(); // Создаем таймер
		// Runs on the Timer thread every 5000 ms with no initial delay; the network fetch stays
		// off the main thread and only the text update is posted to uiHandler. An empty string is
		// posted while nothing plays, which clears the count.
		myTimer.schedule(new TimerTask() { // Определяем задачу
			@Override
			public void run () {
				try {
					String result = "";
					if (playerStarted)
						result = fetchListenerCount(mStreamList.get(value).get("listener"));
					final String s = result;
					uiHandler.post(new Runnable() {
						@Override
						public void run () {
							info.setText(s);
						}
					});
				}
				catch (Exception e) {
					e.getMessage();
				}
			}
		}, 0L, 5000L);
	}

	/**
	 * Builds the station picker from each entry's "name"; picking a row stores its index and
	 * starts that station.
	 */
	void showStreamDialog () {
		CharSequence chars[] = new CharSequence[mStreamList.size()];

		for (int i = 0; i < mStreamList.size(); i++) {
			chars[i] = mStreamList.get(i).get("name");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Выберите поток");
		builder.setItems(chars, new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, final int item) {
				uiHandler.post(new Runnable() {

					@Override
					public void run () {
						checkCall = true;
						value = item;
						start(value);
					}
				});
			}
		});
		builder.show();
	}

	/**
	 * Downloads the station's listener page with an 8 s timeout and reduces it to plain text. For
	 * "icecast" it keeps the text from 11 characters after "Listeners:" up to "Peak", which skips
	 * the label and one following character, and prefixes "-". For "shoutcast1" it keeps the text
	 * before the first comma with the same prefix. Any other type returns the whole text, and any
	 * failure returns whatever had been set before it.
	 */
	public String fetchListenerCount (String url) {
		String text = "";
		try {
			Document doc = Jsoup.connect(url).timeout(8000).userAgent("Mozilla").get();
			HtmlToPlainText formatter = new HtmlToPlainText();

			text = formatter.getPlainText(doc);

			if (mStreamList.get(value).get("type").equals("icecast"))
				text = "-" + text.substring(text.indexOf("Listeners:") + 11, text.indexOf("Peak"));
			else if (mStreamList.get(value).get("type").equals("shoutcast1")) {
				String[] components = text.split(",");
				text = "-" + components[0];
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return text;
	}

	/**
	 * Reads the autostart flag and the saved stream URL, then sets value to the first entry whose
	 * "stream" matches. Without a match value keeps its current index; with an empty list get(0)
	 * throws, the catch logs it and value is again left unchanged.
	 */
	private void Settings () {
		prefs = PreferenceManager.getDefaultSharedPreferences(PlayerActivity.this);

		try {
			auto_start = prefs.getBoolean("autostart", false);
			Stream = prefs.getString(getString(R.string.Stream), mStreamList.get(0).get("stream"));
			for (int i = 0; i < mStreamList.size(); i++) {
				if (Stream.equals(mStreamList.get(i).get("stream"))) {
					value = i;
					return;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales the bar to the music stream's maximum volume and writes each bar change straight to
	 * that stream with no flags, so no system volume panel appears.
	 */
	private void initControls () {
		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.volume_bar);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch (SeekBar arg0) {
				}

				@Override
				public void onStartTrackingTouch (SeekBar arg0) {
				}

				@Override
				public void onProgressChanged (SeekBar arg0, int progress, boolean arg2) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void playerAudioTrackCreated (AudioTrack arg0) {
	}

	@Override
	public void playerStarted () {
		uiHandler.post(new Runnable() {
			@Override
			public void run () {
				currentDuration = 0;
			}
		});
	}

	@Override
	public void playerStopped (int perf) {
		uiHandler.post(new Runnable() {
			@Override
			public void run () {
				time.setText("");
			}
		});
	}

	@Override
	public void playerPCMFeedBuffer (boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
	}

	// Polled while playing: pauses playback during a phone call and resumes it afterwards
	public void listenToCallState () {
		if (playerStarted) {
			uiHandler.post(new Runnable() {
				@Override
				public void run () {
					try {
						telephonyManager = (TelephonyManager) PlayerActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
						listener = new PhoneStateListener() {
							@Override
							public void onCallStateChanged (int state, String incomingNumber) {
								Log.e("Main", "??? " + state);
								switch (state) {
									case TelephonyManager.CALL_STATE_IDLE:
										if (stoppedByCall)
											if (checkCall) {
												stoppedByCall = false;
												if (!playerStarted)
													start(value);
											}
										break;
									case TelephonyManager.CALL_STATE_OFFHOOK:
										stoppedByCall = true;
										stop();
										break;
									case TelephonyManager.CALL_STATE_RINGING:
										stoppedByCall = true;
										stop();
										break;
									default:
										break;
								}
							}
						};
						telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
					}
					catch (Exception e) {
						Log.e(TAG, "Cannot listen to the call state", e);
					}
				}
			});
		}
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, pads only the seconds to two digits and
	 * shows hours only when nonzero; for example 3725000 ms gives 1, 2 and 5, so the result is
	 * "1:2:05", and 65000 ms gives "1:05".
	 */
	public String milliSecondsToTimer (long milliseconds) {
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		int hours = (int) (milliseconds / (3600000));
		int minutes = (int) (milliseconds % (3600000)) / (60000);
		int seconds = (int) ((milliseconds % (3600000)) % (60000) / 1000);
		// Add hours if there
		if (hours > 0) {
			finalTimerString = hours + ":";
		}

		// Prepending 0 to seconds if it is one digit
		if (seconds < 10) {
			secondsString = "0" + seconds;
		}
		else {
			secondsString = "" + seconds;
		}

		finalTimerString = finalTimerString + minutes + ":" + secondsString;

		// return timer string
		return finalTimerString;
	}

	@Override
	public void playerException (final Throwable t) {
		uiHandler.post(new Runnable() {
			@Override
			public void run () {
				new AlertDialog.Builder(PlayerActivity.this).setTitle("Ошибка").setMessage("Соединение отсутствует")
					.setPositiveButton("Настройки", new DialogInterface.OnClickListener() {
						public void onClick (DialogInterface dialog, int id) {
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(intent);
						}
					}).setNegativeButton("Ок", new DialogInterface.OnClickListener() {
						@Override
						public void onClick (DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).show();

				if (playerStarted) {
					playerStopped(0);
				}
				playerStarted = false;
				btnPlay.setVisibility(View.VISIBLE);
				btnStop.setVisibility(View.INVISIBLE);
				txtMetaTitle.setText("");
				customHandler.removeCallbacks(updateTimerThread);
				callStateHandler.removeCallbacks(updateCall);
				time.setText("");

			}
		});
	}

	@Override
	public void playerMetadata (String key, String metaValue) {
		// Only "StreamTitle" is used; it is stored in Title so the notification text can use it
		// too.
		if ("StreamTitle".equals(key)) {
			Title = metaValue;
			uiHandler.post(new Runnable() {
				@Override
				public void run () {
					txtMetaTitle.setText(Title);
					txtMetaTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					txtMetaTitle.setMarqueeRepeatLimit(-1);
					txtMetaTitle.setSelected(true);
					if (inBackground)
						showNotification();
				}
			});
		}
	}

	/**
	 * onClick
	 */
	@Override
	public void onClick (View v) {
		try {
			switch (v.getId()) {
				case R.id.web:
					Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.brand_url)));
					startActivity(web);
					break;
				case R.id.stop:
					checkCall = false;
					stop();
					break;
				case R.id.play:
					checkCall = true;
					start(value);
					break;
				case R.id.settings:
					notifyOnStop = false;
					Intent i = new Intent(getApplicationContext(), Setting.class);
					startActivityForResult(i, 100);
					break;
				case R.id.change:
					showStreamDialog();
					break;
				case R.id.info:
					Intent info = new Intent(this, InfoActivity.class);
					startActivityForResult(info, 100);
					break;
			}
		}
		catch (Exception e) {
			Log.e("AACPlayerActivity", "exc", e);
		}

	}

	void showNotification () {
		Intent notificationIntent = new Intent(cntx, Notifications.class);
		// Tapping the notification opens the Notifications activity, and auto-cancel removes it on
		// that tap.
		PendingIntent contentIntent = PendingIntent.getActivity(cntx, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(cntx);
		// @formatter:off
		builder.setContentIntent(contentIntent)
			.setSmallIcon(R.drawable.ic_launcher)
			.setTicker("Радио свёрнуто")
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setContentTitle("Радио "+getText(R.string.app_name))
			.setContentText("В эфире: "+Title);
		// @formatter:on
		Notification n = builder.build();

		mNotificationManager.notify(NOTIFY_ID, n);
	}

	/**
	 * Both volume keys first set the bar to the stream's current volume and then hand the key to
	 * the default handling; other keys go straight to it.
	 */
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			return super.onKeyDown(keyCode, event);
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			return super.onKeyDown(keyCode, event);
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed () {
		// Asks for confirmation; the positive answer tears down playback and the notification,
		// finishes the activity and ends the process.
		new AlertDialog.Builder(this).setTitle(R.string.exit).setMessage(R.string.exit2).setNegativeButton(R.string.noo, null)
		  .setPositiveButton(R.string.yess, new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick (DialogInterface arg0, int arg1) {
				  onDestroy();
				  prefs.edit().putBoolean("autostart", true).commit();
				  finish();
				  System.exit(0);
			  }
		  }).create().show();
	}

	@Override
	protected void onStop () {
		super.onStop();
		if (notifyOnStop)
			showNotification();
		inBackground = true;
	}

	@Override
	protected void onResume () {
		super.onResume();
		inBackground = false;
		notifyOnStop = true;
		mNotificationManager.cancel(NOTIFY_ID);
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		prefs.edit().putBoolean("autostart", true).commit();
		stop();
		myTimer.cancel();
		mNotificationManager.cancel(NOTIFY_ID);
	}

	/**
	 * Always calls stop first so only one MultiPlayer exists, then starts the 250 ms call-state
	 * poll and the elapsed timer. Without a "samplerate" entry the rate is chosen from name and
	 * bitrate: a station named "MP3 ..." with bitrate 48 gets 22050, and bitrate 128 or a non-MP3
	 * name gets 44100. Without a stream URL it shows an error dialog and leaves multiPlayer null.
	 */
	private void start (final int change) {
		stop();
		callStateHandler.postDelayed(updateCall, 250);
		btnPlay.setVisibility(View.INVISIBLE);
		txtMetaTitle.setText("Загрузка...");
		btnStop.setVisibility(View.VISIBLE);
		playerStarted = true;
		startTime = SystemClock.uptimeMillis();
		customHandler.postDelayed(updateTimerThread, 0);
		txtMetaTitle.setText("");

		// This activity is passed as the PlayerCallback, so the player's start, stop, metadata and
		// error events arrive in the methods above.
		multiPlayer = new MultiPlayer(this, 1200, 700);

		if (getUrl(change) != null) {

			multiPlayer.setMetadataCharEnc(getCharacterEncoding(change));

			int sampleRate = getSampleRate(change);
			if (sampleRate == -1) {
				Log.d(TAG, "No sample rate specified");

				int bitrate = getBitrate(change);
				Log.d(TAG, "Bitrate is " + bitrate);

				if (isMp3Stream(change) && bitrate < 64) {
					sampleRate = 22050;
				}
				else {
					sampleRate = 44100;
				}
			}

			multiPlayer.setForcedSampleRate(sampleRate);

			multiPlayer.playAsync(getUrl(change));
		}
		else {
			new AlertDialog.Builder(this).setTitle("Ошибка сервера").setMessage("Повторите попытку позже")
				.setPositiveButton("Хорошо", new DialogInterface.OnClickListener() {
					public void onClick (DialogInterface arg0, int arg1) {
						stop();
						btnPlay.setVisibility(View.VISIBLE);
						btnStop.setVisibility(View.INVISIBLE);
					}
				}).create().show();
			multiPlayer = null;
		}
	}

	/**
	 * Safe to call repeatedly: it cancels both repeating tasks, clears the texts, resets the
	 * buttons and stops and drops the player only if one exists.
	 */
	private void stop () {
		customHandler.removeCallbacks(updateTimerThread);
		callStateHandler.removeCallbacks(updateCall);
		btnPlay.setVisibility(View.VISIBLE);
		btnStop.setVisibility(View.INVISIBLE);
		txtMetaTitle.setText("");
		info.setText("");
		time.setText("");
		playerStarted = false;

		if (multiPlayer != null) {
			multiPlayer.stop();
			multiPlayer = null;
		}
	}

	/**
	 * Shows the time since startTime, measured with uptimeMillis, and reposts itself until stop or
	 * playerException removes it.
	 */
	private Runnable updateTimerThread = new Runnable() {

		public void run () {
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
			time.setText(milliSecondsToTimer(timeInMilliseconds));
			customHandler.postDelayed(this, 0);
		}
	};

	/**
	 * Repeats every 250 ms until stop or playerException removes it.
	 */
	private Runnable updateCall = new Runnable() {
		@Override
		public void run () {
			listenToCallState();
			callStateHandler.postDelayed(this, 250);
		}
	};

	/**
	 * Like the other per-station getters it also sets this.value to the given index when the read
	 * succeeds; an index out of range yields null here.
	 */
	private String getUrl (int value) {
		String ret = null;
		try {

			ret = mStreamList.get(value).get("stream");
			this.value = value;
		}
		catch (Exception e) {
			e.getMessage();
		}

		return ret;
	}

	private String getCharacterEncoding (int value) {
		// The "utf-8" default is returned only when the index lookup throws; an entry without
		// "encoding" returns null from the map.
		String ret = "utf-8";
		try {
			ret = mStreamList.get(value).get("encoding");
			this.value = value;
		}
		catch (Exception e) {
			e.getMessage();
		}
		return ret;
	}

	/**
	 * Returns -1 when the index or the "bitrate" value cannot be read or parsed; start then treats
	 * the stream as 128 kbps or above.
	 */
	private int getBitrate (int value) {
		int ret = -1;
		try {
			ret = Integer.parseInt(mStreamList.get(value).get("bitrate"));
			this.value = value;
		}
		catch (Exception e) {
			e.getMessage();
		}
		return ret;
	}

	/**
	 * Returns -1 when "samplerate" is missing or not a number, which makes start pick a rate
	 * itself.
	 */
	private int getSampleRate (int value) {
		int ret = -1;
		try {
			ret = Integer.parseInt(mStreamList.get(value).get("samplerate"));
			this.value = value;
		}
		catch (Exception e) {
			e.getMessage();
		}
		return ret;
	}

	private boolean isMp3Stream (int value) {
		// Case-insensitive test that the station name starts with "mp3".
		return mStreamList.get(value).get("name").toLowerCase().startsWith("mp3");
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		menu.add("Настройки");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// The only menu item added is "Настройки", so this opens the settings screen.
		if (item.getTitle() == "Настройки") {
			Intent i = new Intent(getApplicationContext(), Setting.class);
			startActivityForResult(i, 110);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart () {
		super.onStart();
		// Re-reading the preferences on each start picks up a station chosen on the settings
		// screen, but does not restart playback.
		Settings();
	}
}
