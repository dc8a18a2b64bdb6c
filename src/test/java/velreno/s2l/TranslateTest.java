/*
 * Runs s2l.main on copies of the test models with command-line options and checks parts of the
 * written .lus text or of the captured console output. For exit statuses, TestModels.run starts a
 * separate JVM instead. translate reads the file whose path is the copy's path with mdl swapped
 * for lus, so each assertion sees the output of the run just made. Tests that capture System.err
 * or System.out restore them in finally, so that later tests print normally.
 */
package velreno.s2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static velreno.s2l.TestModels.assertHas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/** The translation jobs of the command line, each through s2l.main. */
public class TranslateTest {

	@Test
	public void translatesTheExample() throws Exception {
		File model = TestModels.example();
		assertHas(TestModels.translate(model),
			"node Limit(x:real)\nreturns (y:real);", "node accumulator(In1:real)\nreturns (Out1:real);",
			"Unit_Delay = 0.0 -> pre Sum ;", "(Limit_y) = Limit (Limit_x);");
		// The translation leaves no .xml file beside the model; compare the -xml run further down,
		// which does leave one.
		assertFalse(new File(model.getParent(), "accumulator.xml").exists());
	}

	@Test
	public void givesANodePerSystemAndCallsSubsystems() throws Exception {
		String lus = TestModels.translate("structure.mdl");
		// Each system becomes a node named after it. A subsystem call passes its inputs through
		// variables named after the subsystem and the port. A triggered subsystem runs only on the
		// trigger's rising edge, and otherwise keeps its last output, starting from 0.0.
		assertHas(lus, "node Inner(a:real)\nreturns (b:real);", "node Outer(u:real)", "node Trig(p:real)",
			"node Masked(x:real)", "node top(In1:real; T:real)\nreturns (Out1:real; Out2:real; Out3:real);",
			"(Inner_b) = Inner (Inner_a);", "Inner_a = u ;", "(Outer_v) = Outer (Outer_u);",
			"Trig_Trigger = rising_real (T);",
			"(Trig_q) = if Trig_Trigger\n\t\tthen current Trig((Trig_p) when Trig_Trigger)\n\t\telse (0.0) -> pre (Trig_q);",
			"node rising_real (in :real)");
		// the mask values k=4 and off=1.5 stand in the masked subsystem's blocks
		assertHas(lus, "gk = x * 4.0 ;", "co = 1.5 ;");
		// an int trigger is compared as a real
		assertHas(TestModels.translate("inttrigger.mdl"), "S_Trigger = falling_int (T);",
			"node falling_int (in :int)\nreturns (out :bool);\nvar in_:real ;\nlet\n\tin_ = real( in ) ;");
		// names already taken get the next number; a mask variable is replaced wherever it stands alone
		assertHas(TestModels.translate("names.mdl"), "node A1 (x:real)", "node A2 (x:real)", "(A2_y) = A2 (A2_x);",
			"function f_1 (in1:real)", "function f_2 (in1:real;in2:real)", "(f) = f_2 (f_in1, f_in2) ;",
			"g = x * 3*3.0 ;", "c = kp ;");
	}

	@Test
	public void givesEachBlockKindItsEquation() throws Exception {
		String lus = TestModels.translate("kinds.mdl");
		// Mux and Demux become TO and FROM on the record type type_rr. Sum takes the second input
		// with a minus sign, and the Switch condition compares In2 with 0.0.
		assertHas(lus, "node kinds(In1:real; In2:real; B1:bool)",
			"UD = 0.0 -> pre In1 ;", "ZOH = In1 ;",
			"TF = TransFnc_1(TF_in);", "TF_in = In1 ;", "DF = TransFnc_2(DF_in);", "node TransFnc_2 (in: real)",
			"Sat = if In1>10.0 then 10.0\n\t\telse if In1<-10.0 then -10.0\n\t\telse In1 ;",
			"G = In1 * 3.0 ;", "Rel = In1 >= In2;", "And = And0_ and And1_ ;", "And1_ = B1 ;",
			"Mux = TO (type_rr; In1, In2) ;", "Demux_1, Demux_2 = FROM (type_rr; Mux) ;",
			"Sum =  Sum0_ - Sum1_ ;", "Sum1_ = Demux_2 ;", "Prod = In1 * In2 ;", "C = 2.0 ;",
			"Pulse = DiscretePulseGen_1(true);", "node DiscretePulseGen_1(in: bool) returns (out: real);",
			"DTC = if B1 then 1 else 0 ;",
			"Sw = if Sw_cond then Sw_if_true_ else Sw_if_false_ ;", "Sw_cond_ = In2 >= 0.0 ;", "Sw_if_false_ = C ;",
			"CL = CL_CL(BMux);", "node CL_CL (in:type_bb) returns (out:type_bb);",
			"function Ext (in1:real;in2:real) returns (out1:real) ;", "(Ext) = Ext (Ext_in1, Ext_in2) ;",
			"Ext_in2 = K ;", "Out1 = Sum ;");
		// the initial value of a unit delay, an int control of a switch, a constant that feeds a block without output
		assertHas(lus, "UD2 = 2.5 -> pre In1 ;", "SwI_cond_ = DTC >= 1 ;", "CT = 1.0 ;");
	}

	@Test
	public void givesClocksToTwoSampleTimes() throws Exception {
		// With -m, the half-rate block Hold runs on clock cl1_2, which becomes the node's first
		// input, so the slow output is typed "when cl1_2". MainNode builds the clock with
		// make_cl1_2 and holds the slow output between ticks with current and pre.
		String lus = TestModels.translate("multirate.mdl", "-m");
		assertHas(lus, "node multirate(cl1_2:bool; In1:real)\nreturns (Out1:real when cl1_2; Out2:real);",
			"Hold = In1 when cl1_2 ;", "Fast = In1 * 3.0 ;",
			"node MainNode (In1:real)", "cl1_2 = make_cl1_2() ;", "(Out1_, Out2_) = multirate (cl1_2, In1);",
			"Out1 = if cl1_2 then current Out1_ else 0.0 -> pre Out1 ;", "node make_cl1_2() returns (out: bool);");

		// With -mp the same model is translated without clocks, so Hold is a plain copy of In1,
		// and no clock name and no MainNode appear.
		lus = TestModels.translate("multirate.mdl", "-mp");
		assertHas(lus, "node multirate(In1:real)\nreturns (Out1:real; Out2:real);", "Hold = In1 ;");
		assertFalse(lus.contains("cl1_2") || lus.contains("MainNode"));

		// 0.3/0.1 and 0.6/0.1 are just under 3 and 6; a model without inports calls its node with the clocks alone
		assertHas(TestModels.translate("decimalrates.mdl", "-m"), "H = C when cl1_3 ;", "P = C when cl1_6_3 ;",
			"cl1_3 = make_cl1_3() ;", "(O1_, O2_, O3_) = decimalrates (cl1_3, cl1_6_3);");
	}

	@Test
	public void writesTheNamedFileWithFullNamesAndPolluxForms() throws Exception {
		File model = TestModels.copy("structure.mdl");
		String out = new File(model.getParent(), "named").getPath();
		PrintStream err = System.err;
		ByteArrayOutputStream names = new ByteArrayOutputStream();
		// --varnames prints its table of names to standard error, so System.err is swapped for a
		// buffer during the run and restored in finally.
		System.setErr(new PrintStream(names));
		try {
			s2l.main(new String[] {"-o", out, "-f", "--varnames", model.getPath()});
		} finally {
			System.setErr(err);
		}
		String lus = TestModels.read(new File(out + ".lus"));
		// -f names nodes by their full path joined with underscores, and -o sets the output path
		// that the test reads with .lus appended.
		assertHas(lus, "node top_Outer_Inner(a:real)", "(top_Outer_Inner_b) = top_Outer_Inner (top_Outer_Inner_a);");
		assertHas(names.toString(), "top_Outer_Inner____________________ top -> Outer -> Inner");
		// -p writes Mux and Demux as bracketed lists instead of TO and FROM calls.
		assertHas(TestModels.translate("kinds.mdl", "-p"), "Mux = [In1, In2] ;", "[Demux_1, Demux_2] = Mux ;");
	}

	@Test
	public void printsTheVariablesTables() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream tables = new ByteArrayOutputStream();
		System.setOut(new PrintStream(tables));
		try {
			TestModels.translate("multirate.mdl", "-d");
		} finally {
			System.setOut(stdout);
		}
		// The (?s) flag lets .* span lines, so the regex only requires a row for Hold with these
		// columns, in this order, separated by spaces.
		assertTrue(tables.toString(), tables.toString().matches("(?s).*\nHold +real +2\\.0 0\\.0 +cl1_2 +not_a_port Hold --> \\[Slow\\].*"));
	}

	@Test
	public void putsTheWorkspaceConstants() throws Exception {
		File model = TestModels.copy("kinds.mdl");
		// The workspace file sits beside the copy with the model's base name. The extra spaces in
		// the second declaration check that they are tolerated. The int constant k is converted
		// with real(k) where the block K uses it.
		Files.write(new File(model.getParent(), "kinds.mws").toPath(), "const int k = 5;\n\nconst  real  g  =  2.5;\n".getBytes());
		assertHas(TestModels.translate(model), "const k = 5 ;  -- int", "K = real(k) ;", "const g = 2.5 ;  -- real");
	}

	@Test
	public void endsWithTheExitStatusOfEachStop() throws Exception {
		// run returns the exit status first and the merged standard output and error second.
		String[] version = TestModels.run("-v");
		assertEquals("200", version[0]);
		assertHas(version[1], "s2l");
		// No arguments, -help, an unknown option, and --sf-lustre-file given a .txt file all end
		// with the same status.
		assertEquals("140", TestModels.run()[0]);
		assertEquals("140", TestModels.run("-help")[0]);
		String[] unknown = TestModels.run("-z", "a.mdl");
		assertEquals("140", unknown[0]);
		assertHas(unknown[1], "Usage: s2l <OPTIONS>... <FILE.mdl>");
		assertEquals("140", TestModels.run("--sf-lustre-file", "f.txt", "a.mdl")[0]);

		File model = TestModels.copy("structure.mdl");
		// -xml writes structure.xml beside the model; the mask values stay in it as one property.
		assertEquals("130", TestModels.run("-xml", model.getPath())[0]);
		assertHas(TestModels.read(new File(model.getParent(), "structure.xml")),
			"<property name=\"MaskValueString\" value=\"4|1.5\"/>");
		// The directory "no" does not exist, so writing the output fails with status 1 and the
		// file's error message, and the output must not also hold "Stream closed".
		String[] unwritable = TestModels.run("-o", model.getParent() + "/no/out.lus", model.getPath());
		assertEquals("1", unwritable[0]);
		assertHas(unwritable[1], "out.lus (No such file or directory)");
		assertFalse(unwritable[1], unwritable[1].contains("Stream closed"));
	}
}
