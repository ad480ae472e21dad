/*
 * Opens the wizard that refreshes a database stub, choosing the first panel from where the action
 * was invoked. A popup menu item names queries, tables or sequences directly. Otherwise whichever
 * of the parent's three views is present decides, and a choice panel appears when the number
 * present is not exactly one. Query lists are built from the parent's views with the user's
 * current selections ticked. Query-based panels first pass through a progress-dialog job, and the
 * panel that job returns is the one the wizard runs.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.ghv.jdbc.common.SQLProcessor;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

class LearnAction extends AbstractDatabaseStubEditAction {
	private static final long serialVersionUID = 1L;
	private final Logger log = Logger.getLogger(LearnAction.class.getName());
	
	static final String LEARN_ICON_PATH = "com/talnoro/ghTester/images/data_replace.png"; //$NON-NLS-1$

	public LearnAction(DatabaseStubResource resource, DatabaseStubPanel parent) {
		super(GHMessages.LearnAction_refresh1, GeneralGUIUtils.getIcon(LEARN_ICON_PATH), resource, parent);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		DbConnectionPoolParameters params = null;
		try {
			
			params = getParameters();
			
			AbstractWizardPanel firstPanel = null;

			String title = GHMessages.LearnAction_refresh2;
			BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
			builder.title(GHMessages.LearnAction_refresh3);
			builder.icon(GeneralGUIUtils.getIcon(LEARN_ICON_PATH));
			builder.text(GHMessages.LearnAction_updateThisDB);
			
			Object source = e.getSource();
			List<SQLProcessor.ProcessedQuery> listToEdit = null;
			// A view counts as present whenever the parent returns it, whether or not it has rows.
			boolean hasQueries = parent.getQueries() != null;
			boolean hasTables = parent.getTables() != null;
			boolean hasSequences = parent.getSequences() != null;
			if (source instanceof DatabaseStubPopupMenu.EditMenuItem) {
				DatabaseStubPopupMenu.EditMenuItem menu = (DatabaseStubPopupMenu.EditMenuItem) source;
				switch (menu.source) {
				case QUERIES:   listToEdit = getRecordedQueries(); break;
				case TABLES:    listToEdit = getTableQueries(); break;
				case SEQUENCES: firstPanel = new LearnSequenceWizardPanel(resource, params, builder, getSequences(), this); break;
				default: break;
				}
			} else {
				// Exactly one present view leads straight to its panel. For example, with both
				// queries and tables present the choice panel is shown.
				if (hasQueries && ! hasTables && ! hasSequences) {
					listToEdit = getRecordedQueries();
				} else if (hasTables && ! hasQueries && ! hasSequences) {
					listToEdit = getTableQueries();
				} else if (hasSequences && ! hasQueries && ! hasTables) {
					firstPanel = new LearnSequenceWizardPanel(resource, params, builder, getSequences(), this);
				}else{
					firstPanel = new LearnChoicePanel(resource, params, builder, this);
				}
			}
			
			if(listToEdit != null) {
				firstPanel = new LearnWizardPanel(resource, params, builder, listToEdit, this);

				// The job runs through a progress dialog with cancelling disabled. The panel the
				// job returns, which may not be the one passed in, becomes the wizard's first
				// panel.
				AbstractEditAction.CheckActivityJob job = new AbstractEditAction.CheckActivityJob(firstPanel);
				ProgressDialog progress = new ProgressDialog(GeneralGUIUtils.getWindowForParent(parent),
						new JobInfo(job.getName(), job.getDescription(),
								GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))); //$NON-NLS-1$
				progress.disableCancel();
				progress.setDelay(500, 2000);
				progress.invokeAndWait(job);

				firstPanel = job.getPanel();
			}

			runWizard( firstPanel, title);
		} catch (Exception ioe) {
			GeneralGUIUtils.showErrorWithTitle(ioe.getMessage(), GHMessages.LearnAction_actionCancelled, parent);
		}
	}

	/**
	 * Creates a query of the form "SELECT * FROM <table>" for each table in the datamodel,
	 * marking those of the currently selected tables as selected.
	 * These are not based on any real queries being run.
	 */
	public List<SQLProcessor.ProcessedQuery> getTableQueries() {
		JTable tables = this.parent.getTables();
		List<SQLProcessor.ProcessedQuery> queries = new ArrayList<>();
		if (tables != null) {

			// Selected view rows are mapped to model rows because the table may be sorted or
			// filtered. If view row 0 shows model row 3, the query for model row 3 is the one
			// ticked.
			int[] selections = tables.getSelectedRows();
			Collection<Integer> selectedItems = new HashSet<>();
			for(int i = 0; i < selections.length; i++) {
				selectedItems.add(tables.convertRowIndexToModel(selections[i]));
			}

			TableModel model = tables.getModel();
			// Every model row yields a query, ticked or not, and the table name from column 0
			// serves both as the query's table and as the statement's suffix.
			for(int i = 0; i < model.getRowCount(); i++) {
				String table = (String) model.getValueAt(i, 0);
				String sql = new StringBuilder("SELECT * FROM ").append(table).toString(); //$NON-NLS-1$
				SQLProcessor.ProcessedQuery query = new SQLProcessor.ProcessedQuery(sql, null, table, null, null);
				query.setSelected(selectedItems.contains(i));
				queries.add(query);
			}
		}
		return queries;
	}

	/**
	 * Creates a list of the non read-only statements in the datamodel, marking the currently
	 * selected ones as selected.
	 * The queries are processed based on the actual SQL used to send the query.
	 */
	public List<SQLProcessor.ProcessedQuery> getRecordedQueries() {
		List<SQLProcessor.ProcessedQuery> result = new ArrayList<SQLProcessor.ProcessedQuery>();

		// Left null when getParameters reports the database as unbound; parsing then goes ahead
		// with a null vendor.
		VendorSupport support_real = null;
		try {
			support_real = VendorSupport.getFromDriverClassName(getParameters().getDriverClass());
		} catch (JDBCProxyHelper.UnboundDatabaseException e) {
			// nothing to be done really
		}

		JList queryList = this.parent.getQueries();
		if(queryList != null) {

			// JList indices need no conversion, since they already match model positions.
			int[] selections = queryList.getSelectedIndices();
			Collection<Integer> selectedItems = new HashSet<Integer>();
			for(int i = 0; i < selections.length; i++) {
				selectedItems.add(selections[i]);
			}

			ListModel model = queryList.getModel();
			// Statements that fail to parse are dropped after a FINEST log entry and read-only
			// ones are skipped, so result positions may not match list positions. For example,
			// with three entries where the middle one does not parse and entries 0 and 2 are
			// selected, the result holds two queries and both are ticked.
			for(int i = 0; i < model.getSize(); i++) {
				String sql = (String) model.getElementAt(i);
				try {
					SQLProcessor.ProcessedQuery query = SQLProcessor.processQuery(sql, support_real);
					if(! query.isReadOnly()) {
						query.setSelected(selectedItems.contains( i ));
						result.add(query);
					}
				} catch (SQLProcessor.SQLParseException e) {
					log.log(Level.FINEST, "Cannot learn from query: "+sql, e); //$NON-NLS-1$
				}
			}
		}
		return result;
	}

	/**
	 * Creates a list of the sequences in the datamodel, marking the currently selected
	 * sequences as selected.
	 */
	public List<LearnSequenceHelper> getSequences() {
		List<LearnSequenceHelper> result = new ArrayList<LearnSequenceHelper>();

		JTable sequences = this.parent.getSequences();
		if(sequences != null) {
			// Uses the same view-to-model row conversion as the table list, since the sequence
			// table may also be sorted.
			int[] selections = sequences.getSelectedRows();
			Collection<Integer> selectedItems = new HashSet<Integer>();
			for(int i = 0; i < selections.length; i++) {
				selectedItems.add(sequences.convertRowIndexToModel(selections[i]));
			}

			TableModel model = sequences.getModel();
			for(int i = 0; i < model.getRowCount(); i++) {
				String sequenceName = (String) model.getValueAt(i, 0);
				LearnSequenceHelper helper = new LearnSequenceHelper(sequenceName);
				helper.setSelected(selectedItems.contains(i));
				result.add(helper);
			}
		}
		return result;
	}
	
	/**
	 * Use to persist selected sequences to wizards.
	 */
	static class LearnSequenceHelper {
		private final String name;
		private boolean selected;
		
		public LearnSequenceHelper(String name){
			this.name = name;
		}

		public String getName() {
			return name;
		}
		
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		
	}
}
