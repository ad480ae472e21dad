/*
 * Swing editor panel for the stop-emulation action, offering a combo box of the IDs of
 * start-emulation actions that precede this action in its containing test. Each ID is displayed
 * through the Renderer as the matching action's technical description. applyChanges saves the
 * selected ID under "startActionId", the key the stop execution reads. setState preselects the
 * stored ID, but since the box is not editable, an ID missing from the list leaves the default
 * selection in place.
 */
package com.talnoro.ghTester.environment.tasks.nv.shunra;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationActionDefinition;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationActionProperties;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationProviderActionConfigurationPanel;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.ghTester.nls.GHMessages;
import com.google.common.base.Predicate;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

@SuppressWarnings("serial")
class StopEmulationConfigurationPanel extends NetworkVirtualisationProviderActionConfigurationPanel {
	/**
	 * Holds action IDs rather than definitions, so the selected item can be stored directly and
	 * the renderer maps each ID back to its definition for display.
	 */
	private final JComboBox<String> startActions;

	/** Accepts start emulation actions that come before the boundary node. */
	private static final class IsPreviousStartAction implements Predicate<ActionDefinition> {
		private final TestNode boundaryNode;

		private IsPreviousStartAction(final TestNode node) {
			boundaryNode = node;
		}

		@Override
		public boolean apply(final ActionDefinition t) {
			// The type check must come first, because isStartEmulationAction casts to the network
			// virtualisation definition type.
			if (!isNetworkVirtualisationAction(t)) {
				return false;
			}

			if (!isStartEmulationAction(t)) {
				return false;
			}

			// Compares the candidate's root node with the root of the action being configured,
			// which is fixed in the constructor.
			return TestNodes.isBefore(t.getRoot(), boundaryNode);
		}

		private boolean isStartEmulationAction(final ActionDefinition ad) {
			NetworkVirtualisationActionDefinition nvad = (NetworkVirtualisationActionDefinition) ad;
			String type = nvad.getProperties().getActionType();
			return "start_emulation".equals(type);
		}

		private boolean isNetworkVirtualisationAction(final ActionDefinition t) {
			return t.getType().equals("network_virtualisation_action");
		}
	}

	public StopEmulationConfigurationPanel(final NetworkVirtualisationActionDefinition definition) {
		this.startActions = createStartActionsBox(definition);
		buildGui();
		setState(definition);
	}

	@Override
	public void applyChanges(final NetworkVirtualisationActionProperties ap) {
		SimpleXMLConfig config = new SimpleXMLConfig();

		// When the list is empty, getSelectedItem returns null and that is what gets stored.
		config.set("startActionId", (String) this.startActions.getSelectedItem());

		ap.setActionConfig(config);

	}

	private static JComboBox<String> createStartActionsBox(final NetworkVirtualisationActionDefinition definition) {
		List<String> starts = new ArrayList<String>();
		for (ActionDefinition startActionDef : getPreviousStartActions(definition)) {
			starts.add(startActionDef.getID());
		}

		// The list order is the order in which the containing test returns matching definitions.
		JComboBox<String> box = new JComboBox<String>(starts.toArray(new String[starts.size()]));
		box.setRenderer(new Renderer(definition));
		box.setToolTipText(GHMessages.StopEmulationConfigurationPanel_stopEmulationBoxTooltip);

		return box;
	}

	/**
	 * Create the UI. This is only called from the constructor, which just helps clean up the code a bit.
	 */
	private void buildGui() {
		setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL 	},{TableLayout.PREFERRED}}));

		add(new JLabel(GHMessages.StopEmulationConfigurationPanel_emulationStarterActionLabelText), "0,0");
		add(this.startActions, "2,0");
	}

	private void setState(final NetworkVirtualisationActionDefinition definition) {
		Config config = definition.getProperties().getActionConfig();
		if (config != null) {
			this.startActions.setSelectedItem(config.getString("startActionId"));
		}
	}

	private static List<ActionDefinition> getPreviousStartActions(final NetworkVirtualisationActionDefinition definition) {

		return definition.getContainingTest().getActionDefinitionsOfType(new IsPreviousStartAction(definition.getRoot()), false);
	}

	/** A list cell renderer that knows what the label for each action is. */
	private static final class Renderer extends DefaultListCellRenderer {
		private final ActionDefinition defintion;

		public Renderer(final ActionDefinition defintion) {
			this.defintion = defintion;
		}

		@Override
		public Component getListCellRendererComponent(final JList<?> list, Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
			// If the ID no longer resolves to an action, the raw ID is shown instead.
			if (value instanceof String) {
				ActionDefinition startDef = defintion.getContainingTest().getActionDefinitionFromID((String) value);

				if (startDef != null) {
					value = startDef.getTechnicalDescription();
				}
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}

}
