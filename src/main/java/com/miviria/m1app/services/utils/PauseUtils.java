/*
 * Tracks manual and automatic pause during recording and adds up the time spent paused. autoPause
 * is called with each GPS fix: three slow fixes in a row start an auto pause, and three fast ones
 * in a row end it. The Event listener hears each switch, along with the fixes buffered while
 * deciding. trackOn resets to recording, and trackOff puts everything back into the paused state.
 */
package com.miviria.m1app.services.utils;

import android.location.Location;

import java.util.ArrayList;

public class PauseUtils {
	boolean _auto_pause_enabled = false;
	/**
	 * Starts as true, so before trackOn everything counts as paused.
	 */
	boolean _on_pause = true;
	boolean _on_auto_pause = true;
	/**
	 * Holds the start time in ms of the current pause, or 0 when not paused.
	 */
	long _pause_at = 0;
	long _total_pause_time = 0;
	ArrayList<Location> _auto_pause_locs = new ArrayList<Location>();
	Event _evt; 
	/**
	 * Location.getSpeed is in m/s, so 0.28 m/s is about 1 km/h.
	 */
	public static final double AUTO_PAUSE_SPEED_THREAD = 0.28;
	public interface Event {
		void autoPauseOn();
		void autoPauseOff();
		void goodLocation(Location l);
	}

	public PauseUtils(Event e)
	{
		_evt = e;
	}
	public void setEvent(Event e)
	{
		_evt = e;
	}
	
	public void trackOn(boolean auto_pause)
	{
		_auto_pause_enabled = auto_pause;
		_on_pause = false;
		_on_auto_pause = false;
		_pause_at = 0;
		_total_pause_time = 0;
		_auto_pause_locs.clear();
	}
	public void trackOff()
	{
		_auto_pause_enabled = false;
		_on_pause = true;
		_on_auto_pause = true;
		_pause_at = 0;
		_total_pause_time = 0;
		_auto_pause_locs.clear();
	}
	public boolean onPause()
	{
		return _on_pause;
	}
	/**
	 * Turning auto pause off during an auto pause ends it and adds its time, without an Event
	 * callback.
	 */
	public void enableAutoPause(boolean b)
	{
		if( _auto_pause_enabled == b )
			return;
		
		if( ! b )
		{
			// disable auto-pause
			if( _on_auto_pause )
				autoPauseOff();
		}
		
		_auto_pause_enabled = b;
	}
	
	public boolean onAutoPause()
	{
		return _on_auto_pause;
	}
	/**
	 * Has no effect during a manual pause or an auto pause that is already running.
	 */
	private void autoPauseOn()
	{
		if( _on_pause )		return;
		if( _on_auto_pause ) return;
		
		_on_auto_pause = true;
		_pause_at = System.currentTimeMillis();
		_auto_pause_locs.clear();
	}
	/**
	 * For example, with _pause_at at 1000 and the time now at 6000, 5000 ms is added to the total.
	 */
	private void autoPauseOff()
	{
		if( _on_pause )		return;
		
		_on_auto_pause = false;
		if( _pause_at > 0 )
			_total_pause_time += (System.currentTimeMillis()-_pause_at);
		_pause_at = 0;
		_auto_pause_locs.clear();
	}
	/**
	 * A manual pause that starts during an auto pause keeps the existing _pause_at, so the paused
	 * time continues without a gap.
	 */
	public void pauseOn( boolean auto_pause )
	{
		if( auto_pause )
			return;
		
		_on_pause = true;
		if( _on_auto_pause )
		{
			_on_auto_pause = false;
		}
		if( _pause_at == 0 )
			_pause_at = System.currentTimeMillis();
		_auto_pause_locs.clear();
	}
	public void pauseOff( boolean auto_pause )
	{
		// off manual pause
		if( auto_pause )
			return;
		
		_on_auto_pause = false;
		_on_pause = false;
		if( _pause_at > 0 )
			_total_pause_time += (System.currentTimeMillis()-_pause_at);
		_pause_at = 0;
		_auto_pause_locs.clear();
	}
	/**
	 * Returns false during any pause or while deciding. It returns true for a fast fix, a fix with
	 * auto pause disabled, or the fix that ends an auto pause. A slow fix clears the fast buffer,
	 * and a fast fix clears the slow buffer.
	 */
	public boolean autoPause( Location gps )
	{
		// when manual pause
		if( _on_pause )
			return false;
		
		if( ! _auto_pause_enabled )
			return true;
		
		if( _on_auto_pause )
		{
			if( gps.getSpeed() < AUTO_PAUSE_SPEED_THREAD )
			{
				_auto_pause_locs.clear();
				return false;
			}
			else
			{
				if( _auto_pause_locs.size() < 2 )
					_auto_pause_locs.add( gps );
				else
				{
					// The two buffered fast fixes are handed to the listener before auto pause
					// ends.
					for( int i=0; i < _auto_pause_locs.size(); i++ )
						if( null != _evt )
							_evt.goodLocation( _auto_pause_locs.get(i) );

					autoPauseOff();
					
					if( null != _evt )
						_evt.autoPauseOff();
					return true;
				}
				
				return false;
			}
		}
		else
		{
			if( gps.getSpeed() >= AUTO_PAUSE_SPEED_THREAD )
			{
				_auto_pause_locs.clear();
				return true;
			}
			else
			{
				if( _auto_pause_locs.size() < 2 )
				{
					_auto_pause_locs.add( gps );
					return false;
				}
				else
				{
					// do auto-pause
					if( null != _evt )
						_evt.goodLocation( _auto_pause_locs.get(0) );

					autoPauseOn();
					
					if( null != _evt )
						_evt.autoPauseOn();
					return false;
				}
			}
		}
	}

	public boolean currentOnPause()
	{
		return (_on_pause || _on_auto_pause);
	}
	public long getPauseAt()
	{
		return _pause_at;
	}
	/**
	 * Includes a pause that is still running. For example, with a total of 4000 and a pause that
	 * began 1000 ms ago, it returns 5000.
	 */
	public long getTotalPauseTime()
	{
		if( _pause_at == 0 )
			return _total_pause_time;
		else
			return (_total_pause_time+(System.currentTimeMillis()-_pause_at) );
	}
	
	public void clearAutoPauseLocs()
	{
		_auto_pause_locs.clear();
	}
	public ArrayList<Location> getAutoPauseLocs()
	{
		return _auto_pause_locs;
	}
}
