/*
 * Runs a slave process's first workspace, before it has any project. On open it starts an optional
 * pinger to the master and registers itself as a POST handler on the workspace HTTP server. It
 * then reports that server's URL to the event URL in an application-started event. A POST to
 * "openProject" goes through X_doOpenProject: it makes a fresh temp directory, downloads the
 * project's jars into it and writes the project file. openProject then closes this workspace and
 * opens a SlaveProjectWorkspace in its place. Each outcome goes back to the requester as a status
 * code: 200 on success, 511, 512 or 510 on failure.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.appfactory.APIException;
import com.talnoro.appfactory.http.HTTPEventAPI;
import com.talnoro.appfactory.messages.ApplicationStartedEvent;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.commandline.CmdLineConsole;
import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.commandline.ExecutionHistory;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.api.http.MasterAPI;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobModel;
import com.talnoro.ghTester.system.GHTester;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.webserver.POSTProcessor;
import com.talnoro.webserver.Reply;
import com.talnoro.webserver.RequestUtils;
import com.talnoro.webserver.URLUtils;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.palominolabs.http.url.UrlBuilder;
import com.predic8.membrane.core.http.Request;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.CharacterCodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * The workspace is built with no project. It serves as the POST handler for project opening and as
 * the pinger's failure callback.
 */
public class SlaveInitialProjectWorkspace extends ProjectWorkspace implements POSTProcessor, MCPinger.PingFailedCallback
{
	private final boolean m_projectOpened = false;
	private volatile Console m_systemConsole = null;
	/**
	 * A negative ID turns off both the pinger and the application-started event.
	 */
	private int m_processId = -1;
	private final String 	m_eventURL;
	private final String 	m_agentURL;
	private final int m_maxTaskPoolThreads;
	private MCPinger m_mcPinger;

	public SlaveInitialProjectWorkspace(int processId, String eventURL, String agentURL, int maxTaskPoolThreads)
	{
		super( null, true );
		m_processId = processId;
		m_eventURL  = eventURL;
		m_agentURL  = agentURL;
		m_maxTaskPoolThreads = maxTaskPoolThreads;

		// The pinger exists only when a process ID is given and a master URL can be derived from
		// the event URL. Otherwise m_mcPinger stays null, and doOpen and doClose skip it.
		if (processId >= 0)
		{
			String masterUrl = Slave.getMasterUrlString(eventURL);
			if(masterUrl != null)
			{
				m_mcPinger = new MCPinger(new MasterAPI(masterUrl), this);
			}
		}
	}

	/**
	 * Skips the pool only when parameters exist and their driver class is blank. With null
	 * parameters the pool is still requested.
	 */
	private void X_validateDbConnection(Project project) throws GHException
	{
		DbConnectionPoolParameters dbParams = project.getProjectDefinition().getDatabaseConnectionPoolParameters();
		if(dbParams != null && StringUtils.isBlank(dbParams.getDriverClass()))
		{
			return;
		}
		
		// The returned pool is discarded. The call runs so that any exception it throws stops
		// openProject before the slave workspace is built.
		project.getDbConnectionPool();
	}
	
	/**
	 * Synchronized, so two open requests cannot interleave. The schema provider cast throws
	 * ClassCastException if the provider is not HTTP-based, and X_doOpenProject turns that into a
	 * 510 reply.
	 */
	public synchronized void
	openProject( File projectFile, String projectResourceURL, String masterURL, String requireAllMessages, ObjectCommunicatorImpl.SecurityToken securityToken )
	throws ProjectException, GHException
	{		
		((HTTPSchemaProvider)StaticSchemaProvider.getSchemaProvider()).setURL(projectResourceURL);
		// This initial workspace closes before the slave workspace opens, so the two are never
		// open together.
		close();
		
		MasterAPI masterAPI = new MasterAPI(masterURL);
		// The console is set globally before the project is built, so later output goes to the
		// master controller.
		GHTester.setConsole(new MasterControllerConsole(masterAPI, m_agentURL, requireAllMessages));
		Project project = new SlaveProject(projectFile.getParent(), projectResourceURL);
		X_validateDbConnection(project);
		ExecutionHistory history = new ExecutionHistory();
		CmdLineProjectWorkspace ws = new SlaveProjectWorkspace(project, masterAPI, history, m_processId, m_eventURL, m_agentURL, m_maxTaskPoolThreads, securityToken);
		ws.open();
	}
	/**
	 * Stops the master pinger so that a closed workspace no longer pings.
	 */
	@Override
	protected void
	doClose()
	{
		if (m_mcPinger != null)
		{
			m_mcPinger.shutdown();
		}
	}

	@Override
	protected void
	doOpen() throws ProjectException
	{
		if (m_mcPinger != null)
		{
			m_mcPinger.start();
		}

		// Without a listening port and this POST handler, no openProject request could arrive, so
		// opening fails.
		if( getHttpServerPort() < 0 || !addPOSTProcessor( this ) )
		{
			throw new ProjectException( GHMessages.SlaveInitialProjectWorkspace_couldNotListenForOpenproject );
		}
		// The event gives this server's URL to the process at m_eventURL, which can then POST
		// openProject here.
		if( m_processId >= 0 && m_eventURL != null )
		{
			try
			{
				new HTTPEventAPI(m_eventURL).fireApplicationStarted(new ApplicationStartedEvent( m_processId, X_getHttpServerURL() ));
			}
			catch( APIException e )
			{
				throw new ProjectException(MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_couldNotSendApp, m_eventURL));
			}
			catch( GHException ex )
			{
				throw new ProjectException(MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_couldNotGenerate, ex.getMessage()));
			}
		}
	}

	/**
	 * Double-checked locking: m_systemConsole is volatile, so at most one CmdLineConsole is
	 * created and other threads see it fully built.
	 */
	@Override
	public Console
	getApplicationConsole()
	{
		if( m_systemConsole == null )
		{
			synchronized( this )
			{
				if( m_systemConsole == null )
				{
					m_systemConsole = new CmdLineConsole();
				}
			}
		}
		return m_systemConsole;
	}

	/**
	 * Called by the pinger when the master cannot be reached. The process exits with status 1
	 * unless the "swtags.location" system property is set, in which case nothing happens.
	 */
	public void pingFailed()
	{
		if (System.getProperty("swtags.location") == null)
		{
			getApplicationConsole().writeln(ConsoleEventFactory.error(GHMessages.SlaveInitialProjectWorkspace_failedToconnect));
			System.exit(1);
		}
	}

	@Override
	public boolean
	processPOSTRequest( Request request, byte[] body, Socket socket ) throws IOException
	{
		String req = request.getUri();
		// Drops the leading character, so "/openProject" becomes "openProject". A URI of length
		// one is left as is.
		if( req.length() > 1 )
		{
			req = req.substring( 1 );
		}
		if( req.equals( "openProject" ) )
		{
			X_doOpenProject( request, body, socket );
			return true;
		}
		// Returning false lets other POST processors handle the request.
		return false;
	}

	@Override
	public CompileContext createCompileContext()
	{
		throw new UnsupportedOperationException();
	}

	private String
	X_getTempProjectDirNamePrefix()
	{
		int lastColon = m_agentURL.lastIndexOf( ':' );
		return new StringBuilder( "ghs_repo_" ).append( m_agentURL.substring( lastColon + 1 ).replaceAll( "/", "_" ) ).append( "_" ).toString();
	}

	private void
	X_deletePreviousRepos( File rootTempDirectory )
	{
		// The prefix becomes the start of a regex that matches any name beginning with it, so
		// every earlier temp repo of this agent is selected.
		final Pattern p = Pattern.compile( X_getTempProjectDirNamePrefix() + ".*" );
		File toDelete[] = rootTempDirectory.listFiles( new FilenameFilter()
		{

			@Override
			public boolean
			accept( File dir, String name )
			{
				return p.matcher( name ).matches();
			}
		} );

		// A failed delete is logged and the loop goes on with the remaining entries.
		for( File f : toDelete )
		{
			try
			{
				FileUtilities.recursiveDelete( f );
				getApplicationConsole().writeln( ConsoleEventFactory.info( MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_deletedPrevious,f.getPath())));
			}
			catch( IOException ex )
			{
				getApplicationConsole().writeln( ConsoleEventFactory.error( ex ) );
			}
		}
	}

	/**
	 * Handles one openProject request in three stages: prepare the directory (511 on failure),
	 * write the project file (512), open the project (510). Each failure sends its reply and
	 * returns. Only full success replies 200.
	 */
	private void
	X_doOpenProject( Request request, byte[] body, Socket socket ) throws IOException
	{
		Map<String, String> params = URLUtils.parseURLParameters( body, RequestUtils.getContentTypeCharset(request) );
		String strMasterURL = URLUtils.unescapeURL( params.get( "masterURL" ) );
		String strProjectResourceURL = URLUtils.unescapeURL( params.get( "projectResourceURL" ) );
		String strProjectConfig = URLUtils.unescapeURL( params.get( "projectProfile" ) );
		String strProvideAllMsgs = params.get( "allMsgsRequired" );
		String securityTokenString = params.get( "securityToken" );
		ObjectCommunicatorImpl.SecurityToken securityToken;
		// The security token is optional; without it, null is passed to the slave workspace.
		if(securityTokenString != null)
		{
			securityToken = new ObjectCommunicatorImpl.SecurityToken(securityTokenString);
		}
		else
		{
			securityToken = null;
		}

		if( strProvideAllMsgs != null )
		{
			strProvideAllMsgs = URLUtils.unescapeURL( strProvideAllMsgs );
		}

		SimpleXMLConfig projectConfig = new SimpleXMLConfig();
		File tmpProjectDir = null;
		File projectFile = null;
		try
		{
			// Reserve a unique name via a temp file, then replace it with a directory of the same name
			tmpProjectDir = File.createTempFile( X_getTempProjectDirNamePrefix(), "" );
			File tempDir = tmpProjectDir.getParentFile();
			// Old repos are cleared while the reserved name has no file on disk, before mkdir.
			// This way the new directory cannot match the prefix and be deleted along with them.
			if( tmpProjectDir.delete() )
			{
				X_deletePreviousRepos( tempDir );
				if( tmpProjectDir.mkdir() )
				{
					try
					{
						X_createClassesFolder(socket, tmpProjectDir, strProjectResourceURL);
					}
					catch( IOException ex )
					{
						X_sendReply( socket, 511, ex.getMessage() );
						return;
					}
				}
				else
				{
					X_sendReply( socket, 511, MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_failedCreateDirectory, tmpProjectDir.getCanonicalPath() ));
					return;
				}
			}
			else
			{
				X_sendReply( socket, 511, MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_failedDelete, tmpProjectDir.getCanonicalPath() ));
				return;
			}
		}
		catch( IOException ex )
		{
			X_sendReply( socket, 511, MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_ioexception, ex.getMessage()));
			return;
		}

		// The profile comes from the "projectProfile" parameter. A parse error raises GHException
		// and gets a 512 reply.
		try
		{
			projectConfig.load( strProjectConfig );
			// The name comes from the profile, "proj" by default, plus ".ghp". For example,
			// "Orders" gives "Orders.ghp" in the temp directory.
			projectFile = new File( tmpProjectDir, projectConfig.getString( "name", "proj" ) + ".ghp" );
			try
			{
				String projectFilePath = projectFile.getCanonicalPath();
				String projectDirPath = tmpProjectDir.getCanonicalPath() + File.separator;
				// Adding the separator checks for a child of the directory, not just a shared
				// prefix. A name such as "../x" resolves outside the directory and is rejected
				// with 512.
				if( !projectFilePath.startsWith( projectDirPath ) )
				{
					throw new IOException( "Project file " + projectFilePath + " is not inside " + projectDirPath );
				}
				projectConfig.saveToFile( projectFilePath );
			}
			catch( IOException ex )
			{
				X_sendReply( socket, 512, MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_errWhileSavingProjIOException, ex.getMessage()));
				return;
			}
		}
		catch( GHException ex )
		{
			X_sendReply( socket, 512, MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_errWhileSavingProjGHException, ex.getMessage()));
			return;
		}

		// The open errors each get a 510 reply, with a message that depends on the exception type.
		try
		{
			openProject( projectFile, strProjectResourceURL, strMasterURL, strProvideAllMsgs, securityToken );
			X_sendReply( socket, 200, "" );
		}
		catch( ClassCastException ex )
		{
			X_sendReply( socket, 510, MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_failedToOpenProjectClassCast, ex.getMessage() ) );
		}
		catch( NumberFormatException ex )
		{
			X_sendReply( socket, 510, MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_failedToOpenProjNum, ex.getMessage() ) );
		}
		catch( ProjectException ex )
		{
			X_sendReply( socket, 510, MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_failedToOpen, ex.getMessage() ));
		}
		catch( GHException ex )
		{
			X_sendReply( socket, 510, "Failed to open project: " + ex.getMessage() );
		}
	}

	/**
	 * Fetches a list from projectResourceURL + "JarList?" and keeps only lines ending in ".jar".
	 * Each kept line is appended straight to projectResourceURL and downloaded into a new
	 * "Functions" folder. The folder and all copied files are marked for deletion when the JVM
	 * exits.
	 */
	private void X_createClassesFolder( final Socket socket, final File projectDir, final String projectResourceURL )throws IOException
	{
		String failure = null;
		try
		{
			File functionsFolder = new File(projectDir, "Functions");
			if(functionsFolder.mkdir())
			{
				functionsFolder.deleteOnExit();

				String sourceJarFilesRequestURL = projectResourceURL + "JarList?";

				HttpURLConnection connection = (HttpURLConnection)new URL(sourceJarFilesRequestURL).openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				InputStream is = connection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line;
				List<String> jarFilesURLS = new ArrayList<String>();
				while ((line = br.readLine()) != null)
				{
					if(line.endsWith(".jar"))
					{
						jarFilesURLS.add (projectResourceURL + line);
					}
				}
				br.close();
				connection.disconnect();

				// Counts successful copies only, so each local name gets a distinct suffix. For
				// example, two listed ".../a.jar" entries become "a_0.jar" and "a_1.jar".
				int jarCount = 0;
				for (String url : jarFilesURLS)
				{
						String name = FileUtilities.getFilenameWithoutExtension(url, "/");
						String extension = FileUtilities.getExtension(url);

						File classesFile = new File(functionsFolder, name + "_" + jarCount + "." + extension);
						// If the file already exists, that jar is skipped and the counter does not
						// advance.
						if(classesFile.createNewFile())
						{
							getApplicationConsole().writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_copying, url.toString())));
							classesFile.deleteOnExit();

							connection = (HttpURLConnection)new URL(url).openConnection();
							connection.setRequestMethod("GET");
							connection.connect();
							is = new BufferedInputStream(connection.getInputStream());
							OutputStream os = new BufferedOutputStream(new FileOutputStream(classesFile));
							FileUtilities.copy(is, os);
							getApplicationConsole().writeln(ConsoleEventFactory.info(GHMessages.SlaveInitialProjectWorkspace_copyCompleted));
							jarCount ++;
							is.close();
							os.close();
							connection.disconnect();
					}
				}
			}
			else
			{
				failure = MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_failedToCreateFunc, projectDir.getCanonicalPath() );
			}
		}
		catch(Exception e)
		{
			// Any download or file error is wrapped in an IOException naming the project
			// directory. X_doOpenProject replies 511 with its message.
			throw new IOException( MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_failedWhenCopying, projectDir.getCanonicalPath()), e );
		}
		// A mkdir failure is thrown here, outside the try, so the catch-all does not wrap it
		// again.
		if( failure != null )
		{
			throw new IOException( failure );
		}
	}

	/**
	 * Writes a Reply with the given status code and message to the requesting socket.
	 */
	private void X_sendReply( Socket socket, int code, String message ) throws IOException
	{
		Reply rep = new Reply( code, message );
		rep.send( socket.getOutputStream() );
	}

	/**
	 * The host comes from the "greenhat.net.httpbind" property when it is non-blank, encoded with
	 * IDNUtils; otherwise it is the local host name. When the port is not positive the host stays
	 * empty, and the URL is still built with that empty host.
	 */
	private String
	X_getHttpServerURL() throws GHException
	{
		int port = getHttpServerPort();
		String host = "";
		if( port > 0 )
		{
			String strHttpBind = System.getProperty( "greenhat.net.httpbind" );
			try
			{
				if (strHttpBind != null && !strHttpBind.trim().equals(""))
				{
					host = IDNUtils.encodeHost( strHttpBind );
				}
				else
				{
					host = InetAddress.getLocalHost().getHostName();
				}
			}
			catch( UnknownHostException ex )
			{
				throw new GHException( MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_couldNotGenerateURL, ex.getMessage()));
			}
		}

		try
		{
			return UrlBuilder.forHost("http", host, getHttpServerPort()).toUrlString();
		}
		catch( CharacterCodingException ex )
		{
			throw new GHException( MessageFormat.format(GHMessages.SlaveInitialProjectWorkspace_couldNotGenerateURL, ex.getMessage() ), ex );
		}
	}

	/**
	 * Returns a new model on each call. Jobs are kept unchanged, and add passes them straight to
	 * addInfo.
	 */
	@Override
	public JobModel<?> getJobModel()
	{
		return new JobModel<ILaunch>()
		{
			@Override
			protected ILaunch toJob(ILaunch info)
			{
				return info;
			}

			@Override
			public void add(ILaunch job)
			{
				addInfo(job);
			}

		};
	}
}
