package com.talnoro.a3.a3GUI;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.gui.IconFeature;
import com.talnoro.schema.gui.RenderFeatureProperties;

/**
 * Adds the icons of a message tree node's icon features beside the component that renders the
 * node: a feature turned off shows its icon dimmed, and the features' tool tips become the tool
 * tip of the whole.
 */
public final class NodeIconFeatureRenderer {

	private NodeIconFeatureRenderer() {
	}

	/**
	 * @param checkApplies show only the features that apply to the node; otherwise every icon
	 *            feature given is shown
	 * @return the component as it is when no icon is shown, else a panel with the component and
	 *         the icons
	 */
	public static JComponent apply(JComponent component, MessageFieldNode node, List<RenderFeatureProperties> features, boolean checkApplies) {
		JPanel panel = null;
		final StringBuilder tooltip = new StringBuilder();
		for (final RenderFeatureProperties p : features) {
			if (!(p.getFeature() instanceof IconFeature)) {
				continue;
			}
			final IconFeature feature = (IconFeature) p.getFeature();
			if (checkApplies && !feature.appliesTo(node)) {
				continue;
			}
			if (panel == null) {
				panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				panel.setOpaque(false);
				panel.add(component);
			}
			final JLabel label = new JLabel(feature.getIcon());
			label.setEnabled(p.isEnabled());
			panel.add(label);
			if (p.getTooltip() != null) {
				tooltip.append(tooltip.length() == 0 ? "" : "\n").append(p.getTooltip());
			}
		}
		if (panel == null) {
			return component;
		}
		panel.setToolTipText(tooltip.length() == 0 ? component.getToolTipText() : tooltip.toString());
		return panel;
	}
}
