/*
 * Shows a modal dialog where the user picks a folder in a project tree, types a resource name and
 * chooses an extension from a list of filters. The choices are read back through the getters.
 * showDialog converts the filters and builds a SaveDialog, whose constructor creates the tree, the
 * name field and the listeners. It then restores the tree from two static fields and blocks on
 * setVisible until OK, Cancel or a double-click closes the dialog. Those static fields carry the
 * expanded folders and the last selection from one dialog to the next, across every instance. The
 * getters need a dialog to have been built, since the tree and name field are created there.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.gui.DialogTagSupport;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.scm.IResourceUtils;
import com.talnoro.scm.ResourceFilter;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

/**
 * A save pane for saving resources to a directory/filename
 */
public class ProjectSavePane {

	/**
	 * Static, so it is shared by every instance. It holds the paths that were expanded when the
	 * previous dialog closed, and the next dialog expands them again.
	 */
	private static List<TreePath> s_expandedPaths = new ArrayList<>();
	
	/**
	 * Null until a dialog has closed. It becomes null again if a dialog closes with nothing
	 * selected.
	 */
	private static TreePath s_lastSelectedPath = null;
	
	private ProjectTree m_projectTree;
	
	/**
	 * Either a plain JTextField or the text component inside a tag-aware field, chosen in
	 * X_getMainPanel. Listeners and getName treat both the same way.
	 */
	private JTextComponent m_jtfResourceName;
	private final JComboBox m_jcbExtensions = new JComboBox();
	
	private final JButton m_jbOk = new JButton(GHMessages.ProjectSavePane_ok);
	private final JButton m_jbCancel = new JButton(GHMessages.ProjectSavePane_cancel);
	private final JCheckBox m_jckbOpen = new JCheckBox(GHMessages.ProjectSavePane_openResource, true);

    private boolean m_showOpen = false;

    private Project m_project = null;
	private OptionFilter[] m_filters;
	private String m_title;
	
	/**
	 * Starts as CANCEL_OPTION. Only the OK button or a valid double-click on a file sets
	 * OK_OPTION.
	 */
	private int m_option = JOptionPane.CANCEL_OPTION;
	
	public ProjectSavePane(Project project) {
		m_project = project;
	}
	
	/** 
	 * Display the Dialog with options
	 * @param parent The parent component
	 * @param title The dialog title
	 * @param optionFilters The option filter array
	 * @param defaultSelectedResource A resource to default the dialog to selecting
	 * @param dts a tag support instance
	 * @return JOptionPane.OK_OPTION or JOptionPane.CANCEL_OPTION
	 */
	public int showDialog(Component parent, String title, String[][] optionFilters, IResource defaultSelectedResource, DialogTagSupport dts, boolean showOpen) {
		// Must be set before SaveDialog is built, because the tree filter and the combo-box items
		// read m_filters.
		m_filters = X_convertOptionFilters(optionFilters);
		m_title = title;
        m_showOpen = showOpen;
		// The default resource seeds the remembered state only on first use. Once an earlier
		// dialog has stored a selection, this block is skipped.
		if(defaultSelectedResource != null && s_lastSelectedPath == null) {
			TreePath resourcePath = new TreePath(IResourceUtils.getPath(defaultSelectedResource));
			s_lastSelectedPath = resourcePath;
			s_expandedPaths.add(resourcePath);

		}

		// Building the dialog creates m_projectTree and m_jtfResourceName, so the state check and
		// the path expansion below must come after it.
		SaveDialog dialog = new SaveDialog(parent, dts);
		X_buildState();
		for (int i = 0; i < s_expandedPaths.size(); i++) {
			m_projectTree.expandPath(s_expandedPaths.get(i));
		}

		if(s_lastSelectedPath != null) {
			if(defaultSelectedResource != null) {
				// Splits the name at its last dot, keeping the dot in ext: report.data gives
				// defaultName report and ext .data. A name with no dot leaves ext null.
				String defaultName = defaultSelectedResource.getName();
				String ext = null;
				if(defaultName.lastIndexOf(".") != -1){
					ext = defaultName.substring(defaultName.lastIndexOf("."));
					defaultName = defaultName.substring(0, defaultName.lastIndexOf("."));
				}
				
				// For a file whose dotted extension differs from the raw first filter string,
				// selection moves to the file's parent folder and the name field gets the name
				// without its extension. A null ext never equals that string, so a file name
				// without a dot always takes this branch. Containers skip it. optionFilters needs
				// at least one row here.
				if(!(defaultSelectedResource instanceof IContainer) && !optionFilters[0][0].equals(ext)) {
	                TreePath resourcePath = new TreePath(IResourceUtils.getPath(defaultSelectedResource.getParent()));
	                s_lastSelectedPath = resourcePath;
	                m_jtfResourceName.setText(defaultName);
				}

			}
			// Setting the selection fires the tree listener. If the path ends in a file,
			// X_handleSelection also refills the name field and picks the matching extension.
			m_projectTree.setSelectionPath(s_lastSelectedPath);
			m_projectTree.scrollPathToVisible(s_lastSelectedPath);
		}
		
		// Blocks here until the modal dialog is closed.
		dialog.setVisible(true);
		// Captured after closing, so the next showDialog call on any instance reopens the same
		// folders and selection.
		s_expandedPaths = X_populateExpandedPaths();
		
		s_lastSelectedPath = m_projectTree.getSelectionPath();
		return m_option;
	}
	
	/** 
	 * Display the Dialog with options
	 * @param parent The parent component
	 * @param title The dialog title
	 * @param optionFilters The option filter array
	 * @param defaultSelectedResource A resource to default the dialog to selecting
	 * @return JOptionPane.OK_OPTION or JOptionPane.CANCEL_OPTION
	 */
	public int showDialog(Component parent, String title, String[][] optionFilters, IResource defaultSelectedResource, boolean showOpen) {
		return showDialog(parent, title, optionFilters, defaultSelectedResource, null, showOpen);
	}
	
	/** 
	 * Display the Dialog with options
	 * @param parent The parent component
	 * @param title The dialog title
	 * @param optionFilters The option filter array
	 * @return JOptionPane.OK_OPTION or JOptionPane.CANCEL_OPTION
	 */
	public int showDialog(Component parent, String title, String[][] optionFilters, boolean showOpen) {
		return showDialog(parent, title, optionFilters, null, showOpen);
	}

	/**
	 * get the selected extension
	 */
	public String getSelectedExtension() {
		// Returns the extension in the form OptionFilter stored it. The combo box selects the
		// first item added, so a selection exists whenever at least one filter was given.
		return ((OptionFilter)m_jcbExtensions.getSelectedItem()).getExtension();
	}

	/**
	 * Get the selected folder
	 */
	public IContainer getFolder() {
		// For a selected file the parent folder is returned, so the result is a container, or null
		// when nothing is selected.
		TreePath path = m_projectTree.getSelectionPath();
		if(path != null) {
			IResource res = (IResource)path.getLastPathComponent();
			if(res instanceof IContainer){
				return (IContainer)res;
			}
			else{
				return res.getParent();
			}
		}
		return null;
		
	}
	
	/**
	 * Get the name of the resource
	 */
	public String getName() {
		return m_jtfResourceName.getText();
	}
	
	private ArrayList<TreePath> X_populateExpandedPaths() {
		ArrayList<TreePath> paths = new ArrayList<TreePath>(); 
		
		// getExpandedDescendants returns null when the root itself is collapsed, and the loop then
		// yields an empty list.
		Enumeration<TreePath> e = m_projectTree.getExpandedDescendants(new TreePath(m_projectTree.getModel().getRoot()));
		while (e != null && e.hasMoreElements())  {
			TreePath path = e.nextElement();
			paths.add(path);
		}
		return paths;
	}
	
	private OptionFilter[] X_convertOptionFilters(String[][] optionFilters) {
		List<OptionFilter> list = new ArrayList<OptionFilter>();
		// Each row is {extension, description}. A row with fewer than two entries throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < optionFilters.length; i++) {
			String[] filter = optionFilters[i];
			list.add(new OptionFilter(filter[0], filter[1]));
		}
		return list.toArray(new OptionFilter[0]);
	}
	
	private void X_buildState() {
		// Re-run after every name edit, extension change and selection change, so the OK button
		// follows X_isValid.
		m_jbOk.setEnabled(X_isValid());
	}
	
	private boolean X_isValid() {
 		String name = m_jtfResourceName.getText();
 		
		// Valid means a non-empty name with no dot and exactly one selected node. report passes,
		// while report.v2 and the empty string fail. The chosen extension plays no part in the
		// check.
		if(name.indexOf(".") == -1 && name.length() > 0 && m_projectTree.getSelectionCount() == 1) { 
			return true;
		}
		
		return false;
	}
	
	/**
	 * Linear search for an exact match on the stored extension. Returns null when nothing matches,
	 * including when ext is null.
	 */
	private OptionFilter X_getOptionFilter(String ext) {
		for (int i = 0; i < m_filters.length; i++) {
			OptionFilter filter = m_filters[i];
			if(filter.getExtension().equals(ext)) {
				return filter;
			}
		}
		return null;
	}

	/**
	 * One combo-box entry. The extension is normalised once by IResourceUtils.getExtension, and
	 * matching and getSelectedExtension use that form.
	 */
	private class OptionFilter {
		private final String m_extension;
		private final String m_description;
		
		public OptionFilter(String extension, String description) {
			m_extension = IResourceUtils.getExtension(extension);
			m_description = description;
		}
		
		public String getExtension() {
			return m_extension;
		}
		
		@Override
		public String toString() {
			// A stored extension csv with description Data is shown as Data (.csv).
			return m_description + " (." + m_extension + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
    /**
     * Update the information in the banner panel.
     * 
     * @param bp The banner panel to update
     */
    protected void setBannerPanel(BannerPanel bp) {
        // Called from X_layoutGUI while the dialog is built, after showDialog has set m_title.
        bp.setTitle(m_title);
        bp.setSubtitle(GHMessages.ProjectSavePane_chooseALocation);
        bp.setIcon(ImageRegistry.getImage(SharedImages.SAVE));      
    }
	
	 private class SaveDialog extends JDialog {
		 
		private final DialogTagSupport m_dialogTagSupport;
		 
	     public SaveDialog(Component parent, DialogTagSupport dts) {
	         super(GeneralGUIUtils.getWindowForParent(parent));
	         
	         m_dialogTagSupport = dts;
	         
	         setTitle(m_title);
	         setModal(true);

	     	// Keeps every container and any resource whose name ends with some filter's extension.
	     	// Other files are hidden from the tree.
	     	m_projectTree = new ProjectTree(m_project, new ResourceFilter(){
				@Override
				public boolean accept(IResource resource) {
					for (int i = 0; i < m_filters.length; i++) {
						if(resource.getName().endsWith(m_filters[i].getExtension())) {
							return true;
						}
					}
					return (resource instanceof IContainer);
				}
	     	});
	    	// With single selection getSelectionCount is only ever 0 or 1, which is what X_isValid
	    	// tests for.
	    	m_projectTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	    	for (int i = 0; i < m_filters.length; i++) {
	    		m_jcbExtensions.addItem(m_filters[i]);
	    	}
	         // Layout must run before X_setActions, because layout creates m_jtfResourceName,
	         // whose document the actions listen to.
	         X_layoutGUI();
	         X_setActions();
	         pack();
	         // Width is fixed at 350 pixels; the height comes from pack.
	         setSize(350, getHeight());
	         GeneralGUIUtils.centreOnParent(this, GeneralGUIUtils.getWindowForParent(parent));
	         
	         // Preselects the project root. X_setActions has already run, so this fires the
	         // selection listener. Any exception is swallowed and the dialog opens without this
	         // selection.
	         try {
	        	 m_projectTree.addSelectionPath(new TreePath(IResourceUtils.getPath(m_project.getRoot())));
	         } catch(Exception e) {
	        	 // ignore
	         }
	     }
	     
		private void X_setActions() {
	    	m_jbOk.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// dispose ends the blocking setVisible call in showDialog, which then returns
					// OK_OPTION.
					m_option = JOptionPane.OK_OPTION;
					dispose();
				}
	    	});
	    	
	    	m_jbCancel.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
	    	});
	    	
	    	m_projectTree.addTreeSelectionListener(new TreeSelectionListener(){
				@Override
				public void valueChanged(TreeSelectionEvent e) {
					X_handleSelection(false);
				}
	    	});
	    	
	    	m_projectTree.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseClicked(MouseEvent e) {
					// Only a left-button double-click may close the dialog. Single clicks already
					// reach X_handleSelection through the selection listener.
					if(e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
						X_handleSelection(true);
					}
				}
	    	});
	    	
			// Every change to the name, including setText from X_handleSelection, re-checks
			// whether OK may be enabled.
			m_jtfResourceName.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void changedUpdate(DocumentEvent e) {
					X_buildState();
				}
				
				@Override
				public void insertUpdate(DocumentEvent e) {
					X_buildState();
				}
				
				@Override
				public void removeUpdate(DocumentEvent e) {
					X_buildState();
				}
			});
			
			m_jcbExtensions.addItemListener(new ItemListener(){
				@Override
				public void itemStateChanged(ItemEvent e) {
					X_buildState();
				}
			});
		}
		
		
        /**
         * Copies a selected file into the form: the name field gets the file name through
         * FileUtilities.trimExtension, and the combo box switches to the filter with a matching
         * extension, if there is one. Selecting a folder leaves both fields untouched.
         */
        private void X_handleSelection(boolean attemptToClose) {
			TreePath path = m_projectTree.getSelectionPath();
			if(path != null && path.getLastPathComponent() != null) {
				IResource res = (IResource)path.getLastPathComponent();
				if(!(res instanceof IContainer)) {
					m_jtfResourceName.setText(FileUtilities.trimExtension(res.getName()));
					OptionFilter filter = X_getOptionFilter(res.getFileExtension());
					if(filter != null) {
						m_jcbExtensions.setSelectedItem(filter);
					}
					// A double-click closes with OK only if the filled-in name passes X_isValid.
					// Otherwise the dialog stays open with the name filled in.
					if(attemptToClose && X_isValid()) {
						// Double clicking on a file should close...
						m_option = JOptionPane.OK_OPTION;
						dispose();
					}
				}
			}

			// Also runs for folders and empty selections, so clearing the selection disables OK.
			X_buildState();
		}
        
		private void X_layoutGUI() {
	    	 BannerPanel bp = new BannerPanel();
	    	 setBannerPanel(bp);
	    	 
	         getContentPane().setLayout(new BorderLayout());
	         getContentPane().add(bp, BorderLayout.NORTH);
	         getContentPane().add(X_getMainPanel(), BorderLayout.CENTER);
	         getContentPane().add(X_getButtonPanel(), BorderLayout.SOUTH);
	     }
	     
	 	private JPanel X_getButtonPanel() {

 			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	 		buttons.add(m_jbOk);
	 		buttons.add(m_jbCancel);
	 		
	 		// The open-resource check box is added only when showDialog asked for it. Otherwise
	 		// the buttons alone form the bottom row.
	 		if(m_showOpen) {
		     	JPanel bottomSection = new JPanel(new BorderLayout());
		 		bottomSection.add(m_jckbOpen, BorderLayout.WEST);
		 		bottomSection.add(buttons, BorderLayout.EAST);
		 		return bottomSection;
	 		}
	 		else {
	 			return buttons;
	 		}
		}

		private JPanel X_getMainPanel() {
	    	// Columns are label, 5px gap, field, 5px gap, stretching column, 5px gap, tags button.
	    	// Rows are caption, 2px gap, stretching tree row, 8px gap, name row, 5px gap, type
	    	// row. Constraint strings give col1, row1, col2, row2.
	    	double[][] size = {{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5,  TableLayout.PREFERRED}, 
	    					   {TableLayout.PREFERRED, 2, TableLayout.FILL, 8, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}} ;
	    	JPanel main = new JPanel(new TableLayout(size));
	    	main.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
	    	
	    	main.add(new JLabel(GHMessages.ProjectSavePane_selectDestination), "0, 0, 2, 0"); //$NON-NLS-1$
	    	main.add(new JScrollPane(m_projectTree), "0, 2, 6, 2"); //$NON-NLS-1$
	    	main.add(new JLabel(GHMessages.ProjectSavePane_resourceName), "0, 4");
	    	
	    	// With tag support the field spans columns 2 to 4, leaving column 6 for the Tags
	    	// button. Without it the plain field spans to column 6.
	    	if(m_dialogTagSupport == null) {
		    	m_jtfResourceName = new JTextField();
		    	main.add(m_jtfResourceName, "2, 4, 6, 4"); //$NON-NLS-1$
	    	} else {
	    		final ScrollingTagAwareTextField tagField = new ScrollingTagAwareTextField(m_dialogTagSupport.getAvailableTagDataStore());
	    		m_jtfResourceName = tagField.getTextComponent();
	    		main.add(tagField, "2, 4, 4, 4"); //$NON-NLS-1$
	    		final JButton jbTags = new JButton(GHMessages.ProjectSavePane_tags);
	    		main.add(jbTags, "6, 4"); //$NON-NLS-1$
	    		
	    		jbTags.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						m_dialogTagSupport.showTagDialog(tagField);
					}
	    		});
	    	}
	    	
	    	main.add(new JLabel(GHMessages.ProjectSavePane_resourceType), "0, 6"); //$NON-NLS-1$
	    	main.add(m_jcbExtensions, "2, 6, 6, 6"); //$NON-NLS-1$
	    	
	    	return main;
	     }
	     
	}

}
