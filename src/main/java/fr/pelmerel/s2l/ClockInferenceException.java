/*
 * Checked exception whose message always begins with a newline; the Block constructors put the
 * block's name in front of it.
 */
package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Block;

class ClockInferenceException extends Exception {

	public ClockInferenceException(Block tlb, String message) {
		this("in block \""+ tlb.getName() +"\":  "+ message);
	}

	public ClockInferenceException(Block tlb) {
		this("in block " + tlb.getName());
	}

	public ClockInferenceException(String message) {
		super("\n"+message);
	}

}
