package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.Model;
import fr.pelmerel.xmlParser.SimulinkSystem;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

/**
 * The translation driver: runs the inferences and the code generation on a model and writes the
 * Lustre file.
 */
public class ToLustre {

	public static final String version = "s2l 1.0 (Simulink to Lustre translator)";

	/** Every system, parent before children, and its Vars at the same index. */
	public static Vector allSystems;
	public static Vector allVars;

	public static SampleTime globalSampleTime;

	public static boolean monoperiodic;
	public static boolean polluxCodeGen;
	public static boolean fullNames;
	public static boolean genMainNode;
	public static boolean debug;
	public static boolean lustrePlus;
	public static boolean printCorrNames;
	public static String sfLustreFile;

	private static File lustreFile;
	private static Model simulinkModel;

	/** The GUI's translation: every option off. */
	public ToLustre(Model model, String lustreFileName) throws Exception {
		this(model, lustreFileName, new Properties());
	}

	public ToLustre(Model model, String lustreFileName, Properties prop) throws Exception {
		debug = flag(prop, "debug");
		genMainNode = flag(prop, "genMainNode");
		fullNames = flag(prop, "fullNames");
		lustrePlus = flag(prop, "lustrePlus");
		printCorrNames = flag(prop, "printCorrNames");
		polluxCodeGen = flag(prop, "polluxCodeGen");
		monoperiodic = flag(prop, "monoperiodic");
		sfLustreFile = prop.getProperty("sf_lustre_file", "");
		lustreFile = new File(lustreFileName);
		simulinkModel = model;
		allSystems = new Vector();
		allVars = new Vector();
		// every translation starts from empty registries
		ExternalFcn.externalFunctions = null;
		CombinatorialLogic.allCombinatorialLogics.clear();
		Workspace.wsVars.clear();
		Workspace.has_time = false;

		SimulinkSystem root = model.getSystem();
		new BlockLib();
		new Inferences(root);
		if (printCorrNames)
			Inferences.printCorrespForNodes(root);
		addSystem(root);
		new Workspace();
		new DataTypeInference();
		new ClockInference(root);
		if (debug)
			for (int i = 0; i < allSystems.size(); i++)
				System.out.println(((SimulinkSystem)allSystems.get(i)).getLustreName() + "\n" + allVars.get(i));
		new CodeGeneration(root);

		// the given file holds the chart nodes sf_<chart id> that the Stateflow wrappers call
		if (!sfLustreFile.equals("")) {
			Writer out = new FileWriter(lustreFile, true);
			out.write(new String(Files.readAllBytes(new File(sfLustreFile).toPath())));
			out.close();
		}
	}

	private static boolean flag(Properties prop, String name) {
		return Boolean.parseBoolean(prop.getProperty(name));
	}

	/** Adds the system and its Vars, then its subsystems. */
	private static void addSystem(SimulinkSystem system) throws Exception {
		allSystems.add(system);
		allVars.add(new Vars(system));
		for (int i = 0; i < system.sizeOfSubsystems(); i++)
			addSystem(system.getSubsystem(i));
	}

	public static File getLustreFile() {
		return lustreFile;
	}

	public static Model getSimulinkModel() {
		return simulinkModel;
	}

	public static Vars getVarsForSystem(SimulinkSystem system) {
		int index = allSystems.indexOf(system);
		return index == -1 ? null : (Vars)allVars.get(index);
	}
}
