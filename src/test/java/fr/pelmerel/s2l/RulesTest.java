/*
 * Translates small models and checks the emitted Lustre text for inferred types, transfer-function
 * nodes and fallbacks to external functions. It also checks two ways type inference fails, and
 * calls Util.gcd directly on decimal periods.
 */
package fr.pelmerel.s2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static velreno.s2l.TestModels.assertHas;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import velreno.s2l.TestModels;

/** The rules that the translation rests on: types, periods and transfer functions. */
public class RulesTest {

	@Test
	public void infersTypes() throws Exception {
		// Demux_2 takes field 2 of Mux's real record. CL is a two-field bool record, and Ext_in2
		// copies the type wired into the external function's port 2.
		assertHas(TestModels.translate("kinds.mdl"),
			"type type_rr = {real, real} ;", "type type_bb = {bool, bool} ;",
			"Rel:bool;", "And:bool;", "Mux:type_rr;", "Demux_2:real;", "BMux:type_bb;", "CL:type_bb;",
			"DTC:int;", "Sw:real;", "Pulse:real;", "Ext_in2:real;");
	}

	@Test
	public void refusesTypesItCannotMapOrFind() throws Exception {
		// The first case throws during inference, since fixdt cannot be mapped. The second throws
		// after the last pass, since a Gain with no input line never gets a type.
		String[] blocks = {
			"Block { BlockType DataTypeConversion Name \"D\" DataType \"fixdt(1,16)\" }\n"
				+ "Line { SrcBlock \"In1\" SrcPort 1 DstBlock \"D\" DstPort 1 }",
			"Block { BlockType Gain Name \"D\" Gain \"2\" }"};
		for (int i = 0; i < blocks.length; i++) {
			File model = new File(Files.createTempDirectory("s2l").toFile(), "bad.mdl");
			Files.write(model.toPath(), ("Model { Name \"bad\" System { Name \"bad\"\n"
				+ "Block { BlockType Inport Name \"In1\" Port \"1\" }\n" + blocks[i] + "\n} }\n").getBytes());
			try {
				TestModels.translate(model);
				fail(blocks[i]);
			} catch (DataTypeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("in block \"D\""));
			}
		}
	}

	@Test
	public void findsTheGcdOfDecimalPeriods() {
		// Both are scaled by 100 to 10 and 25, whose gcd is 5, which scaled back gives 0.05.
		assertEquals(0.05, Util.gcd(0.1, 0.25), 0);
		// Scaled by 10 to 2 and 3, with gcd 1, giving 0.1.
		assertEquals(0.1, Util.gcd(0.2, 0.3), 0);
		assertEquals(0.3, Util.gcd(0.3, 0), 0);
		// Integers keep scale 0, so gcd(2, 3) is 1.
		assertEquals(1, Util.gcd(2, 3), 0);
	}

	@Test
	public void buildsTransferFunctionsOrFallsBack() throws Exception {
		String lus = TestModels.translate("kinds.mdl");
		// 1/(z-0.5): y(k) = u(k-1) + 0.5 y(k-1); (1+0.5/z)/2: y(k) = 0.5 u(k) + 0.25 u(k-1)
		assertHas(lus, "node TransFnc_1 (in: real) returns (out: real);\nvar u1, y1 :real ;\nlet\n\t"
				+ "u1 = 0.0 -> pre in ;\n\ty1 = 0.0 -> pre out ;\n\tout = 1.0*u1 + 0.5*y1 ;\ntel",
			"out = 0.5*in + 0.25*u1 ;");
		// a numerator that is no number, more zeros than poles or a leading 0 make an external function
		assertHas(lus, "function TFk (in1:real) returns (out1:real) ;", "TFk = TFk(TFk_in);",
			"function TFn (in1:real)", "function DF0 (in1:real)");
		assertTrue(lus.contains("TransFnc_2 (") && !lus.contains("TransFnc_3"));
	}
}
