/*
 * Gathers the parameters of a history query into public fields, all passed through one
 * ten-argument constructor, and prints every one of them as comma-separated label:value pairs.
 */
package com.prirolia.protocol.object;

public class QueryHistory extends ProtocolObject {
	private static final long serialVersionUID = 1L;

    /**
     * Arguments go in the order id, start, end, group, page, pagesize, func, desc, tzone,
     * datatype; several neighbouring ones share a type, so a swapped pair still compiles but
     * stores the wrong values.
     */
    public QueryHistory(String id,String start,String end,String group,int page,int pagesize,String func,boolean desc,int tzone,String datatype) {
		this.id=id;this.start=start;this.end=end;this.group=group;this.page=page;this.pagesize=pagesize;
		this.func=func;this.desc=desc;this.tzone=tzone;this.datatype=datatype;
	}
	public String  id;
	public String start;
	public String end;
	public String group;
	/**
	 * page and pagesize are stored as given, with no check for zero or negative values.
	 */
	public int page;
	public int pagesize;
	public String func;
	public boolean desc;
	public int tzone; //时区
	public String datatype; //历史类型
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("id:").append(id);
		builder.append(", start:").append(start);
		builder.append(", end:").append(end);
		builder.append(", group:").append(group);
		builder.append(", page:").append(page);
		builder.append(", pagesize:").append(pagesize);
		builder.append(", func:").append(func);
		builder.append(", desc:").append(desc);
		builder.append(", tzone:").append(tzone);
		builder.append(", datatype:").append(datatype);
		return builder.toString();
	}
}
