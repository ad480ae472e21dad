/*
 * Creates a new physical resource of a given type and returns its id once the application model
 * reports it created. The launcher builds a default resource, registers an ITEM_CREATED listener
 * on the project's application model and adds the resource. It then waits up to five seconds for
 * the listener to report the new id before returning it. The finally block removes the listener
 * whether the call succeeds or fails.
 */
package com.talnoro.ghTester.utils;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.EditorLauncher;
import com.talnoro.utils.concurrent.FutureLatch;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EditorLaunchers {

    /**
     * Each call returns a new launcher bound to the given project.
     */
    public static EditorLauncher newPhysicalResourceEditorLauncher(Project project) {
        return new PhyisicalResourceEditorLauncher(project);
    }

    static class PhyisicalResourceEditorLauncher implements EditorLauncher{
        private final Project project;

        PhyisicalResourceEditorLauncher(Project project) {
            this.project = project;
        }

        @Override
        public String launchEditor(String type) throws IllegalArgumentException {

            // If the builder yields null, no listener is registered and null is returned.
            EditableResource r = ResourceViewerUtils.createResource(project, type, "default.descriptor").build(); //$NON-NLS-1$
            if (r!=null) {
                final FutureLatch<String> fl = new FutureLatch<String>();
                final IApplicationModelListener al = new IApplicationModelListener() {

                    @Override
                    public void applicationItemEvent(ApplicationModelEvent event) {
                        fl.event(event.getItem().getID());
                    }
                };
                try {
                    // The listener is registered before the resource is added, so the creation
                    // event cannot arrive before anything is listening.
                    project.getApplicationModel().addListener(al, EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CREATED), IApplicationModel.ALL_ITEMS);

                    IApplicationItem ret = DomainModelUtils.addPhysicalResource(project.getApplicationModel(), r);

                    String id = ret.getID();
                    try {
                        // A timeout only logs at INFO level; the id is returned either way.
                        if (!fl.waitFor(id, 5, TimeUnit.SECONDS)) {
                            Logger.getLogger(getClass().getName()).log(Level.INFO, "Resource " + id + " was not created within 5 seconds");  //$NON-NLS-1$//$NON-NLS-2$
                        }
                        return id;
                    } catch (InterruptedException e) {
                        // An interrupted wait prints the stack trace, and the method then returns
                        // null.
                        e.printStackTrace();
                    }
                } catch (ApplicationModelException e) {
                    // A model failure is shown to the user in an error dialog, and null is
                    // returned.
                    GeneralGUIUtils.showError(e.getMessage(), null);
                } finally {
                    project.getApplicationModel().removeListener(al);
                }

                return null;
            }
            return null;
        }
    }
}
