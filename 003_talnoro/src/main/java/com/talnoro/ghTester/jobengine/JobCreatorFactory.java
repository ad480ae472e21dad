/*
 * Looks an application item up in the model by its GUID, reads its type and compares it with three
 * item type names. Every path ends in a JobCreationException whose message is formatted with that
 * type, so callers must be ready to catch it.
 */
package com.talnoro.ghTester.jobengine;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.jobs.ILaunch;

import java.text.MessageFormat;

public class JobCreatorFactory {
	public static ILaunch buildJobCreator(IApplicationModel model, String guid) throws JobCreationException {
		IApplicationItem item  = model.getItem(guid);
		String type = item.getType();
		
		// The item's path is printed to standard output before its type is examined, on every
		// call.
		System.out.println("Path: " + ApplicationModelPathUtils.getPathForItem(item, model));
		
		// no creator is built for any item type, so every type ends in the exception below
		if ("com.talnoro.ghTester.gui.TestDefinition".equals(type)) {
		} else if ("com.talnoro.ghTester.gui.TestSuiteResource".equals(type)) {
		} else if ("com.talnoro.ghTester.gui.PerformanceTestResource".equals(type)) {
		}
		
		// The message pattern from GHMessages receives the item's type as its argument {0}.
		throw new JobCreationException(MessageFormat.format(GHMessages.JobCreatorFactory_couldNotBuild, item.getType()));
	}
}
