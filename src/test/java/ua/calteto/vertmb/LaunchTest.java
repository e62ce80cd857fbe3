/*
 * Checks the launch path against a local RadioServer on port 18080. ChangeActivity must start
 * DownloadActivity and finish. DownloadActivity then fetches the station list on a background
 * thread and, through runOnUiThread, opens PlayerActivity. The test then checks the stations the
 * player shows and keeps. One server is started for the whole class and stopped after its last
 * test.
 */
package ua.calteto.vertmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import radio.RadioServer;

/** Jobs 1 and 2: the launcher with the shipped `link` asset, against the stream server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = RadioServer.start(18080, "Artist - Song");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void launcherOpensDownloadAndClosesItself() {
		ChangeActivity launcher = Robolectric.setupActivity(ChangeActivity.class);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void downloadedActiveStationsAreListedInThePlayer() throws Exception {
		// The download runs on its own thread, so this loop checks for the started player up to
		// 100 times, 50 ms apart (about five seconds). Between checks it idles the main looper, so
		// the posted startActivity and finish can run.
		Intent download = shadowOf(Robolectric.setupActivity(ChangeActivity.class)).getNextStartedActivity();
		DownloadActivity downloader = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
		Intent player = null;
		for (int i = 0; i < 100 && player == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			player = shadowOf(downloader).getNextStartedActivity();
		}
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		assertTrue(downloader.isFinishing());

		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
		activity.findViewById(R.id.change).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// /streams.json lists three entries, but the AAC entry is served with active false, so
		// only the two active names may reach the dialog.
		assertEquals("[MP3 128 kbps, MP3 48 kbps]", Arrays.toString(shadowOf(dialog).getItems()));
		ArrayList<HashMap<String, String>> stations = ((Variable) activity.getApplication()).getArray();
		assertEquals("http://localhost:18080/live", stations.get(0).get("stream"));
		assertEquals("http://localhost:18080/status.xsl", stations.get(0).get("listener"));
		// The shoutcast1 entry's mount "/" must give a stream address with no trailing slash and a
		// listener page at /7.html, while the icecast mount /live pairs with /status.xsl.
		assertEquals("http://localhost:18080", stations.get(1).get("stream"));
		assertEquals("http://localhost:18080/7.html", stations.get(1).get("listener"));
	}
}
