/*
 * Camera device record: the Device fields plus the camera's serial, password, Wi-Fi and IP
 * settings, frame rate and picture quality, with the type code set in the constructor.
 */
package com.prirolia.protocol.object.device;

/**
 * Camera (type 0xff).
 * 
 *
 */
public class CameraDevice extends Device {
	
	private static final long serialVersionUID = 1L;
	
	public CameraDevice(){
		this.type = DeviceTypeConst.TYPE_CAMERA;
	}
	
	public String sn;
	public String pwd;
	public String wifi_ssid;
	public String wifi_psk;
	public String wifi_pwd;
	public String net_ip;
	public String net_mask;
	public String net_getway;
	public String net_dns;
	public int fps;
	public int quality;
	
	@Override
	public String toString() {
		// Starts from the base fields so the camera's fields follow them; pwd and wifi_pwd are not
		// appended.
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append(", sn:").append(sn);
		builder.append(", wifi_ssid:").append(wifi_ssid);
		builder.append(", wifi_psk:").append(wifi_psk);
		builder.append(", net_ip:").append(net_ip);
		builder.append(", net_mask:").append(net_mask);
		builder.append(", net_getway:").append(net_getway);
		builder.append(", net_dns:").append(net_dns);
		builder.append(", fps:").append(fps);
		builder.append(", quality:").append(quality);
		return builder.toString();
	}
}
