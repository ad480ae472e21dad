package com.talnoro.ghTester.commandline.command;

import com.talnoro.common.commandline.Console;
import com.talnoro.ghTester.commandline.api.Command;
import com.talnoro.ghTester.commandline.api.InvalidCommandSyntaxException;
import com.talnoro.ghTester.commandline.api.Services;
import com.talnoro.ghTester.commandline.option.OptionNames;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.results.model.ResultsReader;
import com.talnoro.ghTester.results.model.ResultsReaderFactory;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.progressmonitor.console.ConsoleProgressMonitor;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.ProgressProvider;

/**
 * Base of the commands that work on a results database. The database is the one the given project
 * (option {@code project}) names, unless the result database options name one; with no project the
 * command works on every project in that database.
 */
public abstract class AbstractResultsCommand implements Command {

	public static final String RESULT_DATABASE_DRIVER = "resultDatabaseDriver"; //$NON-NLS-1$
	public static final String RESULT_DATABASE_URL = "resultDatabaseURL"; //$NON-NLS-1$
	public static final String RESULT_DATABASE_USERNAME = "resultDatabaseUsername"; //$NON-NLS-1$
	public static final String RESULT_DATABASE_PASSWORD = "resultDatabasePassword"; //$NON-NLS-1$

	private Console m_console;
	private String m_projectId;
	private ResultsReader m_resultsReader;

	/**
	 * Reads the project and database options and opens the results reader.
	 *
	 * @throws InvalidCommandSyntaxException when neither a project nor a database URL is given
	 */
	@Override
	public Object invoke(Services services, String id, String[] args) throws Exception {
		m_console = services.getConsole();
		ProjectDefinition project = services.getOption(OptionNames.PROJECT.getName(), ProjectDefinition.class);
		String url = services.getOption(RESULT_DATABASE_URL, String.class);
		if (project == null && url == null) {
			throw new InvalidCommandSyntaxException("Give a project (--" + OptionNames.PROJECT.getName() + ") or a results database (--" + RESULT_DATABASE_URL + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		m_projectId = project == null ? null : project.getUUID();

		DataSource dataSource = project == null ? new BasicDataSource() : project.createDataSource();
		BasicDataSource db = (BasicDataSource) dataSource;
		db.setDriverClassLoader(DbConnectionFactory.getDriverClassLoader());
		if (url != null) {
			db.setUrl(url);
			String driver = services.getOption(RESULT_DATABASE_DRIVER, String.class);
			if (driver != null) {
				db.setDriverClassName(driver);
			}
			String user = services.getOption(RESULT_DATABASE_USERNAME, String.class);
			if (user != null) {
				db.setUsername(user);
			}
			String password = services.getOption(RESULT_DATABASE_PASSWORD, String.class);
			if (password != null) {
				db.setPassword(password);
			}
		}
		m_resultsReader = ResultsReaderFactory.getInstance().newInstance(dataSource);
		if (m_resultsReader == null) {
			m_console.println("No results database is configured."); //$NON-NLS-1$
		}
		return EXIT_OK;
	}

	/**
	 * @return the results reader, or null when no database driver is configured
	 */
	protected ResultsReader getResultsReader() {
		return m_resultsReader;
	}

	/**
	 * @return the UUID of the given project, or null when the command works on all projects
	 */
	protected String getProjectId() {
		return m_projectId;
	}

	protected Console getConsole() {
		return m_console;
	}

	/**
	 * Schedules a delete job with a monitor that reports its progress on the console. The caller
	 * joins the job.
	 */
	protected void deleteProgressMonitor(final Job job) {
		final ConsoleProgressMonitor monitor = new ConsoleProgressMonitor(m_console);
		Job.getJobManager().setProgressProvider(new ProgressProvider() {
			@Override
			public IProgressMonitor createMonitor(Job j) {
				return j == job ? monitor : new NullProgressMonitor();
			}
		});
		job.schedule();
	}
}
