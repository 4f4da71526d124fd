/*
 * Bundles a QueryHistory, an int total and a list of Row entries. The total is its own field and
 * is not derived from the list size.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.QueryHistory;
import com.prirolia.protocol.object.Row;
import com.prirolia.protocol.object.ProtocolObject;

import java.util.List;

public class CMD5E_Object extends ProtocolObject {

	private static final long serialVersionUID = 1L;
	
	public QueryHistory query;
	public int total;
	public List<Row> rows;
	
	public CMD5E_Object(QueryHistory query,int total,List<Row> rows){
		this.query = query;
		this.total = total;
		this.rows = rows;
	}

}
