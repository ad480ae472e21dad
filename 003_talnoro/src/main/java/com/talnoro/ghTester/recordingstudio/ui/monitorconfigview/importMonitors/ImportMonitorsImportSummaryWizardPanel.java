/*
 * Previews the monitors in the chosen file in a separate MonitorStateModel and, on finish, copies
 * them into the model held in the wizard context. initialiseFromWizardContext reads the project,
 * the target model, the file path and the remove flag, then must call loadSummaryModel before
 * buildGUI. This order matters because the ID properties and the table model read monitorImporter
 * and importSummaryModel. If parsing fails, monitorImporter is left null, the ID properties fall
 * back to the application model only, and processFinish changes nothing. Monitors that the
 * importer loaded but the application model lacks are named and coloured from the importer, and
 * they get a distinct cell renderer.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.importMonitors;

import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.serialisation.IMonitorImporter;
import com.talnoro.ghTester.recordingstudio.serialisation.RecordingStudioSerialiser;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.ApplicationModelIdProperties;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorStateModelIdProperties;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorStateTable;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorStateTableModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.ImportEventsAction;
import com.talnoro.ghTester.recordingstudio.ui.problems.InformationDialog;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.RightAlignCellRenderer;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.genericGUI.table.RowHeader;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ImportMonitorsImportSummaryWizardPanel extends WizardPanel {

    private Project project;
    /**
     * Target model that processFinish writes into; it is distinct from importSummaryModel, which
     * only feeds the preview table.
     */
    private MonitorStateModel monitorStateModel;
    /**
     * Holds the parsed file between preview and finish; it is null after a failed load, and
     * processFinish checks for that.
     */
    private IMonitorImporter monitorImporter;
    private boolean removeExistingMonitors;

    private MonitorStateTable importSummaryTable;
    private MonitorStateTableModel importSummaryTableModel;
    /**
     * Preview model built on the project's editable resource property cache and filled by the
     * importer with false as its second argument.
     */
    private MonitorStateModel importSummaryModel;

    @Override
    public void initialiseFromWizardContext(WizardContext context) {
        project = (Project)context.getAttribute(ImportMonitorsWizardConstants.PROJECT_PROPERTY);
        monitorStateModel = (MonitorStateModel)context.getAttribute(ImportMonitorsWizardConstants.MONITORS_MODEL_PROPERTY);
        String importFilePath = (String)context.getAttribute(ImportMonitorsWizardConstants.IMPORT_FILE_LOCATION_PROPERTY);
        // The select-file panel stores this Boolean in next() before it creates this panel; an
        // absent attribute would fail here on unboxing.
        this.removeExistingMonitors = ((Boolean)context.getAttribute(ImportMonitorsWizardConstants.REMOVE_EXISTING_MONITORS_PROPERTY)).booleanValue();

        loadSummaryModel(importFilePath);
        buildGUI();
    }

    private void loadSummaryModel(String filePath) {
        importSummaryModel = new MonitorStateModel(project.getEditableResourcePropertyCache());
        InputStream fis = null;
        try {
            fis = new FileInputStream(filePath);

            // Parses the stream into an importer with no progress reporting; the same importer is
            // applied again with true in processFinish.
            monitorImporter = RecordingStudioSerialiser.importMonitors(importSummaryModel, fis, project, new NullProgressMonitor());
            monitorImporter.importLoadedMonitorsIntoModel(importSummaryModel, false);
        } catch (Exception e) {
            Logger.getLogger(ImportEventsAction.class.getName()).log(Level.WARNING, null, e);
            GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e).title(GHMessages.ImportMonitorsImportSummaryWizardPanel_importErrorDialogTitle).parent(this));
            monitorImporter = null;
        } finally {
            // The stream is closed on both paths; a failure to close is only logged.
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.getLogger(ImportEventsAction.class.getName()).log(Level.WARNING, null, e);
                }
            }
        }
    }

    private void buildGUI()
    {
        this.setLayout( new BorderLayout() );

        BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
        builder.title(GHMessages.ImportMonitorsImportSummaryWizardPanel_bannerTitle)
        .text(GHMessages.ImportMonitorsImportSummaryWizardPanel_bannerText);
        add(builder.build(), BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane();
        // The table model and the table share one ID-properties object, so names, paths and
        // colours resolve the same way in both.
        MonitorStateModelIdProperties idProperties = createImportSummaryModelIDProperties(this.project.getApplicationModel());
        importSummaryTableModel = new MonitorStateTableModel(importSummaryModel, idProperties);
        importSummaryTable = new MonitorStateTable(importSummaryTableModel, idProperties, project);
        // The renderer is built after the table exists so it can capture the table's original
        // String renderer before it is replaced on the next line.
        TableCellRenderer summaryTableCellRenderer = createSummaryTableCellRenderer(importSummaryTable, importSummaryTableModel);
        importSummaryTable.setDefaultRenderer(String.class, summaryTableCellRenderer);

        scrollPane.setViewportView(importSummaryTable);

        final RowHeader rowHeader = RowHeader.install(importSummaryTable, importSummaryTableModel, scrollPane, 24);

        // Clicking a row header opens the problems dialog for that row's monitor, but only when it
        // has problems, and then tells the model so the row can refresh.
        rowHeader.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent event )
            {
                String id = importSummaryTableModel.getIdForRow( rowHeader.getSelectedRow() );
                if( id != null )
                {
                    MonitorEntry entry = importSummaryModel.getMonitorEntry( id );
                    if( entry.getProblems().getCount() > 0 )
                    {
                        InformationDialog.show((JFrame)getWizardContext().getAttribute("workbench.window.frame"), entry.getProblems());
                        importSummaryModel.problemsUpdated( id );
                    }
                }
            }
        });

        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Layers the importer's temporarily loaded monitors over the application model: a matching
     * temporary monitor wins, and any other ID goes to the application-model handler.
     */
    private MonitorStateModelIdProperties createImportSummaryModelIDProperties(final IApplicationModel applicationModel) {
        final ApplicationModelIdProperties appIdPropertiesHandler = new ApplicationModelIdProperties(applicationModel);
        final Collection<AdhocMonitorResource> newMonitors;
        if (this.monitorImporter != null) {
            newMonitors = this.monitorImporter.getTemporaryLoadedMonitors();
        } else {
            // With no importer, the list is empty, so every lookup below falls through to the
            // application model.
            newMonitors = Collections.emptyList();
        }

        MonitorStateModelIdProperties summaryIDHandler = new MonitorStateModelIdProperties() {

            @Override
            public String getName(String id) {
                // A matching temporary monitor supplies the name unless the application-model name
                // is the very same String object as that monitor's ID; otherwise the
                // application-model name is returned.
                String nameFromAppModel = appIdPropertiesHandler.getName(id);
                AdhocMonitorResource temporaryMonitor = getTemporaryMonitorResource(id);
                if (temporaryMonitor != null) {
                    if (nameFromAppModel != temporaryMonitor.getID()) {
                        return temporaryMonitor.getName();
                    }
                }
                return nameFromAppModel;
            }

            @Override
            public String getDispayPath(String id) {
                // IDs unknown to the application model use getName as their path, so a temporary
                // monitor shows its own name there.
                if (!applicationModel.containsItem(id)) {
                    return getName(id);
                }
                return appIdPropertiesHandler.getDispayPath(id);
            }

            @Override
            public PairValue<Color, Color> getColours(String id) {
                AdhocMonitorResource temporaryMonitor = getTemporaryMonitorResource(id);
                if (temporaryMonitor != null) {
                    // The background comes from the monitor's colour string and the foreground is
                    // derived from it; a null string or no match uses the application-model
                    // colours.
                    String colorString = temporaryMonitor.getColorString();
                    if (colorString != null) {
                        Color bg = GeneralGUIUtils.getColorFromString(colorString);
                        Color fg = GeneralGUIUtils.getForgroundForBackground(bg);
                        return PairValue.of(bg, fg);
                    }
                }
                return appIdPropertiesHandler.getColours(id);
            }
            
            // Linear scan run on every name and colour lookup; the first monitor with an equal ID
            // wins if IDs repeat.
            private AdhocMonitorResource getTemporaryMonitorResource(String id) {
                for (AdhocMonitorResource tempMonitor : newMonitors) {
                    if (tempMonitor.getID().equals(id)) {
                        return tempMonitor;
                    }
                }
                return null;
            }
        };

        return summaryIDHandler;
    }

    private TableCellRenderer createSummaryTableCellRenderer(final MonitorStateTable summaryTable,
                                                             final MonitorStateTableModel summaryTableModel) {
        // This must be captured before setDefaultRenderer replaces it, or the wrapper below would
        // delegate to itself.
        final TableCellRenderer normalRenderer = summaryTable.getDefaultRenderer(String.class);

        // Bound to the column at index 1; the provider ignores the row, so every row it renders
        // gets the same icon.
        final RightAlignCellRenderer  adHocRenderer = new RightAlignCellRenderer(summaryTable.getColumnModel().getColumn(1), false, new RightAlignCellRenderer.IconProvider() {
            @Override
            public Icon get(int row) {
                // this is the icon for adhoc monitors
                return GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/subsmall.gif");
            }
        });

        TableCellRenderer adhocIconRenderer = new TableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // A row whose ID is not in the application model gets the icon renderer; every
                // other row keeps the table's original rendering.
                if (!project.getApplicationModel().containsItem(summaryTableModel.getIdForRow(row))) {
                    return adHocRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }
                return normalRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }};

        return adhocIconRenderer;

    }

    /**
     * Finish stays enabled even after a failed load; processFinish then returns true without
     * changing the target model.
     */
    public boolean canFinish() {
        return true;
    }

    @Override
    public boolean validateFinish(List<String> messages) {
        return true;
    }

    public boolean requiresFinishProcessing() {
        return true;
    }

    @Override
    public boolean processFinish(IProgressMonitor monitor) {
        if (monitorImporter != null) {
            if (this.removeExistingMonitors) {
                monitorStateModel.removeAll();
            }
            monitorImporter.importLoadedMonitorsIntoModel(monitorStateModel, true);
        }
        return true;
    }
}
