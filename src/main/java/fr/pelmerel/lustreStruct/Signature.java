package fr.pelmerel.lustreStruct;

class Signature {
    /**
     * Stays empty, because the constructor never assigns it.
     */
    String signature_str = new String();

    // the given string is not used
    public Signature(String object) {
    }

}
