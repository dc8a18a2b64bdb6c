/*
 * Checks the in-memory model that TestModels.model builds from a copy of a resource .mdl file. It
 * covers the system tree with its parent links, inports, outports and triggers, the block links
 * that cross subsystem boundaries, and the Stateflow charts with their events and data types. Each
 * test loads its own copy, so the tests share no state.
 */
package fr.pelmerel.xmlParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import velreno.s2l.TestModels;

public class ModelTest {

	@Test
	public void connectsBlocksAcrossSubsystemPorts() throws Exception {
		SimulinkSystem top = TestModels.model("structure.mdl").getSystem();
		assertEquals(3, top.sizeOfSubsystems());
		assertEquals(2, top.sizeOfInputs());
		assertEquals(3, top.sizeOfOutputs());
		// getInputWithPortNumber takes an int while getOutputWithPortNumber takes a String; inport
		// 2 of the top system is the block T, which feeds the trigger checked further down.
		assertSame(top.getBlockWithName("T"), top.getInputWithPortNumber(2));
		assertSame(top.getBlockWithName("Out3"), top.getOutputWithPortNumber("3"));

		SimulinkSystem outer = top.getSubsystemWithName("Outer");
		SimulinkSystem inner = outer.getSubsystemWithName("Inner");
		SimulinkSystem trig = top.getSubsystemWithName("Trig");
		assertSame(top, outer.getParent());
		assertSame(trig.getBlockWithName("Trigger"), trig.getTrigger());
		assertNull(outer.getTrigger());

		// the branched line feeds the inports of three subsystems
		Block in1 = top.getBlockWithName("In1");
		assertEquals(3, in1.sizeOfNextBlocks());
		assertSame(outer.getInput(0), in1.getNextBlock(0));
		// These indices depend on the order in which In1 stores its next blocks: index 0 is
		// Outer's inport and index 2 is Masked's inport.
		assertSame(top.getSubsystemWithName("Masked").getInput(0), in1.getNextBlock(2));
		assertSame(in1, trig.getInput(0).getPrevBlock());
		assertSame(trig.getTrigger(), top.getBlockWithName("T").getNextBlock(0));
		// an outport inside a subsystem feeds the block that the subsystem feeds, down two levels
		assertSame(outer.getOutput(0), top.getBlockWithName("Out1").getPrevBlock());
		assertSame(inner.getOutput(0), outer.getOutput(0).getPrevBlock());
		assertSame(inner.getInput(0), outer.getInput(0).getNextBlock(0));
		// The full name joins the system names from the top down with slashes.
		assertEquals("top/Outer/Inner/g", fr.pelmerel.s2l.Util.getFullName(inner.getBlockWithName("g")));
	}

	@Test
	public void findsTheBlocksOnEachPort() throws Exception {
		SimulinkSystem kinds = TestModels.model("kinds.mdl").getSystem();
		Block rel = kinds.getBlockWithName("Rel");
		assertSame(kinds.getBlockWithName("In1"), rel.getPrevBlockInPort(1));
		assertSame(kinds.getBlockWithName("In2"), rel.getPrevBlockInPort(2));
		// Rel has only two wired inputs, so asking for port 3 gives null rather than an error.
		assertNull(rel.getPrevBlockInPort(3));
		Block demux = kinds.getBlockWithName("Demux");
		// Ports are counted from 1; port 2 of Demux feeds Sum alone.
		assertEquals(1, demux.getNextBlocksFromPort(2).size());
		assertSame(kinds.getBlockWithName("Sum"), demux.getNextBlocksFromPort(2).get(0));
		assertEquals(2, kinds.getBlockWithName("Sum").sizeOfPrevBlocks());
	}

	@Test
	public void readsTheCharts() throws Exception {
		StateflowSystem sf = TestModels.model("charts.mdl").getStateflow();
		assertEquals(2, sf.numOfCharts());
		// Charts are looked up by their path under the model, not by their bare name.
		Chart chart = sf.getChartWithName("charts/Chart2");
		assertEquals("5", chart.getParamValueWithName("id"));
		assertEquals(2, chart.numOfEvents());
		assertEquals("rising", chart.getEvent(0).edgeType());
		assertEquals("falling", chart.getEvent(1).edgeType());
		assertEquals(true, chart.getEvent(1).isInputEvent());
		assertEquals("int", chart.getDataWithName("u").getLustreType());
		assertEquals("real", chart.getDataWithName("w").getLustreType());
		// y belongs to the other chart, so Chart2 has no data of that name.
		assertNull(chart.getDataWithName("y"));
		assertEquals("bool", sf.getChartWithName("charts/Chart").getDataWithName("y").getLustreType());
	}
}
