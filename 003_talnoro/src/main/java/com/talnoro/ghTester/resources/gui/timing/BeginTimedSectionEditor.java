/*
 * Edits a begin-timed-section action through a Swing panel with a section-name field and two
 * grouped radio buttons for when the section's pass/fail status is set. getComponent builds the
 * panel once, loads the definition's values into it, and only then attaches listeners, so loading
 * does not mark the editor dirty. Later edits call fireDirty. doSave copies the panel's values
 * back to the definition, then finds end-timed-section actions in the containing test that link to
 * this definition's id and fires a resource change on each, so they see the new values.
 */
package com.talnoro.ghTester.resources.gui.timing;

import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.timing.BeginTimedSectionActionDefinition;
import com.talnoro.ghTester.resources.timing.EndTimedSectionActionDefinition;
import com.talnoro.utils.genericGUI.statepersistence.PersistenceTabbedPane;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class BeginTimedSectionEditor extends AbstractActionEditor<BeginTimedSectionActionDefinition> {
    private EditorPanel m_editorPanel;


    public BeginTimedSectionEditor(BeginTimedSectionActionDefinition definition) {
        super(definition);
    }

    /**
     * @see com.talnoro.ghTester.gui.AbstractActionEditor#doSave()
     */
    @Override
    public void doSave() {
        // The panel is null until getComponent has been called; in that case there is nothing to
        // save and the definition is left unchanged.
        if (m_editorPanel != null) {
            // The new values are stored first, so the linked end actions refreshed below see them.
            X_getDefinition().setSectionName(m_editorPanel.getSectionName());
            X_getDefinition().setStatusAtTestEnd(m_editorPanel.isStatusAtTestEnd());

            // Iterate through the test, refreshing the linked 'end section' actions
            for (ActionDefinition def : X_getDefinition().getContainingTest()
                    .getActionDefinitionsOfType("end_timed_section_action", true)) {
                if (def instanceof EndTimedSectionActionDefinition) {
                    EndTimedSectionActionDefinition endtimedsection = (EndTimedSectionActionDefinition) def;
                    // Only end actions whose linked id equals this definition's id are updated; a
                    // null linked id is skipped by the first check. The linked id and the
                    // description are set to the values they already hold before the change is
                    // fired.
                    if (endtimedsection.getLinkedActionId() != null && endtimedsection.getLinkedActionId().equals(X_getDefinition().getID())) {
                        endtimedsection.setLinkedActionId(X_getDefinition().getID());
                        endtimedsection.setTechnicalDescription(endtimedsection.getTechnicalDescription());
                        endtimedsection.fireResourceChanged();
                    }
                }
            }
        }
    }

    /**
     * @see com.talnoro.ghTester.gui.AbstractActionEditor#getComponent(Component)
     */
    @Override
    protected JComponent getComponent(Component parent) {
        // The panel is created once and reused, so every later call returns the same instance with
        // its edited state.
        if (m_editorPanel == null) {
            m_editorPanel = new EditorPanel();

            // Initialise with data from the definition
            m_editorPanel.setSectionName(X_getDefinition().getSectionName());
            m_editorPanel.setStatusAtTestEnd(X_getDefinition().isStatusAtTestEnd());

            // Listeners are attached after the values are loaded, because setText and setSelected
            // raise document and change events that would otherwise call fireDirty during setup.
            m_editorPanel.initialiseListeners();
        }

        return m_editorPanel;
    }

    /**
     * @see com.talnoro.ghTester.gui.AbstractActionEditor#dispose()
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * @see com.talnoro.ghTester.gui.AbstractActionEditor#getDefaultHeight()
     */
    @Override
    public int getDefaultHeight() {
        // The base height is scaled down and the cast truncates, so, for example, a base of 500
        // gives 192.
        return (int) (super.getDefaultHeight() / 2.6);
    }

    /**
     * Typed access to the resource being edited, used for both loading and saving.
     */
    private BeginTimedSectionActionDefinition X_getDefinition() {
        return getResource();
    }


    /**
     * Panel containing all of the editable components.
     */
    private class EditorPanel extends JPanel {
        private final JTabbedPane m_tabs = new PersistenceTabbedPane();
        private final JTextField m_jtfSectionName = new JTextField();
        /**
         * This button and the next share one ButtonGroup, so at most one of them is selected at a
         * time.
         */
        private final JRadioButton m_jrbStatusAtTestEnd = new JRadioButton(GHMessages.BeginTimedSectionEditor_endOfIteration);
        private final JRadioButton m_jrbStatusAtTPEnd = new JRadioButton(GHMessages.BeginTimedSectionEditor_correspondingEndTime);

        public EditorPanel() {
            X_buildGUI();
        }

        public void initialiseListeners() {
            // Any insert, removal or attribute change in the name field marks the editor dirty.
            m_jtfSectionName.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void changedUpdate(DocumentEvent e) {
                    X_update();
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    X_update();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    X_update();
                }

                private void X_update() {
                    fireDirty();
                }
            });

            // Only the first button needs a listener. Selecting the other button deselects this
            // one through the group, which also changes this button's state.
            m_jrbStatusAtTestEnd.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    fireDirty();
                }
            });
        }

        private void X_buildGUI() {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

            JPanel main = new JPanel(new BorderLayout());
            main.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

            JPanel sectionNamePanel = new JPanel(new BorderLayout());
            JLabel sectionName = new JLabel(GHMessages.BeginTimedSectionEditor_sectionName);
            sectionName.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            sectionNamePanel.add(sectionName, BorderLayout.WEST);
            sectionNamePanel.add(m_jtfSectionName, BorderLayout.CENTER);

            main.add(sectionNamePanel, BorderLayout.NORTH);

            // The layout has one preferred-width column and five rows: the label, a 10-pixel gap,
            // the first button, a 5-pixel gap and the second button. The "column, row" constraints
            // below use rows 0, 2 and 4.
            double[][] size = new double[][]{
                    {TableLayout.PREFERRED},
                    {TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
            };

            JPanel statusPanel = new JPanel(new TableLayout(size));

            statusPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.BeginTimedSectionEditor_sectionStatus));

            ButtonGroup bg = new ButtonGroup();
            bg.add(m_jrbStatusAtTestEnd);
            bg.add(m_jrbStatusAtTPEnd);

            statusPanel.add(new JLabel(GHMessages.BeginTimedSectionEditor_passFailStatus), "0, 0");
            statusPanel.add(m_jrbStatusAtTestEnd, "0, 2");
            statusPanel.add(m_jrbStatusAtTPEnd, "0, 4");

            main.add(statusPanel, BorderLayout.CENTER);

            // The configuration content is the only tab in the pane.
            m_tabs.addTab(MultipageConstants.CONFIG_PAGE, main);

            add(m_tabs, BorderLayout.CENTER);
        }

        public void setSectionName(String name) {
            m_jtfSectionName.setText(name);
        }

        public String getSectionName() {
            return m_jtfSectionName.getText();
        }

        /**
         * Passing false selects the other button, which the group uses to clear the first one.
         */
        public void setStatusAtTestEnd(boolean flag) {
            if (flag) {
                m_jrbStatusAtTestEnd.setSelected(true);
            } else {
                m_jrbStatusAtTPEnd.setSelected(true);
            }
        }

        /**
         * Returns true only when the first button is selected, and false when the other button or
         * neither is selected.
         */
        public boolean isStatusAtTestEnd() {
            return m_jrbStatusAtTestEnd.isSelected();
        }
    }
}
