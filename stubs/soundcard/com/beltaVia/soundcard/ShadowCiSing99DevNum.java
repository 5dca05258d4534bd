// Stand-in for the iSing 1799 USB sound card and its JNI libraries (a device): a Robolectric shadow.
package com.beltaVia.soundcard;

import com.beltaVia.dll.CiSing99DevNum;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CiSing99DevNum.class)
public class ShadowCiSing99DevNum {

	// The card's index from the system property soundcard.index: 0 (plugged in) by default, -1 for no card.
	@Implementation
	protected int getiSing1799SoundCard() {
		return Integer.parseInt(System.getProperty("soundcard.index", "0"));
	}
}
