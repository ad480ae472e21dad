package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.problems.ProblemsModel;
import com.talnoro.wizard.WizardContext;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A factory used to create resources from the data obtained from the Monitor View.
 */
public interface ResourceFactory {

	/**
	 * Creates resources from the data obtained from the monitor view.
	 * 
	 * @param context
	 *            the user interface input data
	 * @param problems
	 *            report generation problems
	 * @param monitor
	 *            a progress monitor
	 * @return a list of the IDs of the resources created during this save process
	 */
	List<String> create(WizardContext context, ProblemsModel problems, IProgressMonitor monitor);

	/**
	 * Supplies the name a factory gives to the resources it creates when nothing else names them.
	 */
	public static interface Hint {

		String name();
	}

}
