/*
 * Swing panel that edits one DecisionProperties: a combo box picks the decision implementation,
 * that implementation supplies an Editor whose toolbar and body are placed in a TableLayout, and
 * an optional intent text area sits left of them in a split pane. Choosing a different
 * implementation builds a new Editor on fresh default data and swaps it in. The Editor's dirty and
 * testable events drive the UPDATE_PROPERTY event and the Test button. Edits stay in the Editor
 * and the intent area until applyChanges copies them into the properties; setDecisionProperties
 * switches to another properties object and rebuilds the editor from it.
 */
package com.talnoro.ghTester.gui.decision;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.script.execution.ScriptExecutorFactory;
import com.talnoro.ghTester.stub.ui.v2.GuardComponent;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.ValidationComboBox;
import com.talnoro.utils.genericGUI.Validator;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;

import org.apache.commons.lang.StringUtils;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Creates a component for reading and editing an instance of
 * {@link DecisionProperties}.
 *
 */
public class DecisionComponent extends GuardComponent {

    /**
     * Fired by this component with old false and new true whenever its content changes, so
     * listeners must react to the event itself rather than compare values.
     */
    public static final String UPDATE_PROPERTY = "decision_panel_updated";

    private final String m_title;
    private final Project m_project;
    /**
     * Not final: setDecisionProperties replaces it, and applyChanges writes into whichever
     * instance is current.
     */
    private DecisionProperties m_properties;
    private final TagDataStore m_tds;
    private final boolean m_includeIntent;

    private final JButton m_testButton = new JButton(GHMessages.DecisionComponent_test);

    private final ValidationComboBox m_implCombo = new ValidationComboBox();

    private final JComponent m_body = new JPanel();
    private final PropertyChangeListener m_dirtyListener = new DirtyListener();
    /**
     * The editor currently shown; m_toolbar and m_editorBody are the components made from it and
     * are removed when it is replaced.
     */
    private Editor m_editor;
    private JComponent m_editorBody;
    private JComponent m_toolbar;
    /**
     * Both this and m_splitPane stay null unless includeIntent is true; every use of them is
     * guarded by m_includeIntent.
     */
    private IntentTextArea m_intentText;
    private JSplitPane m_splitPane;
    private final PropertyChangeListener m_testableListener = new TestableListener();

    private final IApplicationItem m_applicationItem;

    /**
     * @param title Title of the component
     * @param project The project the property belongs to
     * @param appModelItem The model item the property belongs to
     * @param properties Properties to be edited
     * @param tds Tag data store
     * @param includeIntent Include the intent editor properties
     */
    public DecisionComponent(String title, Project project, IApplicationItem appModelItem, DecisionProperties properties, TagDataStore tds, boolean includeIntent) {
        m_title = title;
        m_project  = project;
        m_applicationItem = appModelItem;
        m_properties = properties;
        m_tds = tds;
        m_includeIntent = includeIntent;

        if(m_includeIntent) {
            m_intentText = new IntentTextArea();
            m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        }

        // Runs after all fields are set because building reads m_properties, m_tds, the title and
        // the intent widgets.
        X_build();
    }

    /**
     * Read changes from the component to properties.
     */
    @Override
    public void applyChanges() {
        // Data comes from the editor, not from m_properties, so unapplied edits are what get
        // stored; an empty intent, including the help text that IntentTextArea.getText turns into
        // an empty string, is not written, leaving the editor data's own intent.
        DecisionPropertiesData data = m_editor.createData();
        if(m_includeIntent) {
            String text = m_intentText.getText();
            if(StringUtils.isNotEmpty(text)) {
                data.setIntent(text);
            }
        }

        // Replaces the data object of the current properties with the one built above.
        m_properties.set(data);
    }

    public void setDecisionProperties(DecisionProperties props) {
        m_properties = props;
        // If this changes the selection, the combo's item listener already builds an editor on
        // default data and fires an update; the next line then replaces that editor with one built
        // from the new properties, so it must come after.
        m_implCombo.setSelectedItem(m_properties.getImplementation());
        X_buildImplSpecificComponents(m_properties.createEditor(m_tds));
        if(m_includeIntent) {
            m_intentText.setText(m_properties.getIntent());
        }
        // Fired even when the selection did not change, so listeners always hear about the new
        // properties.
        X_fireUpdateProperty();
    }

    public DecisionProperties getDecisionProperties() {
        return m_properties;
    }

    private void X_build() {
        // Lists every known engine, including ones the validator below may reject because no
        // evaluation engine is available for them.
        ScriptExecutorFactory.ALL_KNOWN_DECISION_ENGINES.forEach(engin -> m_implCombo.addItem(engin));
        m_implCombo.setValidator(new Validator() {
            @SuppressWarnings({"unchecked"})
            @Override
            public boolean isValid() {
                // Valid only when an implementation is selected and ScriptExecutorFactory has an
                // engine for its evaluation engine; the error tooltip naming the missing language
                // is set only in that second failing case.
                if (m_implCombo.getSelectedItem() instanceof DecisionPropertiesImplementation<?>) {
                    DecisionPropertiesImplementation<DecisionPropertiesData> selectedEngine = (DecisionPropertiesImplementation<DecisionPropertiesData>) m_implCombo.getSelectedItem();
                    if (ScriptExecutorFactory.getDecisionEngine(selectedEngine.getEvaluationEngine()) != null) {
                        return true;
                    }
                    m_implCombo.setErrorTooltip(MessageFormat.format(GHMessages.FunctionAction_errorNoEngineAvailable, selectedEngine.getEvaluationEngine().getLanguageName()));
                }
                return false;
            }
        });
        m_implCombo.setRenderer(new DefaultListCellRenderer() {
            @SuppressWarnings("rawtypes")
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Shows the implementation's display name instead of its toString.
                DecisionPropertiesImplementation implementation = (DecisionPropertiesImplementation)value;
                value = implementation.getDisplayName();
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        // Selected before X_addListeners registers the item listener, so this initial selection
        // does not trigger an editor rebuild before the layout exists.
        m_implCombo.setSelectedItem(m_properties.getImplementation());

        X_addListeners();

        if (m_title != null) {
            setBorder(SwingFactory.createTitledBorder(m_title));
        }

        setLayout(new BorderLayout());
        // Columns: label, gap, combo, gap, toolbar filling the width, gap, Test button; rows: top
        // gap, header row, gap, editor body filling the height. The body's constraint "0,3,6,3"
        // makes it span all seven columns of the last row.
        m_body.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}, {5, TableLayout.PREFERRED, 5, TableLayout.FILL}}));

        m_body.add(new JLabel(GHMessages.DecisionComponent_scriptLanguageLabel), "0,1");
        m_body.add(m_implCombo, "2,1");
        m_body.add(m_testButton, "6,1");

        // Built from the properties' own data, so existing content is shown rather than defaults.
        final Editor editor = m_properties.createEditor(m_tds);
        X_buildImplSpecificComponents(editor);

        JComponent component = m_body;
        if(m_includeIntent) {
            // Text is set before the document listener is attached, so filling in the initial
            // intent fires no update.
            m_intentText.setText(m_properties.getIntent());
            // all() hooks insert, remove and change events, so every edit of the intent fires
            // UPDATE_PROPERTY.
            m_intentText.getDocument().addDocumentListener(new DocumentAdapter.Builder() {
                @Override
                protected void onUpdate(DocumentEvent e) {
                    X_fireUpdateProperty();
                }
            }.all().build());

            m_splitPane.setLeftComponent(m_intentText);
            m_splitPane.setRightComponent(m_body);

            component = m_splitPane;
        }
        
        add(component, BorderLayout.CENTER);
    }

    private void X_buildImplSpecificComponents(Editor editor) {
        // Detaching the old editor's listeners stops its later events from toggling the Test
        // button or firing updates for an editor no longer shown.
        if (m_editor != null) {
            m_editor.removePropertyChangeListener(m_testableListener);
            m_editor.removePropertyChangeListener(m_dirtyListener);

            m_body.remove(m_toolbar);
            m_body.remove(m_editorBody);
        }

        m_toolbar = editor.createToolbar();
        m_editorBody = X_makeScrollable(editor.createBody());

        m_body.add(m_toolbar, "4,1");
        m_body.add(m_editorBody, "0,3,6,3");

        editor.addPropertyChangeListener(m_testableListener);
        editor.addPropertyChangeListener(m_dirtyListener);
        // Syncs the button with the new editor at once; afterwards TestableListener keeps it in
        // step.
        m_testButton.setEnabled(editor.isTestable());

        // Relayout is needed only when replacing; the first build runs inside X_build before
        // m_body is added to this component.
        if (m_editor != null) {
            m_body.invalidate();
            m_body.validate();
        }

        // Assigned last so the null checks above still refer to the previous editor.
        m_editor = editor;
    }

    private void X_addListeners() {
        m_implCombo.addItemListener(new ItemListener() {
            @SuppressWarnings({"unchecked","rawtypes"})
            @Override
            public void itemStateChanged(ItemEvent e) {
                // JComboBox also fires DESELECTED for the old item; reacting only to SELECTED
                // rebuilds once per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    DecisionPropertiesImplementation<?> impl = (DecisionPropertiesImplementation<?>) m_implCombo.getSelectedItem();
                    // The new editor gets fresh default data, so switching implementation drops
                    // what was typed in the old editor; m_properties is untouched until
                    // applyChanges.
                    Editor editor = createNewEditor(impl);
                    X_buildImplSpecificComponents(editor);
                    X_fireUpdateProperty();
                }
            }
            // Binding the wildcard to T lets createData's result be passed to createEditor of the
            // same implementation without a cast.
            private <T extends DecisionPropertiesData> Editor createNewEditor(DecisionPropertiesImplementation<T> impl){
                return impl.createEditor(impl.createData(), m_tds);
            }

        });

        m_testButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Tests the editor's current data rather than m_properties, so unapplied edits can
                // be tried.
                DecisionUtils.showTestDialog(m_editorBody, m_applicationItem, m_tds, m_project, m_editor.createData());
            }
        });
    }

    private void X_fireUpdateProperty() {
        // Old and new values differ, so the event is always delivered, even when nothing new is
        // reported twice in a row.
        firePropertyChange(UPDATE_PROPERTY, false, true);
    }

    private class DirtyListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (AbstractEditor.PROPERTY_DIRTY.equals(evt.getPropertyName())) {
                X_fireUpdateProperty();
            }
        }
    }

    private class TestableListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (AbstractEditor.PROPERTY_TESTABLE.equals(evt.getPropertyName())) {
                // Casts on the basis that testable events carry a Boolean, as
                // AbstractEditor.setTestable sends.
                m_testButton.setEnabled((Boolean) evt.getNewValue());
            }
        }
    }

    private static JComponent X_makeScrollable(JComponent comp) {
        // Components that already scroll are returned as they are, so they are not nested in a
        // second scroll pane.
        if (comp instanceof JScrollPane || comp instanceof JSplitPane) {
            return comp;
        }

        if (comp instanceof RSyntaxTextArea) {
            // RTextScrollPane supplies the gutter that RSyntaxTextArea uses for line numbers.
            return new RTextScrollPane(comp);
        } else {
            return new JScrollPane(comp);
        }
    }

    /**
     * A combo-box of implementations which shows their display names and is
     * slightly wider than its default preferred size.
     */
    @SuppressWarnings("serial")
    private class ImplCombo extends JComboBox<DecisionPropertiesImplementation<?>> {

        public ImplCombo(DecisionPropertiesImplementation<?>[] items) {
            super(items);

            setRenderer(new DefaultListCellRenderer() {
                @SuppressWarnings("rawtypes")
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    DecisionPropertiesImplementation implementation = (DecisionPropertiesImplementation)value;
                    value = implementation.getDisplayName();
                    return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                }
            });
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension dim = super.getPreferredSize();
            return new Dimension(dim.width + 8, dim.height);
        }
    }

    /**
     * This text area wraps lines at word boundaries and contains a help
     * message if the text is empty.
     */
    public static class IntentTextArea extends JTextArea {
        /**
         * The help text is held as real document text, not drawn as a placeholder.
         */
        private static final String HELP_TEXT = GHMessages.DecisionComponent_enterADescription;
        public IntentTextArea() {
            super();
            setRows(2);
            setToolTipText(GHMessages.DecisionComponent_enterTheIntention);
            setLineWrap(true);
            setWrapStyleWord(true);
        }

        @Override
        public void setText(String text) {
            // Null or empty input shows the help text instead.
            if(StringUtils.isEmpty(text)) {
                super.setText(HELP_TEXT);
            } else {
                super.setText(text);
            }
        }

        @Override
        public String getText() {
            String text = super.getText();
            // Maps the help text back to an empty string, so a user who types exactly the help
            // text also reads back as empty.
            if(HELP_TEXT.equals(text)) {
                text = "";
            }
            return text;
        }
    }
}
