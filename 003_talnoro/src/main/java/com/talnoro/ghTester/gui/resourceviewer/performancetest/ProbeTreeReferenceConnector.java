/*
 * Keeps a probe tree's infrastructure IDs in step with the operations that the distributed tests
 * of a performance test model reference. Each trigger funnels into one recompute that rebuilds the
 * referenced-operation set and pushes the dependent IDs to the tree. The triggers are
 * construction, a distributed test being added or removed, a "testReference" property change, any
 * environment resource event, or an event on a currently referenced operation. The constructor
 * registers listeners on every distributed test, on the performance model and on the application
 * model, and dispose removes them.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.resourceviewer.probetree.OperationDependencyUtils;
import com.talnoro.ghTester.gui.resourceviewer.probetree.ProbeTree;
import com.talnoro.ghTester.performance.model.DistributedTestModel;
import com.talnoro.ghTester.performance.model.PerformanceTestModel;
import com.talnoro.ghTester.performance.model.PerformanceTestModelListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Connects a {@link PerformanceTestModel} to a {@link ProbeTree}, by updating
 * the tree's operation dependencies whenever a test reference is changed.
 *
 */
public class ProbeTreeReferenceConnector implements PerformanceTestModelListener, PropertyChangeListener {

	private final IApplicationModel m_appModel;

	private final PerformanceTestModel m_ptModel;

	private final ProbeTree m_probeTree;

	/**
	 * Ancestor operation IDs found by the latest recompute; the application listener checks it to
	 * ignore events on operations no test references.
	 */
	private final Set<String> m_referencedOperations;

	private final EditableResourcePropertyCache m_cache;

	private final IApplicationModelListener m_listener;

	public ProbeTreeReferenceConnector(final IApplicationModel appModel, final EditableResourcePropertyCache cache, final PerformanceTestModel model, final ProbeTree probeTree) {
		m_appModel = appModel;
		m_cache = cache;
		m_ptModel = model;
		m_probeTree = probeTree;
		m_referencedOperations = new HashSet<String>();

		// build dependencies
		X_setInfrastructureDependencies();

		// listen to test models
		for (int i = 0; i < model.getDistributedTestCount(); i++) {
			// Tests present at construction are registered here; later ones are registered in
			// distributedTestAdded.
			model.getDistributedTest(i).addPropertyChangeListener(this);
		}

		m_ptModel.addPerformanceTestModelListener(this);

		// rebuild dependencies when environments or referenced operations change
		m_listener = new IApplicationModelListener() {

			@Override
			public void applicationItemEvent(final ApplicationModelEvent event) {
				if ("environment_resource".equals(event.getItem().getType())) {
					X_setInfrastructureDependencies();
				}
				else if ("operation_resource".equals(event.getItem().getType())) {

					// fix up operation dependencies if referenced operations
					// change
					switch (event.getType()) {
					case ITEM_REMOVED:
					case ITEM_RENAMED:
					case ITEM_CHANGED:
					case ITEM_MOVED: {
						// Only changes to a currently referenced operation trigger a recompute;
						// edits to other operations leave the tree untouched.
						if (m_referencedOperations.contains(event.getItem().getID())) {
							X_setInfrastructureDependencies();
						}
					}
					default:
						break;
					}

				}
			}
		};

		// Restricts delivery to item events for the two resource types handled above.
		m_appModel.addListener(m_listener, IApplicationModel.EVENTS_WITH_ITEM, Arrays.asList("environment_resource", "operation_resource"));
	}

	public void dispose() {

		// Removing every listener lets the models stop calling into a discarded tree.
		m_appModel.removeListener(m_listener);

		// allow model to be garbage collected
		m_ptModel.removePerformanceTestModelListener(this);

		for (int i = 0; i < m_ptModel.getDistributedTestCount(); i++) {
			m_ptModel.getDistributedTest(i).removePropertyChangeListener(this);
		}
	}

	@Override
	public void distributedTestAdded(final DistributedTestModel distributedTest, final int index) {
		// Registering the new test first means its later reference changes are also seen; the
		// recompute then includes its current reference.
		distributedTest.addPropertyChangeListener(this);
		X_setInfrastructureDependencies();
	}

	@Override
	public void distributedTestRemoved(final DistributedTestModel distributedTest, final int index) {
		distributedTest.removePropertyChangeListener(this);
		X_setInfrastructureDependencies();
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// Other property changes of a distributed test do not affect dependencies.
		if (evt.getPropertyName().equals("testReference")) {
			X_setInfrastructureDependencies();
		}
	}

	private void X_setInfrastructureDependencies() {
		final Set<String> dependentInfrastructureIds = new HashSet<String>();

		// Cleared before the loop so operations that are no longer referenced stop triggering
		// recomputes.
		m_referencedOperations.clear();

		for (int i = 0; i < m_ptModel.getDistributedTestCount(); i++) {

			final DistributedTestModel dt = m_ptModel.getDistributedTest(i);
			final ResourceReference testReference = dt.getTestReference();

			if (testReference != null) {
				// get the dependencies of the referenced operation
				final String opId = OperationDependencyUtils.getAncestorOperationID(m_appModel, testReference.getResourceID());

				// A test with no reference, or whose resource has no ancestor operation, adds
				// nothing to the set or the tree.
				if (opId != null) {
					m_referencedOperations.add(opId);
					OperationDependencyUtils.addMonitorableDependencies(m_appModel, opId, m_cache, dependentInfrastructureIds);
				}
			}
		}

		// The set collapses duplicates, so two tests referencing operations that share a
		// monitorable yield its ID once; list order follows set iteration.
		final List<String> ids = new ArrayList<String>(dependentInfrastructureIds);

		m_probeTree.updateModel(ids);
	}

}
