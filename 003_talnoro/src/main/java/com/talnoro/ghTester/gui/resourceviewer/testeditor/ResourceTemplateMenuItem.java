/*
 * Menu item bound to one resource factory and one test definition. It takes its icon and label
 * from the descriptor of the factory's type, and on request creates a new resource from that
 * factory in the test definition's project.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.JMenuItem;

public class ResourceTemplateMenuItem extends JMenuItem {
    private final EditableResourceFactory m_template;
    private final TestDefinition m_testDefinition;

    public ResourceTemplateMenuItem(EditableResourceFactory template, TestDefinition testDefinition) {
        m_template = template;
        m_testDefinition = testDefinition;

        // The descriptor is looked up by the template's type under the key "default.descriptor";
        // both icon and text are read from it right away.
        EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor(m_template.getType(), "default.descriptor");
        setIcon(GeneralGUIUtils.getIcon(descriptor.getIconURL()));
        setText(descriptor.getDisplayType());
    }

    public EditableResource createResource() {
        // Each call creates a new resource, reading the test definition's project at call time.
        return m_template.create(m_testDefinition.getProject());
    }

    public EditableResourceFactory getTemplate() {
        return m_template;
    }

}
