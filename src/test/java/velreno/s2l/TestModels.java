package velreno.s2l;

import fr.pelmerel.mdl2xml.MdlParser;
import fr.pelmerel.xmlParser.Model;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test models copied from the test resources into a new folder, and ways to run s2l on them. */
public class TestModels {

	/** A copy of the resource in a new temporary folder. */
	public static File copy(String resource) throws Exception {
		File file = new File(Files.createTempDirectory("s2l").toFile(), resource);
		try (InputStream in = TestModels.class.getResourceAsStream("/" + resource)) {
			Files.copy(in, file.toPath());
		}
		return file;
	}

	/** A copy of examples/accumulator.mdl in a new temporary folder. */
	public static File example() throws Exception {
		File file = new File(Files.createTempDirectory("s2l").toFile(), "accumulator.mdl");
		Files.copy(new File("examples/accumulator.mdl").toPath(), file.toPath());
		return file;
	}

	/** The model as s2l reads it. */
	public static Model model(String resource) throws Exception {
		return new Model(new MdlParser(copy(resource).getPath()).XMLfile);
	}

	/** Runs s2l on a copy of the model with the options and returns the written .lus file. */
	public static String translate(String resource, String... options) throws Exception {
		return translate(copy(resource), options);
	}

	public static String translate(File model, String... options) throws Exception {
		List args = new ArrayList(Arrays.asList(options));
		args.add(model.getPath());
		s2l.main((String[])args.toArray(new String[0]));
		return read(new File(model.getPath().replaceAll("mdl$", "lus")));
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** Fails unless the text holds every part. */
	public static void assertHas(String text, String... parts) {
		for (int i = 0; i < parts.length; i++)
			if (!text.contains(parts[i]))
				throw new AssertionError("missing: " + parts[i] + "\nin:\n" + text);
	}

	/** Runs s2l in a new JVM; returns its exit status, then its standard output and error. */
	public static String[] run(String... args) throws Exception {
		List command = new ArrayList(Arrays.asList(new String[] {
			System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "velreno.s2l.s2l"}));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes());
		return new String[] {"" + p.waitFor(), output};
	}
}
