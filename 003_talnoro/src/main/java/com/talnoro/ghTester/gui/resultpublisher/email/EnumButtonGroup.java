/*
 * Wraps a Swing ButtonGroup with two maps that tie each button's model to a value, so selection is
 * read and set as values instead of buttons. Every button must be registered through add before
 * setSelection can reach it. getSelection maps the group's selected model back to its value and
 * returns null when nothing is selected.
 */
package com.talnoro.ghTester.gui.resultpublisher.email;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
 * Buttongroup of buttons with associate values of an enumerated type.
 *
 */
public class EnumButtonGroup<E> {
    private Map<E, ButtonModel> m_enumKeyed;
    private Map<ButtonModel, E> m_modelKeyed;
    private ButtonGroup m_buttonGroup;

    public EnumButtonGroup() {
        m_buttonGroup = new ButtonGroup();
        m_enumKeyed = new HashMap<E, ButtonModel>();
        m_modelKeyed = new HashMap<ButtonModel, E>();
    }

    /**
     * Both maps are updated together. Adding the same value twice maps it to the newer model,
     * while the older model still maps back to the value.
     */
    public void add(AbstractButton button, E enumValue) {
        m_buttonGroup.add(button);
        m_enumKeyed.put(enumValue, button.getModel());
        m_modelKeyed.put(button.getModel(), enumValue);
    }

    public E getSelection() {
        ButtonModel selection = m_buttonGroup.getSelection();
        if (selection != null) {
            return m_modelKeyed.get(selection);
        }
        return null;
    }

    /**
     * Null clears the group. A value that was never added is ignored and leaves the current
     * selection unchanged.
     */
    public void setSelection(E enumValue) {
        if (enumValue == null) {
            m_buttonGroup.clearSelection();
        } else {
            ButtonModel model = m_enumKeyed.get(enumValue);
            if (model != null) {
                m_buttonGroup.clearSelection();
                m_buttonGroup.setSelected(model, true);
            }
        }
    }

}
