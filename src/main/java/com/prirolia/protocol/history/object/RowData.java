/*
 * Serializable protocol object type with no fields of its own beyond a fixed serial version.
 */
package com.prirolia.protocol.history.object;

import com.prirolia.protocol.object.ProtocolObject;

public class RowData extends ProtocolObject {

    private static final long serialVersionUID = 1L;
    
}
