/*
 * Holds an ordered list of result publisher definitions plus a flag that disables all publishing,
 * and converts both to and from a `Config` node. `saveToConfig` writes the flag under "disableAll"
 * and one "publisher" child per definition. `restoreState` reads that same layout back and
 * replaces the current list. `deepClone` copies the flag and clones each definition.
 * `getResultPublisherByName` looks definitions up by their settings name.
 */
package com.talnoro.ghTester.project;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResultPublishers {

	public static final String PUBLISHER = "publisher"; //$NON-NLS-1$
	public static final String DISABLE_NAME = "disableAll"; //$NON-NLS-1$

	private final List<ResultPublisherDefinition> m_resultPublisherDefinitions = new ArrayList<ResultPublisherDefinition>();
	private boolean m_disableAllPublishing = false;

	public void saveToConfig(final Config node) {
		// This key matches `DISABLE_NAME`, which `restoreState` reads back.
		node.set("disableAll", m_disableAllPublishing); //$NON-NLS-1$
		if (getResultPublisherDefinitions() != null) {
			for (ResultPublisherDefinition definition : getResultPublisherDefinitions()) {
				// Each definition writes its settings into its own new child node, which is then
				// attached to the parent node.
				final Config publisherNode = node.createNew(PUBLISHER);
				definition.getSettings().saveToConfig(publisherNode);
				node.addChild(publisherNode);
			}
		}
	}

	public void restoreState(final Config node) {
		// A node without the key restores as publishing enabled.
		m_disableAllPublishing = node.getBoolean(DISABLE_NAME, false);

		// Clearing first makes a restore replace the list rather than append to it, so restoring
		// twice does not duplicate publishers.
		X_clearResultPublishersList();
		for (Iterator<Config> publishers = node.getChildrenCalled(PUBLISHER).iterator(); publishers.hasNext();) {
			final Config publisher = publishers.next();

			// Entries are skipped if they have no type, if the factory returns null for the type,
			// or if the factory throws `IllegalArgumentException`. The remaining entries still
			// load.
			String type = publisher.getString("type"); //$NON-NLS-1$
			if (type != null) {
				try {
					ResultPublisherDefinition definition = ResultPublisherFactory.createResultPublisher(type);
					if (definition != null) {
						definition.getSettings().restoreState(definition, publisher);
						addPublisher(definition);
					}
				}
				catch(IllegalArgumentException e) {;}
			}
		}
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers alter what
	 * `saveToConfig` writes.
	 */
	public List<ResultPublisherDefinition> getResultPublisherDefinitions() {
		return m_resultPublisherDefinitions;
	}

	public void addPublisher(ResultPublisherDefinition publisher) {
		getResultPublisherDefinitions().add(publisher);
	}

	private void X_clearResultPublishersList() {
		getResultPublisherDefinitions().clear();
	}

	/**
	 * Create a deep clone of the result publishers instance.
	 *
	 * @param p The project to use.
	 * @return The cloned instance.
	 */
	public ResultPublishers deepClone(Project p) {
		ResultPublishers clone = new ResultPublishers();
		clone.setDisableAllPublishing(m_disableAllPublishing);

		for (ResultPublisherDefinition publisherDefn : m_resultPublisherDefinitions) {
			// Each definition is cloned through its own `deepClone`, so the copy shares no
			// definition objects with this instance.
			clone.addPublisher(publisherDefn.deepClone());
		}

		return clone;
	}

	public ResultPublisherDefinition getResultPublisherByName(String id) {

		for (ResultPublisherDefinition tempPD : getResultPublisherDefinitions()) {
			// The first definition whose settings name equals `id` wins. If none matches, the
			// method returns null.
			if (tempPD.getSettings().getName().equals(id)) {
				return tempPD;
			}
		}

		return null;
	}

	/**
	 * Check if the results publishing is disabled
	 */
	public boolean isDisableAllPublishing() {
		return m_disableAllPublishing;
	}

	/**
	 * Set if the results publishing must be disable
	 *
	 */
	public void setDisableAllPublishing(boolean disableAllPublishing) {
		m_disableAllPublishing = disableAllPublishing;
	}

}
