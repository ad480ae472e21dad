/*
 * Resolves logical application-model items to their physical bindings, fetches runtime instances
 * or resources for them, and names physical resources added to the model. A logical ID maps to a
 * physical ID directly when its item type is self-binding in DomainModelManager; otherwise the
 * environment's binding supplies it. The physical ID then goes to a Manager, or to a cluster's
 * interface when ClusterCache reports the ID as a cluster. Lookups return null when nothing is
 * bound.
 */
package com.talnoro.ghTester.domainmodel.utils;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.cluster.runtime.ClusterCache;
import com.talnoro.ghTester.cluster.runtime.MemberResolverManagerAdapter;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.probe.model.ProbeResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.management.Manager;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DomainModelUtils {

    private DomainModelUtils() {
        super();
    }

    public static <T> T getInstanceForPhysical(Manager<T> manager, String physicalID) {
        // Any exception from the manager is logged at INFO and turned into null, so a failed
        // lookup and a missing instance look the same to callers.
        try {
            return manager.getInstance(physicalID);
        } catch (Exception e) {
            Logger.getLogger(DomainModelUtils.class.getName()).log(Level.INFO, null, e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> X_getType(Manager<T> manager) {
        try {
            // Reads the declared return type of the public getInstance(String) on the manager's
            // runtime class; the result is null if no such method is found. The cast is unchecked.
            Method m = manager.getClass().getMethod("getInstance", String.class);
            return (Class<T>) m.getReturnType();
        } catch (NoSuchMethodException e) {
             return null;
        }
    }

    public static <T> T getInstanceForLogical(Manager<T> manager, String logicalID, Environment env, IApplicationModel model) {
        try {
            // A runtime exception anywhere in this resolution is logged at WARNING and then
            // rethrown.
            String physicalBinding = getPhysicalID(logicalID, env, model);

            if (physicalBinding != null) {

                final ClusterCache cc = ClusterCache.getInstance();

                // The cluster check comes first, so a clustered ID gets an interface built from
                // the manager's reflected type and a member resolver instead of a single instance.
                if (cc.isCluster(physicalBinding)) {
                    return cc.getCluster(physicalBinding, model).getInterface(X_getType(manager), MemberResolverManagerAdapter.create(manager));
                }

                return getInstanceForPhysical(manager, physicalBinding);
            }
            // When nothing is bound, a message is logged and null is returned.
            X_logUnboundResourceMessage(logicalID, env, model);
            return null;
        } catch (RuntimeException ex) {
            Logger.getLogger(DomainModelUtils.class.getName()).log(Level.WARNING, ex.getMessage(), ex);
            throw ex;
        }

    }

    private static void X_logUnboundResourceMessage(String logicalID, Environment env, IApplicationModel model) {
        String msg;
        // A known item is reported by name together with the environment name, which is null
        // without an environment; an unknown ID is reported as the raw ID.
        if (model.containsItem(logicalID)) {
            String name = ApplicationModelPathUtils.getNameForID(logicalID, model);
            msg = MessageFormat.format(GHMessages.DomainModelUtils_noPhysicalBinding, name, env == null? null : env.getName());
        } else {
            msg = MessageFormat.format(GHMessages.DomainModelUtils_unknownId, logicalID);
        }
        Logger.getLogger(DomainModelUtils.class.getName()).log(Level.INFO, msg);
    }

    private static String getPhysicalID(String logicalID, Environment env, IApplicationModel model) {
        String physicalBinding;
        // For a self-binding item type, the logical ID is also the physical ID, and the
        // environment is not consulted.
        if (DomainModelManager.getInstance().isSelfBinding(model.getItemType(logicalID))) {
            physicalBinding = logicalID;
        } else {
            physicalBinding = EnvironmentUtils.getPhysicalBinding(logicalID, env);
        }
        return physicalBinding;
    }

    public static EditableResource getPhysicalResource(String logicalID, Environment env, IApplicationModel model) {
        String physicalID = getPhysicalID(logicalID, env, model);
        // A null physical ID gives null without a model lookup.
        return physicalID == null ? null : model.getEditableResource(physicalID);
    }

    public static EditableResource getPhysicalResource(String resourceID, Project project) {
        // Resolves against the project's current environment and application model.
        return getPhysicalResource(resourceID, project.getEnvironmentRegistry().getEnvironment(), project.getApplicationModel());
    }

    public static IApplicationItem getPhysicalItem(String logicalID, Environment env, IApplicationModel model) {
        String physicalID = getPhysicalID(logicalID, env, model);
        return physicalID == null ? null : model.getItem(physicalID);
    }

    public static IApplicationItem getPhysicalItem(String logicalTransID, Project project) {
        return getPhysicalItem(logicalTransID, project.getEnvironmentRegistry().getEnvironment(), project.getApplicationModel());
    }

	public static boolean updatePhysicalResourceName( IApplicationModel model, IApplicationItem item ) throws ApplicationModelException {

		// The resource's current display name, truncated, is compared with the saved item name.
		String currentConfiguration = getPhysicalResourceName( model.getEditableResource( item.getID() ) );
		String savedName = item.getName();
		// Strips one trailing " (n)" suffix before comparing. Example: an item saved as "Queue
		// (2)" whose resource now displays "Queue" is left alone and returns false. If the
		// resource displays "Queue2", the item is renamed to "Queue2" and the method returns true.
		savedName = savedName.replaceFirst( "\\s\\(\\d+\\)$", "" ); //$NON-NLS-1$ //$NON-NLS-2$
		if( !savedName.equals( currentConfiguration ) ) {
			model.renameItem( item.getID(), currentConfiguration );
			return true;
		}
		return false;
	}

    public static IApplicationItem addPhysicalResource( IApplicationModel model, EditableResource r ) throws ApplicationModelException {
    	// New physical resources always go under the physical root.
    	String rootId = ApplicationModelRoot.PHYSICAL.getRootID();

		String name = getPhysicalResourceName( r );

        return model.addItem( rootId, name, r );
    }

	public static String getPhysicalResourceName( EditableResource r ) {
		String name = EditableResourceUtils.getDisplayDescription(r);

        // Probe resources may use 128 characters and all other resources 64. Example: a
        // 100-character description of a non-probe resource keeps its first 64 characters.
        int limit = (r instanceof ProbeResource) ? 128 : 64;
        if (name.length() > limit ) {
            name = name.substring(0, limit);
        }
		return name;
	}
}
