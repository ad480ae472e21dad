/*
 * Swing editor for a GUI-interaction action that lets the user choose a connection and a playlist
 * offered by the integration, then keeps two message trees (the value tab and the store tab) in
 * line with the fields tracked by that playlist. The constructor calls createTabs, populateGUI and
 * setActions in that order; populateGUI needs the combos and editors that only getConfigPanel,
 * getValuesPanel and getStorePanel create. Remote lookups run as Eclipse jobs inside a
 * ProgressDialog with cancel disabled. The combo listeners and the populate methods share
 * currentConnection and currentPlaylist, which applyChanges writes back as deep clones.
 */
package com.talnoro.ghTester.resources.gui.testdrive7;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.guiinteraction.AbstractGUIIntegrationEditor;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionDefinition;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionProperties;
import com.talnoro.node.INode;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class TestDrive7IntegrationEditor extends AbstractGUIIntegrationEditor {
	/**
	 * Plain string added to the connection combo when it would otherwise be empty; because it is
	 * not a TestDrive7Connection, the selection handlers treat it as "no connection".
	 */
	private final static String NO_CONNECTIONS_MSG =
			GHMessages.TestDrive7IntegrationEditor_noConnConfigured;
	/**
	 * Placeholder for an empty playlist combo; it is not a TestDrive7Playlist, so selecting it
	 * leaves currentPlaylist null.
	 */
	private final static String NO_PLAYLISTS_MSG =
			GHMessages.TestDrive7IntegrationEditor_noPlaylistConfiged;

	private final TestDrive7ActionProperties  properties;
	private final TestDrive7Integration integration;
	private final Project project;
	private final TagDataStore tagDataStore;
	private final TagFrameProvider tagFrameProvider;

	private JComboBox connectionCombo;
	private JButton refreshConnectionsButton;
	private JComboBox playlistCombo;
	private JButton refreshPlaylistsButton;
	/**
	 * Selected connection, kept in step with connectionCombo by populateConnections and its
	 * listener; null means nothing usable is selected, which also stops playlist lookup and field
	 * synchronisation.
	 */
	private TestDrive7Connection currentConnection;
	private TestDrive7Playlist currentPlaylist;
	/**
	 * Working trees for the store and value editors, built in populateGUI from cloneNode() of the
	 * roots held in properties; applyChanges writes their roots back.
	 */
	private MessageModel outMessageModel;
	private MessageModel inMessageModel;

	/**
	 * Created lazily by getValuesPanel and getStorePanel so that repeated calls return the same
	 * panel and editor.
	 */
	private JPanel valuePanel;
	private JPanel storePanel;

	private MessageEditorPanel valueEditor;
	private MessageEditorPanel storeEditor;

	public TestDrive7IntegrationEditor(final Project project, final GUIInteractionActionDefinition definition,
			final GUIInteractionActionProperties properties, final TagFrameProvider tagFrameProvider ) {
		super( definition );
		this.project = project;

		// The cast requires the caller to pass TestDrive7ActionProperties; any other subtype
		// throws ClassCastException here.
		this.properties = (TestDrive7ActionProperties) properties;

		this.integration = (TestDrive7Integration) this.properties.getIntegration();
		this.tagDataStore = definition.getTagDataStore();
		this.tagFrameProvider = tagFrameProvider;

		// Listeners are added only after populateGUI, so the combo selections made during the
		// first population do not reach the handlers in setActions.
		createTabs();
		populateGUI();
		setActions();
	}

	private JPanel createConnectionsPanel() {

		this.connectionCombo = new JComboBox();
		this.refreshConnectionsButton = new JButton(
				GHMessages.TestDrive7IntegrationEditor_refresh1);
		this.refreshConnectionsButton.setEnabled(true);

		// TableLayout columns are a stretching combo, a 5-pixel gap and the button at its
		// preferred width, all on one preferred-height row; "2, 0" places the button in column 2,
		// row 0.
		double[][] size = { { TableLayout.FILL, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED } };

		JPanel panel = new JPanel(new TableLayout(size));

		panel.add(this.connectionCombo, "0,0");
		panel.add(this.refreshConnectionsButton, "2, 0");

		return panel;
	}

	private JPanel createPlaylistSelectorPanel() {

		this.playlistCombo = new JComboBox();
		this.refreshPlaylistsButton = new JButton(
				GHMessages.TestDrive7IntegrationEditor_refresh2);
		this.refreshPlaylistsButton.setEnabled(true);

		double[][] size = { { TableLayout.FILL, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED } };

		JPanel panel = new JPanel(new TableLayout(size));

		panel.add(this.playlistCombo, "0,0");
		panel.add(this.refreshPlaylistsButton, "2, 0");

		return panel;
	}

	/**
	 * Wires the two combos and two refresh buttons; it must run after getConfigPanel, since it
	 * uses the combo and button fields that method assigns.
	 */
	private void setActions(){
		this.connectionCombo.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent e ) {
				final Object selectedItem = ((JComboBox)e.getSource()).getSelectedItem();

				// The instanceof test also rules out null, so the later null checks always pass;
				// the choice reduces to "no current connection" or "current differs from the
				// selection".
				if( selectedItem instanceof TestDrive7Connection ) {
					boolean newConnection = false;
					if( TestDrive7IntegrationEditor.this.currentConnection == null && selectedItem != null ) {
						newConnection = true;
					} else if( TestDrive7IntegrationEditor.this.currentConnection != null && selectedItem != null ) {
						newConnection = !TestDrive7IntegrationEditor.this.currentConnection.equals( selectedItem );
					}
					// Example: current A, user picks B, so current becomes B and the playlist is
					// reset, and populatePlaylists(B, null) then selects B's first playlist.
					// Picking A again keeps the current playlist as the preferred choice.
					if ( newConnection ) {
						TestDrive7IntegrationEditor.this.currentConnection = (TestDrive7Connection)selectedItem;
						TestDrive7IntegrationEditor.this.currentPlaylist = null; // new connection, new playlist
					}
				}
				else {
					// Selecting the placeholder string clears the connection, so populatePlaylists
					// below empties the playlist combo.
					TestDrive7IntegrationEditor.this.currentConnection = null;
				}

				populatePlaylists( TestDrive7IntegrationEditor.this.currentConnection, TestDrive7IntegrationEditor.this.currentPlaylist );

				// handle change to list of playlists...
				firePropertyChange( "guiInteractionPanelChanged", false, true );
			}
		});

		this.refreshConnectionsButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {
				// Exceptions are only printed and the job still returns OK, so a failed refresh
				// leaves the integration's previous connection list in place.
				final Job retrieveConnectionsJob = new Job(GHMessages.TestDrive7IntegrationEditor_retrievingConn1) {

					@Override
					protected IStatus run(final IProgressMonitor monitor) {
						try {
							TestDrive7IntegrationEditor.this.integration.refreshConnections();
						} catch (final Exception e) {
							e.printStackTrace();
						}

						return Status.OK_STATUS;
					}

				};

				final JobInfo job = new JobInfo(
								GHMessages.TestDrive7IntegrationEditor_retrievingConn2,
                                GHMessages.TestDrive7IntegrationEditor_waitWhileAvailableConnObtain,
								GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")); //$NON-NLS-1$
				final ProgressDialog dialog = new ProgressDialog(TestDrive7IntegrationEditor.this, job);
				dialog.disableCancel();
				dialog.setDelay(250, 2000);
				// The combo is repopulated after the dialog returns, passing the current
				// connection so the user's selection is kept when it still exists.
				dialog.invokeAndWait(retrieveConnectionsJob);

				populateConnections(TestDrive7IntegrationEditor.this.currentConnection);
			}
		});

		this.playlistCombo.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent e ) {
				final Object selectedItem = ((JComboBox)e.getSource()).getSelectedItem();

				if( selectedItem instanceof TestDrive7Playlist ) {
					final TestDrive7Playlist selectedPlaylist = (TestDrive7Playlist) selectedItem;

					// Field synchronisation runs only when the selection actually changes;
					// reselecting the same playlist does nothing.
					if (TestDrive7IntegrationEditor.this.currentPlaylist == null || !TestDrive7IntegrationEditor.this.currentPlaylist.equals(selectedPlaylist)) {
						TestDrive7IntegrationEditor.this.currentPlaylist = selectedPlaylist;

						final Job retrieveTrackedFieldsJob = new Job(GHMessages.TestDrive7IntegrationEditor_retrievingTestDriveData1) {
							@Override
							protected IStatus run(final IProgressMonitor monitor) {
								try {
									synchronizeTrackedFields();
								}
								catch (final Exception e) {
									e.printStackTrace();
								}

								return Status.OK_STATUS;
							}
						};

						final JobInfo job = new JobInfo(
								GHMessages.TestDrive7IntegrationEditor_retrievingTestDriveData2,
                                GHMessages.TestDrive7IntegrationEditor_waitWhileTestDriveAreRetrieved,
								GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")); //$NON-NLS-1$
						final ProgressDialog dialog = new ProgressDialog(TestDrive7IntegrationEditor.this, job);
						dialog.disableCancel();
						dialog.setDelay(250, 2000);
						dialog.invokeAndWait(retrieveTrackedFieldsJob);

						// Fired only after a real playlist change, not when the placeholder clears
						// the playlist.
						firePropertyChange( "guiInteractionPanelChanged", false, true );
					}
				}
				else {
					TestDrive7IntegrationEditor.this.currentPlaylist = null;
				}

			}
		});

		this.refreshPlaylistsButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {
				final Job retrievePlaylistsJob = new Job(GHMessages.TestDrive7IntegrationEditor_retrievingPlaylist1) {

					@Override
					protected IStatus run(final IProgressMonitor monitor) {
						try {
							// currentConnection can be null here when the connection combo holds
							// only the placeholder; that null is passed to the integration as it
							// stands.
							TestDrive7IntegrationEditor.this.integration.refreshPlaylistsFor(TestDrive7IntegrationEditor.this.currentConnection);
						} catch (final Exception e) {
							e.printStackTrace();
						}

						return Status.OK_STATUS;
					}

				};

				final JobInfo job = new JobInfo(
								GHMessages.TestDrive7IntegrationEditor_retrievingPlaylist2,
                                GHMessages.TestDrive7IntegrationEditor_waitWhilePlaylistAreObtained,
								GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")); //$NON-NLS-1$
				final ProgressDialog dialog = new ProgressDialog(TestDrive7IntegrationEditor.this, job);
				dialog.disableCancel();
				dialog.setDelay(250, 2000);
				dialog.invokeAndWait(retrievePlaylistsJob);

				// Repopulates with the current connection and playlist so an existing selection
				// survives the refresh.
				populatePlaylists(TestDrive7IntegrationEditor.this.currentConnection, TestDrive7IntegrationEditor.this.currentPlaylist);
			}
		});
	}

	/**
	 * Reconciles both editor trees with the tracked fields of the selected connection and
	 * playlist: untracked fields are dropped unless they hold user data, and any tracked field
	 * missing from a tree is added. It does nothing unless both a connection and a playlist are
	 * selected.
	 */
	protected void synchronizeTrackedFields() {
		if (this.currentConnection == null || this.currentPlaylist == null) {
			return;
		}

		//get IN and OUT root nodes
		final MessageFieldNode inMsgRoot = this.valueEditor.getMessageModel().getRoot(); // The inRoot is the 'value' tab
		final MessageFieldNode outMsgRoot = this.storeEditor.getMessageModel().getRoot(); // The outRoot is the 'store' tab

		// Make a list of tracked fields from test drive
		final List<String> trackedFieldsInTestDrive = this.integration.getTrackedFieldsFor(this.currentConnection, this.currentPlaylist);

		// get the child nodes
		@SuppressWarnings("unchecked")
		final List<MessageFieldNode> inFields = inMsgRoot.getChildren();
		@SuppressWarnings("unchecked")
		final List<MessageFieldNode> outFields = outMsgRoot.getChildren();

		// Names that remain in each tree after the removal passes; the creation loop below uses
		// them to tell which tracked fields already exist.
		final List<String> inFieldsRetained = new ArrayList<>();
		final List<String> outFieldsRetained = new ArrayList<>();

		// Delete in fields that are empty and not tracked in the current playlist (retain fields with something typed in)
		for (final MessageFieldNode inField : inFields) {
			final String inFieldName = inField.getName();
			if (!trackedFieldsInTestDrive.contains(inFieldName)) {
				final String nodeContents = inField.getExpression();
				// A field the playlist no longer tracks is kept when its expression has non-blank
				// text, so an untracked field containing "  " is removed but one containing "x"
				// stays.
				if (nodeContents != null && !nodeContents.trim().isEmpty()) {
					inFieldsRetained.add(inFieldName);
				}
				else {
					this.valueEditor.getMessageModel().removeNodeFromParent((INode) inField);
				}
			}
			else {
				inFieldsRetained.add(inFieldName);
			}
		}

		// Delete out fields with no enabled store actions and not tracked in the current test drive playlist
		for (final MessageFieldNode outField : outFields) {
			final String outFieldName = outField.getName();
			if (!trackedFieldsInTestDrive.contains(outFieldName)) {
				// An untracked store field survives if any action in this group is enabled; one
				// enabled action is enough, hence the break.
				final FieldActionGroup storeActions = outField.getFieldActionGroup().getActionsOfType(2);
				boolean shouldPreserveField = false;

				for (final FieldAction fieldAction : storeActions) {
					if (fieldAction.isEnabled()) {
						shouldPreserveField = true;
						break;
					}
				}

				if (!shouldPreserveField) {
					this.storeEditor.getMessageModel().removeNodeFromParent((INode) outField);
				}
				else {
					outFieldsRetained.add(outFieldName);
				}
			}
			else {
				outFieldsRetained.add(outFieldName);
			}
		}

		// Create a field for each tracked field that does not currently exist
		for (final String trackedField : trackedFieldsInTestDrive) {
			// New nodes are inserted at index 0, so tracked fields are listed in reverse order:
			// with tracked [a, b] and neither present, a goes in first and b is then placed above
			// it.
			if (!inFieldsRetained.contains(trackedField)) {
				final MessageFieldNode child = inMsgRoot.createNewNode();
				child.setName(trackedField);
				// Each new node gets an empty FieldActionGroup before ensureActionDefaults fills
				// in its default actions, so the two calls must stay in this order.
				child.setFieldActionGroup(new FieldActionGroup());
				MessageFieldNodes.ensureActionDefaults(child);

				this.valueEditor.getMessageModel().insertNodeInto((INode) child, (INode) inMsgRoot, 0);
			}
			if (!outFieldsRetained.contains(trackedField)) {
				final MessageFieldNode child = outMsgRoot.createNewNode();
				child.setName(trackedField);
				child.setFieldActionGroup(new FieldActionGroup());
				MessageFieldNodes.ensureActionDefaults(child);

				this.storeEditor.getMessageModel().insertNodeInto((INode) child, (INode) outMsgRoot, 0);
			}
		}

		// Both trees are fully expanded so added fields are visible straight away.
		this.valueEditor.getTree().expandAll(true);
		this.storeEditor.getTree().expandAll(true);
	}

	/**
	 * Loads connections and playlists from the stored properties under a progress dialog, then
	 * installs working copies of the stored message trees into the two editors.
	 */
	private void populateGUI() {
		final Job retrieveTestDriveDataJob = new Job(GHMessages.TestDrive7IntegrationEditor_retrievingTestDriveData3) {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					populateConnections(TestDrive7IntegrationEditor.this.properties.getConnection());
					// Runs after populateConnections in the same job because it uses the
					// currentConnection that call has just set from the combo.
					populatePlaylists(TestDrive7IntegrationEditor.this.currentConnection, TestDrive7IntegrationEditor.this.properties.getPlaylist());
				}
				catch (final Exception e) {
					e.printStackTrace();
				}

				return Status.OK_STATUS;
			}
		};

		final JobInfo job = new JobInfo(GHMessages.TestDrive7IntegrationEditor_retrievingTestDriveData4,
				GHMessages.TestDrive7IntegrationEditor_waitWhileTestDriveConnPlaylistObtained,
                GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")); //$NON-NLS-1$
		final ProgressDialog dialog = new ProgressDialog(TestDrive7IntegrationEditor.this, job);
		dialog.disableCancel();
		dialog.setDelay(250, 2000);
		dialog.invokeAndWait(retrieveTestDriveDataJob);

		// Models are built after the dialog returns, so the editors are filled only once the
		// connection and playlist lookup has finished or failed.
		this.inMessageModel = new MessageModel(properties.getInRoot().cloneNode(), tagDataStore);
		this.outMessageModel = new MessageModel(properties.getOutRoot().cloneNode(), tagDataStore);

		this.valueEditor.setMessageModel(this.inMessageModel);
		this.storeEditor.setMessageModel(this.outMessageModel);
	}

	/**
	 * Rebuilds the connection combo from the integration and selects connectionChoice if possible,
	 * otherwise the first entry; currentConnection is then set from whatever ends up selected.
	 */
	private void populateConnections( final TestDrive7Connection connectionChoice ) {
		this.connectionCombo.removeAllItems();

		final List<TestDrive7Connection> connections = this.integration.getConnections();
		for (final TestDrive7Connection connection : connections) {
			this.connectionCombo.addItem( connection );
		}

		// With no connections the placeholder is selected, so currentConnection ends up null.
		if( this.connectionCombo.getItemCount() < 1 ) {
			this.connectionCombo.addItem( NO_CONNECTIONS_MSG );
			this.connectionCombo.setSelectedIndex( 0 );
		}
		else if( connectionChoice != null ) {
			boolean foundSelection = false;
			for( int i = 0; i < this.connectionCombo.getItemCount(); i++ ) {
				final Object object = this.connectionCombo.getItemAt( i );
				// The cast holds because this branch is reached only when every item is a
				// connection just added from the integration.
				final TestDrive7Connection item = (TestDrive7Connection)object;
				if( item.equals( connectionChoice ) ) {
					foundSelection = true;
					this.connectionCombo.setSelectedIndex( i );
				}
			}
			// A saved connection the integration no longer lists is appended and selected anyway,
			// so the saved setting is kept, and the user is warned with its name.
			if( ! foundSelection ) {
				this.connectionCombo.addItem( connectionChoice );
				this.connectionCombo.setSelectedItem( connectionChoice );

				final String message = MessageFormat.format(
						GHMessages.TestDrive7IntegrationEditor_connNoLongerUsed,
                        connectionChoice.getName() );

				JOptionPane.showMessageDialog(this, message,
						GHMessages.TestDrive7IntegrationEditor_warning, JOptionPane.WARNING_MESSAGE );
			}
		}
		else {
			// With no preferred connection the first listed connection is selected.
			this.connectionCombo.setSelectedIndex( 0 );
		}

		final Object selectedItem = this.connectionCombo.getSelectedItem();
		if( selectedItem != null && selectedItem instanceof TestDrive7Connection ) {
			this.currentConnection = (TestDrive7Connection)selectedItem;
		}
		else{
			this.currentConnection = null;
		}

		firePropertyChange( "guiInteractionPanelChanged", false, true );
	}

	/**
	 * Rebuilds the playlist combo for connectionChoice with the same selection rules as
	 * populateConnections, then sets currentPlaylist from the final selection.
	 */
	private void populatePlaylists( final TestDrive7Connection connectionChoice, final TestDrive7Playlist playlistChoice ) {

		this.playlistCombo.removeAllItems();

		// A null connection leaves the combo empty and returns before the property change event is
		// fired.
		if( connectionChoice == null ) {
			this.playlistCombo.setSelectedItem(null);
			this.currentPlaylist = null;
			return;
		}

		final List<TestDrive7Playlist> playlistsForConnection = this.integration.getPlaylistsFor(connectionChoice);
		for (final TestDrive7Playlist testDrive7Playlist : playlistsForConnection) {
			this.playlistCombo.addItem( testDrive7Playlist );
		}

		if( this.playlistCombo.getItemCount() < 1 ) {
			// Placeholder for a connection with no playlists; currentPlaylist becomes null below.
			this.playlistCombo.addItem( NO_PLAYLISTS_MSG );
			this.playlistCombo.setSelectedIndex( 0 );
		}
		else if( playlistChoice != null ) {
			boolean foundSelection = false;
			for( int i = 0; i < this.playlistCombo.getItemCount(); i++ ) {
				final Object object = this.playlistCombo.getItemAt( i );
				final TestDrive7Playlist item = (TestDrive7Playlist)object;
				if( item.equals( playlistChoice ) ) {
					foundSelection = true;
					// setSelectedIndex fires the playlist combo's listener once setActions has
					// run, which can start field synchronisation for the newly selected playlist.
					this.playlistCombo.setSelectedIndex( i );
				}
			}
			// A saved playlist the connection no longer offers is appended and selected, and the
			// user is warned with its name.
			if( ! foundSelection ) {
				this.playlistCombo.addItem( playlistChoice );
				this.playlistCombo.setSelectedItem( playlistChoice );

				final String message = MessageFormat.format(
						GHMessages.TestDrive7IntegrationEditor_playlistNoLongerUsed,
                        playlistChoice.getName() );

				JOptionPane.showMessageDialog(this, message,
						GHMessages.TestDrive7IntegrationEditor_warning2, JOptionPane.WARNING_MESSAGE );
			}
		}
		else {
			this.playlistCombo.setSelectedIndex( 0 );
		}

		final Object selectedItem = this.playlistCombo.getSelectedItem();
		if( selectedItem != null && selectedItem instanceof TestDrive7Playlist ) {
			this.currentPlaylist = (TestDrive7Playlist)selectedItem;
		}
		else{
			this.currentPlaylist = null;
		}

		firePropertyChange( "guiInteractionPanelChanged", false, true );
	}

	/**
	 * Writes the editor state into the given properties, which must be TestDrive7ActionProperties.
	 */
	@Override
	public void applyChanges( final GUIInteractionActionProperties properties ) {
		final TestDrive7ActionProperties props = (TestDrive7ActionProperties)properties;

		// Connection and playlist are cleared first so that an empty selection is stored as null
		// instead of leaving an older value in place.
		props.setConnection(null);
		props.setPlaylist(null);
		// The model roots themselves are stored, not copies, whereas the selections below are
		// stored as deep clones.
		props.setInRoot(this.inMessageModel.getRoot());
		props.setOutRoot( this.outMessageModel.getRoot());

		if( this.currentConnection != null ) {
			props.setConnection(this.currentConnection.deepClone());
		}
		if( this.currentPlaylist != null ) {
			props.setPlaylist(this.currentPlaylist.deepClone());
		}
	}

	@Override
	public boolean viewerCanClose(){
		// Always allows closing.
		return true;
	}

	/**
	 * Each call builds fresh combos and buttons into the fields; the listeners from setActions
	 * belong to whichever instances were in those fields when it ran.
	 */
	@Override
	public Component getConfigPanel() {
		// Label column at preferred width, a 5-pixel gap, then a stretching selector column; rows
		// are connection and playlist with a 5-pixel gap between them.
		final double size[][] =
		{{TableLayout.PREFERRED, 5, TableLayout.FILL},  // Columns
		 {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}; // Rows

		final JPanel settingsPanel = new JPanel(new TableLayout(size));

		settingsPanel.setBorder( BorderFactory.createEmptyBorder(4, 4, 2, 4) );
		settingsPanel.add(new JLabel(GHMessages.TestDrive7IntegrationEditor_connection), "0,0");
		settingsPanel.add(createConnectionsPanel(), "2,0"); //$NON-NLS-1$
		settingsPanel.add(new JLabel(GHMessages.TestDrive7IntegrationEditor_playlist), "0,2");
		settingsPanel.add(createPlaylistSelectorPanel(), "2,2");
		return settingsPanel;
	}

	@Override
	public Component getStorePanel() {
		// Built once; later calls return the same panel, and storeEditor is set only by this
		// method.
		if (this.storePanel == null) {
			this.storePanel = new JPanel( new BorderLayout());
			this.storePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder( 5, 5, 5, 5), BorderFactory.createEtchedBorder()));
			this.storeEditor = new TestDrive7EditorFactory().createTestDrive7StoreEditor(this.storePanel, this.project, this.tagDataStore, this.tagFrameProvider);
			// "Center" is the string value of BorderLayout.CENTER, so the editor fills the panel
			// inside its compound border.
			this.storePanel.add("Center", this.storeEditor);
		}
		return this.storePanel;
	}

	@Override
	public Component getValuesPanel() {
		// Built once; valueEditor is set only here and must exist before populateGUI or
		// synchronizeTrackedFields runs.
		if (this.valuePanel == null) {
			this.valuePanel = new JPanel(new BorderLayout());
			this.valuePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder( 5, 5, 5, 5), BorderFactory.createEtchedBorder()));
			this.valueEditor = new TestDrive7EditorFactory().createTestDrive7ValueEditor(this.valuePanel, this.project, this.tagDataStore, this.tagFrameProvider);
			this.valuePanel.add("Center", this.valueEditor);
		}
		return this.valuePanel;
	}
}
