/*
 * Whenever this receiver gets a broadcast, it creates an ad controller with the notification
 * section id and asks it to load a notification, without inspecting the intent.
 */
package msl.fifteen.wallpapers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Leadbolt.AdController;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String leadbolt_notify_id = "LEADBOLT_NOTIFY_ID";	
		AdController mycontroller = new AdController(context, leadbolt_notify_id);
		mycontroller.loadNotification();
	}
	
}
