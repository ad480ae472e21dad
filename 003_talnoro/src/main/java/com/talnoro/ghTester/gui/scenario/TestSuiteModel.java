/*
 * Holds a tree of ScenarioTreeNode objects whose user objects are Scenario or ResourceReference,
 * and converts that tree to and from a Config tree. saveState walks the tree depth-first and
 * writes one child Config per node, naming it "scenario" or "testItem" and recording the
 * continue-on-fail and disabled flags. The Config constructor runs the reverse recursion, and the
 * top scenario config becomes the root. m_project must be set before restoring, because every
 * restored Scenario is built with it.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * GUI-decoupled model for a test suite. This is the scenario and its child
 * scenarios and test resources.
 */
public class TestSuiteModel {
	private ScenarioTreeNode m_root;

	private Project m_project;

	public TestSuiteModel(Project project) {
		this(new ScenarioTreeNode(new Scenario(project, GHMessages.TestSuiteModel_scenario)));
		m_project = project;
	}

	public TestSuiteModel(Project project, Config config) {
		m_project = project;
		// m_project is assigned first because X_setConfig builds each Scenario with it; a null
		// parent makes the top scenario config the root, and a top config with another name leaves
		// the root unset.
		X_setConfig(null, config);
	}

	public TestSuiteModel(ScenarioTreeNode root) {
		m_root = root;
	}

	public ScenarioTreeNode getRoot() {
		return m_root;
	}

	public void saveState(Config config) {
		X_getConfig(getRoot(), config);
	}

	private void X_getConfig(ScenarioTreeNode node, Config config) {

		Object o = node.getUserObject();

		if (o instanceof Scenario) {
			Scenario s = (Scenario) o;
			s.saveState(config);
			// The name is written after the user object saves its state, and X_setConfig switches
			// on it when reading back.
			config.setName(CONFIG_SCENARIO);
		} else if (o instanceof ResourceReference) {
			ResourceReference ref = (ResourceReference) o;
			ref.saveState(config);
			config.setName(CONFIG_TEST_ITEM);
		}

		// continueOnFail is always written, but disabled only when true; on restore a missing
		// disabled key reads as false, so the node is enabled.
		config.set(CONTINUE_ON_FAIL, node.getContinueOnFail());
		if (!node.getEnabled()) {
			config.set(DISABLED, true);
		}

		for (Enumeration<TreeNode> children = node.children(); children.hasMoreElements();) {
			ScenarioTreeNode child = (ScenarioTreeNode) children.nextElement();
			// Children are appended in tree order, so restoring through getChildren rebuilds the
			// same order.
			Config childConfig = config.createNew();
			config.addChild(childConfig);
			X_getConfig(child, childConfig);
		}

	}

	private void X_setConfig(DefaultMutableTreeNode parent, Config config) {
		ScenarioTreeNode newNode = null;

		if (config.getName().equals(CONFIG_SCENARIO)) {
			Scenario s = null;
			// Configs in the older layout go through PreV51Scenario and restoreResourceState
			// instead of restoreState.
			if (Scenario.isConfigPre5_1_12(config)) {
				s = new Scenario.PreV51Scenario(m_project);
				s.restoreResourceState(config, ResourceDeserialisationContext.createDefaultContext());
			} else {
				s = new Scenario(m_project);
				s.restoreState(config, ResourceDeserialisationContext.createDefaultContext());
			}
			newNode = new ScenarioTreeNode(s);
			newNode.setContinueOnFail(config.getBoolean(CONTINUE_ON_FAIL, true));
			newNode.setEnabled(!config.getBoolean(DISABLED, false));

			if (parent == null) {
				m_root = newNode;
			} else {
				parent.add(newNode);
			}

			// Only scenario configs are recursed into, so test items come back as leaves.
			for (Iterator<Config> children = config.getChildren().iterator(); children.hasNext();) {
				X_setConfig(newNode, children.next());
			}
		}

		else if (config.getName().equals(CONFIG_TEST_ITEM)) {
			// A test item needs a non-null parent; configs with any other name create no node.
			ResourceReference ref = ResourceReference.create(config);
			newNode = new ScenarioTreeNode(ref);
			newNode.setContinueOnFail(config.getBoolean(CONTINUE_ON_FAIL, true));
			newNode.setEnabled(!config.getBoolean(DISABLED, false));
			parent.add(newNode);
		}
	}

	public static final String CONFIG_SCENARIO = "scenario"; //$NON-NLS-1$

	private static final String CONFIG_TEST_ITEM = "testItem"; //$NON-NLS-1$

	private static final String CONTINUE_ON_FAIL = "continueOnFail"; //$NON-NLS-1$

	private static final String DISABLED = "disabled"; //$NON-NLS-1$
}
