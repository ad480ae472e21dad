/*
 * Diagram interactor for drawing dependency links. A drag may only start on a node whose
 * componentType is operation_resource, and finishing it records the target's ID in the source
 * operation's dependency list and saves that resource, instead of adding a link graphic.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies;

import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.sdm.interactor.IlvMakeSDMLinkInteractor;

public class DependencyLinkInteractor extends IlvMakeSDMLinkInteractor {

	private final GHTesterWorkspace m_workspace;

	public DependencyLinkInteractor(GHTesterWorkspace workspace) {
		m_workspace = workspace;
	}

	/**
	 * Returning false for any other component type refuses the drag before a link is drawn.
	 */
	protected boolean acceptOrigin(IlvPoint point, IlvGraphic fromNode) {

		Object object = getEngine().getObject(fromNode);

		if("operation_resource".equals(getEngine().getModel().getObjectProperty(object, "componentType"))) {
			return true;
		}

		return false;
	}

    public IlvLinkImage createObject(IlvGraphic from, IlvGraphic to, IlvPoint[] points, boolean orientated) {

	    Object fromObject = getFromObject();
        Object fromID = getEngine().getModel().getObjectProperty(fromObject, "id");
        m_workspace.getProject().getApplicationModel().getItem( (String) fromID);

        Object toObject = getToObject();
        Object tooID = getEngine().getModel().getObjectProperty(toObject, "id");
        m_workspace.getProject().getApplicationModel().getItem( (String) tooID);

        // Linking a node to itself is skipped; failures while loading, editing or saving are only
        // printed.
        if(fromID != tooID) {
            try {

                AbstractTestableDefinition opDef = (AbstractTestableDefinition) m_workspace.getProject().getApplicationModel().getEditableResource((String) fromID);
                opDef.getDependencies().mutable().add((String) tooID);
                m_workspace.getProject().getApplicationModel().saveEditableResource((String) fromID, opDef);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null means no link image is created here; the dependency lives in the saved resource
        // instead.
        return null;
    }
}
