/*
 * Wraps a string given at construction and returns it from toString; it stays null after the
 * no-argument constructor.
 */
package fr.pelmerel.lustreStruct;

public class Node {

    String name;
    String node_str;

    public Node() {
    }

    public Node(String node_str) {
        this.node_str=node_str;
    }

    public String toString(){
        return this.node_str;
    }

}
