package velreno.s2l;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** DiscreteIntegrator blocks become calls of shared integrator nodes. */
public class IntegratorTest {

	@Test
	public void callsIntegratorNodes() throws Exception {
		String lus = TestModels.translate("integrators.mdl");
		String[] parts = {
			// two equal Forward Euler integrators share one node
			"(FE) = DiscreteIntegrator_1 (In1) ;", "(FE2) = DiscreteIntegrator_1 (In1) ;",
			"node DiscreteIntegrator_1(in1:real) returns(out1:real);",
			"yn = 0.0 -> (pre xn1);\n  xn1 = yn + 1.0*0.1*in1;",
			// limits and an external reset: the reset is the second input, the sample time inherited
			"Lim_in1 = In1 ;", "Lim_in2 = Reset ;", "(Lim) = DiscreteIntegrator_2 (Lim_in1, Lim_in2) ;",
			"node DiscreteIntegrator_2(in1:real; reset:real) returns(out1:real);",
			"init_clipped = if 1.0 > 5.0 then 5.0 else if 1.0 < -5.0 then -5.0 else 1.0;",
			"do_reset = (pre reset) <= 0.0 and reset > 0.0;",
			"yn = init_clipped -> if do_reset then init_clipped else ((pre xn1) + 1.0*0.1*in1);",
			"yn_clipped = if yn > 5.0 then 5.0 else if yn < -5.0 then -5.0 else yn;\n  out1 = yn_clipped;",
			// a reset restarts the state too; a Trapezoidal integrator gives its clipped output
			"yn = 0.0 -> if do_reset then 0.0 else (pre xn1);\n  xn1 = yn + 1.0*0.1*in1;",
			"yn_clipped = if yn > 2.0 then 2.0 else if yn < -2.0 then -2.0 else yn;\n  out1 = yn_clipped;"};
		TestModels.assertHas(lus, parts);
		assertFalse(lus.contains("DiscreteIntegrator_5") || lus.contains("function"));
	}
}
