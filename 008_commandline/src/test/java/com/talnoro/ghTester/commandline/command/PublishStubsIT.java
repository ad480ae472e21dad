/*
 * Creates one project with two stubs, first and second, in a folder that all tests share, then
 * runs run.sh commandline with publish-stubs, and in one test also start-stub, as separate
 * processes. Each run goes through ProductHarness.runInProductFolder, whose result array holds the
 * exit code at index 0 and the output at index 1; the tests compare the code with ExitCode and
 * then look at the written files or at what the RtcpServerStandIn server lists. One test instead
 * checks the type registries inside this JVM.
 */
package com.talnoro.ghTester.commandline.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.ProductHarness;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.applicationmodel.extensions.ProjectAdaptorExtensionRegistry;
import com.talnoro.ghTester.commandline.ProjectWithTwoStubs;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.rtcp.RtcpServerStandIn;

/**
 * The publish-stubs command of the built product (run.sh in the folder named by the system property
 * product.dir), on a project with two stubs (ProjectWithTwoStubs); the folder and container types of
 * the product's plugin.xml.
 */
class PublishStubsIT {

	@TempDir
	static Path temp;

	private static File projectFile;

	@BeforeAll
	static void newProjectWithTwoStubs() throws Exception {
		// Created once for all tests; the Shop folder name is the one the Dockerfile and YAML
		// checks expect to find as Shop.ghp.
		projectFile = ProjectWithTwoStubs.create(temp.resolve("Shop").toFile(), null);
	}

	/** Runs {@code run.sh commandline ARGS...}; returns the exit code and the output. */
	private static Object[] commandLine(final String... args) throws Exception {
		final List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("product.dir"), "run.sh").getPath());
		command.add("commandline");
		command.addAll(Arrays.asList(args));
		// The returned array is what the tests read: exit code first, output second.
		return ProductHarness.runInProductFolder(temp, "", command.toArray(new String[0]));
	}

	/** Runs {@code run.sh commandline --project P ARGS... publish-stubs}. */
	private static Object[] publish(final String... args) throws Exception {
		final List<String> command = new ArrayList<String>(Arrays.asList("--project", projectFile.getPath()));
		command.addAll(Arrays.asList(args));
		command.add("publish-stubs");
		return commandLine(command.toArray(new String[0]));
	}

	private static String environment() {
		// The environment name is read from the project file, so no test spells it out.
		return ProjectWithTwoStubs.environment(projectFile);
	}

	/**
	 * Each folder type is a container of the model, found by the file that ProjectAdaptor writes
	 * into a new folder of that type ("config." and the type's file extension).
	 */
	@Test
	void folderTypesAreContainersFoundByTheirConfigFile() {
		final ApplicationModelTypeExtensionRegistry types = ApplicationModelTypeExtensionRegistry.getInstance();
		for (final String type : new String[] { "grouping_resource", "logical_grouping_resource", "physical_grouping_resource",
				"custom_grouping_resource", "env_tasks_grouping_resource", "service_component_resource", "operation_resource" }) {
			assertTrue(types.isContainer(type), type);
			assertEquals("config." + EditableResourceManager.getInstance().getEditableResourceFileExtension(type),
					ProjectAdaptorExtensionRegistry.getInstance().getDirectorySearchCandidates(type));
		}
		// stub_resource, unlike the folder types, is not a container.
		assertFalse(types.isContainer("stub_resource"));
		// Of the folder types only service_component_resource is checked for behaviour: it has
		// exactly one, testable.
		assertEquals(List.of("testable"), Arrays.asList(types.getContainerBehaviour("service_component_resource")));
	}

	@Test
	void dockerFilesForBothStubs() throws Exception {
		final Path out = temp.resolve("docker");
		final Object[] result = publish("--environment", environment(), "--destination", "docker", "--outputDirectory", out.toString(),
				"--dockerfileTemplate", "default");
		// The output is the failure message, so a wrong code shows what the command printed.
		assertEquals(ExitCode.SUCCESS.code, result[0], (String) result[1]);
		final String dockerfile = Files.readString(out.resolve("Dockerfile"));
		assertTrue(dockerfile.contains("Shop.ghp"), dockerfile);
		final String info = Files.readString(out.resolve("stubs.info"));
		assertTrue(info.contains("first") && info.contains("second"), info);
		assertTrue(Files.readString(out.resolve("quickstart.html")).contains("docker build"));
		// Stub files keep their folders inside the project, such as first.stb under
		// Logical/Orders.scm/buy.opr.
		assertTrue(Files.exists(out.resolve("Project/Logical/Orders.scm/buy.opr/first.stb")));
	}

	@Test
	void kubernetesFilesForBothStubs() throws Exception {
		final Path out = temp.resolve("k8s");
		final Object[] result = publish("--environment", environment(), "--destination", "k8s", "--outputDirectory", out.toString(),
				"--k8sIdentifier", "shop");
		assertEquals(ExitCode.SUCCESS.code, result[0], (String) result[1]);
		final String yaml = Files.readString(out.resolve("shop.yaml"));
		assertTrue(yaml.contains("kind: Deployment") && yaml.contains("Shop.ghp"), yaml);
		// Only a non-empty archive is required; its contents are not checked.
		assertTrue(Files.size(out.resolve("shop_project.tar.gz")) > 0);
	}

	/** To the server stand-in, which then lists both stubs in the environment; an unknown domain gives the command's own code. */
	@Test
	void theServerListsBothPublishedStubs() throws Exception {
		// The server starts knowing domain d1 with an environment named Other; try-with-resources
		// closes it even when an assertion fails.
		try (RtcpServerStandIn server = new RtcpServerStandIn(0).environment("d1", "Other")) {
			final Object[] result = publish("--serverUrl", server.getUrl(), "--domain", "d1", "--environment", environment());
			assertEquals(ExitCode.SUCCESS.code, result[0], (String) result[1]);
			// Each stub is listed by name and version, and both are at 1.0 after this first
			// publish.
			assertEquals(List.of("first 1.0", "second 1.0"), server.stubs("d1", environment()));
			final Object[] unknown = publish("--serverUrl", server.getUrl(), "--domain", "d2", "--environment", environment());
			// An unknown domain d2 is expected to give SERVER_CONNECTION_ERROR rather than a
			// not-found code.
			assertEquals(ExitCode.SERVER_CONNECTION_ERROR.code, unknown[0], (String) unknown[1]);
		}
	}

	/**
	 * A stub that the program's stub factory made (its id such as 2bbe80cf:1a279b41051:-7f59),
	 * published with the project's others, starts on the server by its name.
	 */
	@Test
	void aStubThatTheFactoryMadeStartsOnTheServer() throws Exception {
		final File project = ProjectWithTwoStubs.create(temp.resolve("Quotes").toFile(), null);
		// The stub factory makes a new id, with null as its argument, and the stub file written
		// below carries that id.
		final String quote = EditableResourceManager.getInstance().getFactory("stub_resource").create(null).getID();
		// resolveSibling places the file next to the project file, inside the Quotes folder; the
		// name Quote that start-stub uses below matches this file name Quote.stb.
		Files.writeString(project.toPath().resolveSibling("Logical/Orders.scm/buy.opr/Quote.stb"),
				"<editableResource type=\"stub_resource\" version=\"1.0\" id=\"" + quote + "\"><resourceConfig/></editableResource>");
		final String environment = ProjectWithTwoStubs.environment(project);
		try (RtcpServerStandIn server = new RtcpServerStandIn(0).environment("d1", "Other")) {
			final Object[] published = commandLine("--project", project.getPath(), "--serverUrl", server.getUrl(), "--domain", "d1", "--environment",
					environment, "publish-stubs");
			assertEquals(ExitCode.SUCCESS.code, published[0], (String) published[1]);
			// start-stub gets no --project: it finds the stub on the server alone, through
			// serverUrl, domain, environment and name.
			final Object[] started = commandLine("--serverUrl", server.getUrl(), "--domain", "d1", "--environment", environment, "--name", "Quote", "start-stub");
			assertEquals(ExitCode.SUCCESS.code, started[0], (String) started[1]);
			// The started instance is recorded under the factory-made id, with version 1.0 and
			// state RUNNING.
			assertEquals(List.of("1.0 RUNNING"), server.instances("d1", environment, quote));
		}
	}

	@Test
	void aWrongEnvironmentIsRefused() throws Exception {
		final Object[] result = publish("--environment", "Nowhere", "--destination", "docker", "--outputDirectory",
				temp.resolve("none").toString(), "--dockerfileTemplate", "default");
		// Nowhere is not an environment of the project, which is expected to give INVALID_OPTION.
		assertEquals(ExitCode.INVALID_OPTION.code, result[0]);
		assertTrue(((String) result[1]).contains("Could not find the environment"), (String) result[1]);
	}
}
