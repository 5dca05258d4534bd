/*
 * Lazily created holder for native device-query methods, whose static initializer loads two native
 * libraries and only logs if either fails.
 */
package com.beltaVia.dll;

import android.util.Log;

public class CiSing99DevNum {

	static CiSing99DevNum isdll = null;

	public static CiSing99DevNum getInstance() {
		if (isdll == null) {
			isdll = new CiSing99DevNum();
		}
		return isdll;
	}

	static {

		// A load failure is only logged, so it surfaces later as an UnsatisfiedLinkError when one
		// of the native methods is called.
		try {
			System.out.println("*****CiSing99DevNum***************");
			System.loadLibrary("GetAudioID");
			System.loadLibrary("UsbSoundInfo");
			System.out.println("Load GetAudioID lib successful");
			System.out.println("*******CiSing99DevNum*************");
		} catch (Throwable e) {
			Log.e("CiSing99DevNum JNI", e.toString());
		}
	}

	public native String GetDeviceInfoList();

	public native String GetDevTypeList();

	public native String GetDevIDNameList();
	
	public native String GetDevSerial2();

	public native int GetDevIndex();

	public native int GetDevIndexID();
	
	
	public native int getiSing1799SoundCard();

}
