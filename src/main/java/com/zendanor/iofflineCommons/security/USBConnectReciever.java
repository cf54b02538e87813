/*
 * Starts SecurityService when power is connected or the boot completes; a power disconnection is
 * received but does nothing.
 */
package com.zendanor.iofflineCommons.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class USBConnectReciever extends BroadcastReceiver {

	SecurityService mSecurityService;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)
				|| intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Each matching broadcast queues one more request, and IntentService handles them one
			// at a time.
			context.startService(new Intent(context, SecurityService.class));
		} else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {

		}

	}

}
