// Stand-in for the CMCC karaoke app's SDK (the host that loads this plugin): only the members the plugin uses.
// The host encodes the mix at bitRate; this stand-in writes it as plain WAV.
package com.cmcc.karaoke.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// Keeps the song (left) and the voice (right), both mono 16-bit little-endian PCM, in two temp
// files while started; stop() mixes them sample by sample into a WAV file and deletes the temp files.
public class SoundWriter implements ISoundWriter {
    private final File mLeftFile;
    private final File mRightFile;
    private final File mMixFile;
    private final int mChannels;
    private final int mSampleRate;
    private final int mBitsPerSample;
    private OutputStream mLeft;
    private OutputStream mRight;

    public SoundWriter(String leftPcmPath, String rightPcmPath, int bitRate, int channels,
                       int sampleRate, int bitsPerSample, String mixPath) {
        mLeftFile = new File(leftPcmPath);
        mRightFile = new File(rightPcmPath);
        mMixFile = new File(mixPath);
        mChannels = channels;
        mSampleRate = sampleRate;
        mBitsPerSample = bitsPerSample;
    }

    public synchronized void start() {
        try {
            mLeft = new BufferedOutputStream(new FileOutputStream(mLeftFile));
            mRight = new BufferedOutputStream(new FileOutputStream(mRightFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized void addLeftData(byte[] data) {
        append(mLeft, data);
    }

    @Override
    public synchronized void addRightData(byte[] data) {
        append(mRight, data);
    }

    private static void append(OutputStream out, byte[] data) {
        if (out == null) {
            return;
        }
        try {
            out.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void stop() {
        if (mLeft == null) {
            return;
        }
        try {
            mLeft.close();
            mRight.close();
            mLeft = null;
            mRight = null;
            byte[] left = Files.readAllBytes(mLeftFile.toPath());
            byte[] right = Files.readAllBytes(mRightFile.toPath());
            int dataLength = Math.max(left.length, right.length) / 2 * 2;
            ByteBuffer wav = ByteBuffer.allocate(44 + dataLength).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                    .putShort((short) 1).putShort((short) mChannels).putInt(mSampleRate)
                    .putInt(mSampleRate * mChannels * mBitsPerSample / 8)
                    .putShort((short) (mChannels * mBitsPerSample / 8)).putShort((short) mBitsPerSample)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
            for (int i = 0; i < dataLength; i += 2) {
                int sum = sample(left, i) + sample(right, i);
                wav.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum)));
            }
            Files.write(mMixFile.toPath(), wav.array());
            mLeftFile.delete();
            mRightFile.delete();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The 16-bit sample at byte offset i, silence past the end.
    private static int sample(byte[] pcm, int i) {
        return i + 1 < pcm.length ? (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) : 0;
    }
}
