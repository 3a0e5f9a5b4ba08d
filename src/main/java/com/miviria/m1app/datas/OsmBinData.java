/*
 * Serializes a list of map features into one byte array in a device file layout: a fixed 256-byte
 * summary block, then feature records grouped by osmType, with ways (1) first, then points (2),
 * peaks (3) and type-4 tracks. transfer drives the flow. It calls OsmSummary for the header and
 * genBinData for each non-empty group, and genBinData sends each feature to wayToRawData (start
 * record, one waypoint record per point, end record) or to poiToRawData. Names are written as two
 * bytes per char through string2Unicode and swapBytes. The static methods share only the
 * constants, so they keep no state between calls.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miviria.m1app.utils.consts.Consts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * M1遊記檔
 *
 */
public class OsmBinData {

	private static final String TAG = OsmBinData.class.getSimpleName();
	private static final Boolean DEBUG = true;

	private static final byte TRACK_CONTENT_OFFSET = 0;
	private static final int TRACK_TYPE_POI = 2;
	/**
	 * Bytes in a POI record before its name: type 1, total length 2, osmType 2, index 2, latitude
	 * and longitude 8 (4 each), height 2, so 17. poiToRawData adds 2 per name char.
	 */
	private static final int TRACK_TYPE_POI_SIZE = 1+2+2+2+8+2;
	private static final int TRACK_TYPE_WP = 4;
	/**
	 * Each waypoint record is 11 bytes: the type byte, 8 bytes of coordinates and 2 bytes of
	 * elevation, in the order wpToRawData writes them.
	 */
	private static final int TRACK_TYPE_WP_SIZE = 1+8+2;
	private static final int TRACK_TYPE_START = 5;
	/**
	 * Matches the start record in wayToRawData: 1+2+2+16+4+2+2+2+2 = 33 bytes before the
	 * waypoints.
	 */
	private static final int TRACK_TYPE_START_SIZE = 33;
	private static final int TRACK_TYPE_END = 6;
	/**
	 * The end record is the type byte followed by two zero bytes.
	 */
	private static final int TRACK_TYPE_END_SIZE = 1+2;
	private static final byte DUMMY_BYTE = (byte)0x00;

	private static class OsmSummary{
		/**
		 * Equals the summary buffer size, so the first feature record starts at byte 256.
		 */
		public static final int TRACK_OFFSET = 256;
		public static byte[] newInstance(ArrayList<TrainingRecord.Map> maps, LatLngBounds latlngBounds, String user_name) throws IOException {
			ArrayList<TrainingRecord.Map> mapWays, mapPeaks, mapPois;
			mapWays = new ArrayList<TrainingRecord.Map>();
			mapPeaks = new ArrayList<TrainingRecord.Map>();
			mapPois = new ArrayList<TrainingRecord.Map>();
			// Only types 1, 2 and 3 are counted here, so type-4 tracks add nothing to the summary
			// counts even though transfer writes their records.
			for(TrainingRecord.Map m : maps){
				if(m.getOsmType()==1) mapWays.add(m);
				if(m.getOsmType()==2) mapPois.add(m);
				if(m.getOsmType()==3) mapPeaks.add(m);
			}
			byte TRACK_CONTENT = DUMMY_BYTE;
			// array() returns the whole 256-byte backing array, so the bytes after the last field
			// stay zero and the block length is fixed whatever the name length.
			ByteBuffer mapsBuf = ByteBuffer.allocate(256);
			byte[] value = Consts.byteDataInt(mapWays.size(), 2);
			mapsBuf.put(value); //tracks

			value = Consts.byteDataInt(TRACK_CONTENT, 2);
			mapsBuf.put(value); //有無航跡

			// Points and peaks share one landmark count; e.g. 3 points and 2 peaks write 5.
			int pois = mapPois.size() + mapPeaks.size();
			value = Consts.byteDataInt(pois, 2);
			mapsBuf.put(value); //地標數

			value = Consts.byteDataInt(TRACK_CONTENT_OFFSET, 2);
			mapsBuf.put(value);

			// North-east is used as the start corner and south-west as the end. The values are
			// written as both latitudes first, then both longitudes.
			double lat_start, lon_start, lat_end, lon_end;
			lat_start = latlngBounds.northeast.latitude;
			lon_start = latlngBounds.northeast.longitude;
			lat_end = latlngBounds.southwest.latitude;
			lon_end = latlngBounds.southwest.longitude;
			byte[] b = Consts.latlngToByteArray(lat_start);
			mapsBuf.put(b);

			b = Consts.latlngToByteArray(lat_end);
			mapsBuf.put(b);

			b = Consts.latlngToByteArray(lon_start);
			mapsBuf.put(b);

			b = Consts.latlngToByteArray(lon_end);
			mapsBuf.put(b);

			// Seconds since the epoch, narrowed to int to fit the 4-byte field.
			long epochSeconds = System.currentTimeMillis()/1000;
			byte[] sysTime = Consts.byteDataInt((int)epochSeconds, 4);
			mapsBuf.put(sysTime); //generate start track time

			value = Consts.byteDataInt(0, 4);
			mapsBuf.put(value);

			value = Consts.byteDataInt(0, 2);
			mapsBuf.put(value);

			value = Consts.byteDataInt(1, 1);
			mapsBuf.put(value);

			// Name byte length assumes 2 bytes per char, so "Amy" gives 6. It must fit the 1-byte
			// field and the 24-byte name slot, which allows 12 chars; a longer name is cut to 12
			// chars.
			if(user_name.length() > 12) user_name = user_name.substring(0, 12);
			int uname_b_length = user_name.length()*2;
			value = Consts.byteDataInt(uname_b_length, 1);
			mapsBuf.put(value);

			// Zero-padded to 24 bytes. After truncation to 12 chars the name needs at most 24
			// bytes, so the buffer cannot overflow.
			byte[] works = OsmBinData.string2Unicode(user_name, 24);
			mapsBuf.put(works);

			if(DEBUG) Log.e(TAG, "OsmSummary>> " + Consts.byteArrayToHexString(mapsBuf.array()));
			return mapsBuf.array();
		}
	}

	private byte[] rawData;

	public byte[] getRawData() {
		return rawData;
	}

	public static OsmBinData newInstance(ArrayList<TrainingRecord.Map> maps, LatLngBounds latlngBounds, String user_name) throws IOException {
		OsmBinData osmBinData = new OsmBinData();
		osmBinData.rawData = transfer(maps, latlngBounds, user_name);
		return osmBinData;
	}

	public static OsmBinData newInstance2(TrainingRecord.Map m, LatLngBounds latlngBounds, String user_name) throws IOException {
		OsmBinData osmBinData = new OsmBinData();
		ArrayList<TrainingRecord.Map> maps = new ArrayList<TrainingRecord.Map>();
		maps.add(m);
		osmBinData.rawData = transfer(maps, latlngBounds, user_name);
		return osmBinData;
	}

	/**
	 * Returns null when maps is empty, so getRawData can also return null. Records follow the type
	 * groups, not the input order. Features of any other type still cause the summary to be
	 * written but add no record.
	 */
	public static byte[] transfer(ArrayList<TrainingRecord.Map> maps, LatLngBounds latLngBounds, String user_name) throws IOException {
		ArrayList<TrainingRecord.Map> mapWays, mapPeaks, mapPois, mapUploadTracks;
		mapWays = new ArrayList<TrainingRecord.Map>();
		mapPeaks = new ArrayList<TrainingRecord.Map>();
		mapPois = new ArrayList<TrainingRecord.Map>();
		mapUploadTracks = new ArrayList<TrainingRecord.Map>();
		for(TrainingRecord.Map m : maps){
			if(m.getOsmType()==1) mapWays.add(m);
			if(m.getOsmType()==2) mapPois.add(m);
			if(m.getOsmType()==3) mapPeaks.add(m);
			if(m.getOsmType()==4) mapUploadTracks.add(m);
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
		if(maps.size()>0){
			outputStream.write(OsmSummary.newInstance(maps, latLngBounds, user_name));//1

			if(mapWays.size()>0){
				outputStream.write(genBinData(mapWays));//2
			}
			if(DEBUG) Log.e(TAG, "    mapWays>> " + outputStream.toByteArray().length);

			if(mapPois.size()>0){
				outputStream.write(genBinData(mapPois));//3
			}
			if(DEBUG) Log.e(TAG, "    mapPeaks>> " + outputStream.toByteArray().length);

			if(mapPeaks.size()>0){
				outputStream.write(genBinData(mapPeaks));//4
			}
			if(DEBUG) Log.e(TAG, "    mapPeaks>> " + outputStream.toByteArray().length);

			if(mapUploadTracks.size()>0){
				outputStream.write(genBinData(mapUploadTracks));//5
			}
			if(DEBUG) Log.e(TAG, "    mapUploadTracks>> " + outputStream.toByteArray().length);

			outputStream.flush();
			return outputStream.toByteArray();
		}else{
			return null;
		}
	}

	/**
	 * Encodes each char as two bytes, high byte first, then swaps every pair so the low byte comes
	 * first. For 'A' (0x41), BigInteger gives {0x41}, which is padded to {0x00,0x41} and swapped
	 * to {0x41,0x00}. For 0x8000, toByteArray adds a sign byte, {0x00,0x80,0x00}, which is
	 * stripped to {0x80,0x00}. length must be even and allow two bytes per char, or put throws
	 * BufferOverflowException; unused bytes stay zero.
	 */
	public static byte[] string2Unicode(String name, int length) {
		if(DEBUG) Log.e(TAG, "string2Unicode: " + name);
		ByteBuffer unameBuf = ByteBuffer.allocate(length);
		for(int i=0; i<name.length(); i++) {
			char ch= name.charAt(i);
			String hex = Integer.toHexString(ch);
			if(DEBUG) Log.e(TAG, "  >> " + hex);
			BigInteger bi = new BigInteger(Integer.toHexString(ch), 16);
			byte[] bs = bi.toByteArray();
			if(bs[0]==0x00) {
				byte[] works = new byte[bs.length-1];
				System.arraycopy(bs, 1, works, 0, works.length);
				bs = works;
			}
			if(bs.length==1) {
				byte[] nbs = new byte[2];
				nbs[0] = 0;
				nbs[1] = bs[0];
				bs = nbs;
			}
			unameBuf.put(bs);
		}
		byte[] raw = swapBytes(unameBuf.array());
		if(DEBUG) Log.e(TAG, "  >> " + Consts.byteArrayToHexString(raw));
		return raw;
	}

	/**
	 * Exchanges each adjacent byte pair. bs must have even length, because with an odd length
	 * bs[i+1] runs past the end on the last pair.
	 */
	public static byte[] swapBytes(byte[] bs) {
		byte[] rs = new byte[bs.length];
		for(int i=0; i<bs.length; i+=2) {
			rs[i] = bs[i+1];
			rs[i+1] = bs[i];
		}
		return rs;
	}

	/**
	 * Each list from transfer holds one osmType, but the check is made per element, so a mixed
	 * list also works. Types outside 1 to 4 are dropped.
	 */
	private static byte[] genBinData(ArrayList<TrainingRecord.Map> maps) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
		for(TrainingRecord.Map sysMap : maps){
			if(sysMap.getOsmType()==1 || sysMap.getOsmType()==4){
				outputStream.write(wayToRawData(sysMap));
			}
			if(sysMap.getOsmType()==2 || sysMap.getOsmType()==3){
				outputStream.write(poiToRawData(sysMap));
			}
		}
		outputStream.flush();
		return outputStream.toByteArray();
	}

	private static byte[] poiToRawData(TrainingRecord.Map sysMap) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
		outputStream.write(Consts.byteDataInt(TRACK_TYPE_POI, 1)); 	//1; M1行程檔類型
		String name = sysMap.getOsmName();
		if(DEBUG) Log.e(TAG, "osmName: " + name);
		// Counts 2 bytes per char, matching string2Unicode; e.g. the name "Peak" gives 17 + 8 =
		// 25. An empty or null name writes no name bytes.
		int nameLength = TextUtils.isEmpty(name) ? 0 : name.length()*2;
		int poiTotalLength = TRACK_TYPE_POI_SIZE + nameLength;
		outputStream.write(Consts.byteDataInt(poiTotalLength, 2));	//2-3; 地標總長度
		outputStream.write(Consts.byteDataInt(sysMap.getOsmType(), 2));	//4-5; 地標類型
		// The record id is narrowed to int and then written into a 2-byte field.
		outputStream.write(Consts.byteDataInt((int) sysMap.getRecord_id(), 2));	//6-7; 地標索引
		LatLng marker = sysMap.getLatLngMarker();
		byte[] latlon = Consts.latlngToByteArray(marker.latitude);
		outputStream.write(latlon);	// 8-11
		latlon = Consts.latlngToByteArray(marker.longitude);
		outputStream.write(latlon);	// 12-15
		int height = 0;
		// Only the first elevation is used as the point's height; without elevations the height is
		// 0.
		if(sysMap._ets!=null && sysMap._ets.length>0){
			height = sysMap._ets[0];
		}
		outputStream.write(Consts.byteDataInt(height, 2));// 16-17
		if(!TextUtils.isEmpty(name)) outputStream.write(OsmBinData.string2Unicode(name, name.length()*2));//poi name
		if(DEBUG) Log.e(TAG, "poiToRawData>> " + Consts.byteArrayToHexString(outputStream.toByteArray()));
		if(DEBUG) Log.e(TAG, "    >> " + outputStream.toByteArray().length);
		outputStream.flush();
		return outputStream.toByteArray();

	}

	/**
	 * Writes a 33-byte start record, an 11-byte record per non-null point and a 3-byte end record;
	 * e.g. 10 points give 33 + 110 + 3 = 146 bytes.
	 */
	private static byte[] wayToRawData(TrainingRecord.Map sysMap) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
		outputStream.write(Consts.byteDataInt(TRACK_TYPE_START, 1));  // 0
		outputStream.write(Consts.byteDataInt((int) sysMap.getRecord_id(), 2));    //1-2
		int coordinates = 0;
		// The 2-byte point count is always written; a way without points writes 0.
		if (sysMap._coordinates != null && sysMap._coordinates.size() > 0) {
			coordinates = sysMap._coordinates.size();
		}
		outputStream.write(Consts.byteDataInt(coordinates, 2)); // 3-4
		// _bounds holds south-west at index 0 and north-east at index 1. If either is null the way
		// returns an empty array, so it adds nothing to the output.
		LatLng[] latLngBounds = sysMap._bounds;
		LatLng lsw, lne;
		// latitude && longitude
		if (latLngBounds[0] == null || latLngBounds[1] == null) {
			Log.e(TAG, "wayToRawData error! latLngBounds null");
			return new byte[0];
		} else {
			lsw = latLngBounds[0];
			lne = latLngBounds[1];
		}
		byte[] temp;
		// Written in the same order as the summary: the two latitudes with north-east first, then
		// the two longitudes.
		double d1 = lne.latitude;
		double d2 = lne.longitude;
		double d3 = lsw.latitude;
		double d4 = lsw.longitude;
		temp = Consts.latlngToByteArray(d1);
		outputStream.write(temp);   // 5-8

		temp = Consts.latlngToByteArray(d3);
		outputStream.write(temp);   // 9-12

		temp = Consts.latlngToByteArray(d2);
		outputStream.write(temp);    // 13-16

		temp = Consts.latlngToByteArray(d4);
		outputStream.write(temp);    // 17-20

		temp = Consts.byteDataInt(0, 4);
		outputStream.write(temp);  // 21-24

		temp = Consts.byteDataInt(0, 2);
		outputStream.write(temp);  // 25-26

		// E.g. elevations {120, 80, 200} give max 200 and min 80; with no elevations both stay 0.
		int maxEts = 0;
		int minEts = 0;
		if (sysMap._ets != null && sysMap._ets.length > 0) {
			// min/max without reordering the per-point elevations
			minEts = sysMap._ets[0];
			maxEts = sysMap._ets[0];
			for (int ets : sysMap._ets) {
				if (ets < minEts) minEts = ets;
				if (ets > maxEts) maxEts = ets;
			}
		}
		temp = Consts.byteDataInt(maxEts, 2);
		outputStream.write(temp);   // 27-28

		temp = Consts.byteDataInt(minEts, 2);
		outputStream.write(temp);   // 29-30

		// These two zero bytes complete the 33-byte start record.
		outputStream.write(DUMMY_BYTE);
		outputStream.write(DUMMY_BYTE);
		if (DEBUG) Log.e(TAG, "TrackStart");

		if (sysMap._coordinates != null && sysMap._coordinates.size() > 0) {
			LatLng latlng;
			for (int i = 0; i < sysMap._coordinates.size(); i++) {
				latlng = sysMap._coordinates.get(i);
				if (latlng != null) {
					// _ets is read by coordinate index, so it must have at least as many entries
					// as _coordinates.
					int ele = sysMap._ets[i];
					outputStream.write(wpToRawData(latlng, ele));
				}
			}
		}
		outputStream.write(Consts.byteDataInt(TRACK_TYPE_END, 1));
		outputStream.write(DUMMY_BYTE);
		outputStream.write(DUMMY_BYTE);
		outputStream.flush();
		if (DEBUG) Log.e(TAG, "TrackEnd");
		return outputStream.toByteArray();
	}

	/**
	 * Builds one 11-byte waypoint record: type 4, latitude, longitude and a 2-byte elevation.
	 */
	private static byte[] wpToRawData(LatLng latlng, int ele) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
		byte[] b ;
		outputStream.write(Consts.byteDataInt(TRACK_TYPE_WP, 1));	// 0
		b =  Consts.latlngToByteArray(latlng.latitude);
		outputStream.write(b);								//1-4
		b =  Consts.latlngToByteArray(latlng.longitude);
		outputStream.write(b);								//5-8
		b = Consts.byteDataInt(ele, 2);
		outputStream.write(b); //9-10
		outputStream.flush();
		if(DEBUG) Log.e(TAG, "wpToRawData>> " + Consts.byteArrayToHexString(outputStream.toByteArray()));
		if(DEBUG) Log.e(TAG, "    >> " + outputStream.toByteArray().length);
		return outputStream.toByteArray();
	}
}
