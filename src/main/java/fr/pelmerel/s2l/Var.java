package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Block;

import java.util.Vector;

/**
 * One Simulink signal as a Lustre variable: a single source block and zero or more destination
 * blocks that read it.
 */
public class Var {

	private String simName; // name of variable in Simulink
	private String name; // name of variable after replacing not allowed characters
	private Block  src; // source block of this variable (from an out_port)
	private int srcPort; //source (out)port of this variable
	private Vector dst; // vector of blocks this variable enters (through an in port of (some of) the blocks)

	// the type of the port: NOT_A_PORT, INPORT, OUTPORT
	private int portType;
    // type can be bool, int, or num_{n}
	private String type; 
	// the clock can be basicClock or dynamically a CLK_{i}[_{i2}]
	private String clock;

	private SampleTime sampleTime;


	//the definition of variable as port of a subsystem
	public final static int NOT_A_PORT = 0;
	public final static int INPORT = 1;
	public final static int OUTPORT = 2;
	public final static String BASIC_CLOCK = "cl";
	

	public Var() {
		type = "bottom";
		clock = "not_yet";
		type = "not_yet";
	    dst = new Vector();
		sampleTime = new SampleTime();
	}
	
	public Var(String sn,String tp, String cl,int pt) {
		simName = sn;
		// The Lustre name is the Simulink name passed through Util.eliminateSymbols. simName keeps
		// the original so lookups work by either name.
		name = Util.eliminateSymbols(sn);
		type = tp;
		clock = cl;
		portType = pt;
		dst = new Vector();
		sampleTime = new SampleTime();
	}

	public Var(String sn, int pt , Block tlb) {
		simName = sn;
		name = Util.eliminateSymbols(sn);
		portType = pt;
		src=tlb;
		dst = new Vector();
		clock = "not_yet";
		type = "not_yet";
		sampleTime = new SampleTime();
	}
	
	public Block getSource(){
		return src;
	}
	

	public void addDest(Block tlb) {        
		dst.add(tlb);
	}

	public int sizeOfDests() {
		return dst.size();
	}
	public Block getDest(int index) {
		return((Block)dst.get(index));
	}

	
	
	
	public String getSimName() {
		return simName;
	}

	public void setName(String fs) {
		name = fs;
	}
	public String getName() {
		return name;
	}

	public void setClock(String fs) {
		clock = fs;
	}
	public String getClock() {
		return clock;
	}

	public String getType() {
		return type;
	}
	public void setType(String fs)  {
		type = fs;
	}
		
	
	public int getPortType() {
		return portType;
	}
	
	public void setSampleTime(SampleTime st) {
		// Stores a new SampleTime built from st, not st itself.
		sampleTime = new SampleTime(st);
	}
	
	public SampleTime getSampleTime() {
		return sampleTime;
	}
	
	public boolean isInport() {
    	return(portType == Var.INPORT);
    }
    public boolean isOutport() {
    	return(portType == Var.OUTPORT);
    }

	public String decl() {
	
		/* Type declaration of this variable in the form name:type; */
		return new StringBuffer().append(this.getName()).append(":").append(this.getType()).append(";").toString();
		

	}
	
	
	/**
	 * Gives "name:type;" on the basic clock. Any other clock adds a when clause, e.g. "x:int when
	 * CLK_2;".
	 */
	public String varDecl() {
		String vardecl = new String();
	    vardecl = vardecl + this.getName() + ":" + this.getType();
	    if(!Var.BASIC_CLOCK.equals(this.getClock())) vardecl = vardecl + " when " + this.getClock(); 
	    vardecl = vardecl + ";";
	    return vardecl;
	}
	


	public String toString() {
		// Fixed column widths keep the rows of Vars.toString aligned.
		final int nameLen = 35;
		final int typeLen = 10;
		final int stLen = 6;
		final int clockLen = 8;
		String result = new String();
		String typeOfPort;
		
		if(portType == INPORT) typeOfPort = "inport     ";
		else if(portType == OUTPORT) typeOfPort = "outport    ";
		else typeOfPort = "not_a_port ";
		
		result += Util.printstr( (name==null?"null":name), nameLen) + " ";
		// add type 
		result += Util.printstr(type , typeLen) + " ";
		// A zero period prints placeholder dashes instead of period and phase.
		if(sampleTime.getPeriod()==0.0) result += Util.printstr("--- --- ",stLen*2, " ");
		else result += Util.printstr(sampleTime.getPeriod() + " " + sampleTime.getPhase() + " ",stLen*2, " ");
		
		result += Util.printstr(clock==null?"null":clock , clockLen) + " ";
		result += typeOfPort;
		if(this.getSource() != null) 
			result += this.getSource().getName() + " ";
	    // The destination list is printed only when there is at least one. A null entry prints as
	    // "null,".
	    if(dst.size() > 0) {
	       result += "--> [";
           for(int i=0; i<dst.size(); i++) {
        	   if(i > 0) result += ",";
        	   Block tlb = (Block)dst.get(i);
        	   result += (tlb==null?"null,":tlb.getName());
           }
           result += "]";
	    }
	   
	    return result;
	}
	
	
}
