/*
 * Watches workspace resource changes for two project files. When Diagrams/logical.props changes,
 * it loads that file and moves each non-link diagram node to the x,y stored under the node's id.
 * When Diagrams/logicalFilters.props changes, it passes the loaded properties to the dependency
 * filter model. A visitor walks the whole change delta to find either file.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.DiagrammerUtils;
import com.talnoro.ghTester.architectureschool.ui.views.logical.dependencies.DependencyFilterModel;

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

	public DiagramPropertiesRefresher(final IlvDiagrammer diagrammer, final DependencyFilterModel dependencyFilterModel) {
		this.diagrammer = diagrammer;
		this.dependencyFilterModel = dependencyFilterModel;
	}

	@Override
	public void resourceChanged(final IResourceChangeEvent event) {
		// Some resource event types carry no delta; the null check below ignores those.
		updatePropertiesIfRequired( event.getDelta() );
	}

	private void updatePropertiesIfRequired(final IResourceDelta delta) {

		if (delta != null) {
			try {
				delta.accept(new IResourceDeltaVisitor() {

					@Override
					public boolean visit(final IResourceDelta delta) throws CoreException {
						// The match is on the project-relative path string, so the file triggers
						// an update in any project that changes it.
						if (delta.getResource().getProjectRelativePath().toString().equals("Diagrams/logical.props")) {
							Properties properties = DiagrammerUtils.loadDiagramProperties((IFile) delta.getResource());
							updateLayoutProperties(properties);
						} else if (delta.getResource().getProjectRelativePath().toString().equals("Diagrams/logicalFilters.props")) {
							Properties properties = DiagrammerUtils.loadDiagramProperties((IFile) delta.getResource());
							updateFilterProperties(properties);
						}

						// Returning true makes the visitor descend into every child delta, which
						// is how files deep in the tree are reached.
						return true;
					}
				});
			} catch (CoreException e) {
				// A CoreException from the walk is rethrown unchecked to whoever delivered the
				// resource event.
				throw new RuntimeException( e );
			}
		}
	}

	private void updateLayoutProperties(Properties properties) {
		// All moves happen inside one adjustment bracket, and the bracket is closed in finally
		// even if a move throws.
		boolean enable = DiagrammerUtils.beginAdjustment(diagrammer.getEngine());
		try{
			Iterator diagramObjects  = diagrammer.getAllObjects();
			while (diagramObjects.hasNext() ){
				Object node = diagramObjects.next();
				move( node, properties );
			}
		}finally{
			DiagrammerUtils.completeAdjustment(diagrammer.getEngine(), enable);
		}
	}

	private void move(Object node, Properties properties) {
		// Only nodes carry stored positions, so links are left where the engine routes them.
		if (diagrammer.isLink( node ) ){
			return;
		}

		String appModelId = (String) diagrammer.getObjectProperty(node, "id");
		// The node's id is the property key. A node with no entry keeps its current position.
		String xyCoordsString = (String) properties.get( appModelId );
		if (xyCoordsString == null) {
			return;
		}

		// For example, "120.5,40" gives x=120.5 and y=40. "120" or "1,2,3" fail the two-part
		// check, and "10, 20" fails the numeric check on " 20", so each is skipped.
		String[] xyCoords = xyCoordsString.split( "," );
		if (!propertiesAreValid( xyCoords )) {
			return;
		}

		diagrammer.getEngine().moveObject(node, diagrammer.getView(), Float.valueOf(xyCoords[0]), Float.valueOf(xyCoords[1]), false, 16, true);
	}

	private boolean propertiesAreValid(String[] xyCoords) {
		if (xyCoords == null || xyCoords.length != 2) {
			return false;
		}

		// Both parts must pass NumberUtils.isNumber before Float.valueOf is applied to them.
		if( !NumberUtils.isNumber( xyCoords[0] ) ||
		    !NumberUtils.isNumber( xyCoords[1] ) ){
			return false;
		}

		return true;
	}

	private void updateFilterProperties(Properties properties) {
		// The loaded filter properties are handed over whole; the model decides how to apply them.
		this.dependencyFilterModel.setProperties(properties);

	}

}
