/*
 * Keeps probe resources in step with the physical resources of a project's application model. The
 * listener from newInstance handles created, removed and changed items of the physical types. A
 * created item whose type has probe types registered in ProbeManager gets one probe resource per
 * probe type, and a removed item loses its probes. A changed item has its name pushed through
 * DomainModelUtils. No model work is done inside the listener; it only schedules WorkspaceJobs,
 * and the rename job may in turn schedule a second job that renames the item's probes.
 */
package com.talnoro.ghTester.probe.model;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.licence.Product;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class PhysicalResourceRegistryFactory implements IApplicationModelListenerFactory {

    @Override
    public IApplicationModelListener newInstance(final IApplicationModel model, final Project project) {
        // Each listener closes over the project passed in here; the model used for removal comes
        // from the event instead.
        return new IApplicationModelListener() {

            @Override
            public void applicationItemEvent(final ApplicationModelEvent event) {
                // This shadows the model parameter, so removal acts on the model that raised the
                // event.
                IApplicationModel model = event.getSource();
                IApplicationItem item = event.getItem();

                switch (event.getType()) {
                    case ITEM_CREATED:
                        // Probes are created only when Product reports performance tests and
                        // ProbeManager has probe types for this item's type; removal below has no
                        // product check, so existing probes are still cleaned up.
                        if (Product.getProduct().hasPerformanceTests() && isProbeContainerType(item)) {
                            List<String> types = ProbeManager.getInstance().getProbeIDsForResourceType(item.getType());
                            // An empty list means no probe types are registered for the item's
                            // type, so no job is scheduled.
                            if (!types.isEmpty()) {
                                String id = item.getID();
                                new CreateProbesJob(id, types, project).schedule();
                            }
                        }
                        break;

                    case ITEM_REMOVED:
                        if (isProbeContainerType(item)) {
                            // The probe IDs are looked up now, from the removed item's ID, so the
                            // job only has to remove items by ID.
                            List<String> ids = ProbeResourceUtils.getProbeIDsForPhysicalResource(project, item.getID());
                            if (!ids.isEmpty()) {
                                new RemoveProbesJob(ids, model).schedule();
                            }
                        }
                        break;

                    case ITEM_CHANGED:
                        // Scheduled for every changed item of a supported type; the job itself
                        // skips probe resources and decides whether the item's probes need
                        // renaming.
                        new UpdatePhysicalResourceNameJob(project, item).schedule();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * True when the item's type is a key of ProbeManager's probe map, meaning at least one probe
     * type was registered for it.
     */
    private static boolean isProbeContainerType(IApplicationItem item) {
        return ProbeManager.getInstance().getResourceTypesWithProbes().contains(item.getType());
    }

    @Override
    public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
        // Only these three event types reach applicationItemEvent; the default branch there
        // handles anything else.
        return EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CREATED, ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED, ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED);
    }

    @Override
    public Collection<String> supportedItems() {
        // Limits the listener to items whose types are the domain model's physical types.
        return DomainModelManager.getInstance().getPhysicalTypes();
    }

    /**
     * Creates a {@link ProbeResource} of each supported probe for the specified resource.
     */
    private static final class CreateProbesJob extends WorkspaceJob {
        private final String m_id;
        private final List<String> m_types;
        private final Project m_project;

        private CreateProbesJob(String id, List<String> types, Project project) {
            super(GHMessages.PhysicalResourceRegistryFactory_createProbe);
            m_id = id;
            m_types = types;
            m_project = project;
        }

        @Override
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
            // The model is fetched when the job runs, not when it was scheduled.
            IApplicationModel model = m_project.getApplicationModel();
            for (String type : m_types) {
                try {
                    // Each probe type ID gives one ProbeResource tied to the physical resource
                    // m_id, which is then added to the model as a physical resource.
                    ProbeResource r = ProbeResourceUtils.createProbeResource(m_project, m_id, type, true);
                    DomainModelUtils.addPhysicalResource(model, r);
                } catch (ApplicationModelException e) {
                    // failures are ignored; remaining probe types are still created
                }
            }
            // OK is returned however many creations failed.
            return Status.OK_STATUS;
        }
    }

    /**
     * Removes probes matching the specified IDs.
     */
    private static final class RemoveProbesJob extends WorkspaceJob {
        private final List<String> m_ids;
        private final IApplicationModel m_model;

        private RemoveProbesJob(List<String> ids, IApplicationModel model) {
            super(GHMessages.PhysicalResourceRegistryFactory_deleteProbe);
            m_ids = ids;
            m_model = model;
        }

        @Override
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
            for (String probeID : m_ids) {
                try {
                    // Probes are removed one at a time by ID, in the order the IDs were listed.
                    m_model.removeItem(probeID);
                } catch (ApplicationModelException e) {
                    // failures are ignored; remaining probes are still removed
                }
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * Performs the update of a physical resource name. If the name was not updated and the resource type
     * supports probes, the names of the associated probes are updated.
     */
    private static final class UpdatePhysicalResourceNameJob extends WorkspaceJob {
        private static final String ERROR_TEMPLATE = GHMessages.PhysicalResourceRegistryFactory_couldNotRename;

        private final Project m_project;
        private final IApplicationItem m_item;

        private UpdatePhysicalResourceNameJob(Project project, IApplicationItem item) {
            super(GHMessages.PhysicalResourceRegistryFactory_updatePhysicalRes);
            this.m_project = project;
            this.m_item = item;
        }

        @Override
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
            IApplicationModel model = m_project.getApplicationModel();
            try {
                // The order of the checks matters: probe resources are skipped first, so
                // updatePhysicalResourceName is never called for them. The follow-up job is
                // scheduled only when that call returns false and the item's type has probes
                // registered.
                if (!ProbeResource.TEMPLATE_TYPE.equals(m_item.getType()) && !DomainModelUtils.updatePhysicalResourceName(model, m_item) && isProbeContainerType(m_item)) {
                    // the renamed resource type supports probes, so rename its associated probes as well
                    new UpdateAssociatedProbeNameJob(m_project, m_item).schedule();
                }
            } catch (ApplicationModelException e) {
                // A failed rename is logged as a warning, with the template formatted from the
                // item's name, and the job still returns OK.
                Logger.getLogger(UpdateAssociatedProbeNameJob.class.getName()).log(Level.WARNING, String.format(ERROR_TEMPLATE, m_item.getName()), e);
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * Updates the name of all probes associated with a physical resource.
     */
    private static final class UpdateAssociatedProbeNameJob extends WorkspaceJob {
        /**
         * Formatted with the ID of the probe that could not be renamed.
         */
        private static final String ERROR_TEMPLATE = GHMessages.PhysicalResourceRegistryFactory_coundNotLocateProbeRes;
        private final Project m_project;
        private final IApplicationItem m_item;

        private UpdateAssociatedProbeNameJob(Project project, IApplicationItem item) {
            super(GHMessages.PhysicalResourceRegistryFactory_updateAssociated);
            m_project = project;
            m_item = item;
        }

        @Override
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
            IApplicationModel model = m_project.getApplicationModel();
            // Probe IDs are looked up when the job runs, so probes added or removed since it was
            // scheduled are taken into account.
            for (String probeId : ProbeResourceUtils.getProbeIDsForPhysicalResource(m_project, m_item.getID())) {
                try {
                    // Each probe is fetched by ID and renamed through the same call used for
                    // physical resources; a failure is logged and the loop goes on to the next
                    // probe.
                    DomainModelUtils.updatePhysicalResourceName(model, model.getItem(probeId));
                } catch (ApplicationModelException e) {
                    Logger.getLogger(UpdateAssociatedProbeNameJob.class.getName()).log(Level.WARNING, String.format(ERROR_TEMPLATE, probeId), e);
                }
            }
            return Status.OK_STATUS;
        }
    }
}
