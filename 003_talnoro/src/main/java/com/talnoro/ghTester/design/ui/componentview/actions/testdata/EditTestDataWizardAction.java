/*
 * Opens a wizard for editing or creating test data for a test definition. Each instance holds a
 * provider that yields a test definition paired with an optional test editor. runWithEvent asks
 * the provider when the action runs and stops if it yields null. Otherwise it builds an
 * EditTestDataWizard and shows it in a dialog owned by the stored window. One public constructor
 * takes the pair from the first node selected in the component tree, the other fixes it to a given
 * editor, and both delegate to the private constructor that sets the id, text, tooltip and icon.
 */
package com.talnoro.ghTester.design.ui.componentview.actions.testdata;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardDialog;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;

public class EditTestDataWizardAction extends Action {

    public static final String ICON_PATH = "com/talnoro/ghTester/images/create_edit_data_action.gif"; //$NON-NLS-1$
    public static final String ACTION_TEXT = GHMessages.EditTestDataWizardAction_editOrCreateTestData;

    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.ETDWAction"; //$NON-NLS-1$

    /**
     * Queried again on every run, so the tree-based variant reflects the selection at the moment
     * the action runs, not at construction.
     */
    private final Provider<PairValue<TestDefinition, TestEditor<?>>> m_editorProvider;
    private final Window m_frame;
    
    public EditTestDataWizardAction(Frame parentFrame, final ISelectionProvider componentTreeSelectionProvider, final Project project){
        this(parentFrame, new Provider<PairValue<TestDefinition, TestEditor<?>>>() {
            @Override
            public PairValue<TestDefinition, TestEditor<?>> get() {
                // The casts assume a structured selection whose first element is a component node;
                // any other type throws ClassCastException. An empty selection yields a null first
                // element and hence null.
                IStructuredSelection structuredSelection = (IStructuredSelection) componentTreeSelectionProvider.getSelection();
                IComponentNode node = (IComponentNode) structuredSelection.getFirstElement();
                if (node == null) {
                    return null;
                }
                
                String id = node.getID();
                
                // An open workspace editor for the node's ID takes precedence over the stored
                // resource, so the wizard works against what that editor holds.
                ResourceEditorPart part = (ResourceEditorPart) ResourceViewerUtils.findWorkspaceEditor(id);
                if (part != null) {
                    ResourceViewer<?> editor = part.getResourceViewer();
                    
                    EditableResource res = editor.getResource();
                    if (res instanceof TestDefinition) {
                        if (editor instanceof TestEditor){
                            return PairValue.of((TestDefinition) res, (TestEditor<?>)editor);
                        }
                        else if (editor instanceof StubEditorV2) {
                            // A stub editor is not itself a test editor, so its embedded test
                            // editor is paired instead.
                            return PairValue.of((TestDefinition) res,  ((StubEditorV2) editor).getTestEditor());
                        }
                        // An open editor of any other kind still yields the test definition,
                        // paired with a null editor so the wizard falls back to the resource's own
                        // root.
                        return PairValue.of((TestDefinition) res, null);
                    }
                }
                
                // With no matching open editor, the resource is looked up in the project's
                // application model. An unknown ID or a non-test resource yields null, and running
                // the action then does nothing.
                EditableResource res = project.getApplicationModel().getEditableResource(id);
                if (res instanceof TestDefinition){
                    return PairValue.of((TestDefinition) res, null);
                }
                
                return null;
            }
        });
    }
    
    /**
     * Constructs an {@link EditTestDataWizardAction} for the given editor.
     * 
     * @param frame
     *            The parent frame.
     * @param editor
     *            The editor.
     */
    public EditTestDataWizardAction(Window frame, final TestEditor<? extends TestDefinition> editor){
        // The pair is built once here, so this action always targets this editor and the resource
        // it held at construction.
        this(frame, Providers.of(PairValue.<TestDefinition, TestEditor<?>>of(editor.getResource(), editor)));
    }
    
    /**
     * Constructs an implementation with the given provider.
     * 
     * @param parentFrame
     *            The parent frame.
     * @param testProvider
     *            The test provider. Should not return <code>null</code>.
     */
    private EditTestDataWizardAction(Window parentFrame, final Provider<PairValue<TestDefinition, TestEditor<?>>> testProvider) {
        m_frame = parentFrame;
        m_editorProvider = testProvider;
        
        setId(ID);
        setText(ACTION_TEXT + "..."); //$NON-NLS-1$
        setToolTipText(GHMessages.EditTestDataWizardAction_editOrCreateTestDataFromTag);
        setImageDescriptor( 
                ImageDescriptor.createFromImage( GeneralGUIUtils.getIcon( ICON_PATH ).getImage() ) );
        setEnabled(true);
    }

    /**
     * Runs the wizard.
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // Runs with a null event, which takes the same path as runWithEvent since the event is not
        // used.
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent event) {
        PairValue<TestDefinition,TestEditor<?>> tuple = m_editorProvider.get();
        if (tuple == null) {
            return;
        }
        TestDefinition resource = tuple.getFirst();
        TestEditor<?> editor = tuple.getSecond();
        
        // With an editor, the root comes from its controller's model rather than from the
        // resource, so the wizard sees that model's tree.
        TestNode root = (editor == null ? resource.getRoot() : editor.getController().getModel().getRoot());
        
        String id = resource.getID();
        
        // The dialog title uses the name resolved from the resource's ID through its project's
        // application model.
        String testName = ApplicationModelPathUtils.getNameForID(id, resource.getProject().getApplicationModel());
        Wizard wizard = new EditTestDataWizard(resource, root, editor);
        WizardDialog dialog = new WizardDialog(m_frame, 
                MessageFormat.format(GHMessages.EditTestDataWizardAction_editOrCreateTestDataForTest, testName), 
                wizard);
        dialog.setSize(700, 500);
        
        dialog.setVisible(true);
    }
}
