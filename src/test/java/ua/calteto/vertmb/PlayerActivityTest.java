/*
 * Exercises PlayerActivity under Robolectric against a RadioServer on port 18080 that announces a
 * single Cyrillic title. Each test first calls player(), which puts its stations in the
 * application and builds the activity. It then clicks views, moves the fake clock, changes the
 * call state or walks the lifecycle. Finally it checks view texts, visibility, dialogs,
 * notifications, started intents and MultiPlayer's private fields, read by reflection. While a
 * stream plays, the main looper never idles, so waiting goes through await. After each test,
 * close() destroys the controller that player() last built.
 */
package ua.calteto.vertmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import radio.RadioServer;

/** Jobs 4 to 17 on the player screen, against the stream server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	/**
	 * The non-ASCII title travels UTF-8 encoded in StreamTitle, so seeing it intact in the title
	 * view means MultiPlayer's default UTF-8 decoding was used.
	 */
	private static final String TITLE = "Исполнитель - Песня";
	/**
	 * These two entries match the two active entries RadioServer lists in /streams.json for port
	 * 18080.
	 */
	private static final HashMap<String, String> ICECAST = station("stream", "http://localhost:18080/live", "name",
			"MP3 128 kbps", "bitrate", "128", "type", "icecast", "listener", "http://localhost:18080/status.xsl");
	private static final HashMap<String, String> SHOUTCAST = station("stream", "http://localhost:18080", "name",
			"MP3 48 kbps", "bitrate", "48", "type", "shoutcast1", "listener", "http://localhost:18080/7.html");
	private static HttpServer server;
	/**
	 * Reassigned by every player() call, so close() destroys only the activity built last.
	 */
	private ActivityController<PlayerActivity> controller;

	@BeforeClass
	public static void startServer() throws Exception {
		server = RadioServer.start(18080, TITLE);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@After
	public void close() {
		// Every test calls player() before anything else, so the controller is set here.
		controller.destroy();
	}

	/**
	 * The stations are stored in the application before the activity is created, so they are there
	 * from its first lifecycle step. The activity is only created, started and resumed, not made
	 * visible.
	 */
	@SafeVarargs
	private PlayerActivity player(HashMap<String, String>... stations) {
		((Variable) RuntimeEnvironment.getApplication())
				.setArray(new ArrayList<HashMap<String, String>>(Arrays.asList(stations)));
		// Not made visible: that idles the main looper, which the elapsed timer never lets become idle.
		controller = Robolectric.buildActivity(PlayerActivity.class).create().start().resume();
		return controller.get();
	}

	/**
	 * Takes keys and values alternately: station("a", "1", "b", "2") gives {a=1, b=2}. A repeated
	 * key keeps its last value, and an odd count throws on pairs[i + 1].
	 */
	private static HashMap<String, String> station(String... pairs) {
		HashMap<String, String> station = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			station.put(pairs[i], pairs[i + 1]);
		return station;
	}

	private static String text(PlayerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Treats stop shown and play hidden as playing; a stopped player must show the reverse.
	 */
	private static boolean playing(PlayerActivity activity) {
		return activity.findViewById(R.id.stop).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.play).getVisibility() == View.INVISIBLE;
	}

	/** Runs main-looper tasks one by one (the elapsed timer never lets the looper idle). */
	private static void await(BooleanSupplier done) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs up to 240 rounds of a 50 ms sleep (about twelve seconds), each followed by 50
		// main-looper tasks. This lets callbacks posted from the stream thread arrive. The final
		// assert fails the test if the condition never became true.
		for (int i = 0; i < 240 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			for (int task = 0; task < 50; task++)
				looper.runOneTask();
		}
		assertTrue(done.getAsBoolean());
	}

	private static Notification notification() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowNotificationManager manager = shadowOf(
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		// Null when no notification with this id is showing, which the assertNull checks below
		// rely on.
		return manager.getNotification(15081993);
	}

	@Test
	public void playShowsStopAndCountsElapsedTime() throws Exception {
		PlayerActivity activity = player(ICECAST);
		activity.findViewById(R.id.play).performClick();
		assertTrue(playing(activity));
		// Moving the fake clock by two seconds is what the elapsed timer counts, so the time text
		// must reach 0:02 without real waiting.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		await(() -> "0:02".equals(text(activity, R.id.time)));
		// 3725000 ms is 3725 s, which is 1 h 2 min 5 s. The expected text therefore leaves hours
		// and minutes unpadded and pads seconds to two digits.
		assertEquals("1:2:05", activity.milliSecondsToTimer(3725000));
	}

	@Test
	public void sampleRateAndEncodingComeFromTheListElseFromFormatAndBitrate() {
		PlayerActivity activity = player(
				station("stream", "http://localhost:18080/live", "name", "MP3 128 kbps", "bitrate", "128",
						"samplerate", "32000", "encoding", "windows-1251"),
				station("stream", "http://localhost:18080/live", "name", "MP3 48 kbps", "bitrate", "48"),
				station("stream", "http://localhost:18080/live", "name", "MP3 64 kbps", "bitrate", "64"),
				station("stream", "http://localhost:18080/live", "name", "AAC 48 kbps", "bitrate", "48"));
		// Station 0 gives its own samplerate of 32000. Without one, MP3 at bitrate 48 must force
		// 22050, while MP3 at 64 and AAC at 48 both fall back to 44100. So the 22050 case depends
		// on both format and bitrate.
		int[] expected = { 32000, 22050, 44100, 44100 };
		for (int i = 0; i < expected.length; i++) {
			// value is the index of the current station, which a play click uses.
			activity.value = i;
			activity.findViewById(R.id.play).performClick();
			Object multiPlayer = ReflectionHelpers.getField(activity, "multiPlayer");
			// Read right after each click from the player that click set up. Only station 0 gives
			// an encoding, so its charset is the only one checked.
			assertEquals(expected[i], (int) ReflectionHelpers.getField(multiPlayer, "forcedSampleRate"));
			if (i == 0)
				assertEquals("windows-1251", ReflectionHelpers.getField(multiPlayer, "metadataCharEnc"));
		}
	}

	@Test
	public void stopDropsThePlayerAndClearsTheTexts() throws Exception {
		PlayerActivity activity = player(ICECAST);
		activity.findViewById(R.id.play).performClick();
		// Waiting for the title makes sure the stream is really running before stop is clicked.
		await(() -> TITLE.equals(text(activity, R.id.title)));
		activity.findViewById(R.id.stop).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.stop).getVisibility());
		// The concatenation is empty only if the title, listener and time texts are all empty.
		assertEquals("", text(activity, R.id.title) + text(activity, R.id.listener) + text(activity, R.id.time));
		assertNull(ReflectionHelpers.getField(activity, "multiPlayer"));
	}

	@Test
	public void streamTitleShowsInTheTitleLine() throws Exception {
		PlayerActivity activity = player(ICECAST);
		activity.findViewById(R.id.play).performClick();
		await(() -> TITLE.equals(text(activity, R.id.title)));
	}

	@Test
	public void listenerCountIsPolledWhilePlaying() throws Exception {
		PlayerActivity activity = player(ICECAST, SHOUTCAST);
		activity.findViewById(R.id.play).performClick();
		// The pattern needs a dash and then a count of at least 1 with no leading zero. The
		// player's own connection to /live must be counted on status.xsl.
		await(() -> text(activity, R.id.listener).matches("-[1-9][0-9]*"));
		// The shoutcast1 page gives the count before its first comma.
		activity.value = 1;
		// No client is connected to the shoutcast stream here, so its count may be 0, which this
		// looser pattern allows.
		assertTrue(activity.fetchListenerCount(SHOUTCAST.get("listener")).matches("-[0-9]+"));
	}

	@Test
	public void pickedStationPlays() throws Exception {
		PlayerActivity activity = player(ICECAST, SHOUTCAST);
		activity.findViewById(R.id.change).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists station names in list order. Picking item 1 must make it current and
		// start playback, with no play click.
		assertEquals("[MP3 128 kbps, MP3 48 kbps]", Arrays.toString(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(1);
		await(() -> activity.value == 1 && playing(activity));
	}

	@Test
	public void settingsPickBecomesTheCurrentStation() {
		PlayerActivity activity = player(ICECAST, SHOUTCAST);
		activity.findViewById(R.id.settings).performClick();
		assertEquals(Setting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Menu item 0 must open the same Setting screen as the settings button.
		activity.onOptionsItemSelected(menu.getItem(0));
		assertEquals(Setting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Setting setting = Robolectric.setupActivity(Setting.class);
		Preference preference = setting.findPreference(setting.getString(R.string.Stream));
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The checked row must be the current station, index 0, before a new one is picked.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(1);
		// The pick is stored as the station's stream address under the key named by
		// R.string.Stream.
		assertEquals(SHOUTCAST.get("stream"), PreferenceManager.getDefaultSharedPreferences(setting)
				.getString(setting.getString(R.string.Stream), null));

		// After a restart, the activity must turn the stored stream address back into the index 1.
		controller.pause().stop().restart();
		assertEquals(1, activity.value);
	}

	@Test
	public void infoScreenShowsBrandInfoAndOpensMailAndWebsite() {
		PlayerActivity activity = player(ICECAST);
		activity.findViewById(R.id.info).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, next).setup().get();
		assertEquals(info.getString(R.string.brand_info), ((TextView) info.findViewById(R.id.info)).getText().toString());
		info.findViewById(R.id.email_second).performClick();
		Intent mail = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:" + info.getString(R.string.brand_email), mail.getDataString());
		info.findViewById(R.id.copyright_notice).performClick();
		assertEquals(info.getString(R.string.radiotochka_website), shadowOf(info).getNextStartedActivity().getDataString());
	}

	@Test
	public void webButtonShowsTheHostAndOpensTheSite() {
		PlayerActivity activity = player(ICECAST);
		// The button shows a bare host, while the click must open the full brand_url address.
		assertEquals("example.org", text(activity, R.id.web));
		activity.findViewById(R.id.web).performClick();
		assertEquals(activity.getString(R.string.brand_url), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void volumeBarAndKeysFollowTheMusicVolume() {
		PlayerActivity activity = player(ICECAST);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.volume_bar);
		// Moving the bar must set the music stream volume.
		bar.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// After the volume is set to 5 outside the bar, a volume-up key press must bring the bar
		// to 5, not one step above it.
		assertEquals(5, bar.getProgress());
	}

	@Test
	public void notificationShowsTheTitleInTheBackground() throws Exception {
		PlayerActivity activity = player(ICECAST);
		activity.findViewById(R.id.play).performClick();
		await(() -> TITLE.equals(text(activity, R.id.title)));
		// Pausing and stopping while a stream plays must post a notification with the station name
		// and the current title.
		controller.pause().stop();
		Notification notification = notification();
		assertEquals("Радио " + activity.getString(R.string.app_name),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("В эфире: " + TITLE, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Notifications.class.getName(), tap.getComponent().getClassName());
		// A tap on the notification opens Notifications, which must finish during create.
		assertTrue(Robolectric.buildActivity(Notifications.class, tap).create().get().isFinishing());

		// A title that arrives while in the background must replace the notification text.
		activity.playerMetadata("StreamTitle", "Next");
		await(() -> "В эфире: Next".equals(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
		// Coming back to the foreground must remove the notification.
		controller.restart().resume();
		assertNull(notification());

		// The trip to the settings screen posts none.
		activity.findViewById(R.id.settings).performClick();
		controller.pause().stop();
		assertNull(notification());
	}

	@Test
	public void callStopsPlaybackAndIdleRestartsItUnlessUserStopped() throws Exception {
		PlayerActivity activity = player(ICECAST);
		activity.findViewById(R.id.play).performClick();
		// The 250 ms poll registers the call-state listener.
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		// Twenty tasks are enough to run the poll that the moved clock made due.
		for (int task = 0; task < 20; task++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		ShadowTelephonyManager telephony = shadowOf(
				(TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// A ringing call must stop playback, and a return to idle must start it again.
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(playing(activity));
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(playing(activity));

		// After the user presses stop, a call that is answered and ended must not restart
		// playback.
		activity.findViewById(R.id.stop).performClick();
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(playing(activity));
	}

	@Test
	public void connectionAndServerErrorsShowDialogs() throws Exception {
		// Nothing listens on port 1, so the first station must produce the no-connection dialog
		// after the connection attempt. The second station has no stream address, so clicking play
		// on it must show the server error title at once, without waiting.
		PlayerActivity activity = player(station("stream", "http://localhost:1/", "name", "MP3 128 kbps", "bitrate", "128"),
				station("name", "AAC 64 kbps", "bitrate", "64"));
		activity.findViewById(R.id.play).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Соединение отсутствует".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ошибка", shadowOf(dialog).getTitle());
		assertFalse(playing(activity));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the positive button run, and that work starts the
		// wireless settings screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		activity.value = 1;
		activity.findViewById(R.id.play).performClick();
		assertEquals("Ошибка сервера", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void backAsksBeforeExitAndNoStays() {
		PlayerActivity activity = player(ICECAST);
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exit2), shadowOf(dialog).getMessage());
		// The negative button must close the dialog and leave the activity running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void launchAfterNormalCloseAutostarts() {
		player(ICECAST);
		// A full pause, stop and destroy counts as a normal close. The next launch must then start
		// playing by itself and store the autostart flag as false.
		controller.pause().stop().destroy();
		PlayerActivity activity = player(ICECAST);
		assertTrue(playing(activity));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("autostart", true));
	}
}
