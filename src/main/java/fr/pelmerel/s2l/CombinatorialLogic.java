/*
 * Turns a block's truth-table parameter into the text of a Lustre node and keeps each instance
 * built by addCombinatorialLogic in a shared static list. The constructor reads the table and
 * derives the node name. makeNode then lays out a signature, variable declarations and one
 * if-then-else chain per output. getAllNodes later joins the stored node texts in insertion order,
 * each followed by a newline.
 */
package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Block;

import java.util.Vector;

public class CombinatorialLogic {

    static final Vector allCombinatorialLogics = new Vector();
    private String name;
    private Block block;
    private String node;
    private String truthTable;

    public CombinatorialLogic(Block b) {
      block = b;
      truthTable = block.getParamValueWithName("TruthTable");
      // Drops the first and last character of the raw table text before makeNode splits it into
      // rows.
      truthTable = truthTable.substring(1, truthTable.length() - 1);
      name = Util.eliminateSymbols(block.getName()) + "_CL";
      makeNode();
    }
    public String getName() { return name; }

    /**
     * Only instances built through this method are emitted by getAllNodes; a node built by calling
     * the constructor directly is never listed.
     */
    public static CombinatorialLogic addCombinatorialLogic(Block b) {
       CombinatorialLogic cl = new CombinatorialLogic(b);
       allCombinatorialLogics.add(cl);
       return cl;
    }

    public static int size() { return allCombinatorialLogics.size(); }
    private static CombinatorialLogic getCL(int i) { return (CombinatorialLogic)allCombinatorialLogics.get(i); }

    public static String getAllNodes(){
        String nodes = "", node;

        for(int i=0; i<size(); i++) {
            node = getCL(i).node ;
            nodes += node + "\n";
        }
        return nodes;
    }

    private void makeNode() {
        int inputLength = Integer.parseInt(block.getParamValueWithName("InputLength"));
        int outputLength = Integer.parseInt(block.getParamValueWithName("OutputLength"));
        String simType = block.getParamValueWithName("SimType");
        String lustreType = simType.equals("boolean") ? "bool" : "real";
        // Rows are separated by one or more semicolons, and makeNode reads exactly 2^InputLength
        // of them, so a table with fewer rows raises an index error.
        String[] truthArr = truthTable.split(";+");

        String signature = "node " + name;
        String inputType = "type_";
        for(int i=0; i<inputLength; i++) inputType = inputType + "b";
        String outputType = "type_";
        // The output type letter is the first letter of the Lustre type: two real outputs give
        // "type_rr", and three inputs give "type_bbb".
        for(int i=0; i<outputLength; i++) outputType = outputType + lustreType.charAt(0);
        String inputsStr = "";
        for(int i=1; i<(inputLength+1); i++) {inputsStr += "in"+i+", "; }
        // Each of these loops leaves a trailing ", " (two characters), which is passed to Util.cut
        // along with the count 2.
        inputsStr = Util.cut(inputsStr,2);
        String outputsStr = "";
        for(int i=1; i<(outputLength+1); i++) { outputsStr += "out"+i+", "; }
        outputsStr = Util.cut(outputsStr,2);

        signature += " (in:" + inputType + ") returns (out:" + outputType + ");\n";

        String varDecl = "var " + inputsStr + " :bool;\n    " +
                                   outputsStr + " :" + lustreType + ";\n";

        String nodeBody = "";
        int row = (int)Math.pow(2,inputLength);
        int column = outputLength;
        String[][] values = new String[row][column];

        for(int i=0; i<row; i++) {
           String[] rowArr = truthArr[i].trim().split(" +");
           for(int j=0; j<column; j++) {
              // Boolean cells accept any number, with 0 becoming false and anything else true; a
              // real cell without a dot gets ".0" appended, so "3" becomes "3.0".
              if (lustreType.equals("bool"))
                  values[i][j] = (Double.parseDouble(rowArr[j])==0.) ? "false" : "true";
              else{
                  values[i][j] = rowArr[j];
                  if( (values[i][j]).indexOf(".") == -1 ) values[i][j] = values[i][j] + ".0";
              }
           }
        }

        String[] stmts = new String[row];
        for(int k, i=0; i<row ;i++) {
           String str = "";
           // Bit j of the row index, least significant first, decides whether in(inputLength-j) is
           // negated, so in1 is the most significant bit; with two inputs, row 1 gives " not in1
           // and in2 ".
           for(int j=0; j<inputLength; j++) {
              k=(i>>j) % 2;
              String curr = ((k==0) ? " not" : "");
              curr = curr + " in" + (inputLength-j) + " ";
              if (j > 0)
                 str = curr + "and" + str;
              else
                 str = curr + str;
              stmts[i] = str + " ";
           }
        }

        for(int i=0; i<column; i++) {
           nodeBody += "--  out" + (i+1) + " -->   ";
           for(int j=0; j<row; j++) nodeBody += values[j][i] + " ";
           nodeBody += "\n\tout" + (i+1) + " = ";
           // The last row needs no test: once every other combination has failed it is the only
           // one left, so it becomes the final else.
           for(int j=0; j<row-1; j++) nodeBody += "if " + stmts[j] + "then " + values[j][i] + "\n\t\telse ";
           nodeBody += values[row-1][i] + ";\n\t";
        }

        // The generated body binds the individual inputs from the in argument with FROM and
        // assigns out from the outputs with TO, with the per-output equations in between.
        String fromStr = "(" + inputsStr + ") = FROM (" + inputType + "; in);";
        String toStr = "out = TO (" + outputType + "; " + outputsStr + ");";

        nodeBody = fromStr + "\n\n\t" + nodeBody + "\n\t" + toStr;
        node = signature + varDecl +
               "let\n\t" + nodeBody + "\ntel\n";
    }
}
