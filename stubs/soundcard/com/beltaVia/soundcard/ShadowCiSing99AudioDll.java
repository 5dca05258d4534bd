// Stand-in for the iSing 1799 USB sound card and its JNI libraries (a device): a Robolectric shadow.
// The speaker appends to the file named by the system property soundcard.speaker, the microphone
// reads from the one named by soundcard.mic: raw 16-bit little-endian stereo PCM at 44100 Hz, both optional.
package com.beltaVia.soundcard;

import com.beltaVia.dll.CiSing99AudioDll;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Implements(CiSing99AudioDll.class)
public class ShadowCiSing99AudioDll {
	// The last values that the plugin set on the card.
	public static int volume, micVolume, roomMode;

	private static OutputStream speaker;
	private static InputStream mic;
	private static int rate = 44100, channels = 2;

	@Implementation
	protected static String iSingGetVersion() {
		return "iSing 1799 sound card stand-in";
	}

	@Implementation
	protected int iSingOpenAudioOutput2(int nMode, int whichAoSel) throws IOException {
		String speakerPath = System.getProperty("soundcard.speaker");
		String micPath = System.getProperty("soundcard.mic");
		speaker = speakerPath == null ? null : new FileOutputStream(speakerPath, true);
		mic = micPath == null ? null : new FileInputStream(micPath);
		return 1;
	}

	@Implementation
	protected int iSingCloseAudioOutput() throws IOException {
		if (speaker != null) speaker.close();
		if (mic != null) mic.close();
		speaker = null;
		mic = null;
		return 0;
	}

	@Implementation
	protected int iSingStartPCMStream(int nRate, int nChan) {
		rate = nRate;
		channels = nChan;
		return 0;
	}

	// Plays the bytes, captures as many from the microphone and hands them to the plugin as the
	// card's driver does, then takes the time that they take to play.
	@Implementation
	protected int iSingWritePCMStream(byte[] abData, int nLen) throws IOException, InterruptedException {
		if (speaker != null) speaker.write(abData, 0, nLen);
		byte[] captured = new byte[nLen];
		if (mic != null) mic.readNBytes(captured, 0, nLen);
		ReflectionHelpers.callStaticMethod(CiSing99AudioDll.class, "iSingSendPCMData",
				ClassParameter.from(byte[].class, captured), ClassParameter.from(int.class, nLen));
		Thread.sleep(nLen * 1000L / (rate * channels * 2));
		return nLen;
	}

	@Implementation
	protected int iSingSetVolume(int v) {
		volume = v;
		return 0;
	}

	@Implementation
	protected int SetMicVol(int v) {
		micVolume = v;
		return 0;
	}

	@Implementation
	protected int MicSetRoomMode(int type) {
		roomMode = type;
		return 0;
	}
}
