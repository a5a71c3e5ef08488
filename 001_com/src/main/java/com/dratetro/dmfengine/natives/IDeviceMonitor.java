/*
 * Declares init and stop calls plus a query for the current DeviceStatus.
 */
package com.dratetro.dmfengine.natives;

import com.dratetro.dmfengine.appdata.amamediafolder.DeviceStatus;

public interface IDeviceMonitor {
	boolean init();
	boolean stop();
	DeviceStatus getDeviceStatus();
}
