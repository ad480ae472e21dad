/*
 * Derives a toolbox entry's icon, text and deprecation from a resource factory's type. Each getter
 * looks the descriptor up afresh from the editable resource manager, using the factory's type and
 * the descriptor context. A missing descriptor gives no icon, the raw type as text and no
 * deprecation. Subclasses add execute and can use the descriptor and the factory.
 */
package com.talnoro.ghTester.toolbox;

import com.talnoro.ghTester.editableresources.model.DeprecatedEditableResourceTypeDescriptor;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.ImageIcon;

/**
 * A toolbox entry for one editable resource type. Its icon, text and deprecation come from the
 * type's descriptor in the given descriptor context; subclasses say what executing it does.
 */
public abstract class EditableResourceToolboxEntry implements ToolboxEntry {

    private final EditableResourceFactory m_factory;
    private final String m_descriptorContext;

    public EditableResourceToolboxEntry(EditableResourceFactory factory, String descriptorContext) {
        m_factory = factory;
        m_descriptorContext = descriptorContext;
    }

    public EditableResourceFactory getEditableResourceFactory() {
        return m_factory;
    }

    protected EditableResourceTypeDescriptor getDescriptor() {
        // Not cached, so each call sees the manager's current descriptor; the result may be null.
        return EditableResourceManager.getInstance().getDescriptor(m_factory.getType(), m_descriptorContext);
    }

    @Override
    public ImageIcon getIcon() {
        EditableResourceTypeDescriptor descriptor = getDescriptor();
        return descriptor == null ? null : GeneralGUIUtils.getIcon(descriptor.getIconURL());
    }

    @Override
    public String getDescription() {
        EditableResourceTypeDescriptor descriptor = getDescriptor();
        // Without a descriptor the factory's type string stands in as the text.
        return descriptor == null ? m_factory.getType() : descriptor.getDisplayType();
    }

    @Override
    public boolean isDeprecated() {
        // instanceof is false for null, so a missing descriptor counts as not deprecated.
        return getDescriptor() instanceof DeprecatedEditableResourceTypeDescriptor;
    }
}
