/*
 * An abstract modal dialog for picking resources from a ResourceNodeTree built from one
 * ResourceSelectionTarget and optional sub-folder roots. build must be called to assemble the UI
 * and wire the listeners; the tree itself is created lazily by getTree. OK, double-click and
 * Cancel each set m_selectedPaths and dispose the dialog, so callers read getSelectedPaths after
 * it closes. Only non-directory ResourceNodes count as selections, and the expand and collapse
 * buttons are enabled from the current selection and expansion state.
 */
package com.talnoro.ghTester.gui.resourceselector;

import com.talnoro.eclipse.swt.widgets.Button;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

abstract class ResourceSelectorDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JButton  m_jbOK         = new JButton(GHMessages.ResourceSelectorDialog_ok);
	private final JButton  m_jbCancel     = new JButton(GHMessages.ResourceSelectorDialog_cancel);
    private final Button m_jbCollapse = new Button(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/collapseallnodes.gif")); //$NON-NLS-1$
    private final Button m_jbExpand   = new Button(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/expandallnodes.gif")); //$NON-NLS-1$

    /**
     * Empty means nothing was chosen; Cancel resets it to empty, and OK or double-click fill it
     * with the chosen resource paths.
     */
    private String[]  m_selectedPaths = new String[0];
    private final Project m_project;
    private final ResourceSelectionTarget m_types;
    private final String[] m_subRoots;

	private ResourceNodeTree m_tree;
	private NodeFactory m_factory;
	private boolean m_scrollToSelected = false;

	/**
	 * Only stores arguments; nothing is built until build is called.
	 */
	ResourceSelectorDialog( Window parent, Project project, ResourceSelectionTarget nodes, String[] subFolders ) {
		super( parent );
		m_project = project;
		m_types = nodes;
		m_subRoots = subFolders;
	}

	ResourceSelectorDialog( Dialog dialog, Project project, String displayTypes, ResourceSelectionTarget types, String[] subFolders ) {
		super( dialog );
		m_project = project;
		m_types = types;
		m_subRoots = subFolders;
	}

	/**
	 * Created on first use; the listeners below use m_tree directly, which is only set after build
	 * has called getTree.
	 */
	public ResourceNodeTree getTree() {
		if (m_tree == null) {
			m_tree = new ResourceNodeTree( getProject(), new DefaultTreeModel( X_createRoot() ));
		}
		return m_tree;
	}

    public String[] getSelectedPaths() {
        return m_selectedPaths;
    }

    public void setSelectedPaths(String [] paths) {
    	m_selectedPaths = paths;
    }


    /**
     * Size is set before centring so that the dialog is centred using its final size.
     */
    protected void build(Component parent) {
        setTitle(GHMessages.ResourceSelectorDialog_selectRes);
        setModal(true);
        setSize(300, 400);

        if (parent != null) {
            GeneralGUIUtils.centreOnParent(this, parent);

        }


        BannerPanel bp = new BannerPanel();
        bp.setTitle(GHMessages.ResourceSelectorDialog_selectARes);
        bp.setSubtitle(GHMessages.ResourceSelectorDialog_browseAvailableRes);
        bp.setIcon(ImageRegistry.getImage(SharedImages.BROWSE));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(bp, BorderLayout.NORTH);
        getContentPane().add(X_createPanel(), BorderLayout.CENTER);

        // Expanding or collapsing changes which buttons apply to the same selection, so both
        // events recompute the button state.
        getTree().addTreeExpansionListener(new TreeExpansionListener() {
            public void treeCollapsed(TreeExpansionEvent event) {
                TreePath[] paths = getTree().getSelectionPaths();
                if (paths != null) {
                    X_buildExpandCollapseState(paths);
                }
            }
            public void treeExpanded(TreeExpansionEvent event) {
                TreePath[] paths = getTree().getSelectionPaths();
                if (paths != null) {
                    X_buildExpandCollapseState(paths);
                }
            }
        });

        getTree().addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                TreePath[] paths = getTree().getSelectionPaths();
                if (paths != null) {
                    X_buildExpandCollapseState(paths);
                }

                // OK follows the first path in the event: it is enabled only when that path ends
                // in a non-directory ResourceNode.
                if (e.getPath() != null) {
                    Object node = e.getPath().getLastPathComponent();
                    if (node != null && node instanceof ResourceNode) {
                        ResourceNode rn = (ResourceNode) node;
                        if (!rn.isDirectory()) {
                            m_jbOK.setEnabled(true);
                            return;
                        }
                    }
                }
                m_jbOK.setEnabled(false);
            }
        });

        getTree().addMouseListener(getMouseListener());

        // Clearing the selection lets callers tell a cancel apart from a chosen resource.
        m_jbCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_selectedPaths = new String[] {};
                dispose();
            }
        });

        m_jbOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_selectedPaths = getSelectedPaths(m_tree.getSelectionPaths());
                dispose();
            }
        });

        m_jbCollapse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TreePath[] paths = m_tree.getSelectionPaths();
                if (paths != null) {
                    for (int i = 0; i < paths.length; i++) {
                        TreePath path = paths[i];
                        // Casts assume every selected node is a ResourceNode. A selected directory
                        // collapses its own subtree, while a selected resource collapses its
                        // parent's subtree.
                        ResourceNode node = (ResourceNode) path.getLastPathComponent();
                        if (node.isDirectory()) {
                            X_expand(path, false);
                        } else {
                            X_expand(path.getParentPath(), false);
                        }
                    }
                }
            }
        });

        m_jbExpand.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TreePath[] paths = m_tree.getSelectionPaths();
                if (paths != null) {
                    for (int i = 0; i < paths.length; i++) {
                        X_expand(paths[i], true);
                    }
                }
            }
        });

    }

    /**
     * Drops null paths, non-ResourceNode nodes and directories, and returns an empty array when
     * nothing is left.
     */
    private String[] getSelectedPaths(TreePath[] paths) {
        ArrayList<String> resourcePaths = new ArrayList<>();
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                 if (paths[i] != null) {
                     Object node = paths[i].getLastPathComponent();
                     if (node != null && node instanceof ResourceNode) {
                         ResourceNode rn = (ResourceNode) node;
                         if (!rn.isDirectory()) {
                             resourcePaths.add(rn.getResourcePath());
                         }
                     }
                 }
            }
        }
        return resourcePaths.toArray(new String[0]);
    }

    public Project getProject() {
        return m_project;
    }


    /**
     * Scrolls the lead selection into view on the first paint only, when row bounds are laid out.
     * With no selection the lead row is -1, getRowBounds gives null, and the flag is still set, so
     * no scrolling is tried again.
     */
    @Override
	public void paint(Graphics g) {
        super.paint(g);
        if (!m_scrollToSelected) {
            Rectangle cell = getTree().getRowBounds(getTree().getLeadSelectionRow());
            if (cell != null) {
                getTree().scrollRectToVisible(cell);
            }
            m_scrollToSelected = true;
        }
	}

	/**
	 * OK starts disabled and is enabled by the tree selection listener only once a resource is
	 * selected.
	 */
	private JPanel X_createPanel() {
	    JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel topPanel  = new JPanel(new BorderLayout());
		JPanel buttonPanel = new JPanel(new FlowLayout());

		buttonPanel.add(m_jbOK);

		buttonPanel.add(m_jbCancel);

		m_jbOK.setEnabled(false);

		topPanel.add(new JLabel(GHMessages.ResourceSelectorDialog_selectAResToUse), BorderLayout.WEST);
		JPanel expandCollapsePanel = new JPanel(new FlowLayout());
		expandCollapsePanel.add(m_jbCollapse);
		expandCollapsePanel.add(m_jbExpand);
        m_jbCollapse.setEnabled(false);
        m_jbExpand.setEnabled(false);
        m_jbCollapse.setToolTipText(GHMessages.ResourceSelectorDialog_collapseSelectedNodes);
        m_jbExpand.setToolTipText(GHMessages.ResourceSelectorDialog_expendSelectedNodes);
		topPanel.add(expandCollapsePanel, BorderLayout.EAST);
	    topPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

	    mainPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		mainPanel.add(new JScrollPane(getTree()), BorderLayout.CENTER);
	    mainPanel.add(topPanel, BorderLayout.NORTH);
	    mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        return mainPanel;
	}

    /**
     * Collapse is enabled if any selected node is a leaf or expanded; expand is enabled if any
     * selected directory is collapsed. For example, selecting one collapsed directory enables
     * expand and disables collapse.
     */
    private void X_buildExpandCollapseState(TreePath[] paths) {
        boolean expand = false;
        boolean collapse = false;
        for (int i = 0; i < paths.length; i++) {
            ResourceNode node = (ResourceNode) paths[i].getLastPathComponent();
            if (!collapse && (node.isLeaf() || getTree().isExpanded(paths[i]))) {
                collapse = true;
            }

            if (!expand && node.isDirectory() && getTree().isCollapsed(paths[i])) {
                expand = true;
            }
        }
        m_jbExpand.setEnabled(expand);
        m_jbCollapse.setEnabled(collapse);
    }

    /**
     * Like ResourceNodeTree.X_expandAll, but casts each child to ResourceNode, so it assumes every
     * node under a selected path is one.
     */
    private void X_expand(TreePath parent, boolean expand) {
        // Traverse children
        ResourceNode node = (ResourceNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
          for (int i = 0; i < node.getChildCount() ; i++) {
            ResourceNode n = (ResourceNode) node.getChildAt(i);
            TreePath path = parent.pathByAddingChild(n);
            X_expand(path, expand);
          }
        }

        // Expansion or collapse must be done bottom-up
        if (expand) {
            getTree().expandPath(parent);
        } else {
            getTree().collapsePath(parent);
        }
    }


    /**
     * Created once on first use; createNodeFactory returns a ResourceTypeNodeFactory.
     */
    private NodeFactory getFactory() {
        if(m_factory == null  ) {
            m_factory = createNodeFactory();
        }
        return m_factory;
    }

    private NodeFactory createNodeFactory() {
        return new ResourceTypeNodeFactory();
    }

    /**
     * The root is a plain node with one child, built by the factory from the target's extension,
     * icon, description and display types plus the sub-roots; the tree hides the root, so that
     * child is the top row.
     */
    private TreeNode X_createRoot() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        ResourceNode node = getFactory().createNodeInstance(m_project, m_types.getFileExtension(), m_types.getIcon(), m_types.getDescription(), m_types.getDisplayTypes(), m_subRoots);
        root.add(node);
        return root;
    }

	private MouseAdapter getMouseListener()
	{
		return new MouseAdapter()
		{
			@Override
			public void mouseClicked (MouseEvent e)
			{
				// The click point may miss every row, giving a null path, which getSelectedPaths
				// skips. Double-clicking a directory leaves the dialog open, since it yields no
				// resource path.
				if (SwingUtilities.isLeftMouseButton (e) && e.getClickCount() == 2)
				{
					TreePath path = m_tree.getPathForLocation( e.getX(), e.getY() );
					String[] resourcePaths = getSelectedPaths(new TreePath[] {path});
		            if (resourcePaths.length > 0) {
		                m_selectedPaths = resourcePaths;
		                dispose();
		            }
				}
			}
		};
	}



}
