/*
 * Plays PCM through the sound card's native PCM stream instead of an Android AudioTrack. init
 * takes the shared audio singleton, opens the card and stores rate and channel count; play starts
 * the stream with them, write pushes bytes and mirrors them to a static listener, and stop and
 * release end the stream and close the card. Most calls first check that mAudioDll is set and the
 * card is open, so they do nothing before a successful init.
 */
package com.iflytek.ising.ystenplugin;

import android.util.Log;

import com.cmcc.karaoke.plugin.IAudioTrack;
import com.cmcc.karaoke.utils.AudioTrackChannel;
import com.beltaVia.dll.CiSing99AudioDll;

import java.util.Arrays;

public class AudioTracker implements IAudioTrack{
    /**
     * Static, so one listener sees writes from every instance.
     */
    private static IAudioListener sAudioListener = null;
    private CiSing99AudioDll mAudioDll;
    private SoundCardManager soundCardManager = null;
    private boolean isPaused = false;
    private int sampleRateInHz;
    private int channelCount;

    @Override
    public void play() {
        if (null != mAudioDll && soundCardManager.isOpened()) {
            if (isPaused) {
                isPaused = false;
            }
            mAudioDll.iSingStartPCMStream(sampleRateInHz,channelCount);
        }
    }

    @Override
    public void pause() {
        if (null != mAudioDll && soundCardManager.isOpened()) {
            // Only records the state; the native stream is left untouched.
            isPaused = true;
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void stop() {
        if (null != mAudioDll && soundCardManager.isOpened()) {
            mAudioDll.iSingStopPCMStream();
        }
    }

    @Override
    public void release() {
        // Closes the card and nulls both fields, so later calls fail the null check on mAudioDll
        // and do nothing.
        if (null != mAudioDll && soundCardManager.isOpened()) {
            mAudioDll.DestroyDllForPlayer();
            mAudioDll = null;
            soundCardManager.close();
            soundCardManager = null;
        }
    }

    @Override
    public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        if (null != mAudioDll && soundCardManager.isOpened()) {
            // With offset 0 the array itself is passed with sizeInBytes as its length; otherwise
            // the slice is copied so native code reads from index 0, e.g. offset 100 and size 400
            // copy bytes 100 to 499. The listener still gets the caller's array and offset.
            mAudioDll.iSingWritePCMStream(offsetInBytes == 0 ? audioData
                    : Arrays.copyOfRange(audioData, offsetInBytes, offsetInBytes + sizeInBytes), sizeInBytes);
            if (sAudioListener != null) {
                sAudioListener.onPcmWrite(audioData, offsetInBytes, sizeInBytes);
            }
        } else {
            // Reports nothing written when the card is not ready.
            sizeInBytes = 0;
        }
        return sizeInBytes;
    }

    @Override
    public int setStereoVolume(float leftGain, float rightGain) {
        if (soundCardManager.isOpened()) {
            // Averages both gains and scales to a percentage: 1.0 and 0.5 give 75.
            CiSing99AudioDll.getInstance().iSingSetVolume((int) (((leftGain + rightGain) * 100) / 2));
        }
        return 0; // always return success
    }

    @Override
    public void init(int streamType, int sampleRateInHz, int channelConfig, int audioFormat,
                     int bufferSizeInBytes, int mode, int sessionId){
        // Only logged; setup continues with the given rate.
        if(sampleRateInHz != SoundCardManager.DEFAULT_SAMPLE_RATE){
            Log.e("YST_PLUGIN","wrong sample rate: " + sampleRateInHz + ". only support: 44100");
        }
        mAudioDll = CiSing99AudioDll.getInstance();
        soundCardManager = SoundCardManager.getInstance();
        // On failure this returns before the rate and channel count are stored, leaving both 0 for
        // play.
        if ((null != mAudioDll && mAudioDll.initDllForPlayer() < 0) || !soundCardManager.open()) {
            return;
        }
        this.sampleRateInHz = sampleRateInHz;
        this.channelCount = AudioTrackChannel.getChannelCount(channelConfig);
    }

    public static void setAudioListener(IAudioListener audioListener) {
        sAudioListener = audioListener;
    }

    public interface IAudioListener {
        void onPcmWrite(byte[] audioData, int offsetInBytes, int sizeInBytes);
    }
}
