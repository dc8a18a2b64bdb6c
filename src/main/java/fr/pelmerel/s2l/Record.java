/*
 * Holds an ordered list of type names, read from a ':'-separated string, and prints a Lustre
 * record type declaration named from their first letters.
 */
package fr.pelmerel.s2l;

import java.util.Vector;

/**
 * not important class.
 * It returns a valid symbole name for a record 
 *
 */
class Record {
	private Vector types = new Vector();
	public Record () {
	}
	public Record (String typeDecl) {
		this();
		String[] typeArray = typeDecl.split(":");
		for (int i=0; i< typeArray.length; i++) {
			addType(typeArray[i]);
		} 
	}
	public void addType(String type) {
		types.add(type);
	}
	public int sizeOfTypes () {
		return types.size();
	}
	public String getType(int index) {
		return (String)types.get(index);
	}
	public String getTypeName() {
		String name = "type_";
		for (int i=0; i < types.size(); i++) {
			String type = getType(i);
			// Only first letters count, so "int:real:bool" gives "type_irb" and declares "type
			// type_irb = {int, real, bool} ;".
			name =name + type.charAt(0);
		}
		return name;
	}
	public String makeTypeDeclaration () {
		String str = "type " +getTypeName()+" = {";
		for (int i=0; i < sizeOfTypes(); i++) {
			str += getType(i) + ", "; 
		}	
		return str.substring(0,str.length()-2) + "} ;";
	}
}
