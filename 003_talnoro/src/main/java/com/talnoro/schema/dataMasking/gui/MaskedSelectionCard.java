/*
 * Shows and edits the mask of a field node that is already masked. The card listens to property
 * events from the controller. A selection event stores the node selection and, for a masked node,
 * loads the first action of its masking group into the editor and the combo. Add, delete and save
 * events write to the node through setMask, which then tells the selection that its value changed.
 * Choosing a technique in the combo puts a clone of it into the editor and fires dirty_property.
 * m_ignoreSelectionEvents stops the combo listener from reacting while rebuild sets the combo
 * itself.
 */
package com.talnoro.schema.dataMasking.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.masking.DataMaskFieldActionFactory;
import com.talnoro.fieldactions.masking.DataMaskUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.schema.dataMasking.fieldActions.editors.FielActionEditorFactory;
import com.talnoro.schema.gui.roots.SchemaRootPreview;
import com.talnoro.swing.SwingFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * The UI for when a masked node is selected
 */
class MaskedSelectionCard extends JPanel implements PropertyChangeListener {

    /** The name of this card */
    static final String NAME = "masked_selection";

    /** Combo of all the data mask field actions */
    private final JComboBox m_techniqueCombo = buildTechniqueCombo();

    /** The data mask editor */
    private final DataMaskEditor m_dataMaskEditor;

    /** The current node selection */
    private SchemaRootPreview.MessageFieldNodeSelection m_selection;
    /**
     * Set only around the setSelectedItem call in rebuild, so a combo change made by code does not
     * rebuild the editor again or mark the card dirty.
     */
    private boolean m_ignoreSelectionEvents = false;

    /**
     * Construct
     */
    MaskedSelectionCard(Controller controller, Project project) {
        // Created before build() because build places the editor's config and description
        // components in the layout.
        m_dataMaskEditor = new DataMaskEditor(controller, new FielActionEditorFactory(project));
        build();
        // Registered both as a consumer and as a producer with the controller; propertyChange
        // below handles the event names it receives.
        controller.addConsumer(this);
        controller.addProducer(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if ("add_property".equals(propertyName)) {
            // The new action is written to the node at once (setNewRule true), and the combo is
            // moved to match it.
            final FieldAction action = DataMaskFieldActionFactory.create(200);
            rebuild(action, true, true);

        } else if ("delete_property".equals(propertyName)) {
            // A null group makes setMask take its deleteMask branch.
            setMask(m_selection.getSelection(), null);

        } else if ("save_property".equals(propertyName)) {
            // Stores whatever group the editor holds now, including edits made since the last
            // rebuild.
            setMask(m_selection.getSelection(), m_dataMaskEditor.getFieldAction());

        } else if ("selection_property".equals(propertyName)) {
            m_selection = (SchemaRootPreview.MessageFieldNodeSelection) evt.getNewValue();
            // Only masked selections reload the card; any other selection leaves the editor and
            // combo as they were.
            if (SelectionType.determine(m_selection) == SelectionType.MASKED_SELECTION) {
                final FieldActionGroup fieldActionGroup = DataMaskUtils.getMaskingFieldActionGroup(m_selection.getSelection());
                // Only index 0 of the masking group is shown, and setNewRule is false, so
                // selecting a node never rewrites its mask.
                rebuild(fieldActionGroup.get(0), false, true);
            }
        }
    }

    /**
     * Build the UI
     */
    private void build() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

        final double f = 10.0;
        final double s = 5.0;
        // Columns are a 10px margin, the preferred-width left column, a 5px gap, a filling right
        // column and a 10px margin. Rows are a margin, a preferred-height row, a margin, a filling
        // row and a margin.
        final JComponent inner = new JPanel(new TableLayout(new double[][] {
                {f, TableLayout.PREFERRED, s, TableLayout.FILL, f}, 
                {f, TableLayout.PREFERRED, f, TableLayout.FILL, f}
        }));
        inner.add(buildTechniquePanel(), "1,1");
        inner.add(m_dataMaskEditor.getConfigComponent(), "1,3");
        // "3,1,3,3" spans column 3 from row 1 to row 3, so the description runs the full height
        // beside the technique panel and the config.
        inner.add(m_dataMaskEditor.getDescriptionComponent(), "3,1,3,3");

        add(inner, BorderLayout.CENTER);
    }

    /**
     * Build the technique panel
     */
    private JComponent buildTechniquePanel() {
        final double g = 5.0;

        final JPanel panel = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, g, TableLayout.FILL},  {TableLayout.PREFERRED}}));
        panel.setBorder(SwingFactory.createTitledBorder(GHMessages.MaskedSelectionCard_techSelection));

        panel.add(new JLabel(GHMessages.MaskedSelectionCard_maskingTech), "0,0");
        panel.add(m_techniqueCombo, "2,0");

        return panel;
    }

    /**
     * Build the technique combo
     */
    private JComboBox buildTechniqueCombo() {
        // The items are the action instances from createAll; the renderer below shows their names.
        final JComboBox combo = new JComboBox(DataMaskFieldActionFactory.createAll().toArray());
        combo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (m_ignoreSelectionEvents) {
                    return;
                }

                // A clone goes to the editor, so editing it leaves the combo's item unchanged. The
                // node is not touched (setNewRule false) until a save event arrives.
                rebuild(((FieldAction) combo.getSelectedItem()).cloneAction(), false, false);
                firePropertyChange("dirty_property", false, true);
            }
        });
        
        combo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, 
                    boolean isSelected, boolean cellHasFocus) {
                
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Text comes from getActionName rather than the item's toString.
                setText(((FieldAction) value).getActionName());
                return this;
            }
        });        


        return combo;
    }

    /**
     * Rebuild the mask editor
     */
    private void rebuild(FieldAction fieldAction, boolean setNewRule, boolean updateTechniqueCombo) {
        final FieldActionGroup fieldActionGroup = new FieldActionGroup();
        fieldActionGroup.add(fieldAction);

        if (setNewRule) {
            // Relies on m_selection having been set by an earlier selection event.
            setMask(m_selection.getSelection(), fieldActionGroup);
        }

        if (updateTechniqueCombo) {
            m_ignoreSelectionEvents = true;
            // If the action matches no combo item, a non-editable JComboBox keeps its current
            // item.
            m_techniqueCombo.setSelectedItem(fieldAction);
            m_ignoreSelectionEvents = false;
        }

        // Runs last, so the editor always shows the same group that may just have been written to
        // the node.
        m_dataMaskEditor.rebuild(fieldActionGroup);
    }

    /**
     * Set the data mask
     */
    private void setMask(MessageFieldNode node, FieldActionGroup faGroup) {
        if (faGroup != null) {
            DataMaskUtils.addMask(node, faGroup, true);
        } else {
            DataMaskUtils.deleteMask(node);
        }
        
        // Called after both adding and deleting, so the selection is told about either change.
        m_selection.valueForSelectionChanged();
    }
}
