/*
 * Draws each schema tree row. The first row gets a fixed label and a folder icon. Leaf rows take
 * their name, type and icon from their schema source when one exists, and always carry the schema
 * ID as a tooltip.
 */
package com.talnoro.ghTester.schema.wizard.selection.project;

import com.talnoro.a3.soap.wsdl.WSDLSchemaSource;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class SchemaNodeRenderer extends DefaultTreeCellRenderer {

	private final DefaultSchemaSourceTreeModel m_schemaSourceModel;
    private final ModelParams m_modelParams;

    public SchemaNodeRenderer(ModelParams modelParams, DefaultSchemaSourceTreeModel schemaSourceModel) {
        m_modelParams = modelParams;
        m_schemaSourceModel = schemaSourceModel;
    }

    @Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {

        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Selected rows draw their text in the tree's background colour, inverting the usual
        // colours.
        if (sel) {
            setForeground(tree.getBackground());
        } else {
            setForeground(tree.getForeground());
        }

        // One renderer component is reused for every row, so a tooltip left from an earlier leaf
        // is cleared first.
        setToolTipText(null);

        SchemaNode node = (SchemaNode) value;

        String name = node.getName(); // by default, the node name is rendered
        // The user object is the schema ID, used both to find the source and for the tooltip.
        String path = (String) node.getUserObject();

        // Row 0 gets a fixed label and the open-folder icon, whatever its node holds.
        if (row == 0) {
            name = GHMessages.SchemaNodeRenderer_schemas;
            setIcon(getDefaultOpenIcon());
        } else if (leaf) {
        	name = m_schemaSourceModel.getView().getDisplayName(name);
            SchemaSource source = m_modelParams.getSchemaProvider().getSource(path);
            
            // Without a source, the leaf keeps its view name and default icon but still gets a
            // tooltip.
            if (source != null) {
            	SchemaType type = source.getType();
            	
            	if(source instanceof WSDLSchemaSource) { // Get the uddi binding name if it was configured
            		String uddiName = SchemaUtils.getUDDIDisplayName(((WSDLSchemaSource) source).getRegistryExternalLinkKey());
            		if(uddiName != null) {
            			name = uddiName;
            		}
            	}
            	
				// Outside the Group view, the name, including any UDDI name, is formatted together
				// with the type's display name.
				if (!m_schemaSourceModel.getView().equals(View.Group)) {
					name = MessageFormat.format(GHMessages.SchemaNodeRenderer_nameAndType, name, type.getDisplayName());
				}
				// The icon comes from the application item's type when the project has an item for
				// this source, and otherwise from the schema type descriptor; a null URL keeps the
				// default icon.
				String itemID = m_modelParams.getGenerator().getItemID(source.getID());
				IApplicationItem item = m_modelParams.getProject().getApplicationModel().getItem(itemID);
				String defaultIconURL = null;
				if (item != null) {
					defaultIconURL = EditableResourceManagerUtils.getDefaultIconURL(item.getType());
				} else {
					// No application item for this source, so fall back to the schema type's icon
					defaultIconURL = m_modelParams.getSchemaProvider().getSchemaTypeDescriptor(type).getIconPath();
				}
				if (defaultIconURL != null) {
					setIcon(GeneralGUIUtils.getIcon(defaultIconURL));
				}
			}
            
            String tooltip = MessageFormat.format(GHMessages.SchemaNodeRenderer_suiteId, 
            		path);

            setToolTipText(tooltip);
        }

        setText(name);

        // Returns the same component on every call, configured for this row.
        return this;
    }
}
