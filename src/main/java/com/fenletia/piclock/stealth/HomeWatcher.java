/*
 * Turns the system's close-system-dialogs broadcast into listener calls while watching: the
 * "homekey" reason calls onHomePressed and the "recentapps" reason calls onHomeLongPressed.
 * startWatch registers one inner receiver with the context and stopWatch unregisters it. mReceiver
 * is the only state the two share, so a repeated call of either does nothing. The listener can be
 * set or replaced at any time, since the receiver reads it on each broadcast.
 */
package com.fenletia.piclock.stealth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/** Reports the Home key (and the Recents key, as a long press) while it watches. */
public class HomeWatcher {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private final Context mContext;
	private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	private OnHomePressedListener mListener;
	private InnerReceiver mReceiver;

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		if (mReceiver != null) return;
		mReceiver = new InnerReceiver();
		// From Android 13 (TIRAMISU) a receiver registered at runtime takes an explicit export
		// flag; here it is exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, mFilter);
		}
	}

	public void stopWatch() {
		if (mReceiver == null) return;
		mContext.unregisterReceiver(mReceiver);
		mReceiver = null;
	}

	private class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// A broadcast without a reason, or one that comes before a listener is set, is
			// dropped; reasons other than the two below are ignored.
			if (reason == null || mListener == null) return;
			if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
				mListener.onHomePressed();
			} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
				mListener.onHomeLongPressed();
			}
		}
	}
}
