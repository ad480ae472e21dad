/*
 * Swing form for a sleep delay. A combo box picks fixed, uniform or Gaussian, and two tag-aware
 * text fields hold the minimum and maximum. Every text edit re-runs validation and fires
 * PANEL_CHNAGED. Combo changes re-enable the fields, revalidate and fire the same event.
 * Validation marks bad fields with a red border and tooltip, and fires VALID_PROPERTY when overall
 * validity flips. Values flow from the properties into the widgets on construction or
 * setProperties, and back only when save is called.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class SleepActionPanel extends JPanel {

    public static final String VALID_PROPERTY = "valid";

    public static final String PANEL_CHNAGED = "sleepActionPanelChanged";

    /**
     * The look-and-feel's standard text field border. The error border wraps it inside a red line
     * so the field keeps its usual inset.
     */
    private static Border s_emptyBorder = (Border) UIManager.getDefaults().get("TextField.border");

    private static Border s_errorBorder = BorderFactory.createCompoundBorder(BorderFactory
            .createLineBorder(Color.RED), s_emptyBorder);

    /**
     * Sets the combo entry order. X_setValuesFromProperties matches each entry's value against the
     * stored edit-time type.
     */
    private static DistType[] s_distTypes = { new DistType(GHMessages.SleepActionPanel_fixed, SleepActionConstants.EDIT_TIME_FIXED),
            new DistType(GHMessages.SleepActionPanel_uniform, SleepActionConstants.EDIT_TIME_UNIFORM), new DistType(GHMessages.SleepActionPanel_gaussian, SleepActionConstants.EDIT_TIME_GAUSSIAN) };

    /**
     * Starts true. X_setValidity compares against it so VALID_PROPERTY fires only on a change.
     */
    private boolean m_isValid = true;
    private SleepActionProperties m_properties;
    private final ScrollingTagAwareTextField m_tfMin;
    private final ScrollingTagAwareTextField m_tfMax;
    private boolean m_showTitledBorder = true;

    private final JLabel m_jlDelayDist = new JLabel(GHMessages.SleepActionPanel_delayDist);
    private final JLabel m_jlMinDelay = new JLabel(GHMessages.SleepActionPanel_minDelay);
    private final JLabel m_jlMaxDelay = new JLabel(GHMessages.SleepActionPanel_maxDelay);

    private final JComboBox m_jcbDistType = new JComboBox(s_distTypes);

    private final DocumentListener m_documentListener = new DocumentListener(){

        @Override
        public void changedUpdate(DocumentEvent e) {
            X_setValidity();
            X_firePanelChanged();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            X_setValidity();
            X_firePanelChanged();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            X_setValidity();
            X_firePanelChanged();
        }


    };

    /**
     * Swing sends item events for both deselection and selection, so one combo change can fire
     * PANEL_CHNAGED twice.
     */
    private final ItemListener m_itemListener = new ItemListener(){

        @Override
        public void itemStateChanged(ItemEvent e) {
            X_firePanelChanged();
        }
    };

    /**
     * Recomputes field enablement and validity whenever the combo selection changes.
     */
    private final ActionListener m_actionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            X_buildState();
        }
    };

    /**
     * Widgets are filled and enabled before listeners are attached, so loading the stored values
     * fires no change events. Validity is then recomputed with listeners in place.
     */
    public SleepActionPanel(SleepActionProperties properties, boolean showTitledBorder, TagDataStore tagDataStore){
        m_tfMin = new ScrollingTagAwareTextField(tagDataStore);
        m_tfMax = new ScrollingTagAwareTextField(tagDataStore);

        m_showTitledBorder = showTitledBorder;
        m_properties = properties;
        X_setupGUI();
        X_setValuesFromProperties();
        X_buildState();
        X_addListeners();
        X_setValidity();
    }

    public SleepActionProperties getProperties(){
        return m_properties;
    }

    /**
     * Listeners are detached around the reload so the programmatic setText and setSelectedItem
     * calls do not mark the editor dirty. X_buildState revalidates for the new values.
     */
    public void setProperties(SleepActionProperties properties){
        m_properties = properties;
        X_removeListeners();
        X_setValuesFromProperties();
        X_buildState();
        X_addListeners();
    }

    public boolean isValuesValid() {
        return m_isValid;
    }

    /**
     * Each registration immediately broadcasts the current validity, whatever property name was
     * registered. The old value !m_isValid always differs from the new one, so the event is not
     * suppressed.
     */
    @Override
    public void addPropertyChangeListener(String prop, PropertyChangeListener l) {
        super.addPropertyChangeListener(prop, l);
        firePropertyChange(VALID_PROPERTY, !m_isValid, m_isValid);
    }

    /**
     * Stores the selected type and the raw field text as entered, including tags or invalid text.
     * Validity is not checked here.
     */
    public void save(){
        m_properties.setDistType(((DistType) m_jcbDistType.getSelectedItem()).getVal());
        try{
            m_properties.setMin(m_tfMin.getText());
        } catch (NumberFormatException e){
        }
        try{
            m_properties.setMax(m_tfMax.getText());
        } catch (NumberFormatException e){
        }
    }

    private void X_addListeners(){
        m_jcbDistType.addActionListener(m_actionListener);
        m_jcbDistType.addItemListener(m_itemListener);
        m_tfMax.getDocument().addDocumentListener(m_documentListener);
        m_tfMin.getDocument().addDocumentListener(m_documentListener);
    }

    private void X_removeListeners(){
        m_jcbDistType.removeActionListener(m_actionListener);
        m_jcbDistType.removeItemListener(m_itemListener);
        m_tfMax.getDocument().removeDocumentListener(m_documentListener);
        m_tfMin.getDocument().removeDocumentListener(m_documentListener);
    }

    private void X_firePanelChanged(){
        // Old false and new true always differ, so every call reaches the listeners.
        firePropertyChange(PANEL_CHNAGED, false, true);
    }

    private void X_buildState() {
        // A selection whose value is 0 disables the max field, leaving only min editable. Any
        // other value enables both fields.
        if (((DistType) m_jcbDistType.getSelectedItem()).getVal() == 0)
        {
            m_tfMin.setEnabled(true);
            m_tfMax.setEnabled(false);
        }
        else
        {
            m_tfMin.setEnabled(true);
            m_tfMax.setEnabled(true);
        }
        X_setValidity();
    }

    /**
     * Min must parse as a non-negative whole number while enabled. For example, "-5", "abc" and
     * "2.5" all fail. Max must parse, must not be below min and must not contain "." when the
     * selected value is not 0. Fields holding tags are not checked.
     */
    private void X_setValidity() {
            boolean isValid = true;

            String strMin = m_tfMin.getText();
            // -1 marks an unparsed min, so it fails the < 0 test. It also means a tagged or
            // unparsable min lets any non-negative max pass the comparison below.
            long minVal = -1;
            if (TagUtils.containsTags(strMin)) {
                m_tfMin.setBorder(s_emptyBorder);
                m_tfMin.setToolTipText(null);
            } else {
                try {
                    minVal = Long.parseLong(strMin);
                } catch (NumberFormatException ignored) {
                }
                if (m_tfMin.isEnabled()
                        && (minVal < 0 || strMin.indexOf(".") != -1)) {
                    m_tfMin.setBorder(s_errorBorder);
                    m_tfMin
                            .setToolTipText(GHMessages.SleepActionPanel_valueMustBeInt1);
                    isValid = false;
                } else {
                    m_tfMin.setBorder(s_emptyBorder);
                    m_tfMin.setToolTipText(null);
                }
            }

            String strMax = m_tfMax.getText();
            if (TagUtils.containsTags(strMax)) {
                m_tfMax.setBorder(s_emptyBorder);
                m_tfMax.setToolTipText(null);
            } else if (((DistType) m_jcbDistType.getSelectedItem()).getVal() == 0) {
                m_tfMax.setBorder(s_emptyBorder);
            } else {
                long maxVal = -1;
                try {
                    maxVal = Long.parseLong(strMax);
                    // A max below min is folded into the -1 sentinel so it shows the same error.
                    // For example, min 500 with max 200 gives -1 and marks max red.
                    if (maxVal < minVal) {
                        maxVal = -1;
                    }
                } catch (NumberFormatException ignored) {
                }
                if ((m_tfMax.isEnabled() && maxVal < 0)
                        || m_tfMax.getText().indexOf(".") != -1) {
                    m_tfMax.setBorder(s_errorBorder);
                    m_tfMax
                            .setToolTipText(GHMessages.SleepActionPanel_valueMustBeInt2);
                    isValid = false;
                } else {
                    m_tfMax.setBorder(s_emptyBorder);
                    m_tfMax.setToolTipText(null);
                }
            }
            // Fired before m_isValid is updated so listeners receive the previous and new
            // validity.
            if (isValid != m_isValid) {
                firePropertyChange(VALID_PROPERTY, m_isValid, isValid);
            }
            m_isValid = isValid;
    }

    private void X_setValuesFromProperties(){
        if (m_properties != null){
            // If no entry matches the stored type, the combo keeps its current selection, which is
            // the first entry on a new panel.
            for (int i = 0; i < s_distTypes.length; i++){
                if (s_distTypes[i].getVal() == m_properties.getEditTimeDistType()){
                    m_jcbDistType.setSelectedItem(s_distTypes[i]);
                    break;
                }
            }
            m_tfMin.setText(m_properties.getMin());
            m_tfMax.setText(m_properties.getMax());
        }
    }

    private void X_setupGUI(){
        // TableLayout columns are label, a 5-pixel gap and a filling editor; rows alternate with
        // 5-pixel gaps. The "col,row" strings below address these cells.
        JPanel paramPanel = new JPanel(new TableLayout(new double[][] {
                                                {TableLayout.PREFERRED, 5, TableLayout.FILL},
                                                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
                                                }));
        if (m_showTitledBorder){
            paramPanel.setBorder(new CompoundBorder(BorderFactory
                .createTitledBorder(GHMessages.SleepActionPanel_delayParam), BorderFactory
                .createEmptyBorder(5, 5, 5, 5)));

        }

        paramPanel.add(m_jlDelayDist, "0,0");
        paramPanel.add(m_jcbDistType, "2,0");
        paramPanel.add(m_jlMinDelay, "0,2");
        paramPanel.add(m_tfMin, "2,2");
        paramPanel.add(m_jlMaxDelay, "0,4");
        paramPanel.add(m_tfMax, "2,4");

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        add(paramPanel, BorderLayout.NORTH);
    }


    /**
     * Pairs a display label with an edit-time type value. toString supplies the text the combo box
     * shows.
     */
    public static class DistType {

        private final String m_desc;
        private final int m_val;

        DistType(String desc, int val) {
            m_desc = desc;
            m_val = val;
        }

        @Override
        public String toString() {
            return m_desc;
        }

        int getVal() {
            return m_val;
        }
    }
}
