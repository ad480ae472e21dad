/*
 * Wraps a base adapter so that project objects are derived from the project path the base supplies
 * as a String. Requests chain through each other: a DataSource comes from a ProjectDefinition,
 * which comes from a Config loaded from the File, which comes from the path. Nothing is cached, so
 * each request rebuilds the chain.
 */
package com.talnoro.ghTester.commandline.option;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.GHTesterCore;
import com.talnoro.ghTester.commandline.api.IAdaptableFactory;
import com.talnoro.ghTester.commandline.api.InvalidCommandSyntaxException;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.utils.throwable.GHException;

import java.io.File;

import javax.sql.DataSource;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A factory that produces Projects (including all relevant association
 * objects), based on the supplied project path.
 *
 */
public class Project implements IAdaptableFactory {

	@Override
	public IAdaptable newInstance(final IAdaptable base) {
		return new IAdaptable() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public Object getAdapter(Class adapter) {
				try {
					// Checks run in order and the first type that is assignable from this class
					// wins, so asking for Object returns the File.
					if (adapter.isAssignableFrom(File.class)) {
						String path = (String) this.getAdapter(String.class);
						File file = new File(path);
						if (!file.isFile()) {
							// Fails early when the path names no regular file, such as a directory
							// or a missing path.
							throw new InvalidCommandSyntaxException("The project file (.ghp) could not be found at " + path);
						}
						return file;
					}
					if (adapter.isAssignableFrom(Config.class)) {
						SimpleXMLConfig projectConfig = new SimpleXMLConfig();
						projectConfig.loadFromFile(((File)this.getAdapter(File.class)).getPath());
						return projectConfig;
					}
					if (adapter.isAssignableFrom(com.talnoro.ghTester.project.core.Project.class)) {
						new GHTesterCore();
						// The project is built from the directory that holds the file, not from
						// the file itself.
						return new GHTesterProject(((File)this.getAdapter(File.class)).getParent());
					}
					if (adapter.isAssignableFrom(ProjectDefinition.class)) {
						return new ProjectDefinition((Config)this.getAdapter(Config.class));
					}
					if (adapter.isAssignableFrom(DataSource.class)) {
						return ((ProjectDefinition)this.getAdapter(ProjectDefinition.class)).createDataSource();
					}
					return base.getAdapter(adapter);
				} catch (GHException e) {
					throw new RuntimeException(e);
				} catch (ProjectException e) {
					throw new RuntimeException(e);
				}
			}
		};
	}
}
