/*
 * A wizard page for choosing an existing project to clone, either from the recently used
 * connection profiles or from a project file picked on disk. Two radio buttons share one
 * ButtonGroup to choose the mode, and X_buildState enables only the controls of that mode.
 * validateNext checks that the choice leads to a project file that loads. next then writes the
 * original project file, its directory and its domain into the wizard context, and moves on to a
 * project details page followed by SummaryPanel.
 */
package com.talnoro.ghTester.gui.wizards.clone;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.wizards.newproject.ProjectDetailsWizardPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.eclipse.core.runtime.IProgressMonitor;

public class SourcePanel extends WizardPanel {
	/**
	 * Made read-only in the constructor, so within this class its text comes from the browse
	 * button's file chooser.
	 */
	private final JTextField				m_jtfProjectFile;
	private final JComboBox					m_jcbConnectionProfile;
	private final JRadioButton				m_jrbConnectionProfile	= new JRadioButton(GHMessages.SourcePanel_recentlyUsed);
	private final JRadioButton				m_jrbProjectFile		= new JRadioButton(GHMessages.SourcePanel_projFile);
	private final JButton m_jbBrowseProjectFile = new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/folder.gif")); //$NON-NLS-1$
	
	public SourcePanel(final ConnectionProfile source) {
		setLayout(new BorderLayout());
		
        BannerPanel banner = new BannerPanel();
        banner.setTitle(GHMessages.SourcePanel_findProj); 
        banner.setSubtitle(getTitle()); 
        banner.setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_16.png")); //$NON-NLS-1$
        add(banner, BorderLayout.NORTH);
		m_jtfProjectFile = new JTextField();
		m_jtfProjectFile.setEditable(false);
		
		m_jcbConnectionProfile = new JComboBox();
		// Shows each profile by its name with a fixed icon. For a null value, such as an empty
		// selection, the text set by the default renderer is kept.
		m_jcbConnectionProfile.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				if (value != null) {
					ConnectionProfile profile = (ConnectionProfile)value;
					setText(profile.getName());
				}
				setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/connectionprofile.gif")); //$NON-NLS-1$
				return this;
			}		
		});
		// Only profiles whose exists() is true are offered. An empty combo therefore makes the
		// constructor fall back to project-file mode.
		for (ConnectionProfile connection : UserProfile.getInstance().getConnectionProfiles()) {
			if (connection.exists()) {
				m_jcbConnectionProfile.addItem(connection);                
			}
		}
		if (source != null) {
			m_jcbConnectionProfile.setSelectedItem(source);
		}
		
        // Columns are preferred width, a 5 px gap, the remaining width, another 5 px gap and 23 px
        // for the browse button. The rows are two preferred-height rows with a 5 px gap between
        // them.
        double size[][] = { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, 23 }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
        final JPanel directory = new JPanel(new TableLayout(size));
        directory.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
        directory.add(m_jrbConnectionProfile, "0,0");		 //$NON-NLS-1$
        // The combo spans columns 2 to 4, so it lines up with the text field and browse button
        // together on the row below.
        directory.add(getConnectionProfileCombo(), "2,0,4,0");		 //$NON-NLS-1$
        directory.add(m_jrbProjectFile, "0,2");		 //$NON-NLS-1$
        directory.add(getProjectFileField(), "2,2"); //$NON-NLS-1$
        directory.add(m_jbBrowseProjectFile, "4,2");	 //$NON-NLS-1$
        add(directory, BorderLayout.CENTER);
		
		// Grouping makes the two radio buttons mutually exclusive, so isSelected on the profile
		// button alone tells which mode is active throughout the class.
		final ButtonGroup group = new ButtonGroup();
		group.add(m_jrbConnectionProfile);
		group.add(m_jrbProjectFile);
		
		
		m_jbBrowseProjectFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null result means the dialog was cancelled, and the field then keeps its
				// previous path.
				File projectFile = X_getFile("Project Files", "ghp"); //$NON-NLS-1$ //$NON-NLS-2$
                if (projectFile != null){
                    getProjectFileField().setText( projectFile.getAbsolutePath());
                }
                
			}
		});
		final ActionListener typeChange = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				X_buildState();
			}
		};
		m_jrbConnectionProfile.addActionListener(typeChange);
		m_jrbProjectFile.addActionListener(typeChange);
		
		// Profile mode is the default, with a switch to file mode when no profile was added.
		// X_buildState is called directly because setSelected does not fire the action listeners
		// registered above.
		m_jrbConnectionProfile.setSelected(true);
		if (getConnectionProfileCombo().getModel().getSize() == 0){
			m_jrbProjectFile.setSelected(true);
		}
		X_buildState();
	}
	
	public String getTitle() {
		return GHMessages.SourcePanel_pleaseChooseProj; 
	}
	
	/**
	 * Resolves the choice into a project file path and its directory, and stores both plus the
	 * domain under string keys for later pages.
	 */
	public WizardPanel next() {
		String projectFilePath = null;
		String projectDirectoryPath = null;
		if (m_jrbConnectionProfile.isSelected()) {
			ConnectionProfile profile = (ConnectionProfile)getConnectionProfileCombo().getSelectedItem();
            // Needs a selected profile whose directory holds a project file, which validateNext
            // checks. With a null profile or no match, these lines would throw.
            projectDirectoryPath = profile.getPath();
            projectFilePath = X_getProjectFile(projectDirectoryPath).getAbsolutePath();
		} else {
			projectFilePath = getProjectFileField().getText();
            // In file mode the directory is the chosen file's parent. For example, /work/a/p.ghp
            // gives /work/a.
            projectDirectoryPath = new File(projectFilePath).getParentFile().getAbsolutePath();            
		}
		getWizardContext().setAttribute("ORIGINAL_PROJECT_FILE", projectFilePath); //$NON-NLS-1$
		getWizardContext().setAttribute("ORIGINAL_DIRECTORY", projectDirectoryPath); //$NON-NLS-1$
		getWizardContext().setAttribute("DOMAIN", X_getDomain()); //$NON-NLS-1$
		// The next page leads to SummaryPanel, and its processFinish reports success without doing
		// any work itself.
		return new ProjectDetailsWizardPanel() {
			
			public WizardPanel next() {
				return new SummaryPanel();
			}
			
			@Override
			public boolean processFinish(IProgressMonitor monitor) {
				return true;
			}
		};
	}
	
	/**
	 * In profile mode it passes the profile's directory, and in file mode the file path, to
	 * ProjectDefinition.findProjectFile. It returns null if any ProjectException occurs.
	 */
	public String X_getDomain() {
        try {
            String path = m_jrbConnectionProfile.isSelected() ? (((ConnectionProfile)getConnectionProfileCombo().getSelectedItem()).getPath()) : (getProjectFileField().getText());
            File projectFile = ProjectDefinition.findProjectFile( new File(path));
            ProjectDefinition definition = ProjectDefinition.valueOf( projectFile);
            return definition.getDomain();
        } catch (ProjectException e) {
            return null;
        }
		
	}
	
	public void display() {        
	}

	public boolean hasNext() {
		return true;
	}
	
	/**
	 * Adds one message to the list and returns false at the first failed check. If every check
	 * passes, it returns true once the file has parsed as a project definition.
	 */
	public boolean validateNext(List list) {
        File projectFile;
		if (m_jrbConnectionProfile.isSelected()) {
			ConnectionProfile profile = (ConnectionProfile)getConnectionProfileCombo().getSelectedItem();
			if (profile == null) {
				list.add(GHMessages.SourcePanel_youHaveNotChosen); 
				return false;
			}
			
            projectFile = X_getProjectFile(profile.getPath());
            // A null result covers both a missing directory and a directory with no project file
            // in it.
            if (projectFile == null || !projectFile.exists()) {
                list.add(GHMessages.SourcePanel_couldNotLocateAProj); 
                return false;
            }
            
		} else {
            projectFile = new File(getProjectFileField().getText());
			if (!projectFile.exists()) {
				list.add(GHMessages.SourcePanel_youMustSelectAValid); 
				return false;
			}
		}
		
        // The file is loaded as XML and fed into a fresh ProjectDefinition, so a readable file
        // with unparseable content still fails here.
        SimpleXMLConfig existing = new SimpleXMLConfig();
        try{
        	existing.loadFromFile(projectFile.getAbsolutePath());
            ProjectDefinition projectDefinition = ProjectDefinition.createNew();
            projectDefinition.load(existing);
            
            projectDefinition.hasStarterEditionProjectMarker();
            return true;
        } catch(GHException e){
            // The exception's string form is appended to the message so that the user sees the
            // cause.
            list.add(GHMessages.SourcePanel_errorProcessingFile + e);
            return false;
        }
	}
	
	public JTextField getProjectFileField() {
		return m_jtfProjectFile;
	}

	public JComboBox getConnectionProfileCombo() {
		return m_jcbConnectionProfile;
	}
	

	/**
	 * Returns the first entry in rootDirPath that ProjectDefinition.isProjectFile accepts, or
	 * null. Null comes back when the directory is missing, when listFiles fails and returns null,
	 * or when nothing matches.
	 */
	private File X_getProjectFile(String rootDirPath) {
	    
	    File rootDir = new File(rootDirPath);
	    if (rootDir.exists()) {
	        
            File[] projectFiles = rootDir.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return ProjectDefinition.isProjectFile( pathname);
                }
            });
            
            if(projectFiles != null && projectFiles.length > 0){
                // File.listFiles guarantees no order, so with several project files in one
                // directory, which one is picked is not fixed.
                return projectFiles[0];
            }
	    }
	    
	    return null;
	    
	}
	
	/**
	 * Profile mode enables only the combo, and file mode enables only the text field and browse
	 * button.
	 */
	private void X_buildState() {
		m_jcbConnectionProfile.setEnabled(m_jrbConnectionProfile.isSelected());
		m_jtfProjectFile.setEnabled(!m_jrbConnectionProfile.isSelected());
		m_jbBrowseProjectFile.setEnabled(!m_jrbConnectionProfile.isSelected());
	}


    /**
     * Shows an open dialog that lists directories, for navigation, and any path whose text ends
     * with extension. It returns the chosen file, or null if the dialog is not approved.
     */
    private File X_getFile(final String description, final String extension) {
        GHFileChooser chooser = new GHFileChooser();
        chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (pathname.getAbsolutePath().endsWith(extension) || pathname.isDirectory()) {
                    return true;
                }
                return false;
            }

            @Override
            public String getDescription() {
                return description;
            }

        });
        // Removing the accept-all filter leaves the project filter as the only choice in the
        // dialog.
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        
        final int reply = chooser.showOpenDialog(this);
        
        if(reply == JFileChooser.APPROVE_OPTION) {
            final File f = chooser.getSelectedFile();
            if(f != null)
                return f;
        }
        return null;
    }
}
