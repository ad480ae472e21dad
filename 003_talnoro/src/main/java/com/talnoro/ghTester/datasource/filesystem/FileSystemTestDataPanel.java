/*
 * Builds a Swing editor for a directory-based test data source and copies its settings to and from
 * a FileSystemDataSourceProperties object. The settings are a directory path that is either a
 * file-system directory or a project folder, subdirectory recursion, include and exclude
 * wildcards, sort key and order, looping and a text encoding. The constructor builds the widgets
 * and wires the listeners, then loads the properties with X_setValue, which arms dirty
 * notification last. After that, every edit reaches the editor's fireDirty through
 * X_flagDataChanged, and applyChanges writes the widget state back. The preview runs a Job inside
 * a ProgressDialog and shows a table built with PreviewDataReader, which cuts each file's text to
 * a short sample.
 */
package com.talnoro.ghTester.datasource.filesystem;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.datasource.AbstractDataSourcePanel;
import com.talnoro.ghTester.datasource.TestDataSetTableModel;
import com.talnoro.ghTester.datasource.database.DataPreviewPanel;
import com.talnoro.ghTester.gui.project.ResourceChooser;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Panel whose widgets are the working copy of one FileSystemDataSourceProperties object; the
 * object changes only when applyChanges is called.
 */
public class FileSystemTestDataPanel extends AbstractDataSourcePanel {
	
	private static final String FOLDER_NAME = GHMessages.FileSystemTestDataPanel_folderName;
	private static final String DIRECTORY_NAME = GHMessages.FileSystemTestDataPanel_directoryName;
	private static final String FILE_SYSTEM_DIRECTORY_TYPE = GHMessages.FileSystemTestDataPanel_fileSystemDirectory;
	private static final String PROJECT_FOLDER_TYPE = GHMessages.FileSystemTestDataPanel_projectFolder;
	private static final String WARNING_ICON = "com/talnoro/ghTester/images/warning2.gif";
	
	/**
	 * Reader used only for the preview, so each file contributes at most 100 characters instead of
	 * its whole text.
	 */
	private static class PreviewDataReader extends XMLReader {
		PreviewDataReader(String defaultEncoding) {
			super(defaultEncoding);
		}

		@Override
		protected String fetchString(BufferedReader reader) throws IOException {
			final int nPreviewChars = 100;
			
			char[] chars = new char[nPreviewChars];
			int len = reader.read(chars);
			String output = "";
			
			if (len > 0) {
				output = String.valueOf(chars, 0, len);
				if (len == nPreviewChars) {
					output += "...";
				}
			}
			
			return output;
		}
	};

	/**
	 * Value holder whose subclasses override set so that storing a value also selects the matching
	 * radio button; get returns whatever set last stored.
	 */
	private static abstract class Property<T> {
		protected T value = null;

		public T get() {
			return this.value;
		}

		public abstract void set(T t);
	}
	
	/**
	 * Stays false until X_setValue finishes, so the listener events fired while initial values are
	 * loaded do not mark the editor dirty.
	 */
	private boolean m_armed = false;
	/**
	 * Its set selects the matching radio button, and that button's listener swaps the directory
	 * text and label.
	 */
	private Property<Integer> m_currentType;
	private final FileSystemTestDataEditor m_fileSystemTestDataEditor;
	private final JCheckBox m_jcbSubDirs = new JCheckBox(GHMessages.FileSystemTestDataPanel_recurseSubdirectories);
	private final JLabel m_jlDirectoryName = new JLabel();
	private final JRadioButton m_jrbFileSystem = new JRadioButton(FILE_SYSTEM_DIRECTORY_TYPE);
	private final JRadioButton m_jrbRepository = new JRadioButton(PROJECT_FOLDER_TYPE);
	private final ScrollingTagAwareTextField m_jtfDirectoryName;
	private final JTextField m_jtfWildcardExcludePattern = new JTextField();
	private final JTextField m_jtfWildcardIncludePattern = new JTextField();
	private final JCheckBox m_loopData = new JCheckBox(GHMessages.FileSystemTestDataPanel_loopData);
	private final Component m_parentComponent;
	private JComboBox<String> m_encodingCombo;
	private DataPreviewPanel m_preview;
	/**
	 * Backup paths hold the text of whichever location type is not active, so switching the radio
	 * buttons back and forth restores what was typed for each type.
	 */
	private String m_backupFileSystemPath = ""; //$NON-NLS-1$
	private String m_backupRepositoryPath = ""; //$NON-NLS-1$
	private final FileSystemDataSourceProperties m_properties;
	private Property<String> m_sortBy;
	private Property<String> m_sortOrder;
	
	/**
	 * The call order matters: X_setActions needs m_preview, and X_createSorting inside X_layoutGUI
	 * needs the sort properties, so both come after X_layoutGUI. X_setValue runs last because it
	 * arms dirty notification.
	 */
	public FileSystemTestDataPanel(FileSystemDataSourceProperties properties, FileSystemTestDataEditor editor, TagSupport ts, Component parent) {
		super(ts.getTagDataStore(), GeneralGUIUtils.getWindowForParent(parent));
		m_parentComponent = parent;
		m_fileSystemTestDataEditor = editor;
		m_jtfDirectoryName = ts.createTagAwareTextField();
		m_jtfDirectoryName.setEditable(true);
		
		X_initFolderType();
		X_layoutGUI();
		X_setActions();
		// With display false this only installs an empty table model; nothing is read from disk at
		// construction.
		X_preview(false);
		m_properties = properties;
		X_setValue(properties);
	}
	
	/**
	 * Writes into the same properties instance given to the constructor, not into a copy.
	 */
	public void applyChanges() {
		X_getValue(m_properties);
	}
	
	public void closeDataSourcePanel() {
		super.closeDataSourcePanel();
		if (m_preview != null){
			m_preview.closePreviewPanel();
		}
	}

	/**
	 * Only type 0 counts as a file-system directory; any other stored value is treated as a
	 * project folder.
	 */
	protected boolean isFileSystemType() {
		if (m_currentType.get() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * For a file-system directory, a chosen File is turned into tagged path text relative to the
	 * project root. For a project folder, the chosen resource's project-relative path is made
	 * relative to the edited resource's ID through the backing store. Cancelling either chooser
	 * leaves the field unchanged.
	 */
	private Component X_createBrowse() {
		JButton button = new JButton(GHMessages.FileSystemTestDataPanel_browse);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(isFileSystemType()) {
					File dir = X_getDirectory();
					if (dir != null) {
						X_processLoad(dir, false);
					}
				} else {
					IResource folder = X_getFolder();
					String path = null;
					if (folder != null) {
						path = m_fileSystemTestDataEditor.getResource().getProject().getApplicationModel().getBackingStore()
								.relativizePath(m_fileSystemTestDataEditor.getResource().getID(), folder.getProjectRelativePath().toString());
					}
					if (path != null) {
						// Browsing only fills in the path and clears the preview (display false);
						// data appears only after the refresh button is pressed.
						X_processLoad(path, false);
					}
				}
			}
		});
		return button;
	}
	
	/**
	 * Builds two radio groups from LinkedHashMaps. Insertion order makes the first key the
	 * fallback in X_firstEntryOrMatch, so an unknown or null sort-by becomes SORT_BY_NONE and an
	 * unknown order becomes SORT_ORDER_ASC. Button listeners push their key into the properties,
	 * and each property's set selects the button for its key.
	 */
	private Component X_createSorting() {
		JPanel container = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

		AbstractButton sortNone = new JRadioButton(GHMessages.FileSystemTestDataPanel_noSorting);
		Map<String, AbstractButton> sort = new LinkedHashMap<>();
		sort.put(FileSystemDataSourceProperties.SORT_BY_NONE, sortNone);
		sort.put("name", new JRadioButton(GHMessages.FileSystemTestDataPanel_byFileName));
		sort.put("date", new JRadioButton(GHMessages.FileSystemTestDataPanel_byDateLastModified));

		for (final Map.Entry<String, AbstractButton> entry : sort.entrySet()) {
			final String value = entry.getKey();
			final AbstractButton button = entry.getValue();
			button.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (button.isSelected()) {
						m_sortBy.set(value);
					}
				}
			});
		}
		final ButtonGroup sorting = X_createButtonGroup(sort.values());
		container.add("0,0", X_flow(FlowLayout.LEFT, 5, 0, sort.values()));
		
		Map<String, AbstractButton> order = new LinkedHashMap<>();
		order.put(FileSystemDataSourceProperties.SORT_ORDER_ASC, new JRadioButton(GHMessages.FileSystemTestDataPanel_ascending));
		order.put("desc", new JRadioButton(GHMessages.FileSystemTestDataPanel_descending));
		for (final Map.Entry<String, AbstractButton> entry : order.entrySet()) {
			final String value = entry.getKey();
			final AbstractButton button = entry.getValue();
			button.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (button.isSelected()) {
						m_sortOrder.set(value);
					}
				}
			});
		}
		final ButtonGroup ordering = X_createButtonGroup(order.values());
		// enabled = isSelected() XOR true, so the ascending and descending buttons are disabled
		// while "no sorting" is selected and enabled again once name or date is chosen.
		X_whenEnableGroup(sortNone, false, ordering);
		container.add("0,2", X_flow(FlowLayout.LEFT, 5, 0, order.values()));
		
		container.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(GHMessages.FileSystemTestDataPanel_sorting), 
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));

		// The button listeners above only call this once a selection changes, which happens after
		// this assignment, so they never see a null field.
		m_sortOrder = new Property<String>() {
			@Override
			public void set(String t) {
				this.value = X_firstEntryOrMatch(order.keySet(), t);
				
				AbstractButton button = order.get(this.value);
				// Without this check, set would select the button, the button's listener would
				// call set again, and the calls would repeat; here the second call finds the
				// button already selected and stops.
				if (!button.isSelected()) {
					ordering.setSelected(button.getModel(), true);
				}
			}
		};
		
		m_sortBy = new Property<String>() {
			@Override
			public void set(String t) {
				this.value = X_firstEntryOrMatch(sort.keySet(), t);
				
				AbstractButton button = sort.get(this.value);
				if (!button.isSelected()) {
					sorting.setSelected(button.getModel(), true);
				}
			}
		};
		
		X_registerChangeNotify(sort.values());
		X_registerChangeNotify(order.values());
		
		return container;
	}
	
	private JComponent X_createWildcards() {
		JPanel container = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
		container.add("0,0", new JLabel(GHMessages.FileSystemTestDataPanel_include));
		container.add("2,0", m_jtfWildcardIncludePattern);
		container.add("0,2", new JLabel(GHMessages.FileSystemTestDataPanel_exclude));
		container.add("2,2", m_jtfWildcardExcludePattern);
		container.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(GHMessages.FileSystemTestDataPanel_wildcardPatterns), 
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));

		return container;
	}
	
	/**
	 * Returns the element equal to value (ObjectUtils.equals also matches null to null), otherwise
	 * the first element, or null for an empty collection. With keys [none, name, date], "date"
	 * gives "date", while "size" or null gives the first key.
	 */
	private <T> T X_firstEntryOrMatch(Collection<T> values, T value) {
			Iterator<T> i = values.iterator();
			if (i.hasNext()) {
			T rval = i.next();
			if (!ObjectUtils.equals(rval, value)) {
				while(i.hasNext()) {
					T candidate = i.next();
					if (ObjectUtils.equals(candidate, value)) {
						rval = candidate;
						break;
					}
				}
			}
			return rval;
		}
		return null;
	}
	
	/**
	 * Before X_setValue arms the panel this does nothing, so loading values never reports a
	 * change.
	 */
	private void X_flagDataChanged() {
		if (m_armed) {
			m_fileSystemTestDataEditor.fireDirty();
		}
	}

	/**
	 * A null collection yields an empty panel.
	 */
	private JComponent X_flow(int align, int hgap, int vgap, Collection<? extends JComponent> components) {
		JPanel container = new JPanel(new FlowLayout(align, hgap, vgap));
		if (components != null) {
			for (JComponent component : components) {
				container.add(component);
			}
		}
		return container;
	}
	
	private File X_getDirectory() {
		
		GHFileChooser chooser = new GHFileChooser();
		// Opens on the current path after tag replacement, so a tagged path starts the chooser in
		// the real directory.
		chooser.setSelectedFile(new File(replaceTags(m_jtfDirectoryName.getText(), getUpdatedTagDataStore())));
		chooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
			
			@Override
			public String getDescription() {
				return GHMessages.FileSystemTestDataPanel_directories;
			}
		});
		// Removing the accept-all filter leaves the directory filter as the only choice shown.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		final int option = chooser.showDialog(m_parentComponent, GHMessages.FileSystemTestDataPanel_selectDirectory);
		if(option == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		}

		// Null means the user cancelled; the browse action then does nothing.
		return null;
	}
	
	private IResource X_getFolder() {
		ResourceChooser rc = new ResourceChooser();
		// The project root cannot be picked, so a chosen folder always lies inside the project.
		rc.setCanSelectRoot(false);
		return rc.getResource(this, m_fileSystemTestDataEditor.getResource().getProject());
	}
	
	/**
	 * Blank or whitespace-only text becomes null, so an empty pattern is stored as absent.
	 * Non-blank text is returned untrimmed.
	 */
	private String X_getNotEmptyText(JTextField textField) {
		if (StringUtils.isNotBlank(textField.getText())) {
			return textField.getText();
		}
		return null;
	}
	
	/**
	 * Also used by the preview job to fill a throwaway config, so previews reflect unsaved edits.
	 */
	private void X_getValue(FileSystemDataSourceProperties properties) {
		properties.setDirectoryPath(m_jtfDirectoryName.getText());
		
		properties.setRecurseSubdirs(m_jcbSubDirs.isSelected());
		properties.setIncludeWildcard(X_getNotEmptyText(m_jtfWildcardIncludePattern));
		properties.setExcludeWildcard(X_getNotEmptyText(m_jtfWildcardExcludePattern));
		properties.setType(m_currentType.get());
		properties.setLooping(m_loopData.isSelected());
		
		properties.setSortBy(m_sortBy.get());
		properties.setSortOrder(m_sortOrder.get());
		
		// Reads the editor's text rather than the selected item, so a typed name counts even if it
		// was never committed or is not a known charset; blank text is stored as null.
		String encoding = ((JTextComponent)m_encodingCombo.getEditor().getEditorComponent()).getText();
		if (encoding == null || encoding.trim().isEmpty()) {
			encoding = null;
		}
		
		properties.setEncoding(encoding);
	}
	
	/**
	 * A null collection gives a null group.
	 */
	private ButtonGroup X_createButtonGroup(Collection<? extends AbstractButton> collection) {
		if (collection != null) {
			ButtonGroup bg = new ButtonGroup();
			for (AbstractButton button : collection) {
				bg.add(button);
			}
			return bg;
		}
		return null;
	}
	
	private void X_initFolderType() {
		// 0 = file system directory, 1 = project folder
		m_currentType = new Property<Integer>() {
			public void set(Integer t) {
				value = t;

				// Compares after unboxing; any value other than 1 selects the file-system button.
				if (1 == t) {
					if (!m_jrbRepository.isSelected()) {
						m_jrbRepository.setSelected(true);
					}
				} else {
					if (!m_jrbFileSystem.isSelected()) {
						m_jrbFileSystem.setSelected(true);
					}
				}
			}
		};
		
		// The text of the type being left is saved before the other type's backup is loaded.
		// Typing "C:/data" as a directory and then choosing project folder stores "C:/data" in
		// m_backupFileSystemPath and shows the previous folder text; switching back restores
		// "C:/data".
		m_jrbRepository.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(m_jrbRepository.isSelected()) {
					m_backupFileSystemPath = m_jtfDirectoryName.getText();
					m_jtfDirectoryName.setText(m_backupRepositoryPath);
					m_currentType.set(1);
					m_jlDirectoryName.setText(FOLDER_NAME);
				}
			}
		});
		
		m_jrbFileSystem.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(m_jrbFileSystem.isSelected()){
					m_backupRepositoryPath = m_jtfDirectoryName.getText();
					m_jtfDirectoryName.setText(m_backupFileSystemPath);
					m_currentType.set(0);
					m_jlDirectoryName.setText(DIRECTORY_NAME);
				}
			}
		});
		
		// The returned group is not kept, but ButtonGroup.add links each button model to the
		// group, so the two buttons still select each other out.
		X_createButtonGroup(Arrays.asList(new JRadioButton[] {m_jrbFileSystem, m_jrbRepository}));
	}
	
	private void X_layoutGUI() {
		setLayout(new BorderLayout());
		
		// Columns are label, field and browse button. Rows 0, 4, 6, 8, 10 and 12 hold the widgets,
		// and only the preview row 12 takes the remaining height.
		double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 , TableLayout.FILL } };

		JPanel main = new JPanel(new TableLayout(size));
		
		main.add("0,0", m_jlDirectoryName);
		main.add("2,0", m_jtfDirectoryName);
		main.add("4,0", X_createBrowse());
		
		// The combo lists the canonical names of the charsets this JVM supports; it is editable so
		// that any other name can be typed.
		Set<String> charSets = Charset.availableCharsets().keySet();
		
		m_encodingCombo = new JComboBox<>(charSets.toArray(new String[charSets.size()]));
		m_encodingCombo.setEditable(true);
		
		final JLabel unrecognisedEnc = new JLabel(GeneralGUIUtils.getIcon(WARNING_ICON), SwingConstants.LEFT);
		unrecognisedEnc.setToolTipText(GHMessages.FileSystemTestDataPanel_encodingNotRecognised);

		final JTextComponent encEditor = (JTextComponent)m_encodingCombo.getEditor().getEditorComponent();
		encEditor.getDocument().addDocumentListener(new DocumentListener() {
			@Override public void removeUpdate(DocumentEvent e) { update(); }
			@Override public void insertUpdate(DocumentEvent e) { update(); }
			@Override public void changedUpdate(DocumentEvent e) { update(); }
			
			// Blank text hides the warning. Otherwise Charset.forName decides, and any exception
			// it throws, for an illegal or unsupported name, shows the icon. Every edit also flags
			// the data as changed.
			private void update() {
				String enc = encEditor.getText();
				if (enc == null || enc.trim().isEmpty()) {
					unrecognisedEnc.setVisible(false);
				} else {
					try {
						Charset.forName(enc);
						unrecognisedEnc.setVisible(false);
					} catch (Exception e) {
						unrecognisedEnc.setVisible(true);
					}
				}
				X_flagDataChanged();
			}
		});
		
		JPanel options = new JPanel(new TableLayout(new double[][] { 
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, 
				{ TableLayout.PREFERRED } }));
		
		options.add(m_jrbFileSystem, "0,0");
		options.add(m_jrbRepository, "2,0");
		options.add(m_jcbSubDirs, "4,0");
		
		options.add(unrecognisedEnc, "6,0");
		options.add(new JLabel(GHMessages.FileSystemTestDataPanel_encoding), "8,0");
		options.add(m_encodingCombo, "10,0");
		
		main.add(options, "0,4,4,4");
		
		main.add("0,6,4,6", X_createWildcards());
		main.add("0,8,4,8", X_createSorting());
		main.add("0,10,4,10", m_loopData);

		main.add("0,12,4,12", m_preview = new DataPreviewPanel());
		// Only the preferred height of 200 is meant; the width is left to the layout.
		m_preview.setPreferredSize(new Dimension(-1, 200));
		
		JScrollPane sp = new JScrollPane();
		sp.getViewport().add(main);
		
		main.setBorder(BorderFactory.createEmptyBorder(13, 13, 13, 13));
		
		add(sp, BorderLayout.CENTER);
	}
	
	/**
	 * A blank path or display false clears the table. Otherwise the job runs through
	 * dialog.invokeAndWait. Among the callers here, only the refresh button passes true.
	 */
	private void X_preview(boolean display) {
		if (!StringUtils.isNotBlank(m_jtfDirectoryName.getText()) || !display) {
			m_preview.setTableModel(new DefaultTableModel());
		} else {
			String type;
			if (isFileSystemType()) {
				type = FILE_SYSTEM_DIRECTORY_TYPE;
			} else {
				type = PROJECT_FOLDER_TYPE;
			}
			
			String info = MessageFormat.format(GHMessages.FileSystemTestDataPanel_generatingFileListForDirectory, 
					ApplicationModelPathUtils.getDisplayPathForID(
							m_fileSystemTestDataEditor.getResource().getID(),
							m_fileSystemTestDataEditor.getResource().getProject().getApplicationModel()),
					type,
					replaceTags(m_jtfDirectoryName.getText(), getUpdatedTagDataStore()));
			ProgressDialog dialog = new ProgressDialog(this, new JobInfo(GHMessages.FileSystemTestDataPanel_processingDirectorySource, info, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
			dialog.invokeAndWait(X_previewMonitorable());
		}
	}
	
	private Job X_previewMonitorable() {
		return new Job(GHMessages.FileSystemTestDataPanel_previewDataset) {
			
			// Read once when the job is created; the preference defaults to 25 rows and caps both
			// the file reads and the table rows.
			private final int m_previewRows = Integer.parseInt(WorkspacePreferences.getInstance().getPreference("Workspace.maxPreviewRows", "25"));  //$NON-NLS-1$//$NON-NLS-2$
			
			@Override
			protected IStatus run( IProgressMonitor monitor ) 
			{
				try
				{
					String fieldName = FOLDER_NAME;
					if (isFileSystemType()) {
						fieldName = DIRECTORY_NAME;
					}
					
					String dir = replaceTags(m_jtfDirectoryName.getText(), fieldName);
					
					// If tags are still present after replacement, the directory is reported as
					// not found and no data set is built.
					if (TagUtils.containsTags(dir)) {
						X_setError(MessageFormat.format(GHMessages.FileSystemTestDataPanel_directoryNotFound, dir));
					} else {
						TestDataSetTableModel testDataModel = null;
						
						if (isFileSystemType()) {
							final FileSystemDataSourceProperties config = new FileSystemDataSourceProperties();
							X_getValue(config);
							String path = replaceTags(config.getDirectoryPath(), getUpdatedTagDataStore());
							
							// The encoding is the one typed in the combo and may be null when the
							// field was blank.
							final FileSystemDataSource testDataSet = FileTestDataSetFactory.createFileSystemTestDataSet(config, path, new PreviewDataReader(config.getEncoding()), m_previewRows);
							testDataModel = new TestDataSetTableModel(testDataSet, m_previewRows);
						} else {
							Project project = m_fileSystemTestDataEditor.getResource().getProject();
							String id = m_fileSystemTestDataEditor.getResource().getID();
							
							dir = project.getApplicationModel().getBackingStore().resolvePath(id, replaceTags(m_jtfDirectoryName.getText(), getUpdatedTagDataStore()));
							final FileSystemDataSourceProperties config = new FileSystemDataSourceProperties();
							X_getValue(config);
							
							final IFolderDataSource testDataSet = FileTestDataSetFactory.createRepositoryTestDataSet(config, dir, new PreviewDataReader(config.getEncoding()), project, m_previewRows);
							testDataModel = new TestDataSetTableModel(testDataSet, m_previewRows);
							
							dir = m_fileSystemTestDataEditor.getResource().getProject().getProjectRootPath() + File.separator + dir;
						}
						
						// The data set is built before this check; its table is shown only if the
						// path names an existing directory.
						if (new File(dir).isDirectory()) {
							m_preview.setTableModel(testDataModel);
						} else {
							X_setError(MessageFormat.format(GHMessages.FileSystemTestDataPanel_directoryNotFound, dir));
						}
					}
				}
				catch (Exception ex)
				{
					// X_setError rethrows a RuntimeException unwrapped, so the errors raised above
					// in this try pass through here unchanged and leave run with the tooltip set;
					// OK_STATUS is returned only when no error occurred.
					X_setError(ex);
				}
				
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}
		};
	}

	/**
	 * Converts the chosen directory with TaggedFilePathUtils, passing its URI, the project root
	 * URI and the tag name PROJECT/ROOT_DIRECTORY, to get the text stored in the field.
	 */
	private void X_processLoad(File dir, boolean display) {	
		X_processLoad( TaggedFilePathUtils.createTagReplacedPath(dir.toURI(), m_fileSystemTestDataEditor.getResource().getProject().getProjectRootURI(), 
				"PROJECT/ROOT_DIRECTORY" ), display);
	}
	
	private void X_processLoad(String path, boolean display) {
		// Only one trailing slash is removed ("a/b/" becomes "a/b"), and a null path is passed to
		// setText unchanged.
		if ( ( path != null ) && path.endsWith( "/" ) ) { //$NON-NLS-1$
			path = path.substring( 0, path.length() - 1 );
		}
		m_jtfDirectoryName.setText(path);
		
		X_flagDataChanged();
		X_preview(display);
	}
	
	private void X_registerChangeNotify(Collection<AbstractButton> buttons) {
		for (AbstractButton button : buttons) {
			button.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					X_flagDataChanged();
				}
			});
		}
	}
	
	private void X_registerChangeNotify(JTextComponent textComponent) {
		textComponent.getDocument().addDocumentListener(new DocumentListener() {
			
			// Only inserts and removes change the text, so attribute-only change events are
			// ignored.
			public void changedUpdate(DocumentEvent e) {
			}
			
			public void insertUpdate(DocumentEvent e) {
				X_flagDataChanged();
			}
			
			public void removeUpdate(DocumentEvent e) {
				X_flagDataChanged();
			}
		});
	}
	
	/**
	 * Text edits to the path and the wildcards flag a change but leave the preview as it is.
	 * Switching the location type or recursion also clears the preview, because the listed files
	 * may differ. Toggling looping only flags a change.
	 */
	private void X_setActions() {
		X_registerChangeNotify(m_jtfDirectoryName.getTextComponent());
		X_registerChangeNotify(m_jtfWildcardIncludePattern);
		X_registerChangeNotify(m_jtfWildcardExcludePattern);
		
		m_preview.getRefreshButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				X_preview(true);
			}
		});
		
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				X_flagDataChanged();
				X_preview(false);
			}
		};
		
		m_jrbFileSystem.addActionListener(al);
		m_jrbRepository.addActionListener(al);
		m_jcbSubDirs.addActionListener(al);
		
		m_loopData.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				X_flagDataChanged();
			}
		});
	}
	
	/**
	 * Checked exceptions are wrapped. The message is shown as the directory field's tooltip before
	 * the exception is thrown, and this method always throws.
	 */
	private void X_setError(final Exception e) {
		
		final RuntimeException processingException = e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e) ; 
		m_jtfDirectoryName.setToolTipText(processingException.getMessage());
		
		throw processingException;
	}
	
	private void X_setError(String message) {
		m_jtfDirectoryName.setToolTipText(message);
		throw new RuntimeException(message);
	}
	
	private void X_setValue(final FileSystemDataSourceProperties properties) {
		// The type must be set before the path text: selecting the radio button makes its listener
		// move the field's current text into a backup and replace it, so the loaded path written
		// next is not overwritten.
		m_currentType.set(properties.getType());
		m_jtfDirectoryName.setText(properties.getDirectoryPath());
		m_jtfWildcardIncludePattern.setText(properties.getIncludeWildcard());
		m_jtfWildcardExcludePattern.setText(properties.getExcludeWildcard());
		m_jcbSubDirs.setSelected(properties.isRecurseSubdirs());
		m_loopData.setSelected(properties.isLooping());
		
		m_sortBy.set(properties.getSortBy());
		m_sortOrder.set(properties.getSortOrder());
		
		// Changing the selection updates the editor text, which triggers the encoding check; no
		// dirty flag is raised because m_armed is still false.
		m_encodingCombo.setSelectedItem(properties.getEncoding());
		
		m_armed = true;
	}

	/**
	 * Sets every button in the group to enabled = button.isSelected() XOR !isSelected, but only
	 * when the trigger button's state changes. If the initial sort selection is name or date, "no
	 * sorting" never changes state and the order buttons keep their default enabled state.
	 */
	private void X_whenEnableGroup(final AbstractButton button, final boolean isSelected, final ButtonGroup group) {
		button.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				Enumeration<AbstractButton> buttons = 	group.getElements();
				while (buttons.hasMoreElements()) {
					AbstractButton btn = buttons.nextElement();
					btn.setEnabled(button.isSelected() ^ !isSelected);
				}
			}
		});
	}
}
