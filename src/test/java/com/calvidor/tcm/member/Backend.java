/*
 * Starts one StandInServer lazily for the JVM and writes its URL into the app's connection
 * preference. Tests call pointAppAt before building activities, so screens read that URL. await
 * turns asynchronous answers into blocking waits by running Robolectric's paused main looper.
 */
package com.calvidor.tcm.member;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calvidor.tcm.member.mode.ConfigConstants;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Test support: one stand-in backend for the whole test run, the connection setting that points the
 * app at it, and waiting for answers that arrive on the main looper.
 */
public final class Backend {

	private static StandInServer server;

	private Backend() {
	}

	public static synchronized StandInServer server() {
		// Synchronized lazy start, so every caller shares one instance. Nothing here stops it.
		if (server == null) {
			server = StandInServer.start();
		}
		return server;
	}

	/** Saves the stand-in's address as the connection setting, as a user's setting would be. */
	public static StandInServer pointAppAt(Context context) {
		// commit writes synchronously, so the setting is stored before this returns and before any
		// activity reads it.
		context.getSharedPreferences(ConfigConstants.CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(ConfigConstants.CONFIG_KEY, server().url()).commit();
		return server();
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void await(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					// fail throws AssertionError, which the first catch rethrows unchanged. Only
					// checked exceptions from the condition get wrapped.
					fail("timed out waiting for " + what);
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// One more idle after the condition holds runs whatever the last answer posted, so
			// follow-up UI work is done when await returns.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException | AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
