/*
 * Shares one native sound card among callers through reference counting. The first successful open
 * finds the card's device number, installs the native callback and opens audio output. Later opens
 * only raise the count, and close shuts the output once the count returns to zero. refCount and
 * lock are static, so the count is shared no matter which instance is used.
 */
package com.iflytek.ising.ystenplugin;

import android.util.Log;

import com.beltaVia.dll.CiSing99AudioDll;
import com.beltaVia.dll.CiSing99DevNum;

public class SoundCardManager {
	
	public static final int DEFAULT_SAMPLE_RATE = 44100;
	private static volatile int refCount = 0;
	private static Object lock = new Object();
	
	private static SoundCardManager instance = null;
	
	private CiSing99DevNum audioCardDev = null;
	private CiSing99AudioDll mAudioRecord = null;
	
	private SoundCardManager()
	{
		audioCardDev = CiSing99DevNum.getInstance();
		mAudioRecord = CiSing99AudioDll.getInstance();
	}
	
	public static SoundCardManager getInstance()
	{
		// The instance is created on the first call and reused afterwards.
		if (instance == null)
		{
			instance = new SoundCardManager();
		}
		return instance;
	}
	
	public boolean isConnected()
	{
		// A negative device number means no card was found.
		return (audioCardDev.getiSing1799SoundCard() >= 0);
	}
	
	public boolean open()
	{
		synchronized (lock)
		{
			// For example, a second open raises refCount to 2, so two close calls are needed
			// before the output is shut.
			if (refCount > 0)
			{
				Log.i(this.getClass().toString(),"Soundcard already open!");
				refCount++;
				return true;
			}
			
			boolean result = true;
	        int m_nRecordDeviceID=-1,m_nAudioDeviceID=-1;
	        // Both ids start at -1, so the record id is always queried and the output id always
	        // equals it.
	        if(m_nRecordDeviceID==-1) 
	        	m_nRecordDeviceID = audioCardDev.getiSing1799SoundCard();
	        
	        if(m_nAudioDeviceID==-1) m_nAudioDeviceID = m_nRecordDeviceID;
	        Log.i(this.getClass().toString(),">>>>The Sound Card Dev is=="+m_nRecordDeviceID);
	
	        int iRet = -1;
	        if(m_nRecordDeviceID <0)
	        {
	        	Log.i(this.getClass().toString(),">>>LoadiSing99Audio()--No Find Sound Card Devices");
	            result = false;
	        }
	        else
	        {
	        	mAudioRecord.iSingSetCBFun();
	            iRet = mAudioRecord.iSingOpenAudioOutput2(m_nRecordDeviceID,m_nAudioDeviceID);
	            // A negative result is failure; otherwise it is the audio fd. Only success raises
	            // refCount, so a failed open needs no matching close.
	            if (iRet < 0)
	            {
	                Log.i(this.getClass().toString(),">>>>Open Sound Card Fail");
	                result = false;
	            }
	            else
	            {
	                Log.i(this.getClass().toString(),">>>>The Audio Fd is "+iRet);
	                refCount++;
	            }
	        }

	        return result;
		}
	}
	
	public void close()
	{
		synchronized (lock)
		{
			// Extra close calls at zero are ignored, so refCount never goes negative.
			if (refCount != 0)
			{
				refCount--;
				if (refCount == 0)
					mAudioRecord.iSingCloseAudioOutput();
			}
		}
	}
	
	public boolean isOpened()
	{
		// Reads the volatile count without taking the lock.
		return (refCount > 0);
	}
	
}
