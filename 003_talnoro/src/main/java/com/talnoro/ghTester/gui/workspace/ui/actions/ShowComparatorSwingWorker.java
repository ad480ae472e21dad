/*
 * Builds a message comparison window on a SwingWorker background thread and then shows it or
 * reuses one already open for the same context. The window sets the expected message beside the
 * received one. doInBackground computes the comparison models and assembles the panel, the repair
 * and user-action buttons and the window listeners, reporting progress as it goes. done() then
 * runs on the event thread, registers the frame in a static map keyed by field update context and
 * makes it visible. Edits made in the window are tracked by the inner persistence helper. On
 * close, its dirty flag decides whether the user is asked to apply, save or discard them.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3GUI.MessageTreeBuilder;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultTypeMediator;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3GUI.editor.messageeditor.DefaultPostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionCategories;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.compilation.EditableResourceFetcherFactory;
import com.talnoro.ghTester.gui.MessageFromProjectPathStrategy;
import com.talnoro.ghTester.gui.SubscribeQuickTagAction;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.messagecomparison.ComparisonModelListener;
import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNode;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparatorContext;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparatorTreeTable;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparisonFrame;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparisonModels;
import com.talnoro.ghTester.gui.messagecomparison.MessageComparisonPanel;
import com.talnoro.ghTester.gui.messagecomparison.MessageDiffDataSource;
import com.talnoro.ghTester.gui.messagecomparison.MessageDiffProcessingContext;
import com.talnoro.ghTester.gui.messagecomparison.ProcessingContextProvider;
import com.talnoro.ghTester.gui.messagecomparison.SelectionListener;
import com.talnoro.ghTester.gui.messagecomparison.TestRepairButtonPanel;
import com.talnoro.ghTester.gui.messagecomparison.TestRepairCommandFactory;
import com.talnoro.ghTester.gui.messagecomparison.commands.QuickFixActionFactory;
import com.talnoro.ghTester.gui.messagecomparison.useraction.AbstractReRunTestAction;
import com.talnoro.ghTester.gui.messagecomparison.useraction.UserActionButtonPanel;
import com.talnoro.ghTester.gui.messagecomparison.useraction.UserActionFactory;
import com.talnoro.ghTester.gui.messagecomparison.useraction.UserActionFactoryImpl;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.preferences.GeneralPreferencesAccessor;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.project.core.ProjectBaseDirectory;
import com.talnoro.ghTester.resources.gui.messageactioneditor.FilterFieldEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.SchemaBasedMessageNodeSettings;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceExpansionLevel;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.rule.QNameCache;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.TagFrameProviders;
import com.talnoro.utils.ContextInfo;
import com.talnoro.utils.RealizationListener;
import com.talnoro.utils.genericGUI.DialogUtils;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ShowComparatorSwingWorker extends SwingWorker<MessageComparisonFrame, Void>
{
    /**
     * Workspace preference key. Once it is true, closing a window with edits skips the dialog and
     * getChangesDialogResult picks Save or Apply by itself. Only the dialog's remember checkbox
     * ever sets it, and only to true.
     */
    public static final String ALWAYS_APPLY_CHANGES_PREFERENCE = "Workspace.Comparison.ApplyChanges";

    private final FieldActionProcessingContext m_msgContext;

    private final GHTesterWorkspace m_workspace;

    private final IWorkbenchWindow m_workbenchWindow;

    /**
     * Passed together with m_fieldPath to expandAndSelect when the panel is realized.
     */
    private boolean m_inHeader;
    /**
     * Path to expand and select: the deep link's message path when it has one, otherwise the field
     * path of the data source's update context.
     */
    private final String m_fieldPath;

    private final ProgressMonitor m_monitor;

    /**
     * Frame built by doInBackground; the window listeners, done() and the FORCE_DISK cleanup all
     * refer to it later.
     */
    private MessageComparisonFrame m_frame;

    /**
     * Created anew by each buildMessagePanel call and read by showChangesDialog after the dialog
     * closes, so the panel must be built before the checkbox is read.
     */
    private JCheckBox m_rememberDecisionCheckBox;

    private final MessageDiffDataSource m_dataSource;
    private final TagDataStore m_tds;
    private final DeepLink m_link;
    private final boolean m_repairActionsEnabled;

    /**
     * Choices offered by the close-time dialog. JOptionPane shows option objects through toString,
     * so each toString is its button label, and execute carries out the choice against the
     * persistence helper.
     */
    private enum ChangesDialogResult {
        APPLY {
            @Override
            public void execute(ResourcePersistenceSupportImpl persistenceSupport) {
                // Every choice except Cancel tidies repeating elements first. Apply does not
                // persist anything: resourceChanged only marks the model dirty and the data source
                // stale.
                persistenceSupport.fixRepeatingElements();
                persistenceSupport.resourceChanged();
            }

            @Override
            public String toString() {
                return "Apply";
            }},
        SAVE {
            @Override
            public void execute(ResourcePersistenceSupportImpl persistenceSupport) {
                // save() writes the expected message only if the helper's dirty flag is set.
                persistenceSupport.fixRepeatingElements();
                persistenceSupport.save();
            }

            @Override
            public String toString() {
                return "Save";
            }
        },
        DISCARD {
            @Override
            public void execute(ResourcePersistenceSupportImpl persistenceSupport) {
                persistenceSupport.fixRepeatingElements();
                persistenceSupport.discardChanges();
            }

            @Override
            public String toString() {
                return "Discard";
            }
        },
        CANCEL {
            @Override
            public void execute(ResourcePersistenceSupportImpl persistenceSupport) {
                // Don't do anything
            }

            @Override
            public String toString() {
                return "Cancel";
            }
        };

        public abstract void execute(ResourcePersistenceSupportImpl persistenceSupport);
    }

    /**
     * Persistence operations of a comparison window; ResourcePersistenceSupportImpl implements
     * them and is handed to the user-action factory.
     */
    public interface ResourcePersistanceSupport {
        void save();
        void fixRepeatingElements();
        boolean isDirty();
        boolean isEditorOpen();
        void discardChanges();
        void resourceChanged();
    }

    /**
     * Open comparison frames, one per field update context, shared by every worker. done() adds an
     * entry only when none exists for the context, and both window listeners remove it. Lookups
     * depend on FieldUpdateContext's equals and hashCode.
     */
    private static final Map<FieldUpdateContext, MessageComparisonFrame> m_comparatorFrames = new HashMap<>();

    /**
     * Only stores the inputs and derives the field path, tag store and validation context; all
     * building happens later in doInBackground.
     */
    public ShowComparatorSwingWorker(final ProgressMonitor progressMonitor,
            final MessageDiffDataSource dataSource,
            final IWorkbenchWindow workbenchWindow,
            final GHTesterWorkspace workspace,
            final DeepLink link,
            final boolean repairActionsEnabled)
    {
        m_workbenchWindow = workbenchWindow;
        m_workspace = workspace;
        m_dataSource = dataSource;
        m_repairActionsEnabled = repairActionsEnabled;

        if( link.getMessagePath() != null ) {
            m_fieldPath = link.getMessagePath();
        }
        else {
            m_fieldPath = dataSource.getFieldUpdateContext().getFieldPath();
        }

        m_monitor = progressMonitor;

        // Tag data store for the project, taken from the data source's context; the validation
        // context below, the tree builder and its editors all share it.
        m_tds = dataSource.getFieldUpdateContext().getTagDataStore(workspace.getProject());
        m_msgContext = new DefaultFieldActionProcessingContext(FieldActionCategory.VALIDATE, m_tds, new MessageFromProjectPathStrategy(workspace.getProject()));
        m_link = link;
    }

    @Override
    protected MessageComparisonFrame doInBackground() throws Exception
    {
        // The QName cache is enabled only while the window is built; the finally block disables it
        // again on success, cancellation or failure.
        QNameCache.setEnabled(true);

        try {
            m_monitor.setNote("Processing received message header");
            // Cancellation is checked only at these points; checkCancelled throws
            // InterruptedException, which aborts the build before any frame exists.
            checkCancelled();

            m_monitor.setProgress(15);
            m_monitor.setNote("Processing received message body");
            checkCancelled();

            m_monitor.setProgress(35);
            m_monitor.setNote("Calculating differences and building model");

            // Model building reports to createComparisonModelMonitor, which maps its work onto the
            // worker's own progress property (60 to 90), separate from m_monitor's progress.
            final MessageComparisonModels comparisonModels = MessageComparisonModels.buildComparisonModels(
                    (MessageFieldNode)m_dataSource.getExpectedDataSource().getExpected().getHeader(),
                    (MessageFieldNode)m_dataSource.getExpectedDataSource().getExpected().getBody(),
                    (MessageFieldNode)m_dataSource.getActualDataSource().getHeader(),
                    (MessageFieldNode)m_dataSource.getActualDataSource().getBody(),
                    m_msgContext, m_workspace.getProject(), createComparisonModelMonitor());

            m_monitor.setProgress(65);

            // parent holds the comparison panel and is also the owner given to the tag frame
            // providers and quick tag action in getTreeBuilder.
            JPanel parent = new JPanel();

            final MessageTreeBuilder treeBuilder = getTreeBuilder(comparisonModels, parent);

            m_monitor.setNote("Initializing GUI");

            // Mutable wrapper of the data source's context. The selection listener below rewrites
            // its message part and field path, and the comparator context and quick-fix factory
            // share this same object.
            final MutableFieldUpdateContext fieldUpdateContext = new MutableFieldUpdateContextImpl(m_dataSource.getFieldUpdateContext());

            final MessageComparisonPanel comparisonPanel = new MessageComparisonPanel(comparisonModels,
                    treeBuilder, m_dataSource.getLHSLabel(), m_dataSource.getRHSLabel(),
                    new MessageComparatorContext(m_workbenchWindow, m_workspace.getProject(), fieldUpdateContext) {
                // This comparator context reports no table in focus.
                @Override
                public MessageComparatorTreeTable getTableInFocus()
                {
                    return null;
                }
            }, m_repairActionsEnabled);

            comparisonModels.setPathSelectionProvider(comparisonPanel);

            parent.add(comparisonPanel);

            m_frame = new MessageComparisonFrame(comparisonPanel, m_dataSource.getActionFullName());

            // Force any resource fetcher based on MessageComparisonFrame to fetch content from disk.
            EditableResourceFetcherFactory.FORCE_DISK.add(m_frame);

            m_monitor.setProgress(70);

            // The comparison panel is the context provider from which save() takes the edited
            // expected message. Registering the helper as a status listener makes every model
            // change set its dirty flag.
            final ResourcePersistenceSupportImpl persistenceSupport = new ResourcePersistenceSupportImpl(comparisonPanel);
            comparisonModels.addComparisonModelStatusListener(persistenceSupport);


            final TestRepairCommandFactory commandFactory = m_dataSource.getCommandFactory();
            // Repair commands get the new frame as their parent window.
            commandFactory.setParent(m_frame);
            commandFactory.setWorkbenchWindow(m_workbenchWindow);

            comparisonPanel.addPathSelectionListener(new SelectionListener() {
                @Override
                public void selectionChanged(EventObject e) {
                    Object source = e.getSource();
                    // Only tree-table selections with a stem node update the context; other
                    // sources or an empty selection leave the previous part and path in place.
                    if (source instanceof MessageComparatorTreeTable) {
                        MessageComparatorTreeTable treeTable = (MessageComparatorTreeTable) source;
                        MergedMessageNode selectedNode = treeTable.getSelectedStemNode();
                        if(selectedNode != null) {
                            fieldUpdateContext.setMessagePart(treeTable.getMessagePart());
                            fieldUpdateContext.setFieldPath(selectedNode.getQualifiedNodePath());
                        }
                    }

                }
            });

            final QuickFixActionFactory quickTestRepairActionFactory = new QuickFixActionFactory(comparisonPanel, commandFactory, fieldUpdateContext, comparisonModels);

            comparisonPanel.setQuickTestRepairActionFactory(quickTestRepairActionFactory);
            checkCancelled();

            // The repair button panel is enabled only when repair actions are enabled, and it
            // supplies the prompt rule cache provider used by the quick-fix factory.
            final TestRepairButtonPanel trb = new TestRepairButtonPanel(comparisonPanel.getActionFactory());
            trb.setEnabled(m_repairActionsEnabled);
            quickTestRepairActionFactory.setPromptRuleCacheProvider(trb.createPromptRuleCacheProvider());

            comparisonPanel.getComparisonControlPanel().setRepairButtonPanel(trb);

            // User actions receive the frame, link and panel, plus the persistence helper that
            // tracks unsaved edits.
            final UserActionFactory nextActionFactory = new UserActionFactoryImpl(m_frame, m_workbenchWindow, m_workspace, m_link, comparisonPanel, persistenceSupport);
            final UserActionButtonPanel testActionButtonPanel = new UserActionButtonPanel(nextActionFactory);
            comparisonPanel.getComparisonControlPanel().setActionPanel(testActionButtonPanel);

            m_monitor.setProgress(75);
            m_monitor.setNote("Launching window");

            // We don't want to auto-dispose windows as they hide, in case we'd
            // already created the frame, so make sure we dispose when the window
            // is closed.
            m_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            m_frame.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    // A ForceImmediateCloseWindowEvent skips every prompt and goes straight to
                    // removal and disposal. Otherwise a dirty helper gets the preference or dialog
                    // result, and a clean one is quietly discarded unless running from disk.
                    if(!(e instanceof AbstractReRunTestAction.ForceImmediateCloseWindowEvent)) {
                        ChangesDialogResult dialogResult = null;
                        if(persistenceSupport.isDirty()) {
                            dialogResult = getChangesDialogResult();

                            dialogResult.execute(persistenceSupport);
                        }
                        else {
                            // Quietly discard the changes from Test repair
                            if( !GeneralPreferencesAccessor.isRunFromDisk() ) {
                                ChangesDialogResult.DISCARD.execute(persistenceSupport);
                            }
                        }

                        // Cancel returns before dispose. Because the default close operation does
                        // nothing, the window then stays open with its edits.
                        if(dialogResult == ChangesDialogResult.CANCEL) {
                            return;
                        }
                    }

                    // The map entry is removed here, so the windowClosed call that dispose
                    // triggers finds nothing and only clears FORCE_DISK.
                    final MessageComparisonFrame removedFrame = m_comparatorFrames.remove(m_dataSource.getFieldUpdateContext());
                    if (removedFrame != null) {
                        removedFrame.dispose();
                    }
                    else {
                    	// The frame is not stored in the map, so dispose it directly.
                        m_frame.dispose();
                    }
                }

                @Override
                public void windowClosed(WindowEvent e) {
                    // Also reached when other code disposes the frame; removing a missing key
                    // returns null, so repeated calls are harmless.
                    final MessageComparisonFrame removedFrame = m_comparatorFrames.remove(m_dataSource.getFieldUpdateContext());
                    if (removedFrame != null) {
                        removedFrame.dispose();
                    }
                    // Undoes the FORCE_DISK registration made while building the frame.
                    EditableResourceFetcherFactory.FORCE_DISK.remove(m_frame);
                }
            });

            // Expansion waits for realization because the panel is not displayed yet; done() makes
            // the frame visible later.
            new RealizationListener(comparisonPanel) {

                @Override
                public void doOnRealized() {
                    comparisonPanel.expandAndSelect(m_fieldPath, m_inHeader);
                }

            };
            return m_frame;
        } finally {
            QNameCache.setEnabled(false);
        }
    }

    /**
     * With the remember preference set, no dialog appears: running from disk gives Save, an open
     * editor gives Apply, and anything else gives Save. For example, preference true, not running
     * from disk and editor closed gives Save.
     */
    private ChangesDialogResult getChangesDialogResult()
    {
        boolean alwaysSave = WorkspacePreferences.getInstance().getPreference(ALWAYS_APPLY_CHANGES_PREFERENCE, false);
        if(alwaysSave) {
            if( GeneralPreferencesAccessor.isRunFromDisk() ) {
                return ChangesDialogResult.SAVE;
            }

            if(m_dataSource.isEditorOpen()) {
                return ChangesDialogResult.APPLY;
            }

            return ChangesDialogResult.SAVE;
        }

        return showChangesDialog();
    }

    private ChangesDialogResult showChangesDialog()
    {
        boolean runFromDisk = GeneralPreferencesAccessor.isRunFromDisk();

        Object[] options = null;
        // Uses the same rule as buildMessagePanel, so Save replaces Apply when running from disk
        // or when no editor is open, and the label always matches the buttons.
        if(runFromDisk || !m_dataSource.isEditorOpen()) {
            options = new Object[] { ChangesDialogResult.SAVE, ChangesDialogResult.DISCARD, ChangesDialogResult.CANCEL };
        }
        else {
            options = new Object[] { ChangesDialogResult.APPLY, ChangesDialogResult.DISCARD, ChangesDialogResult.CANCEL };
        }

        // Building the message panel here also creates the checkbox that is read after the dialog
        // closes. The initial value passed is the first enum constant, APPLY.
        JOptionPane optionPane = new JOptionPane(buildMessagePanel(runFromDisk),
                                      JOptionPane.QUESTION_MESSAGE,
                                      JOptionPane.OK_CANCEL_OPTION,
                                      null,
                                      options,
                                      ChangesDialogResult.values()[0]);

        // createDialog returns a modal dialog, so setVisible blocks until a button is pressed or
        // the dialog is closed.
        JDialog dialog = optionPane.createDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame(), "Message Comparison");
        DialogUtils.addMnemonics(dialog);
        dialog.setVisible(true);

        // The checkbox is honoured whatever the answer, Cancel included.
        if(m_rememberDecisionCheckBox.isSelected()) {
            WorkspacePreferences.getInstance().setPreference(ALWAYS_APPLY_CHANGES_PREFERENCE, true);
        }
        // Closing the dialog without pressing a button leaves a value that is not a
        // ChangesDialogResult, which counts as Cancel.
        if(!(optionPane.getValue() instanceof ChangesDialogResult)) {
            return ChangesDialogResult.CANCEL;
        }
        return (ChangesDialogResult)optionPane.getValue();
    }

    private JComponent buildMessagePanel(boolean runFromDisk)
    {
        JPanel message = new JPanel(new BorderLayout());

        // Example: running from disk gives the label "Save changes to message?" and the checkbox
        // "Always save changes"; with an open editor and not from disk they read Apply and apply.
        final String labelText = "%s changes to message?";
        String strParam = "Apply";
        if(runFromDisk || !m_dataSource.isEditorOpen()) {
            strParam = "Save";
        }

        final String checkBoxText = "Always %s changes";

        m_rememberDecisionCheckBox = new JCheckBox(String.format(checkBoxText, strParam.toLowerCase()));

        message.add(new JLabel(String.format(labelText, strParam)), BorderLayout.NORTH);
        message.add(Box.createVerticalStrut(7), BorderLayout.CENTER);
        message.add(m_rememberDecisionCheckBox, BorderLayout.SOUTH);

        return message;
    }

    @Override
    protected void done()
    {
    	// Runs on the event dispatch thread after doInBackground ends. If a frame is already
    	// registered for this context, that frame is reused: it is expanded to the field path and
    	// brought to front, and the newly built m_frame is only taken out of FORCE_DISK.
    	final FieldUpdateContext fieldUpdateContext = m_dataSource.getFieldUpdateContext();

        final MessageComparisonFrame mcf = m_comparatorFrames.get(fieldUpdateContext);
        if (mcf != null) {
            if (m_frame != null) {
                EditableResourceFetcherFactory.FORCE_DISK.remove(m_frame);
            }
            mcf.expandToMessagePath(m_fieldPath, false);
            m_monitor.setProgress(90);
            m_monitor.setNote("Opening window");
            mcf.toFront();
        } else {
            try {
            	// get() returns the frame from doInBackground. Failures there arrive as
            	// ExecutionException and are only printed, so no window opens.
            	final MessageComparisonFrame frame = get();
				m_comparatorFrames.put(fieldUpdateContext, frame);
                frame.setVisible(true);

                // frame.update runs in a later event, after setVisible has been processed.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        frame.update();
                    }
                });
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (ExecutionException e1) {
                e1.printStackTrace();
            }
        }

        // Both branches reach this line, so the monitor ends at 100 whether a frame was reused or
        // newly shown.
        m_monitor.setProgress(100);
    }

    /**
     * Turns a cancel request into InterruptedException, so doInBackground stops at its next check.
     */
    private void checkCancelled() throws InterruptedException
    {
        if (isCancelled()) {
            throw new InterruptedException();
        }
    }

    /**
     * Adapter feeding model-building progress into this worker: subTask names become note property
     * events, and worked scales a 0-100 value into the 60-90 range.
     */
    private IProgressMonitor createComparisonModelMonitor() {
        return new NullProgressMonitor() {
            @Override
            public void subTask(String name) {
                setNote(name);
            }

            @Override
            public void worked(int work) {
                // Example: worked(50) gives 15 and progress 75; worked(200) gives 60 and progress
                // 120, clamped to 100 because SwingWorker.setProgress rejects values above 100.
                work = (int) ((((float) work / 100f) * 30));
                int progress = 60 + work;
                if (progress > 100) {
                    progress = 100;
                }

                setProgress(progress);
            }
        };
    }


    /**
     * Builds the tree builder for the body model. The editor type depends on the expected side: a
     * publisher root gets DefaultFieldEditor with publisher categories, otherwise
     * FilterFieldEditor limited to validate and store.
     */
    private MessageTreeBuilder getTreeBuilder(final MessageComparisonModels comparisonModels,
            final JComponent parent) {
        MessageTreeBuilder treeBuilder = new MessageTreeBuilder(comparisonModels.getBodyModel());
        final ContextInfo contextInfo = new ContextInfo();
        treeBuilder.setContext(contextInfo)
            .setTagStore(m_tds)
            .setFieldEditorProvider(new FieldEditorProvider() {

                @Override
                public FieldEditor<? extends MessageFieldNode> createFieldEditor() {
                  // The check runs each time an editor is created, reading the left data of the
                  // body model's root.
                  if ( comparisonModels.getBodyModel().getRoot().getLeftData().getMessageFieldNode().isPublisher()) {
                    return new DefaultFieldEditor(UserProfile.getInstance(),
                        m_tds, new DefaultTypeMediator(contextInfo), null,
                        getTagFrameProvider(), null, new ProjectBaseDirectory(m_workspace.getProject()),
                        FieldActionCategories.PUBLISHER_CATEGORIES.toArray( new FieldActionCategory[ 0 ] ) );

                  }
                  else {
                    return new FilterFieldEditor(m_tds, new DefaultTypeMediator(contextInfo), null,
                        getTagFrameProvider(), new ProjectBaseDirectory(m_workspace.getProject()), FieldActionCategory.VALIDATE, FieldActionCategory.STORE);
                  }
                }

                private TagFrameProvider getTagFrameProvider() {
                    // Each editor gets a new provider owned by the shared parent panel.
                    return TagFrameProviders.create( parent, m_tds );
                }
            })
            .setMessageExpansionLevel(new WorkspaceExpansionLevel())
            .setPostEditProcessor(new DefaultPostEditProcessor())
            .setQuickTagProvider(new SubscribeQuickTagAction(m_tds, parent));

        MessageFieldNodeSettings mfnSettings = new DefaultMessageFieldNodeSettings(true, false, true, false, false, true);
        String schemaName = ((MessageFieldNode)m_dataSource.getExpectedDataSource().getExpected().getBody()).getSchemaName();
        // Node settings are set only for a non-blank schema name. A known schema wraps the base
        // settings, an unknown schema gets them unwrapped, and a blank name leaves the builder's
        // own settings unchanged.
        if(StringUtils.isNotBlank(schemaName)) {
            final Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(schemaName);
            if(schema != null) {
                treeBuilder.setMessageFieldNodeSettings(new SchemaBasedMessageNodeSettings(mfnSettings, schema));
            }
            else {
                treeBuilder.setMessageFieldNodeSettings(mfnSettings);
            }
        }
        return treeBuilder;
    }

    public void setNote(String note)
    {
        // The old value is null, so PropertyChangeSupport fires for every note, even a repeated
        // one.
        firePropertyChange("note", null, note);
    }

    /**
     * Tracks unsaved edits for one comparison window. The dirty flag is set by any model status
     * change or by resourceChanged, and is cleared only by save().
     */
    private class ResourcePersistenceSupportImpl implements ResourcePersistanceSupport, ComparisonModelListener {

        private boolean m_isModelDirty;
        private final ProcessingContextProvider m_contextProvider;

        public ResourcePersistenceSupportImpl(ProcessingContextProvider contextProvider) {
            if( contextProvider == null ) {
                throw new IllegalArgumentException("@param contextProvider cannot be null");
            }
            m_contextProvider = contextProvider;
        }

        @Override
        public void save() {
            if (m_isModelDirty) {
                // The panel's processing context is cast to MessageDiffProcessingContext to get
                // the edited expected message, which the expected data source then persists.
                m_dataSource.getExpectedDataSource().persist(((MessageDiffProcessingContext)m_contextProvider.get()).getExpected());
                m_isModelDirty = false;
            }
        }

        @Override
        public void modelStatusChanged() {
            m_isModelDirty = true;
            // The data source is marked stale together with the dirty flag.
            m_dataSource.setAsStale();
        }

        @Override
        public void resourceChanged() {
            modelStatusChanged();
        }

        @Override
        public void discardChanges() {
            m_dataSource.discardChanges();
        }

        @Override
        public boolean isDirty() {
            return m_isModelDirty;
        }

        @Override
        public void fixRepeatingElements() {
            new RepeatingElementPostProcessor(m_workspace.getProject(), m_dataSource).removeUnnecessaryRepeatingElements();
        }

        @Override
        public boolean isEditorOpen() {
            return m_dataSource.isEditorOpen();
        }
    }
}
