/*
 * Shows the artifacts found by an earlier search, read from the wizard context as
 * "matched.artifacts", in a check-box table and imports the ticked ones into the monitor view on
 * Finish. buildGUI fills the table model and sizes the name column. The header check box drives
 * itemStateChanged, which ticks all or no rows, and tableChanged repaints the header when the
 * model reports a header change. Finish is allowed only while at least one row is ticked.
 * processFinish downloads each ticked artifact with the library client into a temporary file and
 * hands it to importEvents, which can clear existing events once and then adds the read events to
 * the viewer.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.importing;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.MessageSequencer;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.serialisation.RecordingStudioSerialiser;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.ghTester.testfactory.ui.componentview.publish.CheckBoxHeaderRenderer;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.talnoro.ghTester.rtcplibrary.Artifact;
import com.ibm.rational.rit.rtcpclient.library.LibraryClient;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A wizard panel used to select recordings to import.
 */
public class ImportEventsRTCPResultsWizardPanel extends WizardPanel implements ItemListener, TableModelListener {

	/**
	 * Holds the artifact rows and their tick state; canFinish, validateFinish and processFinish
	 * all read the selection from it.
	 */
	private ArtifactsTableModel model;
	private JTable artifactsTable;
	private ArtifactsTableColumnModel columnModel;

	/**
	 * Read in importEvents for every imported artifact; when ticked, existing monitor events are
	 * cleared before the first import.
	 */
	private JCheckBox removeExisting;

	//If we have imported once, don't do the removeAll again,
	//if we are importing multiple sessions.
	//It just undoes past selected actions.
	private boolean haveRemovedExisting = false;

	public ImportEventsRTCPResultsWizardPanel() {
	}

	@Override
	public void initialiseFromWizardContext(WizardContext wizardContext_) {
		buildGUI(wizardContext_);
	}

	/**
	 * Finish stays disabled until at least one row is ticked; with exactly one search match
	 * buildGUI ticks that row, so Finish is available at once.
	 */
	@Override
	public boolean canFinish() {
		//only allow finish if something is selected for import
		if(model.anySelectedForImport()) {
			return true;
		}
		return false;
	}

	/**
	 * Applies the same rule as canFinish and adds nothing to errors, so a refusal carries no
	 * message.
	 */
	@Override
	public boolean validateFinish(List<String> errors) {
		//only allow finish if something is selected for import
		if(model.anySelectedForImport()) {
			return true;
		}
		return false;
	}

	/**
	 * Creates model, columnModel, artifactsTable and removeExisting, so it must run before any
	 * other method that uses them; initialiseFromWizardContext is its only caller.
	 */
	private void buildGUI(final WizardContext wizardContext_) {
		JPanel main = new JPanel(new TableLayout(
				new double[][] {
						{ TableLayout.FILL },
						{ TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, }
				}));
		main.setBorder(GeneralGUIUtils.emptyBorder());

		model = new ArtifactsTableModel(this);
		model.addTableModelListener(this);
		columnModel = new ArtifactsTableColumnModel();
		artifactsTable = new JTable(model, columnModel);
		artifactsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		artifactsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		TableColumn selectionCol = columnModel.getSelectionColumn();
		// The renderer is given this panel, whose itemStateChanged turns header check box changes
		// into selectAll or selectNone on the model.
		CheckBoxHeaderRenderer renderer = new CheckBoxHeaderRenderer(this);
		selectionCol.setHeaderRenderer(renderer);
		selectionCol.sizeWidthToFit();
		selectionCol.setMinWidth(0);

		artifactsTable.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				//double clicking will display more details
				if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
					Point p = e.getPoint();
					int row = artifactsTable.rowAtPoint(p);
					// The clicked view row is mapped to a model index before the artifact is
					// looked up, so the details match the row even if the view order differs from
					// the model.
					int i = artifactsTable.convertRowIndexToModel(row);
					Artifact a = model.getArtifact(i);
					displayArtifactDetails(a);
				}
			}
		});

		//we were called with a list of artifacts that meet the search criteria.
		int numFound = 0;
		@SuppressWarnings("unchecked")
		List<Artifact> artifacts = (List<Artifact>) wizardContext_.getAttribute("matched.artifacts");

		int nameColWidth = 100;

		if(artifacts != null) {
			numFound = artifacts.size();
			int i = 0;
			// Rows are added one at a time so row i already exists when its name cell is rendered
			// for measuring.
			for(Artifact a : artifacts) {
				model.addArtifact(a);

				//now get preferred width for name column while we are at it.
				TableCellRenderer cellRenderer = artifactsTable.getCellRenderer(i, 1);
				Component comp = artifactsTable.prepareRenderer(cellRenderer, i, 1);
				// Keeps the widest rendered name, never below 100 pixels; for names 80 and 240
				// pixels wide the result is 240.
				nameColWidth = Math.max(comp.getPreferredSize().width, nameColWidth);
				i++;
			}
			// A single match is ticked up front so the user can finish without touching the table.
			if(numFound == 1) {
				model.setFirstArtifactSelected();
			}
		}

		TableColumn nameCol = columnModel.getColumn(1);
		// Adds 5 pixels of slack; in the 240-pixel example the column is 245 wide, and with no
		// artifacts it is 105.
		nameCol.setPreferredWidth(nameColWidth + 5);

		if(numFound == 0) {
			// With no matches the header says so; otherwise the match count is formatted into the
			// message.
			main.add(new JLabel(GHMessages.ImportEventsRTCPResultsWizardPanel_noMatchingRecordings), "0,0");
		} else {
			main.add(new JLabel(MessageFormat.format(GHMessages.ImportEventsRTCPResultsWizardPanel_matchingRecordings, numFound)), "0,0");
		}
		main.add(new JScrollPane(artifactsTable), "0,2");

		removeExisting = new JCheckBox(GHMessages.ImportEventsRTCPResultsWizardPanel_removeExisting);
		main.add(removeExisting, "0,4");

		setLayout(new java.awt.BorderLayout());
		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML(); 
		builder.title(GHMessages.ImportEventsRTCPResultsWizardPanel_matchingFromRTCP).text(GHMessages.ImportEventsRTCPResultsWizardPanel_selectToImport);

		add(builder.build(), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
	}

	/**
	 * Only delegates to the column model; row ticks are changed through itemStateChanged.
	 */
	public void setAllSelected(boolean allSelected) {
		columnModel.setAllSelected(allSelected);
	}

	@Override
	public boolean requiresFinishProcessing() {
		return true;
	}

	@Override
	public boolean processFinish(IProgressMonitor monitor) {
		// Artifacts are downloaded and imported in the order the model returns them.
		List<Artifact> selected = model.getSelectedForImport();

		LibraryClient libraryClient = (LibraryClient) getWizardContext().getAttribute("library.client");
		Project project = (Project) getWizardContext().getAttribute("project");

		try {
			for(Artifact a : selected) {
				String id = a.getId();
				// Each artifact gets its own temporary file, which is deleted when the JVM exits
				// rather than after the import.
				File temp = File.createTempFile("sessionFromRTCP", ".rsh"); //$NON-NLS-1$ //$NON-NLS-2$
				temp.deleteOnExit();
				// Downloads the artifact into the temp file within the project's domain; this must
				// complete before importEvents reads the file.
				libraryClient.importArtifact(id, temp, project.getProjectDefinition().getDomain());

				// importEvents catches its own errors, so a failed import does not stop later
				// artifacts; only a failed download or temp file creation ends the loop.
				importEvents(temp, monitor);
			}
		} catch (Exception e) {
			// An exception here skips the remaining artifacts and is shown in a dialog; the method
			// still returns true afterwards.
			Logger.getLogger(ImportEventsRTCPResultsWizardPanel.class.getName()).log(Level.WARNING, null, e);
			GHExceptionDialog.showDialog(
					new GHExceptionDialog.Builder(e)
					.title(GHMessages.ImportEventsFromFileWizardPanel_problemImporting)
					.parent(this));
		}
		return true;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// SELECTED ticks every row; any other state change clears every row.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			model.selectAll();
		} else {
			model.selectNone();
		}
	}

	@Override
	public void tableChanged(TableModelEvent event) {
		// Only header-row events trigger a header repaint.
		if (event.getFirstRow() == TableModelEvent.HEADER_ROW) {
			artifactsTable.getTableHeader().repaint();
		}
	}

	private void importEvents(File file, IProgressMonitor monitor) {
		Project project = (Project) getWizardContext().getAttribute("project");
		EventViewerPanel eventViewerPanel = (EventViewerPanel) getWizardContext().getAttribute("event.viewer");
		MonitorStateModel monitorStateModel = (MonitorStateModel) getWizardContext().getAttribute("monitor.state.model");
		MessageModificationsStore modificationStore = (MessageModificationsStore) getWizardContext().getAttribute("modification.store.model");

		List<RecordingStudioEvent> events = new ArrayList<RecordingStudioEvent>();

		try {
			// The flag limits the clear to once per panel, so later artifacts in the same Finish
			// are added to those already imported instead of replacing them. The state model,
			// viewer and MessageSequencer are reset together before any new events are read.
			if(removeExisting.isSelected() && !haveRemovedExisting) {
				monitorStateModel.removeAll();
				eventViewerPanel.removeAllEvents();
				MessageSequencer.INSTANCE.reset();
				haveRemovedExisting = true;
			}

			// The serialiser reads the file against the project, state model and modification
			// store; the collected events then go to the viewer in one call.
			events.addAll(RecordingStudioSerialiser.importEvents(file, project, monitorStateModel, modificationStore, monitor));
			eventViewerPanel.addAllEvents(events);
		} catch (Throwable e) {
			Logger.getLogger(ImportEventsRTCPResultsWizardPanel.class.getName()).log(Level.WARNING, null, e);
			GHExceptionDialog.showDialog(
					new GHExceptionDialog.Builder(e)
					.title(GHMessages.ImportEventsRTCPResultsWizardPanel_problemImporting)
					.parent(this));
		}
	}

	/**
	 * Builds a read-only summary with captions in column 0 and values in column 2, rows separated
	 * by 5-pixel gaps, and shows it in a dialog with only a close button.
	 */
	private void displayArtifactDetails(Artifact artifact) {
		JPanel panel = new JPanel(new TableLayout(
				new double[][] {
						{ TableLayout.PREFERRED, 10, TableLayout.FILL },
						{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }
				}));

		panel.add(new JLabel(GHMessages.ImportEventsRTCPResultsWizardPanel_detailsName), "0,0"); //$NON-NLS-1$
		panel.add(new JLabel(artifact.getName()), "2,0");

		panel.add(new JLabel(GHMessages.ImportEventsRTCPResultsWizardPanel_detailsCreatedAt), "0,2"); //$NON-NLS-1$
		Format df = UiDateTimeFormatterSettings.getInstance().getDateTimeFormat(DateFormat.LONG);
		// The created timestamp is taken as milliseconds since the epoch and shown in the long
		// date-time format from the UI formatter settings.
		Date d = new Date(artifact.getCreatedTimestamp());
		panel.add(new JLabel(df.format(d)), "2,2");

		panel.add(new JLabel(GHMessages.ImportEventsRTCPResultsWizardPanel_detailsCreatedBy), "0,4"); //$NON-NLS-1$
		panel.add(new JLabel(artifact.getCreatedUser()), "2,4");

		panel.add(new JLabel(GHMessages.ImportEventsRTCPResultsWizardPanel_recordedEnvironment), "0,6"); //$NON-NLS-1$
		panel.add(new JLabel(artifact.getSourceEnvironment()), "2,6");

		panel.add(new JLabel(GHMessages.ImportEventsRTCPResultsWizardPanel_detailsShortDesc), "0,8"); //$NON-NLS-1$
		JTextArea sd = new JTextArea(artifact.getShortDescription());
		sd.setEditable(false);
		JScrollPane sdPane = new JScrollPane(sd);
		sdPane.setPreferredSize(new Dimension(400, 40));
		panel.add(sdPane, "2,8");

		panel.add(new JLabel(GHMessages.ImportEventsRTCPResultsWizardPanel_detailsDescription), "0,10"); //$NON-NLS-1$
		JTextArea desc = new JTextArea(artifact.getDescription());
		desc.setEditable(false);
		JScrollPane descPane = new JScrollPane(desc);
		descPane.setPreferredSize(new Dimension(400, 100));
		panel.add(descPane, "2,10");

		panel.add(new JLabel(GHMessages.ImportEventsRTCPResultsWizardPanel_detailsLabels), "0,12"); //$NON-NLS-1$
		// Labels are listed one per line.
		String labelsText = StringUtils.join(artifact.getLabels().iterator(), "\n", 100);
		JTextArea labels = new JTextArea(labelsText);
		labels.setEditable(false);
		JScrollPane labelsPane = new JScrollPane(labels);
		labelsPane.setPreferredSize(new Dimension(400, 100));
		panel.add(labelsPane, "2,12");


		GHGenericDialog dialog = GHGenericDialog.createDialog(GeneralGUIUtils.getWindowForParent(this), panel, MessageFormat.format(GHMessages.ImportEventsRTCPResultsWizardPanel_detailsFor, artifact.getName()), null, GHGenericDialog.CLOSE_ONLY);
		dialog.showHelpButton(false);
		dialog.setVisible(true);
	}

	@Override
	public void registerGuideAccessibles(RegistrationContext toRegisterInto) {
		// Exposes the table and the remove-existing box to interactive guides under the ids
		// recordings and removeexisting.
		toRegisterInto.register("recordings", new GuideAccessible(artifactsTable)); //$NON-NLS-1$
		toRegisterInto.register("removeexisting", new GuideAccessible(removeExisting)); //$NON-NLS-1$
	}
}
