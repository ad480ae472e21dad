/*
 * Extends the database connection pool parameters with a project tag store so that configuration
 * strings can have their project tags resolved. Both constructors run the superclass constructor
 * first and then build the store from the project.
 */
package com.talnoro.ghTester.project;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectDBConnectionPoolParameters extends DbConnectionPoolParameters {

	private final TagDataStore m_tagDataStore;

	public ProjectDBConnectionPoolParameters(Project project, String driverClass, String url, String user,
			Password password, String schema, String maxConnections) {
		super(driverClass, url, user, password, schema, maxConnections);
		m_tagDataStore = createTagStore(project);
	}

	public ProjectDBConnectionPoolParameters(final Project project, final Config config)
			throws InvalidPasswordException, UnknownAlgorithmException {
		super(config);
		m_tagDataStore = createTagStore(project);
	}

	/**
	 * Returns null when no project is given, which makes resolve hand back its input unchanged.
	 */
	private final TagDataStore createTagStore(Project project) {
		if (project != null) {
			return new ProjectTagDataStore(project);
		}
		return null;
	}

	/**
	 * Resolve the project tags in the given string.
	 * @param value A string which may refer to tags
	 * @return the string with its tags resolved, or the given string if a tag is not found
	 */
	protected String resolve(String value) {
		if (this.m_tagDataStore != null) {
			try {
				// A new replacer is built on each call; a null result keeps the original string,
				// and any other result is turned into text with String.valueOf.
				TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(this.m_tagDataStore);
				Object resolved = replacer.processTaggedString(value);
				return resolved == null ? value : String.valueOf(resolved);
			} catch (TagNotFoundException e) {
				// A missing tag is only logged at INFO level; control then falls through and
				// returns the original, unresolved value.
				Logger.getLogger(ProjectDBConnectionPoolParameters.class.getName()).log(Level.INFO, null, e);
			}
		}
		return value;
	}

}
