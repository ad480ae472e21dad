/*
 * Builds a fixed, vertical tool bar for the left header and body comparison trees from the tree
 * provider: a show-differences toggle, then expand-all, collapse-all and copy buttons. The
 * constructor pairs each left tree with its own state model through a MessageModelStateProvider.
 * Each click of the toggle hands those pairs and the current filter models to a new
 * ShowDifferencesAction, and stores the toggle's selection as a preference. restoreState replays
 * that preference by clicking the toggle. Expand and collapse share one 5000 ms budget across both
 * trees.
 */
package com.talnoro.ghTester.gui.messagecomparison.control;

import com.talnoro.ghTester.gui.messagecomparison.ComparatorComponentModel;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorTreeTableProvider;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorUtils;
import com.talnoro.ghTester.gui.messagecomparison.FilterSupport;
import com.talnoro.ghTester.gui.messagecomparison.MessageModelStateModel;
import com.talnoro.ghTester.gui.messagecomparison.MessageModelStateProvider;
import com.talnoro.ghTester.gui.messagecomparison.ShowDifferencesAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.JTreeExpander;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

/**
 * This class builds the vertical tool bar of actions for the message comparison trees.
 *
 */
class TreeActionComponent {

    /**
     * One state model per left tree. Each is shared between its provider and every
     * ShowDifferencesAction that a toggle click builds, so filter state carries over between
     * clicks.
     */
    private final MessageModelStateModel leftHeaderStateModel = new MessageModelStateModel();
    private final MessageModelStateModel leftBodyStateModel = new MessageModelStateModel();
    private final MessageModelStateProvider leftHeaderStateProvider;
    private final MessageModelStateProvider leftBodyStateProvider;

    private final ComparatorTreeTableProvider treeProvider;
    private final ComparatorComponentModel model;
    private final JComponent component;
    /**
     * This initializer runs before the constructor body, so model and treeProvider are still
     * unassigned here. That is harmless only because the toggle's listener reads them when
     * clicked, not when it is built.
     */
    private final JToggleButton diffToggleButton = buildDiffToggleButton();

    TreeActionComponent(ComparatorComponentModel model, ComparatorTreeTableProvider treeProvider) {
        this.model = model;
        this.treeProvider = treeProvider;
        // The providers must exist before the first toggle click, because
        // buildShowDifferencesAction passes them on. build() comes last so that every field is set
        // before any button exists.
        leftHeaderStateProvider = new MessageModelStateProvider(
                treeProvider.getleftHeader(), leftHeaderStateModel);
        leftBodyStateProvider = new MessageModelStateProvider(
                treeProvider.getleftBody(), leftBodyStateModel);
        component = build();
    }

    /**
     * @return The UI component representing this control.
     */
    JComponent getComponent() {
        return component;
    }

    /**
     * doClick flips the selection and runs the listener, which applies the filter and stores the
     * preference again as true. Nothing happens when the preference is false. A second call while
     * it is true would deselect the toggle and store false.
     */
    void restoreState() {
        if (ComparatorComponentModel.isShowDiffsOnlyPreference()) {
            diffToggleButton.doClick();
        }
    }

    private JToolBar build() {
        JToolBar commandBar = new JToolBar();
        commandBar.setOrientation(SwingConstants.VERTICAL);
        commandBar.setFloatable(false);
        commandBar.setRollover(true);
        commandBar.add(diffToggleButton);
        commandBar.addSeparator();
        commandBar.add(buildExpandButton());
        commandBar.add(buildCollapseButton());
        commandBar.add(buildCopyButton());
        return commandBar;
    }

    private JToggleButton buildDiffToggleButton() {
        final JToggleButton button = new JToggleButton();
        button.setText(null);
        button.setPreferredSize(new Dimension(26, 26));
        button.setToolTipText(GHMessages.TreeActionComponent_showDiff);
        button.setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/table_sql_delete.png")); //$NON-NLS-1$
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new action is built on every click, so it always uses the comparison models
                // and renderers current at that moment. By the time listeners run the toggle has
                // already changed state, so isSelected is the new value that gets saved.
                buildShowDifferencesAction().actionPerformed(e);
                ComparatorComponentModel.setShowDiffsOnlyPreference(button.isSelected());
            }
        });
        return button;
    }

    private ShowDifferencesAction buildShowDifferencesAction() {
        FilterSupport filteredHeaderModel = model.getComparisonModels().getHeaderModel();

        FilterSupport filteredBodyModel = model.getComparisonModels().getBodyModel();

        // Arguments come in two groups of six, header then body. Each group is the state provider,
        // the state model, the filter model, the left renderer, the right renderer and the left
        // tree table.
        return new ShowDifferencesAction(leftHeaderStateProvider, leftHeaderStateModel, filteredHeaderModel,
                treeProvider.getleftHeader().get().getTreeRenderer(),
                treeProvider.getRightHeader().get().getTreeRenderer(),
                treeProvider.getleftHeader().get(),
                leftBodyStateProvider, leftBodyStateModel, filteredBodyModel,
                treeProvider.getleftBody().get().getTreeRenderer(),
                treeProvider.getRightBody().get().getTreeRenderer(),
                treeProvider.getleftBody().get());
    }

    private AbstractButton buildExpandButton() {
        return buildExpandCollapseButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/expandallnodes.gif"), //$NON-NLS-1$
                        GHMessages.TreeActionComponent_expandAll, new Visitor<Long>() {
                            @Override
                            public void visit(Long timeout) {
                                // Expansion starts from the selected node, so only that subtree
                                // opens. With no selection it falls back to the model root, which
                                // opens the whole tree.
                                JTree hdrTree = treeProvider.getleftHeader().get().getTree();
                                TreePath selectedPath = hdrTree.getSelectionPath();
                                if (selectedPath == null) {
                                    selectedPath = new TreePath(hdrTree.getModel().getRoot());
                                }
                                // With the 5000 ms budget from buildExpandCollapseButton, the
                                // header tree gets 5000 / 10 = 500 ms. Longer expansions are
                                // stopped by the timer.
                                JTreeExpander.StopAfterTimeout stopAfterTimeout = new JTreeExpander.StopAfterTimeout(timeout / 10);
                                new JTreeExpander(hdrTree).stop(stopAfterTimeout).expandTree(selectedPath);

                                JTree bodyTree = treeProvider.getleftBody().get().getTree();
                                selectedPath = bodyTree.getSelectionPath();
                                if (selectedPath == null) {
                                    selectedPath = new TreePath(bodyTree.getModel().getRoot());
                                }
                                // The body tree gets only what timeLeft reports is left of the
                                // header timer. The body expansion is therefore bounded by the
                                // header's 500 ms, not by a fresh budget.
                                new JTreeExpander(bodyTree).stopAfterTimeout(stopAfterTimeout.timeLeft()).expandTree(selectedPath);
                            }
                        });
    }

    private AbstractButton buildCollapseButton() {
        AbstractButton button = buildExpandCollapseButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/collapseallnodes.gif"), //$NON-NLS-1$
                        GHMessages.TreeActionComponent_collapseAll, new Visitor<Long>() {
                            @Override
                            public void visit(Long timeout) {
                                JTree hdrTree = treeProvider.getleftHeader().get().getTree();
                                // Same fallback as expansion: collapse the selected subtree, or
                                // from the root if nothing is selected.
                                TreePath selectedPath = hdrTree.getSelectionPath();
                                if (selectedPath == null) {
                                    selectedPath = new TreePath(hdrTree.getModel().getRoot());
                                }
                                // Collapsing uses the same split as expanding: 500 ms for the
                                // header, and whatever that timer has left for the body.
                                JTreeExpander.StopAfterTimeout stopAfterTimeout = new JTreeExpander.StopAfterTimeout(timeout / 10);
                                new JTreeExpander(hdrTree).stop(stopAfterTimeout).collapseTree(selectedPath);

                                JTree bodyTree = treeProvider.getleftBody().get().getTree();
                                selectedPath = bodyTree.getSelectionPath();
                                if (selectedPath == null) {
                                    selectedPath = new TreePath(bodyTree.getModel().getRoot());
                                }
                                new JTreeExpander(bodyTree).stopAfterTimeout(stopAfterTimeout.timeLeft()).collapseTree(selectedPath);
                            }
                        });
        return button;
    }

    private AbstractButton buildExpandCollapseButton(Icon icon, String toolTip, final Visitor<Long> visitor) {
        return buildButton(icon, toolTip, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The shared 5000 ms budget handed to the expand and collapse visitors, which
                // derive both trees' limits from it.
                visitor.visit(5000L);
            }
        });
    }

    private AbstractButton buildCopyButton() {
        // The tooltip embeds the accelerator text for C with the platform's control mask. The
        // click itself goes to ComparatorUtils.invokeCopyAction with the event and the tree
        // provider.
        AbstractButton button = buildButton(
                ImageRegistry.getImage(SharedImages.COPY),
                MessageFormat.format(
                        GHMessages.TreeActionComponent_copyValue,
                        KeyUtils.getAcceleratorString(KeyStroke.getKeyStroke(
                                KeyEvent.VK_C,
                                KeyUtils.getPortableControlMask()))),
                        new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        ComparatorUtils.invokeCopyAction(event, treeProvider);
                    }
                });
        return button;
    }

    /**
     * Plain icon-only JButton used by the expand, collapse and copy buttons. The diff toggle is
     * built separately because it needs selection state and a fixed 26x26 size.
     */
    private AbstractButton buildButton(Icon icon, String toolTip, ActionListener listener) {
        AbstractButton button = new JButton(icon);
        button.setToolTipText(toolTip);
        button.addActionListener(listener);
        return button;
    }
}
