/*
 * Lets the user pick one masking technique. A combo offers every action from
 * DataMaskFieldActionFactory, and the description area below is updated whenever the selection
 * changes. The constructor builds the layout, then shows the description of item 0, because the
 * listener only reacts to later changes. getSelection gives the current combo item to the wizard.
 */
package com.talnoro.schema.dataMasking.gui.wizard;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.masking.DataMaskFieldActionFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.dataMasking.gui.DescriptionComponent;
import com.talnoro.swing.SwingFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * A UI for choosing a field action
 */
class TechniqueSelectionComponent extends JComponent {

    /** The technique combo */
    private final JComboBox m_techniqueCombo = new JComboBox();

    /** The description component */
    private final DescriptionComponent m_descriptionComponent = new DescriptionComponent();

    /**
     * Construct
     */
    TechniqueSelectionComponent() {
        super();
        build();
        // The listener is added after setModel, so the model's initial selection never reaches
        // setDescription; this call fills the description for that first item.
        setDescription((FieldAction) m_techniqueCombo.getItemAt(0));
    }

    /**
     * Get the selection
     * 
     * @return the selected item
     */
    FieldAction getSelection() {
        // Returns the combo's own instance from the factory list, not a copy.
        return (FieldAction) m_techniqueCombo.getSelectedItem();
    }

    /**
     * Build the components
     */
    private void build() {
        final double g = 5.0;
        final double f = TableLayout.FILL;
        final double p = TableLayout.PREFERRED;

        // 5px margins at the left, right and top, with no bottom margin; row 1 holds the combo
        // panel at preferred height and row 3 lets the description fill the rest.
        final TableLayout layout = new TableLayout(new double[][] {{g, f, g}, {g, p, g, f}});
        setLayout(layout);

        add(buildTechniqueConfig(m_techniqueCombo), "1,1");
        add(m_descriptionComponent.getComponent(), "1,3");
    }

    /**
     * Set the description
     * 
     * @param fieldAction
     *          set the description for this field action
     */
    private void setDescription(FieldAction fieldAction) {
        // DescriptionComponent takes a group, so the single action is wrapped in a new one.
        final FieldActionGroup faGroup = new FieldActionGroup();
        faGroup.add(fieldAction);
        m_descriptionComponent.setText(faGroup);
    }

    /**
     * Build the technique config
     */
    private Component buildTechniqueConfig(final JComboBox comboBox) {
        final Collection<FieldAction> actions = DataMaskFieldActionFactory.createAll();
        // A DefaultComboBoxModel built from a non-empty array selects its first element, which
        // matches the item that the constructor describes.
        comboBox.setModel(new DefaultComboBoxModel(actions.toArray(new FieldAction[actions.size()])));
        comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setDescription((FieldAction) comboBox.getSelectedItem());
            }
        });
        comboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, 
                    boolean isSelected, boolean cellHasFocus) {
                
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Shows getActionName instead of the item's toString.
                setText(((FieldAction) value).getActionName());
                return this;
            }
        });        

        final JPanel panel = new JPanel(new BorderLayout());
        // BorderLayout puts the combo in the center, so it stretches across the titled panel.
        panel.add(comboBox);
        panel.setBorder(SwingFactory.createTitledBorder(GHMessages.TechniqueSelectionComponent_techSelection));
        return panel;
    }    
}
