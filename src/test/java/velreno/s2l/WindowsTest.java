/*
 * Drives the Swing windows s2lgui and s2lguiMenu by setting their fields and clicking their
 * buttons with doClick, then checks their text areas and the files written. runActions and
 * compileFaults take the components as parameters, so both window classes go through the same
 * steps. The last test starts this class's main in a new JVM, where a Js2l frame is sent a closing
 * event, and expects exit status 0.
 */
package velreno.s2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/** The actions of the windows, through their own components; they need a display (Xvfb). */
public class WindowsTest {

	/** S2L, Save, lustre compile and luciole on the example model, chosen in the frame. */
	private static void runActions(File model, JTextField lustreFileName, JTextField mainNodeName, JTextArea lustreCode,
			JTextArea messageArea, AbstractButton compile, AbstractButton save, AbstractButton lustre,
			AbstractButton luciole) throws Exception {
		File dir = model.getParentFile();
		// The output name has no extension; the save step writes it as acc.lus in the model's
		// folder.
		lustreFileName.setText(new File(dir, "acc").getPath());
		compile.doClick();
		assertTrue(lustreCode.getText(), lustreCode.getText().contains("node accumulator(In1:real)\nreturns (Out1:real);"));

		// Save must write the text area as it stands, so an edit made after compiling has to
		// appear in the saved file unchanged.
		lustreCode.append("-- edited\n");
		save.doClick();
		assertEquals(lustreCode.getText(), TestModels.read(new File(dir, "acc.lus")));

		mainNodeName.setText("accumulator");
		lustre.doClick();
		assertTrue(messageArea.getText(), messageArea.getText().contains("lustre (stand-in): node accumulator found in "));
		// After the luciole click, both callers require the window's mainNodeName to be Limit, the
		// value typed last.
		mainNodeName.setText("Limit");
		luciole.doClick();
	}

	@Test
	public void s2lguiActions() throws Exception {
		s2l.main(new String[] {"-gui"});
		Frame[] frames = Frame.getFrames();
		// The window opened by -gui is taken as the last frame in the array that Frame.getFrames
		// returns.
		s2lgui gui = (s2lgui)frames[frames.length - 1];
		// mdlFile is set directly, in place of choosing the file in a dialog.
		gui.mdlFile = TestModels.example();
		runActions(gui.mdlFile, gui.lustreFileName, gui.mainNodeNameTextField, gui.lustreCode, gui.messageArea,
			gui.compile, gui.saveLustreFile, gui.lustreCompileButton, gui.luciole);
		assertEquals("Limit", gui.mainNodeName);
		gui.dispose();
	}

	@Test
	public void s2lguiMenuActions() throws Exception {
		s2lguiMenu gui = new s2lguiMenu();
		gui.mdlFile = TestModels.example();
		runActions(gui.mdlFile, gui.lustreFileName, gui.mainNodeNameTextField, gui.lustreCode, gui.messageArea,
			gui.compile, gui.saveLustreFile, gui.lustreCompileButton, gui.luciole);
		assertEquals("Limit", gui.mainNodeName);
		gui.dispose();
	}

	/** S2L with no file, on a file that does not parse, then on a model the translator refuses. */
	private static void compileFaults(Consumer<File> choose, JTextField lustreFileName, JTextArea lustreCode,
			JTextArea messageArea, AbstractButton compile) throws Exception {
		File dir = TestModels.example().getParentFile();
		lustreFileName.setText(new File(dir, "acc").getPath());
		// A leftover acc.lus is written first; the final check that lustreCode is empty shows that
		// a failed compile does not load it.
		Files.writeString(new File(dir, "acc.lus").toPath(), "stale\n");
		compile.doClick();
		assertTrue(messageArea.getText(), messageArea.getText().contains("error: no file chosen\n"));
		// Files.writeString returns the path it wrote; the model holds only an opening brace, so
		// parsing fails.
		choose.accept(Files.writeString(new File(dir, "bad.mdl").toPath(), "Model {\n").toFile());
		compile.doClick();
		assertTrue(messageArea.getText(), messageArea.getText().endsWith("error in parsing to XML\n"));
		// The Gain block becomes a Product with matrix multiplication, which the translator
		// rejects, naming the block.
		choose.accept(Files.writeString(new File(dir, "product.mdl").toPath(), TestModels.read(new File(dir, "accumulator.mdl"))
			.replace("Gain\n", "Product\n").replace("Gain\t\t      \"0.5\"", "Multiplication \"Matrix(*)\"")).toFile());
		compile.doClick();
		assertTrue(messageArea.getText(), messageArea.getText().endsWith("not supported, in block accumulator/Gain\n"));
		assertEquals("", lustreCode.getText());
	}

	@Test
	public void compileFaultsAreReported() throws Exception {
		s2lgui gui = new s2lgui();
		// Each window class has its own mdlFile field, so each call passes a lambda that sets it.
		compileFaults(f -> gui.mdlFile = f, gui.lustreFileName, gui.lustreCode, gui.messageArea, gui.compile);
		gui.dispose();
		s2lguiMenu menu = new s2lguiMenu();
		compileFaults(f -> menu.mdlFile = f, menu.lustreFileName, menu.lustreCode, menu.messageArea, menu.compile);
		menu.dispose();
	}

	/** Opens a Js2l frame and closes it. */
	public static void main(String[] args) {
		Js2l frame = new Js2l();
		// The test below expects this JVM to end with status 0 once the closing event has been
		// handled.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}

	@Test
	public void closingJs2lEndsTheProgram() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), WindowsTest.class.getName()).inheritIO().start();
		assertEquals(0, p.waitFor());
	}
}
