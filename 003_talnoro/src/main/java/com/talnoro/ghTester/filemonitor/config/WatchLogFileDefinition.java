/*
 * A test action that watches a log file for a list of entry patterns. All of its settings are held
 * in one WatchLogFileBean. Compiling resolves the chosen log file and adds a single
 * WatchLogFileAction node built from the bean, the file, an entry-session factory for the run's
 * environment, and the project's date-time format. The editor writes every widget change straight
 * back into the current bean, refreshes the technical description, and fires a resource-changed
 * event. Saving and loading go through the bean's static save and load.
 */
package com.talnoro.ghTester.filemonitor.config;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.filemonitor.engine.LogEntrySessionFactory;
import com.talnoro.ghTester.filemonitor.engine.WatchLogFileAction;
import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceEvent;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Test action that waits for entries of a log file: compiling adds one WatchLogFileAction node,
 * which passes once the file shows the entry patterns in order, within the timeout. Its settings
 * live in a {@link WatchLogFileBean}.
 */
public class WatchLogFileDefinition extends ActionDefinition {

    private static final long serialVersionUID = 1L;

    public static final String TEMPLATE_TYPE = "watch_log_file_action";

    /**
     * Both setProperties and restoreActionState replace this whole bean. The editor's lambdas read
     * the field at each change, so they always write into the current bean.
     */
    private WatchLogFileBean properties = new WatchLogFileBean();

    public WatchLogFileDefinition(Project project) {
        super(project);
        // Gives a fresh bean an empty, mutable entries list before the editor or the compiler
        // reads it.
        properties.setEntries(new ArrayList<String>());
    }

    public WatchLogFileBean getProperties() {
        return properties;
    }

    public void setProperties(WatchLogFileBean properties) {
        this.properties = properties;
        // Refreshes the description so that it follows the new bean's log file.
        refreshTechnicalDescription(true);
    }

    @Override
    protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
        // Like the monitor step, it needs a chosen log file: a missing one throws here.
        LogFileBean file = properties.getBase().resolve();
        Project project = getProject();
        // With no project, a null date-time format is passed to the action.
        String dateTimeFormat = project == null ? null : project.getProjectDefinition().getDateTimeFormatterSettings().getDateTimeFormat();
        parent.addNode(new WatchLogFileAction(this, properties, LogEntrySessionFactory.getFactory(file, context.getEnvironment()), file, dateTimeFormat));
        return true;
    }

    @Override
    protected void saveActionState(Config rootNode) {
        WatchLogFileBean.save(rootNode, properties);
    }

    @Override
    protected void restoreActionState(Config newNode, ResourceDeserialisationContext context) {
        // Loading needs the project. The loaded bean replaces the old one, and the description is
        // recomputed from it.
        properties = WatchLogFileBean.load(getProject(), newNode);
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
    public ActionEditor<WatchLogFileDefinition> getResourceViewer() {
        return new AbstractActionEditor<WatchLogFileDefinition>(this) {

            @Override
            protected JComponent getComponent(Component parent) {
                JComboBox<LogFileBeanResolver> file = new JComboBox<LogFileBeanResolver>();
                // The null first item stands for "no log file". Choosing it sets the base to null,
                // and generateTechnicalDescription then falls back to its default text.
                file.addItem(null);
                for (LogFileBeanResolver resolver : new LogFileCollection(getProject())) {
                    file.addItem(resolver);
                }
                // The widgets are filled before any listener is attached, so setting up the form
                // does not run apply or fire change events.
                file.setSelectedItem(properties.getBase());
                JTextField timeout = new JTextField(properties.getTimeout());
                JCheckBox store = new JCheckBox(GHMessages.WatchLogFileDefinition_storeOnPass, properties.isFragmentStoredOnPass());
                JTextArea entries = new JTextArea(String.join("\n", properties.getEntries()), 8, 40); //$NON-NLS-1$

                // Copies all four widgets into the bean on every change, including each keystroke
                // in either text field. There is no separate OK step.
                Runnable apply = () -> {
                    properties.setBase((LogFileBeanResolver) file.getSelectedItem());
                    properties.setTimeout(timeout.getText());
                    properties.setFragmentStoredOnPass(store.isSelected());
                    List<String> lines = new ArrayList<String>();
                    // Splits the text on newlines and drops blank or whitespace-only lines. Kept
                    // lines are not trimmed: "a\n  \nb " gives ["a", "b "].
                    for (String line : Arrays.asList(entries.getText().split("\n"))) { //$NON-NLS-1$
                        if (!line.trim().isEmpty()) {
                            lines.add(line);
                        }
                    }
                    properties.setEntries(lines);
                    refreshTechnicalDescription(true);
                    fireResourceChanged(new EditableResourceEvent(WatchLogFileDefinition.this));
                };
                // All three document event kinds run the same apply, so any edit of the timeout or
                // the entries is stored at once.
                DocumentListener onText = new DocumentListener() {
                    @Override public void insertUpdate(DocumentEvent e) { apply.run(); }
                    @Override public void removeUpdate(DocumentEvent e) { apply.run(); }
                    @Override public void changedUpdate(DocumentEvent e) { apply.run(); }
                };
                file.addActionListener(e -> apply.run());
                store.addActionListener(e -> apply.run());
                timeout.getDocument().addDocumentListener(onText);
                entries.getDocument().addDocumentListener(onText);

                // A two-column grid with any number of rows, pairing each label with its field.
                // The checkbox takes the fifth cell alone.
                JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
                fields.add(new JLabel(GHMessages.WatchLogFileDefinition_logFile));
                fields.add(file);
                fields.add(new JLabel(GHMessages.WatchLogFileDefinition_timeout));
                fields.add(timeout);
                fields.add(store);
                JPanel panel = new JPanel(new BorderLayout(5, 5));
                panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                panel.add(fields, BorderLayout.NORTH);
                JScrollPane scroll = new JScrollPane(entries);
                scroll.setBorder(BorderFactory.createTitledBorder(GHMessages.WatchLogFileDefinition_entries));
                panel.add(scroll, BorderLayout.CENTER);
                return panel;
            }
        };
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.WatchLogFileDefinition_watchALog;
    }

    @Override
    public EditableResource create(Project project) {
        return new WatchLogFileDefinition(project);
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
        return GHMessages.WatchLogFileDefinition_watchLogFile;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.WatchLogFileDefinition_watchLogFile;
    }

    @Override
    public String getVersion() {
        return "1.0"; //$NON-NLS-1$
    }

    /**
     * The chosen log file's display name, or the monitor step's "no remote" text when none is
     * chosen.
     */
    @Override
    public String generateTechnicalDescription() {
        // Each step is null-checked, so a missing bean, base or display name all lead to the
        // monitor step's "no remote" text.
        if (properties != null && properties.getBase() != null && properties.getBase().getDisplayName() != null) {
            return properties.getBase().getDisplayName();
        }
        return GHMessages.MonitorLogFileDefinition_noRemote;
    }
}
