/*
 * Starts a command-line tool that lets the user pick a project and a testable resource, and always
 * tries to end with an exit code. Unless a -batch argument is present, main first offers the
 * arguments over a socket to an instance that is already running. Certain replies from that
 * instance end the process at once. Otherwise the arguments are parsed and, on the Swing event
 * thread, one of three things runs. A batch wizard writes a results file, or a properties file is
 * rebuilt from the project and resource it names, or a dialog lets the user choose and the choice
 * is written back. Each branch calls System.exit with its own code.
 */
package com.talnoro.ghTester.mercury.resourceselection;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.mercury.resourceselection.QCFileUtilities.QCPropertiesFile;
import com.talnoro.ghTester.mercury.resourceselection.batch.BatchSelectWizard;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.socket.Client;
import com.talnoro.ghTester.socket.SimpleClient;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.utils.CommandLineArguments;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.BannerPanel.BannerBuilder;
import com.talnoro.utils.genericGUI.CompletenessDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

public class ResourceSelectorApplication
{

	public static void main( final String[] args )
	{
		try
		{
			X_initialise();

			// in batch mode the arguments are not handed to a running instance.
			if ( !quickBatchCheck( args ) ) {
				X_deferArgumentsToRunningInsance( args );
			}

			PlatformUI.initialiseLookAndFeel();
			try
			{
				// The first list gives value-less flags and the second gives options that take a
				// value, such as the results path read later with getOption("path", null).
				final CommandLineArguments cla = new CommandLineArguments( args, Arrays.asList( "showHistory", "batch" ), Arrays.asList( "project", "openResource", "resourceDisplayName", "path" ) );

				// invokeAndWait holds the main thread until run finishes; each branch of run calls
				// System.exit, so on the normal path control never comes back here.
				SwingUtilities.invokeAndWait( new Runnable() {
					@Override
					public void run()
					{
						if ( cla.hasFlag( "batch" ) )
						{
							// Batch mode exits before any properties file is loaded.
							System.exit( X_batchProcess( cla.getOption( "path", null ) ) );
						}
						QCPropertiesFile props = null;
						try {
							props = QCFileUtilities.loadProperties( cla );
						} catch (Exception e) {
							// The rethrow reaches main as an InvocationTargetException, and the
							// outer catch turns it into exit code RETVAL_UNEXPECTED.
							throw GeneralUtils.rethrow(e);
						}

						if ( cla.hasFlag( "refresh" ) ) {
							System.exit( X_refresh( props));
						} else {
							System.exit( X_getUserInput( props ) );
						}
					}
				} );
			}
			catch ( final InterruptedException e )
			{
				// The interrupt flag is restored, and main then returns without calling
				// System.exit.
				Thread.currentThread().interrupt();
			}
			catch ( final InvocationTargetException e )
			{
				throw GeneralUtils.rethrow( e );
			}
		}
		catch ( final Throwable e )
		{
			// Any failure, including one rethrown from the event thread, ends the process with
			// RETVAL_UNEXPECTED.
			System.exit( QCConstants.RETVAL_UNEXPECTED );
		}
	}

	/**
	 * Scans the raw arguments before any parsing and matches only a whole argument, ignoring case:
	 * "-BATCH" counts, but "-batch=x" and "batch" do not.
	 */
	private static boolean quickBatchCheck( final String[] args )
	{
		final String batchFlag = "-batch";

		for ( final String s : args )
		{
			if ( s.equalsIgnoreCase( batchFlag ) )
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the batch wizard's exit code, or QC_RETVAL_BATCH_RESULTS_INVALID when the results
	 * file cannot be created or written. A null path makes the File constructor throw
	 * NullPointerException, which ends in exit code RETVAL_UNEXPECTED.
	 */
	protected static int X_batchProcess( final String resultsPath )
	{
		final File file = new File( resultsPath );
		// A failed create is ignored here; the exists and canWrite test below decides whether the
		// wizard runs.
		if ( !file.exists() )
		{
			try
			{
				file.createNewFile();
			}
			catch ( IOException | SecurityException e )
			{
				// TODO: log to console.
			}
		}

		if ( file.exists() && file.canWrite() )
		{
			final BatchSelectWizard wiz = new BatchSelectWizard( file );
			wiz.setVisible( true );

			return wiz.getExitCode();
		}

		return QCConstants.QC_RETVAL_BATCH_RESULTS_INVALID;
	}

	/**
	 * Reads the port from a file in the profile directory, connects and sends all arguments. A
	 * reply of one of the three codes below ends the process with that code. Any other reply, a
	 * failed connect or an exception lets this instance go on and open its own window.
	 */
	private static void X_deferArgumentsToRunningInsance( final String[] args )
	{
		try
		{
			final File portFile = new File( GeneralUtils.getProfilePath(), ".ghTesterPort" );
			final Client client = new SimpleClient( portFile );
			if( client.connect() && client.send( args ) ) {
				// We meant to instruct an existing instance of GHTester to open something.  If that worked then we expect to get back a response 
				// which indicates whether we should exit.
				int responseCode = client.getResponse();
				// The cases fall through on purpose, so these three codes all exit with the code that
				// was received.
				switch(responseCode) {
				case QCConstants.QC_RETVAL_PROCESSED_OK: // alles OK
				case QCConstants.QC_RETVAL_CANCELLED: // user terminated without selection
				case QCConstants.QC_RETVAL_INVALID_RESOURCE_FOR_REFRESH: // invalid properties
					System.exit(responseCode); 
				default: // Unknown or other response codes indicate we ought to proceed
					break;
				}
			}
			
			// Reached only when the process did not exit, whether or not connect succeeded.
			client.close();
		}
		catch ( final Exception e )
		{
			// silently swallow errors, GHT may be running on the same machine but somewhere entirely unbeknownst to us 
			// (say different user profile) in which case this will fail silently.
		}
	}

	private static void X_initialise()
	{
		UserProfile.getInstance();
	}

	/**
	 * Builds the selection dialog, wires the panel in as the part whose completeness the dialog
	 * tracks, and preloads a selection from the properties. If the dialog was not cancelled, the
	 * chosen project and resource are written through QCFileUtilities.refresh and the panel state
	 * is saved, returning 0. If it was cancelled, 1 is returned.
	 */
	private static int X_getUserInput( final QCPropertiesFile props )
	{
		final CompletenessDialog dialog = new CompletenessDialog( null, GHMessages.ResourceSelectorApplication_resSelection );
		final ResourceSelectionPanel panel = new ResourceSelectionPanel();

		dialog.setIconImage( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/RIT_48.png" ).getImage() );
		final JPanel mainPanel = new JPanel( new BorderLayout() );
		mainPanel.add( panel, BorderLayout.CENTER );
		dialog.setContentComponent( mainPanel );
		dialog.showHelpButton( false );

		dialog.setBannerBuilder( X_getBannerHelper() );

		dialog.registerCompleteableComponent( new ResourceSelectionPanel.SelectionContribution( panel ) );

		X_load( dialog, props, panel );

		dialog.pack();
		// setSize replaces the size pack chose, so a 1920x1080 screen gives a 960x540 dialog,
		// which is then centred.
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		dialog.setSize( screenSize.width / 2, screenSize.height / 2 );
		GeneralGUIUtils.centreOnScreen( dialog );

		dialog.setVisible( true );
		if ( !dialog.wasCancelled() )
		{
			QCFileUtilities.refresh( props, panel.getSelectedProject(), panel.getSelectedTestableResource() );
			panel.saveState();
			return 0;
		}

		return 1;
	}

	private static BannerBuilder X_getBannerHelper()
	{
		final BannerBuilder b = new BannerBuilder();

		b.title( GHMessages.ResourceSelectorApplication_testableRes );
		b.text( GHMessages.ResourceSelectorApplication_selectRITProject );
		b.iconPath( "com/talnoro/ghTester/images/RIT_48.png" );
		return b;
	}

	/**
	 * A project path from the properties wins only if it is non-empty and the panel accepts it.
	 * Otherwise the stored default project and previous resource are used. Any exception thrown
	 * while choosing is reported in an error dialog over parent rather than passed on.
	 */
	private static void X_load( final Component parent, final QCPropertiesFile props, final ResourceSelectionPanel panel )
	{
		try
		{
			if ( StringUtils.isNotEmpty( props.propsProjectPath ) && panel.setSelectedProjectPath( props.propsProjectPath ) )
			{

				// Resource selection is queued on the event thread, so it runs only after the
				// current task, the dialog setup, has yielded.
				SwingUtilities.invokeLater( new Runnable()
				{

					@Override
					public void run()
					{
						try
						{
							boolean succeeded = false;
							// A resource ID takes priority over a display path. If neither is set,
							// succeeded stays false and the error below is shown.
							if ( props.propsResourceID != null )
							{
								succeeded = panel.setSelectedResourceID( props.propsResourceID );
							}
							else if ( props.propsResourcePath != null )
							{
								succeeded = panel.setSelectedResourceDisplayPath( props.propsResourcePath );
							}

							if ( !succeeded )
							{
								GeneralGUIUtils.showError( MessageFormat.format( GHMessages.ResourceSelectorApplication_unableToSelectTest, props.propsResourcePath == null ? props.propsResourceID : props.propsResourcePath ), parent );
							}

						}
						catch ( final ApplicationModelException e )
						{
							GeneralGUIUtils.showError( MessageFormat.format( GHMessages.ResourceSelectorApplication_failedTrying, e.getMessage() ), parent );
						}
					}
				} );

				// Returning here skips the defaults, so they are used only when the named project
				// could not be set.
				return;
			}

			X_loadDefaults( parent, panel, props.defaultProject, props.previousResource );

		}
		catch ( final Exception e )
		{
			GeneralGUIUtils.showError( MessageFormat.format( GHMessages.ResourceSelectorApplication_unableToLoadProect, e.getMessage() ), parent );
		}
	}

	/**
	 * Selects the default project without checking the result. A resource path is applied only if
	 * it is non-blank, so "  " is skipped, and then only its parent is selected, again from a
	 * queued event-thread task.
	 */
	private static void X_loadDefaults( final Component parent, final ResourceSelectionPanel panel, final String defaultProject, final String defaultResourcePath )
	{
		panel.setSelectedProjectPath( defaultProject );

		if ( defaultResourcePath != null && defaultResourcePath.trim().length() > 0 )
		{
			SwingUtilities.invokeLater( new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						panel.setSelectedResourceParentDisplayPath( defaultResourcePath );
					}
					catch ( final ApplicationModelException e )
					{
						GeneralGUIUtils.showError( MessageFormat.format( GHMessages.ResourceSelectorApplication_unableToLoadDefaultProject, e.getMessage() ), parent );
					}
				}
			} );
		}
	}

	/**
	 * regenerates the properties file
	 */
	private static int X_refresh( final QCPropertiesFile props )
	{
		try {
			// A null project path makes the File constructor throw, which the catch below turns
			// into 203.
			final Project project = ResourceSelectionPanel.X_loadProject(ConnectionProfile.forPath(new File(props.propsProjectPath)));
			IApplicationItem item = null;
			// As in X_load, the ID is tried first and the display path only when there is no ID.
			// The path lookup searches only the Executables items and needs a single match.
			if (props.propsResourceID != null) {
				item = project.getApplicationModel().getItem(props.propsResourceID);
			} else if (props.propsResourcePath != null) {
				item = ApplicationModelUtils.getSingleMatchedItem(project.getApplicationModel(), ApplicationModelUtils.Executables, props.propsResourcePath);
			}
			if (item == null) {
				// Both a missing item and any exception return 203, while success returns 0.
				return 203;
			}
			
			QCFileUtilities.refresh(props, project, item);
			return 0;
		} catch (final Exception e) {
			System.err.println("Unable to refresh configuration files: " + e);
		}
		return 203;
	}

}
