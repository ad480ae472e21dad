/*
 * Lists data model files from the shared DataModelItems singleton in a Swing list and previews the
 * selected file as a tree built by parsing it with SAX. createPartControl builds the panel first,
 * then registers the singleton as a workspace resource listener and initializes it from the
 * workspace root; dispose removes that listener. Each selection change reparses the chosen file
 * into the JTree through SAXHandler. Add and remove requests from the table panel are deferred
 * with invokeLater to dialogs that write or delete named models under the project root. The
 * divider position is saved and restored through a "divider" config child.
 */
package com.talnoro.ghTester.datamodel.ui;

import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.applicationlauncher.ApplicationLauncherException;
import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.datamodel.model.type.io.ModelIOs;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.lang.Visitors;
import com.talnoro.utils.XSLTTransformer;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.genericGUI.table.RowManager;
import com.talnoro.utils.genericGUI.table.TablePanelFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings("serial")
public class DataModelViewPart extends ViewPart {
    public static final String ID = "data_model_view";

    /**
     * Replaces the label of the top parsed element in the preview, so the tree root shows this
     * text rather than the element's own name.
     */
    public static final String ROOT_NODE_DISPLAY_NAME = GHMessages.DataModelViewPart_model;

    private JList m_jlModels;
    private JSplitPane m_splitPane;

    /**
     * The same singleton serves as the list model, the resource change listener and the name
     * lookup used by the renderer.
     */
    private final DataModelItems m_model = DataModelItems.INSTANCE;
    private JTree m_previewArea;

    private static final ImageIcon ICON = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/Ecore.gif");
    public static final ImageDescriptor IMAGE = ImageDescriptor.createFromImage(ICON.getImage());

    @Override
    public void createPartControl(JPanel jPanel) {
        X_contributeToPanel(jPanel);
        
        ResourcesPlugin.getWorkspace().addResourceChangeListener(DataModelItems.INSTANCE);
        DataModelItems.INSTANCE.init(ResourcesPlugin.getWorkspace().getRoot());
    }

    @Override
    public void dispose() {
        // Undoes the registration made in createPartControl so the singleton stops receiving
        // workspace changes on behalf of this view.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(DataModelItems.INSTANCE);
    }

    private void X_contributeToPanel(JPanel pane) {
        // Columns and rows are fill, a 5-pixel gap and preferred; the "0,0,2,0" constraint below
        // spans the tree across all three columns of the first row.
        double[][] size = {{TableLayout.FILL, 5, TableLayout.PREFERRED}, {TableLayout.FILL, 5, TableLayout.PREFERRED}};
        JPanel preview = new JPanel();
        preview.setLayout(new TableLayout(size));

        m_previewArea = new JTree();
        ImageIcon eClassIcon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/EClass.gif");
        ImageIcon eAttributeIcon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/EAttribute.gif");

        DefaultTreeCellRenderer treeRenderer = new DefaultTreeCellRenderer();
        treeRenderer.setClosedIcon(eClassIcon);
        treeRenderer.setOpenIcon(eClassIcon);
        treeRenderer.setLeafIcon(eAttributeIcon);
        // Renderer and tree take the host panel's background so unselected preview rows blend with
        // the view.
        treeRenderer.setBackgroundNonSelectionColor(pane.getBackground());
        treeRenderer.setBackground(pane.getBackground());
        m_previewArea.setBackground(pane.getBackground());
        m_previewArea.setCellRenderer(treeRenderer);

        preview.add(new JScrollPane(m_previewArea), "0,0,2,0");

        m_jlModels = new JList(m_model);
        m_jlModels.setCellRenderer(new ItemCellRenderer());
        // Every selection change, including clearing it, rebuilds the whole preview by reparsing
        // the file.
        m_jlModels.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                X_updatePreviewState();
            }
        });

        
        RowManager rowManager = new RowManager() {
            @Override
            public void addRow(int arg0) {
                // The row index is ignored; the input dialog is deferred to run after the current
                // event finishes.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        DataModelViewPart.this.addRow();
                    }
                });
            }

            @Override
            public void removeRow(int... rowIndexes) {
                // A null or empty index array does nothing.
                if(rowIndexes == null || rowIndexes.length <= 0 ) {
                    return;
                }
                // Names are resolved now, while the indexes still refer to the selected entries,
                // because the deferred runnable runs later.
                final List<String> namesToRemove = new ArrayList<String>();
                for(int index : rowIndexes) {
                    namesToRemove.add(m_model.name(m_jlModels.getModel().getElementAt(index)));
                }
                
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        DataModelViewPart.this.removeRows(namesToRemove);
                    }
                });
            }
        };
        
        m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, TablePanelFactory.make(m_jlModels, rowManager), preview);
        m_splitPane.setDividerLocation(0.7D);
        m_splitPane.setDividerSize(5);

        pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        pane.setLayout(new BorderLayout());
        pane.add(m_splitPane, BorderLayout.CENTER);

        // Nothing is selected yet, so this installs the placeholder node.
        X_updatePreviewState();
        
        setDefaultFocusComponent(m_jlModels);
    }

    protected void addRow() {
        String name = JOptionPane.showInputDialog(getFrame(), GHMessages.DataModelViewPart_pleaseProvide);
        
        // The dialog returns null on cancel; null, empty and whitespace-only input all skip
        // creation.
        if(StringUtils.isNotBlank(name)) {
            ModelIOs.writeNamedModel(getProject().getRoot(), name, Visitors.nullObject());
        }
    }

    protected void removeRows(List<String> names) {
        // Each name becomes an HTML list item between the localized prefix and suffix; only a YES
        // answer deletes, and NO or closing the dialog leaves the models alone.
        StringBuilder sb = new StringBuilder(GHMessages.DataModelViewPart_pleaseConfirm);
        for(String name : names) {
            sb.append("<li>").append(name).append("</li>");
        }
        sb.append(GHMessages.DataModelViewPart_allResources);
        if(JOptionPane.showConfirmDialog(getFrame(), sb.toString(), GHMessages.DataModelViewPart_delete, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            ModelIOs.deleteNamedModels(getProject().getRoot(), names);
        }
    }

    protected Project getProject() {
        IAdaptable adaptable = getViewSite().getPage().getInput();
        // The project is reached by adapting the page input to GHTesterWorkspace.
        return adaptable.getAdapter(GHTesterWorkspace.class).getProject();
    }

    private void X_updatePreviewState() {
        // List entries are treated as IFile; the value is null when nothing is selected.
        IFile selectedIFile = (IFile)m_jlModels.getSelectedValue();
        if (selectedIFile != null) {
            TreeNode treeNode = X_getPreviewTree(selectedIFile);
            m_previewArea.setModel(new DefaultTreeModel(treeNode));            
        } else {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(GHMessages.DataModelViewPart_selectDataModelFrList );
            m_previewArea.setModel(new DefaultTreeModel(node));
        }

        GeneralGUIUtils.expandAllNodes(m_previewArea);
    }

    @Override
    public void saveState(Config configNode) {
        Config root = configNode.createNew();
        root.setName("divider");
        // Stores the divider position in pixels under the attribute read back by restoreState.
        root.set("location", m_splitPane.getDividerLocation());
        configNode.addChild(root);
    }

    @Override
    public void restoreState(Config configNode) {
        Config root = configNode.getChild("divider");
        // Without a saved child the current divider position stays; a child lacking "location"
        // falls back to 400.
        if (root != null) {
            m_splitPane.setDividerLocation(root.getInt("location", 400));
        }
    }

    /**
     * Renders the entries of the data model list.
     */
    static public class ItemCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // A non-null entry shows its name from the singleton; a null entry shows the localized
            // "none" text, both with the same icon.
            if (value != null) {
                String displayValue = DataModelItems.INSTANCE.name(value);
                DefaultListCellRenderer comp = (DefaultListCellRenderer) super.getListCellRendererComponent(list, displayValue, index, isSelected, cellHasFocus);
                if (value != null) {
                    comp.setIcon(ICON);
                }

                return comp;
            }
            DefaultListCellRenderer comp = (DefaultListCellRenderer) super.getListCellRendererComponent(list, GHMessages.DataModelViewPart_none, index, isSelected, cellHasFocus);
            comp.setIcon(ICON);
            return comp;

        }
    }

    /**
     * Builds a hierarchical tree representation of an eCore file.
     */
    private TreeNode X_getPreviewTree(IFile selectedIFile) {
        try {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode();
            // The handler hangs nodes for named elements under this unlabelled root, so its first
            // child is the document's top named element.
            XSLTTransformer.newSAXParser().parse(selectedIFile.getContents(), new SAXHandler(root));
            if (root.getChildAt(0) instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(0);
                // The returned node stays a child of the unlabelled root, but the tree model uses
                // it as its root, so the unlabelled node is never displayed.
                node.setUserObject(ROOT_NODE_DISPLAY_NAME);
                return node;
            }
            Logger.getLogger(DataModelViewPart.class.getName()).log(Level.SEVERE, "Unable to cast root node to a DefaultMutableTreeNode");
            return new DefaultMutableTreeNode("Unable to diplay the model's root node");
        } catch (Exception ex) {
            Logger.getLogger(DataModelViewPart.class.getName()).log(Level.SEVERE, "Unable to parse eCore file.", ex);
            return new DefaultMutableTreeNode("Unable to parse eCore file.");
        }
    }

    protected JFrame getFrame() {
        return getViewSite().getPage().getWorkbenchWindow().getFrame();
    }
    
    public static void openEntityData(final Component activeComponent, IFile selectedItem, final String entity) {
        try {
            // DEPTH_ONE visits the parent container and its direct members; returning true keeps
            // the visit going over all of them.
            selectedItem.getParent().accept(new IResourceVisitor() {
                @Override
                public boolean visit(IResource resource) throws CoreException {
                    String name = resource.getFullPath().lastSegment();
            
                    // Matching needs the entity name followed by a dot, so "Order" matches
                    // "Order.xml" but not "OrderItem.xml"; each match is launched.
                    if (name.startsWith(entity+".")) {
                        try {
                            ApplicationLauncher.launchFile(new File(resource.getLocation().toOSString()), SwingUtilities.getWindowAncestor(activeComponent), UserProfile.getInstance());
                        } catch(ApplicationLauncherException e1){
                            // A launch failure is reported for that file and the visit continues
                            // with the next resource.
                            GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e1).parent(activeComponent));
                        }
                    }
                    return true;
                }}, IResource.DEPTH_ONE, IResource.NONE);
        } catch (CoreException e1) {
            // Failures of the visit itself are shown once, in a dialog parented to the given
            // component.
            GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e1).parent(activeComponent));
        }
    }

    /**
     * Builds a tree of nodes from an XML document using a SAX parser.
     */
    @SuppressWarnings("synthetic-access")
    class SAXHandler extends DefaultHandler {
        /**
         * eType values are shortened after these markers: "...Ecore#//EString" becomes "
         * [String]", "#//Customer" becomes " [Customer]", and any other value is appended whole.
         */
        private static final String TYPE_SEPARATOR = "#//";
        private static final String ECORE_TYPE_SEPARATOR = "Ecore" + TYPE_SEPARATOR + "E";
        private DefaultMutableTreeNode m_currentNode;
        /**
         * Depth counter inside an element without a name attribute; while above zero, every
         * descendant is skipped as well, even named ones.
         */
        private int m_skipLevel = 0;

        public SAXHandler(DefaultMutableTreeNode root) {
            m_currentNode = root;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            String name = attributes.getValue("name");
            String type = attributes.getValue("eType");
            // Example: in <a name="x"><b><c name="y"/></b></a>, a adds node x, b raises the count
            // to 1 and c to 2, so y never appears.
            if (name == null || m_skipLevel > 0) {
                m_skipLevel++;
            } else {
                if (type != null) {
                    if (type.indexOf(ECORE_TYPE_SEPARATOR) > -1) {
                        name += " [" + type.substring(type.indexOf(ECORE_TYPE_SEPARATOR) + ECORE_TYPE_SEPARATOR.length()) + "]";
                    } else if (type.indexOf(TYPE_SEPARATOR) > -1) {
                        name += " [" + type.substring(type.indexOf(TYPE_SEPARATOR) + TYPE_SEPARATOR.length()) + "]";
                    } else {
                        name += " [" + type + "]";
                    }
                }
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
                m_currentNode.add(node);
                m_currentNode = node;
            }
        }

        @Override
        public void endElement(String uri, String localName, String name) {
            // Skipped elements only lower the counter, so each end tag pops exactly the node its
            // start tag pushed and m_currentNode stays matched to the open named element.
            if (m_skipLevel > 0) {
                m_skipLevel--;
            } else {
                m_currentNode = (DefaultMutableTreeNode) m_currentNode.getParent();
            }
        }
    }

}
