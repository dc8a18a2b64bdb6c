/*
 * Exception whose message names the offending block, optionally with a detail, and always starts
 * with a newline.
 */
package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Block;

class DataTypeException extends Exception {

    public DataTypeException(Block tlb, String msg) {
        this("in block \"" + tlb.getName() + "\":  " + msg);
    }

    public DataTypeException(Block tlb) {
        this("in block " + tlb.getName());
    }

    public DataTypeException(String str) {
        super("\n" + str);
    }

}
