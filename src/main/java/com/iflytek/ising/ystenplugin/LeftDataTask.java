/*
 * Runnable that keeps only the left channel of interleaved 16-bit stereo PCM bytes and hands the
 * result to a sound writer, logging any failure.
 */
package com.iflytek.ising.ystenplugin;

import com.cmcc.karaoke.utils.ISoundWriter;

import java.nio.ByteBuffer;

class LeftDataTask implements  Runnable{
    /**
     * Constant false, so the branch that copies each left sample unchanged always runs.
     */
    private static final boolean MIX_ORIGINAL_TRACK = false;
    private ISoundWriter mSoundWriter;
    private byte[] mPcmData = null;
    private int mLength = 0;
    public LeftDataTask(byte[] data, int len, ISoundWriter soundWriter) {
        mPcmData = data;
        mLength = len;
        mSoundWriter = soundWriter;
    }

    @Override
    public void run() {
        try {
            if(mSoundWriter != null){
                ByteBuffer temp = convert2Mono(mPcmData, mLength);
                // array() returns the whole backing array whatever position and limit are; it is
                // exactly filled, two bytes per frame.
                temp.flip();
                byte[] data = temp.array();
                mSoundWriter.addLeftData(data);
                temp.clear();
            }
        } catch (Exception exp) {
            // Printed and not rethrown, so the thread running the task carries on.
            exp.printStackTrace();
        }
    }

    private ByteBuffer convert2Mono(byte[] data, int length) {
        int len = length;
        // Drops a trailing partial frame: 1030 bytes become 1028, which yield 514 output bytes.
        if (length % 4 != 0) {
            len -= length % 4;
        }
        ByteBuffer bf = ByteBuffer.allocate(len / 2);
        // 只保留每帧的左声道样本
        for (int i = 0; i < len; i += 4) {
            if (MIX_ORIGINAL_TRACK) {
        	bf.put((byte)(data[i] * 0.5f));
        	bf.put((byte)(data[i+1] * 0.5f));
            } else {
        	//音轨分开
        	bf.put(data[i]);
        	bf.put(data[i+1]);
            }
        }
        return bf;
    }
}
