/*
 * Runs IProcessStartCaseAction against an iProcess node built from an XML seed file written to a
 * temporary folder. Each test writes the seed and loads it with IProcessStandIn.seed. It then
 * builds a connection and case data and runs the action once in a test task. The first test checks
 * the message stored in the result variable. The second checks that a procedure the node lacks
 * makes the step return its fail action.
 */
package com.talnoro.ghTester.runtime.actions.iprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.staffware.sso.standin.IProcessStandIn;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.ghTester.bpm.model.BPMIdentityType;
import com.talnoro.ghTester.bpm.model.impl.BPMNodeInfoImpl;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.resources.iprocess.IProcessConnection;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.type.NativeTypes;

/** A start-case step against the iProcess stand-in. */
class IProcessStartCaseActionTest {

	/**
	 * JUnit gives each test its own empty folder, so the two seed files never meet.
	 */
	@TempDir
	File dir;

	@Test
	void startCaseStoresTheStartedCaseInTheMessageVariable() throws Exception {
		// The node's computer, name and port match the BPMNodeInfoImpl used below, and REVIEW is
		// addressed to CLERKS, the group swadmin belongs to.
		File seed = new File(dir, "iprocess.xml");
		Files.writeString(seed.toPath(), "<iprocess-standin><node name='swnod' computer='localhost' ip='127.0.0.1' port='30000'>"
				+ "<user name='swadmin' password='pw' groups='CLERKS'/><group name='CLERKS' users='swadmin'/>"
				+ "<procedure name='LOAN' number='LN'><field name='AMOUNT' type='swNumeric' length='10'/>"
				+ "<step name='REVIEW' description='Review' addressee='CLERKS' fields='AMOUNT'/></procedure></node></iprocess-standin>");
		IProcessStandIn.seed(seed);

		// as IProcessConnection.compileStartCase builds it from the step's settings
		IProcessConnection connection = new IProcessConnection(new BPMNodeInfoImpl("localhost", "swnod", "30000", "swadmin", "pw"), "LOAN");
		// The unnamed message root; each child is one case field, named as in the procedure.
		MessageFieldNode caseData = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
		MessageFieldNode amount = MessageFieldNodes.create("AMOUNT", NativeTypes.STRING.getInstance());
		// The value is given as a string although AMOUNT is swNumeric in the seed; the final check
		// compares through String.valueOf, so it passes whether the field comes back as a number
		// or as text.
		amount.setExpression("2500", NativeTypes.STRING.getInstance());
		caseData.addChild(amount);
		// "started" names the variable that the result goes to and that the test reads at the end;
		// the compiled message is built from the same caseData.
		IProcessStartCaseAction action = new IProcessStartCaseAction(null, connection, "swadmin", BPMIdentityType.SINGLE_USER, "LOAN", "", "",
				"a loan", caseData, "started", MessageCompilationUtils.compileMessage(caseData));

		// The DefaultTagDataStore holds the variables that getVariableValue reads afterwards.
		TestContext context = new TestContext(new CompileContext(new NullResultsWriter(), false), new DefaultTagDataStore(), null);
		TestTask task = new TestTask(null, new Node<Action>(), context, null, null);
		// NEXT_ACTION is the result of a successful step.
		assertEquals(TaskControl.NEXT_ACTION, action.execute(task, new Node<Action>()));

		A3Message started = (A3Message) context.getVariableValue("started");
		// The header's "Procedure Name" field names the procedure the case was started on.
		assertEquals("LOAN", started.getHeader().get("Procedure Name").getValue());
		assertEquals("2500", String.valueOf(started.getBody().get("AMOUNT").getValue()));
	}

	@Test
	void startCaseOfAProcedureTheNodeDoesNotHaveFails() throws Exception {
		File seed = new File(dir, "iprocess.xml");
		// This node has a user but no procedures, so LOAN is unknown to it.
		Files.writeString(seed.toPath(), "<iprocess-standin><node name='swnod' computer='localhost' ip='127.0.0.1' port='30000'>"
				+ "<user name='clerk' password='pw'/></node></iprocess-standin>");
		IProcessStandIn.seed(seed);

		IProcessConnection connection = new IProcessConnection(new BPMNodeInfoImpl("localhost", "swnod", "30000", "clerk", "pw"), "LOAN");
		MessageFieldNode caseData = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
		IProcessStartCaseAction action = new IProcessStartCaseAction(null, connection, "clerk", BPMIdentityType.SINGLE_USER, "LOAN", "", "",
				"a loan", caseData, "started", MessageCompilationUtils.compileMessage(caseData));

		// no tag store: the error that the console gets has no test error list to go to
		TestTask task = new TestTask(null, new Node<Action>(), new TestContext(new CompileContext(new NullResultsWriter(), false), null, null), null, null);
		// The failure comes back as the task's fail action rather than as an exception, which is
		// why no assertThrows is needed.
		assertEquals(task.getFailAction(), action.execute(task, new Node<Action>()));
	}
}
