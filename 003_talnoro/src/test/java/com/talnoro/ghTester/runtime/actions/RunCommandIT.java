package com.talnoro.ghTester.runtime.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.talnoro.ghTester.ProductHarness.create;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.ProductHarness;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.gui.RunCommandActionDefinition;
import com.talnoro.ghTester.gui.RunCommandProperties;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.project.core.Project;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Run command step in the built product: tests made by the program's own classes, whose steps expect their
 * command's output and exit code on the step's message (the Run command schema) as the step's editor sets them, run
 * as RunTests runs them; a command that ends with another exit code than the one expected fails its test.
 */
class RunCommandIT {

	@TempDir
	static Path temp;

	@Test
	void runCommandStepsCheckTheOutputAndExitCodeOfTheirCommands() throws Exception {
		final Object[] result = ProductHarness.launch(temp, RunCommandIT.class, List.of(), temp.resolve("Commands").toString());
		final String output = (String) result[1];
		assertEquals(0, result[0], output);
		assertTrue(output.contains("commands run: 0"), output);
		assertTrue(output.contains("wrong exit code run: 1"), output);
	}

	/** In the product. */
	public static int inProduct(String[] args) throws Exception {
		final CmdLineProjectWorkspace workspace = ProductHarness.open(new File(args[0]), "Commands");
		final Project project = workspace.getProject();
		final IApplicationModel model = project.getApplicationModel();
		final String component = model.addItem(ApplicationModelRoot.LOGICAL.getRootID(), "Shell", create(project, "service_component_resource")).getID();
		final TestDefinition commands = (TestDefinition) create(project, "test_resource");
		add(commands, command(project, "printf one", "one", null, "0"));
		add(commands, command(project, "printf two >&2; exit 3", null, "two", "3"));
		System.out.println("commands run: " + ProductHarness.run(workspace, model.addItem(component, "Commands", commands).getID()));
		final TestDefinition wrong = (TestDefinition) create(project, "test_resource");
		add(wrong, command(project, "exit 2", null, null, "0"));
		System.out.println("wrong exit code run: " + ProductHarness.run(workspace, model.addItem(component, "Wrong exit code", wrong).getID()));
		return 0;
	}

	/** A Run command step expecting the standard output, standard error and exit code that are given. */
	private static RunCommandActionDefinition command(Project project, String command, String stdout, String stderr, String exitCode) {
		final RunCommandActionDefinition step = new RunCommandActionDefinition(project);
		final RunCommandProperties properties = step.getRunCommandProperties();
		properties.setCommand(command);
		final MessageFieldNode message = properties.getMessage();
		final String[] expected = { stdout, stderr, exitCode };
		for (int i = 0; i < expected.length; i++) {
			if (expected[i] != null) {
				final EqualityAction equality = (EqualityAction) message.getChild(i).getFieldActionGroup().get(0);
				equality.setEnabled(true);
				equality.setExpression(expected[i]);
			}
		}
		properties.setMessage(message);
		return step;
	}

	private static void add(TestDefinition test, RunCommandActionDefinition step) {
		test.getActionTree().addChild(step.getRoot());
		step.setContainingTest(test);
	}
}
