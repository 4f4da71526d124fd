/*
 * Holds birth and name as strings and sex as an int, all stored unchanged by the constructor.
 */
package com.prirolia.protocol.history.object;

public class ChildInfo extends RowData {
	
	private static final long serialVersionUID = 1L;

	public String birth;
	public String name;
	public int sex;

	public ChildInfo(String _birth, String _name, int _sex) {
		birth = _birth;
		name = _name;
		sex = _sex;
	}

	@Override
	public String toString() {
		// Output has no brackets, for example birth:x, name:y, sex:1.
		StringBuilder builder = new StringBuilder();
		builder.append("birth:").append(birth);
		builder.append(", name:").append(name);
		builder.append(", sex:").append(sex);
		return builder.toString();
	}
}
