/*
 * Action definition for a test step that monitors a log file; it owns one settings bean and passes
 * persistence and editing to it. Compiling resolves the chosen log file, obtains an event session
 * for it in the current environment and adds one monitor action carrying both the step's own match
 * actions and the file's default ones. The technical description is the chosen file's display
 * name, refreshed after restore and whenever the Base property is edited.
 */
package com.talnoro.ghTester.filemonitor.config;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.filemonitor.config.action.RegexBean;
import com.talnoro.ghTester.filemonitor.engine.LogEntry;
import com.talnoro.ghTester.filemonitor.engine.LogEntrySessionFactory;
import com.talnoro.ghTester.filemonitor.engine.MonitorLogFileAction;
import com.talnoro.ghTester.filemonitor.engine.MonitorLogFileFilterFactory;
import com.talnoro.ghTester.filemonitor.engine.event.Event;
import com.talnoro.ghTester.filemonitor.engine.event.SessionManager;
import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceEvent;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.lang.Provider;
import com.talnoro.swing.jregex.JRegexEditor;
import com.talnoro.swing.ui.UIFactory;
import com.google.common.base.Function;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComponent;

public class MonitorLogFileDefinition extends ActionDefinition {

    private static final long serialVersionUID = 2433816244810162001L;

    public static final String TEMPLATE_TYPE = "monitor_log_file_action";

    /**
     * One settings bean per definition, created with this definition as its owner and never
     * replaced.
     */
    private final MonitorLogFileBean frame = new MonitorLogFileBean(this);

    public MonitorLogFileDefinition(Project project) {
        super(project);
    }

    /**
     * May return null when no log file has been chosen.
     */
    public LogFileBeanResolver getBeanResolver() {
        return frame.getBase();
    }

    @Override
    protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
        // Needs a chosen base, since getBase() is dereferenced directly; a resolver whose
        // component or monitor is gone throws RuntimeException here.
        LogFileBean file = frame.getBase().resolve();
        // The event session is obtained for the resolved file and the compile context's
        // environment.
        SessionManager<Event<LogEntry>> session = LogEntrySessionFactory.getFactory(file, context.getEnvironment());
        // Step-specific actions and the file's default actions are passed as two separate lists,
        // not merged.
        List<RegexBean> local = frame.getAdditionalActions();
        List<RegexBean> common = file.getDefaultActions();
        parent.addNode(new MonitorLogFileAction(
                this, new MonitorLogFileFilterFactory(frame),
                session, file, local, common));
        return true;
    }

    @Override
    protected void saveActionState(Config rootNode) {
        frame.saveState(rootNode);
    }

    @Override
    protected void restoreActionState(Config newNode, ResourceDeserialisationContext context) {
        frame.restoreState(newNode);
        // Refreshing after restore makes the description reflect the newly restored base.
        refreshTechnicalDescription(true);
    }

    @Override
    public String getXSLFilename() {
        return null;
    }

    @Override
    public String getLogType() {
        return null;
    }


    @Override
    public ActionEditor<MonitorLogFileDefinition> getResourceViewer() {
        return new AbstractActionEditor<MonitorLogFileDefinition>(this) {

            @Override
            protected JComponent getComponent(Component fParent) {
                return new UIFactory(
                        MonitorLogFileBean.class,
                        new Function<Class<?>, Object>() {
                            @Override
                            public Object apply(Class<?> from) {
                                // Supplies the choice source for the Base field, built for this
                                // definition's project on each request.
                                if (LogFileCollection.class.equals(from)) {
                                    return new LogFileCollection(MonitorLogFileDefinition.this.getProject());
                                }
                                else if (JRegexEditor.class.equals(from)) {
                                    // Regex editors read sample text through the bean, which
                                    // resolves the chosen log file when asked.
                                    return new JRegexEditor(new Provider<String>() {
                                        @Override
                                        public String get() {
                                            return frame.fetchSample();
                                        }
                                    });
                                }
                                return null;
                            }
                        })
                    .getComponent(frame, new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent arg0) {
                            // Only edits to Base change the technical description, to the file's
                            // display name or to an empty string when cleared; every edit then
                            // fires a resource-changed event.
                            if (arg0.getPropertyName().equals("Base")) { //$NON-NLS-1$
                                LogFileBeanResolver bean = frame.getBase();
                                if (bean != null) {
                                    // A resolver whose lookup fails gives the placeholder text
                                    // from getDisplayName here.
                                    MonitorLogFileDefinition.this.setTechnicalDescription(bean.getDisplayName());
                                } else {
                                    MonitorLogFileDefinition.this.setTechnicalDescription(""); //$NON-NLS-1$
                                }
                            }
                            MonitorLogFileDefinition.this.fireResourceChanged(new EditableResourceEvent(MonitorLogFileDefinition.this));
                        }});
            }
        };
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.MonitorLogFileDefinition_monitorALog;
    }

    @Override
    public EditableResource create(Project project) {
        return new MonitorLogFileDefinition(project);
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/images/logfile.png"; //$NON-NLS-1$
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.MonitorLogFileDefinition_logFile;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.MonitorLogFileDefinition_logFileNewText;
    }

    @Override
    public String getVersion() {
        return "1.0"; //$NON-NLS-1$
    }

    @Override
    public String generateTechnicalDescription() {
        if (this.frame != null && this.frame.getBase() != null) {
            String remoteFileName = this.frame.getBase().getDisplayName();
            if (remoteFileName != null) {
                return remoteFileName;
            }
        }

        return GHMessages.MonitorLogFileDefinition_noRemote;
    }
}
