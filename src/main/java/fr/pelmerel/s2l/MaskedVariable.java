package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.SimulinkSystem;

/**
 * not important class.
 * contains some masking for parameter values.
 *
 */
class MaskedVariable {
	private String name;
	private String value;
	private SimulinkSystem system;
	/**
	 * Stores a mask variable's name, its value and its owning system; fields are set only here.
	 */
	public MaskedVariable (String name, String value, SimulinkSystem system) {
		this.name = name;
		this.value = value;
		this.system = system;
	}
}
