/*
 * Declares an empty public Stateflow class with no fields or methods.
 */
package fr.pelmerel.s2l;

public class Stateflow {

}
