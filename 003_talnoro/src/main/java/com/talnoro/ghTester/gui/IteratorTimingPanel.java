/*
 * Swing panel for two time limits on an iterate action, one per iteration and one for the whole
 * action. Each limit has an enabling checkbox, a label, a tag-aware number field and a fails-test
 * checkbox. The enabling checkbox drives a mediator that sets the enabled state of the limit's
 * other three components. Any checkbox toggle or text change fires EDITED_PROPERTY, and a listener
 * then reads the current values back through the getters.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;
import com.talnoro.utils.genericGUI.ToggleButtonEnablingMediator;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This panel contains the GUI components allowing the user to configure an iterator action's iteration timing.
 */
public class IteratorTimingPanel extends JPanel {
    /**
     * Property name passed to firePropertyChange; listeners subscribe by this name to hear about
     * any edit on the panel.
     */
    public static final String EDITED_PROPERTY = "timingsEdited";

    private final JCheckBox m_jcbMaxIterationTime = new JCheckBox(GHMessages.IteratorTimingPanel_failTheIteration);
    private final ScrollingTagAwareTextField m_jtfMaxIterationTime;
    private final JCheckBox m_jcbMaxTotalIterationTime;
    private final ScrollingTagAwareTextField m_jtfMaxTotalIterationTime;
    private final JCheckBox m_jcbMaxIterationTimeFailsTest = new JCheckBox();
    private final JCheckBox m_jcbMaxTotalIterationTimeFailsTest;
    private final JLabel m_jtMaxIterationTime = new JLabel(GHMessages.IteratorTimingPanel_maximumIterationTime);
    private final JLabel m_jtMaxTotalIterationTime;

    /**
     * Construct a {@link IteratorTimingPanel}
     */
    public IteratorTimingPanel(final TagDataStore tagDataStore) {
        // The factory builds a field for unsigned, non-zero doubles that can also hold tag
        // references resolved through the given store.
        m_jtfMaxIterationTime = ScrollingTagAwareTextFields
                .createUnsignedNonZeroDoubleTextField(tagDataStore);

        m_jcbMaxTotalIterationTime = new JCheckBox(GHMessages.IteratorTimingPanel_cancelterator);
        m_jcbMaxTotalIterationTimeFailsTest = new JCheckBox();
        m_jtMaxTotalIterationTime = new JLabel(GHMessages.IteratorTimingPanel_maximumIterateActionTime);
        m_jtfMaxTotalIterationTime= ScrollingTagAwareTextFields
                .createUnsignedNonZeroDoubleTextField(tagDataStore);

        X_layoutPanel();


        // ToggleButtonEnablingMediator for the maximum per-iteration time components
        ToggleButtonEnablingMediator tbm = ToggleButtonEnablingMediator.createANDMediator();
        // The checkbox registered as the button controls the components added after it, so the
        // label, field and fails-test box follow that checkbox's selection.
        tbm.addButton(m_jcbMaxIterationTime);
        tbm.addComponent(m_jtMaxIterationTime);
        tbm.addComponent(m_jtfMaxIterationTime);
        tbm.addComponent(m_jcbMaxIterationTimeFailsTest);

        // ToggleButtonEnablingMediator for the maximum total iteration time components
        tbm = ToggleButtonEnablingMediator.createANDMediator();
        // Second, separate mediator, so the total-time components follow only their own checkbox
        // and not the per-iteration one.
        tbm.addButton(m_jcbMaxTotalIterationTime);
        tbm.addComponent(m_jtMaxTotalIterationTime);
        tbm.addComponent(m_jtfMaxTotalIterationTime);
        tbm.addComponent(m_jcbMaxTotalIterationTimeFailsTest);

        // listen for user edits of all components on the panel
        X_addEditListeners();
    }

    /**
     * Returns the raw field text, which may be empty or a tag expression; nothing here parses it
     * into a number.
     */
    public String getMaxIterationTime() {
        return m_jtfMaxIterationTime.getText();
    }

    /**
     * setText changes the field's document, so the document listener fires and programmatic
     * population also raises EDITED_PROPERTY.
     */
    public void setMaxIterationTime(String maxTime) {
        m_jtfMaxIterationTime.setText(maxTime);
    }

    public boolean isUseMaxIterationTime() {
        return m_jcbMaxIterationTime.isSelected();
    }

    public void setUseMaxIterationTime(boolean flag) {
        m_jcbMaxIterationTime.setSelected(flag);
    }

    public boolean isMaxIterationTimeExceededFailsTest() {
        return m_jcbMaxIterationTimeFailsTest.isSelected();
    }

    public void setMaxIterationTimeExceededFailsTest(boolean flag) {
        m_jcbMaxIterationTimeFailsTest.setSelected(flag);
    }


    public String getMaxTotalIterationTime() {
        return m_jtfMaxTotalIterationTime.getText();
    }

    public void setMaxTotalIterationTime(String maxTime) {
        m_jtfMaxTotalIterationTime.setText(maxTime);
    }

    public boolean isUseMaxTotalIterationTime() {
        return m_jcbMaxTotalIterationTime.isSelected();
    }

    public void setUseMaxTotalIterationTime(boolean flag) {
        m_jcbMaxTotalIterationTime.setSelected(flag);
    }

    public boolean isMaxTotalIterationTimeExceededFailsTest() {
        return m_jcbMaxTotalIterationTimeFailsTest.isSelected();
    }

    public void setMaxTotalIterationTimeExceededFailsTest(boolean flag) {
        m_jcbMaxTotalIterationTimeFailsTest.setSelected(flag);
    }



    /**
     * A single ItemListener serves all four checkboxes; item events fire on both select and
     * deselect, so every toggle counts as an edit.
     */
    private void X_addEditListeners() {
        ItemListener cbListener = new ItemListener() {
            @Override
			public void itemStateChanged(ItemEvent e) {
                X_panelEdited();
            }
        };
        m_jcbMaxIterationTime.addItemListener(cbListener);
        m_jcbMaxIterationTimeFailsTest.addItemListener(cbListener);

        m_jcbMaxTotalIterationTime.addItemListener(cbListener);
        m_jcbMaxTotalIterationTimeFailsTest.addItemListener(cbListener);

        // listen for user edits of the configured timings
        DocumentListener tfListener = new DocumentListener() {
            @Override
			public void changedUpdate(DocumentEvent e) {
                X_panelEdited();
            }

            @Override
			public void insertUpdate(DocumentEvent e) {
                X_panelEdited();
            }

            @Override
			public void removeUpdate(DocumentEvent e) {
                X_panelEdited();
            }
        };
        // The document listener sees each keystroke as an insert or remove, so typing "2.5" fires
        // three edit events, one per character.
        m_jtfMaxIterationTime.getDocument().addDocumentListener(tfListener);
        m_jtfMaxTotalIterationTime.getDocument().addDocumentListener(tfListener);
    }

    /**
     * Lay out the components for this panel.
     */
    private void X_layoutPanel() {
        // Arrange the components on the panel
        double[][] layout = {
                {40, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
                {TableLayout.PREFERRED, 0, TableLayout.PREFERRED, 5,
                        TableLayout.PREFERRED, 0, TableLayout.PREFERRED, 5}};
        // Columns are a 40-pixel indent, the label at preferred width, a 5-pixel gap, the field
        // filling the remaining width, then a 5-pixel margin. Rows repeat for each group as
        // checkbox row, zero gap, label and field row, then a 5-pixel gap.
        setLayout(new TableLayout(layout));
        // "0,0,3,0" spans columns 0 to 3 of row 0, so the checkbox starts at the left edge while
        // the label and field below it sit past the indent.
        add(m_jcbMaxIterationTime, "0,0,3,0");
        add(m_jtMaxIterationTime, "1,2");
        add(m_jtfMaxIterationTime, "3,2");

        add(m_jcbMaxTotalIterationTime, "0,4,3,4");
        add(m_jtMaxTotalIterationTime, "1,6");
        add(m_jtfMaxTotalIterationTime, "3,6");
    }


    /**
     * Fire a {@link #EDITED_PROPERTY} event to let registered listeners know that this panel has been edited.
     */
    private void X_panelEdited() {
        // The old value true and the new value false always differ, so firePropertyChange never
        // treats the event as unchanged and drops it; every edit reaches the listeners.
        firePropertyChange(EDITED_PROPERTY, true, false);
    }
}
