/*
 * Draws each row of the message comparison tree as an HTML label built from the row's
 * MessageNodeData: the field metadata, then " = " and the field value, cut to 100 characters,
 * stripped of end-of-line characters and HTML-escaped. Array-element nodes are shown with their
 * index in a second renderer, placed left of this one on a shared two-column panel. In differences
 * mode, rows for non-array nodes whose own state has no change are drawn disabled in the
 * look-and-feel's disabled label colour. When the rule cache has an enabled rule for the field,
 * the returned component is passed through NodeIconFeatureRenderer with a rule-cache icon feature.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.NodeIconFeatureRenderer;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeRenderer;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.validate.element.ElementValidateAction;
import com.talnoro.rule.QNameGuiUtils;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.schema.gui.IconFeature;
import com.talnoro.schema.gui.RenderFeature;
import com.talnoro.schema.gui.RenderFeatureProperties;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

public class MessageComparisonTreeCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * Shown by setIcon in place of the data's icon for nodes that have children and lie on an
	 * error path.
	 */
	private static final ImageIcon ERROR_ICON = GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/images/messageerror.png"); //$NON-NLS-1$
	/**
	 * Read once from the look and feel when the class loads; used for rows drawn disabled in
	 * differences mode.
	 */
	private static final Color S_disabledTextColor = UIManager.getColor("Label.disabledForeground");//$NON-NLS-1$

	/** Number of characters to display */
	private static final int VALUE_DISPLAY_LENGTH = 100;

	/**
	 * Read on every render by renderDifferencesMode, so a change shows up on the next repaint of
	 * the tree.
	 */
	private boolean differencesMode = false;

	/**
	 * Maps each tree node to its MessageNodeData; the constructor rejects null.
	 */
	private final MessageComparatorTreeTable treeTable;

	/**
	 * Second renderer that draws only the array index; its icons are cleared in the constructor so
	 * just the number is shown.
	 */
	private final DefaultTreeCellRenderer indexRenderer = new DefaultTreeCellRenderer();
	/**
	 * Holds the index renderer in column 0 and this renderer in column 1, and is refilled for
	 * every array-element row.
	 */
	private final JPanel indexPanel;

	public MessageComparisonTreeCellRenderer(MessageComparatorTreeTable treeTable) {
		if (treeTable == null) {
			throw new IllegalArgumentException("@param treeTable cannot be null"); //$NON-NLS-1$
		}

		setOpaque(false);

		this.treeTable = treeTable;

		// Leaves an 8-pixel gap before the index.
		indexRenderer.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
		indexRenderer.setClosedIcon(null);
		indexRenderer.setLeafIcon(null);
		indexRenderer.setOpenIcon(null);
		indexRenderer.setDisabledIcon(null);
		indexRenderer.setIcon(null);

		// Two columns at preferred width and one row at preferred height, matching the "0,0" and
		// "1,0" cells used in setIndexComponentValue.
		this.indexPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
		this.indexPanel.setBorder(null);
		// Not painted, so what lies behind the panel shows through around the two renderers.
		this.indexPanel.setOpaque(false);
	}

	/**
	 * Sets the {@link #differencesMode}
	 *
	 * @param enable
	 *            <code>true</code> to enable differences mode (nodes without a
	 *            difference are shown disabled), otherwise <code>false</code>
	 */
	public void enabledDifferencesMode(boolean enable) {
		this.differencesMode = enable;
	}

	/**
	 * The width is always two thirds of the screen width, divided first and then doubled: a
	 * 1920-pixel screen gives 640 * 2 = 1280. The height comes from the label's normal preferred
	 * size.
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension max = Toolkit.getDefaultToolkit().getScreenSize();
		int width = (max.width / 3) * 2;
		int height = super.getPreferredSize().height;
		return new Dimension(width, height);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Passing null instead of the node lets the base class set selection colours, icon and
		// focus state while its own text becomes empty; the HTML text is set below.
		super.getTreeCellRendererComponent(tree, null, sel, expanded, leaf, row, hasFocus);

		// Every value in this tree must be a MergedMessageNode, or this cast throws
		// ClassCastException.
		MergedMessageNode node = (MergedMessageNode) value;

		// With no data the text stays empty, the base class icon stays, and decorateRuleCache
		// returns the component unchanged.
		MessageNodeData data = treeTable.getMessageNodeData(node);
		if (data != null) {

			StringBuilder text = new StringBuilder();
			text.append("<html><body>");
			MessageTreeRenderer.appendNodeMetadata(data.getMessageFieldNode(), text);

			String nodeValue = data.getData();
			// The length check uses the raw text, before escaping. For example, a 150-character
			// value becomes its first 100 characters plus "...", 103 in all.
			if (nodeValue != null && nodeValue.length() > VALUE_DISPLAY_LENGTH) {
				nodeValue = new StringBuilder(nodeValue.substring(0, VALUE_DISPLAY_LENGTH)).append("...").toString(); //$NON-NLS-1$
			}

			nodeValue = GeneralGUIUtils.removeEOLChars(nodeValue);
			// Escaping after truncation means an escape sequence is never cut in half, and
			// characters such as < in the value are not read as HTML tags.
			nodeValue = GeneralGUIUtils.escapeHTMLChars(nodeValue);

			// An empty or blank value, such as the "" that getData returns without a field node,
			// gets no " = " part.
			if (StringUtils.isNotBlank(nodeValue)) {
				text.append(" = ");
				MessageFieldNode mfn = data.getMessageFieldNode();
				// For QName-typed fields, the prefix is struck through only when isQNameMatching
				// returns Boolean.FALSE; a null result leaves the value as it is.
				if (mfn != null && mfn.getType().equals(NativeTypes.QNAME.getInstance()) && BooleanUtils.isFalse(ElementValidateAction.isQNameMatching(mfn))) {
					nodeValue = QNameGuiUtils.htmlStrikeThroughPrefix(nodeValue);
				}
				text.append(nodeValue);
			}

			text.append("</body></html>");
			setText(text.toString());

			setIcon(data, node);
		}

		if (node instanceof MergedArrayElementMessageNode) {
			// show the array index in front of the node, both laid out on the indexPanel

			setIndexComponentValue(tree, sel, expanded, leaf, row, hasFocus, node);

			// Array-element rows return the panel holding both renderers; renderDifferencesMode is
			// applied only on the other branch.
			return decorateRuleCache(this.indexPanel, data);
		} else {
			renderDifferencesMode(node);
		}
		return decorateRuleCache(this, data);
	}

	/**
	 * Returns rval unchanged when there is no data or no enabled rule on the payload. Otherwise it
	 * builds a list holding only the RULE_CACHE_PAYLOAD feature, and returns the component
	 * produced by NodeIconFeatureRenderer.apply.
	 */
	private JComponent decorateRuleCache(JComponent rval, MessageNodeData data) {
		if (data == null) {
			return rval;
		}

		Rule rule = RuleCacheRegistry.getInstance().getEnabledRuleOnPayload(data.getMessageFieldNode());
		if (rule != null) {
			List<RenderFeatureProperties> props = RenderFeatureProperties.asWrappedList(new RenderFeature[] { IconFeature.RULE_CACHE_PAYLOAD });
			// When the rule cache ignores the VALIDATE category for this field, the icon feature
			// is disabled and no tooltip is set.
			if (RuleCacheUtils.isFieldActionCategoryRuleCacheIgnored(data.getMessageFieldNode(), FieldActionCategory.VALIDATE)) {
				RenderFeatureProperties.disable(IconFeature.RULE_CACHE_PAYLOAD, props);
			} else {
				RenderFeatureProperties.setTooltip(IconFeature.RULE_CACHE_PAYLOAD, getToolTipText(data.getMessageFieldNode(), rule), props);
			}

			return NodeIconFeatureRenderer.apply(rval, data.getMessageFieldNode(), props, false);
		}
		return rval;
	}

	/**
	 * Uses the field's primary action in the rule's field action group; when there is none, a null
	 * action name is passed.
	 */
	private String getToolTipText(MessageFieldNode node, Rule rule) {
		FieldAction action = node.getPrimaryAction(rule.getFieldActionGroup());
		return QNameGuiUtils.getToolTipText(node, action == null ? null : action.getName());
	}

	/**
	 * hasDifference checks only this node's own state, not its descendants. Foreground is set only
	 * on the disabled path; the enabled path relies on the super call at the start of each render
	 * having reset it.
	 */
	private void renderDifferencesMode(MergedMessageNode node) {
		if (differencesMode) {
			if (MessageModelUtils.hasDifference(node)) {
				setEnabled(true);
				indexRenderer.setEnabled(true);
			} else {
				setForeground(S_disabledTextColor);
				setEnabled(false);
				indexRenderer.setForeground(S_disabledTextColor);
				indexRenderer.setEnabled(false);
			}
		} else {
			setEnabled(true);
			indexRenderer.setEnabled(true);
		}
	}

	/**
	 * The panel is emptied first because the same two components are added back on every
	 * array-element row.
	 */
	private void setIndexComponentValue(JTree tree, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus, MergedMessageNode node) {
		indexPanel.removeAll();

		int index = -1;
		if (node.getParent() != null) {
			index = node.getIndex();
		}

		// The index is boxed and shown as text, for example "3", or "-1" for a node without a
		// parent.
		indexRenderer.getTreeCellRendererComponent(tree, index, sel, expanded, leaf, row, hasFocus);
		// Copies this renderer's selection-dependent colours, just set by the super call, so the
		// index cell matches the rest of the row.
		indexRenderer.setForeground(getForeground());
		indexRenderer.setBackground(getBackground());
		indexRenderer.setBackgroundNonSelectionColor(getBackgroundNonSelectionColor());
		indexRenderer.setBackgroundSelectionColor(getBackgroundSelectionColor());

		// Set after the copy, so the index keeps the selection colour while the field text is
		// drawn in black.
		setForeground(Color.BLACK);

		indexPanel.add(indexRenderer, "0,0");
		indexPanel.add(this, "1,0");
	}

	/**
	 * Set the icon for this component, showing the error icon if the node
	 * has children and lies on an error path
	 *
	 * @param data
	 *            the node data
	 * @param node
	 *            the merged message node
	 */
	private void setIcon(MessageNodeData data, MergedMessageNode node) {
		// Leaves and nodes off the error path keep the data's own icon. The render method calls
		// this only with non-null data, so the else branch always applies there.
		if (node != null && node.getChildCount() > 0 && node.getState().isInErrorPath()) {
			setIcon(ERROR_ICON);
		} else if (data != null) {
			setIcon(GeneralGUIUtils.getIcon(data.getIconPath()));
		}
	}
}
