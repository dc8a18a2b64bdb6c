package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Block;

import java.util.Arrays;

/**
 * A DiscreteTransferFcn or DiscreteFilter block as a Lustre node computing its difference
 * equation, with initial states 0.0.
 */
class TransferFcn {

	String name;
	String node;
	/** Coefficients of 1, 1/z, 1/z^2, ... divided by the leading denominator coefficient. */
	private double[] num;
	private double[] den;

	/**
	 * Throws when the node cannot be built: a coefficient that is not a number, a leading
	 * denominator 0, or more zeros than poles.
	 */
	public TransferFcn(Block block, String name) throws Exception {
		this.name = name;
		double[] b = coefficients(block.getParamValueWithName("Numerator"));
		double[] a = coefficients(block.getParamValueWithName("Denominator"));
		int n = Math.max(a.length, b.length);
		if (block.getParamValueWithName("BlockType").equals("DiscreteTransferFcn")) {
			// descending powers of z: dividing by z^(a.length-1) shifts the numerator right
			if (b.length > a.length)
				throw new Exception("more zeros than poles in " + Util.getFullName(block));
			double[] shifted = new double[a.length];
			System.arraycopy(b, 0, shifted, a.length - b.length, b.length);
			b = shifted;
		}
		if (a[0] == 0)
			throw new Exception("leading denominator coefficient 0 in " + Util.getFullName(block));
		num = new double[n];
		den = new double[n];
		for (int i = 0; i < b.length; i++) num[i] = b[i] / a[0];
		for (int i = 0; i < a.length; i++) den[i] = a[i] / a[0];
		makeNode();
	}

	/** "[1 0.5]" gives {1.0, 0.5}. */
	private static double[] coefficients(String value) {
		String[] arr = value.replaceAll("[\\[\\]]", " ").trim().split("[\\s,]+");
		double[] c = new double[arr.length];
		for (int i = 0; i < arr.length; i++)
			c[i] = Double.parseDouble(arr[i]);
		return c;
	}

	// out = num[0]*in + num[i]*u<i> - den[i]*y<i>, u<i> and y<i> the inputs and outputs i steps back
	private void makeNode() {
		String vars = "";
		String delays = "";
		String expr = term(num[0], "in");
		for (int i = 1; i < num.length; i++) {
			vars += "u" + i + ", y" + i + ", ";
			delays += "u" + i + " = 0.0 -> pre " + (i == 1 ? "in" : "u" + (i - 1)) + " ;\n\t";
			delays += "y" + i + " = 0.0 -> pre " + (i == 1 ? "out" : "y" + (i - 1)) + " ;\n\t";
			expr += term(num[i], "u" + i) + term(-den[i], "y" + i);
		}
		if (expr.equals("")) expr = " + 0.0";
		node = "node " + name + " (in: real) returns (out: real);\n";
		if (!vars.equals(""))
			node += "var " + Util.cut(vars, 2) + " :real ;\n";
		node += "let\n\t" + delays + "out =" + (expr.startsWith(" + ") ? expr.substring(2) : expr) + " ;\ntel\n";
	}

	/** " + c*v" or " - c*v", nothing when c is 0. */
	private static String term(double c, String v) {
		if (c == 0) return "";
		return (c < 0 ? " - " + (-c) : " + " + c) + "*" + v;
	}

	boolean equals(TransferFcn fcn) {
		return Arrays.equals(num, fcn.num) && Arrays.equals(den, fcn.den);
	}
}
