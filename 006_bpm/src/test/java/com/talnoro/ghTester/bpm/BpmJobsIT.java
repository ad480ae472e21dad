/*
 * Runs the product once for the whole class, with a seed file describing one server and the
 * property that turns BPM actions on, and keeps its exit code and console output. Inside the
 * product, inProduct builds a connection, a container bound to it and a process, and prints what
 * was saved. It then runs a loan test twice and a test that closes a case twice, printing each
 * run's result. The test methods only search the captured output for the lines those steps and
 * prints produce, so a changed description or print text breaks them.
 */
package com.talnoro.ghTester.bpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.talnoro.ghTester.ProductHarness.bind;
import static com.talnoro.ghTester.ProductHarness.create;
import static com.talnoro.ghTester.ProductHarness.expected;
import static com.talnoro.ghTester.ProductHarness.field;
import static com.talnoro.ghTester.ProductHarness.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.ghTester.ProductHarness;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.bpm.action.CloseCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.ProcessTaskActionDefinition;
import com.talnoro.ghTester.bpm.action.RetrieveCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.RetrieveTaskActionDefinition;
import com.talnoro.ghTester.bpm.action.StartCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.TriggerEventActionDefinition;
import com.talnoro.ghTester.bpm.model.BPMIdentityType;
import com.talnoro.ghTester.bpm.model.BPMTaskLockOption;
import com.talnoro.ghTester.bpm.process.ProcessDefinition;
import com.talnoro.ghTester.component.model.EditableProcessProperties;
import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.iprocess.IProcessConnectionDefinition;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.type.NativeTypes;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The BPM and iProcess plug-ins' jobs in the built product, with the system property that
 * enables them: a project made by New project's code with an iProcess connection, a BPM
 * container bound to it and a process in the container whose tests run as RunTests runs them,
 * against the iProcess stand-in.
 */
class BpmJobsIT {

	@TempDir
	static Path temp;

	/**
	 * Set once in runTheJobs and only read by the tests, which all check the same run.
	 */
	private static String output;

	@BeforeAll
	static void runTheJobs() throws Exception {
		final Path seed = temp.resolve("iprocess.xml");
		// The seed gives node swnod on localhost port 30000 and user swadmin in group CLERKS. Its
		// procedure LOAN has a numeric AMOUNT field, a REVIEW step addressed to swadmin, an event
		// step PAID and an ARCHIVE step. The host, node, port and user set in inProduct must match
		// it.
		Files.writeString(seed, "<iprocess-standin><node name='swnod' computer='localhost' ip='127.0.0.1' port='30000'>"
				+ "<user name='swadmin' password='pw' groups='CLERKS'/><group name='CLERKS' users='swadmin'/>"
				+ "<procedure name='LOAN' number='LN'><field name='AMOUNT' type='swNumeric' length='10'/>"
				+ "<step name='REVIEW' description='Review' addressee='swadmin' fields='AMOUNT'/><step name='PAID' type='event'/>"
				+ "<step name='ARCHIVE' description='Archive' addressee='swadmin'/></procedure></node></iprocess-standin>");
		// The last argument is the project directory that inProduct opens as args[0]; result[0] is
		// the exit code and result[1] the output.
		final Object[] result = ProductHarness.launch(temp, BpmJobsIT.class,
				List.of("-Diprocess.standin.seed=" + seed, "-Dcom.ibm.rational.rit.action.BPM=enabled"), temp.resolve("Loans").toString());
		output = (String) result[1];
		// The whole output is the failure message, so a failed run shows its log.
		assertEquals(0, result[0], output);
	}

	@Test
	void twoCasesStartTheirWorkItemsAreProcessedEachEventTriggersItsOwnCaseAndTheCasesClose() {
		// the second case's event, found by the trigger's filter, gives the ARCHIVE work item on that case
		assertTrue(output.contains("case runs: 0, 0"), output);
		// The start step's line must report that the returned header, which carries the stored
		// case number, passed validation.
		assertTrue(output.contains("Start case BPM domain: \"Loans\", identity: \"swadmin\", procedure: \"LOAN\", start step: (no start step defined): "
				+ "Message validation passed"), output);
		// Appears once the process step, set to release its lock, has handled the REVIEW work
		// item.
		assertTrue(output.contains("Modify task Release - Step \"REVIEW\" in \"LOAN\""), output);
		// the amount that processing the work item set, and the work item of the step after the event
		assertTrue(output.contains("Retrieve case BPM domain: \"Loans\", identity: \"swadmin\", procedure: \"LOAN\" (2): Message validation passed"), output);
		assertTrue(output.contains("Retrieve task Step \"ARCHIVE\" in \"LOAN\" for \"swadmin\" : BPM Domain \"Loans\" queue \"swadmin\": "
				+ "Message validation passed"), output);
	}

	@Test
	void theContainerAndProcessAreMadeAndTheirStepsCloseACaseOnce() {
		// Printed by inProduct only when the saved process still points at its container.
		assertTrue(output.contains("process Loans/LOAN of procedure LOAN in its container"), output);
		// The case header names come from applying the connection's case header schema, and the
		// search fields from getTaskSearchParameters, both in their printed order.
		assertTrue(output.contains("case header fields: [Host Name, Procedure Name, Case Number, Case Reference, Description, Is Active, "
				+ "Is Suspended, Started By, Started Time, Terminated Time], work item search fields: [SW_CASENUM, SW_CASEREF, SW_CASEDESC, "
				+ "SW_STARTER, SW_PRONAME, SW_STEPNAME, SW_STEPDESC, SW_MAILID]"), output);
		// The closed-twice test must return 1 because its second close fails.
		assertTrue(output.contains("wrong run: 1"), output);
		// This test's case is the third started in the run, after one for each loan test run,
		// hence "Case 3".
		assertTrue(output.contains("[Error] Close case BPM domain: \"Loans\", identity: \"swadmin\", procedure: \"LOAN\", case number: \"%%caseNum%%\" (2): "
				+ "Case 3 has already been closed"), output);
	}

	/** In the product. */
	public static int inProduct(String[] args) throws Exception {
		// Opens the project directory given by runTheJobs, for the project named Loans.
		final CmdLineProjectWorkspace workspace = ProductHarness.open(new File(args[0]), "Loans");
		final Project project = workspace.getProject();
		final IApplicationModel model = project.getApplicationModel();
		// the iProcess connection, as its editor saves it
		final IProcessConnectionDefinition connection = (IProcessConnectionDefinition) create(project, "iprocess_connection_resource");
		final Config settings = new SimpleXMLConfig();
		// Host, node, port and user match the seed; the password goes in through
		// Password.safeEncrypt.
		for (String[] setting : new String[][] { { "name", "Loans server" }, { "host", "localhost" }, { "node", "swnod" }, { "port", "30000" },
				{ "username", "swadmin" }, { "password", Password.safeEncrypt("pw") } }) {
			settings.set(setting[0], setting[1]);
		}
		connection.restoreResourceState(settings, null);
		// The connection goes under the physical root and the container under the logical root.
		// The process is added under the container, and bind links container and connection.
		final String physical = model.addItem(ApplicationModelRoot.PHYSICAL.getRootID(), "Loans server", connection).getID();
		final String container = model.addItem(ApplicationModelRoot.LOGICAL.getRootID(), "Loans", create(project, "bpm_container_resource")).getID();
		final ProcessDefinition process = (ProcessDefinition) create(project, "process_resource");
		// The process is given fresh properties before the procedure and domain are set on them.
		process.setProcessProperties(new EditableProcessProperties());
		process.getProcessProperties().setProcedure("LOAN");
		process.getProcessProperties().setDomain(ResourceReference.create(container));
		final String loan = model.addItem(container, "LOAN", process).getID();
		bind(project, container, physical);
		ProductHarness.settle();
		// the system-fields schema as the step editors take it: the case header's message and the work item search fields
		final IProcessConnectionDefinition provider = (IProcessConnectionDefinition) model.getEditableResource(physical);
		final MessageFieldNode caseHeader = message("");
		MessageSchemaApplicator.apply(caseHeader, StaticSchemaProvider.getSchemaProvider(), provider.getCaseHeader().getSchema(null),
				provider.getCaseHeader().getDefaultRoot(null).getID(), MessageFieldNodeSettings.NONE, false);
		System.out.println("case header fields: " + caseHeader.getChildrenRO().stream().map(MessageFieldNode::getName).collect(Collectors.toList())
				+ ", work item search fields: " + provider.getTaskSearchParameters());
		final ProcessDefinition saved = (ProcessDefinition) model.getEditableResource(loan);
		// The suffix is printed only when the saved domain reference resolves to the container's
		// ID.
		System.out.println("process " + model.getItem(loan).getDisplayPath() + " of procedure " + saved.getProcessProperties().getProcedure()
				+ (container.equals(saved.getProcessProperties().getDomain().getResourceID()) ? " in its container" : ""));

		final TestDefinition loanCase = (TestDefinition) create(project, "test_resource");
		// The tag must exist in the test's store before the steps that write it through the start
		// step's store action and read it as %%caseNum%%.
		loanCase.getTagDataStore().newValue("caseNum", null, null);
		// Steps run in this order: start with amount 2500, check 2500, lock the REVIEW work item,
		// set AMOUNT to 3000 and release it, check 3000, trigger PAID, take the ARCHIVE work item,
		// close.
		add(loanCase, startCase(project, container));

		add(loanCase, retrieveCase(project, container, "2500"));

		final RetrieveTaskActionDefinition retrieveTask = retrieveTask(project, container, "REVIEW");
		add(loanCase, retrieveTask);
		final ProcessTaskActionDefinition processTask = new ProcessTaskActionDefinition(project);
		// Linked by ID, so the process step acts on the work item that retrieveTask locked; that
		// step is added before it.
		processTask.getProperties().setLinkedRetrieveTaskActionDefinitionID(retrieveTask.getID());
		processTask.getProperties().setLockOption(BPMTaskLockOption.Release);
		processTask.getProperties().setTaskData(message("", field("AMOUNT", "3000")));
		add(loanCase, processTask);
		add(loanCase, retrieveCase(project, container, "3000"));

		final TriggerEventActionDefinition trigger = new TriggerEventActionDefinition(project);
		trigger.getProperties().setBPMDomainResourceReference(ResourceReference.create(container));
		trigger.getProperties().setIdentityType(BPMIdentityType.SINGLE_USER);
		trigger.getProperties().setIdentity("swadmin");
		trigger.getProperties().setProcedure("LOAN");
		trigger.getProperties().setEventStep("PAID");
		// The filter ties the event to the case number this run stored, so the second run's event
		// reaches its own case and not the first run's.
		trigger.getProperties().setFilterExpression("SW_CASENUM=\"%%caseNum%%\"");
		trigger.getProperties().setBody(message(""));
		add(loanCase, trigger);
		add(loanCase, retrieveTask(project, container, "ARCHIVE"));

		add(loanCase, closeCase(project, container));
		final String loanCaseId = model.addItem(loan, "Loan case", loanCase).getID();
		// Java evaluates the two runs left to right, and each starts a new case that overwrites
		// caseNum; the test expects "0, 0".
		System.out.println("case runs: " + ProductHarness.run(workspace, loanCaseId) + ", " + ProductHarness.run(workspace, loanCaseId));

		// a case closed twice
		final TestDefinition wrong = (TestDefinition) create(project, "test_resource");
		wrong.getTagDataStore().newValue("caseNum", null, null);
		add(wrong, startCase(project, container));
		add(wrong, closeCase(project, container));
		// The second close of the same case number is the one that fails.
		add(wrong, closeCase(project, container));
		System.out.println("wrong run: " + ProductHarness.run(workspace, model.addItem(loan, "Closed twice", wrong).getID()));
		return 0;
	}

	/** Starts a case of LOAN with an amount, keeping its number in the tag caseNum. */
	private static StartCaseActionDefinition startCase(Project project, String container) {
		final StartCaseActionDefinition start = new StartCaseActionDefinition(project);
		start.getProperties().setBPMDomainResourceReference(ResourceReference.create(container));
		start.getProperties().setIdentityType(BPMIdentityType.SINGLE_USER);
		start.getProperties().setIdentity("swadmin");
		start.getProperties().setProcedure("LOAN");
		start.getProperties().setCaseDescription("a loan");
		start.getProperties().setBody(message("", field("AMOUNT", "2500")));
		// The expected header has a Case Number field whose copy-store action puts the received
		// value into caseNum.
		final MessageFieldNode caseNumber = SubscriberMessageFieldNodes.create("Case Number", NativeTypes.STRING.getInstance());
		final CopyStoreAction store = new CopyStoreAction();
		store.setTagName("caseNum");
		caseNumber.getFieldActionGroup().add(store);
		start.getProperties().setHeader(expected("", caseNumber));
		return start;
	}

	/** Retrieves the case, expecting its amount. */
	private static RetrieveCaseActionDefinition retrieveCase(Project project, String container, String amount) {
		final RetrieveCaseActionDefinition retrieveCase = new RetrieveCaseActionDefinition(project);
		retrieveCase.getProperties().setBPMDomainResourceReference(ResourceReference.create(container));
		retrieveCase.getProperties().setIdentityType(BPMIdentityType.SINGLE_USER);
		retrieveCase.getProperties().setIdentity("swadmin");
		retrieveCase.getProperties().setProcedure("LOAN");
		retrieveCase.getProperties().setFilterText("SW_CASENUM=\"%%caseNum%%\"");
		// Only the AMOUNT field is expected, with the given value, so the check passes at 2500
		// before processing and at 3000 after.
		retrieveCase.getProperties().setBody(expected("", expected("AMOUNT", amount)));
		return retrieveCase;
	}

	private static CloseCaseActionDefinition closeCase(Project project, String container) {
		final CloseCaseActionDefinition close = new CloseCaseActionDefinition(project);
		close.getProperties().setBPMDomainResourceReference(ResourceReference.create(container));
		close.getProperties().setIdentityType(BPMIdentityType.SINGLE_USER);
		close.getProperties().setIdentity("swadmin");
		close.getProperties().setProcedure("LOAN");
		// Closes the case whose number the start step stored in the tag.
		close.getProperties().setCaseId("%%caseNum%%");
		return close;
	}

	/** Adds the step to the test with a description of its own, as the test editor does. */
	private static void add(TestDefinition test, ActionDefinition step) {
		// Adds the step's root to the test's action tree and sets its containing test before the
		// description is refreshed; the output lines the tests search carry these descriptions.
		test.getActionTree().addChild(step.getRoot());
		step.setContainingTest(test);
		step.refreshTechnicalDescription(false);
	}

	/** Retrieves the case's work item at the step from the user's queue, locking it. */
	private static RetrieveTaskActionDefinition retrieveTask(Project project, String container, String step) {
		final RetrieveTaskActionDefinition retrieve = new RetrieveTaskActionDefinition(project);
		retrieve.getProperties().setBPMDomainResourceReference(ResourceReference.create(container));
		retrieve.getProperties().setIdentityType(BPMIdentityType.SINGLE_USER);
		retrieve.getProperties().setIdentity("swadmin");
		retrieve.getProperties().setQueue("swadmin");
		retrieve.getProperties().setProcedure("LOAN");
		retrieve.getProperties().setStep(step);
		retrieve.getProperties().setFilterExpression("SW_CASENUM=\"%%caseNum%%\"");
		// Keeps the work item locked. Retries at intervals of 200 up to a timeout of 2000, about
		// ten tries in all, while the item is not yet there.
		retrieve.getProperties().setRetainLock(true);
		retrieve.getProperties().setRetry(true);
		retrieve.getProperties().setRetryInterval("200");
		retrieve.getProperties().setRetryTimeout("2000");
		// An empty expected body, so no field of the work item is checked.
		retrieve.getProperties().setBody(expected(""));
		return retrieve;
	}
}
