/*
 * Edits the settings of a directory-backed test data source in a Swing panel. The settings are a
 * directory path (a file system directory or a project folder), subdirectory recursion, include
 * and exclude wildcards, sort field and order, looping, and text encoding. The constructor builds
 * the widgets and then loads a FileSystemTestDataProperties object into them with X_setValue;
 * applyChanges copies the widgets back into it with X_getValue. Small Property holders keep the
 * folder type and sort choices in step with their radio buttons. Listeners report edits to the
 * editor through X_flagDataChanged, and the preview refresh button runs a job that fills a table
 * with truncated file contents.
 */
package com.talnoro.ghTester.testData.filesystem;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.gui.project.ResourceChooser;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testData.AbstractDataSourcePanel;
import com.talnoro.ghTester.testData.TestDataSetTableModel;
import com.talnoro.ghTester.testData.database.DataPreviewPanel;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.GHFileChooser;
import com.talnoro.utils.GeneralUtils;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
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
 * Relies on the inherited replaceTags and getUpdatedTagDataStore to resolve tags in the directory
 * text before browsing, previewing and building the progress message.
 */
public class FileSystemTestDataPanel extends AbstractDataSourcePanel {

    /**
     * Shown beside the path field in project folder mode, and passed to replaceTags as the field
     * name during preview; DIRECTORY_NAME plays the same two roles in file system mode.
     */
    private final static String FOLDER_NAME = GHMessages.FileSystemTestDataPanel_folderName;

    private final static String DIRECTORY_NAME = GHMessages.FileSystemTestDataPanel_directoryName;

    /**
     * Used both as radio button labels and as the type text in the preview progress message.
     */
    private final static String FILE_SYSTEM_DIRECTORY_TYPE = GHMessages.FileSystemTestDataPanel_fileSystemDirectory;

    private final static String PROJECT_FOLDER_TYPE = GHMessages.FileSystemTestDataPanel_projectFolder;

    private final static String WARNING_ICON = "com/talnoro/ghTester/images/warning2.gif"; //$NON-NLS-1$

    /**
     * A reader used only for previews: each fetched string is cut down to a short sample, so a
     * large file cannot flood the preview table.
     */
    private static class PreviewDataReader extends XMLReader {

        /**
         * @param defaultEncoding The encoding to use.
         *
         */
        PreviewDataReader(final String defaultEncoding) {
            super(defaultEncoding);
        }

        @Override
        protected String fetchString(final BufferedReader reader) throws IOException {
            // Does a single read of up to 100 characters. For example, a 250-character source
            // gives its first 100 characters plus "...", a 40-character source gives those 40
            // characters unchanged, and an empty source (read returns -1) gives "".
            int nPreviewChars = 100;
            final char[] chars = new char[nPreviewChars];
            final int len = reader.read(chars);
            String output = ""; //$NON-NLS-1$
            if (len > 0) {
                output = String.valueOf(chars, 0, len);
                // A full buffer is taken to mean more text follows, so a source of exactly 100
                // characters also gets the ellipsis.
                if (len == nPreviewChars) {
                    output = output + "..."; //$NON-NLS-1$
                }
            }
            return output;
        }
    };

    /**
     * Holds a value whose set implementation also moves a radio button group to match it, so code
     * and button listeners can update each other.
     */
    private static abstract class Property<T> {

        protected T value = null;

        public T get() {
            return value;
        }

        public abstract void set(final T t);
    }

    /**
     * False while X_setValue loads the widgets, so the events that loading fires do not mark the
     * editor dirty; it becomes true once loading ends and stays true.
     */
    private boolean m_armed = false;

    /**
     * Folder type: 1 means project folder, and other values select the file system radio button.
     * Null until X_setValue runs.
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
     * Each mode keeps its own last path. When the folder type changes, the current text is saved
     * into the old mode's backup and the new mode's backup is restored into the field.
     */
    private String m_backupFileSystemPath = ""; //$NON-NLS-1$

    private String m_backupRepositoryPath = ""; //$NON-NLS-1$

    private final FileSystemTestDataProperties m_properties;

    /**
     * Created inside X_createSorting, so this and m_sortOrder stay null until X_layoutGUI has run.
     */
    private Property<String> m_sortBy;

    private Property<String> m_sortOrder;

    public FileSystemTestDataPanel(final FileSystemTestDataProperties properties, final FileSystemTestDataEditor editor,
        final TagSupport ts, final Component parent) {
        // The tag store from the tag support and the frame that contains the parent component are
        // handed to the superclass.
        super(ts.getTagDataStore(), JOptionPane.getFrameForComponent(parent));

        m_parentComponent = parent;
        m_fileSystemTestDataEditor = editor;

        m_jtfDirectoryName = ts.createTagAwareTextField();
        m_jtfDirectoryName.setEditable(true);

        // The order matters. The folder type holder must exist before its radio listeners fire;
        // layout creates m_preview and the sort holders that X_setActions and X_setValue use;
        // X_preview(false) only clears the new preview table.
        X_initFolderType();

        X_layoutGUI();
        X_setActions();
        X_preview(false);

        m_properties = properties;
        // Loading comes last and arms change notification when it finishes, so building the panel
        // does not mark the editor dirty.
        X_setValue(m_properties);
    }

    /**
     * Writes every widget value into the properties object passed to the constructor. Nothing else
     * in this class writes it.
     */
    public void applyChanges() {
        X_getValue(m_properties);
    }

    /**
     * @see com.talnoro.ghTester.testData.AbstractDataSourcePanel#closeDataSourcePanel()
     */
    @Override
    public void closeDataSourcePanel() {
        super.closeDataSourcePanel();

        if (m_preview != null) {
            m_preview.closePreviewPanel();
        }
    }

    protected boolean isFileSystemType() {
        // Only exactly 0 counts as file system, and any other value counts as project folder. This
        // unboxes the stored Integer, so it needs X_setValue to have set a type first.
        if (m_currentType.get() == 0) {
            return true;
        }
        return false;
    }

    private Component X_createBrowse() {
        final JButton button = new JButton(GHMessages.FileSystemTestDataPanel_browse);

        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The file system mode uses a native directory chooser; the project mode picks a
                // workspace resource and stores its path relative to this data definition.
                if (isFileSystemType()) {
                    final File dir = X_getDirectory();
                    if (dir != null) {
                        X_processLoad(dir, false);
                    }
                } else {
                    final IResource folder = X_getFolder();
                    String path = null;
                    if (folder != null) {
                        // The project-relative path of the chosen folder is relativized by the
                        // application model's backing store against the definition's ID. A
                        // cancelled chooser leaves path null, so the field is not touched.
                        path = ((FileSystemTestDataDefinition) m_fileSystemTestDataEditor.getResource()).getProject()
                            .getApplicationModel().getBackingStore()
                            .relativizePath(((FileSystemTestDataDefinition) m_fileSystemTestDataEditor.getResource()).getID(), folder
                                .getProjectRelativePath().toString());
                    }

                    if (path != null) {
                        X_processLoad(path, false);
                    }
                }
            }
        });

        return button;
    }

    private Component X_createSorting() {
        final JPanel container = new JPanel(new TableLayout(new double[][] {{ -1 }, { -2, 5, -2 }}));
        final AbstractButton sortNone = new JRadioButton(GHMessages.FileSystemTestDataPanel_noSorting);

        // A LinkedHashMap keeps insertion order, so the first key (no sorting, and later
        // ascending) is the fallback that X_firstEntryOrMatch returns for unknown values.
        final Map<String /*type*/, AbstractButton> sort = new LinkedHashMap<String, AbstractButton>();
        sort.put(FileSystemTestDataProperties.SORT_BY_NONE, sortNone);
        sort.put("name", new JRadioButton(GHMessages.FileSystemTestDataPanel_byFileName));
        sort.put("date", new JRadioButton(GHMessages.FileSystemTestDataPanel_byDateLastModified));

        for (final Map.Entry<String, AbstractButton> e : sort.entrySet()) {
            final AbstractButton button = e.getValue();
            final String value = e.getKey();

            button.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(final ItemEvent e) {
                    // Only the button that becomes selected pushes its key into the holder; the
                    // matching deselection event is ignored.
                    if (button.isSelected()) {
                        m_sortBy.set(value);
                    }
                }
            });
        }
        // The groups are kept so that the holders below can select a button by its model.
        final ButtonGroup sorting = X_createButtonGroup(sort.values());
        container.add("0,0", X_flow(FlowLayout.CENTER, 5, 0, sort.values()));

        final Map<String /*type*/, AbstractButton> order = new LinkedHashMap<String, AbstractButton>();
        order.put(FileSystemTestDataProperties.SORT_ORDER_ASC, new JRadioButton(GHMessages.FileSystemTestDataPanel_ascending));
        order.put("desc", new JRadioButton(GHMessages.FileSystemTestDataPanel_descending));

        for (final Map.Entry<String, AbstractButton> e : order.entrySet()) {
            final AbstractButton button = e.getValue();
            final String value = e.getKey();

            button.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(final ItemEvent e) {
                    if (button.isSelected()) {
                        m_sortOrder.set(value);
                    }
                }
            });
        }
        final ButtonGroup ordering = X_createButtonGroup(order.values());
        // When "no sorting" is selected, the ascending and descending buttons are disabled,
        // because the order means nothing without a sort field.
        X_whenEnableGroup(sortNone, false, ordering);
        container.add("0,2", X_flow(FlowLayout.CENTER, 5, 0, order.values()));

        container.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.FileSystemTestDataPanel_sorting),
            BorderFactory.createEmptyBorder(0, 5, 5, 5)));

        // The holders are created after the listeners that call them; this works because the
        // listeners read the field only when an event fires.
        m_sortOrder = new Property<String>() {
            @Override
            public void set(final String t) {
                value = X_firstEntryOrMatch(order.keySet(), t);
                final AbstractButton button = order.get(value);
                // Selecting only when not already selected stops the loop between this setter and
                // the button's item listener, which calls the setter again.
                if (!button.isSelected()) {
                    ordering.setSelected(button.getModel(), true);
                }
            }
        };

        m_sortBy = new Property<String>() {
            @Override
            public void set(final String t) {
                value = X_firstEntryOrMatch(sort.keySet(), t);
                final AbstractButton button = sort.get(value);
                if (!button.isSelected()) {
                    sorting.setSelected(button.getModel(), true);
                }
            }
        };

        // These listeners are added after the holder updaters, and they mark the editor dirty on
        // every selection change.
        X_registerChangeNotify(sort.values());
        X_registerChangeNotify(order.values());

        return container;
    }

    private JComponent X_createWildcards() {
        final JPanel container = new JPanel(new TableLayout(new double[][] {
            { -2, 5, -1 },
            { -2, 5, -2 }
        }));

        container.add("0,0", new JLabel(GHMessages.FileSystemTestDataPanel_include));
        container.add("2,0", m_jtfWildcardIncludePattern);

        container.add("0,2", new JLabel(GHMessages.FileSystemTestDataPanel_exclude));
        container.add("2,2", m_jtfWildcardExcludePattern);

        container.setBorder(BorderFactory.createCompoundBorder(BorderFactory
            .createTitledBorder(GHMessages.FileSystemTestDataPanel_wildcardPatterns), BorderFactory.createEmptyBorder(0, 5, 5, 5)));

        return container;
    }

    /**
     * Returns the element of values that equals value, or else the first element; it returns null
     * only for an empty collection. For example, with keys none, name and date, "date" gives date,
     * while "size" or null gives none. Comparison is null-safe through ObjectUtils.equals.
     */
    private <T extends Object> T X_firstEntryOrMatch(final Collection<T> values, final T value) {
        final Iterator<T> i = values.iterator();

        if (i.hasNext()) {
            final T rval = i.next();

            if (!ObjectUtils.equals(rval, value)) {
                while (i.hasNext()) {
                    final T candidate = i.next();

                    if (ObjectUtils.equals(candidate, value)) {
                        return candidate;
                    }
                }
                return rval;
            } else {
                return rval;
            }
        }

        return null;
    }

    /**
     * Every widget listener funnels through here, so nothing is reported until m_armed is set at
     * the end of X_setValue.
     */
    private void X_flagDataChanged() {
        if (m_armed) {
            m_fileSystemTestDataEditor.fireDirty();
        }
    }

    private JComponent X_flow(final int align, final int hgap, final int vgap, final Collection<? extends JComponent> components) {
        final JPanel container = new JPanel(new FlowLayout(align, hgap, vgap));

        if (components != null) {
            for (final JComponent component : components) {
                container.add(component);
            }
        }

        return container;
    }

    private File X_getDirectory() {
        final GHFileChooser chooser = new GHFileChooser();
        // The chooser opens at the tag-resolved current path, so a tagged path still points the
        // dialog at the real directory.
        chooser.setSelectedFile(new File(replaceTags(m_jtfDirectoryName.getText(), getUpdatedTagDataStore())));
        chooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(final File pathname) {
                return pathname.isDirectory();
            }

            @Override
            public String getDescription() {
                return GHMessages.FileSystemTestDataPanel_directories;
            }
        });
        // With the accept-all filter removed and directories-only mode set, only a directory can
        // be approved; cancel returns null.
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        final int option = chooser.showDialog(m_parentComponent, GHMessages.FileSystemTestDataPanel_selectDirectory);

        if (option == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }

        return null;
    }

    private IResource X_getFolder() {
        final ResourceChooser rc = new ResourceChooser();
        rc.setCanSelectRoot(false);

        return rc.getResource(this, m_fileSystemTestDataEditor.getResource().getProject());
    }

    /**
     * Blank or whitespace-only text becomes null, so the properties never hold an empty wildcard;
     * other text is returned untrimmed.
     */
    private String X_getNotEmptyText(final JTextField jTextField) {
        if (StringUtils.isNotBlank(jTextField.getText())) {
            return jTextField.getText();
        }
        return null;
    }

    /**
     * Copies the widgets into the given properties. It is used both for applyChanges and for
     * throwaway snapshots in the preview job. The sort values come from the holders rather than
     * from the buttons.
     */
    private void X_getValue(final FileSystemTestDataProperties properties) {
        properties.setDirectoryPath(m_jtfDirectoryName.getText());
        properties.setRecurseSubdirs(m_jcbSubDirs.isSelected());
        properties.setIncludeWildcard(X_getNotEmptyText(m_jtfWildcardIncludePattern));
        properties.setExcludeWildcard(X_getNotEmptyText(m_jtfWildcardExcludePattern));
        properties.setType(m_currentType.get());
        properties.setLooping(m_loopData.isSelected());
        properties.setSortBy(m_sortBy.get());
        properties.setSortOrder(m_sortOrder.get());
        // The editor text is read instead of the selected item, so a typed encoding name is kept
        // even when it is not in the list. Blank text becomes null.
        String encoding = ((JTextComponent) m_encodingCombo.getEditor().getEditorComponent()).getText();
        if (encoding == null || encoding.trim().isEmpty()) {
            encoding = null;
        }
        properties.setEncoding(encoding);
    }

    /**
     * Returns null for a null collection. Otherwise it returns a group that makes the given
     * buttons mutually exclusive.
     */
    private ButtonGroup X_createButtonGroup(final Collection<? extends AbstractButton> collection) {
        if (collection != null) {
            final ButtonGroup bg = new ButtonGroup();

            for (final AbstractButton button : collection) {
                bg.add(button);
            }

            return bg;
        }

        return null;
    }

    private void X_initFolderType() {
        m_currentType = new Property<Integer>() {
            @Override
            public void set(final Integer t) {
                // Any value other than 1, including 0, selects the file system button. The
                // isSelected checks avoid re-firing the listeners below when the button already
                // matches.
                value = t;

                // 1 = project folder, otherwise file system directory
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

        // Selecting a type swaps the path text between the two backups, stores the new type, and
        // relabels the path field. For example, with "C:/data" in file system mode, choosing
        // project folder saves "C:/data" and shows the project backup (initially empty); switching
        // back restores "C:/data".
        m_jrbRepository.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (m_jrbRepository.isSelected()) {
                    m_backupFileSystemPath = m_jtfDirectoryName.getText();
                    m_jtfDirectoryName.setText(m_backupRepositoryPath);
                    m_currentType.set(1);
                    m_jlDirectoryName.setText(FOLDER_NAME);
                }
            }
        });

        m_jrbFileSystem.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (m_jrbFileSystem.isSelected()) {
                    m_backupRepositoryPath = m_jtfDirectoryName.getText();
                    m_jtfDirectoryName.setText(m_backupFileSystemPath);
                    m_currentType.set(0);
                    m_jlDirectoryName.setText(DIRECTORY_NAME);
                }
            }
        });
        // The returned group is not stored; the radio buttons stay mutually exclusive because they
        // remain attached to it.
        X_createButtonGroup(Arrays.asList(new JRadioButton[] {m_jrbFileSystem, m_jrbRepository}));
    }

    private void X_layoutGUI() {
        setLayout(new BorderLayout());

        final double border = 5;
        // There are three columns (label, growing field, browse button) and rows separated by
        // 5-pixel gaps. The last row takes the remaining height for the preview.
        final double[][] size = new double[][] { { TableLayout.PREFERRED, border, TableLayout.FILL, border, TableLayout.PREFERRED },
            { TableLayout.PREFERRED, border, TableLayout.PREFERRED, border, TableLayout.PREFERRED, border, TableLayout.PREFERRED,
                border, TableLayout.PREFERRED, border, TableLayout.PREFERRED, border, TableLayout.FILL }
        };

        final JPanel main = new JPanel(new TableLayout(size));

        main.add("0,0", m_jlDirectoryName);
        main.add("2,0", m_jtfDirectoryName);
        main.add("4,0", X_createBrowse());

        // Encoding options
        final Set<String> charSets = Charset.availableCharsets().keySet();
        m_encodingCombo = new JComboBox<String>(charSets.toArray(new String[charSets.size()]));
        m_encodingCombo.setEditable(true);
        final JLabel unrecognisedEnc = new JLabel(GeneralUtils.getIcon(WARNING_ICON), JLabel.LEFT);
        unrecognisedEnc.setToolTipText(GHMessages.FileSystemTestDataPanel_encodingNotRecognised);
        final JTextComponent encEditor = (JTextComponent) m_encodingCombo.getEditor().getEditorComponent();
        encEditor.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                update();
            }

            // The warning icon is shown only for non-blank text that Charset.forName rejects, for
            // example an unknown or malformed name. Blank means no encoding and hides it. Every
            // edit also marks the editor dirty.
            private void update() {
                final String enc = encEditor.getText();
                if (enc == null || enc.trim().isEmpty()) {
                    unrecognisedEnc.setVisible(false);
                } else {
                    try {
                        Charset.forName(enc);
                        unrecognisedEnc.setVisible(false);
                    } catch (final Exception e) {
                        unrecognisedEnc.setVisible(true);
                    }
                }

                X_flagDataChanged();
            }
        });

        final JPanel options = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, border, TableLayout.PREFERRED, border, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, border, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        options.add(m_jrbFileSystem, "0,0");
        options.add(m_jrbRepository, "2,0");
        options.add(m_jcbSubDirs, "4,0");
        options.add(unrecognisedEnc, "6,0");
        options.add(new JLabel(GHMessages.FileSystemTestDataPanel_encoding), "8,0");
        options.add(m_encodingCombo, "10,0");

        // A four-number constraint spans columns 0 to 4 of one row, so the options, wildcard,
        // sorting, loop and preview sections take the full width.
        main.add(options, "0,4,4,4");
        main.add("0,6,4,6", X_createWildcards());

        main.add("0,8,4,8", X_createSorting());
        main.add("0,10,4,10", m_loopData);

        // The fixed preferred height of 200 keeps the preview visible inside the scroll pane.
        main.add("0,12,4,12", m_preview = new DataPreviewPanel());
        m_preview.setPreferredSize(new Dimension(-1, 200));

        final JScrollPane sp = new JScrollPane();
        sp.getViewport().add(main);

        main.setBorder(BorderFactory.createEmptyBorder(13, 13, 13, 13));

        add(sp, BorderLayout.CENTER);
    }

    private void X_preview(final boolean display) {
        // A preview is generated only when asked for and when the path is not blank. Otherwise the
        // table is emptied, which is what happens after browsing or after a change of folder type
        // or recursion.
        if (StringUtils.isNotBlank(m_jtfDirectoryName.getText()) && display) {
            final String type = isFileSystemType() ? FILE_SYSTEM_DIRECTORY_TYPE : PROJECT_FOLDER_TYPE;
            final String info = MessageFormat.format(GHMessages.FileSystemTestDataPanel_generatingFileListForDirectory,
                ApplicationModelPathUtils.getDisplayPathForID(m_fileSystemTestDataEditor.getResource().getID(), m_fileSystemTestDataEditor.getResource()
                    .getProject().getApplicationModel()), type, replaceTags(m_jtfDirectoryName.getText(), getUpdatedTagDataStore()));

            final ProgressDialog dialog = new ProgressDialog(this, new JobInfo(GHMessages.FileSystemTestDataPanel_processingDirectorySource,
                info, GeneralUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
            // The progress dialog shows the definition's display path, the folder type and the
            // tag-resolved directory while the preview job runs.
            dialog.invokeAndWait(X_previewMonitorable());
        } else {
            m_preview.setTableModel(new DefaultTableModel());
        }
    }

    private Job X_previewMonitorable() {
        return new Job(GHMessages.FileSystemTestDataPanel_previewDataset) {
            // The row limit comes from the workspace preference and defaults to 25. It is parsed
            // when the job is created, so a non-numeric preference makes X_previewMonitorable
            // throw.
            private final int m_previewRows = Integer.parseInt(WorkspacePreferences.getInstance().getPreference("Workspace.maxPreviewRows", "25"));

            @Override
            protected IStatus run(final IProgressMonitor monitor) {
                try {
                    final String fieldName = isFileSystemType() ? DIRECTORY_NAME : FOLDER_NAME;
                    // If the text still contains tags after this replacement, the directory cannot
                    // be resolved, and the else branch reports it as not found.
                    String dir = replaceTags(m_jtfDirectoryName.getText(), fieldName);

                    if (!TagUtils.containsTags(dir)) {
                        TestDataSetTableModel testDataModel = null;

                        if (isFileSystemType()) {
                            final FileSystemTestDataProperties props = new FileSystemTestDataProperties();
                            X_getValue(props);

                            // A snapshot of the current widgets (not the saved properties) drives
                            // the data set, so unsaved edits show up in the preview. Each file is
                            // read through PreviewDataReader, and both the set and the table are
                            // capped at the row limit.
                            final String path = replaceTags(props.getDirectoryPath(), getUpdatedTagDataStore());
                            final FileSystemTestDataSet testDataSet = FileTestDataSetFactory.createFileSystemTestDataSet(props, path, new PreviewDataReader(props.getEncoding()), m_previewRows);
                            testDataModel = new TestDataSetTableModel(testDataSet, m_previewRows);
                        } else {
                            final Project project = ((FileSystemTestDataDefinition) m_fileSystemTestDataEditor.getResource()).getProject();
                            final String id = ((FileSystemTestDataDefinition) m_fileSystemTestDataEditor.getResource()).getID();
                            // The path is resolved against the definition's ID by the backing
                            // store. It is then prefixed with the project root path only for the
                            // existence check below.
                            dir = project.getApplicationModel().getBackingStore().resolvePath(id, replaceTags(m_jtfDirectoryName.getText(), getUpdatedTagDataStore()));
                            final FileSystemTestDataProperties props = new FileSystemTestDataProperties();
                            X_getValue(props);
                            final RepositoryTestDataSet testDataSet = FileTestDataSetFactory.createRepositoryTestDataSet(props, dir, new PreviewDataReader(props.getEncoding()), project, m_previewRows);
                            testDataModel = new TestDataSetTableModel(testDataSet, m_previewRows);
                            dir = ((FileSystemTestDataDefinition) m_fileSystemTestDataEditor.getResource()).getProject().getProjectRootPath()
                                + File.separator + dir;
                        }

                        // The table model is built before this check, but it is shown only when
                        // the directory exists.
                        if (new File(dir).isDirectory()) {
                            m_preview.setTableModel(testDataModel);
                        } else {
                            X_setError(MessageFormat.format(GHMessages.FileSystemTestDataPanel_directoryNotFound, dir));
                        }

                    } else {
                        X_setError(MessageFormat.format(GHMessages.FileSystemTestDataPanel_directoryNotFound, dir));
                    }
                } catch (final Exception ex) {
                    X_setError(ex);
                }
                return Status.OK_STATUS;
            }
        };
    }

    private void X_processLoad(final File dir, final boolean display) {
        // The chosen directory URI, the project root URI and the tag name are handed to
        // TaggedFilePathUtils to produce the text stored in the field.
        X_processLoad(TaggedFilePathUtils.createTagReplacedPath(dir.toURI(), m_fileSystemTestDataEditor.getResource().getProject()
                .getProjectRootURI(), "PROJECT/ROOT_DIRECTORY"), display);
    }

    private void X_processLoad(final String path, final boolean display) {
        String pathText = path;
        // Removes one trailing slash only: "a/b/" becomes "a/b" and "a/b//" becomes "a/b/". Null
        // is passed to setText unchanged.
        if (pathText != null && pathText.endsWith("/")) {
            pathText = pathText.substring(0, pathText.length() - 1);
        }
        m_jtfDirectoryName.setText(pathText);
        X_flagDataChanged();
        X_preview(display);
    }

    private void X_registerChangeNotify(final Collection<AbstractButton> buttons) {
        for (final AbstractButton button : buttons) {
            // Any item state change, selection or deselection, counts as an edit.
            button.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(final ItemEvent e) {
                    X_flagDataChanged();
                }
            });
        }
    }

    private void X_registerChangeNotify(final JTextComponent textComponent) {
        // Insertions and removals mark the editor dirty, and changedUpdate is ignored because it
        // reports attribute changes, not text. Replacing non-empty text fires a removal and then
        // an insertion.
        textComponent.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(final DocumentEvent e) {
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
                X_flagDataChanged();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                X_flagDataChanged();
            }
        });
    }

    private void X_setActions() {
        X_registerChangeNotify(m_jtfDirectoryName.getTextComponent());
        X_registerChangeNotify(m_jtfWildcardIncludePattern);
        X_registerChangeNotify(m_jtfWildcardExcludePattern);

        // The refresh button is the only place in this class that calls X_preview(true) and so
        // starts the preview job.
        m_preview.getRefreshButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                X_preview(true);
            }
        });

        // Action events come from user clicks, not from setSelected, so loading values in
        // X_setValue neither marks the editor dirty nor clears the preview through this listener.
        final ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                X_flagDataChanged();
                X_preview(false);
            }
        };

        m_jrbFileSystem.addActionListener(al);
        m_jrbRepository.addActionListener(al);
        m_jcbSubDirs.addActionListener(al);
        // Looping changes mark the editor dirty but leave the preview alone.
        m_loopData.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                X_flagDataChanged();
            }
        });

    }

    private void X_setError(final Exception e) {
        // Checked exceptions are wrapped and runtime exceptions are rethrown as they are. The
        // message also becomes the directory field's tooltip.
        final RuntimeException processingException = (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e);
        m_jtfDirectoryName.setToolTipText(processingException.getMessage());
        throw processingException;
    }

    private void X_setError(final String message) {
        m_jtfDirectoryName.setToolTipText(message);
        throw new RuntimeException(message);
    }

    private void X_setValue(final FileSystemTestDataProperties properties) {
        // The type is set before the path because selecting a radio button swaps the path text;
        // the saved path written next then replaces whatever the swap restored.
        m_currentType.set(properties.getType());
        m_jtfDirectoryName.setText(properties.getDirectoryPath());
        m_jtfWildcardIncludePattern.setText(properties.getIncludeWildcard());
        m_jtfWildcardExcludePattern.setText(properties.getExcludeWildcard());
        m_jcbSubDirs.setSelected(properties.isRecurseSubdirs());
        m_loopData.setSelected(properties.isLooping());
        m_sortBy.set(properties.getSortBy());
        m_sortOrder.set(properties.getSortOrder());

        // last to disallow event generation flagging a data change
        m_encodingCombo.setSelectedItem(properties.getEncoding());
        m_armed = true;
    }

    private void X_whenEnableGroup(final AbstractButton button, final boolean isSelected, final ButtonGroup group) {
        button.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                for (final Enumeration<AbstractButton> buttons = group.getElements(); buttons.hasMoreElements();) {
                    // Sets each group button's enabled flag to selected XOR not isSelected. With
                    // isSelected false, selecting the trigger gives true XOR true, which disables
                    // the group, and deselecting it gives false XOR true, which enables the group.
                    // The update happens only when the trigger's state changes.
                    buttons.nextElement().setEnabled(button.isSelected() ^ !isSelected);
                }
            }
        });
    }

}
