package com.prirolia.protocol.object.device;

/**
 * Air conditioner of type 0x0a, with energy readings.
 * 
 *
 */
public class AirTypeADevice extends Device {
	
	private static final long serialVersionUID = 1L;
	
	public AirTypeADevice(){
		this.type = DeviceTypeConst.TYPE_AIRCONDITION_A;
	}
	
	/**
	 * 16-bit group code; not the room id in groupid.
	 */
	public int group;
	public int mode;
	/**
	 * Set temperature step; the shown value is temp + 16.
	 */
	public int temp;
	public int speed;
	public int direct;
	public int adirect;
	public int mdirect;
	public int ckhour;
	public int timeon;
	public int timeoff;
	public int keyval;
	public int sysflag;
	public int tmstate7;
	public int tmstate3;
	public int ckminute;
	public int roomtemp;
	/**
	 * Total energy, power, voltage, power factor and current.
	 */
	public float ttpower;
	public float kw;
	public float voltage;
	public float coeff;
	public float current;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append(", group:").append(group);
		builder.append(", mode:").append(mode);
		builder.append(", temp:").append(temp);
		builder.append(", speed:").append(speed);
		builder.append(", direct:").append(direct);
		builder.append(", adirect:").append(adirect);
		builder.append(", mdirect:").append(mdirect);
		builder.append(", ckhour:").append(ckhour);
		builder.append(", timeon:").append(timeon);
		builder.append(", timeoff:").append(timeoff);
		builder.append(", keyval:").append(keyval);
		builder.append(", sysflag:").append(sysflag);
		builder.append(", tmstate7:").append(tmstate7);
		builder.append(", tmstate3:").append(tmstate3);
		builder.append(", ckminute:").append(ckminute);
		builder.append(", roomtemp:").append(roomtemp);
		builder.append(", ttpower:").append(ttpower);
		builder.append(", kw:").append(kw);
		builder.append(", voltage:").append(voltage);
		builder.append(", coeff:").append(coeff);
		builder.append(", current:").append(current);
		return builder.toString();
	}
}
