/*
 * Final wizard step: asks the chosen tool provider to generate its configuration text from the
 * selected resources and environment. It shows that text in a read-only preview with a copy button
 * and writes it to a file the user names. The output path is remembered per tool under the prefix
 * plus the provider's short id: in the wizard context when going back, and in workspace
 * preferences when finishing. validateFinish creates missing parent folders and asks before
 * overwriting; processFinish then writes the text as UTF-8. A name without a folder goes in the
 * project root, and an extension is added when the name has none.
 */
package com.talnoro.ghTester.gui.workspace.actions.external;

import static com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardConstants.ENVIRONMENT_PROPERTY;
import static com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardConstants.PROJECT_PROPERTY;
import static com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardConstants.RESOURCES_SELECTION_PROPERTY;
import static com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardConstants.TOOL_PROVIDER_PROPERTY;
import static com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizardConstants.WORKBENCH_WINDOW_PROPERTY;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.NonEmptyTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.gui.ErrorWidgetListener;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardProcessingException;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.eclipse.core.runtime.IProgressMonitor;

public class SummaryWizardPanel extends WizardPanel {

    /**
     * Key prefix for the remembered output path; the provider's short id is appended, e.g. short
     * id "abc" gives externalToolConfig.outputFile.abc.
     */
    private static final String OUTPUT_FILE_PREF_PREFIX = "externalToolConfig.outputFile.";

    private ExternalToolConfigProvider provider;
    /**
     * The field reports error-state changes, which refresh the wizard buttons.
     */
    private final NonEmptyTextField outputFilename = new NonEmptyTextField(20);
    private GHFileChooser chooser;
    /**
     * Generated once when the panel is initialised; the preview, the clipboard copy and the saved
     * file all use this same text.
     */
    private String configurationContent;

    private final Action copyAction = new AbstractAction(null, ImageRegistry.getImage(SharedImages.COPY)) {
            {
                putValue(Action.SHORT_DESCRIPTION, GHMessages.SummaryWizardPanel_copyToClipboard);
            }
            @Override
            public void actionPerformed(ActionEvent e) {
                // Copies the generated text as a plain string; no clipboard owner is registered.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(configurationContent), null);
            }
        };

    @Override
    public void initialiseFromWizardContext(WizardContext context) {
        final Project project = (Project) getWizardContext().getAttribute(PROJECT_PROPERTY);

        provider = (ExternalToolConfigProvider) context.getAttribute(TOOL_PROVIDER_PROPERTY);
        @SuppressWarnings("unchecked")
        List<String> resources = (List<String>) context.getAttribute(RESOURCES_SELECTION_PROPERTY);
        // Provider, environment and project must already be in the context; all three are
        // dereferenced below without null checks.
        Environment environment = (Environment) context.getAttribute(ENVIRONMENT_PROPERTY);

        EnvironmentRegistry registry = project.getEnvironmentRegistry();
        // The provider receives the environment's display name, not its id.
        String environmentName = registry.getEnvironmentDisplayName(environment.getId());

        configurationContent = provider.generateContents(resources, environmentName, context);

        File f = new File(project.getProjectFilePath());
        chooser = new GHFileChooser(f);
        // With the accept-all filter switched off below, only the provider's type filters are
        // offered; when it returns null, no type filters are set.
        if (provider.getFileTypeOptions() != null) {
            chooser.setTypeOptionFilters(provider.getFileTypeOptions());
        }
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setApproveButtonText(GHMessages.SummaryWizardPanel_select);
        chooser.setApproveButtonToolTipText(GHMessages.SummaryWizardPanel_select);

        // buildGUI runs last because the preview reads configurationContent and the filename
        // lookup reads provider.
        buildGUI();
    }

    private void buildGUI() {
        // Rows are the preview filling the height, a 15px gap, the output-file row and a 20px
        // margin; the preview spans columns 0 to 4.
        JPanel main = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}, { TableLayout.FILL, 15, TableLayout.PREFERRED, 20} }));
        main.setBorder(GeneralGUIUtils.emptyBorder());
        main.add(getPreviewPanel(), "0,0,4,0");

        main.add(new JLabel(GHMessages.SummaryWizardPanel_outputFile), "0,2");
        main.add(outputFilename, "2,2");
        JButton browse = new JButton(GHMessages.SummaryWizardPanel_browse);
        main.add(browse, "4,2");
        browse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseDir();
            }
        });

        // Restores the path that back() saved under the per-tool key; null or blank values leave
        // the field empty.
        String currentWizardOutputFilename = (String) getWizardContext().getAttribute(OUTPUT_FILE_PREF_PREFIX + provider.getShortId());
        if (currentWizardOutputFilename != null && !currentWizardOutputFilename.trim().isEmpty()) {
            outputFilename.setText(currentWizardOutputFilename);
        }
        outputFilename.addListener(new ErrorWidgetListener() {
            @Override
            public void errorStateChange(boolean inErrorState) {
                getButtonMeditator().updateButtons();
            }
        });

        setLayout(new BorderLayout());
        BannerPanel.BannerBuilder bannerBuilder = ExternalToolConfigWizardPanelProvider.newBannerBuilder();
        String text = GHMessages.SummaryWizardPanel_description;
        // A tool without preview support gets the save-only description, though the preview area
        // is still built.
        if (!provider.supportsPreview()) {
            text = GHMessages.SummaryWizardPanel_descriptionSaveOnly;
        }
        bannerBuilder.title(GHMessages.SummaryWizardPanel_title).text(text);
        add(bannerBuilder.build(), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);
    }

    private JComponent getPreviewPanel() {
        JPanel pane = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL, 5, TableLayout.PREFERRED}, { TableLayout.PREFERRED, 5, TableLayout.FILL} }));
        pane.add(new JLabel(GHMessages.SummaryWizardPanel_preview), "0,0");
        pane.add(new JButton(copyAction), "2,0");

        JTextComponent preview = new JTextArea();
        preview.setEditable(false);
        preview.setText(configurationContent);
        JScrollPane scroll = new JScrollPane(preview);
        pane.add(scroll, "0,2,2,2");
        // Moves the caret to the start so the scroll pane opens at the top of the text.
        preview.setCaretPosition(0);
        return pane;
    }

    private void chooseDir() {
        // Browse initial directory from the filename user has entered or last used file
        // for this tool. At least use the project root.
        final String od = outputFilename.getText();
        // A typed file name works too, because JFileChooser climbs to the nearest existing
        // directory above a file or missing path.
        if (od != null && !od.isEmpty()) {
            // If user has already entered a string, try using that
            chooser.setCurrentDirectory(new File(od));
        } else {
            // Otherwise, get it from the preferences
            String lastUsedFile = WorkspacePreferences.getInstance().getPreference(OUTPUT_FILE_PREF_PREFIX + provider.getShortId());
            if (lastUsedFile != null && !lastUsedFile.isEmpty()) {
                File f = new File(lastUsedFile);
                // Only an absolute saved path is used; a relative one leaves the chooser's
                // starting directory unchanged.
                if (f.isAbsolute()) {
                    chooser.setCurrentDirectory(f.getParentFile());
                }
            }
        }

        IWorkbenchWindow workbenchWindow = (IWorkbenchWindow) getWizardContext().getAttribute(WORKBENCH_WINDOW_PROPERTY);
        int chosenOption = chooser.showSaveDialog(workbenchWindow.getFrame());
        // Cancel leaves the field as it was; approval replaces it with the full chosen path and
        // refreshes Finish.
        if (chosenOption == JFileChooser.APPROVE_OPTION) {
            outputFilename.setText(chooser.getSelectedFile().getPath());
            getButtonMeditator().updateButtons();
        }
    }

    @Override
    public boolean hasNext() {
        // This is the last panel, so Next is never enabled.
        return false;
    }

    @Override
    public void back() {
        // Saves the typed path in the context under the per-tool key, so buildGUI can restore it
        // if this panel is built again.
        getWizardContext().setAttribute(OUTPUT_FILE_PREF_PREFIX + provider.getShortId(), outputFilename.getText());
        super.back();
    }

    @Override
    public boolean canFinish() {
        // A blank or whitespace-only name keeps Finish disabled; validateFinish repeats this
        // check.
        if (outputFilename.getText().trim().isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean validateFinish(List<String> messages) {
        String filename = outputFilename.getText().trim();
        if (filename.isEmpty()) {
            return false;
        }

        // Validation to ensure the filename provided is valid and can be written out
        Path path = null;
        try {
            // Parent folders are created during validation, so a name like out/cfg/run.xml passes
            // even if out does not exist yet. A bare name has no parent, so nothing is created.
            path = FileSystems.getDefault().getPath(filename);
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
        } catch (IOException e) {
            messages.add(GHMessages.SummaryWizardPanel_errorCreatingFile + e);
            return false;
        }

        // The extension is added after the path check; e.g. "run" becomes "run.xml" if the
        // provider's extension is ".xml".
        filename = appendFileExtensionIfRequired(filename);

        File file;
        // A name with folders is used as given, while a bare name is placed in the project root,
        // the same rule processFinish applies.
        if (path.getParent() != null) {
            file = new File(filename);
        } else {
            Project project = (Project) getWizardContext().getAttribute(PROJECT_PROPERTY);
            file = new File(project.getProjectRootPath(), filename);
        }

        // The selected file already exists, prompt to overwrite
        if (file.exists() && (chooser.getSelectedFile() == null || !filename.equals(chooser.getSelectedFile().getPath()))) {
            // Reached only when the file exists and the name differs from the chooser's selected
            // path. A file picked through Browse and left unchanged is not prompted here.
            IWorkbenchWindow workbenchWindow = (IWorkbenchWindow) getWizardContext().getAttribute(WORKBENCH_WINDOW_PROPERTY);
            int override = JOptionPane.showConfirmDialog(workbenchWindow.getFrame(),
                    MessageFormat.format(com.talnoro.common.nls.GHMessages.GHFileChooser_overwriteExistingFile, filename),
                    com.talnoro.common.nls.GHMessages.GHFileChooser_confirm, JOptionPane.YES_NO_OPTION);
            // Only JOptionPane.YES_OPTION lets Finish proceed; No or closing the dialog stops
            // it.
            if (override != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        return true;
    }

    private String appendFileExtensionIfRequired(String filename) {
        // A null extension from the provider means nothing is ever appended.
        if (provider.getOutputFileExtension() != null) {
            if (!hasFileExtension(filename)) {
                filename += provider.getOutputFileExtension();
            }
        }
        return filename;
    }

    private static boolean hasFileExtension(String filename) {
        File f = new File(filename);
        // Only the last path part is checked, so "a.b/run" still gets an extension while ".hidden"
        // counts as already having one.
        return f.getName().contains(".");
    }

    @Override
    public boolean requiresFinishProcessing() {
        // Tells the wizard to call processFinish, where the file is written.
        return true;
    }

    @Override
    public boolean processFinish(IProgressMonitor monitor) {
        // Save last-used path to preferences
        WorkspacePreferences.getInstance().setPreference(OUTPUT_FILE_PREF_PREFIX + provider.getShortId(), outputFilename.getText());

        // Configuration already validated in #validateFinish()
        String filename = outputFilename.getText().trim();
        // Repeats validateFinish's extension and root-folder rules, so the file written is the one
        // that was checked.
        filename = appendFileExtensionIfRequired(filename);

        try {
            Path path = FileSystems.getDefault().getPath(filename);
            File file;
            if (path.getParent() != null) {
                file = new File(filename);
            } else {
                Project project = (Project) getWizardContext().getAttribute(PROJECT_PROPERTY);
                file = new File(project.getProjectRootPath(), filename);
            }

            // FileOutputStream creates the file or truncates an existing one before the UTF-8
            // bytes are written.
            FileOutputStream fout = new FileOutputStream(file);
            fout.write(configurationContent.getBytes("UTF-8"));  // NON-NLS
            fout.flush();
            fout.close();
        } catch (IOException e) {
            // The IOException is logged with its details, while the user sees a fixed permissions
            // message through WizardProcessingException.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
            throw new WizardProcessingException(GHMessages.SummaryWizardPanel_notHavePermissionWriteOrReadOnlyDirectoryOrFile);
        }

        return true;
    }

}
