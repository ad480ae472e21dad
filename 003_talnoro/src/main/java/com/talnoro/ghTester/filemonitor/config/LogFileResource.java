/*
 * Editable project resource that wraps one log file settings bean and passes persistence and
 * editing to it. Saving and restoring state go straight to the bean. The viewer builds a form
 * generated from the bean's class, supplying tag-aware text fields and regex editors that read
 * samples from the file, and reports each property change as a resource change. The owning logical
 * component is not saved; it is set when a reference is resolved, and getLogicalComponent fails
 * until then.
 */
package com.talnoro.ghTester.filemonitor.config;

import com.talnoro.config.Config;
import com.talnoro.ghTester.domainmodel.utils.MonitorableResource;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.EditableResourceEvent;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.regression.AggregateEnvironmentTagDataStore;
import com.talnoro.lang.Provider;
import com.talnoro.swing.jregex.JRegexEditor;
import com.talnoro.swing.ui.UIFactory;
import com.talnoro.tags.gui.components.TagAwareTextField;
import com.google.common.base.Function;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class LogFileResource extends AbstractEditableResource implements BeanContainer<LogFileBean>, EditableResourceDescriptor, MonitorableResource {

    /** instance of the actual bean object */
    private LogFileBean instance = null;

    private transient EditableResource logicalComponent; // owning logical component, set when the reference is resolved

    public static final String TEMPLATE_TYPE = "log_file_resource";

    /**
     * Factory method: builds a fresh resource for the given project, sharing no state with this
     * one.
     */
    @Override
    public EditableResource create(Project project) {
        return new LogFileResource(project);
    }

    @Override
    public void restoreResourceState(Config state, ResourceDeserialisationContext context) {
        // Restores into the existing bean, so the resource must have been built with a non-null
        // project, the only case where the constructor creates one.
        instance.restoreState(state);
    }

    @Override
    public void saveResourceState(Config state) {
        instance.saveState(state);
    }

    @Override
    public ResourceViewer<LogFileResource> getResourceViewer() {
        // Each call builds a new viewer bound to this resource.
        return new AbstractResourceViewer<LogFileResource>(this) {

            @Override
            protected JComponent getComponent(Component fOwner) {
                // The form is generated from LogFileBean's class; the function is asked for helper
                // objects by class and returns null for any class it does not handle.
                return new UIFactory(
                        LogFileBean.class,
                        new Function<Class<?>, Object>() {
                            @Override
                            public Object apply(Class<?> from) {
                                if (TagAwareTextField.class.equals(from)) {
                                    // Text fields that accept tags draw their tag data from this
                                    // resource's project environments.
                                    return new TagAwareTextField(new AggregateEnvironmentTagDataStore(LogFileResource.this.getProject()));
                                }
                                else if (JRegexEditor.class.equals(from)) {
                                    // The regex editor gets its sample through a provider, so the
                                    // text is fetched from the bean when the editor asks, not when
                                    // the form is built.
                                    return new JRegexEditor(new Provider<String>() {
                                        @Override
                                        public String get() {
                                            return LogFileResource.this.instance.fetchSample();
                                        }
                                    });
                                }
                                return null;
                            }
                        }).getComponent(LogFileResource.this.instance, new PropertyChangeListener() {
                            @Override
                            public void propertyChange(PropertyChangeEvent arg0) {
                                // Every property edit, whatever its name, fires one
                                // resource-changed event for this resource.
                                LogFileResource.this.fireResourceChanged(new EditableResourceEvent(LogFileResource.this));
                            }});
            }
        };
    }

    public LogFileResource(Project project) {
        super(project);

        // With a null project no bean is created, so getBean returns null and the state and
        // description methods need a resource built with a project.
        if (project != null) {
            instance = new LogFileBean(this);
        }
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public String getVersion() {
        return "1.0"; //$NON-NLS-1$
    }

    @Override
    public LogFileBean getBean() {
        return instance;
    }

    @Override
    public String getDisplayDescription() {
        // Example: path "/var/log" and file "app.log" give "/var/log app.log"; a null part prints
        // as "null".
        return instance.getPath() + " " + instance.getFile(); //$NON-NLS-1$
    }

    @Override
    public EditableResource getLogicalComponent() {
        // Throws IllegalStateException until LogFileBeanResolver has resolved a reference to this
        // resource and set its component.
        if (logicalComponent == null) {
            throw new IllegalStateException();
        }
        return logicalComponent;
    }

    // called by LogFileBeanResolver when the reference is resolved
    @Override
    public void setLogicalComponent(EditableResource logicalComponent) {
        this.logicalComponent = logicalComponent;
    }
}
