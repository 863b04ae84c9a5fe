/*
 * Detects whether the device reports MIUI UI version V6 or V7 by running the getprop shell
 * command, and can make an activity's status bar transparent with dark text through reflection on
 * MIUI window classes. isCheckMiuiV6OrV7 relies on getSystemProperty, which returns the first
 * output line of the command, or null when reading fails or there is no output.
 * setImmerseStatusBar stands alone: every reflection failure it catches is only printed, so the
 * activity is left as it was.
 */
package com.calvidor.tcm.member.util;

import android.app.Activity;
import android.util.Log;
import android.view.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MiuiUtil {
	protected static final String TAG = "MiuiUtil";
	
	private static final String MIUI_VERSION_NAME = "ro.miui.ui.version.name";
	
	public static boolean isCheckMiuiV6OrV7() 
	{
		String value = getSystemProperty();
		
		// Only the exact strings V6, v6, V7 or v7 pass, so "V8" or "V6 " with a trailing space
		// returns false; the null check covers the command failing.
		if(value != null && !value.equals("") && (value.equals("V6") || value.equals("v6") 
				|| value.equals("V7") || value.equals("v7")))
		{
			return true;
		}
		return false;
	}
	
	private static String getSystemProperty() 
	{
		String line = null;
		BufferedReader input = null;
		try {
			// Runs a separate getprop process and reads only the first line of its standard
			// output; readLine gives null if the process prints nothing.
			java.lang.Process p = Runtime.getRuntime().exec("getprop " + MIUI_VERSION_NAME);
		    input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
		    line = input.readLine();
		    input.close();
		} catch (IOException ex) {
		    Log.e(TAG, "Unable to read sysprop " + MIUI_VERSION_NAME, ex);
		} finally {
		    // The finally block closes the reader even when readLine throws.
		    if (input != null) {
		        try {
		            input.close();
		        } 
		        catch (IOException e) {
		            Log.e(TAG, "Exception while closing InputStream", e);
		        }
		    }
		}
		return line;
	}
	
	public static void setImmerseStatusBar(Activity activity){
		//使用反射
		Window window = activity.getWindow();
		Class<? extends Window> clazz = window.getClass();
		Class<?> lpClass;
		try {
			
			lpClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = lpClass.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
			// Both flags are static fields, so the object passed to getInt is ignored.
			int flagTransparent = field.getInt(lpClass);
			int flagDarkMode = lpClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(lpClass);
	        // setExtraFlags is looked up on the window's runtime class; if that class has no such
	        // method, NoSuchMethodException is caught below and neither call is made.
	        Method extraFlagField =  clazz.getMethod("setExtraFlags",int.class,int.class);
	        int visibility = flagTransparent;
	        //状态栏透明
	        extraFlagField.invoke(window,visibility,visibility);
	        //状态栏透明且字体改成深色
	        extraFlagField.invoke(window,visibility | flagDarkMode,visibility|flagDarkMode);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
    }
}
