/*
 * Fills a combo box model with the choices for resolving one operation. A live-system entry comes
 * first, then the stubs found for the operation, then the database stubs that reference it.
 */
package com.talnoro.ghTester.run.ui;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.run.ExecutionUtils;

import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class DependencyResolutionListModel extends DefaultComboBoxModel {

    public DependencyResolutionListModel(Project project, MultiOperationReferenceContributor morc, String operationId) {
        // always first element
        addElement(new DependencyResolution(null, null, null));

        // get all stubs that might be dynamically related
        LinkedHashSet<String> opStubs = new LinkedHashSet<String>(ExecutionUtils.getStubsForOperationID(project, operationId));
        // Merging into a LinkedHashSet drops stubs reported by both sources while keeping the
        // order in which they were first found.
        opStubs.addAll(morc.getStubsForOperation(operationId));

        // then pick up all the operation stubs
        for (String stubId : opStubs) {
            addElement(new DependencyResolution(stubId, null, null));
        }

        // and finally any DB stubs
        IApplicationModel model = project.getApplicationModel();
        // Database stubs are taken from the operation's references in the application model, not
        // from the contributor.
        List<String> stubs = model.getReferencesOfType(operationId, "datbase_stub_resource");
        for (String stubId : stubs) {
            addElement(new DependencyResolution(stubId, null, null));
        }
    }

}
