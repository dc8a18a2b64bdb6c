package fr.pelmerel.xmlParser;

import org.w3c.dom.Node;

/**
 * A data of a Stateflow chart.
 */
public class Data extends SimulinkNode
{
    public Data(Node n, Chart chart)
    {
        this.parent = chart;
        addParams(n);
    }

    //boolean gives bool, an int or uint type int, any other real
    public String getLustreType()
    {
        String type = getParamValueWithName("dataType");
        if("boolean".equals(type))
            return "bool";
        if(type != null && (type.startsWith("int") || type.startsWith("uint")))
            return "int";
        return "real";
    }
}
