/*
 * Pairs a block type name with its inport and outport counts, separated by a space.
 */
package fr.pelmerel.s2l;

class BlockEntry {

	

	BlockEntry(String name, String ports) {
		this.name = name;
		this.ports = ports;
	}

	String name;

	String ports;
}
