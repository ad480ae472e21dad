/*
 * Provides a wizard page where the user picks a destination file and, on finish, writes the event
 * viewer's selected events to it in timestamp order. The save dialog opens as soon as the page is
 * displayed, and again from the browse button. Each approved choice fills the read-only path field
 * and asks the wizard to refresh its buttons, which in turn consults canFinish. processFinish
 * reads the project, event viewer and monitor state model from wizard context attributes, so the
 * hosting wizard must set these before finishing.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.export;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.serialisation.RecordingStudioSerialiser;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ExportEventsAction;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExportEventsToFileWizardPanel extends WizardPanel {

    /**
     * Holds the chosen path; buildGUI makes it read-only, so only the file chooser can set it, and
     * an empty value blocks finishing.
     */
    private final JTextField rshFile = new JTextField(20);

    /**
     * The context is not read here; this only builds the components.
     */
    public void initialiseFromWizardContext(WizardContext wizardContext) {
        buildGUI();
    }

    @Override
    public void display() {
        // The save dialog opens straight after the page is shown, so the user is asked for a file
        // without pressing browse.
        super.display();
        chooseFile();
    }

    public boolean canFinish() {
        // Because the field is not editable, any non-empty text came from an approved save dialog.
        return !rshFile.getText().isEmpty();
    }

    @Override
    public boolean validateFinish(List<String> errors) {
        // Nothing is added to errors; the same empty-path check as canFinish decides.
        return !rshFile.getText().isEmpty();
    }

    private void buildGUI() {
        // Columns are label, 5-pixel gap, path field taking the remaining width, gap, then the
        // browse button, all in a single row.
        JPanel main = new JPanel(new TableLayout(new double [][] {{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        main.setBorder(GeneralGUIUtils.emptyBorder());
        main.add(new JLabel(GHMessages.ExportEventsToFileWizardPanel_exportEventsTo), "0,0");
        rshFile.setEditable(false);
        main.add(rshFile, "2,0");
        JButton browse = new JButton(GHMessages.ExportEventsToFileWizardPanel_browse);
        main.add(browse, "4,0");

        browse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseFile();
            }
        });

        setLayout(new BorderLayout());
        BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
        builder.title(GHMessages.ExportEventsToFileWizardPanel_exportToFile).text(GHMessages.ExportEventsToFileWizardPanel_selectFile);
        add(builder.build(), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);
    }

    public void chooseFile() {
        GHFileChooser chooser = RecordingStudioSerialiser.createFileChooser();

        // The dialog is parented to the frame stored under the workbench window attribute;
        // cancelling keeps any earlier path unchanged.
        int chosenOption = chooser.showSaveDialog((Component)getWizardContext().getAttribute("workbench.window.frame"), GHMessages.ExportEventsToFileWizardPanel_saveFileDialogTitle);
        if (chosenOption == JFileChooser.APPROVE_OPTION) {
            rshFile.setText(chooser.getSelectedFile().getPath());
            // Buttons are recomputed so Finish becomes enabled now that the path is non-empty.
            getButtonMeditator().updateButtons();
        }
    }

    public boolean requiresFinishProcessing() {
        return true;
    }

    @Override
    public boolean processFinish(IProgressMonitor monitor) {

        String path = rshFile.getText();

        Project        project           = (Project)getWizardContext().getAttribute("project");
        EventViewerPanel evp =              (EventViewerPanel)getWizardContext().getAttribute("event.viewer");
        MonitorStateModel monitorStateModel = (MonitorStateModel) getWizardContext().getAttribute("monitorStateModel");

        OutputStream os = null;
        try {
            // FileOutputStream creates the file or truncates an existing one at this path before
            // any events are written.
            os = new BufferedOutputStream(new FileOutputStream(path));
            // The viewer's selection is sorted by timestamp before serialising, so the file order
            // does not depend on selection order.
            RecordingStudioSerialiser.exportEvents(RecordingStudioSerialiser.sortEventsByTimestamp(evp.getSelection()), os, project, monitorStateModel, monitor);
        } catch (Throwable e) {
            Logger.getLogger(ExportEventsAction.class.getName()).log(Level.WARNING, null, e);
            GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e).title(GHMessages.ExportEventsToFileWizardPanel_problemExporting).parent(this));
        } finally {
            // os stays null when the file could not be opened, so there is nothing to close in
            // that case.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.getLogger(ExportEventsAction.class.getName()).log(Level.WARNING, null, e);
                }
            }
        }

        // The result is the same whether or not the export succeeded; failures are reported only
        // through the dialog.
        return true;
    }

    public void registerGuideAccessibles(RegistrationContext registrationContext) {
        // Exposes the path field to interactive guides under the key "path".
        registrationContext.register("path", new GuideAccessible(rshFile));
    }
}
