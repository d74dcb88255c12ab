package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.util.EMLog;

/**
 * 状态变化
 */
class StateChangeHandler extends Handler{
	final EMCallManager outer;
	
	/**
	 * Messages are handled on the given looper's thread.
	 */
	StateChangeHandler(EMCallManager manager, Looper loop) {
		super(loop);
		this.outer = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be a Pair of CallState and CallError; any other type throws
		// ClassCastException, and null fails reading first.
		Pair<CallState, CallError> statePair = (Pair<CallState, CallError>) msg.obj;
		CallState state = statePair.first;
		CallError error = statePair.second;
		EMLog.d("EMCallManager", "stateChangeHandler handleMessage BEGIN ---- state:" + state);
		// Runs before handleCallStateChange, with the same state and error.
		EMCallManager._access$100(outer, state, error);
		outer.handleCallStateChange(state, error);
		EMLog.d("EMCallManager", "stateChangeHandler handleMessage  END  ----");
	}
}
