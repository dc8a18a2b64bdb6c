/*
 * Holds the states, transitions, events and data of one chart, each list kept in the order its add
 * method is called. Events are read by index, and data are found by a linear scan on their "name"
 * param. toString prints the chart's own params, then one line per element: its class name
 * followed by its params flattened onto one line.
 */
package fr.pelmerel.xmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * A Stateflow chart with its states, transitions, events and data.
 */
public class Chart extends SimulinkNode
{
    private List states = new ArrayList();
    private List transitions = new ArrayList();
    private List events = new ArrayList();
    private List data = new ArrayList();

    public Chart(Node n)
    {
        addParams(n);
    }

    public void addState(State s)
    {
        states.add(s);
    }

    public void addTransition(Transition t)
    {
        transitions.add(t);
    }

    public void addEvent(Event e)
    {
        events.add(e);
    }

    public void addData(Data d)
    {
        data.add(d);
    }

    public int numOfEvents()
    {
        return events.size();
    }

    public Event getEvent(int index)
    {
        return (Event)events.get(index);
    }

    //the data whose name is the given one, null when none
    public Data getDataWithName(String name)
    {
        for(int i=0;i<data.size();i++)
        {
            Data d = (Data)data.get(i);
            // The first match wins, so a duplicated name returns the earlier data.
            if(name.equals(d.getParamValueWithName("name")))
                return d;
        }
        return null;
    }

    public String toString()
    {
        String result = super.toString();
        // The elements are printed in this fixed order of kinds, whatever order they were added
        // in.
        List[] parts = {states, transitions, events, data};
        for(int i=0;i<parts.length;i++)
            for(int j=0;j<parts[i].size();j++)
                result += "  "+parts[i].get(j).getClass().getSimpleName()+": "+parts[i].get(j).toString().replace("\n", " ")+"\n";
        return result;
    }
}
