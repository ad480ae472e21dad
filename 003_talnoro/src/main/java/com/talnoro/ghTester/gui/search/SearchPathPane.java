/*
 * Modal folder picker. showDialog builds a SaveDialog over the project tree filtered to folders,
 * blocks until it closes, and returns OK_OPTION or CANCEL_OPTION. getSelectedPath then returns the
 * chosen folder's project-relative path. The inner dialog hands results back through the outer
 * fields m_option and m_path, which its buttons set before disposing. The dialog's title and
 * banner read m_title, so showDialog sets it before building the dialog.
 */
package com.talnoro.ghTester.gui.search;

import com.talnoro.ghTester.gui.project.ProjectTree;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.scm.IResourceUtils;
import com.talnoro.scm.ResourceFilter;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.tree.TreePath;

import org.eclipse.core.resources.IResource;

class SearchPathPane
{
    private ProjectTree m_projectTree;

    private final JButton m_jbOk = new JButton( GHMessages.SearchPathPane_ok );
    private final JButton m_jbCancel = new JButton( GHMessages.SearchPathPane_cancel );

    private Project m_project = null;

    private String m_title;
    /**
     * CANCEL by default, so closing the window with its frame control, without pressing a button,
     * reports cancel.
     */
    private int m_option = JOptionPane.CANCEL_OPTION;
    /**
     * Stays empty unless OK is pressed with a folder selected.
     */
    private String m_path = ""; //$NON-NLS-1$
    

    public SearchPathPane( Project project )
    {
        super();
        m_project = project;
    }

    /**
     * @return the current option selected.
     */
    public int showDialog( Component parent, String title )
    {
    	// Must be set before the dialog is built, since its constructor and banner read it.
    	m_title = title;
    	SaveDialog dialog = new SaveDialog(parent);
    	// Modal, so this returns only after a button disposes the dialog or the window is closed.
    	dialog.setVisible( true );
    	return m_option;
    }
    
    public String getSelectedPath()
    {
    	return m_path;
    }

    private class SaveDialog extends JDialog {

		private static final long serialVersionUID = 1L;
		
		public SaveDialog(Component parent) {
			super(GeneralGUIUtils.getWindowForParent(parent));
	        setTitle( m_title );
	        setModal( true );
	        
	        m_projectTree = new ProjectTree( m_project,  ResourceFilter.FOLDERS_ONLY);
	        // Only the first selected path is read when OK is pressed.
	        m_projectTree.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
	        
	        X_layoutGUI();
	        X_setActions();
	        
	        pack();
	        // Keeps the packed height but fixes the width at 350 px.
	        setSize( 350, getHeight() );        
	        GeneralGUIUtils.centreOnParent( this, GeneralGUIUtils.getWindowForParent(parent) );
	        
	        // Preselects the project root so OK works at once; any failure is swallowed and the
	        // dialog opens with no selection.
	        try
	        {
	        	m_projectTree.addSelectionPath( new TreePath( IResourceUtils.getPath(m_project.getRoot()) ) );
	        }
	        catch( Exception e ) { }
		}
		
		private void X_setActions()
	    {

	        m_jbOk.addActionListener( new ActionListener()
	        {
	            public void actionPerformed( ActionEvent e )
	            {
	            	TreePath path = m_projectTree.getSelectionPath();
	            	// With nothing selected, OK does nothing and the dialog stays open.
	            	if (path != null && path.getLastPathComponent() != null){
	            		IResource res = (IResource)path.getLastPathComponent();
	            		// If this yields empty text, AbstractSearchPanel.getScope falls back to
	            		// the project root.
	            		m_path = res.getProjectRelativePath().toString();
	            		m_option = JOptionPane.OK_OPTION;
	            		dispose();
	            	}
	            }
	        });

	        m_jbCancel.addActionListener( new ActionListener()
	        {
	            public void actionPerformed( ActionEvent e )
	            {
	            	m_option = JOptionPane.CANCEL_OPTION;
	                dispose();
	            }
	        });

	    }

		private void X_layoutGUI()
	    {
	        BannerPanel bp = new BannerPanel();
	        bp.setTitle( m_title );
	        bp.setSubtitle( GHMessages.SearchPathPane_chooseARepos );
	        bp.setIcon( GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/ZoomIn16.gif" ) );

	        getContentPane().setLayout( new BorderLayout() );
	        getContentPane().add( bp, BorderLayout.NORTH );
	        getContentPane().add( X_getMainPanel(), BorderLayout.CENTER );
	        getContentPane().add( X_getButtonPanel(), BorderLayout.SOUTH );
	    }
		
		private JPanel X_getButtonPanel()
	    {
	        JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
	        buttons.add( m_jbOk );
	        buttons.add( m_jbCancel );

	        return buttons;
	    }
		
		private JPanel X_getMainPanel()
	    {
	        // Columns are: preferred, 5 px gap, preferred, 5 px gap, fill. Rows are: label, 2 px
	        // gap, tree (fill), 8 px gap, preferred.
	        double[][] size = { {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL},   // Columns
	                            {TableLayout.PREFERRED, 2, TableLayout.FILL, 8, TableLayout.PREFERRED} }; // Rows

	        JPanel main = new JPanel( new TableLayout( size ) );
	        main.setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
	        // Spans columns 0 to 2 of row 0.
	        main.add( new JLabel( GHMessages.SearchPathPane_selectPath ), "0,0,2,0" ); //$NON-NLS-1$
	        // Spans every column of the fill row, so the tree grows with the dialog.
	        main.add( new JScrollPane(m_projectTree), "0,2,4,2" ); //$NON-NLS-1$
	        
	        return main;
	    }
	}
}
