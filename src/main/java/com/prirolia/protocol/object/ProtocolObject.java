/*
 * Serializable base for protocol objects, with a fixed serial version so serialized forms still
 * match after recompiling.
 */
package com.prirolia.protocol.object;

import java.io.Serializable;

public class ProtocolObject implements Serializable{
    
	private static final long serialVersionUID = 7541115204633316662L;
    
}
