package fr.pelmerel.xmlParser;

import org.w3c.dom.Node;

/**
 * A state of a Stateflow chart.
 */
public class State extends SimulinkNode
{
    public State(Node n, Chart chart)
    {
        this.parent = chart;
        addParams(n);
    }
}
