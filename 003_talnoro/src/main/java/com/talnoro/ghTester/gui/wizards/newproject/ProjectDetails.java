/*
 * Builds the new-project form with name, owner, comment and directory fields, keeps the directory
 * field in step with the typed name, and checks the entries before the wizard moves on. Listeners
 * on the name field call X_fireProjectNameChanged, which works out a suggested directory and
 * writes it into the path field. The path field's own listeners then mark the path valid or
 * invalid, record it in m_userSelectedProjecDir and fire PATH. NAME and PATH events go out through
 * a PropertyChangeSupport that classes in this package reach through getPropertyChangeSupport.
 * isValid runs the name check, the path-characters check and the on-disk check in that order.
 */
package com.talnoro.ghTester.gui.wizards.newproject;

import com.talnoro.ghTester.gui.project.ProjectGUIUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.licence.Product;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;
import com.talnoro.utils.genericGUI.GhostTextField;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

public class ProjectDetails {
	/**
	 * Opens a chooser that shows only directories and starts at the current path text. When the
	 * user approves, the path becomes the chosen folder plus the current project name, so choosing
	 * /work with the name proj gives /work/proj.
	 */
	private class Browse extends AbstractAction {
		public Browse() {
			super(GHMessages.ProjectDetails_browse);
		}

		@SuppressWarnings("serial")
		@Override
		public void actionPerformed(ActionEvent e) {

			// If running from within the container then hide the Places Bar in the File Chooser.
			if(Product.getProduct().startedFromContainer()) {
				// The value is put into UIManager before the chooser below is created, so the new
				// chooser can read it.
				UIManager.put("FileChooser.noPlacesBar", Boolean.TRUE); //$NON-NLS-1$
			}
			
			final GHFileChooser chooser = new GHFileChooser();
			chooser.setFileFilter(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}

				@Override
				public String getDescription() {
					return GHMessages.ProjectDetails_projectDirectories;
				}
			});

			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setApproveButtonToolTipText(GHMessages.ProjectDetails_selectApproDirectory);
			chooser.setCurrentDirectory(new File(getPath()));

			int reply = chooser.showDialog(ProjectDetails.this.getComponent(), GHMessages.ProjectDetails_selecteDirectory); //$NON-NLS-1$
			if (reply == JFileChooser.APPROVE_OPTION) {
				File projectFile = chooser.getSelectedFile();
				if (projectFile != null) {
					// setPath below triggers the path field's document listener, which resets
					// m_userSelectedProjecDir from the new text. This value is therefore kept only
					// if that text passes isProjectDirectoryValid.
					m_userSelectedProjecDir = new File(chooser.getSelectedFile(), getName() );
					setPath(m_userSelectedProjecDir.getPath());
				}
			}

		}
	}

	public static final	String			PATH							= "PATH";						//$NON-NLS-1$
	public static final	String			COMMENTS						= "COMMENTS";					//$NON-NLS-1$
	public static final	String			NAME							= "NAME";						//$NON-NLS-1$
	public static final	String			OWNER							= "OWNER";						//$NON-NLS-1$

	public static final	String			CACHED_CREDENTIALS				= "CACHED_CREDENTIALS";			//$NON-NLS-1$
	public static final	String			DOMAIN							= "DOMAIN";						//$NON-NLS-1$
	public static final	String			PROJECT_SERVER_SETTINGS			= "PROJECT_SERVER_SETTINGS";	//$NON-NLS-1$

	public static final	String			PROJECT_DB_SETTINGS				= "PROJECT_DB_SETTINGS";		//$NON-NLS-1$
	public static final	String			PROJECT_PERMISSIONS_SETTINGS	= "PROJECT_PERMISSIONS_SETTINGS";
	/**
	 * Both borders are shared by every instance: the default text-field border, and the same
	 * border wrapped in a red line to flag an invalid name or path.
	 */
	private static Border				s_plainBorder					= new JTextField().getBorder();
	private static Border				s_errorBorder					= new CompoundBorder(BorderFactory.createLineBorder(Color.RED), s_plainBorder);
	private final PropertyChangeSupport	m_pcs							= new PropertyChangeSupport(this);

	/**
	 * Follows the path field: it holds that path whenever the text passes isProjectDirectoryValid
	 * and is null otherwise. X_getSuggestedProjectDirectory builds new suggestions from it.
	 */
	private File 						m_userSelectedProjecDir 		= null;
	/**
	 * Records whether the name was blank after the last name change. It is read before it is
	 * updated, so the suggestion for the first typed character still sees the name as empty.
	 */
	private boolean						m_emptyProjectNameTag			= true;

	/**
	 * Returns false with a message when the path is blank, or when the folder already holds an
	 * entry whose path ends in ghp. An existing folder otherwise needs the user to confirm with
	 * Yes, and a path that does not exist passes without a prompt. problems must be non-null for
	 * the message cases.
	 */
	public static boolean isDirectoryVerfied(Component parent, String path, List<String> problems) {
		
		boolean result = true;
		if (path.trim().length() == 0) {
			problems.add( GHMessages.ProjectDetails_youHaveNotEntered);
			result = false;
		} else {
			File f = new File(path);
			if (f.exists()) {
				// listFiles gives null for a path that is not a readable directory, so an existing
				// plain file skips the scan and goes straight to the prompt.
				File[] files = f.listFiles();
				if (files != null) {
					for( File file : files ) {
						if (file.getAbsolutePath().endsWith( "ghp" ) ) { //$NON-NLS-1$
							problems.add( MessageFormat.format( GHMessages.ProjectDetails_directoryAlreadyContain, path) ); 
							return false;
						}
					}
				}
				
				// Any answer other than Yes, including closing the dialog, fails the check.
				int reply = JOptionPane.showConfirmDialog(parent, MessageFormat.format(
						GHMessages.ProjectDetails_directoryAlreadyExistAreYouSure, path),
						GHMessages.ProjectDetails_directoryAlreadyExist, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (reply != JOptionPane.YES_OPTION) {
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Checks only the characters of the path, not the disk: separators and a drive colon are
	 * removed, and what is left must come back unchanged from produceValidFilename.
	 */
	private static boolean isProjectDirectoryValid(String path) {
		if (StringUtils.isBlankOrNull(path))
			return false;
		// For example, on Windows C:\work\proj becomes C:workproj here and then Cworkproj below,
		// and that string is what produceValidFilename must leave alone.
		path = path.replace(File.separator, "");//$NON-NLS-1$
		// drop the colon of a drive letter prefix such as C:
		if (path.length() > 1 && path.charAt(1) == ':')
			path = path.substring(0, 1) + path.substring(2);

		return path.equals(FileUtilities.produceValidFilename(path));

	}

	private final JButton			m_browse		= new JButton(GHMessages.ProjectDetails_browse);
	private final JTextArea			m_comments		= new JTextArea();
	private final GhostTextField m_name			= new GhostTextField(GHMessages.ProjectDetails_inputProjectName);
	private final JTextField		m_owner			= new JTextField();
	private final JPanel			m_panel;

	private final JTextField		m_path			= new JTextField();

	public ProjectDetails() {
		// Columns are label, a 5-pixel gap, then a stretching field. Rows 0, 2 and 4 hold name,
		// owner and comments, and row 5 stretches so the comments box spanning rows 4-5 takes the
		// spare height. Row 6 holds the location panel across all columns.
		double[][] proSizes = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, 
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 		  // name,
				// owner,
				// comments,
				// location
				TableLayout.FILL, TableLayout.PREFERRED } };
		m_panel = new JPanel(new TableLayout(proSizes));

		// Defaults the owner to the operating-system user name and the comment to a creation note
		// carrying today's date in long form.
		setOwner(System.getProperty("user.name"));//$NON-NLS-1$

		setComments(MessageFormat.format(GHMessages.ProjectDetails_projectCreated,
				UiDateTimeFormatterSettings.getInstance().getDateFormat(DateFormat.LONG).format(new Date()) ));

		// Listeners must exist before X_initLocationPanel sets the starting path, so that first
		// setPath already updates the border and m_userSelectedProjecDir.
		X_setActionListeners();

		m_comments.setToolTipText(GHMessages.ProjectDetails_userComments);
		m_comments.setLineWrap(true);
		m_comments.setWrapStyleWord(true);
		m_comments.setMargin(new Insets(1, 3, 1, 1));
		m_comments.setFont(getComponent().getFont());

		m_panel.setBorder( BorderFactory.createEmptyBorder( 3, 5, 3, 5) );

		m_panel.add(new JLabel(GHMessages.ProjectDetails_projectName), "0,0"); //$NON-NLS-1$
		m_panel.add(m_name, "2,0"); //$NON-NLS-1$
		m_panel.add(new JLabel(GHMessages.ProjectDetails_owner), "0,2"); //$NON-NLS-1$
		m_panel.add(m_owner, "2,2"); //$NON-NLS-1$
		m_panel.add(new JLabel(GHMessages.ProjectDetails_comment), "0,4"); //$NON-NLS-1$
		m_panel.add(new JScrollPane(m_comments), "2,4,2,5");
		m_panel.add(X_initLocationPanel(), "0,6,2,6");
	}

	private void X_setActionListeners() {
		// Both the key listener and the document listener react to typing, so one keystroke runs
		// X_fireProjectNameChanged more than once. Each run recomputes everything from the current
		// text, so the repeats agree.
		m_name.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				X_fireProjectNameChanged();
			}
		});

		m_name.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				X_fireProjectNameChanged();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				X_fireProjectNameChanged();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				X_fireProjectNameChanged();
			}
		});

		// Any change to the path text, whether typed or set through setPath, revalidates it and
		// fires PATH.
		m_path.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				X_fireProjectDirectoryChanged();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				X_fireProjectDirectoryChanged();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				X_fireProjectDirectoryChanged();
			}
		});
		
		// On focus loss the directory is re-read without firing PATH.
		m_path.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				X_updateUserSelectedDirectoryPath();
			}
			
			@Override
			public void focusGained(FocusEvent e) {				
			}
		});
	}

	private void X_fireProjectDirectoryChanged() {

		X_updateUserSelectedDirectoryPath();
		m_pcs.firePropertyChange(PATH, null, getPath());
	}

	/**
	 * The border and m_userSelectedProjecDir come from the same check. An invalid path therefore
	 * leaves no stored directory, and the next suggestion falls back to the default parent.
	 */
	private void X_updateUserSelectedDirectoryPath() {		
		m_path.setBorder(isProjectDirectoryValid(getPath()) ? s_plainBorder : s_errorBorder);
		if(isProjectDirectoryValid(getPath())){
			m_userSelectedProjecDir = new File(getPath());
		}else{
			m_userSelectedProjecDir = null;
		}		
	}

	/**
	 * Order matters here. setPath runs before the NAME event and before m_emptyProjectNameTag is
	 * refreshed, so listeners already see the new path when NAME arrives, and the suggestion uses
	 * the previous blank state.
	 */
	private void X_fireProjectNameChanged() {
		m_name.setToolTipText(X_isProjectNameValid() ? null : ProjectGUIUtils.INVALID_PROJECT_NAME_ERROR);
		m_name.setBorder(X_isProjectNameValid() ? s_plainBorder : s_errorBorder);
		File projectDir = X_getSuggestedProjectDirectory();
		// Any path typed by hand is overwritten by the suggestion whenever the name changes.
		setPath(projectDir!=null?projectDir.getPath() : "");
		// With null as the old value, PropertyChangeSupport never treats the event as unchanged,
		// so NAME fires on every call.
		m_pcs.firePropertyChange(NAME, null, m_name.getText());
		m_emptyProjectNameTag = StringUtils.isBlankOrNull(m_name.getText());
	}

	public String getComments() {
		return m_comments.getText();
	}

	public JComponent getComponent() {
		return m_panel;
	}
	public String getName() {
		return m_name.getText();
	}

	public String getOwner() {
		return m_owner.getText();
	}
	public String getPath() {
		return m_path.getText();
	}

	/**
	 * Returns the default parent plus the name when no directory is recorded or the recorded one
	 * is the default parent itself. Appends the name to the recorded directory when it has no
	 * parent, when its parent's name equals the current name, or when the name was blank before.
	 * Otherwise it replaces the last path element: recorded /work/proj with the name edited to
	 * proj2 gives /work/proj2, while recorded /work with a blank previous name gives /work/p after
	 * typing p.
	 */
	private File X_getSuggestedProjectDirectory(){
		if( (m_userSelectedProjecDir == null)||m_userSelectedProjecDir.equals(Projects.getDefaultProjectParentDirectory()) ){
			return new File(Projects.getDefaultProjectParentDirectory(), getName());
		}else if( (m_userSelectedProjecDir.getParentFile() == null) ||
				  ((!StringUtils.isBlankOrNull(m_userSelectedProjecDir.getParentFile().getName()) && (m_userSelectedProjecDir.getParentFile().getName().equals(getName()))) || m_emptyProjectNameTag) ){
			return new File(m_userSelectedProjecDir, getName());
		}else{
			return new File(m_userSelectedProjecDir.getParentFile(), getName());
		}
	}

	private JPanel X_initLocationPanel() {
		// Inside the container the path starts as the container.fs.root system property. Otherwise
		// it starts as the suggestion built from the still-empty name.
		setPath(Product.getProduct().startedFromContainer() ? System.getProperty("container.fs.root") : X_getSuggestedProjectDirectory().getPath());
		m_path.setToolTipText((GHMessages.ProjectDetails_directoryWhereYouWant));
		// This listener comes on top of the document listener, so a keystroke in the path fires
		// PATH more than once.
		m_path.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				X_fireProjectDirectoryChanged();
			}
		});
		m_browse.setAction(new Browse());

		double[][] locSizes = { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED } };
		JPanel location = new JPanel(new TableLayout(locSizes));
		location.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.ProjectDetails_projectDirectory), BorderFactory.createEmptyBorder(3,5,3,5)));

		location.add(new JLabel(Product.getProduct().startedFromContainer() ? GHMessages.ProjectDetails_gitPath : GHMessages.ProjectDetails_directory), "0,0");
		location.add(m_path, "2,0");
		location.add(m_browse, "4,0");

		return location;
	}

	private boolean X_isProjectNameValid() {
		return ProjectGUIUtils.isProjectNameValid(getName());
	}

	/**
	 * If this doesn't return true, then something the user needs to know about may have been put
	 * in the list
	 * @param list, the list of errors
	 * @return whether you can pass beyond this point
	 */
	public boolean isValid(List<String> list) {
		// The cheap checks come first and add nothing to the list. Only isDirectoryVerfied may add
		// a message or show a confirmation dialog.
		if( !X_isProjectNameValid() ) {
			return false;
		}
		if(!isProjectDirectoryValid(getPath())){
			return false;
		}
		if(!isDirectoryVerfied(getComponent(), getPath(), list)){
			return false;
		}
		return true;
	}		
	
	public void setComments(String comments) {
		m_comments.setText(comments);
	}

	public void setName(String name) {
		m_name.setText(name);
	}

	public void setOwner(String owner) {
		m_owner.setText(owner);
	}

	public void setPath(String directory) {
		m_path.setText(directory);
	}

	/**
	 * Lets the wizard panel in this package subscribe to NAME and PATH events.
	 */
	protected PropertyChangeSupport getPropertyChangeSupport() {
		return m_pcs;
	}
}
