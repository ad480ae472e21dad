/*
 * Keeps an open logical diagram in step with two properties files in the workspace. Each resource
 * change is walked as a delta tree. When Diagrams/logical.props changes, the saved node positions
 * are loaded and applied to the diagram. When Diagrams/logicalFilters.props changes, its
 * properties are handed to the dependency filter model. The listener holds no state beyond the
 * diagrammer and filter model it is given.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram;

import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies.DependencyFilterModel;

import ilog.views.diagrammer.IlvDiagrammer;

import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.lang.math.NumberUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

public class DiagramPropertiesRefresher implements IResourceChangeListener {

	private final IlvDiagrammer diagrammer;
	private final DependencyFilterModel dependencyFilterModel;

	public DiagramPropertiesRefresher(IlvDiagrammer diagrammer, DependencyFilterModel dependencyFilterModel) {
		this.diagrammer = diagrammer;
		this.dependencyFilterModel = dependencyFilterModel;
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		updatePropertiesIfRequired(event.getDelta());
	}

	private void updatePropertiesIfRequired(IResourceDelta delta) {
		// Some resource change event types carry no delta, so there is nothing to visit.
		if (delta == null) {
			return;
		}

		try {
			delta.accept(new IResourceDeltaVisitor() {
				@Override
				public boolean visit(IResourceDelta delta) throws CoreException {
					// Matching uses the exact project-relative path, so a file at that path in any
					// project of the event triggers the reload. The cast to IFile relies on that
					// path naming a file.
					if (delta.getResource().getProjectRelativePath().toString().equals("Diagrams/logical.props")) {
						Properties properties = DiagrammerUtils.loadDiagramProperties((IFile) delta.getResource());
						updateLayoutProperties(properties);
					} else if (delta.getResource().getProjectRelativePath().toString().equals("Diagrams/logicalFilters.props")) {
						Properties properties = DiagrammerUtils.loadDiagramProperties((IFile) delta.getResource());
						updateFilterProperties(properties);
					}

					// Returning true keeps the visitor going into child deltas, which it needs to
					// reach the files nested under the project and its Diagrams folder.
					return true;
				}
			});
		} catch (CoreException e) {
			// resourceChanged cannot throw a checked exception, so the visitor's CoreException is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}

	}

	private void updateLayoutProperties(Properties properties) {
		// The flag is true only if this call switched adjusting on, and the finally block hands it
		// back. An adjustment that an outer caller had already started is therefore left running.
		final boolean adjusting = DiagrammerUtils.beginAdjustment(diagrammer.getEngine());
		try {
			Iterator<?> iterator = diagrammer.getAllObjects();

			while (iterator.hasNext()) {
				Object node = iterator.next();
				move(node, properties);
			}
		} finally {
			DiagrammerUtils.completeAdjustment(diagrammer.getEngine(), adjusting);
		}
	}

	private void move(Object node, Properties properties) {
		if (diagrammer.isLink(node)) {
			// links are not moved
			return;
		}

		final String appModelId = (String) diagrammer.getObjectProperty(node, "id");

		// The node's "id" property is the key into the file. For example, the entry
		// node7=120.0,45.5 moves the node whose id is node7.
		final String xyCoordsString = (String) properties.get(appModelId);
		if (xyCoordsString == null) {
			// there is no update to the current position
			return;
		}

		final String[] xyCoords = xyCoordsString.split(",");

		// "120.0,45.5" splits into two numbers and passes. "120.0" gives one part and "a,b" gives
		// non-numbers, so both leave the node where it is.
		if (propertiesAreValid(xyCoords) == false) {
			// something is amiss
			return;
		}
		final boolean animated = false;
		// Float.valueOf cannot fail here because both parts were checked as numbers first.
		diagrammer.getEngine().moveObject(node, diagrammer.getView(), Float.valueOf(xyCoords[0]), Float.valueOf(xyCoords[1]), animated, 16, true);
	}

	private boolean propertiesAreValid(String[] xyCoords) {
		if (xyCoords == null || xyCoords.length != 2) {
			return false;
		}

		if (NumberUtils.isNumber(xyCoords[0]) && NumberUtils.isNumber(xyCoords[1])) {
			return true;
		}

		return false;
	}

	private void updateFilterProperties(Properties properties) {
		dependencyFilterModel.setProperties(properties);
	}

}
