/*
 * Wraps a set of native audio libraries behind one lazily created singleton and turns the sound
 * card's recorded stereo PCM into mono short buffers for a listener. The static initializer loads
 * the libraries, getInstance builds the instance and runs initDll once, and initDllForRecord must
 * follow before recording so the gain, frame counter and executor are ready. Incoming bytes pass
 * from iSingSendPCMData to sendPcmData, which converts them with stereoToMono while holding lock
 * and queues delivery on a single-thread executor. startRecording and stopRecording only flip the
 * flag that gates both steps, and DestroyDllForRecord clears that flag before shutting the
 * executor down under the same lock.
 */
package com.beltaVia.dll;

import android.util.Log;

import com.cmcc.karaoke.plugin.callback.MicrophoneDataListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CiSing99AudioDll {
	public static final String iSingCode = "iSing99_Android";
	/**
	 * Guards mAudioRecordListener and singleExecutor, so sendPcmData never queues work on an
	 * executor that DestroyDllForRecord is shutting down.
	 */
	private final Object lock = new Object();
	public final static int DEF_DECODE_LEN = 1024 * 4;
	/**
	 * Limits of signed 16-bit PCM; stereoToMono clamps each mono sum to them.
	 */
	private final static int MAX = 32767, MIN = -32768;
	/**
	 * Running attenuation for the mono sums; it carries over between buffers and initDllForRecord
	 * resets it to 1.0.
	 */
	private double gain;

	private static CiSing99AudioDll isdll = null;
	private final static String TAG = "CiSing99AudioDll";
	/**
	 * Set only after every library loaded and the version query returned; initDll refuses to start
	 * while it is false.
	 */
	public static boolean isLoaded = false;
	static {
		// Order matters: iSingGetVersion is native, so it runs only after the JNI library is
		// loaded. Any Throwable, such as a missing library, is logged and leaves isLoaded false
		// instead of failing class initialization.
		try {
			System.out.println("*********CiSing99AudioDll load***********");
			System.loadLibrary("GetAudioID");
			System.out.println("Load GetAudioID lib successful");
			System.loadLibrary("iSing99-Android-vDev");
			System.out.println("Load iSing99-Android-vDev lib successful");
			Log.d(TAG, "Load iSing99dllAlsa_jni lib start");
			System.loadLibrary("iSing99dllAudio_jni");
			Log.d(TAG, "Load iSing99dllAlsa_jni lib successful");
			System.out.println("The AlsaLib Version is " + iSingGetVersion());
			System.out.println("***********CiSing99AudioDll load*********");
			isLoaded = true;
		} catch (Throwable e) {
			Log.e(TAG + ".java", e.toString());
		}
	}

	/**
	 * Gates both the conversion in sendPcmData and the delivery in OnPcmDataCaller; no native
	 * start or stop call is tied to it.
	 */
	private boolean mIsRecording = false;

	private MicrophoneDataListener mAudioRecordListener;
	/**
	 * Passing null detaches the listener; buffers already queued then find no listener and are
	 * dropped.
	 */
	public void setAudioRecordLis(MicrophoneDataListener lis) {
		synchronized (lock) {
			mAudioRecordListener = lis;
		}
	}

	private boolean isInit = false;

	/**
	 * Target rate for recorded data: 22050 keeps every second frame, 16000 resamples, and any
	 * other value keeps every frame.
	 */
	private int recordSampleRate = 44100;
	private int playSampleRate = 44100;
	// 44100 Hz frames recorded so far, to take 16000 Hz samples from
	private long recordFrames;

	public boolean IsInitialize() {
		return this.isInit;
	}

	/**
	 * Runs the native setup at most once: isInit is set before the native calls and cleared again
	 * if an Exception escapes them. Returns false without touching native code when the libraries
	 * did not load.
	 */
	private boolean initDll() {
		if (!isLoaded) {
			System.out.println("**********CiSing99AudioDll initDll() over**********");
			return false;
		}
		System.out.println("******CiSing99AudioDll initDll() start*************");
		boolean bRet = true;
		try {
			if (!isInit) {
				isInit = true;
				System.out.println("initMyJNI() start ");
				setAudioMode(2, 2);
				initMyJNI(new WeakReference<CiSing99AudioDll>(this));
				System.out.println("initMyJNI() over ");
			}
		} catch (Exception e) {
			bRet = false;
			isInit = false;
			Log.e("initDll", e.toString());
		}
		System.out.println("**********CiSing99AudioDll initDll() over**********");
		return bRet;
	}

	/**
	 * Works only after initDll succeeded, otherwise returns -1. The card is fixed at 44100 Hz
	 * whatever frequency is; frequency only steers the Java-side conversion, and the native result
	 * is returned.
	 */
	public int initDllForRecord(int frequency) {
		int iRet = -1;
		if (isInit) {

			try {
				gain = 1.0;
				// Restarting the frame count makes 16000 Hz resampling pick frames from the start
				// of the new session.
				recordFrames = 0;
				iRet = iSingSetRate(44100);
				recordSampleRate = frequency;
				System.out.println("iSingSetRate return " + iRet);
				// A fresh executor for each session; DestroyDllForRecord shuts it down.
				singleExecutor = Executors.newSingleThreadExecutor();
			} catch (Exception e) {
				isInit = false;
				Log.e("initDll", e.toString());
			}
		}
		System.out
				.println("**********CiSing99AudioDll initDll() over**********");
		return iRet;
	}

	/**
	 * Does no native work: returns 0 once initDll has succeeded and -1 otherwise.
	 */
	public int initDllForPlayer() {
		int iRet = -1;
		if (isInit) {
			iRet = 0;
		}
		return iRet;
	}

	private void DestroyDll() {

	}

	/**
	 * Clears the recording flag first so new callbacks stop converting, then shuts the executor
	 * down and nulls it under lock, which sendPcmData checks before queuing. Tasks still waiting
	 * in the queue are not run.
	 */
	public void DestroyDllForRecord() {
		if (isInit) {
			stopRecording();
			DestroyDll();
			synchronized (lock) {

				if (singleExecutor != null) {
					singleExecutor.shutdownNow();
					singleExecutor = null;
				}
			}
		}
	}

	public void DestroyDllForPlayer() {
		if (isInit) {
			DestroyDll();
		}
	}

	/**
	 * Synchronized so only one instance is created; initDll runs once at creation and a failure
	 * there is not retried by later calls.
	 */
	public synchronized static CiSing99AudioDll getInstance() {
		if (isdll == null) {
			isdll = new CiSing99AudioDll();
			isdll.initDll();
		}
		return isdll;
	}

	private static void iSingSendDataToTrack(byte[] abData, int nRet) {
	}

	private static void iSingInstInfo_CBFun(int nMIDITime,
			int sInstrumentCode, int nPolyphony) {
	}
	
	private static void iSingInstInfo_CBFun( int sInstrumentCode, int nPolyphony) {
	}

	public static native String iSingGetVersion();

	public native void iSingSetCBFun();

	public native int iSingGetWavState();

	public native int SetMicGain(int nMicGain);

	public native int MicSetVolume(int volume);
	public native int SetMicVol(int volume);
	public native int SetPlayVol(int volume);

	public native int iSingGetMidiTime();

	public native int SetChannelBalance(int balance);
	public native int MicSetEchoLevel(int level);
	
	public native int MicSetEchoDeep(int deep);
	
	public native int MicSetEchoScale(int scale);
	/**
	 * @param type
	 *        0 :None 1:儿童 2:空房间   3:小房间   4:标准厅     5: 大教堂       6:  轮回    7：卡拉    8：KTV2
	 */
	public native int MicSetRoomMode(int type);
	
	public native byte[] iSingGetMusicSpectrum();


	public native int iSingGetPCMStreamTimeMs();
	public native int iSingSetEnableMuteMic(int iMute);


	// 获取放音通道音量，单位为0~100
	public native int[] iSingGetSpeakerPlaybackVolume();

	// 获取录音通道音量
	public native int[] iSingGetMicCaptureVolume();

	public native int[] iSingGetMicPlaybackVolume();
	
	// 获取Mic麦克风能量标记
	public native int iSingGetMicEnergy(int ii);


	// 设置播放的声音音量
	public native int iSingSetVolume(int volume);

	public native int iSingOpenAudioOutput(int nMode);

	public native int iSingOpenAudioOutput2(int nMode,int whichAoSel);

	public native int iSingCloseAudioOutput();

	

	/**************************************************************
	 * set
	 ****************************************************/
	// 设置MIDI Tempo,范围25-400(对应100,(4/4),76.15)
	public native int iSingSetTempo(int midiTempo);

	// 设置MIDI Key,范围-5~6(对应0,原调)
	public native int iSingSetKey(int midiKey);

	// 设置鼓点音量/控制
	public native int iSingSetDrumPower(int nPower);

	// 线性放大音量0- 150(100 1.0倍）
	public native int iSingSetMelodyVolume(int nDelta);

	// 停止播放长音和正在播放的音频MIDI
	public final native int iSingStop();

	// 关闭播放器,清除所有播放资源数据
	public native int iSingClose();
	
	
	

	
	// 打开播放音频文件（MIDI/MP3/AAC/FLAC/WAV)
	public native int iSingOpen(String strSampName, String fileType);

	// 获取播放器的状态 0为停止,1为暂停,2为播放
	public native int iSingGetPlayState();

	public native int iSingPlay(String fileType);

	public native int iSingPlayFromBuffer(byte[] buf, int bufSize);

	public native int iSingPlayPCM(String strFileName, int nRate, int nChan);
	
	public native int iSingPlayWav(String strFileName);
	
	public native int iSingPlayWavBuf(byte[] buf, int bufSize);

	public native int iSingStopWav();


	public native int iSingPausePCMStream();


	public native int iSingPause();
	public native int iSingGetPCMStreamState();

	public native int iSingStartPCMStream(int nRate, int nChan);

	public native int iSingStopPCMStream();

	public native int iSingWritePCMStream(byte[] abData, int nLen);

	public native int iSingPauseWav();

	
	
	// 开始计算频谱;					          CB回调返回频谱值;
	public native int iSingStartSpectrum(int nLevel);
	
	// 设置返回频谱值;					          CB回调返回频谱值;
	public native int iSingSetSpectrum(int nLevel);
	
	public native int iSingGetWaveTime();
	
	public native int iSingSetRate(int nRate);// 设置采样率标准;

	private ExecutorService singleExecutor;

	private native void setAudioBufferSize(int size);
 
	private native void setAudioMode(int mic, int play);

	private native void initMyJNI(Object weak_this);
	
	
	
	
	public void startRecording() {
		mIsRecording = true;
	}

	public void stopRecording() {
		mIsRecording = false;
	}

	public boolean isRecording() {
		return mIsRecording && isInit;
	}

	/**
	 * A null instance or buffer is ignored, and any Throwable is logged here so it does not
	 * propagate to the caller.
	 */
	private static void iSingSendPCMData(byte[] buf, int bufSize) {
		// 此回调方法放到新线程通知上层
		try {
			if (isdll == null || buf == null) {
				return;
			}
			isdll.sendPcmData(buf,bufSize);
		} catch (Throwable tr) {
			Log.e("soundcard", "read pcm data error.", tr);
		}
	}

	
	
	
	/**
	 * Converts on the calling thread but hands delivery to the single-thread executor, so
	 * listeners get buffers in arrival order on one thread.
	 */
	private void sendPcmData(byte[] data, int len) {
		if (mIsRecording) {
			synchronized (lock) {
				short[] temp = stereoToMono(data,len);
				if (singleExecutor != null) {
					singleExecutor.execute(new OnPcmDataCaller(temp));
				}
			}
		}
	}
	
	/**
	 * Reads interleaved little-endian 16-bit stereo frames of four bytes each and sums left and
	 * right into one sample under a soft limiter, then decimates or resamples by recordSampleRate.
	 * Before resampling the result holds inLen / step samples.
	 */
	private short[] stereoToMono(byte[] in, int inLen) {
		short[] out;
		int step = 4;
		switch (recordSampleRate) {
		case 44100:
			step = 4;
			out = new short[inLen/step];
			break;
		case 22050:
			// Eight bytes per step skips every second frame, halving 44100 to 22050.
			step = 8;
			out = new short[inLen/step];
			break;
		case 16000:
			step = 4;
			out = new short[inLen/step];
			break;
		default:
			step = 4;
			out = new short[inLen/step];
			break;
		}
		
		int l1,l2,r1,r2,l,r;
		for(int i=0,j=0; i<inLen; i+=step,j++){
			l1 = in[i];
			l2 = in[i+1];
			// Rebuilds the signed sample from low then high byte: bytes 0x34, 0x12 give 0x1234.
			l = (short) ((l2<<8&0xff00) + (l1&0xff));
			r1 = in[i+2];
			r2 = in[i+3];
			r = (short) ((r2<<8&0xff00) + (r1&0xff));
			// Channels are summed, not averaged: 20000 and 20000 at gain 1.0 give 40000, so gain
			// drops to 32767 / 40000, about 0.819, and the sample is clamped to 32767.
			int outTmp = (int) ((r + l) * gain);
			if (outTmp > MAX) {
				gain =  (double) MAX / (outTmp);
				outTmp = MAX;
			}
			if (outTmp < MIN) {  
                gain = (double) MIN / (outTmp);
                outTmp = MIN;  
            }  
			// Gain then climbs back toward 1.0 by 1/32 of the gap per sample: from 0.819 it
			// becomes about 0.825.
			if (gain < 1.0) {
                gain = gain + (1.0 - gain) / 32.0;
            }  
			out[j] = (short)outTmp;
		}
		if (recordSampleRate == 16000) {
			// the card records at 44100 Hz: each 16000 Hz sample takes the frame at or just before it
			long first = (recordFrames * 16000 + 44099) / 44100;
			long end = ((recordFrames + out.length) * 16000 + 44099) / 44100;
			short[] resampled = new short[(int) (end - first)];
			for (int k = 0; k < resampled.length; k++) {
				// Subtracting recordFrames turns the global frame number into an index within this
				// buffer; the rounding of first and end keeps it between 0 and out.length - 1.
				resampled[k] = out[(int) ((first + k) * 44100 / 16000 - recordFrames)];
			}
			recordFrames += out.length;
			out = resampled;
		}
		return out;
	}
	
	private class OnPcmDataCaller implements Runnable {

		private short[] buffer;

		OnPcmDataCaller(short[] buffer) {
			this.buffer = buffer;
		}

		@Override
		public void run() {
			// Rechecked at run time, so buffers queued before stopRecording are dropped.
			if (mAudioRecordListener != null && isRecording()) {
				// 使用PCM数据
				mAudioRecordListener.onRecordData(buffer, buffer.length);
			}
		}
	}

	public static interface AudioRecordListener {
		public void onRecord(byte[] buffer);
	}

	private static void iSingCBPlayOver(int nStatus) {
	}

	private static void iSingPK_WordEnd_CBFun(int nWrtPos) {

	}

	private static void iSingPK_LineEnd_CBFun(int nMIDITime) {

	}

	private static void iSingPK_MIC_CBFun(int nStatus) {
	}

	// mic和扬声器拔出回调
	private static void HotPlugPullOutCB() {
	}

	/**
	 * *mic和扬声器插入回调值
	 */
	private static void HotPlugPushInCB() {
	}

}
