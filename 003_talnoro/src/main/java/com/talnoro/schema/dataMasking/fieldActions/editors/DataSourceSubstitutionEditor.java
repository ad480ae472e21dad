/*
 * Edits a data-source substitution action: the user picks a data source, one of its columns, and
 * optional integrity settings. The constructor gets a map from source ID to column names from
 * DataSourceSubstitutionHelper. The source combo lists the map's keys, and each source change
 * rebuilds the column combo as indexes into that source's column list. With an empty map only an
 * HTML error is shown and no action may be created. Combo and integrity changes are reported as
 * "dirty_property" events, and getFieldActionGroup builds a new action from the current choices.
 */
package com.talnoro.schema.dataMasking.fieldActions.editors;

import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.masking.DataSourceSubstitutionFieldAction;
import com.talnoro.fieldactions.masking.integrity.DataSourceIntegrityProperties;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

class DataSourceSubstitutionEditor extends FieldActionEditor {

    /**
     * Read once at class load; on IOException the exception message becomes the shown text, so
     * class initialisation still succeeds.
     */
    private static final String ERROR;

    static {
        String e;
        try {
            e = StringUtils.stringFromFile("com.talnoro.a3", "html/dataMasking/fieldAction/error", "data_source_substitution_error.html", "UTF-8");
        } catch (IOException io) {
            e = io.getMessage();
        }
        ERROR = e;
    }

    private final JComboBox m_dataSourceCombo = new JComboBox();
    private final JComboBox m_columnCombo = new JComboBox();
    /**
     * Set by a field initialiser, so its dirty listener exists before the constructor body runs.
     */
    private final IntegrityComponent<DataSourceIntegrityProperties> m_integrityComponent = X_buildIntegrityComponent();
    /**
     * Assigned before the combos are set up, since their models and the column renderer read it.
     */
    private final Map<String, List<String>> m_sourceToColumns;

    private boolean m_isEditable = true;

    DataSourceSubstitutionEditor(DataSourceSubstitutionFieldAction fieldAction, final Project project) {
        if (project == null) {
            throw new IllegalArgumentException("project cannot be null");
        }

        m_sourceToColumns = DataSourceSubstitutionHelper.discoverDataSoures(this, project);
        X_setupComboBoxes(project);

        if (m_sourceToColumns.size() > 0) {
            X_build();
            X_init(fieldAction);
        } else {
            m_isEditable = false;
            X_buildNoSources();
            // Deferred so that listeners added after the constructor returns also receive the
            // clean state.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    X_fireDirty(false);
                }
            });
        }
    }

    @Override
    public FieldActionGroup getFieldActionGroup() {
        // The casts match the models: source keys are Strings and column items are Integer
        // indexes.
        String sourceId = (String) m_dataSourceCombo.getSelectedItem();
        Integer column = (Integer) m_columnCombo.getSelectedItem();

        FieldActionGroup fieldActionGroup = new FieldActionGroup();
        // Integrity properties are keyed by source ID and column index joined by an underscore,
        // e.g. source "A" and column 2 give "A_2".
        fieldActionGroup.add(new DataSourceSubstitutionFieldAction(sourceId, column, m_integrityComponent.getProperties(sourceId + "_" + column)));

        return fieldActionGroup;
    }

    @Override
    public boolean canCreateFieldAction() {
        return m_isEditable;
    }

    // //////////////////
    // Private methods
    //

    private void X_build() {
        // Columns are label, 5px gap, filling field; rows alternate content and 5px gaps, and the
        // integrity panel spans all columns of row 4.
        setLayout(new TableLayout(
                new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 } }));

        add(new JLabel(GHMessages.DataSourceSubstitutionEditor_dataSource), "0,0");
        add(m_dataSourceCombo, "2,0");

        add(new JLabel(GHMessages.DataSourceSubstitutionEditor_column), "0,2");
        add(m_columnCombo, "2, 2");

        add(m_integrityComponent, "0,4,2,4");
    }

    private void X_buildNoSources() {
        setLayout(new BorderLayout());
        add(X_buildErrorMessageComponent());
    }

    private Component X_buildErrorMessageComponent() {
        JEditorPane editorPane = SwingFactory.createReadOnlyHtmlPane(ERROR, GeneralGUIUtils.getComponentColor(false), null);
        editorPane.setPreferredSize(new Dimension(300, 50));
        JScrollPane scrollPane = new JScrollPane(editorPane);
        scrollPane.setBorder(null);

        return scrollPane;
    }

    private void X_setupComboBoxes(Project project) {
        X_setupDataSourceCombo(project);
        X_setupColumnCombo();
    }

    private void X_setupDataSourceCombo(final Project project) {
        m_dataSourceCombo.setModel(new DefaultComboBoxModel(m_sourceToColumns.keySet().toArray(new String[m_sourceToColumns.keySet().size()])));

        m_dataSourceCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Object selection = m_dataSourceCombo.getSelectedItem();
                if (selection != null) {
                    // Items are indexes, e.g. columns [id, name] give 0 and 1; the column renderer
                    // maps them back to names.
                    m_columnCombo.setModel(new DefaultComboBoxModel(DataSourceSubstitutionHelper.getColumnIndexes((m_sourceToColumns.get(selection)))));
                    X_fireDirty(true);
                }
            }
        });

        m_dataSourceCombo.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // Shows the item's name in place of its ID; if no item is found, the default text
                // from super stays.
                IApplicationItem item = project.getApplicationModel().getItem((String) value);
                if (item != null) {
                    setText(item.getName());
                }

                return this;
            }

        });

        // Selecting here runs the listener above, which fills the column combo for the first
        // source; an empty model leaves both combos empty.
        if (m_dataSourceCombo.getModel().getSize() > 0) {
            m_dataSourceCombo.setSelectedIndex(0);
        }
    }

    private void X_setupColumnCombo() {
        m_columnCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                X_fireDirty(true);
            }
        });

        m_columnCombo.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // Looks the index up in the selected source's columns, e.g. value 1 with [id,
                // name] shows "name".
                setText((m_sourceToColumns.get(m_dataSourceCombo.getSelectedItem()).get(((Integer) value))));

                return this;
            }

        });
    }

    private DataSourceIntegrityComponent X_buildIntegrityComponent() {
        DataSourceIntegrityComponent comp = new DataSourceIntegrityComponent();
        comp.addPropertyChangeListener("dirty_property", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                X_fireDirty((Boolean) evt.getNewValue());
            }
        });

        return comp;
    }

    private void X_init(DataSourceSubstitutionFieldAction fieldAction) {
        String sourceId = fieldAction.getSourceId();
        if (sourceId != null) {
            // Selecting the source fires the source listener, which replaces the column model, so
            // the column is selected only afterwards.
            m_dataSourceCombo.setSelectedItem(sourceId);
        }

        int column = fieldAction.getColumn();
        // -1 means no column is stored; the first column of the new model then stays selected.
        if (column != -1) {
            m_columnCombo.setSelectedItem(column);
        }

        m_integrityComponent.setProperties(fieldAction.getIntegrityProperties());
    }

    private void X_fireDirty(boolean dirty) {
        // The old value is always the opposite of the new one, so PropertyChangeSupport never
        // drops the event as unchanged.
        firePropertyChange("dirty_property", !dirty, dirty);
    }
}
