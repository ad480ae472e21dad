/*
 * Replaces links from a test's message actions to shared message resources with inline copies of
 * their content. The static inline entry builds a handler that finds the test definition,
 * preferring the one held by an open editor over the stored copy. It then walks every message
 * action and checks the header and body proxies against the given resource IDs. Matching proxies
 * are unlinked. If the action has an active editor, this is queued on the Swing dispatch thread
 * and a change event is fired. Otherwise the linked resource's header or body is copied in
 * directly, and the test is saved once at the end.
 */
package com.talnoro.ghTester.project;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.GHMessageResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.message.importer.ImporterUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProxy;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.Collection;
import java.util.List;

class InlineMessageHandler {

    private final Collection<String> referencedResourceIds;
    private final Project project;

    /**
     * Set only by the direct, non-editor path; the queued dispatch-thread path never sets it, so
     * inline saves only when the definition itself was changed here.
     */
    private boolean saveOnExit;
    
    private final TestDefinition testDefinition;
    private final TestEditor<?> testEditor;

    private InlineMessageHandler(Collection<String> referencedResourceIds, String referenceHoldingResourceId, Project project) {
        this.referencedResourceIds = referencedResourceIds;
        this.project = project;

        // If the test is open, the editor's in-memory resource is edited; otherwise the definition
        // is fetched from the application model.
        this.testEditor = getTestEditor(referenceHoldingResourceId, project);
        if (this.testEditor != null){
          this.testDefinition = (TestDefinition) this.testEditor.getResource();
        } else {
          this.testDefinition = (TestDefinition) project.getApplicationModel().getEditableResource(referenceHoldingResourceId);
        }
    }

    static void inline(String referenceHoldingResourceId, Collection<String> impactedMsgIds, Project project) {

        InlineMessageHandler ext = new InlineMessageHandler(impactedMsgIds, referenceHoldingResourceId, project);
        ext.inline();
    }

    private void inline() {

        findLinkedAndInline(this.testDefinition, getActionDefinitions(this.testDefinition), this.referencedResourceIds, this.testEditor, this.project);
        // Saves once after all actions are processed, rather than once per changed action.
        if (saveOnExit) {
            project.getApplicationModel().saveEditableResource(testDefinition.getID(), testDefinition);
        }
    }

    private static List<MessageActionDefinition> getActionDefinitions(TestDefinition testDefinition) {
        return testDefinition.getActionDefinitionsOfType(MessageActionDefinition.class, false);
    }

    private static TestEditor<?> getTestEditor(String resourceId, Project project) {
      // Searches the editors on the active page of the active workbench window; the first whose
      // resource ID matches and whose viewer is a TestEditor or a StubEditorV2 supplies the test
      // editor.
      List<IEditorPart> editors = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditors();

      for (IEditorPart editor : editors) {
          ResourceViewer<?> viewer = ((ResourceEditorPart) editor).getResourceViewer();
          if (((EditableResource)viewer.getResource()).getID().equals(resourceId)){
            if (viewer instanceof TestEditor) {
              return (TestEditor<?>) viewer;
            } else if (viewer instanceof StubEditorV2){
              // A stub editor holds its test in an embedded test editor, which is returned
              // instead.
              return ((StubEditorV2)viewer).getTestEditor();
            }
          }
      }
      return null;
    
    }

    private void findLinkedAndInline(TestDefinition testDefinition, List<MessageActionDefinition> messageActionDefinitions, Collection<String> referencedResourceIds, TestEditor<?> testEditor, Project project) {
        for (MessageActionDefinition messageActionDefinition : messageActionDefinitions) {
            handleMessageActionDefinition(testDefinition, messageActionDefinition, ImporterUtils.getMessageDefinition(testEditor, messageActionDefinition), referencedResourceIds, project);
        }
    }

    private void handleMessageActionDefinition(TestDefinition testDefinition, MessageActionDefinition messageActionDefinition, MessageDefinition msgDef, Collection<String> referencedResourceIds, Project project) {
        // Header and body are checked independently, so one action can have both of its proxies
        // unlinked.
        handleProxy(testDefinition, messageActionDefinition, msgDef.getHeaderProxy(), referencedResourceIds, project, true);
        handleProxy(testDefinition, messageActionDefinition, msgDef.getBodyProxy(), referencedResourceIds, project, false);
    }

    private void handleProxy(TestDefinition testDefinition, MessageActionDefinition messageActionDefinition, MessageDefinitionProxy proxy, Collection<String> referencedResourceIds, Project project, boolean isHeader) {
        // Only proxies whose ID is in the requested set are touched; the others keep their links.
        if (referencedResourceIds.contains(proxy.getProxyId())) {
            unlinkAndInline(testDefinition, messageActionDefinition, proxy, project, isHeader);
        }
    }

    private void unlinkAndInline(TestDefinition testDefinition, final MessageActionDefinition messageActionDefinition, final MessageDefinitionProxy proxy,
            Project project, boolean isHeader) {
        // With an active editor on the action, the unlink runs later on the dispatch thread and
        // then fires a resource change, so it takes effect after this method returns.
        if (ActionDefinitionUtils.hasActiveEditor(messageActionDefinition)) {
            GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
                @Override
                public void run() {
                    unlink(proxy);
                    messageActionDefinition.fireResourceChanged();
                }
            });
        } else {
            MessageDefinition properties = messageActionDefinition.getDefinitionProperties();
            // The ID and active flag are captured first because unlink clears both.
            String id = proxy.getProxyId();
            boolean wasActive = proxy.isActive();
            unlink(proxy);

            // An inactive proxy is only unlinked; the header or body content is left as it was.
            if (wasActive) {
                if (isHeader) {
                    // The copied node comes from the linked resource; if that is not a message
                    // resource, getNode returns null and null is set.
                    properties.setHeader(getNode(project, id, isHeader));
                } else {
                    properties.setBody(getNode(project, id, isHeader));
                }
            }

            // The modified properties are written back, and the final save is requested.
            messageActionDefinition.setDefinitionProperties(properties);
            saveOnExit = true;
        }
    }

    private static MessageFieldNode getNode(Project project, String id, boolean isHeader) {
        // Returns the header or body of a GHMessageResource, and null for any other or missing
        // resource.
        EditableResource resource = project.getApplicationModel().getEditableResource(id);
        if (resource instanceof GHMessageResource) {
            if (isHeader) {
                return ((GHMessageResource) resource).getMessageProperties().getHeader();
            } else {
                return ((GHMessageResource) resource).getMessageProperties().getBody();
            }
        }
        return null;
    }

    private static void unlink(MessageDefinitionProxy proxy) {
        // Clearing the ID and deactivating the proxy makes the action use its own content instead
        // of the linked resource.
        proxy.setProxyId(null);
        proxy.setActive(false);
    }

}
