package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.ghTester.gui.ActionDefinition;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Editor of a BPM step: shows the step's {@link BPMConfigComponent}, built by the subclass, and marks itself
 * dirty on every edit in it.
 *
 * @param <T> the step it edits
 */
public abstract class AbstractBPMActionEditor<T extends ActionDefinition> extends AbstractActionEditor<T> {

    private BPMConfigComponent m_component;

    public AbstractBPMActionEditor(T def) {
        super(def);
    }

    /**
     * Builds the panel of the step, or returns the one already built.
     */
    abstract BPMConfigComponent buildComponent(Component parent);

    @Override
    protected JComponent getComponent(Component parent) {
        final BPMConfigComponent component = buildComponent(parent);
        if (component != m_component) {
            m_component = component;
            component.addComponentChangeListener(e -> fireDirty());
        }
        return component.getComponent();
    }

    @Override
    public boolean stopEditing() {
        return super.stopEditing() && (m_component == null || m_component.stopEditing());
    }
}
