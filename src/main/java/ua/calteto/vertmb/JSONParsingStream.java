/*
 * Turns the "objects" array of a JSON object into a list of string maps, with one map for each
 * active stream entry. Playback and listener-status URLs are built from host, port and mount point
 * according to the entry's s_type. Results go into the public ArrayInInternet list, which is also
 * the return value.
 */
package ua.calteto.vertmb;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParsingStream {
	/**
	 * Never cleared, so each call on the same instance appends to earlier results.
	 */
	public ArrayList<HashMap<String, String>> ArrayInInternet = new ArrayList<HashMap<String, String>>();
	JSONArray object = null;

	//####################
	// JSON Node names
	//###################

	private static final String OBJECTS = "objects";
	private static final String TAG_HOST = "host";
	private static final String TAG_PORT = "port";
	private static final String TAG_ACTIVE = "active";
	private static final String TAG_MOUNT_POINT = "mount_point";
	private static final String TAG_TYPE = "s_type";
	private static final String TAG_FORMAT = "s_format";
	private static final String TAG_BITRATE = "bitrate";
	private static final String TAG_SAMPLERATE = "samplerate";
	
	//##########################
	//     PARSING
	//##############################
	
	
	public ArrayList<HashMap<String, String>> AndroidJSONPars(JSONObject jObj){
		
		try {
			object = jObj.getJSONArray(OBJECTS);
			
			for (int i = 0; i < object.length(); i++) {
				JSONObject c = object.getJSONObject(i);
				// A fresh map is made for each element but added only when the entry is active.
				HashMap<String, String> map = new HashMap<String, String>();				
				
				//check if object active
				if (c.getBoolean(TAG_ACTIVE)) {
					//if stream type icecast
					if (c.getString(TAG_TYPE).equals("icecast")){
						map.put("stream","http://"+c.getString(TAG_HOST)+":"+c.getString(TAG_PORT)+c.getString(TAG_MOUNT_POINT));
					//else if stream type shoutcast
					}	else if	(c.getString(TAG_TYPE).equals("shoutcast1")){
						map.put("stream","http://"+c.getString(TAG_HOST)+":"+c.getString(TAG_PORT));
					}
					//set address for listener stats
					if (c.getString(TAG_TYPE).equals("icecast")){
						map.put("listener","http://"+c.getString(TAG_HOST)+":"+c.getString(TAG_PORT) + "/status.xsl");
					} else if (c.getString(TAG_TYPE).equals("shoutcast1")) {
						map.put("listener","http://"+c.getString(TAG_HOST)+":"+c.getString(TAG_PORT) + "/7.html");
					}
					
					// Format "mp3" and bitrate "128" give "mp3 128 kbps".
					map.put("name", c.getString(TAG_FORMAT) + " " + c.getString(TAG_BITRATE) + " kbps");
					map.put("type", c.getString(TAG_TYPE));
					map.put("bitrate", c.getString(TAG_BITRATE));
					// samplerate is optional and its key is left out when absent, while a missing
					// required field throws instead.
					if(c.has(TAG_SAMPLERATE)){
						map.put("samplerate", c.getString(TAG_SAMPLERATE));
					}
					
					ArrayInInternet.add(map);
				
				}
				
			}			
		} catch (JSONException e) {
			// A bad or missing field ends the whole loop, but maps already added stay in the list.
			e.printStackTrace();
		}

		return ArrayInInternet;
	}
}
