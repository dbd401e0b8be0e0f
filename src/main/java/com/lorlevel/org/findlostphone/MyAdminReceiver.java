package com.lorlevel.org.findlostphone;

import android.app.admin.DeviceAdminReceiver;

/*
 * This is how the operative system triggers certain actions to
 * notify your application that particular events have happened.
 * In fact, the BroadcastReceiver provides a way for an application 
 * to respond to periodic events and interact
 *  with the environment, making our apps smarter and more flexible. 
 */
public class MyAdminReceiver extends DeviceAdminReceiver
{
	
}
