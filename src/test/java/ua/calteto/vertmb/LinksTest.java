/*
 * Checks launching from a `links` asset with no `link` asset. ChangeActivity must go straight to
 * PlayerActivity without the download step. Each line of the asset must become one station, so
 * this asset yields two, and every field of the second station is checked.
 */
package ua.calteto.vertmb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3, run by its own surefire execution with the test's asset set: a `links` file and no
 * `link`.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
	@Test
	public void eachLineOfTheLinksAssetIsAStation() {
		Intent next = shadowOf(Robolectric.setupActivity(ChangeActivity.class)).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());

		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
		ArrayList<HashMap<String, String>> stations = ((Variable) activity.getApplication()).getArray();
		assertEquals(2, stations.size());
		// The second station must carry all seven fields, including an encoding and a sample rate,
		// taken from its line.
		HashMap<String, String> shoutcast = stations.get(1);
		assertEquals("http://localhost:18080/", shoutcast.get("stream"));
		assertEquals("48", shoutcast.get("bitrate"));
		assertEquals("MP3 48 kbps", shoutcast.get("name"));
		assertEquals("shoutcast1", shoutcast.get("type"));
		assertEquals("http://localhost:18080/7.html", shoutcast.get("listener"));
		assertEquals("windows-1251", shoutcast.get("encoding"));
		assertEquals("22050", shoutcast.get("samplerate"));
		// For the first station, the listener address must equal the /live stream address itself.
		assertEquals("http://localhost:18080/live", stations.get(0).get("listener"));
	}
}
