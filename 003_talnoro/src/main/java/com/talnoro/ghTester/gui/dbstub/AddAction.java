/*
 * Builds and runs the wizard that adds content to a database stub, choosing its first panel either
 * from the edit menu item that fired the action or from which kinds of content the parent panel
 * reports. When exactly one kind of content is present, that kind's add panel is used; otherwise a
 * generic add panel is shown. The query and table paths run a CheckActivityJob under a progress
 * dialog, which may swap the panel for an InterruptRuleWizardPanel when another activity holds the
 * proxy rule. The sequence and stored-procedure paths only initialise their panel in a plain job.
 * Any exception along the way shows an error dialog, and the wizard is not started.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Add action: picks the first wizard panel from the menu item that was used,
 * or from which kinds of content the stub has, optionally checks the current
 * proxy activity and initialises the panel, then runs the wizard.
 */
class AddAction extends AbstractDatabaseStubEditAction {
	private static final long serialVersionUID = 1L;

	/**
	 * The same icon path serves as the action's own icon and as the icon on the banners built
	 * below.
	 */
	public static final String ADD_ICON_PATH = "com/talnoro/ghTester/images/data_add.png";
	
	public AddAction(final DatabaseStubResource resource, final DatabaseStubPanel parent) {
		super(GHMessages.AddAction_add1, GeneralGUIUtils.getIcon(AddAction.ADD_ICON_PATH), resource, parent);
	}

	@Override
	public void actionPerformed(final ActionEvent paramActionEvent) {
	    // getParameters may throw, for example when the database is unbound. Such exceptions, like
	    // any later in this method, end in the error dialog at the bottom, and no wizard is run.
	    DbConnectionPoolParameters params = null;
		try {
	          params = getParameters();
            AbstractWizardPanel firstPanel = null;

            String title = GHMessages.AddAction_add2;

            // Each flag is true whenever the parent returns a non-null collection, even an empty
            // one. The flags only steer the choice when the event did not come from an edit menu
            // item.
            final boolean hasQueries    = parent.getQueries() != null;
            final boolean hasTables     = parent.getTables()   != null;
            final boolean hasSequences  = parent.getSequences() != null;
            final boolean hasStoredProcs = parent.getStoredProcedures() != null;

            final Object source = paramActionEvent.getSource();
            // A menu item names the kind directly and overrides the content flags. Only queries,
            // tables and sequences have cases here, so stored procedures are reached only through
            // the content flags.
            if (source instanceof DatabaseStubPopupMenu.EditMenuItem) {
                final DatabaseStubPopupMenu.EditMenuItem menu = (DatabaseStubPopupMenu.EditMenuItem) source;
                switch (menu.source) {
                    case QUERIES:
                        title = GHMessages.AddAction_addQuery;
                        firstPanel = setupAddQuery(params);
                        break;
                    case TABLES:
                        title = GHMessages.AddAction_addTable;
                        firstPanel = setupAddTable(params);
                        break;
                    case SEQUENCES:
                        title = GHMessages.AddAction_addSequence;
                        firstPanel = setupAddSequence(params);
                        break;
                    default:
                        break;
                }
            } else if (hasQueries && !hasTables && !hasSequences && !hasStoredProcs) {
                // Exactly one kind present selects that kind's panel. For example, flags
                // (queries=true, tables=false, sequences=false, procs=false) lead straight to
                // adding a query.
                title = GHMessages.AddAction_addQuery;
                firstPanel = setupAddQuery(params);
            } else if (hasSequences && !hasTables && !hasQueries && !hasStoredProcs) {
                title = GHMessages.AddAction_addSequence;
                firstPanel = setupAddSequence(params);
            } else if (hasTables && !hasQueries && !hasSequences && !hasStoredProcs) {
                title = GHMessages.AddAction_addTable;
				firstPanel = setupAddTable(params);
			} else if (hasStoredProcs && !hasTables && !hasQueries && !hasSequences) {
                title = GHMessages.AddAction_addStoredProceudre;
                firstPanel = setupAddStoredProcedure(params);
            } else {
                // No kinds, or two or more (for example queries and tables together), fall through
                // to the generic add panel headed by this banner.
                final BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
                builder.title(GHMessages.AddAction_add);
                builder.icon(GeneralGUIUtils.getIcon(AddAction.ADD_ICON_PATH));
                builder.text(GHMessages.AddAction_addContent);
                firstPanel = new AddWizardPanel(this.resource, params, builder, this); 
			}
			// runWizard clears the proxy-mode flag before the dialog opens, so the first
			// processing step sets the inactive rule afresh.
			runWizard(firstPanel, title);
			return;
		} catch ( final Exception e ) {
	        GeneralGUIUtils.showErrorWithTitle(e.getMessage(), GHMessages.AddAction_actionCancelled, parent);
			return;
		}
	}

    /**
     * Wraps the table panel in a CheckActivityJob, so that the proxy's current rule is checked and
     * the panel initialised before the wizard opens.
     */
    private AbstractWizardPanel setupAddTable( final DbConnectionPoolParameters params ) throws Exception {
        AbstractWizardPanel firstPanel;
        firstPanel = new AddTableWizardPanel( this.resource, params, this );
        final CheckActivityJob job = new CheckActivityJob( firstPanel );
        final ProgressDialogBuilder builder = new ProgressDialogBuilder(new JobInfo(job.getName(), job.getDescription(), GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
        builder.parent(GeneralGUIUtils.getWindowForParent(parent));
        builder.disableButton();
        builder.delays( 500, 2000 );
        final ProgressDialog progress = builder.build();
        progress.invokeAndWait(job);

        // The panel is read back from the job after the dialog call. It may be a replacement
        // InterruptRuleWizardPanel, or this call rethrows the exception the job stored, which
        // actionPerformed then reports.
        firstPanel = job.getPanel();
        return firstPanel;
    }

    /**
     * No activity check runs on this path. processInit's boolean result is not examined, and the
     * panel is returned as built.
     */
    private AbstractWizardPanel setupAddSequence( final DbConnectionPoolParameters params ) {
        AbstractWizardPanel firstPanel;
        final AddSequenceWizardPanel addPanel = new AddSequenceWizardPanel( this.resource, params, this );
        final Job initJob = new Job( GHMessages.AddAction_initializing1 )
        {
            @Override
            protected IStatus run(final IProgressMonitor monitor) {
                addPanel.processInit( new NullProgressMonitor() );
                return Status.OK_STATUS;
            }
        };
        final ProgressDialogBuilder builder = new ProgressDialogBuilder(new JobInfo(GHMessages.AddAction_initializing2, GHMessages.AddAction_checkingForExistingSequence, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
        builder.parent(GeneralGUIUtils.getWindowForParent(parent));
        builder.disableButton();
        builder.delays( 500, 2000 );
        final ProgressDialog progress = builder.build();
        progress.invokeAndWait( initJob );
        
        firstPanel = addPanel;
        return firstPanel;
    }

    /**
     * Mirrors setupAddSequence for stored procedures: the panel's init runs in a job with a
     * NullProgressMonitor, so the dialog gets no per-step progress from it.
     */
    private AbstractWizardPanel setupAddStoredProcedure( final DbConnectionPoolParameters params ) {
        AbstractWizardPanel firstPanel;
        final AddStoredProcedureWizardPanel addPanel = new AddStoredProcedureWizardPanel( this.resource, params, this );
        final Job initJob = new Job( GHMessages.AddAction_initializing3 )
        {
            @Override
            protected IStatus run(final IProgressMonitor monitor) {
                addPanel.processInit( new NullProgressMonitor() );
                return Status.OK_STATUS;
            }
        };
        final ProgressDialogBuilder builder = new ProgressDialogBuilder(new JobInfo(GHMessages.AddAction_initializing4, GHMessages.AddAction_checkingForExisting, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
        builder.parent(GeneralGUIUtils.getWindowForParent(parent));
        builder.disableButton();
        builder.delays( 500, 2000 );
        final ProgressDialog progress = builder.build();
        progress.invokeAndWait( initJob );
        
        firstPanel = addPanel;
        return firstPanel;
    }

    /**
     * Like setupAddTable, but the query panel carries its own banner and is checked through a
     * CheckActivityJob. As a result, an interrupting rule or a failed parameter lookup surfaces
     * here as the replacement panel or a rethrown exception.
     */
    private AbstractWizardPanel setupAddQuery( final DbConnectionPoolParameters params ) throws Exception {
        AbstractWizardPanel firstPanel;
        BannerPanel.BannerBuilder banner = new BannerPanel.BannerBuilder();
        banner.title(GHMessages.AddAction_addQuery);
        banner.icon(GeneralGUIUtils.getIcon(AddAction.ADD_ICON_PATH));
        banner.text(GHMessages.AddAction_addAQuery);
        firstPanel = new AddQueryWizardPanel(this.resource, params, banner, this);
        final CheckActivityJob job = new CheckActivityJob( firstPanel );
        final ProgressDialogBuilder builder = new ProgressDialogBuilder(new JobInfo(job.getName(), job.getDescription(), GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
        builder.parent(GeneralGUIUtils.getWindowForParent(parent));
        builder.disableButton();
        builder.delays( 500, 2000 );
        final ProgressDialog progress = builder.build();
        progress.invokeAndWait(job);

        firstPanel = job.getPanel();
        return firstPanel;
    }
	
}
