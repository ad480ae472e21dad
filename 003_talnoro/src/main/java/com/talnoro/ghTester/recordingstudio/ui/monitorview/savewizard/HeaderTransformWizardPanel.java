/*
 * Shows a wizard page that lists the optional header transformations of each message header reuse
 * transformer and lets the user switch each one on or off. On initialisation it reads the
 * transformer map from the wizard context attribute "header.transformers", keeps only transformers
 * with a non-empty list of optional transformations, and builds a banner plus a three-column
 * JTreeTable over that map. Transformer names are the top-level rows and their TransformationEntry
 * objects are the leaves; ticking a checkbox calls setEnabled on the entry itself. When the panel
 * completes, the same map, holding those entries, is stored under "header.values".
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.extensions.messagereusetransformers.TransformationEntry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.jtreetable.AbstractTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;
import com.talnoro.utils.genericGUI.table.JTableUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;

class HeaderTransformWizardPanel extends WizardPanel {

    private final BannerBuilderProvider bannerProvider;
    /**
     * Root of the tree table model, keyed by transformer name; it must be set before buildGUI
     * runs, since the model and its root-identity checks use it.
     */
    private Map<String, List<TransformationEntry>> treeTableBackingMap;

    /**
     *
     * @param bannerProvider
     *            the banner provider
     */
    HeaderTransformWizardPanel(final BannerBuilderProvider bannerProvider) {
        this.bannerProvider = bannerProvider;
    }

    public boolean hasNext() {
        return true;
    }

    /**
     * Always accepts and adds nothing to the list, so no input on this page can block moving on;
     * validateFinish behaves the same way.
     */
    @Override
    public boolean validateNext(final List<String> arg0) {
        return true;
    }

    @Override
    public WizardPanel next() {
        return null;
    }

    public boolean canFinish() {
        return true;
    }

    @Override
    public boolean validateFinish(final List<String> arg0) {
        return true;
    }

    public void initialiseFromWizardContext(final WizardContext wizardContext) {
        // The backing map is built before the GUI because getModel passes it to the model as the
        // root.
        this.treeTableBackingMap = buildTreeTableBackingMap(wizardContext.getAttribute("header.transformers"));
        buildGUI();
    }

    @Override
    protected void panelCompleted() {
        // Stores the map whose entries the checkboxes have edited, so the enabled flags chosen
        // here are what later steps read.
        getWizardContext().setAttribute("header.values", this.treeTableBackingMap);
    }

    @SuppressWarnings("unchecked")
    private Map<String, List<TransformationEntry>> buildTreeTableBackingMap(final Object temp) {
        // Expects the attribute to hold a map from name to MessageHeaderReuseTransformer; a null
        // attribute would throw on keySet.
        final Map<String, TransportTemplate.MessageHeaderReuseTransformer> transformersMap = (Map<String, TransportTemplate.MessageHeaderReuseTransformer>)temp;
        // LinkedHashMap keeps the source map's key order, which becomes the row order of the tree.
        final Map<String, List<TransformationEntry>> map = new LinkedHashMap<>();
        for (final String key : transformersMap.keySet()) {
            final TransportTemplate.MessageHeaderReuseTransformer        cur     = transformersMap.get(key);
            final List<TransformationEntry> entries = cur.getOptionalTransformations();
            // Transformers with a null or empty list are left out and get no row.
            if (entries != null && !entries.isEmpty()) {
                map.put(key, entries);
            }
        }
        return map;
    }

    /**
     * Builds the gui components
     */
    private void buildGUI() {
        setLayout(new BorderLayout());
        add(this.bannerProvider.getBannerFor(this).build(), BorderLayout.NORTH);
        add(buildMainComponent(), BorderLayout.CENTER);
    }

    /**
     * Builds the {@link JTreeTable} that will display the possible transformations.
     *
     * @return a {@link JScrollPane} in which the table is displayed.
     */
    private Component buildMainComponent() {
        final JTreeTable jtt = new JTreeTable(getModel());
        // The root is the backing map itself, so hiding it makes the transformer names the
        // top-level rows.
        jtt.getTree().setRootVisible(false);
        ((DefaultTableCellRenderer) jtt.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        // Transformer rows (Map.Entry) are drawn as a plain label with the name, without the
        // default renderer's selection colours or icon; entry rows show the transforming node name
        // with the message icon.
        jtt.getTree().setCellRenderer(new DefaultTreeCellRenderer() {

            @Override
            public Component getTreeCellRendererComponent(final JTree tree, Object value, final boolean sel,
                                                          final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
                if (value instanceof Map.Entry) {
                    final String text = (String)((Map.Entry<?,?>) value).getKey();
                    return new JLabel(text);
                }
                Component component;
                if (value instanceof TransformationEntry) {
                    value = ((TransformationEntry) value).getTransformingNodeName();
                }
                component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                setIcon(ImageRegistry.getImage(SharedImages.MESSAGE));
                return component;
            }
        });

        // The original Boolean renderer is captured before it is replaced, so the wrapper can
        // still hand checkbox drawing to it.
        final TableCellRenderer renderer = jtt.getDefaultRenderer(Boolean.class);
        jtt.setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {


            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                           final boolean hasFocus, final int row, final int column) {
                Component component;
                // Transformer rows return null in column 2, so they show a blank label instead of
                // a checkbox.
                if (value == null) {
                    component = new JLabel();
                } else {
                    component = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }

                return component;
            }
        });

        // Column 2, the enabled checkbox column, gets the check icon in its header.
        JTableUtils.setHeaderIconRenderer(jtt, getIconMap());
        final DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
        dtcr.setHorizontalAlignment(SwingConstants.CENTER);
        // Column 1 holds the transformation type and is centred.
        jtt.getColumnModel().getColumn(1).setCellRenderer(dtcr);

        // Every transformer is expanded, so all entries are visible without clicking.
        GeneralGUIUtils.expandAllNodes(jtt.getTree());

        return new JScrollPane(jtt);
    }

    /**
     *
     * @return the map containing a mapping between column indices and the image that will be displayed in the
     *         headers of that column.
     */
    private Map<Integer, Icon> getIconMap() {
        final Map<Integer, Icon> map = new HashMap<>();
        map.put(2, ImageRegistry.getImage(SharedImages.CHECK));
        return map;
    }

	/**
	 * Builds the actual model for the {@link JTreeTable} that is used for displaying the transformations.
	 *
	 * @return a {@link TreeTableModel}.
	 */
    private TreeTableModel getModel() {
        // The backing map is the root; its children are its Map.Entry objects, and their children
        // are the TransformationEntry items, which are leaves.
        return new AbstractTreeTableModel(this.treeTableBackingMap) {


            @Override
            public boolean isCellEditable(final Object node, final int column) {
                // Transformer rows are editable only in column 0, the tree column, and entry rows
                // only in column 2, so the enabled flag is the only value the user can change.
                if (node instanceof Map.Entry) {
                	return column == 0;
                }

                return column == 2;
            }


            @Override
            public Class<?> getColumnClass(final int column) {
                // Column 0 returns TreeTableModel.class to mark it as the tree column; Boolean for
                // column 2 makes the table use the Boolean renderer set in buildMainComponent.
                if (column == 0) {
                	return TreeTableModel.class;
                }
                if (column == 1) {
                	return String.class;
                }
                if (column == 2) {
                	return Boolean.class;
                }
                return super.getColumnClass(column);
            }

            @Override
            public int getChildCount(final Object parent) {
                int children = 0;
                // An identity comparison with the backing map detects the root; any other node,
                // such as a TransformationEntry, has no children.
                if (parent == HeaderTransformWizardPanel.this.treeTableBackingMap) {
                    children = HeaderTransformWizardPanel.this.treeTableBackingMap.size();
                } else if (parent instanceof Map.Entry) {
                    children = ((List<?>)(((Map.Entry<?,?>)parent).getValue())).size();
                }
                return children;
            }

            @Override
            public Object getChild(final Object node, final int index) {
                Object obj = null;
                if (node == HeaderTransformWizardPanel.this.treeTableBackingMap) {
                    // Copies the entry set on each call and indexes into it, so child order
                    // follows the LinkedHashMap's insertion order.
                    obj = new ArrayList<>(HeaderTransformWizardPanel.this.treeTableBackingMap.entrySet()).get(index);
                } else if (node instanceof Map.Entry) {
                    obj = ((List<?>)(((Map.Entry<?,?>)node).getValue())).get(index);
                }
                return obj;
            }

            @Override
            @SuppressWarnings({ "rawtypes", "unchecked" })
            public Object getValueAt(final Object node, final int col) {
                Object obj = null;
                // Transformer rows give only their name, in column 0. Entry rows give nothing in
                // column 0, because the tree renderer draws their node name, and give the type and
                // enabled flag in columns 1 and 2; every other cell is null.
                if (node instanceof Map.Entry) {
                    if (col == 0) {
                        obj = ((Map.Entry)node).getKey();
                    }
                } else if (node instanceof TransformationEntry) {
                    if (col == 1) {
                        obj = ((TransformationEntry) node).getTransformationType();
                    } else if (col == 2) {
                        obj = ((TransformationEntry) node).isEnabled();
                    }
                }
                return obj;
            }

            @Override
            public void setValueAt(final Object aValue, final Object node, final int column) {
                // Writes the checkbox value straight into the TransformationEntry; the value is
                // cast to Boolean, matching the column class.
                if (node instanceof TransformationEntry && column == 2) {
                    ((TransformationEntry) node).setEnabled((Boolean) aValue);
                }
            }

            public String getColumnName(final int column) {
                // Column labels come from GHMessages; any index outside 0 to 2 gets an empty name.
                switch (column) {
                case 0:
                    return GHMessages.HeaderTransformWizardPanel_0;
                case 1:
                    return GHMessages.HeaderTransformWizardPanel_1;
                case 2:
                    return GHMessages.HeaderTransformWizardPanel_2;
                default:
                    break;
                }
                return "";
            }

            public int getColumnCount() {
                // Must stay in step with the three columns handled in getColumnClass, getValueAt
                // and getColumnName.
                return 3;
            }
        };

    }
}
