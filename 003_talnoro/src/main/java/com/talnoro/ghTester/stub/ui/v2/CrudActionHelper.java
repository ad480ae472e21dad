/*
 * Keeps the stub's data model action in step with the chosen business logic action by editing the
 * action tree through its TestTreeController. A data model action is looked for only as the first
 * child of the tree root, and new ones are inserted there. Each add method first removes that
 * action and disables the other top-level actions, then inserts an action of the requested type.
 * removeCrudActions stops after the removal, and otherActions only re-enables the actions.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.datamodel.runtime.action.DataModelActionDefinition;
import com.talnoro.ghTester.datamodel.runtime.action.DataModelActionType;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestTreeController;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestTreeTransferHandler;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.output.StubSendOutputActionDefinition;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.UserTagConstants;

import java.util.Collection;
import java.util.Collections;

class CrudActionHelper {

    private final Project m_project;
    private final StubEditorV2Model m_model;
    private final TestTreeController m_testTreeController;

    CrudActionHelper(final Project project, final StubEditorV2Model model, final TestTreeController tree) {
        this.m_project = project;
        this.m_model = model;
        this.m_testTreeController = tree;
    }

    /**
     * Set the create action.
     */
    void addCreateAction(final Collection<String> rootEntities) {
        // remove other CRUD actions and also mark those that might be left as disabled...
        X_setDataModelAction(null, Collections.<String>emptySet());
        X_setEnableActions(false);

        // Disabling runs before the new action is inserted, so it affects only actions already in
        // the tree.
        X_setDataModelAction(DataModelActionType.INSERT, rootEntities);
    }

    void addDeleteAction(final Collection<String> rootEntities) {
        X_setDataModelAction(null, Collections.<String>emptySet());
        X_setEnableActions(false);

        X_setDataModelAction(DataModelActionType.DELETE, rootEntities);
    }

    void addMergeAction(final Collection<String> rootEntities) {
        X_setDataModelAction(null, Collections.<String>emptySet());
        X_setEnableActions(false);

        // UPDATE is stored as an UPSERT action type.
        X_setDataModelAction(DataModelActionType.UPSERT, rootEntities);
    }

    void removeCrudActions() {
        X_setDataModelAction(null, Collections.<String>emptySet());
        X_setEnableActions(false);
    }

    void otherActions() {
        // Re-enables the top-level actions but leaves any data model action at index 0 in place.
        X_setEnableActions(true);
    }

    private void X_setEnableActions(final boolean state) {
        // Only direct children of the root are visited, and send-output actions are never
        // switched.
        for (TestNode node : X_getRoot().getChildArray()) {
            EditableResource r = node.getResource();
            if (r instanceof ActionDefinition && ! (r instanceof StubSendOutputActionDefinition)) {
                ((ActionDefinition) r).setEnabled(state);
            }
        }

    }

    /**
     * @return The tag name of the existing data model action's path, or null if there is no such action.
     */
    String getDataModelActionPath() {
        DataModelActionDefinition dm = X_getExistingAction();
        if (dm != null) {
            // Strips the tag syntax and the data model prefix from the stored path, giving the
            // bare name used for the summary text.
            return UserTagConstants.trimDataModePrefix(TagUtils.getOnlyTagName(dm.getProperties().getPath()));
        }

        return null;
    }

    private void X_setDataModelAction(final DataModelActionType type, final Collection<String> rootEntities) {
        DataModelActionDefinition dm = X_getExistingAction();
        if (dm != null) {
            if (type == null) {
                // A null type means removal: the data model node at index 0 is taken out of the
                // tree.
                m_testTreeController.getModel().removeNodeFromParent(dm.getRoot());
            } else {
                // update
                X_applyState (dm, type, rootEntities);

                // An existing action of a non-null type is updated in place, then refreshed and
                // selected.
                m_testTreeController.refresh(dm.getRoot());
                m_testTreeController.getView().setSelection(dm.getRoot());
            }
        } else if (type != null){
            dm = new DataModelActionDefinition(m_project);
            X_applyState (dm, type, rootEntities);

            // New actions go in at index 0, where X_getExistingAction looks. They then receive the
            // action definition attributes for the stub's resource.
            m_testTreeController.addNodeToParent(dm.getRoot(), X_getRoot(), 0);

            TestTreeTransferHandler.setActionDefinitionAttributes(dm.getRoot(), m_model.getResource());
            m_testTreeController.getView().setSelection(dm.getRoot());
        }
    }

    private TestNode X_getRoot() {
        return m_testTreeController.getModel().getRoot();
    }

    private DataModelActionDefinition X_getExistingAction() {
        // An empty tree, or a first child of another kind, means there is no data model action.
        if ( X_getRoot().getChildCount() > 0) {
            TestNode node = X_getRoot().getChild(0);
            if (node.getResource() instanceof DataModelActionDefinition) {
                return (DataModelActionDefinition) node.getResource();
            }
        }
        return null;
    }

    /**
     * @param dm
     */
    private void X_applyState(final DataModelActionDefinition dm, final DataModelActionType type, final Collection<String> rootEntities) {
        dm.getProperties().setType(type);
        // The path is set only for exactly one root entity. With none or several, e.g. {"A","B"},
        // the path is left as it was and only the type is applied.
        if (rootEntities.size() == 1) {
            dm.getProperties().setPath(UserTagConstants.asDataModelTagRef(rootEntities.iterator().next()));
        }
    }

}
