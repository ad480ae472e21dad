/*
 * Final page of the resource-import wizard. It shows how many imported resources already exist at
 * the destination and how many are new, and how the imported and existing environment counts
 * compare. Two radio-button pairs let the user choose which side takes precedence for resources
 * and for environments. The constructor only groups and preselects the buttons, because the
 * content reads the wizard context and is built in initialiseFromWizardContext. On finish, the
 * export file, project definition, import metadata and project are read from the context and
 * passed, with the two choices, to an ImportResourcesJob.
 */
package com.talnoro.ghTester.gui.wizards.importresources;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.wizard.WizardProcessingException;
import com.ibm.icu.text.MessageFormat;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class SummaryPanel extends WizardPanel {

    /**
     * These two buttons share a ButtonGroup, so only one can be selected. Only
     * importResourcePrecedence.isSelected() reaches the job; the keep button serves as its
     * alternative.
     */
    private final JRadioButton importResourcePrecedence = new JRadioButton(GHMessages.SummaryPanel_overwriteResources);
    private final JRadioButton destinationResourcePrecedence = new JRadioButton(GHMessages.SummaryPanel_keep);

    /**
     * Likewise, only importEnvironmentPrecedence.isSelected() is passed to the job; selecting the
     * merge button makes that flag false.
     */
    private final JRadioButton importEnvironmentPrecedence = new JRadioButton(GHMessages.SummaryPanel_overwriteEnvironments);
    private final JRadioButton destinationEnvironmentPrecedence = new JRadioButton(GHMessages.SummaryPanel_merge);

    public SummaryPanel() {
        ButtonGroup resourceButtonGroup = new ButtonGroup();
        resourceButtonGroup.add(importResourcePrecedence);
        resourceButtonGroup.add(destinationResourcePrecedence);
        // By default, imported resources overwrite existing ones.
        importResourcePrecedence.setSelected(true);

        ButtonGroup environmentButtonGroup = new ButtonGroup();
        environmentButtonGroup.add(importEnvironmentPrecedence);
        environmentButtonGroup.add(destinationEnvironmentPrecedence);
        // By default, environments are merged rather than overwritten.
        destinationEnvironmentPrecedence.setSelected(true);
    }

    @Override
    public void initialiseFromWizardContext(final WizardContext context) {
        setLayout(new BorderLayout());
        add(createBannerPanel(), BorderLayout.NORTH);
        add(createMainPanel(), BorderLayout.CENTER);
    }

    private JPanel createMainPanel() {
        JPanel ret = new JPanel(new BorderLayout());

        ret.add(new JLabel(MessageFormat.format(GHMessages.SummaryPanel_loadingResourcesFrom, ImportContextUtils.getProjectDefinition(getWizardContext()).getName())), BorderLayout.NORTH);
        // Single column with the resources panel, a 5-pixel gap, and the environments panel, so
        // cells "0,0" and "0,2" are the two used rows.
        JPanel panel = new JPanel(new TableLayout(new double[][]{
                {TableLayout.FILL},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
                }));

        panel.add(createResourcesPanel(), "0,0");
        panel.add(createEnvironmentsPanel(), "0,2");

        ret.add(panel, BorderLayout.CENTER);

        return ret;
    }

    public boolean canFinish() {
        return true;
    }

    public boolean requiresFinishProcessing() {
        return true;
    }

    @Override
    public boolean validateFinish(final List<String> errors) {
        return true;
    }

    @Override
    public boolean processFinish(final IProgressMonitor monitor) {
        File exportFile = new File(ImportContextUtils.getExportFile(getWizardContext()));
        ProjectDefinition projectDef = ImportContextUtils.getProjectDefinition(getWizardContext());
        ImportMetadata importMetadata = ImportContextUtils.getImportMetadata(getWizardContext());
        Project project = ImportContextUtils.getProject(getWizardContext());

        try {
            new ImportResourcesJob(projectDef, importMetadata, project,
                    importResourcePrecedence.isSelected(), importEnvironmentPrecedence.isSelected()).run(monitor, exportFile);
            return true;
        } catch (IOException | CoreException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, GHMessages.SummaryPanel_importFailed, e);
            throw new WizardProcessingException(e.getLocalizedMessage(), e);
        }
    }

    private JPanel createResourcesPanel() {

        // Radio buttons sit in column 0, and their description and summary labels sit in column 2
        // after a 5-pixel gap. Rows alternate content and 5-pixel gaps, so only the even row
        // indices 0 to 10 hold components.
        JPanel panel = new JPanel(new TableLayout(new double[][]{
            {TableLayout.PREFERRED, 5,TableLayout.FILL },
            {TableLayout.PREFERRED, 5,TableLayout.PREFERRED, 5,TableLayout.PREFERRED, 5,TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5
                , TableLayout.PREFERRED}
            }));
        panel.setBorder(BorderFactory.createTitledBorder(GHMessages.SummaryPanel_resources));

        // The first value counts resources with an existing destination path and the second counts
        // new ones. For example, 3 existing and 4 new give a total of 7: the overwrite summary is
        // formatted with 7 and 3, and the keep summary with 4 and 3.
        PairValue<Integer, Integer> counts = analyseResources();
        int total = counts.getFirst() + counts.getSecond();

        panel.add(importResourcePrecedence, "0,0");
        panel.add(new JLabel(GHMessages.SummaryPanel_resourceOverwriteDescription), "2,2");
        panel.add(new JLabel(MessageFormat.format(GHMessages.SummaryPanel_resourceOverwriteSummary, total, counts.getFirst())), "2,4");
        panel.add(destinationResourcePrecedence, "0,6");
        panel.add(new JLabel(GHMessages.SummaryPanel_15), "2,8");
        panel.add(new JLabel(MessageFormat.format(GHMessages.SummaryPanel_resourceOverwriteSummary2, counts.getSecond(), counts.getFirst())), "2,10");

        return panel;
    }

    private JPanel createEnvironmentsPanel() {

        JPanel panel = new JPanel(new TableLayout(new double[][]{
            {TableLayout.PREFERRED, 5,TableLayout.FILL },
            {TableLayout.PREFERRED, 5,TableLayout.PREFERRED, 5,TableLayout.PREFERRED, 5,TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5
                , TableLayout.PREFERRED}
            }));
        panel.setBorder(BorderFactory.createTitledBorder(GHMessages.SummaryPanel_environmentsTitle));

        // Environment counts come from the sizes of the exported and existing entry sets in the
        // same metadata object used for resources.
        ImportMetadata importMap = ImportContextUtils.getImportMetadata(getWizardContext());

        Set<String> exportedEnvironments = importMap.getEnvironmentEntries();
        Set<String> existingEnvironments = importMap.getExistingEnvironmentEntries();
        int existingEnvCount = existingEnvironments.size();
        int importEnvCount = exportedEnvironments.size();

        panel.add(destinationEnvironmentPrecedence, "0,0");
        panel.add(new JLabel(GHMessages.SummaryPanel_environmentsMergeDescription), "2,2");
        // The second argument is the exported count minus the existing count; for example, 5
        // exported and 2 existing give 2 and 3. Both environment summaries receive the same two
        // numbers.
        panel.add(new JLabel(MessageFormat.format(GHMessages.SummaryPanel_environmentsMergeSummary, existingEnvCount, importEnvCount - existingEnvCount)), "2,4");
        panel.add(importEnvironmentPrecedence, "0,6");
        panel.add(new JLabel(GHMessages.SummaryPanel_environmentsOverwriteDescription), "2,8");
        panel.add(new JLabel(MessageFormat.format(GHMessages.SummaryPanel_environemntsOverwriteSummary, existingEnvCount, importEnvCount - existingEnvCount)), "2,10");

        return panel;
    }

    private BannerPanel createBannerPanel() {
        BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
        builder.title(GHMessages.ImportSummaryPanel_bannerTitle);
        builder.text(GHMessages.ImportSummaryPanel_bannerText);
        return builder.build();
    }

    /**
     * Visits each resource in the import metadata once and splits them by whether an existing path
     * is recorded. AtomicInteger serves as a mutable counter because the lambda can only capture
     * effectively final locals. Returns the pair as (existing, new).
     */
    private PairValue<Integer, Integer> analyseResources() {
        AtomicInteger existingCount = new AtomicInteger(0);
        AtomicInteger newCount = new AtomicInteger(0);
        ImportContextUtils.getImportMetadata(getWizardContext()).forEachResource((importPath, details) -> {
            // A non-null existing path puts the resource in the first (existing) count, and any
            // other resource goes in the second (new) count.
            if (details.getExistingPath() != null) {
                existingCount.incrementAndGet();
            } else {
                newCount.incrementAndGet();
            }
        });

        return PairValue.of(existingCount.get(), newCount.get());
    }
}
