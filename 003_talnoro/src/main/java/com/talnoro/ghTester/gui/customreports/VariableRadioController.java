/*
 * Lays out a chosen subset of radio buttons, each bound to a value of type T, in a row or a
 * column, and lets callers enable, select and read the buttons by value. EnumButtonGroup links
 * buttons to values for selection, and m_map finds a button from its value. A button stays off
 * screen until its value is passed to setVisibleValues.
 */
package com.talnoro.ghTester.gui.customreports;

import com.talnoro.ghTester.gui.resultpublisher.email.EnumButtonGroup;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class VariableRadioController <T> extends JPanel {
    private final EnumButtonGroup<T> m_group = new EnumButtonGroup<T>();
    /**
     * A second button added with an equal value replaces the first in this map. The first button
     * stays in the group but can no longer be reached by the value-based methods.
     */
    private final Map<T, JRadioButton> m_map = new HashMap<T, JRadioButton>();
    private ActionListener m_listener;
    
    private boolean m_horizontal;
    
    public VariableRadioController() {
        this(false);
    }
    
    public VariableRadioController(boolean horizontal) {
        m_horizontal = horizontal;
    }
    
    public void addButton(String name, T value) {
        addButton(name, value, null);
    }
    
    public void addButton(String name, T value, String tooltip) {
        JRadioButton button = new JRadioButton(name);
        button.setToolTipText(tooltip);
        if (m_listener != null) {
            button.addActionListener(m_listener);
        }
        m_group.add(button, value);
        m_map.put(value, button);
    }
    
    /**
     * Shows only the buttons for the given values, in the order given. Values without a button are
     * skipped, and buttons not listed are taken off the panel but remain in the group.
     */
    public void setVisibleValues(T... values) {
        List<JRadioButton> list = new ArrayList<JRadioButton>();
        for (T value : values) {
            JRadioButton button = m_map.get(value);
            if (button != null) {
                list.add(button);
            }
        }
        
        layoutButtons(list);
    }
    
    /**
     * Moves the listener over to every known button. Passing null only removes the old listener,
     * because Swing ignores a null listener.
     */
    public void setListener(ActionListener listener) {
        if (m_listener != null) {
            for (JRadioButton b : m_map.values()) {
                b.removeActionListener(m_listener);
            }
        }
        
        m_listener = listener;
        
        for (JRadioButton b : m_map.values()) {
            b.addActionListener(m_listener);
        }
    }
    
    /**
     * Called with no values, setEnabled(flag) resolves to JComponent.setEnabled(boolean) instead
     * and changes the panel, not its buttons.
     */
    public void setEnabled(boolean isEnabled, T... values) {
        for (T value : values) {
            setEnabled(value, isEnabled);
        }
    }

    public void setEnabled(T value, boolean isEnabled) {
        JRadioButton button = m_map.get(value);
        if (button != null) {
            button.setEnabled(isEnabled);
        }
    }

    private void layoutButtons(List<JRadioButton> list) {
        removeAll();
        
        if (m_horizontal) {
            setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
        } else {
            // Vertical mode uses one column with one row per visible button; for example, three
            // values give a 3x1 grid.
            setLayout(new GridLayout(list.size(), 1, 0,0));
        }

        for (JRadioButton b : list) {
            add(b);
        }
        revalidate();
        repaint();
    }

    public T getSelection() {
        return m_group.getSelection();
    }
    
    /**
     * doClick selects the button and fires its action listeners, as a user click would. A value
     * with no button only updates the group.
     */
    public void setSelection(T enumValue) {
        m_group.setSelection(enumValue);
        JRadioButton button = m_map.get(enumValue);
        if (button != null) {
            button.doClick();
        }
    }
    
}
