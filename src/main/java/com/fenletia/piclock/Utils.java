package com.fenletia.piclock;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/** Helpers that the screens of both generations share. */
public class Utils {

	/** Applies the language chosen in settings (default preference "lang"; "default" = the device's). */
	public static void langInit(Context context) {
		String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("lang", "default");
		Locale locale = lang.equals("default") ? Resources.getSystem().getConfiguration().getLocales().get(0) : new Locale(lang);
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/** Restarts the activity so that a new language takes effect. */
	public static void reload(Activity activity) {
		activity.finish();
		activity.startActivity(activity.getIntent());
	}
}
