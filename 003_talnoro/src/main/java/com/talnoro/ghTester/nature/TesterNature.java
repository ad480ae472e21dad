/*
 * Ties the application model builder to a project. install adds the nature id to the project's
 * description, and Eclipse then calls configure, which appends the builder to the build spec
 * unless it is already there. deconfigure removes every command for that builder. setProject must
 * be called before configure or deconfigure, because both read m_project.
 */
package com.talnoro.ghTester.nature;

import com.talnoro.ghTester.applicationmodel.builder.ApplicationModelBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The nature of the workspace project that holds a tester project. Configuring it adds the
 * application model builder, which keeps the resources' metadata markers up to date.
 */
public class TesterNature implements IProjectNature {

	public static final String NATURE_ID = "com.talnoro.ghTester.testerNature"; //$NON-NLS-1$

	private IProject m_project;

	/**
	 * Gives the project this nature, and so its builder, unless it has it already.
	 */
	public static void install(IProject project) throws CoreException {
		// The description is a working copy, so the change takes effect only once it is written
		// back with setDescription.
		IProjectDescription description = project.getDescription();
		if (!description.hasNature(NATURE_ID)) {
			List<String> natures = new ArrayList<>(Arrays.asList(description.getNatureIds()));
			natures.add(NATURE_ID);
			description.setNatureIds(natures.toArray(new String[natures.size()]));
			project.setDescription(description, null);
		}
	}

	@Override
	public void configure() throws CoreException {
		IProjectDescription description = m_project.getDescription();
		// Returning early keeps a second builder command out of the spec and avoids rewriting the
		// description.
		for (ICommand command : description.getBuildSpec()) {
			if (ApplicationModelBuilder.BUILDER_ID.equals(command.getBuilderName())) {
				return;
			}
		}
		List<ICommand> commands = new ArrayList<>(Arrays.asList(description.getBuildSpec()));
		// The new command is appended to the end of the spec, so this builder runs after any
		// builders the project already has.
		ICommand command = description.newCommand();
		command.setBuilderName(ApplicationModelBuilder.BUILDER_ID);
		commands.add(command);
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		m_project.setDescription(description, null);
	}

	@Override
	public void deconfigure() throws CoreException {
		IProjectDescription description = m_project.getDescription();
		List<ICommand> commands = new ArrayList<>(Arrays.asList(description.getBuildSpec()));
		// removeIf reports whether anything was removed, so the description is written back only
		// when it actually changed.
		if (commands.removeIf(c -> ApplicationModelBuilder.BUILDER_ID.equals(c.getBuilderName()))) {
			description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
			m_project.setDescription(description, null);
		}
	}

	@Override
	public IProject getProject() {
		return m_project;
	}

	@Override
	public void setProject(IProject project) {
		m_project = project;
	}
}
