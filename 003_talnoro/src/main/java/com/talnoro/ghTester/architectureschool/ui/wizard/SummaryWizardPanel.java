/*
 * Summarises the sync-source wizard as its last page: it shows counts of the sync items and tests
 * created, creates the selected stubs on a background worker with a progress bar, and lists the
 * sync messages in a collapsible pane. initialiseFromWizardContext reads the controller from the
 * wizard context and builds the main panel. display then starts stub creation, which writes to the
 * status label and progress bar built there. While the worker runs, canFinish is false. Its done
 * callback restores canFinish, clears the task and replaces the bar with the final stub count.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.design.ui.componentview.actions.TestFromMEPAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.ProblemsPanel;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.jidesoft.pane.CollapsiblePane;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

/**
 *
 * Summary Wizard Panel that schedules the stub creation for Mepping Operations
 */
public class SummaryWizardPanel extends AbstractSyncSourceWizardPanel {

    /**
     * Serves as the property name fired by the worker and matched by the listener in
     * startCreatingStubs, and as the key under which the progress bar is registered for guides.
     */
    private static final String PROGRESS_PROPERTY = "progress";

    /**
     * A background task for creating the Stubs which is needed to avoid
     * creating the stubs on the EDT (Event Dispatch Thread).
     *
     */
    private class CreateStubsTask extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {

            // Starts reported progress at zero before any stub is attempted.
            setProgress(0);
            // Each pair holds the stub name first and the operation item second. Progress counts
            // finished stubs, so it ends at stubs.size(), the progress bar's maximum. The count is
            // fired directly, as setProgress takes no value above 100. A cancel stops it before the
            // next stub.
            for (int i = 0; i < stubs.size() && !isCancelled(); i++) {
                PairValue<String, IApplicationItem> op = stubs.get(i);
                // createStub catches every Throwable itself, so one failing stub shows a dialog
                // and the loop still moves on to the next.
                createStub(op.getSecond(), op.getFirst(), isContractStub);
                // With three stubs this fires 0→1, 1→2 and 2→3, so the bar ends at 3 of a maximum
                // of 3 even if some stubs failed.
                firePropertyChange(PROGRESS_PROPERTY, i, i + 1);
            }
            return null;
        }

        @Override
        protected void done() {
            // done runs after doInBackground ends, whether it finished or was cancelled; a null
            // cursor makes the panel inherit its parent's cursor again, undoing the wait cursor.
            SummaryWizardPanel.this.setCursor(null);
            // Clearing the task keeps a later cancel() from calling cancel on a worker that has
            // already finished.
            task  = null;
            canFinish = true;
            getButtonMeditator().updateButtons();
            // Swaps the bar and status label for the number of stubs that were actually created.
            hideProgress();
        }

        private void createStub(IApplicationItem item, String stubName, boolean isContractStub) {
            try {
                // Reloads the operation by ID and casts it; a resource of another type throws
                // ClassCastException, which the catch below reports.
                MessagingOperationDefinition operationDefinition = (MessagingOperationDefinition) workspace.getProject().getApplicationModel().getEditableResource(item.getID());
                // Payload 0 supplies the start schema and payload 1 the end schema; the boolean
                // passed to getMEPData below selects the matching side.
                Schema startSchema = workspace.getProject().getSchemaProvider().getSchema(operationDefinition.getProperties().getPayload(0).getSchema());
                Schema endSchema = workspace.getProject().getSchemaProvider().getSchema(operationDefinition.getProperties().getPayload(1).getSchema());

                PairValue<MessageFieldNodeSettings, SchemaProperties> startData = MessageCreationWizardPanel.getMEPData(workspace, operationDefinition, startSchema, null, true);
                PairValue<MessageFieldNodeSettings, SchemaProperties> endData = MessageCreationWizardPanel.getMEPData(workspace, operationDefinition, endSchema, null, false);

                MessageFieldNodeSettings startSettings;
                SchemaProperties startProps;
                // Without MEP data for the start side, the workspace-wide settings are used and no
                // schema properties are passed.
                if (startData == null) {
                    startSettings = WorkspaceSettings.getInstance();
                    startProps = null;
                } else {
                    startSettings = startData.getFirst();
                    startProps = startData.getSecond();
                }

                MessageFieldNodeSettings endSettings;
                SchemaProperties endProps;
                // Same fallback as the start side, applied independently to the end side.
                if (endData == null) {
                    endSettings = WorkspaceSettings.getInstance();
                    endProps = null;
                } else {
                    endSettings = endData.getFirst();
                    endProps = endData.getSecond();
                }

                IApplicationItem stub = TestFromMEPAction.createTestFromMEP(SummaryWizardPanel.this, item.getID(), stubName, "stub_resource", operationDefinition, workspace.getProject(), startSettings, endSettings, startProps, endProps, isContractStub);

                // A stub counts only when it is non-null and its ID resolves to an editable
                // resource in the application model; only then is it handed to the controller.
                if (stub != null && workspace.getProject().getApplicationModel().getEditableResource(stub.getID()) != null) {
                    ((SyncSourceWizardController)getWizardContext().getAttribute(NewEditableResourceWizard.SYNC_SOURCE_CONTROLLER)).addStubCreated(stub);
                    stubsCreated++;
                }
            } catch (Throwable e) {
                // The dialog text is the formatted message naming the stub with the exception
                // message appended; the method then returns normally.
                JOptionPane.showMessageDialog(SummaryWizardPanel.this, MessageFormat.format(GHMessages.SummaryWizardPanel_dialogErrorMessage2, stubName) + e.getMessage(), GHMessages.SummaryWizardPanel_dialogErrorTitle2, JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    private static final long serialVersionUID = 1L;

    private final GHTesterWorkspace workspace;
    /**
     * Stays empty unless the context holds a controller with an operation selection, in which case
     * no worker is started.
     */
    private List<PairValue<String, IApplicationItem>> stubs = Collections.emptyList();
    private JProgressBar progress;
    private JLabel statusLab;
    private CreateStubsTask task = null;
    /**
     * False only while the worker is running; canFinish() returns it to the wizard buttons.
     */
    boolean canFinish = true;
    /**
     * Incremented by createStub for each stub verified in the model, then shown by hideProgress.
     */
    int stubsCreated = 0;
    /**
     * Passed unchanged to every createTestFromMEP call made by the worker.
     */
    boolean isContractStub =false;

    private JPanel mainPanel;

    public SummaryWizardPanel(GHTesterWorkspace workspace) {
        super("summary.panel");
        this.workspace = workspace;
        // Only the banner is built here; the main panel needs the context data and is built in
        // initialiseFromWizardContext.
        initUI();
    }

    public boolean isContractStub() {
        return isContractStub;
    }

    public void setContractStub(boolean isContractStub) {
        this.isContractStub = isContractStub;
    }

    private void initUI() {
        setLayout(new BorderLayout());
        // Title panel
        BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        b.title(GHMessages.SummaryWizardPanel_bannerTitle);
        b.text(GHMessages.SummaryWizardPanel_summaryDescription);

        add(b.build(), BorderLayout.NORTH);
    }

    /**
     * Builds the content - a framework to show progress on interface creation
     *
     * @param numSyncItemsCreated
     * @param numTestsCreated
     */
    private void createMainPanel(int numSyncItemsCreated, int numTestsCreated) {
        // create labels
        JLabel syncItemsLab = new JLabel(GHMessages.SummaryWizardPanel_synItemsCreated);
        JLabel testsLab = new JLabel(GHMessages.SummaryWizardPanel_testsCreated);
        JLabel stubsLab = new JLabel(GHMessages.SummaryWizardPanel_stubsCreated);

        // Bold variant of the default label font, shared by every heading label.
        Font font = syncItemsLab.getFont().deriveFont(Font.BOLD);
        syncItemsLab.setFont(font);
        testsLab.setFont(font);
        stubsLab.setFont(font);

        // create numbers
        JLabel syncItems = new JLabel(numSyncItemsCreated + ""); //$NON-NLS-1$
        syncItems.setHorizontalAlignment(SwingConstants.RIGHT);
        JLabel testItems = new JLabel(numTestsCreated + ""); //$NON-NLS-1$
        testItems.setHorizontalAlignment(SwingConstants.RIGHT);

        // The painted text is formatted from the current value and the maximum, in other words
        // from stubs done and stubs selected.
        progress = new JProgressBar() {
            private static final long serialVersionUID = 1L;

            @Override
            public String getString() {
                return MessageFormat.format(GHMessages.SummaryWizardPanel_stubCreationProgress, getValue(), getMaximum());
            }
        };
        progress.setMinimum(0);
        progress.setValue(0);
        // stubs must already be set, so the bar's maximum matches the count the worker reaches; an
        // empty list gives a maximum of 0.
        progress.setMaximum(stubs.size());
        progress.setStringPainted(true);

        statusLab = new JLabel();
        statusLab.setHorizontalAlignment(SwingConstants.CENTER);

        final JLabel messagesLab = new JLabel(GHMessages.SummaryWizardPanel_messages);
        messagesLab.setFont(font);
        ProblemsModel messages = getMessages();
        // Shows how many problems the model holds in total.
        JLabel messagesCountLab = new JLabel(Integer.toString(messages.getAllProblems().size()));
        final CollapsiblePane pane = createMessagesPanel(messages);

        // Underlining the heading on hover marks it as the control that toggles the pane.
        final Font underlined = deriveUnderlinedFont(font);
        messagesLab.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                messagesLab.setFont(underlined);
            }
            @Override
            public void mouseExited(MouseEvent e) {
                messagesLab.setFont(font);
            }
            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
                try {
                    // Flips the pane's collapsed state; the re-layout and revalidate let the FILL
                    // row resize. A vetoed change is only logged.
                    pane.setCollapsed(!pane.isCollapsed());
                    pane.doLayout();
                    revalidate();
                } catch (PropertyVetoException ex) {
                    Logger.getLogger(SummaryWizardPanel.class.getName()).log(Level.WARNING, null, ex);
                }
            }
        });

        // Columns are margin, label, gap, value, filler and margin; the second FILL row holds the
        // messages pane, so it takes the spare height.
        mainPanel = new JPanel(new TableLayout(new double[][] {
                { 10, TableLayout.PREFERRED, 15, TableLayout.PREFERRED, TableLayout.FILL, 10 },
                { 10,
                    TableLayout.PREFERRED,
                    10,
                    TableLayout.PREFERRED,
                    10,
                    TableLayout.PREFERRED,
                    TableLayout.PREFERRED,
                    10,
                    TableLayout.PREFERRED,
                    TableLayout.FILL, 5 } }));

        mainPanel.add(syncItemsLab, "1,1");
        mainPanel.add(syncItems, "3,1,r,f");
        mainPanel.add(testsLab, "1,3");
        mainPanel.add(testItems, "3,3,r,f");
        mainPanel.add(stubsLab, "1,5");
        // The bar spans the value and filler columns; hideProgress later removes it and places the
        // count label in cell 3,5.
        mainPanel.add(progress, "3,5,4,5");
        mainPanel.add(statusLab, "3,6,4,6");
        mainPanel.add(messagesLab, "1,8");
        mainPanel.add(messagesCountLab, "3,8,r,f");
        mainPanel.add(pane, "1,9,4,9");
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Creates the pane that shows all warnings and errors arising from the sync operation,
     * creating and mapping of stubs etc.
     *
     * @param messages
     */
    private CollapsiblePane createMessagesPanel(ProblemsModel messages) {
        ProblemsPanel problemsPanel = new ProblemsPanel();
        problemsPanel.setBorder(null);
        problemsPanel.setProblemsModel(messages);

        CollapsiblePane pane = new CollapsiblePane();
        // Starts collapsed when there are no problems and expanded when there are any.
        pane.setStyle(0);
        pane.setContentAreaFilled(true);
        pane.setContentPane(problemsPanel);
        pane.setShowTitleBar(false);
        try {
            pane.setCollapsed(messages.getAllProblems().isEmpty());
        } catch (PropertyVetoException e) {
            Logger.getLogger(SummaryWizardPanel.class.getName()).log(Level.WARNING, null, e);
        }

        return pane;
    }

    /**
     * Returns whatever messages are generated in the synchronisation process
     *
     * @return ProblemsModel
     */
    private ProblemsModel getMessages() {
        // The sync source is found by the ID of the wizard controller's application item, and its
        // messages come from the same sync model.
        SyncSource source = workspace.getProject().getSyncModel().getSource(getWizardController().getApplicationItem().getID());
        return workspace.getProject().getSyncModel().getSourceMessages(source);
    }

    /**
     * Derives an <i>underlined</i> variant of the passed-in font.
     */
    @SuppressWarnings("unchecked")
    private Font deriveUnderlinedFont(Font font) {
        Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) font.getAttributes();
        // Adds underline to the existing attributes, so the derived font keeps the bold weight.
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        return font.deriveFont(attributes);
    }

    /**
     * Kicks off the Stub Creation process
     */
    private void startCreatingStubs() {
        // With nothing to create, the page goes straight to showing a stub count of zero and
        // Finish stays enabled.
        if (!stubs.isEmpty()) {
            // Finish is disabled until the worker's done callback sets this back to true.
            canFinish  = false;
            getButtonMeditator().updateButtons();

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            statusLab.setText(GHMessages.SummaryWizardPanel_creatingVirtualServices);
            task = new CreateStubsTask();
            // Copies each progress event's new value onto the bar.
            task.addPropertyChangeListener( evt -> {
                if (PROGRESS_PROPERTY.equals(evt.getPropertyName())) {
                    progress.setValue((Integer) evt.getNewValue());
                }
            });
            // execute runs doInBackground off the event thread; done is called when it ends.
            task.execute();
        } else {
            hideProgress();
        }
    }

    private void hideProgress() {
        // Called either from done or from the empty-list branch; both replace the bar and status
        // label in the same cells.
        mainPanel.remove(statusLab);
        mainPanel.remove(progress);
        JLabel lab = new JLabel(stubsCreated + ""); //$NON-NLS-1$
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        mainPanel.add(lab, "3,5,r,f");
        validate();
        repaint();
    }

    @Override
    public boolean hasNext() {
        // Last page of the wizard, so there is never a next page.
        return false;
    }

    @Override
    public void initialiseFromWizardContext(WizardContext context) {

        int numSyncItemsCreated = 0;
        int numTestsCreated = 0;

        // The controller is read from getWizardContext rather than from the context argument;
        // without it, every count stays 0 and no stubs are created.
        SyncSourceWizardController controller = (SyncSourceWizardController) getWizardContext().getAttribute(NewEditableResourceWizard.SYNC_SOURCE_CONTROLLER);
        if (controller != null) {
            numSyncItemsCreated = controller.getNumSyncSourceItems();
            numTestsCreated = controller.getNumTestsCreated();

            OperationSelection ops = controller.getOperationSelection();
            if (ops != null) {
                // stubs is replaced only when a selection exists; otherwise it keeps its previous
                // value.
                stubs = ops.getSelectedStubs();
            }
        }

        // Must run before display, because startCreatingStubs and hideProgress use the components
        // created here.
        createMainPanel(numSyncItemsCreated, numTestsCreated);
    }

    @Override
    public void display() {
        super.display();

        // Stub creation begins only once the page is shown.
        startCreatingStubs();
    }

    @Override
    public void loadWizardContext(WizardContext context) {
    }

    @Override
    public boolean canBack() {
    	// Going back is blocked once the summary page is reached.
    	return false;
    }

    @Override
    public boolean canFinish() {
        return canFinish;
    }

    @Override
    public boolean validateFinish(List<String> errorMessages) {
        // No checks are made, so finishing is never refused here; canFinish alone gates the
        // button.
        return true;
    }

    @Override
    public void cancel() {

    	if (task != null) {
            // cancel(true) interrupts the worker, and the loop also stops at its next isCancelled
            // check; done still runs and restores the buttons.
            task.cancel(true);
        }
        super.cancel();
    }

    @Override
    public void registerGuideAccessibles(RegistrationContext context) {
        // Registers the progress bar so interactive guides can refer to it under the progress key.
        context.register(PROGRESS_PROPERTY, new GuideAccessible(progress));
    }
}
