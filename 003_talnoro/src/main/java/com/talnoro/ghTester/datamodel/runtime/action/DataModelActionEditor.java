/*
 * Swing editor for a DataModelActionDefinition: an action-type combo and a tag-aware path field in
 * a two-row TableLayout. The field initializers run right after super(resource), in declaration
 * order, so X_build can place the two components already built and X_buildPathTextComponent can
 * call getResource. The constructor then copies the current properties into the components. Any
 * selection or text change fires dirty, and doSave writes both values back into the definition's
 * properties.
 */
package com.talnoro.ghTester.datamodel.runtime.action;

import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

public class DataModelActionEditor extends AbstractActionEditor<DataModelActionDefinition> {

    private final JComboBox m_actionCombo = X_buildActionCombo();
    private final ScrollingTagAwareTextField m_pathTextComponent = X_buildPathTextComponent();
    /**
     * Must be declared after the combo and text field, because X_build adds those fields to the
     * panel and they would still be null otherwise.
     */
    private final JComponent m_component = X_build();

    public DataModelActionEditor(final DataModelActionDefinition resource) {
        super(resource);

        X_init();
    }

    @Override
    public void doSave() {
        final DataModelActionProperties props = getResource().getProperties();
        // The combo is filled from DataModelActionType.values(), so the selected item is one of
        // those constants.
        props.setType((DataModelActionType) m_actionCombo.getSelectedItem());
        props.setPath(m_pathTextComponent.getText());
    }

    @Override
    protected JComponent getComponent(final Component parent) {
        return m_component;
    }

    private JComponent X_build() {
        // Columns are a 5-pixel margin, a preferred-width label column, a 5-pixel gap, a filling
        // field column and a margin; rows are a margin, the first row, a gap and the second row.
        final JPanel panel = new JPanel(new TableLayout(new double[][] {{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
                                                                              {5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));

        // Constraints read "column,row", so labels go in column 1 and inputs in column 3 of rows 1
        // and 3.
        panel.add(new JLabel(GHMessages.DataModelActionEditor_actionType), "1,1");
        panel.add(m_actionCombo, "3,1");

        panel.add(new JLabel(GHMessages.DataModelActionEditor_path), "1,3");
        panel.add(m_pathTextComponent, "3,3");

        return panel;
    }

    private JComboBox X_buildActionCombo() {
        // Lists the three enum constants, displayed through their toString message texts.
        final JComboBox comboBox = new JComboBox(DataModelActionType.values());
        comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                fireDirty();
            }
        });

        return comboBox;
    }

    private ScrollingTagAwareTextField X_buildPathTextComponent() {
        // Built with the resource's tag data store, so the path field is aware of tags.
        final ScrollingTagAwareTextField textComponent = new ScrollingTagAwareTextField(getResource().getTagDataStore());
        textComponent.getDocument().addDocumentListener(new DocumentListenerAllAdapter() {
            // Every document change, whether an insert, removal or attribute change, marks the
            // editor dirty.
            public void update(final DocumentEvent e) {
                fireDirty();
            }
        });

        return textComponent;
    }

    private void X_init() {
        final DataModelActionProperties props = getResource().getProperties();
        // Loads the stored values; a null path leaves the field empty.
        m_actionCombo.setSelectedItem(props.getType());
        m_pathTextComponent.setText(props.getPath());
    }
}
