/*
 * Receives microphone samples through onRecordData and playback PCM through onPcmWrite. Each chunk
 * is queued on its own single-thread executor, so each stream reaches the shared SoundWriter in
 * arrival order without blocking the caller. setMixOutputFile must run first because it creates
 * both executors, registers this object with AudioTracker and builds the writer. start and stop
 * then drive the writer.
 */
package com.iflytek.ising.ystenplugin;

import android.annotation.TargetApi;
import android.os.Build;

import com.cmcc.karaoke.plugin.callback.MicrophoneDataListener;
import com.cmcc.karaoke.utils.SoundWriter;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MixRecorder implements IMixRecorder,MicrophoneDataListener,AudioTracker.IAudioListener{

	/**
	 * Held by both callbacks around their check-then-submit on the executors.
	 */
	Object threadPoolLock = new Object();
	private ExecutorService mRecordExecutorService = null;
	private ExecutorService mAudioExecutorService = null;
	private SoundWriter mSoundWriter;
	@Override
	public void start() {
		mSoundWriter.start();
	}

	@Override
	public void stop() {
		if(mRecordExecutorService!=null){
			mRecordExecutorService.shutdownNow();
		}
		if(mAudioExecutorService!=null){
			mAudioExecutorService.shutdownNow();
		}
		// Assumes setMixOutputFile ran; otherwise mSoundWriter is null here and in start.
		mSoundWriter.stop();
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void prepare() {
	}

	@Override
	public void release() {
		AudioTracker.setAudioListener(null);
	}

	@Override
	public void setMixOutputFile(String tmpPath, String mixPath) {
		mRecordExecutorService = Executors.newSingleThreadExecutor();
		mAudioExecutorService = Executors.newSingleThreadExecutor();
		AudioTracker.setAudioListener(this);
		// tmpPath is joined directly to the file names, so it needs a trailing separator for both
		// files to land inside that directory.
		mSoundWriter = new SoundWriter(tmpPath+"audio.pcm",tmpPath+"record.pcm", 64000, 1, SoundCardManager.DEFAULT_SAMPLE_RATE, 16, mixPath);
	}

	@Override
	public void onRecordData(short[] shortBuffer, int count) {
        synchronized (threadPoolLock) {
        	// After stop has shut the executor down, incoming data is dropped here instead of
        	// being queued.
        	if(mRecordExecutorService!=null&&!mRecordExecutorService.isShutdown()){
        		mRecordExecutorService.execute(new RightDataTask(shortBuffer,count,mSoundWriter));
        	}
		}
	}

	@Override
	public void onPcmWrite(byte pcmData[],int offset,int length) {
		
		synchronized (threadPoolLock) {
			if(mAudioExecutorService!=null&&!mAudioExecutorService.isShutdown()){
				// Copies only the requested slice so the queued task owns its bytes; offset 100
				// with length 50 copies bytes 100 to 149.
				byte[] b = Arrays.copyOfRange(pcmData, offset, offset + length);
				mAudioExecutorService.execute(new LeftDataTask(b, length,mSoundWriter));
			}
		}
		
	}

}
