/*
 * Loads stream descriptions from bundled assets into a static list that every instance and caller
 * shares. fetchStreamsFromNetwork first tries the asset "link" and stores its lines as url,
 * leaving the list untouched, then returns true. Failing that, it clears the list and rebuilds it
 * from "links", one map per non-empty line, then returns false. getArray returns this same list
 * object, so readers such as Setting see later changes to it.
 */
package ua.calteto.vertmb;

import android.app.Application;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class Variable extends Application {
	private static final String TAG = "Variable";
	public String url;
	/**
	 * Static, so all instances and every getArray caller share one list.
	 */
	private static ArrayList<HashMap<String, String>> mStreams = new ArrayList<HashMap<String, String>>();
	
	public boolean fetchStreamsFromNetwork() {
		Log.d(TAG, "fetchStreamFromNetwork");		
		AssetManager am = getAssets();
		BufferedReader rd = null;		
		boolean isNetwork = true;
		// A "link" asset holds the URL; without it the stream list is read from "links".
		try{
			rd = new BufferedReader(new InputStreamReader(am.open("link")));
		} catch(IOException e) {
			Log.w(TAG, e.getMessage());
			isNetwork = false;
			try {
				rd = new BufferedReader(new InputStreamReader(am.open("links")));
			} catch (IOException e1) {				
				Log.e(TAG, e1.getMessage());
				// The process exits with status -1 if neither asset can be opened.
				System.exit(-1);
			}
		}
		// Clearing first keeps repeated calls from duplicating entries.
		if (!isNetwork) {
			mStreams.clear();
		}
		try {
			while (true) {
				String line = rd.readLine();
				if (line == null) {
					break;
				}
				if (isNetwork) {
					Log.d(TAG, "fetched from network");
					// Every line overwrites url, so the last line wins.
					this.url = line;
				} else{
					if (!line.isEmpty()){
						// Fields are stream, bitrate, name, type, encoding and samplerate; for
						// example "s1 128 Rock shoutcast1 mp3 44100" gives name "Rock 128 kbps"
						// and listener "s17.html".
						String[] streamStr = line.split(" ");
						HashMap<String, String> stream = new HashMap<String, String>();
		
						stream.put("stream", streamStr[0]);
						stream.put("name", String.format("%s %s kbps",
											streamStr[2], streamStr[1]));
						stream.put("bitrate", streamStr[1]);
						stream.put("type", streamStr[3]);
						if (streamStr[3].equals("shoutcast1")) {
							stream.put("listener", streamStr[0] + "7.html");
						} else {
							stream.put("listener", streamStr[0]);
						}
						
						stream.put("encoding", streamStr[4]);
						stream.put("samplerate", streamStr[5]);
		
						Log.d(TAG, "Adding " + streamStr[0]);
						mStreams.add(stream);
					}
				}				
			}
			rd.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
		// True means url was read; false means the stream list was rebuilt.
		return isNetwork;
	}

	public ArrayList<HashMap<String, String>> getArray() {
		return mStreams;
	}

	void setArray(ArrayList<HashMap<String, String>> Array) {
		// Swaps the static list for every instance, including lists already handed out by
		// getArray.
		Variable.mStreams = Array;
	}

}
