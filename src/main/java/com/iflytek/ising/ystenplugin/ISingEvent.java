/*
 * Drives karaoke microphone recording on top of the shared audio singleton and sound card. prepare
 * prepares any mix recorder, sets up recording at the default rate, opens the card, applies fixed
 * audio settings and installs one listener that fans each mono buffer out to the registered
 * listeners after dropping a fixed number of leading samples. setMixOutputFile must come before
 * prepare for the mix recorder to be prepared and to receive data. start, stop, pause and resume
 * flip the singleton's recording flag and forward to the mix recorder; release detaches and tears
 * everything down.
 */
package com.iflytek.ising.ystenplugin;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.cmcc.karaoke.plugin.IKaraoke;
import com.cmcc.karaoke.plugin.callback.MicrophoneDataListener;
import com.cmcc.karaoke.utils.PathUtils;
import com.beltaVia.dll.CiSing99AudioDll;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ISingEvent implements IKaraoke {
    private CiSing99AudioDll mAudioRecord;
    private SoundCardManager soundCardManager = null;
    MixRecorder mixRecorder = null;
    private List<MicrophoneDataListener> mMICListeners = new ArrayList<>();
    /**
     * isFirst loads the skip count on the first delivered buffer; mOffsetCount then holds samples
     * still to drop, and -1 means dropping is done.
     */
    private boolean isFirst = true;
    private int mOffsetCount = 0;

    public ISingEvent() {
        super();
        mAudioRecord = CiSing99AudioDll.getInstance();
        soundCardManager = SoundCardManager.getInstance();
    }

    @Override
    public void start() {
        //提供调用，增加判断，防止出现多次调用情况
        if (!mAudioRecord.isRecording()) {
            if (mAudioRecord.IsInitialize() && soundCardManager.isOpened()) {
                mAudioRecord.startRecording();
            }
            if (mixRecorder != null) {
                mixRecorder.start();
            }
        }
    }

    @Override
    public void stop() {
        mAudioRecord.stopRecording();
        if (mixRecorder != null) {
            mixRecorder.stop();
        }
    }

    @Override
    public void resume() {
        // Unlike start, this does not check initialization or the card.
        mAudioRecord.startRecording();
        if (mixRecorder != null) {
            mixRecorder.resume();
        }
    }

    @Override
    public void pause() {
        mAudioRecord.stopRecording();
        if (mixRecorder != null) {
            mixRecorder.pause();
        }
    }

    @Override
    public void prepare() {
        Log.d("pluginlog","prepare");
        // Only set when setMixOutputFile ran earlier.
        if (mixRecorder != null) {
            mixRecorder.prepare();
        }
        // On failure no settings are applied and no listener is installed, so registered listeners
        // receive nothing.
        if (mAudioRecord.initDllForRecord(SoundCardManager.DEFAULT_SAMPLE_RATE) < 0 || !soundCardManager.open()) {
            return;
        }
        audioParameterSet();
        mAudioRecord.setAudioRecordLis(new MicrophoneDataListener() {
            @Override
            public void onRecordData(short[] data, int count) {
                // The skip runs inside the loop, and with no listeners nothing is counted.
                // Example: 12000 left and count 372 drops the buffer for every listener via break;
                // with 100 left, the first listener gets samples 100 to 371, and data is replaced
                // so later listeners get the same trimmed array. When the count equals what is
                // left, an empty array is delivered.
                for (MicrophoneDataListener listener : mMICListeners) {
                    // 首次回调时跳过开头的一段样本
                    if (isFirst) {
                        mOffsetCount = 13230;
                        isFirst = false;
                    }
                    if (mOffsetCount > count) {
                        mOffsetCount = mOffsetCount - count;
                        break;
                    } else if (mOffsetCount >= 0) {
                        short[] tempdata = new short[count - mOffsetCount];
                        System.arraycopy(data, mOffsetCount,
                                tempdata, 0, tempdata.length);
                        mOffsetCount = -1;
                        data = tempdata;
                        count = tempdata.length;
                        listener.onRecordData(tempdata, tempdata.length);
                    } else {
                        listener.onRecordData(data, count);
                    }
                }
            }
        });
    }

    @Override
    public void release() {
        // The listener is cleared first so no callback walks the list while it is emptied.
        mAudioRecord.setAudioRecordLis(null);
        if (mAudioRecord != null) {
            mAudioRecord.DestroyDllForRecord();
        }
        mAudioRecord = null;
        soundCardManager.close();
        soundCardManager = null;
        mMICListeners.clear();
        if (mixRecorder != null) {
            mixRecorder.release();
        }
    }


    @Override
    public void setMixOutputFile(String destPath) {
        // The mix recorder gets a temp path derived from destPath and joins the listener list, so
        // it receives the trimmed buffers.
        String tempPath = PathUtils.getTempPath(destPath);
        mixRecorder = new MixRecorder();
        mixRecorder.setMixOutputFile(tempPath,destPath);
        mMICListeners.add(mixRecorder);
    }

    @Override
    public int getMicrophoneSampleRate() {
        return SoundCardManager.DEFAULT_SAMPLE_RATE;
    }

    @Override
    public int getMixSampleRate() {
        return SoundCardManager.DEFAULT_SAMPLE_RATE;
    }

    /**
     * Fixed settings applied after the card opens in prepare.
     */
    private void audioParameterSet() {
        iSingSetEnableMuteMic(0);
        iSingSetPlayVol(100);

        iSingSetMelodyVolume(40);
        MicSetVolume(80);
        SetMicGain(40);
        iSingSetTempo(100);
        iSingSetKey(0);
        iSingSetDrumPower(150);
    }


    /**
     * Each wrapper forwards only while the card is open and silently does nothing otherwise.
     */
    public void iSingSetEnableMuteMic(int iMute) {
        if (mAudioRecord != null && soundCardManager.isOpened()) {
            mAudioRecord.iSingSetEnableMuteMic(iMute);
        }
    }

    public void iSingSetPlayVol(int v) {
        if (mAudioRecord != null && soundCardManager.isOpened()) {
            mAudioRecord.SetPlayVol(v);
        }
    }

    public void iSingSetVolume(int v) {
        if (mAudioRecord != null && soundCardManager.isOpened()) {
            mAudioRecord.iSingSetVolume(v);
        }
    }

    public void SetMicGain(int nMicGain) {
        if (mAudioRecord != null && soundCardManager.isOpened()) {
            mAudioRecord.SetMicGain(nMicGain);
        }
    }

    public void MicSetVolume(int volume) {
        if (mAudioRecord != null && soundCardManager.isOpened()) {
            mAudioRecord.MicSetVolume(volume);
        }
    }

    public void iSingSetMelodyVolume(int nDelta) {
        if (mAudioRecord != null && soundCardManager.isOpened()) {
            mAudioRecord.iSingSetMelodyVolume(nDelta);
        }
    }

    public void iSingSetTempo(int ntempo) {
        if (mAudioRecord != null && soundCardManager.isOpened()) {
            mAudioRecord.iSingSetTempo(ntempo);
        }
    }

    public void iSingSetKey(int midiKey) {
        if (mAudioRecord != null && soundCardManager.isOpened()) {
            mAudioRecord.iSingSetKey(midiKey);
        }
    }

    public void iSingSetDrumPower(int nPower) {
        if (mAudioRecord != null && soundCardManager.isOpened()) {
            mAudioRecord.iSingSetDrumPower(nPower);
        }
    }

    @Override
    public void setMicrophoneDataListener(MicrophoneDataListener lis) {
        // null is ignored; adding the same listener twice delivers each buffer to it twice.
        if (lis != null) {
            mMICListeners.add(lis);
        }
    }

}
