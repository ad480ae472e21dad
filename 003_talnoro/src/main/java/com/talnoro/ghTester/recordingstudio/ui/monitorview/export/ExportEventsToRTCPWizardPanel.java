/*
 * Provides a wizard page that collects a name, environment, short description, description and
 * labels for an artifact. On finish, it serialises the event viewer's selected events to a
 * temporary file and sends them as an artifact through the library client.
 * initialiseFromWizardContext must run first: it reads the project, obtains the client for the
 * project's server string, builds the form and runs discovery, whose success is the first gate in
 * canFinish. Each text component checks its own limit to flag errors, while document listeners
 * make the wizard re-run canFinish on every edit. The existing-labels dialog fetches the domain's
 * labels and appends the chosen ones to the labels text.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.export;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.swing.EventListModel;

import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.serialisation.RecordingStudioSerialiser;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ExportEventsAction;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.gui.ErrorTextArea;
import com.talnoro.utils.gui.ErrorTextField;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.talnoro.ghTester.rtcplibrary.Artifact;
import com.ibm.rational.rit.rtcpclient.library.LibraryClient;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.CollationKey;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExportEventsToRTCPWizardPanel extends WizardPanel {

    /**
     * These four subclasses override isValid with the same limits that canFinish applies, so
     * invalid input is flagged on the component itself.
     */
    private final JTextField                artifactName = new NameTextField(40);
    private final JTextArea                 artifactShortDesc = new ShortDescTextArea();
    private final JTextArea                 artifactDescription = new DescTextArea();
    private final JTextArea                 labelsArea = new LabelsTextArea();
    private final JComboBox<String>         environments = new JComboBox<>();
    /**
     * Both are created at the end of buildGUI; the list shows a sorted view, and
     * addFromExistingLabels refills it each time its dialog opens.
     */
    private JList<String>                   existingLabelsList;
    private EventList<String>               existingLabels;

    /**
     * Server string from the project definition, used to obtain the client manager and shown in
     * the banner text.
     */
    private String rtcp;
    private Project project;
    private LibraryClient libraryClient;

    /**
     * Limits on trimmed text length; LABEL_WIDTH applies to each label separately, not to the
     * whole labels text.
     */
    public static final int NAME_WIDTH = 64;
    public static final int SHORT_DESCRIPTION_WIDTH = 64;
    public static final int DESCRIPTION_WIDTH = 255;
    public static final int LABEL_WIDTH = 32;

    /**
     * Set only when discovery succeeds; while false the page cannot finish, however valid the
     * input is.
     */
    private boolean discovered = false;

    public void initialiseFromWizardContext(WizardContext wizardContext) {
        // project must be assigned before buildGUI, which reads its environment registry and uses
        // rtcp in the banner.
        project = (Project)wizardContext.getAttribute("project");
        rtcp = project.getProjectDefinition().getGHServerURL();
        RTCPClientManager clientManager = RTCPClientManager.getInstance(rtcp);
        libraryClient = clientManager.getLibraryClient();
        buildGUI();

        // Discovery runs after the form is built so that the error dialog has this page as its
        // parent; a failure leaves discovered false.
        try {
            clientManager.getDiscoveryServiceClient().invokeDiscoveryService();
            discovered = true;
        }
        catch (Exception e) {
            Logger.getLogger(ExportEventsToRTCPWizardPanel.class.getName()).log(Level.WARNING, null, e);
            GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e, GHMessages.ExportEventsToRTCPWizardPanel_couldNotEstablishConnection).title(GHMessages.ExportEventsToRTCPWizardPanel_problemExporting).parent(this));
        }
    }

    public boolean canFinish() {
        if(!discovered){
            return false;
        }
        // Emptiness is tested on the raw text but length on the trimmed text; for example, 70
        // characters that include 10 trailing spaces trim to 60 and pass.
        if (artifactName.getText().isEmpty() || artifactName.getText().trim().length() > NAME_WIDTH) {
            return false;
        }
        if (artifactShortDesc.getText().trim().length() > SHORT_DESCRIPTION_WIDTH) {
            return false;
        }
        if (artifactDescription.getText().trim().length() > DESCRIPTION_WIDTH) {
            return false;
        }
        // The text is split on each whitespace character or comma, and every label must fit
        // LABEL_WIDTH; runs of separators give empty pieces of length 0, which pass, so "a,,b"
        // yields a, an empty piece and b.
        String[] labels = labelsArea.getText().trim().split("[\\r\\n\\s,]");
        boolean labelExceedsWidth = false;
        for (String label : labels) {
            if (label.length() > LABEL_WIDTH) {
                labelExceedsWidth = true;
            }
        }
        if (labelExceedsWidth) {
            return false;
        }

        return true;
    }

    @Override
    public boolean validateFinish(List<String> errors) {
        // Always accepts; every input check is in canFinish.
        return true;
    }

    private void buildGUI() {
        // Rows hold the name, environment, short description, description, the labels area that
        // takes the spare height, and the button row, followed by 10 pixels of padding.
        JPanel main = new JPanel(new TableLayout(new double [][] {
                {TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 10}}));
        main.setBorder(GeneralGUIUtils.emptyBorder());
        main.add(new JLabel(GHMessages.ExportEventsToRTCPWizardPanel_artifactName), "0,0");
        main.add(artifactName, "2,0");

        main.add(new JLabel(GHMessages.ExportEventsToRTCPWizardPanel_associatedEnvironment), "0,2");

        // Names are added in the sorted map's key order, and the one whose ID matches the
        // project's current environment ID is selected.
        String currentEnvID = project.getEnvironmentRegistry().getEnvironmentID();
        Map<CollationKey, String> envs = EnvironmentUtils.getSortedEnvironmentNameIdMap(project.getEnvironmentRegistry());
        for (Map.Entry<CollationKey, String> entry : envs.entrySet()) {
            // The display name comes from the collation key's source string; the map value, the
            // ID, is used only for matching.
            String name = entry.getKey().getSourceString();
            environments.addItem(name);
            String id = entry.getValue();
            if (currentEnvID != null && currentEnvID.equals(id)) {
                environments.setSelectedItem(name);
            }
        }
        main.add(environments, "2,2");

        main.add(new JLabel(GHMessages.ExportEventsToRTCPWizardPanel_shortDescription), "0,4");
        JScrollPane title = new JScrollPane(artifactShortDesc);
        title.setPreferredSize(new Dimension(200, 40));
        main.add(title, "2,4");

        main.add(new JLabel(GHMessages.ExportEventsToRTCPWizardPanel_artifactDescription), "0,6");
        JScrollPane desc = new JScrollPane(artifactDescription);
        desc.setPreferredSize(new Dimension(200, 80));
        main.add(desc, "2,6");

        main.add(new JLabel(GHMessages.ExportEventsToRTCPWizardPanel_artifactLabels), "0,8");
        main.add(new JScrollPane(labelsArea), "2,8");
        labelsArea.setToolTipText(MessageFormat.format(GHMessages.ExportEventsToRTCPWizardPanel_labelsTooltip, LABEL_WIDTH));

        // A filler column pushes the button to the right-hand side of row 10.
        JPanel existingPanel = new JPanel(new TableLayout(new double [][] {{TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        JButton afe = new JButton(GHMessages.ExportEventsToRTCPWizardPanel_addFromExisting);
        afe.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addFromExistingLabels();
            }
        });

        existingPanel.add(afe, "1,0");
        main.add(existingPanel, "2,10");

        setLayout(new BorderLayout());
        BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
        builder.title(GHMessages.ExportEventsToRTCPWizardPanel_exportToRTCP).text(MessageFormat.format(GHMessages.ExportEventsToRTCPWizardPanel_specifyDetails, rtcp));
        add(builder.build(), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);

        // Each edit to any of the four text components makes the wizard re-run canFinish; the
        // environment combo box is not listened to because canFinish does not read it.
        artifactName.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }
        });

        artifactShortDesc.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }
        });

        artifactDescription.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }
        });

        labelsArea.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                getButtonMeditator().updateButtons();
            }
        });

        // The list model is a sorted view over a plain backing list, so the labels appear in
        // natural string order; the JList is placed into a scroll pane only when the
        // existing-labels dialog opens.
        EventList<String> elist = new BasicEventList<>();
        existingLabels = new SortedList<>(elist);
        ListModel<String> existingLabelsModel = new EventListModel<>(existingLabels);
        existingLabelsList = new JList<>(existingLabelsModel);
    }

    public boolean requiresFinishProcessing() {
        return true;
    }

    @Override
    public boolean processFinish(final IProgressMonitor mon) {
        // The export runs before this returns, and completion is reported regardless of the
        // outcome; problems surface only through dialogs.
        sendArtifactToRTCP(mon);
        return true;
    }

    private void sendArtifactToRTCP(IProgressMonitor monitor) {
        Project project = (Project) getWizardContext().getAttribute("project");
        EventViewerPanel evp = (EventViewerPanel) getWizardContext().getAttribute("event.viewer");
        MonitorStateModel monitorStateModel = (MonitorStateModel) getWizardContext().getAttribute("monitorStateModel");

        OutputStream os = null;
        boolean written = false;
        File temp = null;
        try {
            // written becomes true only if exportEvents returns without throwing, so an upload is
            // attempted only for a fully written file.
            temp = File.createTempFile("export", ".rsh"); //$NON-NLS-1$ //$NON-NLS-2$
            os = new BufferedOutputStream(new FileOutputStream(temp));
            RecordingStudioSerialiser.exportEvents(RecordingStudioSerialiser.sortEventsByTimestamp(evp.getSelection()), os, project, monitorStateModel, monitor);
            written = true;
        } catch (Throwable e) {
            Logger.getLogger(ExportEventsAction.class.getName()).log(Level.WARNING, null, e);
            GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e).title(GHMessages.ExportEventsToRTCPWizardPanel_problemExporting).parent(this));
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.getLogger(ExportEventsToRTCPWizardPanel.class.getName()).log(Level.WARNING, null, e);
                }
            }
        }

        if (written) {
            // An upload failure is reduced to its toString text and shown after the catch block.
            String error = null;
            try {
                Artifact artifact = createArtifact(temp);
                // The artifact is exported into the project definition's domain, the same domain
                // used to fetch the existing labels.
                libraryClient.exportArtifact(artifact, project.getProjectDefinition().getDomain());
            } catch (Exception e) {
                Logger.getLogger(ExportEventsAction.class.getName()).log(Level.WARNING, null, e);
                error = e.toString();
            }

            if (error != null) {
                GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(error).title(GHMessages.ExportEventsToRTCPWizardPanel_problemExporting).parent(this));
            }
        }

        // Once the temporary file exists, it is deleted whether the write or upload succeeded or
        // failed.
        if (temp != null) {
            temp.delete();
        }
    }

    private Artifact createArtifact(File contentFile) {
        // Text values are trimmed; the environment is the displayed name, not its ID, and is null
        // when the combo box has no items.
        Artifact artifact = new Artifact(artifactName.getText().trim(), Artifact.TYPE.RECORDING);
        artifact.setSourceEnvironment((String) environments.getSelectedItem());
        artifact.setContentFile(contentFile);
        artifact.setShortDescription(artifactShortDesc.getText().trim());
        artifact.setDescription(artifactDescription.getText().trim());
        artifact.addLabels(getArtifactLabelsAsList());
        return artifact;
    }

    /**
     * Splits on the same characters as canFinish and drops empty pieces. Blank text returns an
     * empty list instead of one empty label, because "".split gives [""].
     */
    private List<String> getArtifactLabelsAsList() {
        String text = labelsArea.getText().trim();
        if (text.isEmpty()) {
            return new ArrayList<String>();
        }
        String[] l = text.split("[\\r\\n\\s,]");
        List<String> labels = new ArrayList<String>();
        for (String label : l) {
            if (!label.isEmpty()) {
                labels.add(label);
            }
        }
        return labels;
    }

    /**
     * Labels are fetched again each time this opens; on failure an error dialog is shown and the
     * method returns before any chooser appears.
     */
    private void addFromExistingLabels() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));
        JScrollPane sp = new JScrollPane();

        Set<String> el = null;
        try {
            el = libraryClient.getExistingLabels(project.getProjectDefinition().getDomain());
        } catch (Exception e) {
            Logger.getLogger(ExportEventsAction.class.getName()).log(Level.WARNING, null, e);
            GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e).title(GHMessages.ExportEventsToRTCPWizardPanel_problemRetrieveExisting).parent(this));
            return;
        }

        // The list is cleared and refilled in one bulk insert so it shows exactly the labels just
        // fetched.
        existingLabels.clear();
        existingLabels.addAll(0, el);

        sp.getViewport().add(existingLabelsList);
        sp.setPreferredSize(new Dimension(300, 300));
        // With no labels, only a message is shown and the list is left out, so OK stays disabled
        // because nothing can be selected.
        if (el.size() > 0) {
            panel.add(new JLabel(GHMessages.ExportEventsToRTCPWizardPanel_selectFromExisting), BorderLayout.NORTH);
            panel.add(sp, BorderLayout.SOUTH);
        } else {
            panel.add(new JLabel(GHMessages.ExportEventsToRTCPWizardPanel_noLabelsFound), BorderLayout.NORTH);
        }

        GHGenericDialog dialog = GHGenericDialog.createOKCancelDialog(GeneralGUIUtils.getWindowForParent(this), panel, GHMessages.ExportEventsToRTCPWizardPanel_existingLabels, null);
        final JButton okButton = dialog.getOKButton();
        // OK starts disabled and the selection is cleared so that a selection left from an earlier
        // opening cannot enable it; the listener enables OK only while at least one row is
        // selected.
        okButton.setEnabled(false);
        existingLabelsList.clearSelection();
        ListSelectionListener l = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (existingLabelsList.getSelectedIndices().length > 0) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        };

        existingLabelsList.addListSelectionListener(l);
        dialog.setVisible(true);

        boolean ok = !dialog.wasCancelled();

        // The listener is removed once the dialog has returned, so repeated openings do not stack
        // listeners on the shared list.
        existingLabelsList.removeListSelectionListener(l);

        if (ok) {
            // Labels already in the text area seed the set, so HashSet.add rejects duplicates;
            // with text "a\nb" and a and c chosen, only c is appended, giving "a\nb\nc\n".
            Set<String> currentLabels = new HashSet<String>(getArtifactLabelsAsList());
            StringBuilder sb = new StringBuilder();
            // Indices refer to the sorted view, which is why the labels are read from
            // existingLabels rather than from the raw server set.
            int[] sel = existingLabelsList.getSelectedIndices();
            for (int i = 0; i < sel.length; i++) {
                String chosenLabel = existingLabels.get(sel[i]);
                if (currentLabels.add(chosenLabel)) {
                    sb.append(chosenLabel + "\n"); //$NON-NLS-1$
                }
            }
            String current = labelsArea.getText();
            // A newline is inserted before the new labels only when the existing text does not
            // already end with one; empty text gets none.
            if (!current.isEmpty() && !current.endsWith("\n")) { //$NON-NLS-1$
                current += "\n"; //$NON-NLS-1$
            }
            sb.insert(0, current);
            labelsArea.setText(sb.toString());
        }
    }

    private class NameTextField extends ErrorTextField {
        public NameTextField(int columns) {
            super(columns);
        }

        /**
         * Blank names are rejected here and length is measured on trimmed text, as in canFinish's
         * name check.
         */
        protected boolean isValid(String text) {
            return text.trim().length() > 0 && text.trim().length() <= NAME_WIDTH;
        }

        protected String getErrorToolTipText() {
            return MessageFormat.format(GHMessages.ExportEventsToRTCPWizardPanel_nameToolTip, NAME_WIDTH);
        }
    }

    private class ShortDescTextArea extends ErrorTextArea {
        protected boolean isValid(String text) {
            // Only an upper bound applies, so an empty short description is valid.
            return text.trim().length() <= SHORT_DESCRIPTION_WIDTH;
        }

        protected String getErrorToolTipText() {
            return MessageFormat.format(GHMessages.ExportEventsToRTCPWizardPanel_shortDescToolTip, SHORT_DESCRIPTION_WIDTH);
        }
    }

    private class DescTextArea extends ErrorTextArea {
        protected boolean isValid(String text) {
            return text.trim().length() <= DESCRIPTION_WIDTH;
        }

        protected String getErrorToolTipText() {
            return MessageFormat.format(GHMessages.ExportEventsToRTCPWizardPanel_descToolTip, DESCRIPTION_WIDTH);
        }
    }

    private class LabelsTextArea extends ErrorTextArea {
        protected boolean isValid(String text) {
            // The same separator set and per-label limit as canFinish are used, so the error state
            // and Finish agree.
            String[] labels = text.trim().split("[\\r\\n\\s,]");
            boolean labelExceedsWidth = false;
            for (String label : labels) {
                if (label.length() > LABEL_WIDTH) {
                    labelExceedsWidth = true;
                }
            }
            return !labelExceedsWidth;
        }

        protected String getErrorToolTipText() {
            return "";
        }
    }

    public void registerGuideAccessibles(RegistrationContext registrationContext) {
        // Each input is registered for interactive guides under a fixed key, including the
        // existing-labels list that appears only inside its dialog.
        registrationContext.register("name", new GuideAccessible(artifactName));
        registrationContext.register("shortdescription", new GuideAccessible(artifactShortDesc));
        registrationContext.register("description", new GuideAccessible(artifactDescription));
        registrationContext.register("labels", new GuideAccessible(labelsArea));
        registrationContext.register("environments", new GuideAccessible(environments));
        registrationContext.register("existinglabels", new GuideAccessible(existingLabelsList));
    }
}
