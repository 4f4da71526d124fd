/*
 * Wraps one string as a serializable protocol object whose text form is exactly that string.
 */
package com.prirolia.protocol.history.object;

import com.prirolia.protocol.object.ProtocolObject;

public class AdditionalInfo extends ProtocolObject {
    public String infoJ;
    
    public AdditionalInfo(String infoJ) {
        this.infoJ = infoJ;
    }

    @Override
    public String toString() {
        return infoJ;
    }

}
