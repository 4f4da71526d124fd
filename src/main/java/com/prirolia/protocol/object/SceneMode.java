/*
 * Describes a scene mode by string id and name and int order and imageno, printed in parentheses;
 * the no-argument constructor leaves every field at its default.
 */
package com.prirolia.protocol.object;

public class SceneMode extends ProtocolObject {
	private static final long serialVersionUID = -4391037094713957096L;
	
	public SceneMode() { }
	
	/**
	 * order comes before imageno and both are ints, so swapping the arguments compiles but
	 * misplaces the values.
	 */
	public SceneMode(String id, int order, int imageno, String name) {
		this.id = id;
        this.imageno = imageno;
        this.name = name;
        this.order = order;
	}
	
	public String  id;
	public int order;
	public int imageno;
	public String  name;
    
    @Override
    public String toString() {
	    StringBuilder builder = new StringBuilder();
	    builder.append("(");
	    builder.append("id:").append(id);
	    builder.append(", order:").append(order);
	    builder.append(", imageno:").append(imageno);
	    builder.append(", name:").append(name);
	    builder.append(")");
	    return builder.toString();
    }
}
