/*
 * Static helpers for test action definitions: they build display names and store-action
 * descriptions, restore child node state from a config, clone actions and check whether an action
 * is open in an editor. Cloning saves each action to an XML config and rebuilds it through the
 * action template manager, then re-attaches its pass and failure paths. When new IDs are
 * requested, every visited node in each cloned tree gets a fresh ID, and links between cloned
 * actions are redirected to the new IDs. The editor check walks the active page's editors and
 * returns the answer of the first test editor it finds.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.FailurePathDefinition;
import com.talnoro.ghTester.gui.LinkedAction;
import com.talnoro.ghTester.gui.PassPathDefinition;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2;
import com.talnoro.ghTester.tests.actions.model.TestActionTemplateManagerUtils;
import com.talnoro.lang.Visitor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Utilities for Action Definitions
 */
public class ActionDefinitionUtils {

    /**
     * Get the feature display name for a action. Includes the technical description with a suffix
     * of the application the action is working on in square braces.
     * @param resource
     * @return the display name
     */
    public static String getDisplayName(ActionDefinition resource) {

        final TestDefinition containingTest = resource.getContainingTest();
        // The path is looked up by the containing test's ID in its project's application model; a
        // null path leaves the bare technical description, and otherwise description "Send" with
        // path "App/Ops" gives "Send [App/Ops]".
        final String displayPath = ApplicationModelPathUtils.getDisplayPathForID(containingTest.getID(), containingTest.getProject().getApplicationModel());

        return
            resource.getTechnicalDescription() + (displayPath == null ? "" : " [" + displayPath + "]"); //$NON-NLS-1$ //$NON-NLS-2$
    }


    /**
     * Appends the "Store etc" to a technical description
     * @param decriptionBuilder
     * @param storeActions
     */
    public static void appendStoreActionsTechnicalDescription(
        final StringBuilder decriptionBuilder,
        final FieldActionGroup storeActions
    ) {

        // A null or empty group leaves the builder untouched.
        if(storeActions == null || storeActions.size() == 0){
            return;
        }

        List<String> stores = new ArrayList<String>();
        List<String> appends = new ArrayList<String>();

        for(FieldAction fieldAction : storeActions) {
            final List<String> pot;
            // Every member of the group is cast to StoreAction; any other FieldAction type throws
            // ClassCastException.
            final StoreAction action = (StoreAction) fieldAction;
            // Actions that write to the tag as a list go under the append heading and the rest
            // under the store heading; each list keeps the group's iteration order.
            if (action.isWriteToTagAsList()) {
                pot = appends;
            } else {
                pot = stores;
            }
            pot.add(action.getTagName());
        }

        if(stores.size() > 0) {
            decriptionBuilder.append(GHMessages.ActionDefinitionUtils_storeInto);
            final Iterator<String> it = stores.iterator();
            while(it.hasNext()) {
                // Each tag name is quoted, and names are comma-separated: tags A and B give "A",
                // "B" after the store heading.
                decriptionBuilder.append(new StringBuilder().append('"').append(it.next()).append('"').toString());
                if(it.hasNext()) {
                    decriptionBuilder.append(", "); //$NON-NLS-1$
                }
            }
        }

        if(appends.size() > 0) {
            // The append section follows the store section directly; no separator is added between
            // them here.
            decriptionBuilder.append(GHMessages.ActionDefinitionUtils_appendTo);
            final Iterator<String> it = appends.iterator();
            while(it.hasNext()) {
                decriptionBuilder.append(new StringBuilder().append('"').append(it.next()).append('"').toString());
                if(it.hasNext()) {
                    decriptionBuilder.append(", "); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Overwrites the resources of a node with those from a config
     * @param config
     * @param node
     */
    public static void overwriteConfig(final Config config, final TestNode node, ResourceDeserialisationContext context) {
        // Children and config entries are paired by position, and the loop stops at the shorter of
        // the two, so extra children keep their state and extra config entries are ignored.
        final Enumeration<TestNode> children = node.getChildren();

        final Iterator<Config> i = config.getChildren().iterator();
        while(children.hasMoreElements() && i.hasNext()) {
            children.nextElement().getResource().restoreState(i.next(), context);
        }
    }

    /**
     * Clones the given actions and returns the cloned actions
     * @param project
     * @param actions
     * @return the clones
     */
    public static ActionDefinition[] cloneActions(final Project project, final ActionDefinition... actions) {
        return cloneActions(true, project, actions);
    }

    /**
     * Clones the given actions and returns the cloned actions
     *
     * @param newIds
     *            whether to generate new ids and resolve referenced actions
     * @param project
     * @param actions
     * @return the clones
     */
    public static ActionDefinition[] cloneActions(boolean newIds, final Project project, final ActionDefinition... actions){
        // Null entries in actions are skipped, so the result can be shorter than the input.
        List<ActionDefinition> clones = new ArrayList<ActionDefinition>();

        for(ActionDefinition currentAction : actions){
            if(currentAction != null){
                final ActionDefinition cloneAction = createNewActionDefinition(project, currentAction);
                clones.add(cloneAction);
            }
        }

        // With newIds false, the clones keep the source IDs and their links are left unchanged.
        if (newIds) {
            updateIds(clones);
        }

        return clones.toArray(new ActionDefinition[clones.size()]);
    }

    private static void updateIds(List<ActionDefinition> clones) {
        // Maps each visited node's old ID to its clone; insertion follows the order of the
        // depth-first walk.
        final Map<String, ActionDefinition> oldIdsToClones = new LinkedHashMap<>();

        for (ActionDefinition clone : clones) {
            TestNodes.doDepthFirstWalk(clone.getRoot(), new Visitor<TestNode>() {
                @Override
                public void visit(final TestNode visited) {
                    final ActionDefinition clone = (ActionDefinition) visited.getResource();
                    // The old ID is recorded before it is replaced, so links to the source action
                    // can be mapped to its clone; if two nodes share an ID, the later one
                    // overwrites the earlier entry.
                    oldIdsToClones.put(clone.getID(), clone);
                    clone.setID(AbstractEditableResource.createId());
                }
            });
        }

        // Runs only after all IDs are replaced, so a link can point at a clone visited later in
        // the walk or inside another cloned action.
        preserveLinkedActionIds(oldIdsToClones);
    }

    private static void preserveLinkedActionIds(Map<String, ActionDefinition> clonedMap) {
        for (ActionDefinition ad : clonedMap.values()) {
            if (ad instanceof LinkedAction) {
                LinkedAction linkedAction = (LinkedAction) ad;
                // Looks up the link's old target among the cloned actions; a target outside the
                // cloned set has no entry, so the link keeps its original ID. A link to old ID X
                // whose target was cloned with new ID Y becomes Y.
                ActionDefinition link = clonedMap.get(linkedAction.getLinkedActionId());
                if (link != null) {
                    linkedAction.setLinkedActionId(link.getID());
                }
            }
        }
    }

    /**
     * Determines if the resource is being edited in any active test editor view
     * @param resource
     * @return true if the resource is being edited in any active test editor view or false otherwise
     */
    public static boolean hasActiveEditor(ActionDefinition resource) {
        // Only editors on the active page of the active window are checked.
        final List<IEditorPart> editors = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditors();

        for (final IEditorPart editor : editors) {
            // Each editor is cast to ResourceEditorPart; any other editor type throws
            // ClassCastException.
            final ResourceViewer<?> viewer = ((ResourceEditorPart) editor).getResourceViewer();
            if (viewer instanceof TestEditor<?>) {
                // Returns the first test editor's answer without checking later editors; a
                // StubEditorV2 with no test editor is passed over.
                return ((TestEditor<?>)viewer).isEditorOpen(resource);
            }else if(viewer instanceof StubEditorV2){
            	TestEditor<?> testEditor = ((StubEditorV2)viewer).getTestEditor();
            	if(testEditor != null){
            		return testEditor.isEditorOpen(resource);
            	}
            }
        }

        return false;
    }
    
    private static void restorePassFailPaths(ActionDefinition ad) {
        // Both paths are appended to the same root node, the failure path first.
        final FailurePathDefinition failDef = ad.getFailurePath();
        if (failDef != null) {
            final TestNode node = ad.getRoot();
            failDef.appendNodes(node);
        }
        
        final PassPathDefinition passDef = ad.getPassPath();
        if (passDef != null) {
            final TestNode node = ad.getRoot();
            passDef.appendNodes(node);
        }
    }

    private static ActionDefinition createNewActionDefinition(Project project, ActionDefinition action) {
        Config config = new SimpleXMLConfig();
        // The clone is rebuilt from the action's saved state in a fresh config, using a default
        // deserialisation context rather than one supplied by the caller.
        action.saveState(config);
        final ActionDefinition ad = TestActionTemplateManagerUtils.createActionDefinition(project, config, ResourceDeserialisationContext.createDefaultContext());
        // Pass and failure paths are attached after the rebuild and before the clone is returned.
        restorePassFailPaths(ad);
        return ad;
    }

}
