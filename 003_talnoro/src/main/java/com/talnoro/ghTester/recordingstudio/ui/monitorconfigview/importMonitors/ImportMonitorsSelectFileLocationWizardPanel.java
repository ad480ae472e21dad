/*
 * First page of the import wizard, where the user picks a monitor file and decides whether
 * existing monitors are removed. The path field is read-only, so the only way to set it is the
 * browse dialog. Next is enabled only after a non-blank choice, and validateNext then rejects a
 * path that does not exist. next() writes the path and the checkbox state into the wizard context
 * and creates a fresh summary panel, which reads them back.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.importMonitors;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.serialisation.RecordingStudioSerialiser;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImportMonitorsSelectFileLocationWizardPanel extends WizardPanel {

    private JTextField importLocationField;
    private JCheckBox removeMonitorsBox;
    /**
     * Starts false so that Next stays disabled until the chooser returns a non-blank path.
     */
    private boolean allowNext = false;

    @Override
    public void initialiseFromWizardContext(WizardContext context) {
        buildGUI();

    }

    private void buildGUI() {
        this.setLayout(new BorderLayout());

        BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
        builder.title(GHMessages.ImportMonitorsSelectFileLocationWizardPanel_bannerTitle)
               .text(GHMessages.ImportMonitorsSelectFileLocationWizardPanel_bannerText);
        add(builder.build(), BorderLayout.NORTH);

        // Columns hold the label, the field and the button with 5-pixel gaps; rows hold the path
        // line and the checkbox line, again with a 5-pixel gap.
        double lsizes[][] =
            {
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
            };

        JPanel panel = new JPanel(new TableLayout(lsizes));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JLabel label = new JLabel(GHMessages.ImportMonitorsSelectFileLocationWizardPanel_locationFieldLabel);
        this.importLocationField = new JTextField(20);
        this.importLocationField.setEditable(false);

        JButton browseButton = new JButton(GHMessages.ImportMonitorsSelectFileLocationWizardPanel_locationBrowseButtonText);
        browseButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseFile();

            }});

        this.removeMonitorsBox = new JCheckBox(GHMessages.ImportMonitorsSelectFileLocationWizardPanel_removeExistingMonitorsLabel);

        panel.add(label,                  "0, 0");
        panel.add(this.importLocationField, "2, 0");
        panel.add(browseButton,           "4, 0");
        // The checkbox spans columns 0 through 4 of row 2, under all three path-row components.
        panel.add(this.removeMonitorsBox,  "0, 2, 4, 2");

        add(panel, BorderLayout.CENTER);
    }

    private void chooseFile() {
        GHFileChooser chooser = RecordingStudioSerialiser.createFileChooser();
        int chosenOption = chooser.showOpenDialog((Component)this.getWizardContext().getAttribute("workbench.window.frame"));
        // A cancelled dialog leaves the field and allowNext as they were.
        if (chosenOption == GHFileChooser.APPROVE_OPTION) {
            String chosen = chooser.getSelectedFile().getPath();
            this.importLocationField.setText(chosen);
            if (!StringUtils.isBlankOrNull(chosen)) {
                allowNext = true;
            } else {
                allowNext = false;
            }
            // Refreshes the wizard buttons so that the new hasNext result takes effect at once.
            this.getButtonMeditator().updateButtons();
        }
    }

    public boolean hasNext() {
        return this.allowNext;
    }

    @Override
    public boolean validateNext(List<String> messages) {
        String chosen = this.importLocationField.getText();
        // Only existence is checked here; parsing errors surface later, in the summary panel's
        // load.
        File file = new File(chosen);
        if (!file.exists()) {
            messages.add(GHMessages.ImportMonitorsSelectFileLocationWizardPanel_fileNotExist);
            return false;
        }

        return true;
    }

    @Override
    public WizardPanel next() {
        // These two keys are read by the summary panel's initialiseFromWizardContext, which
        // unboxes the flag, so it must be stored as a Boolean.
        getWizardContext().setAttribute(ImportMonitorsWizardConstants.IMPORT_FILE_LOCATION_PROPERTY, this.importLocationField.getText());
        getWizardContext().setAttribute(ImportMonitorsWizardConstants.REMOVE_EXISTING_MONITORS_PROPERTY, Boolean.valueOf(this.removeMonitorsBox.isSelected()));

        ImportMonitorsWizard.ImportMonitorsWizardPanels next = ImportMonitorsWizard.ImportMonitorsWizardPanels.MONITOR_IMPORT_SUMMARY_PANEL;
        // Each call builds a new summary panel, so the file is parsed again every time the user
        // moves forward.
        return getWizardContext().getWizardPanelProvider().createNewPanel(next.name());
    }

    /**
     * Back is disabled because this is the first page.
     */
    public boolean canBack() {
        return false;
    }

}
