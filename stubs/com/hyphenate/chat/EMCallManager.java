/*
 * Stand-in for the Hyphenate chat SDK's EMCallManager (com.hyphenate.chat), which can't be had here:
 * the state of a voice/video call (the app places no calls). Only the project's StateChangeHandler
 * calls it: first _access$100, which records the state, then handleCallStateChange, which logs it.
 */
package com.hyphenate.chat;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.util.EMLog;

public class EMCallManager {
    private CallState callState = CallState.DISCONNECTED;

    static void _access$100(EMCallManager manager, CallState state, CallError error) {
        manager.callState = state;
    }

    void handleCallStateChange(CallState state, CallError error) {
        EMLog.d("EMCallManager", "call state " + callState + ", error " + error);
    }
}
