package com.fenrino.p25.model;

/**
 * A Bluetooth device found by a scan. The name stays empty when the device reports none, so a list
 * row never shows "null" for it. singleintension holds the signal strength (RSSI) as text.
 */
public class BDevice {

	private String devicename = "";
	private String devicemac;
	private String singleintension;

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getDevicemac() {
		return devicemac;
	}

	public void setDevicemac(String devicemac) {
		this.devicemac = devicemac;
	}

	public void setSingleintension(String singleintension) {
		this.singleintension = singleintension;
	}
}
