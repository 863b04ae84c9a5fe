package com.easemob;

/**
 * Stand-in for the IM SDK's connection listener: told when the IM connection comes up or drops.
 */
public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
