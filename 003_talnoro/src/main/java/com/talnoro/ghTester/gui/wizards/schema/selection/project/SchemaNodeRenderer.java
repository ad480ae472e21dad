/*
 * Renders each SchemaNode of the schema selection tree as a label with an icon and a tooltip. Row
 * 0 is shown as "Schemas" with the open-folder icon. A leaf shows the current view's display name
 * plus its schema type, the icon of the matching application item, and its schema id as tooltip.
 * Other nodes keep the default rendering.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection.project;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.utils.GeneralUtils;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class SchemaNodeRenderer extends DefaultTreeCellRenderer {
	private final ModelParams m_modelParams;
	private final DefaultSchemaSourceTreeModel m_schemaSourceModel;
	public SchemaNodeRenderer(ModelParams modelParams, DefaultSchemaSourceTreeModel schemaSourceModel) {
		m_modelParams = modelParams;
		m_schemaSourceModel = schemaSourceModel;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {
		// The superclass sets the default text, icon and selection colours first, so the changes
		// below override them.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		if (sel) {
            setForeground(tree.getBackground());
        }
        else {
            setForeground(tree.getForeground());
        }
		// One renderer component is reused for every row, so the tooltip is cleared here;
		// otherwise a leaf's tooltip would stay on later non-leaf rows.
		setToolTipText(null);

        SchemaNode node = (SchemaNode) value;
		String name = node.getName();
        String schemaId = (String) node.getUserObject();

        if(row == 0) {
        	name = "Schemas";
        	setIcon(getDefaultOpenIcon());
        } else if (leaf){

        		String tooltip = schemaId;
                // In the Path view "orders.xsd" becomes "orders"; the Namespace view leaves the
                // name unchanged.
                name = m_schemaSourceModel.getView().getDisplayName(name);

                SchemaSource source = m_modelParams.getSchemaProvider().getSource(schemaId);
                if (source != null) {
                    SchemaType type = source.getType();
                    name += " (" + type.text() + ")";

                    String applicationID = m_modelParams.getGenerator().getItemID(source.getID());
                    IApplicationItem item = m_modelParams.getProject().getApplicationModel().getItem(applicationID);
                    // With no matching application item or icon URL, the leaf keeps the icon the
                    // superclass set.
                    if (item != null) {
                        String iconURL = EditableResourceManagerUtils.getDefaultIconURL(item.getType());
                        if (iconURL != null) {
                            setIcon(GeneralUtils.getIcon(iconURL));
                        }
                    }
                }
                setToolTipText(tooltip);
        	
        }
		setText(name);
		return this;
	}

	
}
