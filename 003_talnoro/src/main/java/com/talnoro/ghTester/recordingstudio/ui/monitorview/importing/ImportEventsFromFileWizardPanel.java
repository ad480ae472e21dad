/*
 * A wizard page that imports recorded events from a chosen file into the event viewer. The file
 * chooser opens as soon as the page is displayed, and again from Browse. The approved path goes
 * into a read-only field, and that field decides whether Finish is possible. On finish, the page
 * reads the project, viewer, monitor state model and modification store from the wizard context,
 * optionally clears existing events, and adds whatever getEvents loads. Subclasses change the
 * source by overriding getFileChooser and getEvents.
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
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.eclipse.core.runtime.IProgressMonitor;

public class ImportEventsFromFileWizardPanel extends WizardPanel {

	// GUI variables
	protected final JTextField        			eventFile = new JTextField(20);
	/**
	 * Created in buildGUI, so it stays null until initialiseFromWizardContext has run;
	 * processFinish and registerGuideAccessibles both dereference it.
	 */
	protected JCheckBox                         removeExisting;


	@Override
	public void initialiseFromWizardContext( WizardContext context) {
		buildGUI();
	}

	@Override
	public void display() {
		super.display();
		// Opens the chooser at once so the user can pick a file without pressing Browse;
		// cancelling leaves the field unchanged.
		chooseFile();
	}
	@Override
	public boolean canFinish() {
		// Finish is enabled only once a path is set; because the field is not editable, only
		// chooseFile can fill it.
		return (!eventFile.getText().isEmpty());
	}

	@Override
	public boolean validateFinish(List<String> list) {
		// Repeats the same empty check at finish time without adding any message to the list.
		return !eventFile.getText().isEmpty();
	}

	private void buildGUI() {
		JPanel main = new JPanel( new TableLayout( new double[][] {
				{TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},    // columns
				{TableLayout.PREFERRED, 10, TableLayout.PREFERRED }
		}));
		main.setBorder(GeneralGUIUtils.emptyBorder());

		main.add( new JLabel( GHMessages.ImportEventsFromFileWizardPanel_importEventsFrom), "0,0");

		// Read-only so that every path comes from the file chooser rather than from typing.
		eventFile.setEditable(false);
		main.add( eventFile, "2,0");

		JButton browse = new JButton( GHMessages.ImportEventsFromFileWizardPanel_browse);
		main.add( browse, "4,0");

		removeExisting = new JCheckBox( GHMessages.ImportEventsFromFileWizardPanel_removeExisting);
		// The checkbox spans columns 0 to 4 of row 2, sitting under the label, field and button.
		main.add( removeExisting, "0,2,4,2");

		browse.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e) {
				chooseFile();
			}
		});

		setLayout( new BorderLayout());

		BannerPanel.BannerBuilder builder =new BannerPanel.BannerBuilder().supportHTML();
		builder.title( GHMessages.ImportEventsFromFileWizardPanel_importFromFile)
		.text( GHMessages.ImportEventsFromFileWizardPanel_selectFile);
		add( builder.build(), BorderLayout.NORTH);
		add( main, BorderLayout.CENTER);
	}


	public void chooseFile() {
		GHFileChooser chooser = getFileChooser();
		int chosenOption = chooser.showOpenDialog(
				(Component)getWizardContext().getAttribute( "workbench.window.frame"),
				GHMessages.ImportEventsFromFileWizardPanel_openFileDialogTitle);

		// the user approved a file
		if( chosenOption == JFileChooser.APPROVE_OPTION) {
			eventFile.setText( chooser.getSelectedFile().getPath());
			// Setting the text alone does not re-evaluate canFinish, so the buttons are refreshed
			// to enable Finish.
			getButtonMeditator().updateButtons();
		}
	}

	protected GHFileChooser getFileChooser() {
		// Overridden by subclasses that import other formats, such as the HAR panel.
		return RecordingStudioSerialiser.createFileChooser();
	}

	@Override
	public boolean requiresFinishProcessing() {
		// Returning true makes the wizard call processFinish when Finish is pressed.
		return true;
	}

	/**
	 * Imports the events from the chosen file into the event viewer.
	 */
	@Override
	public boolean processFinish(IProgressMonitor monitor) {
		String path = eventFile.getText();
		Project project = (Project)getWizardContext().getAttribute( "project");
		EventViewerPanel eventViewerPanel = (EventViewerPanel) getWizardContext().getAttribute( "event.viewer");
		// These two attributes are read under keys different from the ones ExportEventsWizard
		// sets, so whichever wizard hosts this page must store them under these names.
		MonitorStateModel monitorStateModel = (MonitorStateModel) getWizardContext().getAttribute( "monitor.state.model");
		MessageModificationsStore modificationStore = (MessageModificationsStore) getWizardContext().getAttribute( "modification.store.model");

		try {

			// Clearing happens before loading, so the monitor model, the viewer and the shared
			// MessageSequencer are reset even if the import then fails.
			if( removeExisting.isSelected()) {
				monitorStateModel.removeAll();
				eventViewerPanel.removeAllEvents();
				MessageSequencer.INSTANCE.reset();
			}
			eventViewerPanel.addAllEvents(getEvents(monitor, path, project, monitorStateModel, modificationStore));

		}
		catch( Throwable e) {
			Logger.getLogger(ImportEventsFromFileWizardPanel.class.getName()).log(Level.WARNING, null, e);
			GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e)
			.title( GHMessages.ImportEventsFromFileWizardPanel_problemImporting).parent(this));
		}

		// Returns true whether or not the import succeeded; failures surface only through the
		// dialog.
		return true;
	}


	protected List<RecordingStudioEvent> getEvents(IProgressMonitor monitor, String path, Project project, MonitorStateModel monitorStateModel, MessageModificationsStore modificationStore) throws Throwable {
		List<RecordingStudioEvent> events = new ArrayList<RecordingStudioEvent>();
		events.addAll(RecordingStudioSerialiser.importEvents(new File(path), project, monitorStateModel, modificationStore, monitor));
		return events;
	}

	@Override
	public void registerGuideAccessibles(RegistrationContext context) {
		// These keys let interactive guides reach the path field and the remove-existing checkbox.
		context.register("path", new GuideAccessible(eventFile));
		context.register("removeexisting", new GuideAccessible(removeExisting));
	}

}
