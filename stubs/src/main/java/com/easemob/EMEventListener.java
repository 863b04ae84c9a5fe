package com.easemob;

/**
 * Stand-in for the IM SDK's event listener (new messages and the other chat events).
 */
public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
