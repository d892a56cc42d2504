/*
 * A remote stream whose video mixes several streams. Conference code feeds it layout JSON through
 * onVideoLayoutChanged, which rebuilds the Region list and then tells each observer of the
 * mixed-stream subtype. Resolutions arrive one at a time through addSupportedResolution. Both
 * getters return the internal lists themselves, not copies.
 */
package com.intel.webrtc.conference;

import com.intel.webrtc.base.RemoteStream;
import com.intel.webrtc.base.Stream;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteMixedStream extends RemoteStream {

	private static String TAG = "Woogeen-RemoteMixedStream";

	public RemoteMixedStream(String id, boolean hasVideo, boolean hasAudio) {
		super(id, hasVideo, hasAudio);
	}

	public interface RemoteMixedStreamObserver extends Stream.StreamObserver {
		void onVideoLayoutChanged();
	}

	/**
	 * currentRegions is reparsed before observers are told, so a listener that calls
	 * getCurrentRegions from its callback sees the new layout.
	 */
	void onVideoLayoutChanged(String occupancy) {
		setCurrentRegions(occupancy);
		// Only observers that implement RemoteMixedStreamObserver are notified. Plain
		// StreamObservers in the same list are skipped.
		for (Stream.StreamObserver ob : observers) {
			if (ob instanceof RemoteMixedStreamObserver) {
				RemoteMixedStreamObserver ob_rms = (RemoteMixedStreamObserver) ob;
				ob_rms.onVideoLayoutChanged();
			}
		}
	}

	/**
	 * Each call appends a new two-key table, and duplicates are not filtered, so adding 480x640
	 * twice yields two entries.
	 */
	void addSupportedResolution(int height, int width) {
		Hashtable<String, Integer> resolution = new Hashtable<String, Integer>();
		resolution.put("height", height);
		resolution.put("width", width);
		supportedResolutions.add(resolution);
	}

	public List<Hashtable<String, Integer>> getSupportedResolutions() {
		return supportedResolutions;
	}

	public List<Region> getCurrentRegions() {
		return currentRegions;
	}

	/**
	 * The string must be a JSON array of objects with id, streamID, left, top and relativeSize. A
	 * string that is not an array leaves the old list untouched. A bad element fails after the
	 * clear and leaves only the regions before it.
	 */
	void setCurrentRegions(String occupancy) {
		try {
			JSONArray jsonArray = new JSONArray(occupancy);
			if (currentRegions!= null) {
				// The existing list is reused rather than replaced, so a list obtained earlier
				// from getCurrentRegions shows the new layout.
				currentRegions.clear();
			} else {
				currentRegions = new ArrayList<Region>();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				Region region = new Region(((JSONObject) jsonArray.get(i)).getInt("id"),
						((JSONObject) jsonArray.get(i)).getString("streamID"),
						((JSONObject) jsonArray.get(i)).getDouble("left"),
						((JSONObject) jsonArray.get(i)).getDouble("top"),
						((JSONObject) jsonArray.get(i)).getDouble("relativeSize"));
				currentRegions.add(region);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private List<Hashtable<String, Integer>> supportedResolutions = new ArrayList<Hashtable<String, Integer>>();
	/**
	 * Stays null until the first layout is parsed, so getCurrentRegions returns null before then.
	 */
	private List<Region> currentRegions = null;
}
