package fr.pelmerel.xmlParser;

import org.w3c.dom.Node;

/**
 * A transition of a Stateflow chart.
 */
public class Transition extends SimulinkNode
{
    public Transition(Node n, Chart chart)
    {
        this.parent = chart;
        addParams(n);
    }
}
