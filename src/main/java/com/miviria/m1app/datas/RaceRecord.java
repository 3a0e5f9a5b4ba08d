/*
 * Holds one race result: the official time in seconds, overall and group ranks and headcounts, and
 * a photo list that is created on first add.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

public class RaceRecord {
	public String _id;
	public long _offical_time_interval = 0; // seconds
	public int _total_people=0;
	public int _total_rank=0;
	public int _grp_people=0;
	public int _grp_rank=0;
	public String _description;
	public String _item_id;
	public PhotoItem _cert;
	public ArrayList<PhotoItem> _photos;
	
	/**
	 * Splits the seconds into hours, minutes and seconds, so 3725 gives 01:02:05. Hours do not
	 * wrap at 24, so 90000 gives 25:00:00.
	 */
	public String getOfficalTimeIntervalStr()
	{
		long time = _offical_time_interval;
		int ss = (int)(time%60);
		int mm = (int)(time/60%60);
		int hh = (int)(time/3600);
		return String.format("%1$02d:%2$02d:%3$02d", hh, mm, ss);
	}
	public void addPhoto(PhotoItem photo)
	{
		if(_photos==null)
		{
			_photos = new ArrayList<PhotoItem>(); 
		}
		_photos.add(photo);
	}
	public int photoNum()
	{
		if(_photos==null)
			return 0;
		return _photos.size();
	}
	/**
	 * Removes the first photo equal to the given one, and does nothing before any photo has been
	 * added.
	 */
	public void removePhoto(PhotoItem photo)
	{
		if(_photos!=null)
			_photos.remove(photo);
	}
}
