/*
 * Builds the action node provider for a background run by creating a run profile resource from the
 * project, then turns test-data interleaving on only when more than one instance is configured.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.gui.ActionNodeProvider;
import com.talnoro.ghTester.gui.IterateActionParameter;
import com.talnoro.ghTester.gui.RunProfileResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagNotFoundException;

public class BackgroundRunTarget extends PerformanceRunTarget {

	public BackgroundRunTarget(String targetID, String name, SlaveDbAPI slaveDbAPI) {
		super(targetID, name, slaveDbAPI);
	}

	@Override
	public ActionNodeProvider getActionNodeProvider(Project project) {
		RunProfileResource rpr = createRunProfileResource(project, 2, 0L);
        IterateActionParameter properties = rpr.getIterateActionParameter();
        int instances;
        try {
            // A value that is not an int, or that names a missing tag, falls back to one instance,
            // which means no interleaving.
            instances = properties.getInstances().getInt( rpr.getTagDataStore() );
        }
        catch (NumberFormatException| TagNotFoundException e) {
            instances = 1;
        }

        // For example, 3 instances sets interleaving on, while 1, 0 or a negative count sets it
        // off.
        if ( instances > 1 ) {
            properties.setInterleaveTestData( true );
        }
        else {
            properties.setInterleaveTestData( false );
        }
		return rpr;
	}

}
