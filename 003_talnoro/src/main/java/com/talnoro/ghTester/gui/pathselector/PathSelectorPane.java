/*
 * Shows a tree of selectable paths with expand-all and collapse-all buttons, and can wrap itself
 * in an OK/Cancel dialog that returns the chosen leaf path. showSelectPathDialog builds a pane,
 * fully expands the tree, and shows the dialog. It then reads m_selectedPaths, which the inner
 * dialog fills on OK and clears on Cancel. Selection and expansion listeners keep the two buttons'
 * enabled state in line with what the selected nodes can still do.
 */
package com.talnoro.ghTester.gui.pathselector;

import com.talnoro.eclipse.swt.widgets.Button;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.scm.ResourceFilter;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.eclipse.core.resources.IContainer;

public class PathSelectorPane extends JComponent {
	
	/**
	 * Static and shared by every pane; it maps a caller-supplied key to the tree path confirmed
	 * under that key.
	 */
	private static Map<String,TreePath> s_savedStates = new HashMap<String,TreePath>();

    private final Button m_jbCollapse = new Button(GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/collapseallnodes.gif"));
    private final Button m_jbExpand   = new Button(GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/expandallnodes.gif"));

    /**
     * Every node in this tree's model must be an IPathNode, because the expand and enable logic
     * casts each path component to it.
     */
    private final JTree m_tree;

    /**
     * Filled only by the dialog's onOK and emptied by onCancel; showSelectPathDialog reads it
     * after the dialog closes.
     */
    private final List<String> m_selectedPaths = new ArrayList<String>();
    
    public PathSelectorPane( String title , 
                             String projectName, 
                             String leafIconPath,                             
                             boolean selectSinglePath,
                             String externalTitle,
                             File externalRoot,
                             FileFilter externalFilter,
                             String internalTitle,
                             IContainer internalRoot,
                             ResourceFilter resourceFilter
                            ) {
    	

        int treeSelectionMode;
    	// Single selection allows one path. Otherwise the user may select a contiguous range of
    	// rows.
    	if( selectSinglePath == true ) {
    		treeSelectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION;
    	}
    	else {
    		treeSelectionMode = TreeSelectionModel.CONTIGUOUS_TREE_SELECTION;
    	}
    	
        m_tree = new PathSelectorTree(title, projectName, leafIconPath, treeSelectionMode, externalTitle, externalRoot, externalFilter, internalTitle, internalRoot, resourceFilter);

        // expand every node below the root for the default view
        X_expand(new TreePath(m_tree.getModel().getRoot()), true);
        
        // The initial full expansion runs before X_setActions attaches listeners, so it does not
        // change the button states.
        X_buildGUI();
        X_setActions();        
    }
    
    /**
     * Returns the tree's selection path, which is null when nothing is selected.
     */
    public TreePath selectionPath() {
    	return this.m_tree.getSelectionPath();
    }
    
    private void X_buildGUI() {
        // One filling column and three rows: the banner and the label bar take their preferred
        // heights, and the scrolled tree takes the rest.
        double[][] size = { { TableLayout.FILL },
                            { TableLayout.PREFERRED,
                              TableLayout.PREFERRED,
                              TableLayout.FILL  } };
        setLayout(new TableLayout( size ));
        
        final BannerPanel bp = new BannerPanel();
        bp.setTitle(GHMessages.PathSelectorPane_selectARes);
        bp.setSubtitle(GHMessages.PathSelectorPane_browseAvailable);
        bp.setIcon(ImageRegistry.getImage(SharedImages.BROWSE));
        add(bp, "0,0");        
        
        JPanel topPanel = new JPanel( new BorderLayout() );
        topPanel.setBorder(BorderFactory.createEmptyBorder(12,12,0,12));
        JPanel expandCollapsePanel = new JPanel( new FlowLayout() );
        expandCollapsePanel.add( m_jbCollapse );
        expandCollapsePanel.add( m_jbExpand );
        // Both buttons start disabled, because nothing is selected yet. The listeners in
        // X_setActions enable them later.
        m_jbCollapse.setEnabled(false);
        m_jbExpand.setEnabled(false);
        m_jbCollapse.setToolTipText(GHMessages.PathSelectorPane_collapseSelectedNode);
        m_jbExpand.setToolTipText(GHMessages.PathSelectorPane_expandSelectedNode);
        topPanel.add( new JLabel(GHMessages.PathSelectorPane_selectAResToUse) , BorderLayout.WEST);
        topPanel.add( expandCollapsePanel,                           BorderLayout.EAST );
        add( topPanel, "0,1" );
                
        JPanel treePanel = new JPanel( new BorderLayout() );
        treePanel.setBorder(BorderFactory.createEmptyBorder(0,12,0,12));
        treePanel.add(new JScrollPane( m_tree ), BorderLayout.CENTER);
        add( treePanel, "0,2" );        
    }
    
    private void X_setActions() {
        // A selection that becomes empty leaves the buttons in their previous state, since they
        // are only updated when paths exist.
        this.m_tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged( TreeSelectionEvent e) {
                TreePath[] paths = m_tree.getSelectionPaths();
                
                if( paths != null ) {
                    m_jbExpand.setEnabled(X_canExpandSelection(paths));
                    m_jbCollapse.setEnabled(X_canCollapseSelection(paths));
                }
            }
        });

        // Expanding or collapsing can change what the current selection allows, so the buttons are
        // re-evaluated after either event.
        this.m_tree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeCollapsed( TreeExpansionEvent event ) {
                TreePath[] paths = m_tree.getSelectionPaths();
                
                if( paths != null ) {
                    m_jbExpand.setEnabled(X_canExpandSelection(paths));
                    m_jbCollapse.setEnabled(X_canCollapseSelection(paths));
                }
            }

            @Override
            public void treeExpanded( TreeExpansionEvent event) {
                TreePath[] paths = m_tree.getSelectionPaths();
                
                if( paths != null ) {
                    m_jbExpand.setEnabled(X_canExpandSelection(paths));
                    m_jbCollapse.setEnabled(X_canCollapseSelection(paths));
                }
            }
        });
        
        // Collapses each selected node together with its whole subtree.
        this.m_jbCollapse.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TreePath[] paths = m_tree.getSelectionPaths();
                
                if( paths != null ) {                    
                    for( int i = 0; i < paths.length; i++ ) {
                        X_expand( paths[i], false );
                    }
                }
            }
        });

        this.m_jbExpand.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TreePath[] paths = m_tree.getSelectionPaths();
                
                if( paths != null ) {                    
                    for( int i = 0; i < paths.length; i++ ) {
                        X_expand( paths[i], true );
                    }
                }
            }
        });
    }
    
    /**
     * Recurses depth-first into every descendant before acting on the parent. Collapsing therefore
     * also folds every inner level, so reopening the parent shows only its direct children.
     * Expanding opens every level below the parent.
     */
    private void X_expand( TreePath parent, boolean expand ) {
        
        IPathNode node = (IPathNode)parent.getLastPathComponent();
   
        int childCount = node.getChildren().size();
        
        if( childCount >= 0 ) {
            for( int i = 0; i < childCount; i++ ) {
                // Each child path is built by appending the child node to the parent's path,
                // matching the model's own paths.
                TreePath path = parent.pathByAddingChild(node.getChildren().get(i));
                X_expand(path, expand);
            }
        }

        if( expand == true ) {
            m_tree.expandPath( parent );
        }
        else {
            m_tree.collapsePath( parent );
        }
    }
    
    /**
     * Returns true as soon as one selected node is a collapsed branch. For example, a selection of
     * a leaf and a collapsed folder gives true, while a selection of leaves only gives false.
     */
    private boolean X_canExpandSelection( TreePath[] paths ) {
        boolean expand = false;

        for( int i = 0; i < paths.length; i++ ) {
            
            IPathNode node = (IPathNode)paths[i].getLastPathComponent();
            
            if( node.isLeaf() == false && m_tree.isCollapsed( paths[i] ) ) {
                expand = true;
                break;
            }
        }
        
        return expand;
    }
    
    /**
     * Returns true if any selected node is a leaf or is already expanded. So a single selected
     * leaf keeps Collapse enabled, while a single collapsed folder disables it.
     */
    private boolean X_canCollapseSelection( TreePath[] paths ) {
        boolean collapse = false;
        
        for( int i = 0; i < paths.length; i++ ) {
            
            IPathNode node = (IPathNode)paths[i].getLastPathComponent();
            
            if(node.isLeaf() == true || m_tree.isExpanded(paths[i]) ) {
                collapse = true;
                break;
            }
        }
        
        return collapse;
    }
    
    
    /**
     * Returns the path of the chosen leaf, or null when the user cancels or no leaf was confirmed.
     * On success it stores the selected tree path under the given key.
     */
    public static String showSelectPathDialog( Component parentComponent, 
    										String title, 
                                            String projectName,
                                            String leafIconPath,
    										String key, 
    										String externalTitle, 
                                            File externalRoot, 
                                            FileFilter externalFilter, 
                                            String internalTitle,
                                            IContainer internalRoot,
                                            ResourceFilter resourceFilter ) {
    	        
    	// The true argument forces single selection, so at most one path comes back.
    	PathSelectorPane pane = new PathSelectorPane( title, projectName, leafIconPath, true, externalTitle, externalRoot, externalFilter, internalTitle, internalRoot, resourceFilter );
    	JDialog dialog = pane.X_createDialog(parentComponent);
    	
        // The dialog is created modal, so setVisible returns only after OK or Cancel closes it.
        // Only then are the selected paths read.
        dialog.setVisible(true);
        dialog.dispose();
        
    	List<String> paths = pane.X_getselectedPaths();

    	if( paths.size() == 0 ) {
    		return null;
    	}
    	else {
    		// The key is stored only when a path was chosen, so cancelling keeps any earlier entry
    		// for it.
    		s_savedStates.put(key, pane.selectionPath() );
    		return paths.get(0);
    	}
    }
  
    private List<String> X_getselectedPaths() {
    	return this.m_selectedPaths;
    }
    
    /**
     * Places this pane in the dialog's centre at a fixed size of 300 by 400, near the parent
     * component.
     */
    private JDialog X_createDialog(Component parentComponent) {
        JDialog dialog = new PathSelectorDialog( GeneralGUIUtils.getWindowForParent(parentComponent), GHMessages.PathSelectorPane_selectPath, GHGenericDialog.OK_CANCEL, true, this.m_tree );
        dialog.setComponentOrientation(this.getComponentOrientation());

        Container contentPane = dialog.getContentPane();

        contentPane.add(this, BorderLayout.CENTER);
        dialog.setResizable(false);
        dialog.setSize(300,400);
        dialog.setLocationRelativeTo(parentComponent);

        return dialog;
    }

    
    /**
     * An inner class, so its OK and Cancel handlers write straight into the enclosing pane's
     * m_selectedPaths.
     */
    private class PathSelectorDialog extends GHGenericDialog {
    	
    	private final JTree m_tree;
        
        public PathSelectorDialog( Window window, String title, int modality, boolean modal, JTree tree ){
            super(window, title, modality, modal);
            // OK stays disabled until a leaf is selected.
            getOKButton().setEnabled(false);
            
            m_tree = tree;
            
            // OK follows the leafness of the selected node; with single selection there is exactly
            // one node to test.
            m_tree.addTreeSelectionListener( new TreeSelectionListener() {
				@Override
				public void valueChanged( TreeSelectionEvent e ) {
					TreePath[] selectionPaths = m_tree.getSelectionPaths();
					if( selectionPaths == null ) {
						getOKButton().setEnabled(false);
						return;
					}
					for( TreePath path : selectionPaths ) {										
						IPathNode node = (IPathNode)path.getLastPathComponent();
						getOKButton().setEnabled(node.isLeaf());
					}
				}   		
        	});

            // Double-clicking a leaf with the left button confirms it immediately, the same as
            // pressing OK. Double-clicking a branch does nothing here.
            m_tree.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseClicked( MouseEvent e) {
                    if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                        TreePath path = m_tree.getPathForLocation(e.getX(), e.getY());

                        if (path != null) {
                            IPathNode node = (IPathNode)path.getLastPathComponent();
                            if (node.isLeaf()) {
                                PathSelectorDialog.this.onOK();    
                            }
                        }
                    }
                }
            });
        }
        
        @Override
		protected void onCancel(){
        	super.onCancel();
        	// Clearing the list makes showSelectPathDialog return null after a cancel.
        	m_selectedPaths.clear();
        }
        
        @Override
		protected void onOK(){
        	super.onOK();      
        	TreePath[] selectionPaths = m_tree.getSelectionPaths();
			// Only leaf nodes are recorded, so confirming a folder adds nothing to the list.
			for( TreePath path : selectionPaths ) {										
				IPathNode node = (IPathNode)path.getLastPathComponent();
				if( node.isLeaf() ){   				
					m_selectedPaths.add(node.getPath());				
				}
			}        	
        }
    };
}
