/*
 * Provides a wizard panel that records a SQL statement in the stub database and, optionally,
 * learns the data it touches from the real database. Validation parses the text and enables the
 * learn and clear options only for statements that are not read-only. Processing first sets the
 * proxy rule through the owning action, starts the stub, and stores the statement text. If
 * learning is chosen, it creates the target table in the stub when needed, optionally deletes
 * matching stub rows, and copies matching real rows. It then reloads and stops the stub and
 * removes the rule. The report built along the way is handed to the summary panel.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghv.jdbc.common.ColumnDefinition;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.JDBCRowSink;
import com.talnoro.ghv.jdbc.common.JDBCRowSource;
import com.talnoro.ghv.jdbc.common.SQLProcessor;
import com.talnoro.ghv.jdbc.common.SimpleReport;
import com.talnoro.ghv.jdbc.common.TableHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This wizard panel deals with adding queries to the JDBC stub.
 * 
 *         If the option is selected to use the new query and it's not a read
 *         only query, the SQL is parsed and, if the stub doesn't have the
 *         table yet, we grab the table definition and create it within the
 *         stub database. We then go through and insert the rows that match
 *         the query.
 * 
 */
class AddQueryWizardPanel extends DatabaseStubWizardPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(AddQueryWizardPanel.class.getName());

	/**
	 * Accumulates created tables and row counts during process(); next() passes the same instance
	 * to the summary panel.
	 */
	private final JDBCReport report = new SimpleReport();
	private final JTextArea query = new JTextArea();
	private final JCheckBox learn = new JCheckBox(GHMessages.AddQueryWizardPanel_useTheNewQuery);
	private final JCheckBox clear = new JCheckBox(GHMessages.AddQueryWizardPanel_clearMatchingData);
	
	AddQueryWizardPanel(final DatabaseStubResource resource, final DbConnectionPoolParameters params, final BannerPanel.BannerBuilder banner, final AbstractEditAction action ) {
		super( resource, params, banner, action);
		buildPanel();
	}

	@Override
	protected JComponent buildBody() {
		
		final JPanel panel = new JPanel();
		
		// Columns are preferred, a 5-pixel gap, then fill; rows are preferred, fill, gap,
		// preferred, gap, preferred. The query area spans "2,0,2,1", that is column 2 across rows
		// 0–1, so it grows with the fill row. Each checkbox spans columns 0–2 on rows 3 and 5.
		panel.setLayout( new TableLayout(new double[][]{
				  {TableLayout.PREFERRED,5,TableLayout.FILL},
				  {TableLayout.PREFERRED,TableLayout.FILL,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED}}));
				
		panel.add( new JLabel( GHMessages.AddQueryWizardPanel_sqlQuery ), "0,0" );
		panel.add( this.query, "2,0,2,1" );
		panel.add( this.learn, "0,3,2,3");
		panel.add( this.clear, "0,5,2,5");
		this.learn.setSelected( false );
		this.clear.setSelected( false );
		return panel;
	}
	
	@Override
	public boolean hasNext() {
		// Uses a throwaway list, so validation messages are dropped and only the boolean, plus the
		// checkbox side effects, matter here.
		return validateNext(new ArrayList<String>());
	}

	@Override
	public boolean canFinish() {
		return validateNext(new ArrayList<String>());
	}
	
	@Override
	public boolean validateNext( final List<String> list ) {
		final String newQuery = this.query.getText();
		if ( null == newQuery || newQuery.length() == 0 ) {
			list.add(GHMessages.AddQueryWizardPanel_pleaseEnterAQuery);
			this.learn.setEnabled( true );
			this.learn.setToolTipText( null );
			this.clear.setEnabled( true );
			this.clear.setToolTipText( null );
			return false;
		}
		
		// Stays false if parsing fails, so unparseable SQL still passes validation but with
		// learning disabled.
		boolean allowLearning = false;
		
		try {
			final List<SQLProcessor.ProcessedQuery> queries = SQLProcessor.processQueries(Collections.singletonList(newQuery), super.support_real);
			// Only one statement is submitted, so the first processed query is the one typed in.
			allowLearning = !queries.get(0).isReadOnly();
		} catch (final SQLProcessor.SQLParseException e) {
		}
		
		if ( !allowLearning ) {
			this.learn.setEnabled( false );
			this.learn.setToolTipText( GHMessages.AddQueryWizardPanel_theCurrentQuery1 );
			this.clear.setEnabled( false );
			this.clear.setToolTipText( GHMessages.AddQueryWizardPanel_theCurrentQuery2 );			
		} else {
			this.learn.setEnabled( true );
			this.learn.setToolTipText( null );
			this.clear.setEnabled( true );
			this.clear.setToolTipText( null );
		}
		
		// Any non-empty text is accepted. Read-only or unparseable statements can still be added,
		// just without learning.
		return true;
	}
	
	@Override
	public boolean validateFinish( final List<String> list ) {
		return validateNext( list );
	}
	
	@Override
	public boolean requiresProcessing() {
		return true;
	}
	
	@Override
	public void process(final IProgressMonitor monitor ) {

		// Ten units of work, matched by the ten worked(1) calls on the success path.
		monitor.beginTask(GHMessages.AddQueryWizardPanel_addingThequery, 10);
		
		Connection realConnection = null;
		Connection stubConnection = null;
		
		try {
			// The first call on this action installs the inactive rule for its activity; a repeat
			// call only checks that rule. deleteMode at the end clears it again.
			this.action.setMode();
			monitor.worked(1);

			DbConnectionFactory factory = new DbConnectionFactory();
			String schema = this.params.getEffectiveStubSchema();
			
			// Sort out the stored statements table
			stubConnection = factory.getSimulationConnection( this.params );
			monitor.worked(1);

			// Start the stub
			this.context = this.resource.startStub( this.params, null );
			monitor.worked(1);

            final VendorSupport stubSupport = VendorSupport.getVendorSupport(stubConnection);
            // An empty result means the statements table does not yet exist in the stub schema. In
            // that case it is created with the stub vendor's CLOB type, so long SQL text fits.
            ResultSet tableTest = stubSupport.findTable( stubConnection, schema, "COM_IBM_STATEMENTS");
			if ( !tableTest.next() ) {
				final String typeName = stubSupport.getCLOBDataType();
				
				Statement statement = stubConnection.createStatement();
				statement.execute( new StringBuilder("CREATE TABLE ").append(schema).append(".").append("COM_IBM_STATEMENTS").append(" ( STATEMENT ").append(typeName).append(" )").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				statement.close();
				statement = null;
				this.report.tableCreated( "COM_IBM_STATEMENTS" );
			}

			tableTest.close();
			monitor.worked(1);
						
			// Each run adds one row holding the raw query text; the report is credited with
			// exactly one row for it.
			PreparedStatement insert = stubConnection.prepareStatement( new StringBuilder("INSERT INTO ").append(schema).append(".").append("COM_IBM_STATEMENTS").append(" VALUES (?)").toString() ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			insert.setString( 1, this.query.getText());
			insert.execute();
			insert.close();
			insert = null;
			monitor.worked(1);
			
			this.report.addRowCounts( "COM_IBM_STATEMENTS", 1 );
			
			// Both conditions are needed: a box the user ticked earlier stays selected even after
			// validation disables it for a read-only query.
			if ( this.learn.isEnabled() && this.learn.isSelected()) {
				realConnection = factory.getConnection( this.params );
				final VendorSupport support_real = VendorSupport.getVendorSupport(realConnection);
				SQLProcessor.ProcessedQuery newQuery = SQLProcessor.processQuery(this.query.getText(), support_real);
				
				boolean found = false;
				// A table counts as present only when a summary name equals the parsed table name
				// exactly (String.equals, case-sensitive). For example, "ORDERS" does not match
				// "orders".
				final List<DatabaseStubResource.TableSummary> summary = this.resource.getTableSummary();
				for ( final DatabaseStubResource.TableSummary virtualTable : summary ) {
					if ( virtualTable.getName().equals(newQuery.getTable()) ) {
						found = true;
						break;
					}
				}
				
				if ( !found ) {
					// The column definitions come from the real database and are turned into
					// creation SQL for the stub's own vendor, so the two databases may use
					// different SQL dialects.
					IdentifiedTable table = new IdentifiedTable( newQuery.getTable(), newQuery.getAlias(), newQuery.getSchema() );
					
					final TableHelper helper = new TableHelper();
					List<ColumnDefinition> definitions = helper.findTableDefinition( realConnection, table, this.params.getURL() );

					final VendorSupport targetSupport = VendorSupport.getVendorSupport(stubConnection);
					final String creationSQL = helper.getTableCreationSQL(targetSupport, definitions, this.params.getEffectiveStubSchema(), newQuery.getTable());
					
					Statement statement = stubConnection.createStatement();
					statement.execute( creationSQL );
					statement.close();
				}
				
				// Remove stub rows matching the query if requested
				if (this.clear.isEnabled() && this.clear.isSelected()) {
					// Runs before the copy, so the stub ends up with only the real rows the query
					// matches, instead of a mix of old and new rows.
					newQuery.deleteMatchingData( stubConnection, this.params.getEffectiveStubSchema() );
				}
					
				// Copy the rows matching the query from the real database into the stub database
				final JDBCRowSource source = new JDBCRowSource( realConnection, newQuery, this.params.getStubMaxRowCount() );
				final JDBCRowSink sink = new JDBCRowSink( stubConnection, newQuery.getTable(), this.params.getEffectiveStubSchema(), this.report );
				sink.consume( source );
				realConnection.close();
				realConnection = null;
			}
			monitor.worked(1);

			stubConnection.close();
			stubConnection = null;
			monitor.worked(1);
			
			// Passes the context returned by startStub, so the load acts on the stub session
			// started above.
			this.resource.loadDatabase( this.params, null, this.context );
			monitor.worked(1);
			
			this.resource.stopStub( this.params, null );
			monitor.worked(1);
			
			this.action.deleteMode();
			monitor.worked(1);
		} catch ( final Exception e ) {
			log.log(Level.WARNING, "Caught exception", e);
			// Both connections are closed here because an exception can leave either one open.
			// Close failures are only logged, so they cannot mask the original error.
			try {
				if ( null != realConnection && !realConnection.isClosed() ) {
					realConnection.close();
				}
			} catch ( final SQLException closeException ) {
				log.log(Level.FINEST, "Caught exception closing real connection", closeException);
			}
			try {
				if ( null != stubConnection && !stubConnection.isClosed() ) {
					stubConnection.close();
				}
			} catch ( final SQLException closeException ) {
				log.log(Level.FINEST, "Caught exception closing stub connection", closeException);
			}
			
			// SQL syntax errors get a message that depends on whether the integrated database or
			// the real vendor is in use. Other exceptions are shown with their stack text. Either
			// way, handleException cancels the wizard.
			if(e instanceof SQLSyntaxErrorException) {
				String result = null;
				
				if (this.params.getUseIntegratedDB()) {
					result = MessageFormat.format(GHMessages.DatabaseStubEdit_SQLSyntaxErrorUsingIDB, e.getLocalizedMessage());
				} else {
					result = MessageFormat.format(GHMessages.DatabaseStubEdit_SQLSyntaxErrorUsingRealVendor, e.getLocalizedMessage());
				}
				
				this.action.handleException(result);
				
			} else {
				this.action.handleException( e );
			}
			
		} finally {
			monitor.done();
		}
	}
	
	@Override
	public WizardPanel next() {
		// The summary panel receives the same report instance that process() filled.
		return new SummaryWizardPanel( this.project, this.params, this.builder, this.report, this.action );
	}
	
	@Override
	public void cancel() {
		// If process() already ran, deleteMode has cleared the flag, so setMode installs the
		// inactive rule afresh before the stub is stopped.
		super.cancel();
		try {
			this.action.setMode();
			this.resource.stopStub( this.params, null );
		} catch ( final Exception e ) {
			log.log(Level.FINEST, "Caught exception while cancelling", e);
		}
		// Kept in its own try block so that the rule is still removed when setMode or stopStub
		// fails above.
		try {
			this.action.deleteMode();
		} catch ( final Exception e ) {
			log.log(Level.FINEST, "Caught exception while cancelling", e);
		}
	}
}
