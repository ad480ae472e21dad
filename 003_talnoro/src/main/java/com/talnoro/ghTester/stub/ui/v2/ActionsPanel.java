/*
 * Hosts a stub test-tree editor for one event handler's activity tree inside a panel. The
 * constructor builds the editor over the handler's current root and places its viewer in the
 * centre. It then registers a dirty listener on the editor and an "inputAction" listener on the
 * handler, which replaces the tree root whenever the handler's input action changes. dispose
 * removes those two listeners and disposes the editor; applyChanges saves through the editor.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.stub.ui.v2.output.StubSendOutputActionDefinition;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.event.TreeSelectionListener;

class ActionsPanel extends JPanel {
    private final EventHandler transition;
    private final StubEditorV2Model model;
    private final DirtyListener listener;
    private final TestEditor<?> editor;

    public ActionsPanel(AbstractResourceViewer<?> parent, StubEditorV2Model model, EventHandler transition) {
        this.transition = transition;
        this.model = model;
        this.listener = new DirtyListener(this);
        TestNode root = transition.getActivityTreeRoot();
        this.editor = createTestTreeEditor(parent, model, root);

        buildGui();
        addListeners();
    }

    public void applyChanges() {
        editor.doSave();
    }

    public void refreshTree() {
        editor.getController().getModel().refresh();
    }

    public void dispose() {
        removeAll();
        editor.removeResourceViewerListener(listener);
        editor.dispose();

        transition.removePropertyChangeListener("inputAction", rootChange);
    }

    ShowFinderPanelAction getFinderPanelAction() {
        return editor.getFinderPanelAction();
    }

    void addTreeSelectionListener(TreeSelectionListener listener) {
        this.editor.addTreeSelectionListener(listener);
    }

    TestEditor<?> getTestEditor() {
        return editor;
    }

    CrudActionHelper getCrudActionHelper() {
        // Builds a new helper on each call, bound to the model's project, the model and the
        // editor's controller.
        return new CrudActionHelper(model.getResource().getProject(), model, editor.getController());
    }

    /**
     * Called when a send output action is opened in the tree, before the tree opens it. A host
     * that edits the output in a tab of its own shows that tab.
     */
    protected void showOutputTab() {
    }

    private StubTestTreeEditor createTestTreeEditor(AbstractResourceViewer<?> parent, StubEditorV2Model model, TestNode root) {
        StubTestTreeEditor testTreeEditor = new StubTestTreeEditor(model.getResource(), root, parent) {
            // Shows the output tab first only when exactly one node is opened and its resource is
            // a send output action. Opening still proceeds through the base method either way.
            @Override
            protected void requestOpenAction(TestNode... nodes) {
                if (nodes.length == 1 && nodes[0].getResource() instanceof StubSendOutputActionDefinition) {
                    showOutputTab();
                }
                super.requestOpenAction(nodes);
            }
        };
        // The editor is initialised with the parent viewer's input and site before buildGui asks
        // it for a viewer component.
        testTreeEditor.init(parent.getInput(), parent.getSite());
        return testTreeEditor;
    }

    private void buildGui() {
        setLayout(new BorderLayout());
        add(this.editor.getViewerComponent(this), BorderLayout.CENTER);
    }

    private void addListeners() {
        editor.addResourceViewerListener(listener);

        transition.addPropertyChangeListener("inputAction", rootChange);
    }

    /**
     * Field initialisers run before the constructor body, so this listener exists when
     * addListeners registers it. The event's new value must be an ActionDefinition; its root
     * becomes the tree model's root.
     */
    private final PropertyChangeListener rootChange = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            ActionsPanel.this.editor.getController().getModel().setRoot(((ActionDefinition) evt.getNewValue()).getRoot());
        }
    };
}
