/*
 * Carries a device id with its new name and place. The empty constructor leaves all three null.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.ProtocolObject;

public class ModifyDevice extends ProtocolObject {

	private static final long serialVersionUID = -2931150774147053463L;
	
	public String devid;
	public String name;
	public String place;
	
	public ModifyDevice(){}
	public ModifyDevice(String devid,String name , String place){
		this.devid = devid;
		this.name = name;
		this.place = place;
	}
	
	@Override
	public String toString() {
		// Prints the name value right after its label with no colon, so a name of Lamp prints as
		// nameLamp.
		return "devid:" + devid + ", name" + name + ", place:" + place;
	}

}
