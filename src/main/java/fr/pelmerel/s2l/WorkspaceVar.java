/*
 * Holds one workspace constant's name, type and value as plain strings, and renders them as a
 * constant declaration line.
 */
package fr.pelmerel.s2l;

class WorkspaceVar {
	private String name;
	private String type;
	private String value;      // const name = value ; -- type

	//constructor
	WorkspaceVar(String aname, String atype, String avalue) {
		setName(aname);
		setType(atype);	
		setValue(avalue);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String aName) {
		this.name = aName;
	}
	public String getType() {
		return type;
	}
	public void setType(String aType) {
		this.type = aType;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String aValue) {
		this.value = aValue;
	}
	
	
	/**
	 * For name k, value 5 and type int, this yields "const k = 5 ;  -- int"; an empty type leaves
	 * out the trailing "-- type" part.
	 */
	String toConstString() {
		String result="const ";
		result += this.getName() + " = ";
		result += this.getValue() + " ";
		result += "; ";
			if(!getType().equals("")) result += " -- " + getType();
		return result;
	}

}
