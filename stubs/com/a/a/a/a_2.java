// Stand-in for the hidden telephony interface ITelephony (imported under its obfuscated name com.a.a.a.a_2),
// which the platform hands out through TelephonyManager.getITelephony(). Only the call the app makes.
package com.a.a.a;

public interface a_2 {

    /** Hangs up the current call; true when a call was ended. */
    boolean endCall();
}
