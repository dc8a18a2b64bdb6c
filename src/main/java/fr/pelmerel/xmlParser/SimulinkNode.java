package fr.pelmerel.xmlParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * What the systems, blocks and Stateflow elements share: a parent and a list of Params.
 */
public class SimulinkNode
{
    protected SimulinkNode parent;

    private List params = new ArrayList();

    public SimulinkNode getParent()
    {
        return parent;
    }

    //adds a Param for every property child of n
    protected void addParams(Node n)
    {
        NodeList list = n.getChildNodes();
        for(int i=0;i<list.getLength();i++)
            if(list.item(i).getNodeName().equalsIgnoreCase("property"))
                addParam(new Param(list.item(i)));
    }

    public void addParam(Param p)
    {
        params.add(p);
    }

    public void addParam(String name, String value)
    {
        addParam(new Param(name, value));
    }

    //replaces the value of the named param, or adds it
    public void setParam(String name, String value)
    {
        for(int i=0;i<sizeOfParams();i++)
            if(getParam(i).getName().equals(name))
            {
                getParam(i).setValue(value);
                return;
            }
        addParam(name, value);
    }

    public void removeParam(String name)
    {
        for(int i=0;i<sizeOfParams();i++)
            if(getParam(i).getName().equals(name))
            {
                params.remove(i);
                return;
            }
    }

    public int sizeOfParams()
    {
        return params.size();
    }

    public Param getParam(int index)
    {
        return (Param)params.get(index);
    }

    //the value of the first param of that name, null when absent
    public String getParamValueWithName(String name)
    {
        for(int i=0;i<sizeOfParams();i++)
            if(getParam(i).getName().equals(name))
                return getParam(i).getValue();
        return null;
    }

    public String getName()
    {
        return getParamValueWithName("Name");
    }

    public String getLustreName()
    {
        return getParamValueWithName("LustreName");
    }

    public String toString()
    {
        String result = "";
        for(int i=0;i<sizeOfParams();i++)
            result += getParam(i).getName()+"="+getParam(i).getValue()+"\n";
        return result;
    }
}
