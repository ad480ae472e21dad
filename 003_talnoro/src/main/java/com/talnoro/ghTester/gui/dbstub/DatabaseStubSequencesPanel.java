/*
 * Builds the Swing tab of a database stub editor that shows the resource's sequence summary in a
 * table under a toolbar of actions. The constructor builds the table model once from the resource.
 * Listeners on the table route input into the actions: a single left click on column 1 starts cell
 * editing, a left double click runs the first listed action, a popup request shows a menu of the
 * listed actions, and the Delete key runs delete. A static factory creates the panel for an
 * editor, registers it under FIELD_CHANGED and wraps it in a page provider.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.DatabaseStubResourceEditor;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewers;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.PopupAdapter;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The sequences panel for the DatabaseStub editor.
 */
public class DatabaseStubSequencesPanel extends DatabaseStubPanel
{
	private static final long serialVersionUID = 1L;

	/** The tab name. */
	public static final String TAB_NAME = GHMessages.DatabaseStubSequencesPanel_sequences;

	/**
	 * Property name under which the factory registers each new panel with its editor as a resource
	 * changer.
	 */
	public static final String FIELD_CHANGED = "fieldChanged"; //$NON-NLS-1$

	/**
	 * Shared factory that builds this tab; its name is TAB_NAME.
	 */
	public static final SequencesPanelPageProviderFactory FACTORY = new SequencesPanelPageProviderFactory();

	/** The model used to display the {@link #sequences}. */
	private final SequenceModel sequencesModel;

	/**
	 * Table over sequencesModel; getSequences exposes it, and popupPressed compares the event
	 * source against it.
	 */
	private final JTable sequences;

	/** The list of actions associated with this panel. */
	private final List<Action> actions = new ArrayList<>();

	/**
	 * Creates the panel for the given resource.
	 *
	 * @param resource the database stub resource whose sequences are shown
	 */
	public DatabaseStubSequencesPanel(DatabaseStubResource resource)
	{
		// Rows are the toolbar at preferred height, a 5 pixel gap, and the table filling the
		// rest. The single column fills the width.
		setLayout(new TableLayout(new double[][]
		{ // columns
			{TableLayout.FILL},
		  	// rows
			{ TableLayout.PREFERRED, 5, TableLayout.FILL}
		}));
		// Empty border of 5 pixels on the left, bottom and right and none on top, since the
		// arguments are top, left, bottom, right.
		setBorder(BorderFactory.createEmptyBorder(0,5,5,5));

		//tool bar
		CommandBar toolBar = new CommandBar();
		toolBar.setFloatable(false);
		// The constraint "0,0" means column 0, row 0; the table goes in "0,2", so row 1 stays as
		// the 5 pixel gap.
		this.add(toolBar, "0,0"); //$NON-NLS-1$

		//sequences panel
		this.sequencesModel = new SequenceModel(resource.getSequenceSummary());
		this.sequences = new JTable(this.sequencesModel);
		JScrollPane seqPane = new JScrollPane(this.sequences);
		this.add(seqPane, "0,2"); //$NON-NLS-1$

		sequences.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only single clicks start editing; the first click of a double click also has a
				// count of 1 and reaches this branch.
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
					Point p = e.getPoint();
					final int row = sequences.rowAtPoint(p);
					final int col = sequences.columnAtPoint(p);
					//a single click on the second column starts editing
					if (col == 1) {
						sequences.editCellAt(row, col);
					}
				}
			}
		});

		ClickListener clickListener = new ClickListener();
		sequences.addMouseListener(clickListener);

		//add actions for the controls
		Action edit = new EditAction(resource, this);
		// The edit action starts disabled and is never added to actions, so it is reachable only
		// from its toolbar button, not from the popup menu or a double click.
		edit.setEnabled(false);
		Action learnAction = new LearnAction(resource, this);
		Action addAction = new AddAction(resource, this);
		Action externalEditAction = new ExternalEditAction(resource, this);
		Action deleteAction = new DeleteAction(this);

		// Order matters: index 0 is learnAction, which a double click in ClickListener runs.
		actions.add(learnAction);
		actions.add(addAction);
		actions.add(externalEditAction);
		actions.add(deleteAction);

		JComponent editButton = toolBar.add(edit);
		editButton.setToolTipText(GHMessages.DatabaseStubSequencesPanel_useASpreadsheet);
		JComponent learnButton = toolBar.add(learnAction);
		learnButton.setToolTipText(GHMessages.DatabaseStubSequencesPanel_refreshStored);
		JComponent addTableButton = toolBar.add(addAction);
		addTableButton.setToolTipText(GHMessages.DatabaseStubSequencesPanel_addANewSequence);
		JComponent externalEditButton = toolBar.add(externalEditAction);
		externalEditButton.setToolTipText(GHMessages.DatabaseStubSequencesPanel_loadThisStub);
		JComponent deleteButton = toolBar.add(deleteAction);
		deleteButton.setToolTipText(GHMessages.DatabaseStubSequencesPanel_deleteSequences);

		final Action deleteAction2 = deleteAction;
		KeyAdapter deleteAdapter = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					// Runs the delete action directly with a null event instead of going through
					// the toolbar button.
					deleteAction2.actionPerformed(null);
				}
			}
		};

		// A key listener only receives events while the table has keyboard focus.
		sequences.addKeyListener(deleteAdapter);
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void applyChanges() {
		// nothing to do
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.dbstub.DatabaseStubPanel#getQueries()
	 */
	@Override
	public JList getQueries(){
		//nothing to return here
		return null;
	}

	/*
	 * @see com.talnoro.ghTester.gui.dbstub.DatabaseStubPanel#getTables()
	 */
	@Override
	public JTable getTables(){
		//nothing to return here
		return null;
	}

	/*
	 * @see com.talnoro.ghTester.gui.dbstub.DatabaseStubPanel#getSequences()
	 */
	@Override
	public JTable getSequences(){
		// Of the four component getters, this is the only one that returns a non-null value.
		return sequences;
	}

	/*
	 * @see com.talnoro.ghTester.gui.dbstub.DatabaseStubPanel#getStoredProcedureInvocations()
	 */
	@Override
	public JTable getStoredProcedureInvocations(){
		//nothing to return here
		return null;
	}

	/**
	 * Second mouse listener on the table: a left double click runs the first listed action, and a
	 * popup request builds a fresh menu from the same actions list.
	 */
	private class ClickListener extends PopupAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			if(e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
				Component component = e.getComponent();
				ActionEvent newEvent = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, null);
				// actions.get(0) is learnAction, given the order in which the constructor adds the
				// actions.
				actions.get(0).actionPerformed(newEvent);
			}
		}

		protected void popupPressed(MouseEvent e) {
			Component component = e.getComponent();
			DatabaseStubPopupMenu.Source source = null;

			// The listener is only added to sequences, so the source is set to SEQUENCES here; for
			// any other component it would stay null.
			if(component == sequences) {
				source = DatabaseStubPopupMenu.Source.SEQUENCES;
				fixSelection(e, sequences);
			}

			DatabaseStubPopupMenu menu = new DatabaseStubPopupMenu(actions, source);

			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}


	public static class SequencesPanelPageProviderFactory{

		public String getName() {
			return TAB_NAME;
		}

		public PageProvider newInstance(DatabaseStubResourceEditor editor){
			DatabaseStubResource resource = editor.getResource();
			DatabaseStubSequencesPanel panel = new DatabaseStubSequencesPanel(resource);
			// Ties the panel to the editor under FIELD_CHANGED before the page provider is
			// returned.
			AbstractResourceViewers.registerResourceChanger(editor, FIELD_CHANGED, panel);

			// The panel is passed as both of the provider's last two arguments.
			return new FilterBasePageProvider(getName(), panel, panel){
			};
		}
	}
}
