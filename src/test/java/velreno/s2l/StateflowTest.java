package velreno.s2l;


import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

/** Stateflow charts become wrapper nodes that call the chart nodes of --sf-lustre-file. */
public class StateflowTest {

	@Test
	public void wrapsChartsAndAppendsTheirNodes() throws Exception {
		File model = TestModels.copy("charts.mdl");
		File sf = new File(model.getParent(), "charts_sf.lus");
		try (InputStream in = getClass().getResourceAsStream("/charts_sf.lus")) {
			Files.copy(in, sf.toPath());
		}
		String lus = TestModels.translate(model, "--sf-lustre-file", sf.getPath());
		String[] parts = {
			// the parent calls the wrappers
			"(sf_Chart_y) = sf_Chart (sf_Chart_x);",
			"(sf_Chart2_w) = sf_Chart2 (sf_Chart2_u, sf_Chart2__input_events_);",
			"sf_Chart2__input_events_ = Events ;",
			// the untriggered chart: a call and the conversions to the chart's data types
			"node sf_Chart(x:real)\nreturns (y:bool);", "(y_bool) =  sf_2(x_real) ;", "x_real = x ;", "y = y_bool ;",
			// the triggered chart: one edge a input event, read from the Mux record
			"node sf_Chart2(u:real; _input_events_:type_rr)\nreturns (w:real);",
			"trig_0_real, trig_1_real = FROM (type_rr; _input_events_) ;",
			"trig_0 = rising_real (trig_0_real);", "trig_1 = falling_real (trig_1_real);",
			"sf_trigger = trig_0 or trig_1 ;",
			"(w_real) = if sf_trigger\n\t\tthen current sf_5((trig_0, trig_1, u_int) when sf_trigger)\n\t\telse (0.0) -> pre (w_real);",
			"u_int = int(u) ;", "w = w_real ;",
			// the chart nodes of the given file
			"node sf_2(x:real) returns (y:bool);", "node sf_5(go, stop:bool; u:int) returns (w:real);"};
		TestModels.assertHas(lus, parts);
	}

	@Test
	public void wrapsChartsOnSlowerClocks() throws Exception {
		String lus = TestModels.translate("sfclocks.mdl", "-m");
		TestModels.assertHas(lus, "(sf_Chart_y) = sf_Chart (cl1_2, sf_Chart_x);", "(sf_Gen_w) = sf_Gen (cl1_2);",
			// the wrapper makes its own held copy, though the root made one of the same name
			"node sf_Chart(cl1_2:bool; x:real when cl1_2)\nreturns (y:real when cl1_2);\nvar x_real:real;\n    y_real:real;\n    x_:real;",
			"x_ = if cl1_2 then current x else 0.0 -> pre x_ ;\n\tx_real = x_ ;\n\ty = y_real when cl1_2 ;\n\t\ntel",
			"(w_real) =  sf_5() ;");
	}
}
