/*
 * Stand-in for the decoder library's player (com.spoledge.aacdecoder, served by no registry), with
 * only the members the app calls. It really connects to the stream asking for ICY metadata,
 * creates the AudioTrack at the forced sample rate and reports each metadata field decoded with
 * the set character encoding. Decoding and sound are the device's side: the audio bytes are read
 * and dropped.
 */
package com.spoledge.aacdecoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.URL;
import java.net.URLConnection;

public class MultiPlayer {
	private final PlayerCallback callback;
	private final int audioBufferCapacityMs;
	private String metadataCharEnc = "UTF-8";
	private int forcedSampleRate = 44100;
	private volatile boolean stopped;

	public MultiPlayer(PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		this.callback = callback;
		this.audioBufferCapacityMs = audioBufferCapacityMs;
	}

	/**
	 * Null keeps UTF-8, as the app passes null for stations whose list gives no encoding.
	 */
	public void setMetadataCharEnc(String metadataCharEnc) {
		if (metadataCharEnc != null)
			this.metadataCharEnc = metadataCharEnc;
	}

	public void setForcedSampleRate(int forcedSampleRate) {
		this.forcedSampleRate = forcedSampleRate;
	}

	/**
	 * Returns at once; the stream is read on its own thread until stop or its end.
	 */
	public void playAsync(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				play(url);
			}
		}).start();
	}

	/**
	 * The playing thread ends after its current read and then reports playerStopped.
	 */
	public void stop() {
		stopped = true;
	}

	private void play(String url) {
		AudioTrack track = null;
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setRequestProperty("Icy-MetaData", "1");
			DataInputStream in = new DataInputStream(connection.getInputStream());
			try {
				int metaint = connection.getHeaderFieldInt("icy-metaint", 0);
				track = new AudioTrack(AudioManager.STREAM_MUSIC, forcedSampleRate, AudioFormat.CHANNEL_OUT_STEREO,
						AudioFormat.ENCODING_PCM_16BIT, forcedSampleRate * 4 * audioBufferCapacityMs / 1000,
						AudioTrack.MODE_STREAM);
				callback.playerAudioTrackCreated(track);
				callback.playerStarted();
				byte[] audio = new byte[metaint > 0 ? metaint : 4096];
				while (!stopped) {
					in.readFully(audio);
					if (metaint > 0) {
						byte[] metadata = new byte[in.readUnsignedByte() * 16];
						in.readFully(metadata);
						// Fields such as StreamTitle='...'; padded with zero bytes.
						for (String field : new String(metadata, metadataCharEnc).trim().split("';")) {
							int eq = field.indexOf("='");
							if (eq > 0 && !stopped)
								callback.playerMetadata(field.substring(0, eq), field.substring(eq + 2));
						}
					}
				}
			} finally {
				in.close();
			}
		} catch (EOFException end) {
			// The stream ended.
		} catch (Exception e) {
			if (!stopped) {
				callback.playerException(e);
				return;
			}
		} finally {
			if (track != null)
				track.release();
		}
		callback.playerStopped(0);
	}
}
