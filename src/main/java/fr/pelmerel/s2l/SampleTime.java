/*
 * Stores a sample time as a period and phase pair with an inherited flag. updateSampleTime and the
 * two-argument constructor merge sample times by combining their values through Util.gcd. The
 * single-string constructor reads the "period phase" form that toString writes, but does not read
 * back the inherited flag.
 */
package fr.pelmerel.s2l;

public class SampleTime implements Cloneable {
	private double period;
	private double phase;
	private boolean inherited;

	public  SampleTime () {
		this.inherited=false;
	}
	public  SampleTime (String lusSampleTime) {
		this();
		String[] st_arr  = lusSampleTime.split(" ");
		period =  Double.parseDouble(st_arr[0]);
		phase  =  Double.parseDouble(st_arr[1]);
	}
	public SampleTime(SampleTime st) {
		this();
		this.period = st.period;
		this.phase  = st.phase;
		this.inherited = st.inherited;
	}

	public SampleTime(double period, double phase) {
		this();
		this.period = period;
		this.phase = phase;
	}
	
	public SampleTime (SampleTime before, SampleTime thenew) {
		// Equal times are copied; otherwise the period becomes Util.gcd folded over both periods
		// and phases, and phase stays 0.
		if (before.period == thenew.period && before.phase == thenew.phase) {
			this.period = thenew.period;
			this.phase  = thenew.phase;
		}
		else {
			  this.period = Util.gcd(before.period, before.phase);
			  this.period = Util.gcd(this.period, thenew.period);
			  this.period = Util.gcd(this.period, thenew.phase);
		  }
    }
	
	/**
	 * Returns true only when period or phase changed. A zero argument is ignored and the first
	 * non-zero time is adopted as is; later ones fold both periods and phases through Util.gcd and
	 * reset phase to 0.
	 */
	public boolean updateSampleTime(SampleTime st) {
		double prev_period = period;
		double prev_phase = phase;
		if (equals (st))  // if it is the same we do not need to updated
			return false;
		if (st.equals(new SampleTime())) // the given st was zero(roots)  and we can ignore it
			return false;
		if (period==0 && phase==0) { 			// if it is the first non-zero sample time we do not need gcd
			period = st.period; 
			phase = st.phase;
			return true;
		}
		period = Util.gcd(period, st.period);
		period = Util.gcd(period, st.phase);
		period = Util.gcd(period, phase);
		phase = 0;
		return (prev_period != period || prev_phase != phase) ? true : false;
	}
	public void setSampleTime(double period, double phase) {
		this.period = period;
		this.phase  = phase;
	}

	public void setPeriod(double period) {
		this.period = period;
	}
	public double getPeriod() {
		return period;
	}
	public void setPhase(double phase) {
		this.phase = phase;
	}
	public double getPhase() {
		return phase;
	}
	public boolean isInherited() {
		return inherited;
	}
	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}

	/**
	 * Compares period and phase only and ignores inherited.
	 */
	public boolean equals (SampleTime st) {
		return (period == st.period && phase == st.phase);
	}
	public boolean isZero () {
		return period == 0.0 && phase == 0.0;
	}
	public String toString() {
		// For example, "0.5 0.0 inherited "; split in the string constructor drops the trailing
		// empty field.
		String str = period + " " + phase + " ";
		if (isInherited())
			str += "inherited ";
		return str; 
	}
}
