package com.talnoro.ghTester.gui.resourceviewer.probetree;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.gui.scenario.ProbeUsage;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.probe.model.ProbeResourceReference;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The renderer for the nodes of the ProbeTree.
 */
class ProbeTreeRenderer
	extends DefaultTreeCellRenderer
{
	/**
	 * Used only to look up "physicalInfrastructureType" for the icons of monitored items.
	 */
	private final EditableResourcePropertyCache m_registry;

	/** The checkbox displayed next to each probe component type on the tree. */
	protected JCheckBox m_checkBox = new JCheckBox();

	/** The panel containing the checkbox and label displayed on the tree for each probe component. */
	private final JPanel m_panel = new JPanel();

	private final Project m_project;

	private static final Icon m_probeIcon	= GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL("probe_resource"));


    public JCheckBox getCheckBox()
    {
        return m_checkBox;
    }

	public ProbeTreeRenderer(final Project project) {
		m_project = project;
		m_registry = m_project.getEditableResourcePropertyCache();

		//make the panel non opaque so that the background of the tree will understand it responsibilities
		setOpaque(false);
		m_checkBox.setOpaque(false);
		m_panel.setOpaque(false);
		setBackground(UIManager.getColor("Tree.textBackground"));
	}

	/**
	 * A single panel, label and checkbox are reused for every row, so each call must reset the
	 * state left by the previous row.
	 */
	@Override
	public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {


		// Sets the default text, icon and selection colours for the value. The branches below
		// override only what they need.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus); // base kick-start

		// Clears the components added for the previous row; without this they would pile up in the
		// shared panel.
		m_panel.removeAll();
		m_panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		// Root node, we'll use the "component" label.
		if (value instanceof ProbeUsageModel) {

			setText(GHMessages.ProbeTreeRenderer_compoment);
		} else if (value instanceof ProbeUsage) {

			// Get the probe reference and display it with the probe icon.
			final ProbeUsage usage = (ProbeUsage) value;
			final ProbeResourceReference probeReference = usage.getProbeResourceReference();
			// With no probe reference, the text stays as set by the base call.
			if (probeReference != null) {
				setText(new StringBuilder(String.valueOf(probeReference.getProbeTypeFriendlyName()))
				.append(" (").append(probeReference.getProbeName()).append(")").toString());
			}
			setIcon(m_probeIcon);

			// Only ProbeUsage rows get the checkbox added back to the panel; all other rows show
			// the label alone.
			m_checkBox.setSelected(usage.isUse());
			m_checkBox.setVisible(true);
			m_panel.add(m_checkBox);

		} else if(value instanceof String){

			// String values are application item IDs. If the ID is not found, the default text and
			// icon are kept.
			final IApplicationItem monitorItem = m_project.getApplicationModel().getItem(value.toString());

			if(monitorItem != null){
				setText(monitorItem.getName());
				final String iconPath = X_getIconPath(monitorItem);
				setIcon(GeneralGUIUtils.getIcon(iconPath));
			}
		}

		// The label is added after any checkbox, so it renders to the right of it.
		m_panel.add(this);
		return m_panel;
	}

	private String X_getIconPath(final IApplicationItem monitorItem) {
		// The cached infrastructure type takes precedence. The item's own type is used only when
		// no such property is cached.
		String type = m_registry.getProperty(monitorItem.getID(), "physicalInfrastructureType");

		if(type == null){
			type = monitorItem.getType();
		}

		return EditableResourceManagerUtils.getDefaultIconURL(type);
	}
}
