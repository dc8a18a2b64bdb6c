/*
 * Collects Stateflow charts parsed from the children of one document node. The constructor reads
 * the children in document order, and each Chart element starts a new chart. Any State,
 * Transition, Event or Data element that follows is attached to the most recent chart. Charts can
 * be looked up by index or by their "name" parameter.
 */
package fr.pelmerel.xmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//parses stateflow charts from a document node

public class StateflowSystem
{
    private List charts = new ArrayList();

    public void addChart(Node n) {charts.add(new Chart(n));}

    public void addChart(Chart c) {charts.add(c);}

    public int numOfCharts() {return charts.size();}

    public Chart getChart(int index)
    {
        // An index out of range returns null instead of throwing.
        if(index >= 0 && index < charts.size())
            return (Chart)charts.get(index);
        return null;
    }

    public Chart getChartWithName(String name)
    {
        for(int i=0;i<charts.size();i++)
        {
            Chart c = getChart(i);
            // The first chart whose name parameter equals the argument exactly is returned.
            if(c.getParamValueWithName("name").equals(name))
                return c;
        }
        return null;
    }

    public StateflowSystem(Node n)
    {
        // newChart holds the current chart across iterations, which is how later elements find
        // their owner.
        Chart newChart=null;
        NodeList nl = n.getChildNodes();
        //parse all child nodes for charts and their elements
        for(int i=0;i<nl.getLength();i++)
        {
            Node n2 = nl.item(i);
            if(n2.getNodeName().equalsIgnoreCase("Chart"))
            {
                newChart = new Chart(n2);
                addChart(newChart);
            }

            else if(n2.getNodeName().equalsIgnoreCase("State"))
            {
                // If an element appears before the first Chart, newChart is still null and this
                // call throws NullPointerException.
                State state = new State(n2,newChart);
                newChart.addState(state);

            }
            else if(n2.getNodeName().equalsIgnoreCase("Transition"))
            {
                Transition t = new Transition(n2,newChart);
                newChart.addTransition(t);
            }
            else if(n2.getNodeName().equalsIgnoreCase("Event"))
            {
                Event e = new Event(n2,newChart);
                newChart.addEvent(e);
            }
            else if(n2.getNodeName().equalsIgnoreCase("Data"))
            {
                Data d = new Data(n2,newChart);
                newChart.addData(d);
            }
        }
    }

    public String toString()
    {
        String result = "Stateflow Machine\n";
        for(int i=0;i<charts.size();i++)
        {
            // Charts are numbered from 0 in this output.
            result+="--> Chart no "+i+" <--\n";
            result+=getChart(i).toString()+"\n";
        }
        return result;
    }

}
