/*
 * Scans for Bluetooth LE devices for a fixed period and picks the nearest one whose name
 * GPSWatchMgr recognizes. scanLeDevice(true) clears the per-scan state, starts the scan and posts
 * _finish_scanning on the handler after SCAN_PERIOD. Meanwhile the scan callback records each
 * recognized device and the strongest RSSI seen for its address. _finish_scanning then takes the
 * device with the highest RSSI and, depending on its name, asks the user to pair it, adds it to
 * _devices or reports NONE_SUPPORT. Each state change goes to the Event listener through
 * changeState. When the adapter is off, or a scan fails to start, the adapter is switched off and
 * on again first.
 */
package com.miviria.m1app.services.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.miviria.m1app.MWApplication;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.AlertCaller;
import com.miviria.m1app.utils.GPSWatchMgr;
import com.miviria.m1app.utils.M1Logger;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyBLEMgr {
	private static final String TAG = MyBLEMgr.class.getSimpleName();
	private static final Boolean DEBUG = false;
	private static final Boolean DEBUG_WRITE_TO_FILE = true;
	/**
	 * START_SCANNING is set when a scan begins. FINISH_SCANNING is reached only from
	 * START_SCANNING, through scanFinish. NONE_SUPPORT is set when the nearest device cannot do
	 * the pending action.
	 */
	public static enum State_E
	{
		NONE,
		START_SCANNING,
		FINISH_SCANNING,
		NONE_SUPPORT,
	}
	
	// 10 seconds
	public static final long SCAN_PERIOD = 10000;
	
	/**
	 * Receives every state passed to changeState, on the thread that makes the call.
	 */
	public interface Event
	{
		public void stateChange(State_E s);
	}
	
	Context _cxt;
	M1Logger logger;
	MwPref _pref;
	GPSWatchMgr _gw_mgr;
	BluetoothAdapter _ble_adapter;
	boolean _ble_support = false;
	boolean _is_scanning = false;
	boolean _only_bonded = false;
	State_E _c_state = State_E.NONE;
	Handler _handler;
	Event _evt;
	
	Object _scan_callback = null;
	/**
	 * Holds the result of a scan. Only _finish_scanning adds to it, and only resetBluetooth clears
	 * it, so a new scan does not empty it by itself.
	 */
	ArrayList<BluetoothDevice> _devices = new ArrayList<BluetoothDevice>();
	int _maxRSSI=0;
	String _nearestDeviceName;
	BluetoothDevice _nearestDevice=null;
	private BluetoothAdapter.LeScanCallback mLeScanCallback = null;
	/**
	 * Maps each device address seen in the current scan to its strongest RSSI. scanLeDevice(true)
	 * replaces it with a new map.
	 */
	Map<String, Integer> _uuid_rssi = new HashMap<String, Integer>();
	
	/**
	 * Holds the recognized devices of the current scan, each added once.
	 */
	ArrayList<BluetoothDevice> _all_devices = new ArrayList<BluetoothDevice>();
	/**
	 * Holds the devices already announced through the "ble_debug" broadcast. It is never reset, so
	 * each recognized device is announced at most once for the life of this manager.
	 */
	ArrayList<BluetoothDevice> bleBroadcastDevices = new ArrayList<BluetoothDevice>();
	int _DEFINE_CONST_BLE_RSSI = -75;

	/**
	 * When handler is null, a new Handler() is bound to the calling thread's Looper, so the
	 * constructor must then run on a thread that has one.
	 */
	public MyBLEMgr(Context cxt, MwPref pref, GPSWatchMgr gw_mgr, Handler handler, Event evt, boolean only_bonded, final String aryNames, final String aryMacs)
	{
		_cxt = cxt;
		logger = ((MWApplication)cxt.getApplicationContext()).getDebugLogger();
		_pref = pref;
		_gw_mgr = gw_mgr;
		if( null == handler )
			_handler = new Handler();
		else
			_handler = handler;
		_evt = evt;
		_only_bonded = only_bonded;

		// LeScanCallback exists only from API 18. Below that, mLeScanCallback stays null and BLE
		// support stays false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mLeScanCallback = new BluetoothAdapter.LeScanCallback()
			{
				@Override
				public void onLeScan(final BluetoothDevice dev, int rssi, byte[] bytes)
				{
					String name = dev.getName();
					String address = dev.getAddress();

					// The debug broadcast is sent whether or not a scan is active, and only for
					// devices that have both a name and an address.
					if (name != null && address != null) {
						String ble = "name: " + name + ", uuid: " + address + ", rssi: " + rssi + "\n";
						Intent bleIntent = new Intent();
						bleIntent.setAction("ble_debug");
						bleIntent.putExtra("ble_device", ble);
						Log.e(TAG, ble);

						if (_gw_mgr.getGPSType(name) != GPSWatchMgr.UNKNOWN_TYPE && !bleBroadcastDevices.contains(dev)) {
							_cxt.sendBroadcast(bleIntent);
							bleBroadcastDevices.add(dev);
						}
					}

					// Results are collected only while _is_scanning is true, so callbacks that
					// arrive after a scan stops change nothing.
					if (_is_scanning)
					{
						// ignore unnamed devices when a further action is pending
						if( Consts.nextAction > 1 && null == name )
							return;
						
						if( _gw_mgr.getGPSType(name) != GPSWatchMgr.UNKNOWN_TYPE )
						{
							
							if(DEBUG_WRITE_TO_FILE)
								logger.error("onLeScan(), MW device name: " + name + ", address: " + address + ", rssi: " + rssi);

							// keep the strongest RSSI seen per address
							if( _uuid_rssi.containsKey(address) )
							{
								if( rssi > _uuid_rssi.get(address).intValue() )
								{
									_uuid_rssi.put(address, rssi);
								}

							}
							else
							{
								_uuid_rssi.put(address, rssi);
								if(DEBUG)
									Log.d(TAG, "NEW: _scan_devices.put()" + address);
							}
							
							if( ! _all_devices.contains(dev) )
							{
								_all_devices.add(dev);
								if( DEBUG )
								{
									Log.d(TAG, "BLE add to _all_devices: " + name + ", uuid = " + address);
								}
								if( DEBUG_WRITE_TO_FILE )
								{
									logger.error("MyBLEMgr add to _all_devices: " + name + ", uuid = " + address);
								}
							}
						}
					}
				}
			};
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			// BLE counts as supported only on API 18 or higher, with the LE feature present and a
			// non-null adapter. Without it, scanLeDevice returns at once.
			if (_cxt.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				_ble_support = true;
				
				final BluetoothManager mBluetoothManager = (BluetoothManager) _cxt.getSystemService(Context.BLUETOOTH_SERVICE);
				_ble_adapter = mBluetoothManager.getAdapter();
	
				// Checks if Bluetooth is supported on the device.
				if (_ble_adapter == null) {
					_ble_support = false;
				}
			}
		}
	}
	
	public BluetoothAdapter getAdapter(){
		return _ble_adapter;
	}
	
	public boolean isBleSupport()
	{
		return _ble_support;
	}
	
	public boolean isScanning()
	{
		return _is_scanning;
	}
	
	public ArrayList<BluetoothDevice> getDevices()
	{
		return _devices;
	}
	
	public void changeState( State_E e, BluetoothDevice dev )
	{
		_c_state = e;
		if( null != _evt )
			_evt.stateChange(e);
	}
	
	/**
	 * Runs on the handler SCAN_PERIOD ms after a scan starts, unless scanLeDevice removes it
	 * first.
	 */
	private final Runnable _finish_scanning = new Runnable()
	{
		@Override
		public void run()
		{
			String tmp = "finish_scanning count device: " + _all_devices.size();
			Log.d(TAG, tmp);

			if (DEBUG_WRITE_TO_FILE) {
				logger.error(tmp);
			}

			_is_scanning = false;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				_ble_adapter.stopLeScan(mLeScanCallback);

			// When only one device was seen, it is taken directly without comparing RSSI.
			if(_all_devices.size() == 1)
			{
				_nearestDevice = _all_devices.get(0);
				_nearestDeviceName = _nearestDevice.getName();
			}
			else if(_all_devices.size() >1){
				// -10000 is below any real RSSI, so the first entry always replaces it. With {A:
				// -70, B: -60}, B is chosen. Because the comparison is strict, a tie keeps
				// whichever entry came first in HashMap order.
				int targetRssi = -10000;
				String targetUuid = "";
				for (Map.Entry<String, Integer> entry: _uuid_rssi.entrySet()) {
					Integer value = entry.getValue();
					String key = entry.getKey();
					Log.e(TAG, "uuid: " + key + ", rssi: " + value);
					if(value > targetRssi){
						targetRssi = value;
						targetUuid = entry.getKey();
					}
				}

				Log.e(TAG, "targetUuid: " + targetUuid + " ,targetRssi: " + targetRssi);
				BluetoothDevice nearDevice = null;
				for(BluetoothDevice d : _all_devices){
					if(TextUtils.equals(d.getAddress().toString(), targetUuid)){
						nearDevice = d;
						break;
					}
				}

				// If no device matches, the method returns before scanFinish, so the state stays
				// START_SCANNING.
				if(nearDevice == null){
					Log.e(TAG, "nearDevice null");
					return;
				}else{
					_nearestDevice = nearDevice;
					_nearestDeviceName = _nearestDevice.getName();
				}
			}

			// _nearestDevice is reset when each scan starts, so only a device from this scan can
			// be chosen here.
			if (_nearestDevice != null)
			{
				if(DEBUG)
					Log.d(TAG, "Nearest Device name: " + _nearestDeviceName + ", mac: " + _nearestDevice.getAddress().toString());

				// "MyWatch" needs to be paired before it can be used
				if (TextUtils.equals(_nearestDeviceName, "MyWatch")) {
					Log.d(TAG, "Device Name: MyWatch - need to pair");
					String title = _cxt.getString(R.string.ble_pairing);
					String msg = _cxt.getString(R.string.ble_watch_turn_into_pair_mode);
					// Pairing starts only when the user presses OK. scanFinish runs right away and
					// does not wait for the bond.
					AlertCaller.showOkDialog(_cxt, title, msg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pairDevice(_nearestDevice);
						}
					});
					scanFinish();

				} else if (TextUtils.equals(_nearestDeviceName, "MW Watch")
						|| TextUtils.equals(_nearestDeviceName, "MWS Watch")
						|| _gw_mgr.isMwWatch2Or3(_nearestDeviceName)) {
					Log.d(TAG, "Device Name: MW Watch - skip pair");
					Log.e(TAG, "Consts.nextAction: " + Consts.nextAction + ", strDeviceName: " + _nearestDeviceName);

					// When Consts.nextAction is above 1, only names accepted by isMwWatch2Or3 can
					// go on. Any other device gets a warning dialog and NONE_SUPPORT, and is not
					// added to _devices.
					if( Consts.nextAction > 1 && ! _gw_mgr.isMwWatch2Or3(_nearestDeviceName) ){
						String title = "Warning";
						String msg = "連接裝置不支援此功能";
						AlertCaller.showOkDialog(_cxt, title, msg, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}
						});
						changeState(State_E.NONE_SUPPORT, null);

					}else{
						_devices.add(_nearestDevice);
						scanFinish();
					}
				}
				else if( _gw_mgr.getGPSType(_nearestDeviceName) == GPSWatchMgr.MYWATCH_TYPE_CR5 )
				{
					// blue tooth CR5 so special care
					Log.d(TAG, "MYWATCH_TYPE_CR5");
					_devices.add(_nearestDevice);
					
					scanFinish();
				}
			}
			else // Device not found
			{
				scanFinish();
			}
		}
	};
	
	
	/**
	 * true starts a timed scan and false cancels the timer and ends the scan at once. Without BLE
	 * support, both do nothing.
	 */
	public void scanLeDevice(final boolean enable)
	{
		Log.e(TAG, "scanLeDevice: " + enable);
		
		if (DEBUG) {
			Log.d(TAG, "scanLeDevice() " + enable + ", ble sup = " + _ble_support);
		}
		if(DEBUG_WRITE_TO_FILE) {
			logger.error("scanLeDevice() " + enable + ", ble support = " + _ble_support);
		}

		if( ! _ble_support )
			return;

		if (enable) {
			// resetBluetooth blocks the calling thread for at least 3 s and also empties _devices.
			boolean isBleOn = _ble_adapter.isEnabled();
			if( !isBleOn )
				resetBluetooth();

			// reset scan device
			_uuid_rssi  = new HashMap<String, Integer>();
			_all_devices = new ArrayList<BluetoothDevice>();
			_nearestDevice = null;
			_nearestDeviceName = null;

			// Removing the callback before posting keeps only one finish timer pending, so a
			// restart moves the deadline to SCAN_PERIOD from now.
			_handler.removeCallbacks(_finish_scanning);
			_handler.postDelayed(_finish_scanning, SCAN_PERIOD);

			// The state must be START_SCANNING before scanning, because scanFinish moves to
			// FINISH_SCANNING only from that state.
			changeState(State_E.START_SCANNING, null);
			_is_scanning = true;
			if (DEBUG)
				Log.d(TAG, "_ble_adapter startLeScan");

			if( DEBUG_WRITE_TO_FILE ) {
				logger.error("MyBLEMgr scanLeDevice() startLeScan");
			}

			boolean bIsStart = _ble_adapter.startLeScan(mLeScanCallback);
			if( bIsStart )
			{
				if (DEBUG){
					Log.d(TAG, "startLeScan() success");
				}

				if( DEBUG_WRITE_TO_FILE ) {
					logger.error("MyBLEMgr startLeScan success");
				}
			}
			else
			{
				logger.error("MyBLEMgr startLeScan fail");

				// disable is called again every 200 ms until the adapter reports off.
				// resetBluetooth then turns it back on, and the scan is tried once more.
				while (_ble_adapter.isEnabled()) {
					SystemClock.sleep(200);
					_ble_adapter.disable();
				}

				resetBluetooth();

				bIsStart = _ble_adapter.startLeScan(mLeScanCallback);
			}

			// After the second failure, finish_scanning reports FINISH_SCANNING and the pending
			// timer is removed, so the timer cannot run on an empty scan.
			if(!bIsStart){
				if( DEBUG_WRITE_TO_FILE ){
					logger.error("MyBLEMgr startLeScan retry still fail");
				}

				finish_scanning();
				_handler.removeCallbacks(_finish_scanning);
			}
		} else {
			_handler.removeCallbacks(_finish_scanning);
			finish_scanning();
		}
	}

	/**
	 * Returns true when either the GPS or the network location provider is enabled.
	 */
	public static final boolean isGpsEnable(Context context) {
		LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		return (isGPS || isNetwork) ? (true) : (false);
	}

	public void releaseBle(){

	}

	/**
	 * Blocks the caller with up to 10 disable attempts and then up to 10 enable attempts, each 200
	 * ms apart, followed by 3 s. That is about 2000 + 2000 + 3000 = 7000 ms at most. It also
	 * clears _devices.
	 */
	public void resetBluetooth()
	{
		if (DEBUG)
			Log.d(TAG, "resetBluetooth");
		if (DEBUG_WRITE_TO_FILE) {
			logger.error("MyBLEMgr resetBluetooth()");
		}
		if( _ble_adapter == null )
			return;

		int count = 0;
		_devices.clear();
		
		while( _ble_adapter.isEnabled() && count < 10 ) {
			count++;
			SystemClock.sleep(200);
			Log.e(TAG, "resetBluetooth _ble_adapter.disable");
			_ble_adapter.disable();
		}
		
		count = 0;
		while( ! _ble_adapter.isEnabled() && count < 10 ) {
			count++;
			SystemClock.sleep(200);
			Log.e(TAG, "resetBluetooth _ble_adapter.enable");
			_ble_adapter.enable();
		}
		
		SystemClock.sleep(3000);
	}
	

	/**
	 * Calls createBond through reflection. Any exception is printed and swallowed, so the caller
	 * gets no sign of failure.
	 */
	private void pairDevice(BluetoothDevice device) {
		try {
			Method method = device.getClass().getMethod("createBond",
					(Class[]) null);
			method.invoke(device, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls removeBond through reflection. Exceptions are printed and swallowed.
	 */
	private void unpairDevice(BluetoothDevice device) {
		try {
			Method method = device.getClass().getMethod("removeBond",
					(Class[]) null);
			method.invoke(device, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops the scan only when a callback exists and the adapter is on, then reports the end
	 * through scanFinish.
	 */
	void finish_scanning()
	{
		Log.e(TAG, "finish_scanning");
		String tmp = "finish_scanning _c_state: " + _c_state;
		if( DEBUG_WRITE_TO_FILE ){
			logger.error(tmp);
		}
		Log.e(TAG, tmp);

		_is_scanning = false;
		if( mLeScanCallback != null && _ble_adapter.getState() == BluetoothAdapter.STATE_ON )
			_ble_adapter.stopLeScan(mLeScanCallback);
		
		scanFinish();
	}
	
	/**
	 * Moves to FINISH_SCANNING only from START_SCANNING, so repeated calls notify the listener
	 * once.
	 */
	private void scanFinish()
	{
		if( _c_state == State_E.START_SCANNING )
		{
			changeState(State_E.FINISH_SCANNING, null);
		}
	}
	
}
