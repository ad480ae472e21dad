/*
 * Edits the settings of a file-based test data source: the file path, the header and skip rows,
 * the null and empty substitutions, auto-mapping and looping, and, when a fixed-width panel is
 * supplied, the delimited or fixed-width format and the encoding. buildPanel creates the widgets,
 * attaches listeners, loads values from the definition and then sets enabled states, in that
 * order. Every edit goes through fireConfigurationChanged, which raises a PANEL_UPDATED property
 * change and refreshes the enabled states. applyChanges copies the widgets back into the
 * definition. The preview and column-count jobs resolve tags in the path, read the file and report
 * failures in a dialog.
 */
package com.talnoro.ghTester.gui.resourceviewer.testdata.simpledatasource;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.ghTester.datasource.AbstractDataSourcePanel;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.DataSourceProperties;
import com.talnoro.ghTester.datasource.FileDataSourceType;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.datasource.TestDataSetTableModel;
import com.talnoro.ghTester.datasource.database.DataPreviewPanel;
import com.talnoro.ghTester.datasource.file.AbstractFileDataSourceDefinition;
import com.talnoro.ghTester.datasource.file.FileDataSourceDefinition;
import com.talnoro.ghTester.datasource.file.SimpleDatasourceUtils;
import com.talnoro.ghTester.datasource.fixedwidth.FixedWidthPanel;
import com.talnoro.ghTester.gui.DataSourceDefinitionProvider;
import com.talnoro.ghTester.gui.OpenTestDataForEditingAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.gui.ErrorTextField;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class EditorPanel<T extends AbstractFileDataSourceDefinition> extends AbstractDataSourcePanel {

    /**
     * Property name raised through firePropertyChange whenever any setting changes, so listeners
     * can react without knowing the individual widgets.
     */
    public static final String PANEL_UPDATED = "editorpanelupdated"; //$NON-NLS-1$

	/**
	 * Passes the file URI, the project root URI and the PROJECT/ROOT_DIRECTORY tag name to
	 * TaggedFilePathUtils, so a file chosen under the project root is stored as a tagged path
	 * instead of an absolute one.
	 */
	public static String getProjectRelativePath(final Project project, final File file) {
		return TaggedFilePathUtils.createTagReplacedPath(file.toURI(), project.getProjectRootURI(), "PROJECT/ROOT_DIRECTORY"); //$NON-NLS-1$
	}

    private static final String TREAT_EMPTY_STRING_AS_NULL_TOOLTIP = GHMessages.EditorPanel_defaultEmptyDataField1;

    private static final String TREAT_TEXT_AS_NULL_TOOLTIP = GHMessages.EditorPanel_defaultEmptyDataField2;

    private static final String TREAT_TEXT_AS_EMPTY_TOOLTIP = GHMessages.EditorPanel_EmptStringToolTip;

    private static final String WARNING_ICON = "com/talnoro/ghTester/images/warning2.gif"; //$NON-NLS-1$

    /**
     * Sets the component's enabled state from the checkbox now, then keeps it in step on every
     * later item change, so the value field can only be edited while its box is ticked.
     */
    private static void X_bindEnabledToComponent(JCheckBox checkbox, final JComponent component) {
        component.setEnabled(checkbox.isSelected());

        checkbox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                component.setEnabled(checkbox.isSelected());
            }
        });
    }

    /**
     * Stored as the auto-map-columns flag by applyChanges and loaded from it by X_setValue.
     */
    private final JCheckBox m_autoMapCheckBox = new JCheckBox(GHMessages.EditorPanel_autoMapColumns);

    private JButton m_browseButton;

    /**
     * Switches the column-names area between the header card and the plain skip-rows card; see
     * shuffleDeck.
     */
    private CardLayout m_columnsCL;

    private JPanel m_columnsPanel;

    /**
     * Dataset currently shown in the preview table; it is closed before a new one replaces it and
     * when the panel is disposed.
     */
    private RandomAccessDataSource m_currentPreview;

    /**
     * Filter offered by the file chooser that the browse button opens.
     */
    final FileFilter m_filter;

    private final JCheckBox m_hasColumnNames = new JCheckBox(GHMessages.EditorPanel_rowOfFileContains);

    /**
     * Tag-aware file path field; tags in its text are resolved before the file is read for a
     * preview or a column count.
     */
    private ScrollingTagAwareTextField m_inputTF;

    private final JCheckBox m_jcbTreatEmptyStringAsNull = new JCheckBox(GHMessages.EditorPanel_treatEmpty);

    private final JCheckBox m_jcbTreatTextAsNull = new JCheckBox(GHMessages.EditorPanel_treatText);

    private final JTextField m_jtfTreatTextAsNullValue = new SubstitutionErrorField(TREAT_TEXT_AS_NULL_TOOLTIP);

    private final JCheckBox m_jcbTreatTextAsEmpty = new JCheckBox(GHMessages.EditorPanel_TreatAsEmpty);

    private final JTextField m_jtfTreatTextAsEmptyValue = new SubstitutionErrorField(TREAT_TEXT_AS_EMPTY_TOOLTIP);

    private final JCheckBox m_loopData = new JCheckBox(GHMessages.EditorPanel_loopData);

    /**
     * When format support exists, this is the card panel holding the delimited and fixed-width
     * cards; otherwise it is the plain settings panel.
     */
    JPanel m_main;

    private JButton m_openButton;

    private final DataPreviewPanel m_preview = new DataPreviewPanel();

    private final T m_resource;

    /**
     * Stays null when no fixed-width panel is given, and every use of it checks for that.
     */
    private final EditorPanel<T>.SimpleDataSourceSupport simpleDataSourceSupport;

    private final TagSupport m_tagSupport;

    /**
     * Rows after the header; only used while the header box is ticked, otherwise m_rowsToSkip
     * supplies the stored value.
     */
    private final JTextField m_rowsAfterColumnNames = new JTextField(3);

    private final JTextField m_rowsBeforeColumnNames = new JTextField(3);

    private final JTextField m_rowsToSkip = new JTextField(3);

    /**
     * Without a fixed-width panel nothing is built here, so m_inputTF, m_openButton and the layout
     * stay unset until buildPanel is called. The cast to FileDataSourceDefinition throws
     * ClassCastException if the definition is of another type.
     */
    protected EditorPanel(Window window, TagSupport tagSupport, FileFilter filter, T definition, FixedWidthPanel fixedWidthPanel) {
        super(tagSupport.getTagDataStore(), window);
        m_tagSupport = tagSupport;
        m_filter = filter;
        m_resource = definition;
        if(fixedWidthPanel!=null){
        	simpleDataSourceSupport = new SimpleDataSourceSupport(fixedWidthPanel, (FileDataSourceDefinition) m_resource);
        	buildPanel();
        }else{
        	simpleDataSourceSupport = null;
        }
    }

    /**
     * Hook for subclasses to attach listeners to their extra file-type widgets; called at the end
     * of X_setActions.
     */
    protected void addFileTypeSupportListeners() {
        // by default does nothing
    }


    /**
     * Adds the delimited or fixed-width format choice, the delimiter options, the column count and
     * the encoding. Its widgets sit inside the outer panel and report changes through the outer
     * fireConfigurationChanged.
     */
    private class SimpleDataSourceSupport {

        /**
         * Lists every charset name the JVM knows; X_buildTopPanel makes it editable, so any text
         * can be typed as well.
         */
        private final JComboBox delimiterPanel_m_encodingCombo = new JComboBox(Charset.availableCharsets().keySet().toArray());

        /**
         * Switches between the delimiter options card and the fixed-width panel inside m_main.
         */
        private final CardLayout m_delimitedAndFixedCL = new CardLayout();

        private final FixedWidthPanel m_fixedWidthPanel;

        private final JButton m_jbCalculate = new JButton(GHMessages.EditorPanel_calculate);

        private final JCheckBox m_jcbEsapceQuoted = new JCheckBox(GHMessages.EditorPanel_ignoreDelimiter);

        private final JRadioButton m_jrbComma = new JRadioButton(GHMessages.EditorPanel_comma);

        private final JRadioButton m_jrbDelimited = new JRadioButton(GHMessages.EditorPanel_delimited);

        private final JRadioButton m_jrbFixedWidth = new JRadioButton(GHMessages.EditorPanel_fixedWidth);

        private final JRadioButton m_jrbOther = new JRadioButton(GHMessages.EditorPanel_other);

        private final JRadioButton m_jrbSemiColon = new JRadioButton(GHMessages.EditorPanel_semiColon);

        private final JRadioButton m_jrbSpace = new JRadioButton(GHMessages.EditorPanel_space);

        private final JRadioButton m_jrbTab = new JRadioButton(GHMessages.EditorPanel_tab);

        private final JTextField m_jtfColumnCount = new JTextField();

        private final JTextField m_jtfOther = new JTextField();

        private final FileDataSourceDefinition m_simpleDataSourceDefinition;

        private static final String DELIMITED = "delimited"; //$NON-NLS-1$
        
        private static final String FIXED_WIDTH = "fixedWidth";  //$NON-NLS-1$



        /**
         * The ButtonGroup makes the delimited and fixed-width radios exclusive; the delimiter
         * radios are grouped later, in X_buildDelimiterPanel.
         */
        SimpleDataSourceSupport(FixedWidthPanel fixed, FileDataSourceDefinition definition){
        	m_simpleDataSourceDefinition = definition;
        	m_fixedWidthPanel = fixed;
            ButtonGroup bg = new ButtonGroup();
            bg.add(m_jrbDelimited);
            bg.add(m_jrbFixedWidth);
        }

        /**
         * Writes the escape flag, column count and separator token, so a tab is stored as the word
         * tab, not a tab character. A blank or whitespace-only encoding becomes null, which
         * X_countColumns treats as the platform default charset. The fixed-width panel receives
         * the definition's fixed-width properties, and the format type follows the selected radio.
         */
        public void applyChanges() {
        	m_simpleDataSourceDefinition.getDelimitedProperties().setEscapeQuoted(m_jcbEsapceQuoted.isSelected());
        	m_simpleDataSourceDefinition.getDelimitedProperties().setColumnCount(m_jtfColumnCount.getText());
        	m_simpleDataSourceDefinition.getDelimitedProperties().setSeparator(X_getSeparator());
            String encoding = ((JTextComponent) delimiterPanel_m_encodingCombo.getEditor().getEditorComponent()).getText();
            if (encoding == null || encoding.trim().isEmpty()) {
                encoding = null;
            }
            m_simpleDataSourceDefinition.getProperties().setEncoding(encoding);
        	m_fixedWidthPanel.getProperties(m_simpleDataSourceDefinition.getFixedWidthProperties());
        	
        	if (m_jrbDelimited.isSelected()){
         		m_simpleDataSourceDefinition.getProperties().setDatasourceType(FileDataSourceType.Delimited);
         	}else{
         		m_simpleDataSourceDefinition.getProperties().setDatasourceType(FileDataSourceType.FixedWidth);
         	}
        }

        /**
         * Grid of 13 columns: the five delimiter radios and the Other text field in row 0; the
         * escape checkbox, the column count label and field and the Calculate button in row 2.
         */
        JPanel X_buildDelimiterPanel() {
            JPanel ret = new JPanel(new TableLayout(new double[][] {
                    { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                            TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, },
                    { TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
            }));
            ret.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.EditorPanel_delimiterOption), BorderFactory.createEmptyBorder(0, 5, 5, 5)));
            ret.add(m_jrbComma, "0,0"); //$NON-NLS-1$ //$NON-NLS-2$
            ret.add(m_jrbTab, "2,0"); //$NON-NLS-1$
            ret.add(m_jrbSpace, "4,0"); //$NON-NLS-1$
            ret.add(m_jrbSemiColon, "6,0"); //$NON-NLS-1$
            ret.add(m_jrbOther, "8,0"); //$NON-NLS-1$
            ret.add(m_jtfOther, "10,0,12,0"); //$NON-NLS-1$
            // The escape option spans columns 0 to 6 of row 2, under the Comma to Semi-colon
            // radios.
            ret.add(m_jcbEsapceQuoted, "0,2,6,2"); //$NON-NLS-1$
            ret.add(new JLabel(GHMessages.EditorPanel_columnCount), "8,2"); //$NON-NLS-1$
            ret.add(m_jtfColumnCount, "10,2"); //$NON-NLS-1$
            ret.add(m_jbCalculate, "12,2"); //$NON-NLS-1$
            // Grouping the radios makes the chosen separator exclusive, so X_getSeparator finds at
            // most one selected.
            ButtonGroup bg = new ButtonGroup();
            bg.add(m_jrbComma);
            bg.add(m_jrbTab);
            bg.add(m_jrbSpace);
            bg.add(m_jrbSemiColon);
            bg.add(m_jrbOther);
            
            GuideAccessibles.guideEnable(ret, "filedatasource.delimited");
            return ret;
        }

        /**
         * Wraps the outer settings panel as the delimited card and the fixed-width panel as the
         * other card; the delimited card shows until X_buildState reads the radios.
         */
        public JPanel X_buildGUI(JPanel delimited){

        	final JPanel main = new JPanel(m_delimitedAndFixedCL);
	        main.add(delimited, DELIMITED);
	        main.add(m_fixedWidthPanel, FIXED_WIDTH);
	        m_delimitedAndFixedCL.show(main, DELIMITED);
	        return main;
        }

        /**
         * The Other text field is editable only while Other is chosen. The escape-quoted box is
         * disabled once the Other text is two or more characters long, for example "||", whether
         * or not Other is selected. The card in m_main follows the format radio.
         */
        public void X_buildState() {
            m_jtfOther.setEnabled(m_jrbOther.isSelected());
            m_jcbEsapceQuoted.setEnabled(m_jtfOther.getText().length() < 2);
            if (m_jrbDelimited.isSelected()) {
            	m_delimitedAndFixedCL.show(m_main, DELIMITED);
            } else {
            	m_delimitedAndFixedCL.show(m_main, FIXED_WIDTH);
            }
        }

        /**
         * Builds the row with the two format radios, the warning icon and the encoding combo, and
         * selects delimited as the default, which X_setValue then overrides from the definition.
         */
        public Component X_buildTopPanel() {
            // the combo box to capture different encoding styles
        	delimiterPanel_m_encodingCombo.setEditable(true);

            // the warning icon (only shown if encoding is not recognised)
            // adds warning when an editor has been changed
        	final JLabel unrecognisedEnc = new JLabel(GeneralGUIUtils.getIcon(WARNING_ICON), JLabel.LEFT);
            unrecognisedEnc.setToolTipText(GHMessages.EditorPanel_encodingNotRecodnised);

            final JTextComponent encEditor = (JTextComponent) delimiterPanel_m_encodingCombo.getEditor().getEditorComponent();
            encEditor.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void changedUpdate(DocumentEvent e) {
                    update();
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    update();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    update();
                }

                // Charset.forName throws for an unknown or illegal name, which shows the icon; for
                // example "UTF-8" hides it and "UTF8X" shows it. Blank text hides it because blank
                // means the default charset. Each edit also counts as a configuration change.
                private void update() {

                    String enc = encEditor.getText();

                    if(enc != null && !enc.trim().isEmpty()) {
                        try {
                            Charset.forName(enc);
                            unrecognisedEnc.setVisible(false);
                        } catch(Exception e) {
                            unrecognisedEnc.setVisible(true);
                        }
                    } else {
                        unrecognisedEnc.setVisible(false);
                    }
                    fireConfigurationChanged();
                }

            });

            JPanel options = new JPanel(new TableLayout(new double[][] {
                    { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
                    { TableLayout.PREFERRED }
            }));
            options.add(m_jrbDelimited, "0,0");
            options.add(m_jrbFixedWidth, "2,0");
            options.add(unrecognisedEnc, "4,0");
            options.add(new JLabel(GHMessages.FileSystemTestDataPanel_encoding), "6,0");
            options.add(delimiterPanel_m_encodingCombo, "8,0");

            m_jrbDelimited.setSelected(true);

            return options;

        }

        /**
         * Counting runs as a Job inside a progress dialog. The count is written to the column
         * field with invokeLater, so the Swing field is updated on the event thread. If tags stay
         * unresolved after replacement, nothing is counted and the job still reports OK.
         * Exceptions come back as an ERROR status.
         */
        private void X_calculate() {
            Job monitorable = new Job(GHMessages.EditorPanel_calculatingColumn1) {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        final String input = replaceTags(m_inputTF.getText(), GHMessages.EditorPanel_fileName);
                        if (!TagUtils.containsTags(new String[] { input })) {
                            final int count = X_countColumns(input);
                            SwingUtilities.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    m_jtfColumnCount.setText(Integer.toString(count));
                                }

                            });
                        }
                        return Status.OK_STATUS;
                    } catch (Exception e) {
                        return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e); //$NON-NLS-1$
                    }
                }

            };
            
            showProgressDialog(monitorable, GHMessages.EditorPanel_calculatingColumn2, GHMessages.EditorPanel_calculatingColumn3, 
            		GHMessages.EditorPanel_pleaseWaitWhilst);
        }

        /**
         * Returns 0 when no stream can be opened for the path. It reads with the encoding stored
         * on the definition, not the combo's current text, falling back to the platform default
         * when that is null. It passes the current separator and the substitution settings to
         * SimpleDatasourceUtils, and the finally block closes the stream even when counting
         * throws.
         */
        int X_countColumns(final String input) throws URISyntaxException, IOException, DataSourceException {
            int columns = 0;
            InputStream is = null;
            try {
                is = FileUtilities.getInputStream(input);
                if (is != null) {
                    columns = SimpleDatasourceUtils.getMaximumColumnCount(new InputStreamReader(is, m_simpleDataSourceDefinition.getProperties().getEncoding() != null ? m_simpleDataSourceDefinition.getProperties().getEncoding() : Charset.defaultCharset().name()), X_getDelimitor(), m_jcbEsapceQuoted.isSelected(), m_jcbTreatEmptyStringAsNull.isSelected(), m_jcbTreatTextAsNull.isSelected(), m_jtfTreatTextAsNullValue.getText(), m_jcbTreatTextAsEmpty.isSelected(), m_jtfTreatTextAsEmptyValue.getText());
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }
            return columns;
        }

        /**
         * Only delimited files are checked. A blank, non-numeric, zero or negative column count
         * skips the check. Otherwise the file is counted and a mismatch gives a warning; for
         * example 5 counted against 4 entered gives the larger-count warning, and 3 against 4
         * gives the smaller-count warning. The warnings are posted with invokeLater, so the caller
         * carries on without waiting.
         */
        private void X_ensureCorrectColumnSettings(String input) throws URISyntaxException, IOException, DataSourceException {
        	if(!m_jrbFixedWidth.isSelected()){
	            int calculatedColumns = X_countColumns(input);
	            int columns = -1;
	            try {
                    columns = Integer.parseInt(m_jtfColumnCount.getText());
	            } catch (NumberFormatException e1) {
	                columns = -1;
	            }

	            if (columns > 0) {
	                if (calculatedColumns > columns) {
	                    final String message = MessageFormat.format(
	                      GHMessages.EditorPanel_warningNumLarger, calculatedColumns, columns);
	                    SwingUtilities.invokeLater(new Runnable() {
	                        @Override
	                        public void run() {
	                            GeneralGUIUtils.showWarning(message, getParentFrame());
	                        }
	                    });
	                } else if (calculatedColumns < columns) {
	                	final String message = MessageFormat.format(
	                      GHMessages.EditorPanel_warningNumSmaller, calculatedColumns, columns);
	                    SwingUtilities.invokeLater(new Runnable() {
	                        @Override
	                        public void run() {
	                            GeneralGUIUtils.showWarning(message, getParentFrame());
	                        }
	                    });
	                }
	            }
        	}
        }

        /**
         * Turns the stored separator token into the actual delimiter: the word tab becomes a tab
         * character, and every other token, such as ";" or a custom string, is used as is.
         */
        private String X_getDelimitor() {
            String delim = ","; //$NON-NLS-1$
            String separator = X_getSeparator();
            if ("tab".equals(separator)) { //$NON-NLS-1$
                delim = "\t"; //$NON-NLS-1$
            } else {
                delim = separator;
            }
            return delim;
        }

        /**
         * The first selected radio wins. Other with an empty text field, or no radio selected,
         * falls back to comma; for example Other with "|" gives "|", and Other with "" gives ",".
         */
        private String X_getSeparator() {
            if (m_jrbComma.isSelected()) {
                return ","; //$NON-NLS-1$
            } else if (m_jrbTab.isSelected()) {
                return "tab"; //$NON-NLS-1$
            } else if (m_jrbSpace.isSelected()) {
                return " "; //$NON-NLS-1$
            } else if (m_jrbSemiColon.isSelected()) {
                return ";"; //$NON-NLS-1$
            } else if (m_jrbOther.isSelected() && m_jtfOther.getText().length() > 0) {
                return m_jtfOther.getText();
            } else {
                return ","; //$NON-NLS-1$
            }
        }



    	/**
    	 * Both format radios switch the card and announce a panel update, but they only trigger a
    	 * full configuration change once a file name has been entered. The delimiter radios, the
    	 * escape box and the text fields all route through fireConfigurationChanged.
    	 */
    	public void X_setActions(){



        ActionListener cl = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireConfigurationChanged();
            }
        };
        DocumentListener dl = new DocumentListenerAllAdapter() {
            @Override
            public void update(DocumentEvent e) {
                fireConfigurationChanged();
            }
        };

        m_jrbDelimited.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (m_jrbDelimited.isSelected()) {
                	m_delimitedAndFixedCL.show(m_main, DELIMITED);
                    // Fired here so listeners learn of the card switch even when the file name is
                    // empty and the following branch is skipped.
                    X_firePanelUpdated();
                    if (!m_inputTF.getText().isEmpty()) {
                        fireConfigurationChanged();
                    }
                }
            }
        });
        
        m_jrbFixedWidth.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (m_jrbFixedWidth.isSelected()) {
                	m_delimitedAndFixedCL.show(m_main, FIXED_WIDTH);
                    X_firePanelUpdated();
                    if (!m_inputTF.getText().isEmpty()) {
                        fireConfigurationChanged();
                    }
                }
            }
        });

        

        // Calculate reads the file in a background job; see X_calculate.
        m_jbCalculate.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                X_calculate();
            }
        });

        m_jtfOther.getDocument().addDocumentListener(dl);
        m_jtfColumnCount.getDocument().addDocumentListener(dl);

        m_jrbComma.addActionListener(cl);
        m_jrbOther.addActionListener(cl);

        m_jrbTab.addActionListener(cl);
        m_jrbSpace.addActionListener(cl);
        m_jrbSemiColon.addActionListener(cl);

        m_jcbEsapceQuoted.addActionListener(cl);
    	}

    	/**
    	 * Any separator other than comma, the word tab, space or semicolon selects Other and puts
    	 * the raw text in its field. The format radio and the encoding come from the definition,
    	 * and a null encoding is passed to the combo as the selected item.
    	 */
    	public void X_setValue() {
            FileDataSourceDefinition sdsd = m_simpleDataSourceDefinition;
            if (sdsd.getDelimitedProperties().getSeparator().equals(",")) { //$NON-NLS-1$
                m_jrbComma.setSelected(true);
            } else if (sdsd.getDelimitedProperties().getSeparator().equals("tab")) { //$NON-NLS-1$
                m_jrbTab.setSelected(true);
            } else if (sdsd.getDelimitedProperties().getSeparator().equals(" ")) { //$NON-NLS-1$
                m_jrbSpace.setSelected(true);
            } else if (sdsd.getDelimitedProperties().getSeparator().equals(";")) { //$NON-NLS-1$
                m_jrbSemiColon.setSelected(true);
            } else {
                m_jrbOther.setSelected(true);
                m_jtfOther.setText(sdsd.getDelimitedProperties().getSeparator());
            }

            m_jcbEsapceQuoted.setSelected(sdsd.getDelimitedProperties().isEscapeQuoted());
            m_jtfColumnCount.setText(sdsd.getDelimitedProperties().getColumnCount());
            m_jtfColumnCount.setToolTipText(GHMessages.EditorPanel_specifyNumOfColumn);

        	m_fixedWidthPanel.setProperties(sdsd.getFixedWidthProperties());
        	
         	if(sdsd.getProperties().getDatasourceType() == FileDataSourceType.Delimited){
        		m_jrbDelimited.setSelected(true);
         	}else{
         		m_jrbFixedWidth.setSelected(true);
         	}

            delimiterPanel_m_encodingCombo.setSelectedItem(sdsd.getProperties().getEncoding());
        }

    }

    /**
     * Subclass hook: returning true makes X_buildGUI place getFileTypeSupportComponent above the
     * settings panel.
     */
    protected boolean additionFileTypeSupport() {
        return false;
    }

    /**
     * When the header box is ticked, rows-to-skip is taken from the after-header field, otherwise
     * from the start-of-file field; for example header ticked, after 2, start 5 stores 2. The
     * format settings are written only when format support exists.
     */
    public void applyChanges() {
        m_resource.getProperties().setFilePath(m_inputTF.getText());
        m_resource.getProperties().setColumnNames(m_hasColumnNames.isSelected());
        m_resource.getProperties().setRowsBeforeColumnNames(m_rowsBeforeColumnNames.getText());
        m_resource.getProperties().setRowsToSkip(m_hasColumnNames.isSelected() ? m_rowsAfterColumnNames.getText() : m_rowsToSkip.getText());
        if (simpleDataSourceSupport != null) {
            simpleDataSourceSupport.applyChanges();
        }
        DataSourceProperties props = m_resource.getProperties();
        props.setTreatEmptyStringAsNull(m_jcbTreatEmptyStringAsNull.isSelected());
        props.setTreatTextAsNull(m_jcbTreatTextAsNull.isSelected());
        props.setTreatTextAsNullValue(m_jtfTreatTextAsNullValue.getText());
        props.setTreatTextAsEmpty(m_jcbTreatTextAsEmpty.isSelected());
        props.setTreatTextAsEmptyValue(m_jtfTreatTextAsEmptyValue.getText());
        props.setAutoMapColumns(m_autoMapCheckBox.isSelected());
        props.setLooping(m_loopData.isSelected());
    }

    /**
     * The order matters: the widgets must exist before listeners are attached, and X_setValue sets
     * text that fires those listeners, which read m_openButton and the card panels. X_buildState
     * runs last so the enabled states match the loaded values.
     */
    protected final void buildPanel() {
        X_buildGUI();
        X_setActions();
        X_setValue();
        X_buildState();
    }

    /**
     * Also closes the preview panel after the base class has closed the data source panel.
     */
    @Override
    public void closeDataSourcePanel() {
        super.closeDataSourcePanel();
        if (m_preview != null) {
            m_preview.closePreviewPanel();
        }
    }

    /**
     * Closes the dataset shown in the preview, if any.
     */
    public void dispose() {
        X_disposeOfCurrentDataSet();
    }

    /**
     * The property change fires before the enabled states are refreshed. Since false and true
     * always differ, firePropertyChange raises the event on every call.
     */
    public void fireConfigurationChanged() {
        X_firePanelUpdated();
        X_buildState();
    }

    protected Component getFileTypeSupportComponent() {
        return null;
    }

    protected final T getResource() {
        return m_resource;
    }

    public TagSupport getTagSupport() {
        return m_tagSupport;
    }

    protected void setFileTypeSupportValues() {
        // by default does nothing
    }

    /**
     * card1 holds the before-header and after-header fields, used when the file has a header row;
     * card2 holds only the start-of-file skip field.
     */
    private void shuffleDeck() {
        m_columnsCL.show(m_columnsPanel, m_hasColumnNames.isSelected() ? "card1" : "card2"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Shows the header checkbox above a card panel with the two skip layouts; shuffleDeck picks
     * the starting card from the checkbox state.
     */
    private JPanel X_buildColumnNamesPanel() {
        JPanel ret = new JPanel(new TableLayout(new double[][] {
                { TableLayout.PREFERRED },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
        }));

        JPanel card1 = new JPanel(new TableLayout(new double[][] {
                { TableLayout.FILL, 5, TableLayout.PREFERRED },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
        }));

        card1.add(new JLabel(GHMessages.EditorPanel_rowToSkipBeforeColumn), "0,0"); //$NON-NLS-1$ //$NON-NLS-2$
        card1.add(m_rowsBeforeColumnNames, "2,0"); //$NON-NLS-1$
        card1.add(new JLabel(GHMessages.EditorPanel_rowToSkipAfterColumn), "0,2"); //$NON-NLS-1$
        card1.add(m_rowsAfterColumnNames, "2,2"); //$NON-NLS-1$

        JPanel card2 = new JPanel(new TableLayout(new double[][] {
                { TableLayout.FILL, 5, TableLayout.PREFERRED },
                { TableLayout.PREFERRED },
        }));
        card2.add(new JLabel(GHMessages.EditorPanel_rowToSkipAtStartOfFile), "0,0"); //$NON-NLS-1$ //$NON-NLS-2$
        card2.add(m_rowsToSkip, "2,0"); //$NON-NLS-1$



        m_columnsCL = new CardLayout();
        m_columnsPanel = new JPanel(m_columnsCL);
        m_columnsPanel.add(card1, GHMessages.EditorPanel_card1);
        m_columnsPanel.add(card2, GHMessages.EditorPanel_card2);

        ret.add(m_hasColumnNames, "0,0"); //$NON-NLS-1$
        ret.add(m_columnsPanel, "0,2"); //$NON-NLS-1$

        shuffleDeck();
        return ret;
    }

    /**
     * The settings panel is built before the top panel, and the top panel creates m_inputTF and
     * the Browse and Open buttons, so nothing here may use those earlier. The layout stacks the
     * top panel, the settings, and the auto-map and loop boxes over the preview, all inside a
     * scroll pane.
     */
    private void X_buildGUI() {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        if(simpleDataSourceSupport!=null){
        	m_main = simpleDataSourceSupport.X_buildGUI(X_buildMainPanel());
        }else{
        	m_main = X_buildMainPanel();
        }
        m_main.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.EditorPanel_formatConfiguration), BorderFactory.createEmptyBorder(0, 5, 5, 5)));

        JPanel topPane = new JPanel(new BorderLayout());
        topPane.add(X_buildTopPanel(), BorderLayout.NORTH);
        // Subclasses that return true get their own component placed above the settings inside an
        // extra wrapper.
        if (additionFileTypeSupport()) {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(getFileTypeSupportComponent(), BorderLayout.NORTH);
            panel.add(m_main, BorderLayout.CENTER);
            topPane.add(panel, BorderLayout.CENTER);
        } else {
            topPane.add(m_main, BorderLayout.CENTER);
        }

        JPanel panel = new JPanel(new TableLayout(new double[][] {
                { TableLayout.PREFERRED },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
        }));
        panel.add(m_autoMapCheckBox, "0,0"); //$NON-NLS-1$
        panel.add(m_loopData, "0,2"); //$NON-NLS-1$
        topPane.add(panel, BorderLayout.SOUTH);


        // The MINIMUM row keeps the settings compact and the FILL row gives the remaining height
        // to the preview.
        JPanel p = new JPanel(new TableLayout(new double[][] {
                { TableLayout.FILL },
                { TableLayout.MINIMUM, TableLayout.FILL },
        }));
        p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        p.add(topPane, "0,0"); //$NON-NLS-1$
        p.add(m_preview, "0,1"); //$NON-NLS-1$
        m_preview.setPreferredSize(new Dimension(-1,200));

        JScrollPane sp = new JScrollPane();
        sp.getViewport().add(p);
        add(sp);
    }

    /**
     * With format support the delimiter panel takes row 2 and the null and empty options move down
     * two rows; without it the grid has two fewer rows. In both layouts the value fields sit in
     * column 1 beside their checkboxes.
     */
    private JPanel X_buildMainPanel() {
        JPanel ret = null;

        m_jcbTreatEmptyStringAsNull.setToolTipText(TREAT_EMPTY_STRING_AS_NULL_TOOLTIP);
        m_jcbTreatTextAsNull.setToolTipText(TREAT_TEXT_AS_NULL_TOOLTIP);
        m_jcbTreatTextAsEmpty.setToolTipText(TREAT_TEXT_AS_EMPTY_TOOLTIP);

        if(simpleDataSourceSupport!=null){
	        ret = new JPanel(new TableLayout(new double[][] {
	                { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL },
	                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
	        }));
	        ret.add(X_buildColumnNamesPanel(), "0,0,2,0"); //$NON-NLS-1$
	        ret.add(simpleDataSourceSupport.X_buildDelimiterPanel(), "0,2,2,2"); //$NON-NLS-1$
	        ret.add(m_jcbTreatEmptyStringAsNull, "0,4,1,4"); //$NON-NLS-1$
	        ret.add(m_jcbTreatTextAsNull, "0,6"); //$NON-NLS-1$
	        ret.add(m_jtfTreatTextAsNullValue, "1,6"); //$NON-NLS-1$
	        ret.add(m_jcbTreatTextAsEmpty, "0,8"); //$NON-NLS-1$
	        ret.add(m_jtfTreatTextAsEmptyValue, "1,8"); //$NON-NLS-1$
        }else{
	        ret = new JPanel(new TableLayout(new double[][] {
	                { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL },
	                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
	        }));
	        ret.add(X_buildColumnNamesPanel(), "0,0,2,0"); //$NON-NLS-1$
	        ret.add(m_jcbTreatEmptyStringAsNull, "0,2,1,2"); //$NON-NLS-1$
	        ret.add(m_jcbTreatTextAsNull, "0,4"); //$NON-NLS-1$
	        ret.add(m_jtfTreatTextAsNullValue, "1,4"); //$NON-NLS-1$
	        ret.add(m_jcbTreatTextAsEmpty, "0,6"); //$NON-NLS-1$
	        ret.add(m_jtfTreatTextAsEmptyValue, "1,6"); //$NON-NLS-1$
        }

        return ret;
    }

    /**
     * Open is enabled only when a file name is entered; for example an empty path disables it. The
     * value fields follow their checkboxes.
     */
    private void X_buildState() {
        m_jtfTreatTextAsNullValue.setEnabled(m_jcbTreatTextAsNull.isSelected());
        m_jtfTreatTextAsEmptyValue.setEnabled(m_jcbTreatTextAsEmpty.isSelected());
        m_openButton.setEnabled(StringUtils.isNotEmpty(m_inputTF.getText()));
        if(simpleDataSourceSupport!=null){
        	simpleDataSourceSupport.X_buildState();
        }
    }

    /**
     * Row 0 holds the file name, Browse and Open; row 2, spanning columns 0 to 6, holds the format
     * and encoding row when format support exists.
     */
    private JPanel X_buildTopPanel() {
        JPanel ret = new JPanel(new TableLayout(new double[][] {
                { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
        }));
        m_inputTF = m_tagSupport.createTagAwareTextField();
        m_inputTF.setPreferredSize(new Dimension(m_inputTF.getPreferredSize().width, 5));
        ret.add(new JLabel(GHMessages.EditorPanel_fileName), "0,0"); //$NON-NLS-1$
        ret.add(m_inputTF, "2,0"); //$NON-NLS-1$

        m_browseButton = new JButton(GHMessages.EditorPanel_browse);
        ret.add(m_browseButton, "4,0"); //$NON-NLS-1$

        m_openButton = new JButton(GHMessages.EditorPanel_open);
        ret.add(m_openButton, "6,0"); //$NON-NLS-1$

        if(simpleDataSourceSupport!=null){
        	ret.add(simpleDataSourceSupport.X_buildTopPanel(), "0,2,6,2"); //$NON-NLS-1$
        }

        return ret;
    }

    /**
     * The field is not cleared after closing, so X_preview replaces it right after calling this.
     */
    private void X_disposeOfCurrentDataSet() {
        if (m_currentPreview != null) {
            m_currentPreview.close();
        }
    }

    /**
     * Listeners receive PANEL_UPDATED with old value false and new value true.
     */
    private void X_firePanelUpdated() {
        firePropertyChange(PANEL_UPDATED, false, true);
    }

    /**
     * Shows the resolved path and the exception message, then empties the preview table so no
     * stale rows stay visible.
     */
    private void X_handleError(final String input, final Exception e) {
        GeneralGUIUtils.showError(MessageFormat.format(GHMessages.EditorPanel_errLoading, input, e.getMessage()), this);
        X_resetPreviewModel();
    }

    /**
     * Runs a BuildPreviewJob inside a progress dialog.
     */
    void X_preview() {
    	showProgressDialog(new BuildPreviewJob(), GHMessages.EditorPanel_processing1, GHMessages.EditorPanel_processing2, 
    			GHMessages.EditorPanel_waitWhilstUnderlying);
    }

    private void X_resetPreviewModel() {
        m_preview.setTableModel(new DefaultTableModel());
    }

    /**
     * Format support attaches its listeners first, then the shared ones. Every text field uses the
     * document adapter and every checkbox the action listener, so any edit ends in
     * fireConfigurationChanged.
     */
    private void X_setActions() {

    	if(simpleDataSourceSupport!=null){
    		simpleDataSourceSupport.X_setActions();
    	}

        ActionListener cl = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireConfigurationChanged();
            }
        };
        DocumentListener dl = new DocumentListenerAllAdapter() {
            @Override
            public void update(DocumentEvent e) {
                fireConfigurationChanged();
            }
        };

        GuideAccessibles.guideEnable(m_browseButton, "filedatasource.browse");
        
        // The chooser opens at the stored path with tags resolved. After a file is approved,
        // clearCache runs and the path is set in project-relative tagged form, which fires the
        // document listener.
        m_browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                GHFileChooser chooser = new GHFileChooser();
                chooser.setSelectedFile(FileUtilities.getFile(replaceTags(m_resource.getProperties().getFilePath(), getUpdatedTagDataStore())));
                chooser.addChoosableFileFilter(m_filter);
                if (chooser.showOpenDialog(getParentFrame()) == GHFileChooser.APPROVE_OPTION) {
                    clearCache();
                    m_inputTF.setText(getProjectRelativePath(m_resource.getProject(), chooser.getSelectedFile()));
                }
            }
        });

        // Calls applyChanges first so the opening action sees the values on screen, not the last
        // saved ones.
        m_openButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyChanges();
				DataSourceDefinitionProvider provider = DataSourceDefinitionProvider.create(m_resource);
				new OpenTestDataForEditingAction(provider, m_resource.getProject(), getParentFrame()).actionPerformed(e);
			}
		});

        m_hasColumnNames.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                shuffleDeck();
            }
        });

        m_preview.getRefreshButton().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                X_preview();
            }
        });

        m_inputTF.getDocument().addDocumentListener(dl);
        m_jtfTreatTextAsNullValue.getDocument().addDocumentListener(dl);
        m_jtfTreatTextAsEmptyValue.getDocument().addDocumentListener(dl);

        m_rowsBeforeColumnNames.getDocument().addDocumentListener(dl);
        m_rowsAfterColumnNames.getDocument().addDocumentListener(dl);
        m_rowsToSkip.getDocument().addDocumentListener(dl);

        m_hasColumnNames.addActionListener(cl);
        m_jcbTreatEmptyStringAsNull.addActionListener(cl);
        m_jcbTreatTextAsNull.addActionListener(cl);
        m_jcbTreatTextAsEmpty.addActionListener(cl);
        m_autoMapCheckBox.addActionListener(cl);
        m_loopData.addActionListener(cl);

        addFileTypeSupportListeners();
    }

    /**
     * Only one rows-to-skip value is stored, so both skip fields get the same text and
     * applyChanges later picks one according to the header box. The enable bindings come after the
     * checkboxes are loaded so the fields start in the right state. The file path is set last, and
     * its listener triggers a configuration change.
     */
    private void X_setValue() {

    	if(simpleDataSourceSupport!=null){
    		simpleDataSourceSupport.X_setValue();
    	}

        m_autoMapCheckBox.setSelected(m_resource.getProperties().isAutoMapColumns());
        m_loopData.setSelected(m_resource.getProperties().isLooping());

        m_hasColumnNames.setSelected(m_resource.getProperties().isColumnNames());
        m_rowsBeforeColumnNames.setText(m_resource.getProperties().getRowsBeforeColumnNames());

        m_rowsAfterColumnNames.setText(m_resource.getProperties().getRowsToSkip());
        m_rowsToSkip.setText(m_resource.getProperties().getRowsToSkip());

        m_jcbTreatEmptyStringAsNull.setSelected(m_resource.getProperties().isTreatEmptyStringAsNull());
        m_jcbTreatTextAsNull.setSelected(m_resource.getProperties().isTreatTextAsNull());
        m_jtfTreatTextAsNullValue.setText(m_resource.getProperties().getTreatTextAsNullValue());
        m_jcbTreatTextAsEmpty.setSelected(m_resource.getProperties().isTreatTextAsEmpty());
        m_jtfTreatTextAsEmptyValue.setText(m_resource.getProperties().getTreatTextAsEmptyValue());

        X_bindEnabledToComponent(m_jcbTreatTextAsNull, m_jtfTreatTextAsNullValue);
        X_bindEnabledToComponent(m_jcbTreatTextAsEmpty, m_jtfTreatTextAsEmptyValue);

        m_inputTF.setText(m_resource.getProperties().getFilePath());
        setFileTypeSupportValues();
    }

    /**
     * Flags the null and empty substitution values when both boxes are ticked and both values are
     * the same non-empty text. For example "N/A" in both fields marks them invalid, while an empty
     * value or an unticked box passes.
     */
    private class SubstitutionErrorField extends ErrorTextField {
        private final String normalTooltip;

        public SubstitutionErrorField(String normalTooltip) {
            super(3);
            this.normalTooltip = normalTooltip;
            initialise();
        }

        /**
         * The null checks guard against this running while the outer fields are still being
         * assigned in declaration order. For example, m_jcbTreatTextAsEmpty is assigned after
         * m_jtfTreatTextAsNullValue has been constructed. The tooltip switches between the error
         * text and the normal hint.
         */
        @Override
        protected boolean isValid(String text) {
            String nullValue =
                    m_jcbTreatTextAsNull != null && m_jcbTreatTextAsNull.isSelected()
                            ? m_jtfTreatTextAsNullValue.getText() : null;
            String emptyValue =
                    m_jcbTreatTextAsEmpty != null && m_jcbTreatTextAsEmpty.isSelected()
                            ? m_jtfTreatTextAsEmptyValue.getText() : null;
            if (nullValue != null && emptyValue != null
                    && !nullValue.isEmpty() && !emptyValue.isEmpty()
                    && nullValue.equals(emptyValue)) {
                setToolTipText(getErrorToolTipText());
                return false;
            }

            setToolTipText(normalTooltip);
            return true;
        }

        @Override
        protected String getErrorToolTipText() {
            return MessageFormat.format(
                    GHMessages.EditorPanel_SameSubstitutionValuesError,
                            GHMessages.EditorPanel_treatText,
                            GHMessages.EditorPanel_TreatAsEmpty);
        }
    }

    /**
     * Builds the preview rows from the file currently entered.
     */
    private class BuildPreviewJob extends Job {

        public BuildPreviewJob() {
            super("Build Preview"); //$NON-NLS-1$
        }


        @Override
        protected IStatus run(IProgressMonitor monitor) {

            // If tags remain after replacement, the preview is left unchanged. Otherwise the
            // column count is checked, the UI values are applied to the definition, and up to
            // Workspace.maxPreviewRows rows are read (25 when the preference is unset). The old
            // dataset is closed before the new cursor replaces it. Any failure, including a
            // non-numeric preference, is reported on the event thread, and the job always returns
            // OK so the failure shows only in that error dialog.
            String input = m_inputTF.getText();

            try {
                input = replaceTags(input, "File Name"); //$NON-NLS-1$
                if (!TagUtils.containsTags(new String[] { input })) {
                	if(simpleDataSourceSupport!=null){
                		simpleDataSourceSupport.X_ensureCorrectColumnSettings(input);
                	}
                    applyChanges();
                    int rows = Integer.parseInt(WorkspacePreferences.getInstance().getPreference("Workspace.maxPreviewRows", "25")); //$NON-NLS-1$ //$NON-NLS-2$
                    X_disposeOfCurrentDataSet();
                    m_currentPreview = (RandomAccessDataSource) m_resource.createCursor(TestDataSetOptions.createUsingProjectEnvironment(getUpdatedTagDataStore(), m_resource.getProject()), rows, new NullProgressMonitor()).getDataset();
                    m_preview.setTableModel(new TestDataSetTableModel(m_currentPreview, rows));
                }
			} catch (Exception ex) {
                SwingUtilities.invokeLater(new GUIUpdaterFail(ex, input));
			}
			return Status.OK_STATUS;
		}

    }

    /**
     * Carries the exception and the resolved path to the event thread, where X_handleError shows
     * the error and clears the preview.
     */
    private class GUIUpdaterFail implements Runnable {

        private final Exception m_exception;
        private final String m_updatedInput;

        public GUIUpdaterFail( Exception ex, String updatedInput) {
            super();
            m_exception = ex;
            m_updatedInput = updatedInput;
        }

        @Override
        public void run() {

            X_handleError(m_updatedInput, m_exception);
        }
    }
    
    /**
     * Builds a progress dialog from the dialog title, the info text and the editor icon, then runs
     * the job through invokeAndWait.
     */
    private void showProgressDialog( final Job monitorable, final String dialogTitle, final String title, final String info ) {

        ProgressDialog dialog = new ProgressDialog(getParentFrame(), new JobInfo(dialogTitle, info, GeneralGUIUtils.getIcon(SimpleDataSourceEditor.ICON_PATH)));
        dialog.invokeAndWait(monitorable);

    }
}
