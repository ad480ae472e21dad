/*
 * Turns a stored sub-resource reference into the log file definition it points at. The reference
 * names a logical component by resource id and a monitor inside it by the first sub-resource id.
 * getResource looks both up through the application model, so setApplicationModel must run before
 * resolve or getDisplayName; load does this for you. save and load persist only the reference, and
 * equality and hashing use that reference alone.
 */
package com.talnoro.ghTester.filemonitor.config;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigUtils;
import com.talnoro.config.XMLObject;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.SubResourceRef;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponent;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFileBeanResolver {

    /**
     * Not part of equality and marked transient, so a recreated resolver has no model until one is
     * set again, as load does.
     */
    private transient IApplicationModel applicationModel;
    private final SubResourceRef ref;

    /**
     * Rejecting null here gives every later lookup an id to work with, since ref is final.
     */
    public LogFileBeanResolver(SubResourceRef ref) {
        if (ref == null) throw new IllegalArgumentException("ref == null");
        this.ref = ref;
    }

    /**
     * Compares only the reference, matching hashCode, so two resolvers pointing at the same
     * monitor are equal even if they hold different application models.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LogFileBeanResolver other = (LogFileBeanResolver) obj;
        if (ref == null) {
            if (other.ref != null)
                return false;
        } else if (!ref.equals(other.ref))
            return false;
        return true;
    }

    /**
     * Any runtime failure during lookup, such as a removed component or monitor or a failed cast,
     * is logged as a warning and replaced by a fixed placeholder text, so display callers do not
     * see the exception.
     */
    public String getDisplayName() {
        try {
            return getResource().getDisplayDescription();
        } catch (RuntimeException r) {
            Logger.getLogger(LogFileBeanResolver.class.getName()).log(Level.WARNING, null, r);
            return "DELETED LOG FILE REFERENCED";
        }
    }

    /**
     * Package-private accessor exposing the reference as an XMLObject so save can hand it to
     * ConfigUtils.
     */
    XMLObject getRef() {
        return ref;
    }

    /**
     * The resource id finds the owning logical component, then the first sub-resource id is the
     * key into that component's monitors map. Either lookup missing raises RuntimeException naming
     * the id. The component is recorded on the log file resource before returning, which
     * LogFileResource.getLogicalComponent needs.
     */
    private LogFileResource getResource() {
        LogicalComponent logicalComponent = (LogicalComponent)applicationModel.getEditableResource(ref.getResourceId());
        if (logicalComponent == null) {
            throw new RuntimeException("could not find referenced logical component: " + ref.getResourceId());
        }

        // Only index 0 of the sub-resource id array is used.
        LogFileResource logFileResource = (LogFileResource) logicalComponent.getMonitors().get(ref.getSubResourceId()[0]);
        if (logFileResource == null) {
            throw new RuntimeException("could not find referenced log file: " + ref.getSubResourceId()[0]);
        }
        logFileResource.setLogicalComponent((EditableResource) logicalComponent);
        return logFileResource;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: if ref.hashCode() is 10, the result is 31 * 1 + 10 = 41.
        result = prime * result + ((ref == null) ? 0 : ref.hashCode());
        return result;
    }

    /**
     * Looks the resource up again on each call; nothing is cached here.
     */
    public LogFileBean resolve() {
        return getResource().getBean();
    }

    public void setApplicationModel(IApplicationModel applicationModel) {
        this.applicationModel = applicationModel;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    /**
     * A null resolver writes nothing under the element, leaving load nothing to read back.
     */
    public static void save(LogFileBeanResolver base, Config config, String element) {
        if (base != null) {
            ConfigUtils.save(config, element, base.getRef());
        }
    }

    /**
     * Returns null when ConfigUtils.load yields no reference, so callers must accept a null base;
     * otherwise the project's application model is wired in so the result can resolve at once.
     */
    public static LogFileBeanResolver load(Config config, Project project) {
        SubResourceRef ref = ConfigUtils.load(SubResourceRef.class, config);
        if (ref != null) {
            LogFileBeanResolver r = new LogFileBeanResolver(ref);
            r.setApplicationModel(project.getApplicationModel());
            return r;
        }
        return null;
    }
}
