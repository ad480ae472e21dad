package com.talnoro.ghTester;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.commandline.ExecutionHistory;
import com.talnoro.ghTester.commandline.StringRunTarget;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.wizards.newproject.NewProjectUtils;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.jobs.JobExecutor;
import com.talnoro.type.NativeTypes;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Runs a test's own code inside the built product (the folder named by the system property
 * product.dir): the test classes join the product bundle as a fragment that adds the application
 * com.talnoro.ghTester.harness, which calls {@code static int inProduct(String[])} of the class
 * named by its first argument. There, {@link #open} opens a project as RunTests does, and
 * {@link #run} runs its tests as RunTests does from behind the job licence check, with the
 * plain job executor of the workbench.
 */
public class ProductHarness implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		final String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		final Class<?> job = Class.forName(args[0]);
		final Method inProduct = job.getMethod("inProduct", String[].class);
		inProduct.setAccessible(true);
		return inProduct.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}

	@Override
	public void stop() {
		// the job ends with inProduct
	}

	/** A new project made by New project's code in the folder, opened as RunTests opens it. */
	public static CmdLineProjectWorkspace open(File folder, String name) throws Exception {
		NewProjectUtils.createNewProject(folder.getPath(), name, "d1", "alice", "a test project", null);
		final CmdLineProjectWorkspace workspace = new CmdLineProjectWorkspace(new GHTesterProject(new File(folder, name + ".ghp").getPath()),
				new ExecutionHistory(), null, true);
		workspace.open();
		return workspace;
	}

	/**
	 * Builds the workspace as opening the project does, so that the project's model takes in the
	 * resources added since (the builder marks each file with its ID and type).
	 */
	public static void settle() throws Exception {
		ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
	}

	/** Runs the test as RunTests runs it, with the job executor that takes no licence; returns its code. */
	public static int run(CmdLineProjectWorkspace workspace, String testId) {
		return workspace.runWithoutSwallowingLicensingError(new StringRunTarget(testId), new Properties(), JobExecutor.newExecutor(),
				new ArrayList<>(), null, null);
	}

	/** A new resource of the type, as its factory makes it for the project. */
	public static EditableResource create(Project project, String type) {
		return EditableResourceManager.getInstance().getFactory(type).create(project);
	}

	/** Binds the logical item to the physical one in the project's environment, which becomes the current one. */
	public static void bind(Project project, String logical, String physical) {
		final EnvironmentRegistry environments = project.getEnvironmentRegistry();
		final String environment = environments.getEnvironmentIDs().iterator().next();
		final EnvironmentEditableResource bindings = environments.getResource(environment);
		bindings.getEnvironment().addBinding(logical, physical);
		environments.saveResource(bindings);
		environments.setEnvironmentID(environment);
	}

	/** A field to send with the value. */
	public static MessageFieldNode field(String name, String value) {
		return MessageFieldNodes.create(name, value, NativeTypes.STRING.getInstance());
	}

	public static MessageFieldNode message(String name, MessageFieldNode... children) {
		final MessageFieldNode node = MessageFieldNodes.create(name, NativeTypes.MESSAGE.getInstance());
		for (MessageFieldNode child : children) {
			node.addChild(child);
		}
		return node;
	}

	/** A field expected to equal the value, as the message editor makes it. */
	public static MessageFieldNode expected(String name, String value) {
		final MessageFieldNode node = SubscriberMessageFieldNodes.create(name, NativeTypes.STRING.getInstance());
		final EqualityAction equality = new EqualityAction();
		equality.setExpression(value);
		node.getFieldActionGroup().add(equality);
		return node;
	}

	public static MessageFieldNode expected(String name, MessageFieldNode... children) {
		final MessageFieldNode node = SubscriberMessageFieldNodes.create(name, NativeTypes.MESSAGE.getInstance());
		for (MessageFieldNode child : children) {
			node.addChild(child);
		}
		return node;
	}

	/**
	 * Writes a project into the folder as the launchers open it: NAME.ghp with the settings (the elements after its
	 * permissions), the tests Checkout and Refund (each passes) in the operation buy of the service component Orders
	 * (Logical/Orders.scm/buy.opr/), the environment, and the further files, each path followed by its content.
	 *
	 * @return the project file
	 */
	public static Path writeProject(Path folder, String name, String uuid, String settings, String environment, String... files)
			throws Exception {
		final String operation = "Logical/Orders.scm/buy.opr/";
		final String pass = "<resourceConfig><testTree><action type=\"pass_action\"/></testTree></resourceConfig>";
		final List<String> all = new ArrayList<>(Arrays.asList(name + ".ghp", "<project creationVersion=\"1.0\" name=\"" + name + "\" uuid=\""
				+ uuid + "\"><permissionsSettings permFactId=\"ldap.permissions.factory.none\"/>" + settings + "</project>",
				"config.ggp", resource("grouping_resource", "PROJECT_ROOT_ID", ""),
				"Logical/config.lgp", resource("logical_grouping_resource", "LOGICAL_ROOT_ID", ""),
				"Logical/Orders.scm/config.scm", resource("service_component_resource", "orders", ""),
				operation + "config.opr", resource("operation_resource", "buy", ""),
				operation + "Checkout.tsq", resource("test_resource", "test-Checkout", pass),
				operation + "Refund.tsq", resource("test_resource", "test-Refund", pass),
				"Custom/config.cgp", resource("custom_grouping_resource", "CUSTOM_ROOT_ID", ""),
				"Custom/" + environment + ".ghe", resource("environment_resource", "env-" + environment, "")));
		all.addAll(Arrays.asList(files));
		for (int i = 0; i < all.size(); i += 2) {
			Files.createDirectories(folder.resolve(all.get(i)).getParent());
			Files.writeString(folder.resolve(all.get(i)), all.get(i + 1));
		}
		return folder.resolve(name + ".ghp");
	}

	/** A resource file of the type with the content. */
	public static String resource(String type, String id, String content) {
		return "<editableResource type=\"" + type + "\" id=\"" + id + "\">" + content + "</editableResource>";
	}

	/**
	 * Runs the command (a launcher of the product and its arguments) in the product's folder, with a workspace and
	 * the user home of its own in the folder, and the given input; fails after three minutes.
	 *
	 * @return the exit code and the output
	 */
	public static Object[] runInProductFolder(Path temp, String input, String... command) throws Exception {
		final ProcessBuilder builder = new ProcessBuilder(command).directory(new File(System.getProperty("product.dir"))).redirectErrorStream(true);
		builder.environment().put("GHTESTER_DATA", temp.resolve("data" + System.nanoTime()).toString());
		builder.environment().put("JAVA_OPTS", "-Duser.home=" + temp.resolve("home"));
		final Path log = temp.resolve("output" + System.nanoTime());
		final Process process = builder.redirectOutput(log.toFile()).start();
		try (OutputStream in = process.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		final boolean ended = process.waitFor(180, TimeUnit.SECONDS);
		process.destroyForcibly();
		final String output = Files.readString(log);
		System.out.println(output);
		assertTrue(ended, "did not end:\n" + output);
		return new Object[] { process.exitValue(), output };
	}

	/**
	 * Runs {@code job.inProduct(args)} in the product with the JVM options; returns the exit code
	 * and the output.
	 */
	public static Object[] launch(Path temp, Class<?> job, List<String> jvmOptions, String... args) throws Exception {
		final Process process = command(temp, job, jvmOptions, args).start();
		final boolean ended = process.waitFor(300, TimeUnit.SECONDS);
		process.destroyForcibly();
		final String output = Files.readString(temp.resolve("output.txt"));
		System.out.println(output);
		assertTrue(ended, output);
		return new Object[] { process.exitValue(), output };
	}

	/** @return the start of {@code job.inProduct(args)} in the product with the JVM options, its output to output.txt of the folder */
	public static ProcessBuilder command(Path temp, Class<?> job, List<String> jvmOptions, String... args) throws Exception {
		final File product = new File(System.getProperty("product.dir"));
		final Path configuration = configuration(temp);
		final List<String> command = new ArrayList<>(Arrays.asList("java", "--add-exports", "java.base/sun.security.util=ALL-UNNAMED",
				"--add-exports", "java.desktop/sun.swing=ALL-UNNAMED", "-Duser.home=" + temp.resolve("home")));
		command.addAll(jvmOptions);
		command.addAll(Arrays.asList("-cp", new File(product, "plugins/org.eclipse.equinox.launcher.jar").getPath(),
				"org.eclipse.equinox.launcher.Main", "-configuration", configuration.toString(), "-data", temp.resolve("data").toString(),
				"-consoleLog", "-application", "com.talnoro.ghTester.harness", job.getName()));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).directory(product).redirectErrorStream(true).redirectOutput(temp.resolve("output.txt").toFile());
	}

	/**
	 * A configuration area in the folder, for the product's applications (run.sh's {@code -configuration}) and for
	 * com.talnoro.ghTester.harness, with the test classes joined to the product's bundle as its fragment.
	 */
	public static Path configuration(Path temp) throws Exception {
		final File product = new File(System.getProperty("product.dir"));
		final Path fragment = Files.createDirectories(temp.resolve("harness/META-INF"));
		final String classes = new File(ProductHarness.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Files.writeString(fragment.resolve("MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: com.talnoro.ghTester.tests;singleton:=true\nBundle-Version: 1.0.0\nFragment-Host: com.talnoro.ghTester\n"
				+ "Bundle-ClassPath: external:" + classes + "/\n");
		Files.writeString(fragment.resolveSibling("fragment.xml"), "<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><fragment>"
				+ "<extension id=\"harness\" point=\"org.eclipse.core.runtime.applications\"><application><run class=\""
				+ ProductHarness.class.getName() + "\"/></application></extension></fragment>");
		final Path configuration = Files.createDirectories(temp.resolve("configuration"));
		Files.writeString(configuration.resolve("config.ini"), Files.readString(product.toPath().resolve("configuration/config.ini"))
				.replace("file\\:plugins/", new File(product, "plugins").toURI().toString().replace(":", "\\:"))
				.replace("com.talnoro.ghTester.jar", "com.talnoro.ghTester.jar, reference\\:file\\:" + fragment.getParent() + "/"));
		return configuration;
	}
}
