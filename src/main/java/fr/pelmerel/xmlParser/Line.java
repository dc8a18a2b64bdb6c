package fr.pelmerel.xmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A line of a system: one source port and the destination ports of the line and of all its
 * branches, nested ones included.
 */
public class Line extends SimulinkNode
{
    private Port source;
    private List dests = new ArrayList();

    public Line(Node n, SimulinkSystem parent)
    {
        this.parent = parent;
        addParams(n);
        source = new Port(getParamValueWithName("SrcBlock"), getParamValueWithName("SrcPort"));
        addDests(n);
    }

    //the DstBlock/DstPort of n, then those of its branches
    private void addDests(Node n)
    {
        SimulinkNode branch = new SimulinkNode();
        branch.addParams(n);
        if(branch.getParamValueWithName("DstBlock") != null)
            dests.add(new Port(branch.getParamValueWithName("DstBlock"), branch.getParamValueWithName("DstPort")));
        NodeList list = n.getChildNodes();
        for(int i=0;i<list.getLength();i++)
            if(list.item(i).getNodeName().equalsIgnoreCase("Branch"))
                addDests(list.item(i));
    }

    public Port getSource()
    {
        return source;
    }

    public int sizeOfDests()
    {
        return dests.size();
    }

    public Port getDest(int index)
    {
        return (Port)dests.get(index);
    }

    public String toString()
    {
        return source+" -> "+dests+"\n";
    }
}
