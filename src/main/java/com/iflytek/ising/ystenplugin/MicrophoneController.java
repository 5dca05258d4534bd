/*
 * Exposes microphone count, volume and reverb mode by forwarding to the shared audio singleton
 * while the sound card is open.
 */
package com.iflytek.ising.ystenplugin;

import com.cmcc.karaoke.plugin.IMicrophone;
import com.cmcc.karaoke.plugin.callback.MicrophoneChangeListener;
import com.beltaVia.dll.CiSing99AudioDll;

public class MicrophoneController implements IMicrophone {
    private CiSing99AudioDll mAudioRecord;
    private SoundCardManager soundCardManager = null;
    public MicrophoneController(){
        mAudioRecord = CiSing99AudioDll.getInstance();
        soundCardManager = SoundCardManager.getInstance();
    }
    @Override
    public int getMicCount() {
        // Reports two microphones while the card is connected and none otherwise.
        return soundCardManager.isConnected() ? 2 : 0;
    }

    @Override
    public void setMicVolume(float vol) {
        if (mAudioRecord != null && soundCardManager.isOpened()) {
            // Scales to a percentage and truncates: 0.755 gives 75.
            int micVol = (int) (100 * vol);
            mAudioRecord.SetMicVol(micVol);
        }
    }

    @Override
    public void setMicrophoneChangeListener(MicrophoneChangeListener listener) {
    }
    int curMicSetRoomMode;
    @Override
    public void setReverbMode(int mode) {
        if (mAudioRecord != null && soundCardManager.isOpened()) {
                // The mode is forwarded unchanged.
                mAudioRecord.MicSetRoomMode(mode);
        }
    }
}
