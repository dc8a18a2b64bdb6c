package fr.pelmerel.xmlParser;

import org.w3c.dom.Node;

/**
 * An event of a Stateflow chart.
 */
public class Event extends SimulinkNode
{
    public Event(Node n, Chart chart)
    {
        this.parent = chart;
        addParams(n);
    }

    public boolean isInputEvent()
    {
        return "INPUT_EVENT".equals(getParamValueWithName("scope"));
    }

    //the edge of the trigger: rising, falling or either; any other trigger as written
    public String edgeType()
    {
        String trigger = getParamValueWithName("trigger");
        if("RISING_EDGE_EVENT".equals(trigger))
            return "rising";
        if("FALLING_EDGE_EVENT".equals(trigger))
            return "falling";
        if("EITHER_EDGE_EVENT".equals(trigger))
            return "either";
        return trigger;
    }
}
