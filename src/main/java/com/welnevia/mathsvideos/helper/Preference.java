/*
 * Static helpers that save and read booleans in the PREFS_NAME store. The constructor must run
 * once to set the shared context before either helper is called. A key that was never saved reads
 * as false.
 */
package com.welnevia.mathsvideos.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference
{

	public static Context context;

	public Preference(Context _context)
	{
		Preference.context = _context;
	}

	public static void saveBooleanPreference(String preferenceName, boolean value)
	{
		SharedPreferences settings = context.getSharedPreferences(
				Config.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(preferenceName, value);
		editor.commit();

	}

	public static boolean loadBooleanPreference(String preferenceName)
	{
		SharedPreferences settings = context.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(preferenceName, false);

	}

}
