/*
 * Runs MdlParser on a copied test model, then reads the XML it writes back through Model. The
 * checks cover block params, nested subsystems, flattened line branches and the Stateflow part. A
 * second test checks that a missing file and three malformed models each raise ParseException.
 */
package fr.pelmerel.mdl2xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.pelmerel.xmlParser.Model;
import fr.pelmerel.xmlParser.SimulinkSystem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import velreno.s2l.TestModels;

public class MdlParserTest {

	@Test
	public void writesTheXmlThatModelReads() throws Exception {
		File mdl = TestModels.copy("structure.mdl");
		MdlParser parser = new MdlParser(mdl.getPath());
		// The XML is written beside the .mdl file with the same base name.
		assertEquals(new File(mdl.getParent(), "structure.xml"), parser.XMLfile);
		Model model = new Model(parser.XMLfile);

		SimulinkSystem top = model.getSystem();
		assertEquals("top", top.getName());
		assertEquals(5, top.sizeOfBlocks());
		assertEquals("[15 20 45 35]", top.getBlock(0).getParamValueWithName("Position"));
		SimulinkSystem outer = top.getSubsystemWithName("Outer");
		assertEquals("2", outer.getSubsystemWithName("Inner").getBlockWithName("g").getParamValueWithName("Gain"));
		// the two strings of MaskValueString are one value
		assertEquals("4|1.5", top.getSubsystemWithName("Masked").getParamValueWithName("MaskValueString"));
		assertEquals("[1 1 0 1]", top.getSubsystemWithName("Trig").getParamValueWithName("Ports"));
		// the line and its nested branches
		assertEquals("In1:1 -> [Outer:1, Trig:1, Masked:1]\n", top.getLine(0).toString());
		// Lines into trigger ports carry the port name "trigger" instead of a number.
		assertEquals("trigger", top.getLine(1).getDest(0).getPortNumber());
		assertNotNull(model.getStateflow());
	}

	@Test
	public void reportsMissingFilesAndSyntaxErrors() throws Exception {
		try {
			new MdlParser("no/such/model.mdl");
			fail();
		} catch (ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no/such/model.mdl"));
		}
		// The same file is rewritten for each bad case.
		File mdl = new File(Files.createTempDirectory("s2l").toFile(), "bad.mdl");
		// The cases are an unclosed brace, an unclosed bracket and a value that is not a token.
		String[] bad = {"Model {\n  Name \"m\"\n", "Model {\n  Ports [1, 1\n}\n", "Model {\n  Name @\n}\n"};
		for (int i = 0; i < bad.length; i++) {
			Files.write(mdl.toPath(), bad[i].getBytes());
			try {
				new MdlParser(mdl.getPath());
				fail(bad[i]);
			} catch (ParseException e) {
			}
		}
	}
}
