// Stand-in for the hidden telephony interface ITelephony, which the platform hands out through
// TelephonyManager.getITelephony(). It is named com.a.a.a.a_2 here: the host's own ITelephony has no endCall,
// and a class of that full name would clash with it. Only the call the app makes.
package com.a.a.a;

public interface a_2 {

    /** Hangs up the current call; true when a call was ended. */
    boolean endCall();
}
