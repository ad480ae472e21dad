/*
 * Draws each scenario tree row. Scenario nodes get a fixed icon and their name. Resource-reference
 * nodes get a type icon, their last known path, and a red border with a tooltip when the resource
 * cannot be used. Disabled nodes, and nodes under a disabled ancestor, are then drawn greyed and
 * italic, and disabled nodes also get their text wrapped in a localized format. One component
 * serves every row, so each call restores the font and preferred size that an earlier row may have
 * changed.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.licence.Product;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ScenarioTreeRenderer extends DefaultTreeCellRenderer {
    private final Project m_project;

    /**
     * Captured from the default renderer in the constructor. The error border wraps it in a red
     * line, so the inner spacing is kept.
     */
    private final Border s_emptyBorder;
    private final Border s_errorBorder;

    /**
     * Created on the first render from whatever font the component has at that moment; the
     * disabled font adds italic to that style.
     */
    private Font enabledFont;
    private Font disabledFont;

    public ScenarioTreeRenderer(Project project) {
        m_project = project;

        s_emptyBorder = getBorder();
        s_errorBorder = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), s_emptyBorder);
    }

    /**
     * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
     *      java.lang.Object, boolean, boolean, boolean, int, boolean)
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Clears any preferred size pinned for an earlier row, so this row's size is computed
        // afresh.
        setPreferredSize(null);

        if (enabledFont == null) {
            enabledFont = getFont();
            disabledFont = enabledFont.deriveFont(enabledFont.getStyle() | Font.ITALIC);
        } else {
            // re-set the default font, as a previous node may have been rendered with the disabled font
            setFont(enabledFont);
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        if (node.getUserObject() != null) {
            if (node.getUserObject() instanceof Scenario) {
                Scenario scenario = (Scenario) node.getUserObject();
                setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/movietake.gif"));
                setText(scenario.getName());
                setBorder(s_emptyBorder);
                setToolTipText(null);
            } else if (node.getUserObject() instanceof ResourceReference) {
                ResourceReference ref = (ResourceReference) node.getUserObject();

                setIcon(GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getIconPath(m_project, ref)));

                // refresh references whose last known path starts with "F/".
                if (ref.getLastKnownResourcePath() != null && ref.getLastKnownResourcePath().startsWith("F/")) {
                    ref.refresh(m_project.getApplicationModel());
                }

                // Measured while the label still holds the node's toString text set by super. If
                // the path text is narrower, the wider size is pinned: 180 px for the toString
                // against 120 px for the path stays 180 px.
                Dimension psize = getPreferredSize();

                setText(ref.getLastKnownResourcePath());
                if (getPreferredSize().width < psize.width) {
                    setPreferredSize(psize);
                }

                // A performance test resource is flagged when the product lacks performance tests,
                // whether or not the item exists. Otherwise the flag depends only on whether the
                // application model still has the resource ID.
                if (!Product.getProduct().hasPerformanceTests() && ref.getResourceType().equals("performance_test_resource")) {
                    setBorder(s_errorBorder);
                    setToolTipText(GHMessages.ScenarioTreeRenderer_performanceTestsAreNotSupported);
                } else {
                    if (m_project.getApplicationModel().getItem(ref.getResourceID()) != null) {
                        setBorder(s_emptyBorder);
                        setToolTipText(null);
                    } else {
                        setBorder(s_errorBorder);
                        setToolTipText(GHMessages.ScenarioTreeRenderer_thisResourceNoLongExist);
                    }
                }
            }

            // Runs after the payload branches, so the greyed styling overrides their icon and
            // font. A node that is itself disabled is relabelled; a node that is only under a
            // disabled ancestor keeps its text.
            if (node instanceof ScenarioTreeNode) {
                if (!((ScenarioTreeNode) node).getEnabled()) {
                    renderDisabledNode(sel);
                } else if (!((ScenarioTreeNode) node).hasEnabledUpperPath()) {
                    renderEnabledNodeOnDisabledPath(sel);
                }
            }
        }
        return this;
    }

    private void renderDisabledNode(boolean isSelected) {
        // Applies the shared greyed styling, then wraps the current text in the localized disabled
        // format.
        renderEnabledNodeOnDisabledPath(isSelected);

        setText(MessageFormat.format(GHMessages.ScenarioTreeRenderer_Disabled, getText()));
    }

    private void renderEnabledNodeOnDisabledPath(boolean isSelected) {
        setFont(disabledFont);

        // JLabel derives the disabled icon from the icon set earlier in the same render call.
        setIcon(getDisabledIcon());

        // Selected rows keep the selection foreground set by super; only unselected rows turn
        // grey.
        if (!isSelected) {
            setForeground(Color.GRAY.brighter());
        }
    }
}
