/*
 * Decodes a binary workout file and converts it into a GPX track document. The file starts with a
 * 32-byte header, then five 96-byte summary records, and from byte 512 a stream of variable-length
 * records. Each record in the stream opens with a one-byte type code that selects one of the
 * nested record classes and its fixed payload size. readFile fills the shared _summary array and
 * appends decoded records, in file order, to _logs. writeGPx then walks that list once, turning
 * lap records into pending lap data for the next written point and, in multi-sport mode, starting
 * a new track each time the record type changes. setContext must be called before writeGPx for the
 * reader version to be written.
 */
package com.miviria.m1app.datas.converts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds the state of one decode-and-export pass; readFile and readSummay return _err, so true
 * means the read failed.
 */
public class MwBinReader
{
	/**
	 * Used only by writeGPx to look up the app's version name. If it is unset, that lookup fails
	 * inside a catch and the reader element keeps the plain name.
	 */
	Context context;
	
	/**
	 * Counts summary slots whose first byte is nonzero. The slots are counted wherever they sit,
	 * not only as a leading run.
	 */
	int		_summary_num = 0;
	public int getSummaryNum()
	{
		return _summary_num;
	}
	/**
	 * Always five slots, filled in file order by readSummay or readFile; getSummary returns only
	 * slot 0.
	 */
	MwSavingSummary _summary[] = new MwSavingSummary[5];
	public MwSavingSummary getSummary()
	{
		return _summary[0];
	}
	/**
	 * Decoded stream records in file order; readFile appends to it and only reset clears it.
	 */
	ArrayList<MwSavingObj>	_logs = new ArrayList<MwSavingObj>();
	/**
	 * Set to true by any exception during reading, or when readSummay finds a file no longer than
	 * 512 bytes.
	 */
	boolean					_err = false;
	//set while writing the gpx file, true-->multisport, false-->not multisport
	boolean					bIsMultiSport  = false;

	/**
	 * Byte offset where the record stream starts. It also sizes the read buffer, so the largest
	 * payload (35 bytes) fits easily.
	 */
	public static final int MW_DATA_SYNC_ADDR =		(128 * 4);
	/**
	 * Summary records start right after this header, at byte 32. Five records of 96 bytes end
	 * exactly at byte 512.
	 */
	public static final int MW_HEADER_SIZE	= (8 * 4);
	public static final int MW_SAVING_SUMMARY_SIZE	= (24 * 4);	/* bytes */
	public static final int MW_SAVING_LAP_SIZE		= (9 * 4);		/* bytes */
	/**
	 * The stream sizes count the leading type byte, which is why readFile reads size minus one
	 * payload bytes after the code.
	 */
	public static final int MW_SAVING_LOG_RUN_SIZE				= 19;
	public static final int MW_SAVING_LOG_BIKE_SIZE			= 23;
	public static final int MW_SAVING_LOG_SWIM_POOL_SIZE		= 9;
	public static final int MW_SAVING_LOG_SWIM_OUTDOOR_SIZE	= 17;
	public static final int MW_SAVING_LOG_T					= 14;
	public static final int MW_SAVING_LOG_INDOOR				= 11;
	public static final int MW_SAVING_LOG_INDOOR_BIKE			= 13;
	public static final int MW_SAVING_LOG_PAUSE_SIZE			= 5;
	public static final int MW_SAVING_LOG_CONTINUE_SIZE		= 5;
	
	/**
	 * One-byte codes that open each stream record. Codes 8, 9 and 12 have no case, so readFile
	 * skips such a byte by itself.
	 */
	public static final int MW_TYPE_LOG_RUN	= 1;
	public static final int MW_TYPE_LOG_BIKE	= 2;
	public static final int MW_TYPE_LOG_SWIM_POOL			= 3;
	public static final int MW_TYPE_LOG_SWIM_OUTDOOR		= 4;
	public static final int MW_TYPE_LOG_T					= 5;
	public static final int MW_TYPE_LOG_INDOOR				= 6;
	public static final int MW_TYPE_LOG_INDOOR_BIKE		= 7;
	public static final int MW_TYPE_LOG_PAUSE  			= 10;
	public static final int MW_TYPE_LAP  					= 11;
	public static final int MW_TYPE_LOG_CONTINUE  			= 13;
	
	/**
	 * Must be set before writeGPx, otherwise the reader version falls back to the plain name.
	 */
	public void setContext(Context context){
		this.context = context;
	}
	
	/**
	 * Little-endian decode. Every byte but the last is masked to 0..255, while the last keeps its
	 * sign, so the result is a signed cnt-byte integer. Example: bytes FF FF with cnt 2 give 255 +
	 * (-1 << 8) = -1. With cnt 1 a byte of 0x80 gives -128.
	 */
	public static int byte2Int(byte[] data, int start, int cnt)
	{
		int num = 0;
		for(int i=0 ; i<cnt ; i++) {
			num += (i < cnt-1 ? data[start+i]&0x00FF : data[start+i]) << (i*8);
		}
		return num;
	}
	/**
	 * Little-endian decode with every byte unsigned, so four bytes 00 00 00 80 give 2147483648
	 * rather than a negative number. The (long) cast on each term keeps the product out of int
	 * range.
	 */
	public static long byte2Long(byte[] data, int start, int lenth)
	{
		int mul = 1;
		long num = 0;
		for(int i=0 ; i<lenth ; i++) {
			num += (long)(data[start+i]&0x00ff) * mul;
			mul *= 256;
		}
	    return num;
	}
	
	/**
	 * Common base for the stream records; type is the code that selected the subclass and drives
	 * the switch in writeGPx.
	 */
	public static class MwSavingObj{
		public int type;
	}

	public static class MwSavingRun extends MwSavingObj{
		public int		lat;
		public int		lon;
		public long	utc;
		public int		elev;
		public int		hr;
		public int		pace;
		
		/**
		 * Offsets are relative to the payload, because readFile has already consumed the type
		 * byte. The 18 payload bytes are lat, lon, utc (unsigned), elev, hr and pace.
		 */
		public static MwSavingRun instance(byte[] data)
		{
			MwSavingRun log = new MwSavingRun();
			log.type = MW_TYPE_LOG_RUN;
			log.lat = byte2Int(data, 0, 4);
			log.lon = byte2Int(data, 4, 4);
			log.utc = byte2Long(data, 8, 4);
			log.elev = byte2Int(data, 12, 2);
			// Turns the signed 16-bit value into an unsigned one. Bytes 10 FF decode to -240, and
			// adding 65536 gives 65296.
			if(log.elev < 0) log.elev += 65536;
			log.hr = byte2Int(data, 14, 2);
			log.pace = byte2Int(data, 16, 2);
			return log;
		}
	}
	public static class MwSavingBike extends MwSavingObj{
		public int		lat;
		public int		lon;
		public long	utc;
		public int		dist;
		public int		elev;
		public int		hr;
		public int		cad;
		
		/**
		 * The 22-byte payload matches run, but with a 4-byte dist at offset 12 that shifts elev,
		 * hr and cad by four.
		 */
		public static MwSavingBike instance(byte[] data)
		{
			MwSavingBike log = new MwSavingBike();
			log.type = MW_TYPE_LOG_BIKE;
			log.lat = byte2Int(data, 0, 4);
			log.lon = byte2Int(data, 4, 4);
			log.utc = byte2Long(data, 8, 4);
			log.dist = byte2Int(data, 12, 4);
			// Unlike the run record, elev here stays signed, so values above 32767 come out
			// negative.
			log.elev = byte2Int(data, 16, 2);
			log.hr = byte2Int(data, 18, 2);
			log.cad = byte2Int(data, 20, 2);
			return log;
		}
	}
	public static class MwSavingSwimPool extends MwSavingObj{
		public long	utc;
		public int		dist;
		
		/**
		 * An 8-byte payload with only time and distance; there are no coordinates, so readFile
		 * keeps every such record.
		 */
		public static MwSavingSwimPool instance(byte[] data)
		{
			MwSavingSwimPool log = new MwSavingSwimPool();
			log.type = MW_TYPE_LOG_SWIM_POOL;
			log.utc = byte2Long(data, 0, 4);
			log.dist = byte2Int(data, 4, 4);
			return log;
		}
	}
	public static class MwSavingSwimOutdoor extends MwSavingObj{
		public int		lat;
		public int		lon;
		public long	utc;
		public int		dist;
		
		/**
		 * A 16-byte payload; readFile drops it when both coordinates are zero.
		 */
		public static MwSavingSwimOutdoor instance(byte[] data)
		{
			MwSavingSwimOutdoor log = new MwSavingSwimOutdoor();
			log.type = MW_TYPE_LOG_SWIM_OUTDOOR;
			log.lat = byte2Int(data, 0, 4);
			log.lon = byte2Int(data, 4, 4);
			log.utc = byte2Long(data, 8, 4);
			log.dist = byte2Int(data, 12, 4);
			return log;
		}
	}
	public static class MwSavingLogT extends MwSavingObj{
		public byte	trans_type;
		public long	utc;
		public int		dist;
		public int		trans_time;
		
		/**
		 * Payload byte 0 is an unsigned-free raw trans_type. The fields that follow start at
		 * offset 1, giving a 13-byte payload in total.
		 */
		public static MwSavingLogT instance(byte[] data)
		{
			MwSavingLogT log = new MwSavingLogT();
			log.type = MW_TYPE_LOG_T;
			log.trans_type = data[0];
			log.utc = byte2Long(data, 1, 4);
			log.dist = byte2Int(data, 5, 4);
			log.trans_time = byte2Int(data, 9, 4);
			return log;
		}
	}
	public static class MwSavingLogIndoor extends MwSavingObj{
		public long	utc;
		public int		dist;
		public int		hr;
		
		/**
		 * A 10-byte payload; hr is a signed 16-bit value, and writeGPx writes it only when it is
		 * above zero.
		 */
		public static MwSavingLogIndoor instance(byte[] data)
		{
			MwSavingLogIndoor log = new MwSavingLogIndoor();
			log.type = MW_TYPE_LOG_INDOOR;
			log.utc = byte2Long(data, 0, 4);
			log.dist = byte2Int(data, 4, 4);
			log.hr = byte2Int(data, 8, 2);
			return log;
		}
	}
	public static class MwSavingLogIndoorBike extends MwSavingObj{
		public long	utc;
		public int		dist;
		public int		hr;
		public int		cad;
		
		public static MwSavingLogIndoorBike instance(byte[] data)
		{
			MwSavingLogIndoorBike log = new MwSavingLogIndoorBike();
			log.type = MW_TYPE_LOG_INDOOR_BIKE;
			log.utc = byte2Long(data, 0, 4);
			log.dist = byte2Int(data, 4, 4);
			log.hr = byte2Int(data, 8, 2);
			log.cad = byte2Int(data, 10, 2);
			return log;
		}
	}
	
	public static class MwSavingContinue extends MwSavingObj{
		public long	utc;
		
		/**
		 * Carries only a 4-byte unsigned time. writeGPx turns it into a point at the last known
		 * coordinates.
		 */
		public static MwSavingContinue instance(byte[] data)
		{
			MwSavingContinue log = new MwSavingContinue();
			log.type = MW_TYPE_LOG_CONTINUE;
			log.utc = byte2Long(data, 0, 4);
			return log;
		}
	}
	
	public static class MwSavingPause extends MwSavingObj{
		public long	utc;
		
		/**
		 * Same layout as the continue record. writeGPx writes it as a point flagged with a pause
		 * extension.
		 */
		public static MwSavingPause instance(byte[] data)
		{
			MwSavingPause log = new MwSavingPause();
			log.type = MW_TYPE_LOG_PAUSE;
			log.utc = byte2Long(data, 0, 4);
			return log;
		}
	}
	
	public static class MwSavingLap extends MwSavingObj{
		public int		lap_serial;
		public int		lap_dist;
		public long	lap_time;
		public int		lap_pace_speed;
		public int		lap_steps;
		public int		lap_stroke;
		public int		lap_turntime;
		public int		start_addr;
		public int		end_addr;
		
		/**
		 * The 35-byte payload is read from offset 1, so payload byte 0 is skipped. The nine fields
		 * occupy offsets 1 to 34.
		 */
		public static MwSavingLap instance(byte[] data)
		{
			MwSavingLap log = new MwSavingLap();
			log.type = MW_TYPE_LAP;
			log.lap_serial = byte2Int(data, 1, 2);
			log.lap_dist = byte2Int(data, 3, 4);
			log.lap_time = byte2Long(data, 7, 4);
			log.lap_pace_speed = byte2Int(data, 11, 4);
			log.lap_steps = byte2Int(data, 15, 4);
			log.lap_stroke = byte2Int(data, 19, 4);
			log.lap_turntime = byte2Int(data, 23, 4);
			log.start_addr = byte2Int(data, 27, 4);
			log.end_addr = byte2Int(data, 31, 4);
			return log;
		}
	}
	
	public static class MwSavingSummary{
		public long    start_time;
		public int     total_laps;
		public long	total_dist;
		public long    total_time;
		public int     avg_pace;
		public int     avg_speed;
		public int     total_cal;
		public int     avg_hr;
		public int     total_asc;
		
		public int     avg_stroke;
		public int     avg_swolf;
		public int     time_zone;
		public byte    day_light_saving;
		public byte    main_sport;
		
		public byte    salve_sport;
		public byte    sport_mode;
		public int     spval_0;
		public int     spval_1;
		
		public int     spval_2;
		public int     spval_3;
		public byte	setting;
		
		public byte    tsi_ver_0;
		public byte    tsi_ver_1;
		public byte    tsi_ver_2;
		public int     ap_ver;
		public byte    stroke_style;
		
		/**
		 * Only the first 55 of the 96 bytes are decoded. Since the buffer is reused between
		 * records, every value is copied out here before the next read.
		 */
		public static MwSavingSummary instance(byte[] data)
		{
			MwSavingSummary summary = new MwSavingSummary();
			summary.start_time = byte2Long(data, 0, 4);
			summary.total_laps = byte2Int(data, 4, 2);
			summary.total_dist = byte2Long(data, 6, 4);
			summary.total_time = byte2Long(data, 10, 4);
			summary.avg_pace = byte2Int(data, 14, 4);
			summary.avg_speed = byte2Int(data, 18, 4);
			summary.total_cal = byte2Int(data, 22, 2);
			summary.avg_hr = byte2Int(data, 24, 2);
			summary.total_asc = byte2Int(data, 26, 2);
			summary.avg_stroke = byte2Int(data, 28, 2);
			summary.avg_swolf = byte2Int(data, 30, 2);
			// Signed 16-bit, so a negative offset survives decoding.
			summary.time_zone = byte2Int(data, 32, 2);
			summary.day_light_saving = data[34];
			summary.main_sport = data[35];
			summary.salve_sport = data[36];
			summary.sport_mode = data[37];
			summary.spval_0 = byte2Int(data, 38, 2);
			summary.spval_1 = byte2Int(data, 40, 2);
			summary.spval_2 = byte2Int(data, 42, 2);
			summary.spval_3 = byte2Int(data, 44, 2);
			summary.setting = data[46];
			summary.tsi_ver_0 = data[47];
			summary.tsi_ver_1 = data[48];
			summary.tsi_ver_2 = data[49];
			summary.ap_ver = byte2Int(data, 50, 4);
			summary.stroke_style = data[54];
			return summary;
		}
	}
	
	/**
	 * Static, so it is shared by every reader. The literal Z suffix matches the UTC zone that the
	 * constructor sets.
	 */
	static final SimpleDateFormat TIMESTAMP_FORMAT =
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		
	/**
	 * Re-applies UTC on every construction so formatted times are not shifted by the device zone.
	 */
	public MwBinReader(){
	    TIMESTAMP_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * Reads only the five summary records, without touching the record stream. It returns true on
	 * failure.
	 */
	public boolean readSummay(String fileName)
	{
		_err = false;
		try{
			byte[]	data = new byte[MW_DATA_SYNC_ADDR];
			RandomAccessFile  raf = new RandomAccessFile(fileName, "r");
			long len = raf.length();
			_summary_num = 0;
			// A file must extend past byte 512, that is, hold at least one stream byte; otherwise
			// the summaries are not read and the error flag is set.
			if(len > MW_DATA_SYNC_ADDR){
				raf.seek(MW_HEADER_SIZE);
				// Each pass reads 96 bytes into the front of the shared buffer. The return value
				// of read is not checked.
				for(int i=0 ; i<5 ; i++){
					raf.read(data, 0, MW_SAVING_SUMMARY_SIZE);
					// A zero first byte, which is the low byte of start_time, marks an empty slot.
					// The slot is still stored.
					if(data[0] != 0) _summary_num++;
					_summary[i] = MwSavingSummary.instance(data);
				}
			} else {
				_err = true;
			}
			raf.close();
		} catch(Exception e){
				_err = true;
		}
		
		return _err;
	}
	
	/**
	 * Reads summaries as readSummay does and then decodes the whole record stream into _logs. It
	 * returns true on failure. A file of 512 bytes or fewer yields no records and no error.
	 */
	public boolean readFile(String fileName)
    {
		long len = 0;
		
		_err = false;
		try{
			byte[]	data = new byte[MW_DATA_SYNC_ADDR];
			RandomAccessFile  raf = new RandomAccessFile(fileName, "r");
			long len_long = raf.length();
			// Only the count is reset here. Records from an earlier call stay in _logs and the new
			// ones are appended after them.
			_summary_num = 0;
			if(len_long > MW_DATA_SYNC_ADDR){
				raf.seek(MW_HEADER_SIZE);
				for(int i=0 ; i<5 ; i++){
					raf.read(data, 0, MW_SAVING_SUMMARY_SIZE);
					if(data[0] != 0) _summary_num++;
					_summary[i] = MwSavingSummary.instance(data);
				}	
			}
			// len tracks the bytes left after byte 512, and each read subtracts what it consumed.
			// Example: a 536-byte file holds 24 stream bytes, and a run record (1+18) followed by
			// a pause (1+4) brings len to 0 with two records added.
			if(len_long > MW_DATA_SYNC_ADDR){
				raf.seek(MW_DATA_SYNC_ADDR);
				len = len_long - MW_DATA_SYNC_ADDR;
				while(len > 0){
					// Reads the type code. byte2Int with a count of 1 returns it signed, so codes
					// above 127 would never match a case.
					int cnt = raf.read(data, 0, 1);
					len -= cnt;
					switch(byte2Int(data, 0, 1)){
						case MW_TYPE_LOG_RUN:{
							// Reads the rest of the record, size minus the type byte already
							// consumed.
							len -= raf.read(data, 0, MW_SAVING_LOG_RUN_SIZE-1);
							MwSavingRun log = MwSavingRun.instance(data);
							// Points with both latitude and longitude zero are dropped. A point
							// with only one zero coordinate is kept.
							if(log != null && (log.lat != 0 || log.lon != 0)) _logs.add(log);
							break;
						}
						case MW_TYPE_LOG_BIKE:{
							len -= raf.read(data, 0, MW_SAVING_LOG_BIKE_SIZE-1);
							MwSavingBike log = MwSavingBike.instance(data);
							if(log != null && (log.lat != 0 || log.lon != 0)) _logs.add(log);
							break;
						}
						case MW_TYPE_LOG_SWIM_POOL:{
							len -= raf.read(data, 0, MW_SAVING_LOG_SWIM_POOL_SIZE-1);
							MwSavingSwimPool log = MwSavingSwimPool.instance(data);
							if(log != null) _logs.add(log);
							break;
						}
						case MW_TYPE_LOG_SWIM_OUTDOOR:{
							len -= raf.read(data, 0, MW_SAVING_LOG_SWIM_OUTDOOR_SIZE-1);
							MwSavingSwimOutdoor log = MwSavingSwimOutdoor.instance(data);
							if(log != null && (log.lat != 0 || log.lon != 0)) _logs.add(log);
							break;
						}
						case MW_TYPE_LOG_T:{
							len -= raf.read(data, 0, MW_SAVING_LOG_T-1);
							MwSavingLogT log = MwSavingLogT.instance(data);
							_logs.add(log);
							break;
						}
						case MW_TYPE_LOG_INDOOR:{
							len -= raf.read(data, 0, MW_SAVING_LOG_INDOOR-1);
							MwSavingLogIndoor log = MwSavingLogIndoor.instance(data);
							_logs.add(log);
							break;
						}
						case MW_TYPE_LOG_INDOOR_BIKE:{
							len -= raf.read(data, 0, MW_SAVING_LOG_INDOOR_BIKE-1);
							MwSavingLogIndoorBike log = MwSavingLogIndoorBike.instance(data);
							_logs.add(log);
							break;
						}
						case MW_TYPE_LOG_PAUSE:{
							len -= raf.read(data, 0, MW_SAVING_LOG_PAUSE_SIZE-1);
							MwSavingPause log = MwSavingPause.instance(data);
							if(log != null) _logs.add(log);
							break;
						}
						case MW_TYPE_LOG_CONTINUE:{
							len -= raf.read(data, 0, MW_SAVING_LOG_CONTINUE_SIZE-1);
							MwSavingContinue log = MwSavingContinue.instance(data);
							if(log != null) _logs.add(log);
							break;
						}
						case MW_TYPE_LAP:{
							// Reads 35 bytes, and MwSavingLap decodes from offset 1 within them.
							len -= raf.read(data, 0, MW_SAVING_LAP_SIZE-1);
							MwSavingLap log = MwSavingLap.instance(data);
							if(log != null) _logs.add(log);
							break;
						}
					}
				}
			}
			raf.close();
		} catch(Exception e){
				_err = true;
		}
		
		return _err;
	}
	
	/**
	 * Builds the extensions element for one track in multi-sport output, using the summary at the
	 * same index. Distance is divided by 10 and then by 1000, so 52345 becomes 5.2345. Totals are
	 * written only when positive, except for transition tracks.
	 */
	private String generateTrackSummary(int TrackIndex, int type){
		String strContent = "";
		int index = TrackIndex;
		// Only five summaries exist, so an index of 5 or more yields an empty string. writeGPx
		// still prints that empty line.
		if(TrackIndex >= 5) return "";
		
		if(null != this._summary){
			strContent = "<extensions>";
			// Indices 1 and 3 are always labelled as transitions, whatever their stored sport
			// mode. Other indices use sport_mode 0 to 2, and other values add no sportmode
			// element.
			if(TrackIndex == 1 || TrackIndex == 3)
				strContent = strContent + "<sportmode>transition_area</sportmode>";
			else{
				switch(_summary[index].sport_mode){
					case 0:
						strContent = strContent + "<sportmode>running</sportmode>";
						break;
					case 1:
						strContent = strContent + "<sportmode>cycling</sportmode>";
						break;
					case 2:
						strContent = strContent + "<sportmode>swimming</sportmode>" + "<strokestyle>" + _summary[index].stroke_style + "</strokestyle>";
						break;
				}
			}
			// For transition tracks the totals are written even when they are zero.
			if(_summary[index].total_dist > 0 || type == MW_TYPE_LOG_T)
				strContent = strContent + "<total_dist>" + ((float) _summary[index].total_dist / (float)10.0 / 1000) + "</total_dist>";
			if(_summary[index].total_cal > 0 || type == MW_TYPE_LOG_T)
				strContent = strContent + "<kcal>" + _summary[index].total_cal + "</kcal>";
			if(_summary[index].total_asc > 0 || type == MW_TYPE_LOG_T)
				strContent = strContent + "<total_asc>" + _summary[index].total_asc + "</total_asc>";
			
			// Indoor bike is not included here, unlike in the metadata check in writeGPx.
			if(type == MW_TYPE_LOG_SWIM_POOL || type == MW_TYPE_LOG_INDOOR)
				strContent = strContent + "<indoor>1</indoor>";
			
			strContent = strContent + "</extensions>";
		}
		return strContent;
	}
	
	/**
	 * Only meaningful after writeGPx, which sets the flag from summary 0's main sport.
	 */
	public boolean isMultiSport(){
		return bIsMultiSport;
	}
	
	/**
	 * Names the same conditions that make writeGPx return false, which helps explain why no file
	 * was written.
	 */
	public String debugWrite(){
		String strDebugInfo = "";
		if(this._err)
			strDebugInfo = strDebugInfo + "_err, ";
		if(null == this._summary)
			strDebugInfo = strDebugInfo + "_summary, ";
		if(this._logs.size() == 0)
			strDebugInfo = strDebugInfo + "_logs";
		
		return strDebugInfo;
	}
	
	/**
	 * Writes the GPX document: a header, metadata taken from summary 0, and then one track (or one
	 * per sport segment in multi-sport mode) built from _logs. It returns true once the file is
	 * written and false if the preconditions fail or the file cannot be opened.
	 */
	public boolean writeGPx(String outFileName){
        // At least two records are required because the code below reads _logs.get(1) directly.
        if (_err || _summary ==null ||_logs.size() < 2) 
            return false;
    	
        try{
        	PrintWriter out;
            File file = new File(outFileName);
            // PrintWriter does not throw on write errors, so the catch below only sees a failure
            // to create or open the file.
            out = new PrintWriter(new FileOutputStream(file));
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.println("<gpx");
            out.println(" version=\"1.1\"");
            out.println(" creator=\"tracklog.example utc\"");
            out.println(" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 "
                        +"http://www.topografix.com/GPX/1/1/gpx.xsd "
                        +"http://www.garmin.com/xmlschemas/GpxExtensions/v3 "
                        +"http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd "
                        +"http://www.garmin.com/xmlschemas/TrackPointExtension/v1 "
                        +"http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd\"");
            out.println(" xmlns=\"http://www.topografix.com/GPX/1/1\"");
            out.println(" xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\"");
            out.println(" xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\"");
            out.println(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
            // Next, write metadata
            out.println("<metadata>");
            {
            	String android_ver = "Android";
            	try {
            		// Any failure here, including a missing context, leaves the reader element as
            		// the plain name.
            		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					android_ver = "Android App " + info.versionName;
				} catch (Exception e) {
					// keep the plain reader name
				}
				out.println("<reader>" + android_ver + "</reader>");
            }
            out.println("<apver>" + _summary[0].ap_ver + "</apver>");
            // Bit 0 maps to auto-pause and bit 1 to power save. Values other than 0 to 3 write
            // neither element.
            switch(_summary[0].setting){
            	case 1: 
            	{
            		out.println("<autopause>ON</autopause>");
            		out.println("<powersave>OFF</powersave>");
            		break;
            	}
            	case 2: 
            	{
            		out.println("<autopause>OFF</autopause>");
            		out.println("<powersave>ON</powersave>");
            		break;
            	}
            	case 3:
            	{
            		out.println("<autopause>ON</autopause>");
                	out.println("<powersave>ON</powersave>");
                	break;
            	}
            	case 0:
            	{
            		out.println("<autopause>OFF</autopause>");
            		out.println("<powersave>OFF</powersave>");
            		break;
            	}
            }
            // set time
            {
            	// start_time is in seconds, so it is multiplied by 1000 for Date. The long field
            	// keeps the product from overflowing.
            	Date startDate = new Date(_summary[0].start_time * 1000);
                String startTime = TIMESTAMP_FORMAT.format(startDate);
                out.println("<time>" + startTime + "</time>");
            }
            // set main sport
            {
            	// Only code 3 turns on multi-sport. An unlisted code writes no mainsport element
            	// and leaves bIsMultiSport as set by an earlier call, which starts as false.
            	switch(_summary[0].main_sport){
            		case 0:
            		{
            			out.println("<mainsport>running</mainsport>");
            			bIsMultiSport = false;
            			break;
            		}
            		case 1:
            		{
            			out.println("<mainsport>cycling</mainsport>");
            			bIsMultiSport = false;
            			break;
            		}
            		case 2:
            		{
            			out.println("<mainsport>swimming</mainsport>");
            			bIsMultiSport = false;
            			break;
            		}
            		case 3:
            		{
            			out.println("<mainsport>multi-sport</mainsport>");
            			bIsMultiSport = true;
            			break;
            		}
            		case 4:
            		{
            			out.println("<mainsport>hiking</mainsport>");
            			bIsMultiSport = false;
            			break;
            		}
            		case 5:
            		{
            			out.println("<mainsport>weight-training</mainsport>");
            			bIsMultiSport = false;
            			break;
            		}
            	}
            }
            
            //only for not multisport
            if(!bIsMultiSport){
                // set sport mode            
                switch(_summary[0].sport_mode){
                	case 0:
                	{
                		out.println("<sportmode>running</sportmode>");
                		break;
                	}
                	case 1:
                	{
                		out.println("<sportmode>cycling</sportmode>");
                		break;
                	}
                	case 2:
                	{
                		out.println("<sportmode>swimming</sportmode>");
                		out.println("<strokestyle>" + _summary[0].stroke_style + "</strokestyle>");
                		break;
                	}
                	case 3:
                	{
                		out.println("<sportmode>hiking</sportmode>");
                		break;
                	}
                	case 4:
                	{
                		out.println("<sportmode>weight-training</sportmode>");
                		break;
                	}
                }
                
                // Same scaling as in generateTrackSummary, for example 52345 becoming 5.2345.
                if(_summary[0].total_dist > 0){
                    out.println("<total_dist>"+((float) _summary[0].total_dist / (float)10.0 / 1000)+"</total_dist>");
                }
                if(_summary[0].total_cal > 0){
                    out.println("<kcal>"+_summary[0].total_cal+"</kcal>");
                }
                if(_summary[0].total_asc > 0){
                    out.println("<total_asc>"+_summary[0].total_asc+"</total_asc>");
                }
                // The indoor flag is decided by the second record only, not by scanning all
                // records.
                if(_logs.get(1).type == MW_TYPE_LOG_SWIM_POOL || 
                   _logs.get(1).type == MW_TYPE_LOG_INDOOR    ||
                   _logs.get(1).type == MW_TYPE_LOG_INDOOR_BIKE)
                    out.println("<indoor>1</indoor>");
            }            
            out.println("</metadata>");

            // In multi-sport mode the first track's summary uses the type of the second record.
            MwSavingObj curObj = _logs.get(1);
            out.println("<trk>");
            if(bIsMultiSport) 
            	out.println(generateTrackSummary(0, curObj.type));
            out.println("<trkseg>");
            // trackTypeIdx selects the summary for the current track. bIsNewLap starts true, so
            // the first point written carries a lap marker with zero totals. The lap_ values are
            // carried from the last lap record.
            int trackTypeIdx = 0;
            boolean bIsNewLap = true;
            int lastType = -1;
            long lap_time = 0;
            float lap_dist = 0;
            int lap_stroke = 0;
            int lap_steps = 0;
            int lastLat = 0, lastLon = 0;
            int tmp_iLastDist = 0;
            int iLog = 0;
            while(iLog < this._logs.size()){
            	curObj = _logs.get(iLog);
                
            	/* check if it's new track type */
            	if(bIsMultiSport && iLog>1 && (curObj.type != MW_TYPE_LAP && curObj.type !=MW_TYPE_LOG_PAUSE &&curObj.type !=MW_TYPE_LOG_CONTINUE)){
                    // From the third record on, a change of point type closes the track and opens
                    // a new one with the next summary. Example: outdoor swim, T, bike, T, run
                    // records give tracks 0 to 4, and tracks 1 and 3 are labelled as transitions.
                    if((this._summary[0].main_sport== 3) && (lastType != curObj.type) && (lastType != -1)){                    
                            trackTypeIdx++;
                            out.println("</trkseg>");
                            out.println("</trk>");
                            out.println("<trk>");
                            /* tracking length infromation */
                            out.println(generateTrackSummary(trackTypeIdx, curObj.type));
                            out.println("<trkseg>");                            
                    }
            	}
            	
                switch(curObj.type){
                	case MW_TYPE_LOG_RUN:
                	{
                		MwSavingRun run = (MwSavingRun) curObj;
                		lastLat = run.lat;
                        lastLon = run.lon;
                		// Coordinates are stored as millionths of a degree, so 25033964 becomes
                		// 25.033964. If either coordinate is zero the point is written without lat
                		// and lon, but lastLat and lastLon still update.
                		if(run.lat != 0 && run.lon != 0)
                        	out.println("<trkpt lat=\"" + (double) run.lat / (double) 1000000 + "\" lon=\""
                                	+ (double) run.lon / (double) 1000000 + "\">");
                		else
                			out.println("<trkpt>");
	                	// The lap totals saved from the preceding lap record are written on this
	                	// point and then cleared from pending. That places each lap's data on the
	                	// first point after its lap record.
	                	if(bIsNewLap || run.hr>0 ){
	                        out.println("<extensions><gpxtpx:TrackPointExtension>");
	                        if(run.hr>0) out.println("<gpxtpx:hr>"+ run.hr +"</gpxtpx:hr>");
	                        if(bIsNewLap ){
	                            out.println("<gpxtpx:lap>1</gpxtpx:lap>");
	                            if(lap_time > 0) out.println("<gpxtpx:lap_elapsed>" + lap_time + "</gpxtpx:lap_elapsed>");
	                            if(lap_dist >0) out.println("<gpxtpx:lap_dist>" + lap_dist + "</gpxtpx:lap_dist>");
	                            out.println("<gpxtpx:lap_steps>" + lap_steps + "</gpxtpx:lap_steps>");
	                            bIsNewLap = false;
	                            
	                        }
	                        out.println("</gpxtpx:TrackPointExtension></extensions>");
	                    }
	                    // utc is in seconds, so it is scaled to milliseconds. Elevation is in
	                    // tenths, so 1234 becomes 123.4.
	                    Date date = new Date(run.utc * (long) 1000);
	                    out.println("<ele>" + ((double) run.elev / 10.0) + "</ele>");
	                    String timestamp = TIMESTAMP_FORMAT.format(date);
	                    out.println("<time>" + timestamp + "</time>");
                		out.println("</trkpt>");
                		break;
                	}
                	case MW_TYPE_LOG_BIKE:{
                		MwSavingBike bike = (MwSavingBike)curObj;
                		lastLat = bike.lat;
                        lastLon = bike.lon;
                		if(bike.lat != 0 && bike.lon != 0)
                        	out.println("<trkpt lat=\"" + (double) bike.lat / (double) 1000000 + "\" lon=\""
                                	+ (double) bike.lon / (double) 1000000 + "\">");
                		else
                			out.println("<trkpt>");
                	    // Cadence also forces the extension block, but unlike the run branch no
                	    // lap_steps is written.
                	    if(bIsNewLap || bike.hr>0 ||bike.cad>0){
                	    	out.println("<extensions><gpxtpx:TrackPointExtension>");
							if(bike.hr>0) out.println("<gpxtpx:hr>"+ bike.hr +"</gpxtpx:hr>");
							if(bike.cad>0) out.println("<gpxtpx:rpm>"+ bike.cad +"</gpxtpx:rpm>");
							if(bIsNewLap){
								out.println("<gpxtpx:lap>1</gpxtpx:lap>");
								if(lap_time > 0) out.println("<gpxtpx:lap_elapsed>" + lap_time + "</gpxtpx:lap_elapsed>");
								if(lap_dist >0) out.println("<gpxtpx:lap_dist>" + lap_dist + "</gpxtpx:lap_dist>");
								bIsNewLap = false;
							}
							out.println("</gpxtpx:TrackPointExtension></extensions>");
						}
                	    Date date = new Date(bike.utc * (long) 1000);
	                    out.println("<ele>" + ((double) bike.elev / 10.0) + "</ele>");
						String timestamp = TIMESTAMP_FORMAT.format(date);
						out.println("<time>" + timestamp + "</time>");
						out.println("</trkpt>");
						break;
                	}
                	case MW_TYPE_LOG_SWIM_POOL:{
                    	MwSavingSwimPool pool = (MwSavingSwimPool) curObj;
                    	// A pool record becomes a point only when a lap is pending, that lap has a
                    	// nonzero distance, and the distance differs from the last pool point
                    	// written. Pool records between laps therefore produce no output.
                    	if((pool.dist != tmp_iLastDist)&& (bIsNewLap) && (lap_dist !=0)){
	                    	out.println("<trkpt>");
	                    	out.println("<extensions><gpxtpx:TrackPointExtension>");
	                    	out.println("<gpxtpx:lap>1</gpxtpx:lap>");
	                    	if(lap_time > 0) out.println("<gpxtpx:lap_elapsed>" + lap_time + "</gpxtpx:lap_elapsed>");
	                        if(lap_dist >0) out.println("<gpxtpx:lap_dist>" + lap_dist + "</gpxtpx:lap_dist>");
	                        // Uses the stroke style of the current track's summary, so with style
	                        // 0 a lap count of 15 is written as 30.
	                        if (lap_stroke > 0){
	                            // stroke style 0 is written doubled
	                            if(_summary[trackTypeIdx].stroke_style == 0)
	                                    out.println("<gpxtpx:stroke>" + lap_stroke*2 + "</gpxtpx:stroke>") ;
	                            else
	                                    out.println("<gpxtpx:stroke>" + lap_stroke + "</gpxtpx:stroke>") ;
	                        }
	                    	out.println("</gpxtpx:TrackPointExtension></extensions>");
	                    	Date date2 = new Date(pool.utc * (long) 1000);
	                    	String timestamp2 = TIMESTAMP_FORMAT.format(date2);
	                    	out.println("<time>" + timestamp2 + "</time>");
	                    	out.println("</trkpt>");
	                    	tmp_iLastDist = pool.dist;
	                    	bIsNewLap = false;
	                	}
                    	break;
                	}
                	case MW_TYPE_LOG_SWIM_OUTDOOR:{
                		MwSavingSwimOutdoor out_door = (MwSavingSwimOutdoor)curObj;
                		lastLat = out_door.lat;
                        lastLon = out_door.lon;
                		if(out_door.lat != 0 && out_door.lon != 0)
                        	out.println("<trkpt lat=\"" + (double) out_door.lat / (double) 1000000 + "\" lon=\""
                                	+ (double) out_door.lon / (double) 1000000 + "\">");
                		else
                			out.println("<trkpt>");
                		// The extension block is always opened here, so points without a pending
                		// lap get an empty one.
                		out.println("<extensions><gpxtpx:TrackPointExtension>");
                		if(bIsNewLap){
                			out.println("<gpxtpx:lap>1</gpxtpx:lap>");
							if(lap_time > 0) out.println("<gpxtpx:lap_elapsed>" + lap_time + "</gpxtpx:lap_elapsed>");
							if(lap_dist >0) out.println("<gpxtpx:lap_dist>" + lap_dist + "</gpxtpx:lap_dist>");
							if(lap_stroke >0) 
								if(_summary[trackTypeIdx].stroke_style == 0) out.println("<gpxtpx:stroke>"+ (lap_stroke*2) +"</gpxtpx:stroke>");
								else out.println("<gpxtpx:stroke>"+ lap_stroke+ "</gpxtpx:stroke>");
							bIsNewLap = false;
                		}
                		out.println("</gpxtpx:TrackPointExtension></extensions>");
                		Date date = new Date(out_door.utc * (long) 1000);
						String timestamp = TIMESTAMP_FORMAT.format(date);
						out.println("<time>" + timestamp + "</time>");
						out.println("</trkpt>");
						break;
                	}
                	case MW_TYPE_LOG_INDOOR:{
                		MwSavingLogIndoor in_door = (MwSavingLogIndoor)curObj;
                		out.println("<trkpt>");
                		// Written without coordinates; the extension block appears only for a
                		// pending lap or a positive heart rate.
                		if(bIsNewLap || in_door.hr > 0){
                			out.println("<extensions><gpxtpx:TrackPointExtension>");
							if(in_door.hr>0) out.println("<gpxtpx:hr>"+ in_door.hr +"</gpxtpx:hr>");
							if(bIsNewLap ){
								out.println("<gpxtpx:lap>1</gpxtpx:lap>");
								if(lap_time > 0) out.println("<gpxtpx:lap_elapsed>" + lap_time + "</gpxtpx:lap_elapsed>");
								if(lap_dist >0) out.println("<gpxtpx:lap_dist>" + lap_dist + "</gpxtpx:lap_dist>");
								out.println("<gpxtpx:lap_steps>" + lap_steps + "</gpxtpx:lap_steps>");
								bIsNewLap = false;
								
							}
							out.println("</gpxtpx:TrackPointExtension></extensions>");
                		}
                		Date date = new Date(in_door.utc * (long) 1000);
                		String timestamp = TIMESTAMP_FORMAT.format(date);
						out.println("<time>" + timestamp + "</time>");
						out.println("</trkpt>");
						break;
                	}
                	case MW_TYPE_LOG_INDOOR_BIKE:{
                		MwSavingLogIndoorBike in_door_bike = (MwSavingLogIndoorBike) curObj;
                		out.println("<trkpt>");
                		if(bIsNewLap || in_door_bike.hr > 0 ||in_door_bike.cad>0){
                			out.println("<extensions><gpxtpx:TrackPointExtension>");
							if(in_door_bike.hr>0) out.println("<gpxtpx:hr>"+ in_door_bike.hr +"</gpxtpx:hr>");
							if(in_door_bike.cad>0) out.println("<gpxtpx:rpm>"+ in_door_bike.cad +"</gpxtpx:rpm>");
							if(bIsNewLap ){
								out.println("<gpxtpx:lap>1</gpxtpx:lap>");
								if(lap_time > 0) out.println("<gpxtpx:lap_elapsed>" + lap_time + "</gpxtpx:lap_elapsed>");
								if(lap_dist >0) out.println("<gpxtpx:lap_dist>" + lap_dist + "</gpxtpx:lap_dist>");
								bIsNewLap = false;
								
							}
							out.println("</gpxtpx:TrackPointExtension></extensions>");
                		}
                		Date date = new Date(in_door_bike.utc * (long) 1000);
                		String timestamp = TIMESTAMP_FORMAT.format(date);
						out.println("<time>" + timestamp + "</time>");
						out.println("</trkpt>");
						break;
                	}
                	case MW_TYPE_LOG_T:{
                		MwSavingLogT t = (MwSavingLogT)curObj;
                		out.println("<trkpt>");
                		// A transition point carries only lap data and a time, never heart rate or
                		// coordinates.
                		if(bIsNewLap){
      						out.println("<extensions><gpxtpx:TrackPointExtension>");
      						out.println("<gpxtpx:lap>1</gpxtpx:lap>");
      						if(lap_time > 0) out.println("<gpxtpx:lap_elapsed>" + lap_time + "</gpxtpx:lap_elapsed>");
      						if(lap_dist >0) out.println("<gpxtpx:lap_dist>" + lap_dist + "</gpxtpx:lap_dist>");
      						out.println("</gpxtpx:TrackPointExtension></extensions>");
      						bIsNewLap = false;
                		}
						Date date = new Date(t.utc * (long) 1000);
						String timestamp = TIMESTAMP_FORMAT.format(date);
						out.println("<time>" + timestamp + "</time>");
						out.println("</trkpt>");
						break;
                	}
                	case MW_TYPE_LOG_PAUSE: {
                		MwSavingPause pause = (MwSavingPause)curObj;
                		// Repeats the last point's position, or none if both coordinates were
                		// zero, so the pause sits where movement stopped.
                		if(lastLat == 0 && lastLon == 0)
                			out.println("<trkpt>");
                		else
                			out.println("<trkpt lat=\"" + (double) lastLat / (double) 1000000 + "\" lon=\"" + (double)lastLon / (double) 1000000 + "\">");
                		out.println("<extensions><gpxtpx:TrackPointExtension>");
                		out.println("<gpxtpx:pause>1</gpxtpx:pause>");
                		out.println("</gpxtpx:TrackPointExtension></extensions>");
                		Date date = new Date(pause.utc * (long) 1000);
                		String timestamp = TIMESTAMP_FORMAT.format(date);
                		out.println("<time>" + timestamp + "</time>");
                		out.println("</trkpt>");
                		break;
                	}
                	case MW_TYPE_LAP: {
                		MwSavingLap lap = (MwSavingLap)curObj;
                		// Produces no output; it only stores totals for the next written point.
                		// Distance is divided by 10 and then by 1000, so 4000 becomes 0.4.
                		lap_dist = (float) lap.lap_dist / (float) 10.0 / (float) 1000.0;
                		lap_time = lap.lap_time;
                		lap_stroke = lap.lap_stroke;
                		lap_steps = lap.lap_steps;
                		bIsNewLap = true;
                		break;
                	}
                	case MW_TYPE_LOG_CONTINUE:{
                		MwSavingContinue cont = (MwSavingContinue) curObj;
                		// Like a pause, it reuses the last position, but it adds no extension.
                		if(lastLat == 0 && lastLon == 0)
                			out.println("<trkpt>");
                		else
                			out.println("<trkpt lat=\"" + (double) lastLat / (double) 1000000 + "\" lon=\"" + (double) lastLon / (double) 1000000 + "\">");
                		Date date = new Date(cont.utc * (long) 1000);
						String timestamp = TIMESTAMP_FORMAT.format(date);
	               		out.println("<time>" + timestamp + "</time>");
    					out.println("</trkpt>");
                		break;
                	}
                }
                // Lap, pause and continue records leave lastType unchanged, so they never split a
                // track in multi-sport mode.
                if(curObj.type != MW_TYPE_LAP && curObj.type != MW_TYPE_LOG_PAUSE && curObj.type !=MW_TYPE_LOG_CONTINUE)
                	lastType = curObj.type;
                iLog++;
            }
            // Closes whichever track is open, which is the last one when the output was split.
            out.println("</trkseg>");
            out.println("</trk>");
            out.println("</gpx>");
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            // The output may already exist as a partial or empty file only if opening succeeded;
            // here nothing was written.
            Log.e("MyTracks", "Failed to open output file.", e);
            return false;
        }
	}
	
	/**
	 * Clears the error flag and the decoded records and drops the summary array itself.
	 */
	public void reset(){
		this._err = false;
		this._summary = null;
		this._logs.clear();
	}
}
