/*
 * Empty device admin receiver whose component name identifies the admin in DevicePolicyManager
 * calls.
 */
package com.obvetia.org.findlostphone;

import android.app.admin.DeviceAdminReceiver;

public class MyAdminReceiver extends DeviceAdminReceiver{
}
