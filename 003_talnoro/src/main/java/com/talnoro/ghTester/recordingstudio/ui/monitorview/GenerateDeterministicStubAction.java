/*
 * Saves a stub built from the selected monitor events as a new item in the project's application
 * model. The constructor wires a StubGenerationHelper whose populator is a
 * DeterministicStubPopulator. That populator gets the first message as the request and the second
 * message, or an empty envelope, as the response. The constructor also sets the action's label,
 * tooltip, icon and push-button style. create resolves the first event's source, fills a new
 * StubDefinition, adds it under the chosen parent, marks the selection as used and can open it in
 * an editor. An application-model failure is shown as an error problem.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.model.testgeneration.MessageActionPopulator;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.ResolverFactory;
import com.talnoro.internal.edu.emory.mathcs.backport.java.util.Arrays;
import com.talnoro.problems.AbstractProblem;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JPanel;

public class GenerateDeterministicStubAction extends AbstractGenerateStubAction {

    /**
     * Classpath location of the icon that becomes the action's image descriptor.
     */
    public static final String GENERATE_STUB_IMAGE = "com/talnoro/ghTester/images/stub.png"; //$NON-NLS-1$

    private final StubGenerationHelper m_stubGenHelper;

	/**
	 * @param window
	 *            the workspace window.
	 * @param selectionProvider
	 *            the viewer that contains the selected event(s).
	 * @param tagSupport
	 *            the tag facilities of the view
	 * @param workspace
	 *            the active workspace.
	 * @param treeModel
	 *            the model of the TreeUI.
	 * @param modificationsStore
	 * @param stateModel
	 */
	public GenerateDeterministicStubAction(IWorkbenchWindow window, final EventViewerPanel selectionProvider, RecordingStudioEventTagSupport tagSupport,
			GHTesterWorkspace workspace, ComponentTreeModel treeModel, ApplicationModelUIStateModel stateModel, MessageModificationsStore modificationsStore) {
		super(window, selectionProvider, tagSupport, workspace, treeModel, stateModel);

		m_stubGenHelper = new StubGenerationHelper(modificationsStore) {
			@Override
			protected MessageActionPopulator createPopulator( Recordable recordable, MessageFieldNodeSettings settings, List<Envelope<MessageFieldNode>> messages) {
				// The MEP type comes from the recordable. With a single message the response is an
				// empty envelope from Envelopes.create. messages must hold at least one entry for
				// get(0) to succeed.
				return new DeterministicStubPopulator(recordable.getProperties().getMEPType(), m_workspace.getProject(), settings, messages.get(0), messages.size()>1 ? messages.get(1) : Envelopes.create());
			}
		};

		setText( GHMessages.GenerateDeterministicStubAction_saveDeterStub);
		setToolTipText(GHMessages.GenerateDeterministicStubAction_saveDeterStubFromSelectedEvents);
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(GENERATE_STUB_IMAGE).getImage()));
		setDescription( GHMessages.GenerateDeterministicStubAction_saveAStub);
		setStyle(AS_PUSH_BUTTON);
	}

	@Override
	protected JPanel createSouthPanel( final RecordingStudioEvent[] selection) {
        // One fill column between borders of size 5, and four preferred-height rows with borders
        // between them.
        double border = 5;
        int row = 1;
        double pref = TableLayout.PREFERRED;
        double[][] size = new double[][]{
            {border, TableLayout.FILL, border},
            {border, pref, border, pref, border, pref, border, pref, border}
        };

        JPanel ret = new JPanel();
        ret.setLayout(new TableLayout(size));

        // Constraints are "column,row", so the text field goes in column 1, row 1. Adding 2 steps
        // past the border row, and the checkbox lands in row 3.
        ret.add(m_textComponent, "1," + row); //$NON-NLS-1$
        row += 2;
        ret.add(m_editOnSave, "1," + row); //$NON-NLS-1$

        return ret;
    }

    @Override
	protected void create( List<A3MsgNode> nodes, RecordingStudioEvent[] selection, final String monitorOperationId, String parentId, ResourceNameGenerator ng, boolean openInEditor) {
        ProblemsModel problemsModel = new ProblemsModel();

        // Only the first event's monitor id chooses the recordable and, below, the name, so
        // selection must be non-empty and the whole selection is treated as coming from one
        // source.
        final Recordable recordable = getRecordable(selection[0].getMonitorId());
        StubDefinition stub = new StubDefinition(m_workspace.getProject());
        // Populating runs outside the try. Only naming, adding, marking and opening are covered,
        // and only an ApplicationModelException from them is turned into a problem.
        m_stubGenHelper.populateStubDefinition(recordable, stub, nodes, selection);

        try {
            String name = ng.getName(selection[0], null);
            IApplicationItem newTestItem = m_workspace.getProject().getApplicationModel().addItem(parentId, name, stub);
            // Events are marked as used only after addItem succeeds. A failed add also skips
            // opening the editor.
            RecordingStudioEvent.markAsUsed(getEventViewerPanel().getShownEvents(), Arrays.asList(selection));
            if (openInEditor) {
                openEditorTestFactory(getWorkbenchWindow().getActivePage(), m_workspace.getProject(), newTestItem);
            }
        } catch (ApplicationModelException ex) {
            // Error-level problem whose message is the failure text with the exception's message
            // inserted, and whose type description is empty.
            Problem p = new AbstractProblem(
                null,
                MessageFormat.format(
                    GHMessages.GenerateDeterministicStubAction_failedToSaveNewStub,
                    ex.getMessage()
                ),
                Problem.ERROR) {
                @Override
                public String getTypeDescription() {
                    return ""; //$NON-NLS-1$
                }
            };
            problemsModel.addProblem(p);
        }

        // Runs whether or not an error occurred. With no problems recorded, showProblems returns
        // without showing a dialog.
        showProblems(getWorkbenchWindow().getFrame(), problemsModel);
    }

    /**
     * Resolves the operation id with a recordable resolver for the current project. A recordable
     * without MEP properties is rejected with a RuntimeException.
     */
    public Recordable getRecordable(String operationId) {
        final Project project = m_workspace.getProject();
        Recordable recordable = ResolverFactory.createRecordableResolver(project).resolve(operationId);
        MEPProperties props = recordable.getProperties();
        if (props == null) {
            throw new RuntimeException("The event source doesn't contain any MEP properties"); //$NON-NLS-1$
        }

        // Only editable properties are migrated to the dynamic formatter before the recordable is
        // returned. Other MEP properties are left as they are.
        if (props instanceof EditableMEPProperties) {
        	EditableMEPProperties eprops = (EditableMEPProperties) props;
            EditableMEPProperties.migrateStubToDynamicFormatter(project, eprops);
        }

        return recordable;
    }

}
