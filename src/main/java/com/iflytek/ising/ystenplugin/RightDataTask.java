/*
 * Turns one buffer of 16-bit microphone samples into little-endian bytes and passes them to the
 * writer's addRightData on whichever thread runs the task.
 */
package com.iflytek.ising.ystenplugin;

import com.cmcc.karaoke.utils.ISoundWriter;

class RightDataTask implements Runnable {
    private ISoundWriter mSoundWriter;

    private short[] mRecordData = null;
    private int mCount = 0;
    
    
    public RightDataTask(short[] shortBuffer, int count, ISoundWriter writer) {
        mRecordData = shortBuffer;
        mCount = count;
        mSoundWriter = writer;
    }

    public void run() {
        try {
            if (mSoundWriter != null) {
                byte[] sourceBuffer = short2byte(mRecordData, mCount);
                mSoundWriter.addRightData(sourceBuffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Produces count*2 bytes, with sample i at bytes 2i and 2i+1; count must not exceed
     * sData.length.
     */
    public static byte[] short2byte(short[] sData,int count) {
        byte[] bData = new byte[count*2];
        for(int i=0;i<count;i++){
            byte[] _data = toBytes(sData[i]);
            bData[i<<1] = _data[0];
            bData[(i<<1) + 1] = _data[1];
        }
        return bData;
    }
    
    // Little-endian: low byte first
    private static byte[] toBytes(short s) {
        // s widens to a sign-extended int, and the mask keeps bits 8 to 15, so -2 (0xFFFE) gives
        // 0xFE then 0xFF.
        return new byte[] { (byte) (s & 0xff), (byte) ((s & 0xff00) >> 8) };
    }
    
}
