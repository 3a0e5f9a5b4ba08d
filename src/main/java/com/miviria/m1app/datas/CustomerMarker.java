/*
 * Pairs a Google Maps Marker with a TrainingRecord.Map and a long record id, so code holding one
 * can reach the others; it only stores and returns these references.
 */
package com.miviria.m1app.datas;

import com.google.android.gms.maps.model.Marker;

public class CustomerMarker {
	private TrainingRecord.Map map;
	private Marker marker;
	private long rid;

	public void setMap(TrainingRecord.Map map) {
		this.map = map;
	}

	public TrainingRecord.Map getMap() {
		return map;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public long getRid() {
		return rid;
	}
}
