package com.talnoro.ghTester.commandline;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.component.model.EditableRecordable;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolResource;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.wizards.newproject.NewProjectUtils;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Test data: a project made by New project's own code (NewProjectUtils, as the wizard's finish calls
 * it, here behind the GUI's licence check), with two stubs ("first" and "second", ids stub-first and
 * stub-second) written by the program's resource factories into the operation buy of the service
 * component Orders; the folder and container types of the product's plugin.xml (the product's folder
 * is named by the system property product.dir).
 */
public final class ProjectWithTwoStubs {

	private static boolean registry;

	private ProjectWithTwoStubs() {
	}

	/** The product's plugin.xml in a registry of this JVM (which takes one only), and the product's folder as the install folder. */
	private static synchronized void registry() throws Exception {
		if (registry) {
			return;
		}
		System.setProperty("osgi.install.area", new File(System.getProperty("product.dir")).toURI().toString());
		final Object key = new Object();
		final IExtensionRegistry extensions = RegistryFactory.createRegistry(null, key, key);
		try (InputStream in = ProjectWithTwoStubs.class.getClassLoader().getResourceAsStream("plugin.xml")) {
			extensions.addContribution(in, ContributorFactorySimple.createContributor("com.talnoro.ghTester"), false, "plugin.xml", null, key);
		}
		RegistryFactory.setDefaultRegistryProvider(() -> extensions);
		registry = true;
	}

	/** @return the project file (the folder's name, with .ghp) of a new project in the folder, in domain d1 */
	public static File create(final File folder, final ServerSettings server) throws Exception {
		registry();
		NewProjectUtils.createNewProject(folder.getPath(), folder.getName(), "d1", "alice", "two stubs", server);
		final File operation = new File(folder, "Logical/Orders.scm/buy.opr");
		assertTrue(operation.mkdirs());
		write(EditableResourceManager.getInstance().getFactory("service_component_resource").create(null), new File(operation.getParentFile(), "config.scm"));
		// the operation's stubs take the messages of a tag transport (which needs no binding), as
		// the operation editor and the stub editor save them; they pass them to their default case
		final EditableResource buy = EditableResourceManager.getInstance().getFactory("operation_resource").create(null);
		((EditableRecordable) buy).getProperties().getStubEndpointSetter(0).setTransportID("tag-feed");
		((EditableRecordable) buy).getProperties().getStubEndpointSetter(0).setFormatterID("SAP RFC");
		write(buy, new File(operation, "config.opr"));
		Files.writeString(new File(folder, "Logical/Feed.tag").toPath(), "<editableResource type=\"tag_transport\" version=\"1.0\" id=\"tag-feed\">"
				+ "<resourceConfig transportTemplateName=\"Tags\" transportName=\"\"><config/></resourceConfig></editableResource>");
		for (final String stub : new String[] { "first", "second" }) {
			Files.writeString(new File(operation, stub + ".stb").toPath(), "<editableResource type=\"stub_resource\" version=\"1.0\" id=\"stub-"
					+ stub + "\"><resourceConfig><testTree><editableResource type=\"message_switch_action\" version=\"1.0\" id=\"switch-" + stub
					+ "\"><resourceConfig src=\"" + buy.getID() + "\"><settings _version=\"1.2\"/><cases><editableResource type=\"default_case_action\""
					+ " version=\"1.0\" id=\"default-" + stub + "\"><resourceConfig/></editableResource></cases></resourceConfig>"
					+ "</editableResource></testTree></resourceConfig></editableResource>");
		}
		return new File(folder, folder.getName() + ".ghp");
	}

	/**
	 * Adds the logical database Shop (Logical/Shop.icm) bound in the project's environment to a physical
	 * connection that uses the integrated database (which must run, at the port of this JVM's system
	 * property), and below Shop the database stub orders, whose snapshot the program takes of the
	 * tables ORDERS and CUSTOMERS (two rows each) made here in the stub's schema and dropped again.
	 *
	 * @return the database stub's id
	 */
	public static String addDatabaseStub(final File projectFile) throws Exception {
		final File folder = projectFile.getParentFile();
		final DbConnectionPoolParameters parameters = new DbConnectionPoolParameters("org.apache.derby.jdbc.ClientDriver",
				"jdbc:derby://localhost:1527/shop", "APP", null, "APP", "5");
		parameters.setUseIntegratedDB(true);
		final DatabaseConnectionPoolResource physical = (DatabaseConnectionPoolResource) create("database_connection_resource");
		physical.setParameters(parameters);
		write(physical, new File(folder, "Physical/Shop.dbp"));
		final InfrastructureComponentDefinition logical = (InfrastructureComponentDefinition) create("infrastructure_component_resource");
		logical.setPhysicalInfrastructureType("database_connection_resource");
		final File database = new File(folder, "Logical/Shop.icm");
		assertTrue(database.mkdirs());
		write(logical, new File(database, "config.icm"));
		final File environment = new File(folder, "Custom/" + environment(projectFile) + ".ghe");
		final EnvironmentEditableResource bindings = (EnvironmentEditableResource) create("environment_resource");
		try (InputStream in = Files.newInputStream(environment.toPath())) {
			bindings.deserialise(in, ResourceDeserialisationContext.createDefaultContext());
		}
		bindings.getEnvironment().addBinding(logical.getID(), physical.getID());
		write(bindings, environment);
		try (Connection connection = new DbConnectionFactory().getSimulationConnection(parameters); Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE ORDERS (ID INT, ITEM VARCHAR(20))");
			statement.execute("INSERT INTO ORDERS VALUES (1, 'book'), (2, 'pen')");
			statement.execute("CREATE TABLE CUSTOMERS (ID INT, NAME VARCHAR(20))");
			statement.execute("INSERT INTO CUSTOMERS VALUES (1, 'alice'), (2, 'bob')");
		}
		final DatabaseStubResource stub = (DatabaseStubResource) create("datbase_stub_resource");
		stub.loadDatabase(parameters, null, null);
		try (Connection connection = new DbConnectionFactory().getSimulationConnection(parameters); Statement statement = connection.createStatement()) {
			statement.execute("DROP TABLE ORDERS");
			statement.execute("DROP TABLE CUSTOMERS");
		}
		write(stub, new File(database, "orders.dbs"));
		return stub.getID();
	}

	private static EditableResource create(final String type) {
		return EditableResourceManager.getInstance().getFactory(type).create(null);
	}

	private static void write(final EditableResource resource, final File file) throws Exception {
		try (OutputStream out = Files.newOutputStream(file.toPath())) {
			resource.serialise(out);
		}
	}

	/** @return the name of the environment that New project made (the one in Custom) */
	public static String environment(final File projectFile) {
		return projectFile.getParentFile().toPath().resolve("Custom").toFile().list((d, n) -> n.endsWith(".ghe"))[0].replace(".ghe", "");
	}
}
