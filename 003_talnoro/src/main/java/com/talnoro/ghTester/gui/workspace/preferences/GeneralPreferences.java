/*
 * Builds and runs the "general" page of a preferences editor. getComponent builds the panel of
 * checkboxes, numeric text fields, an ignore-pattern field and a collation-strength combo on its
 * first call. It then fills them from WorkspacePreferences and PreferenceManager, and only
 * afterwards attaches the listeners. The listeners report each edit through
 * firePreferencesChanged. applyChanges reads the widgets back and writes every value to the same
 * keys that init reads. Because listeners are added after init, loading stored values into the
 * fields does not itself signal a change.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.licence.Product;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.files.IgnorePathFilter;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.locale.CollatorStrength;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeneralPreferences extends AbstractPreferencesEditor {
	
	private final JCheckBox checkForUpdates = new JCheckBox( GHMessages.GeneralPreferences_checkForUpdates );
	private final JCheckBox m_jcbAutoSaveOnRun = new JCheckBox( GHMessages.GeneralPreferences_autoSave );
	private final JCheckBox m_jcbPromptSuiteRunArchivePolicy = new JCheckBox( GHMessages.GeneralPreferences_promptSuite);
	private final JCheckBox m_jcbShowExitPrompt = new JCheckBox( GHMessages.GeneralPreferences_displayPrompt );
	private final JCheckBox m_jcbShowEditorBanners = new JCheckBox( GHMessages.GeneralPreferences_showHeader );
	private final JCheckBox m_jcbShowTagDataWithEditor = new JCheckBox( GHMessages.GeneralPreferences_showTag );
	private final JCheckBox m_jcbShowProjectNameInTitle = new JCheckBox( GHMessages.GeneralPreferences_showProject );
	private final JCheckBox m_jcbRunTestsInParallel = new JCheckBox( GHMessages.GeneralPreferences_defaultRunTest );
	private final JCheckBox m_jcbCreatePhysicalResourceWithNewLogicalOne = new JCheckBox(GHMessages.GeneralPreferences_createDefaultPhysicalResource);
	private final JTextField m_urlTimeout = new IntegerTextField();
	private final JTextField m_maxPointsChart = new IntegerTextField();
	private final JTextField m_jtfMaxPreviewRows = new IntegerTextField();
	private final JTextField m_jtfMaxFilterLogs = new IntegerTextField();
	private final JCheckBox m_jcbMaxFilterLogsAll = new JCheckBox( GHMessages.GeneralPreferences_logAll );
	private final JTextField m_jtfDiagrammingDependencyDepth = new IntegerTextField();
	private final JTextField m_jtfToolTipDismissDelay = new IntegerTextField();
	/**
	 * Starts with the default ignore pattern, 25 columns wide. The pattern matches any path
	 * containing a dot followed by svn or cvs in any letter case, such as "a/.SVN/x". The reset
	 * button at 242 writes the identical literal back.
	 */
	private final JTextField m_jtfSCMIgnoreFilter = new JTextField( "^.*\\.(([sS][vV][nN])|([cC][vV][sS])).*$", 25 ); 
	/**
	 * Built in the field initialiser, so the combo and its renderer exist before buildComponent
	 * places it.
	 */
	private final JComboBox collatorStrengthCombo = buildCollatorStrengthCombo();
	
	/**
	 * Null until the first getComponent call; addRow works on this panel's TableLayout.
	 */
	private JPanel m_component;
	private final WorkspacePreferences m_preferences = WorkspacePreferences.getInstance();

	@Override
	public String getDescription() {
		return GHMessages.GeneralPreferences_general;
	}

	@Override
	public Icon getIcon() {
		return ImageRegistry.getImage(SharedImages.TOOLBOX);
	}
	
	@Override
	public JPanel getComponent() {
    	// Builds once and caches the panel, so preferences are read by init only on the first
    	// call. Later calls return the same widgets with whatever the user has edited.
    	if( m_component == null ) {
    		m_component = buildComponent();
			init();
			addListeners();
    	}
    	return m_component;
    }

	@Override
	public void applyChanges() {
		// Some keys are stored as booleans and others as "true"/"false" strings built with + "".
		// init reads each key back in the same form it was written.
		m_preferences.setPreference( "Workspace.updateChecking", checkForUpdates.isSelected());
		m_preferences.setPreference( "Workspace.autoSaveOnRun", m_jcbAutoSaveOnRun.isSelected() + "" );
		m_preferences.setPreference( "Workspace.promptOnExit", m_jcbShowExitPrompt.isSelected() + "" );
		m_preferences.setPreference( "Workspace.promptSuiteRunArchivePolicy", m_jcbPromptSuiteRunArchivePolicy.isSelected() + "" );
		m_preferences.setPreference( "Workspace.showBannerPanels", m_jcbShowEditorBanners.isSelected() + "" );
		m_preferences.setPreference( "Workspace.showTagDataWithEditor", m_jcbShowTagDataWithEditor.isSelected() + "" );
		m_preferences.setPreference( "Workspace.showProjectNameInTitleBar", m_jcbShowProjectNameInTitle.isSelected() );
		m_preferences.setPreference( "run_tests_in_parallel", m_jcbRunTestsInParallel.isSelected() );
		m_preferences.setPreference( "create_physical_resource_with_new_logical" , m_jcbCreatePhysicalResourceWithNewLogicalOne.isSelected() );
		// Each numeric field falls back to a default when its text is not an integer. For example,
		// an empty timeout field throws NumberFormatException, so "10000" is stored. The defaults
		// here match those init uses when nothing is stored.
		int timeout = 10000;
		try{
			timeout = Integer.parseInt( m_urlTimeout.getText() );
		} catch (NumberFormatException ex){
			// ignore
		}
		m_preferences.setPreference( "Workspace.urlConnectionTimeout", Integer.toString(timeout) );
		int maxPoints = 400;
		
		try{
			maxPoints = Integer.parseInt( m_maxPointsChart.getText() );
		} catch (NumberFormatException ex){
			// ignore
		}
		m_preferences.setPreference( "Workspace.maxPointsInChart", Integer.toString(maxPoints) );
		int maxRows = 25;
		try{
			maxRows = Integer.parseInt( m_jtfMaxPreviewRows.getText() );
		} catch (NumberFormatException ex){
			// ignore
		}
		m_preferences.setPreference( "Workspace.maxPreviewRows", Integer.toString(maxRows ) );
		
		// Filter loop
		int maxFilterLogs = 0;
		try{
			maxFilterLogs = Integer.parseInt( m_jtfMaxFilterLogs.getText() );
		} catch (Exception ex){
		}
		m_preferences.setPreference( "FilterLoop.maxNumberOfLog", Integer.toString( maxFilterLogs ) );
		// The count and the log-all flag are stored independently. Both are written even when the
		// checkbox disables the count field.
		m_preferences.setPreference( "FilterLoop.maxNumberOfLog.LOG_ALL", m_jcbMaxFilterLogsAll.isSelected() + "" );
		
		// diagramming dependency depth
		m_preferences.setPreference( "diagramming.dependency.depth.preference", m_jtfDiagrammingDependencyDepth.getText() ); 
		
		m_preferences.setPreference( "Workspace.tooltip.dismiss.delay", m_jtfToolTipDismissDelay.getText());
		
		// ignoreFileFilter
		PreferenceManager.getInstance().setValue( "ignore.preference", m_jtfSCMIgnoreFilter.getText());
		IgnorePathFilter.renewIgnoreRegex();
		
		// The cast holds because the combo is filled solely from CollatorStrength.values().
		m_preferences.setPreference( "Workspace.collator.strength", (CollatorStrength)collatorStrengthCombo.getSelectedItem() );
	}
    
   /**
     * Create the GUI component
     * 
     * @return a <code>JPanel</code> with the options
     */
    private JPanel buildComponent() {
    	// One filling column and no rows to start with. Every row is created by addRow in the
    	// order of the calls below, and that order is the order shown on screen.
    	m_component = new JPanel(new TableLayout(new double[][] { {TableLayout.FILL}, {}} ));

    	// The label keeps its preferred width. The 5-pixel gap column separates it from the field,
    	// which fills the rest.
    	JPanel jpPreviewRows = new JPanel( new TableLayout( new double[][]{ {TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED} } ) );
    	jpPreviewRows.add( new JLabel(GHMessages.GeneralPreferences_maxPreviewRow), "0,0" ); 
    	jpPreviewRows.add( m_jtfMaxPreviewRows, "2,0" );
    	
    	addRow(checkForUpdates);
    	addRow(m_jcbAutoSaveOnRun);
    	addRow(m_jcbPromptSuiteRunArchivePolicy);
    	addRow(m_jcbShowExitPrompt);
    	addRow(m_jcbShowEditorBanners);
    	addRow(m_jcbShowTagDataWithEditor);
    	addRow(m_jcbShowProjectNameInTitle);
    	addRow(m_jcbRunTestsInParallel);
    	addRow(m_jcbCreatePhysicalResourceWithNewLogicalOne);
    	
		JPanel jpUrlConnection = new JPanel( new TableLayout( new double[][] {
															 { TableLayout.PREFERRED, 5, TableLayout.FILL }, // columns
															 { TableLayout.PREFERRED } }) ); // rows

    	jpUrlConnection.add( new JLabel( GHMessages.GeneralPreferences_urlConnection ), "0, 0" );
    	jpUrlConnection.add(m_urlTimeout, "2, 0");
    	
    	JPanel jpMaxPoint = new JPanel( new TableLayout( new double[][] {	{ TableLayout.PREFERRED, 5, TableLayout.FILL }, // columns
    			{ TableLayout.PREFERRED } }) ); // rows
    	
        jpMaxPoint.add( new JLabel(GHMessages.GeneralPreferences_maxPoint ), "0, 0" );
        jpMaxPoint.add( m_maxPointsChart, "2, 0" );
    	
    	// These labelled rows follow the nine checkbox rows.
    	addRow(jpUrlConnection);
    	addRow(jpPreviewRows);
    	// The chart-points row is built in every case but only added when the product has
    	// performance tests. Its field is still filled by init and saved by applyChanges when
    	// hidden.
    	if (Product.getProduct().hasPerformanceTests()) {
    	    addRow(jpMaxPoint);
    	}

    	// Label, gap, a field fixed at 50 pixels, gap, then the log-all checkbox.
    	JPanel jpMaxFilterLogs = new JPanel( new TableLayout( new double[][] { 
    			{ TableLayout.PREFERRED, 5, 50, 5, TableLayout.PREFERRED }, // columns
    			{ TableLayout.PREFERRED } }) ); // rows
    	// Placeholder only; init overwrites it with the stored value or "0".
    	m_jtfMaxFilterLogs.setText( "0" );
    	JLabel jlMFL = new JLabel( GHMessages.GeneralPreferences_maxFilteredMes );
    	jlMFL.setToolTipText( GHMessages.GeneralPreferences_saveValue ); 
    	jpMaxFilterLogs.add( jlMFL, "0, 0" );
    	jpMaxFilterLogs.add( m_jtfMaxFilterLogs, "2, 0" );
    	jpMaxFilterLogs.add( m_jcbMaxFilterLogsAll, "4, 0" );
    	addRow(jpMaxFilterLogs);
    	
    	JPanel jpDependencyDepth = new JPanel( new TableLayout( new double[][] { 
    			{ TableLayout.PREFERRED, 5, TableLayout.FILL }, // columns
    			{ TableLayout.PREFERRED } }) ); // rows

    	JLabel jlDepth = new JLabel( GHMessages.GeneralPreferences_maxDepend );
    	jlDepth.setToolTipText( GHMessages.GeneralPreferences_setValueBasedOnMaxNum ); 
    	jpDependencyDepth.add( jlDepth, "0, 0" );
    	jpDependencyDepth.add( m_jtfDiagrammingDependencyDepth, "2, 0" );
    	addRow(jpDependencyDepth);
    	
    	JPanel jpToolTip = new JPanel( new TableLayout( new double[][] { 
    			{ TableLayout.PREFERRED, 5, TableLayout.FILL }, // columns
    			{ TableLayout.PREFERRED } }) ); // rows

    	JLabel jlToolTip = new JLabel( GHMessages.GeneralPreferences_tooltipDisplay ); 
    	jlToolTip.setToolTipText( GHMessages.GeneralPreferences_Duration ); 
    	jpToolTip.add( jlToolTip, "0,0" );
    	jpToolTip.add( m_jtfToolTipDismissDelay, "2,0" );
    	addRow(jpToolTip);
    	
    	// The ignore-filter and collation rows come last.
    	JComponent ignoreFilterPanel = buildIgnoreFilterPanel();
    	addRow( ignoreFilterPanel );
    	
    	JComponent collatorComponent = new JPanel(new TableLayout( new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED } }) );
    	collatorComponent.add( new JLabel( GHMessages.GeneralPreferences_sortMethod ), "0, 0" ); 
    	collatorComponent.add(collatorStrengthCombo, "2, 0");
		addRow(collatorComponent);
    	
    	return m_component;
    }
    
    /**
     * Add a row to the layout, followed by a spacing row.
     * 
     * @param comp the component to place in the new row
     */
    private void addRow( Component comp ){
    	// Relies on m_component having been created with a TableLayout at 139 before the first
    	// call.
    	TableLayout layout = (TableLayout)m_component.getLayout();
    	
    	// Each call appends a content row followed by a 5-pixel spacer. From an empty layout, the
    	// first call makes rows 0 and 1 and places comp at 0; the second makes rows 2 and 3 and
    	// places at 2. Content therefore always sits at even indices.
    	layout.insertRow( layout.getNumRow(), TableLayout.PREFERRED );
    	layout.insertRow( layout.getNumRow(), 5);
    	
    	// The content row is the second-to-last row, just before the spacer inserted above.
    	int row = layout.getNumRow() - 2;
    	
    	m_component.add( comp, "0," + row );
    }

	private JPanel buildIgnoreFilterPanel() {
		JLabel filterLabel = new JLabel( GHMessages.GeneralPreferences_syncFilter ); 
		// Links the label to the field, so assistive tools and mnemonics treat them as a pair.
		filterLabel.setLabelFor( m_jtfSCMIgnoreFilter);
		
		JButton button = new JButton(GHMessages.GeneralPreferences_resetFilter); 
		// Restores only the field text. The document listener added in addListeners then reports
		// the change; nothing is stored until applyChanges.
		button.addActionListener( new ActionListener(){
			@Override
            public void actionPerformed( ActionEvent e ) {
				m_jtfSCMIgnoreFilter.setText( "^.*\\.(([sS][vV][nN])|([cC][vV][sS])).*$" ); 
			}});
		
		// The same explanatory text serves as tooltip for both the label and the field.
		String text = GHMessages.GeneralPreferences_useFilterToIgore;
		filterLabel.setToolTipText(text);
		m_jtfSCMIgnoreFilter.setToolTipText(text);
		
    	// The field takes the free width between the label and the reset button, each separated by
    	// 5 pixels.
    	JPanel jpIgnoreFilter = new JPanel( new TableLayout( new double[][] { 
    			{ TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED }, // columns
    			{ TableLayout.PREFERRED } }) ); // rows
    	jpIgnoreFilter.add( filterLabel, "0,0" );
    	jpIgnoreFilter.add( m_jtfSCMIgnoreFilter, "2,0" );
    	jpIgnoreFilter.add( button, "4,0" );
		return jpIgnoreFilter;
	}

	private JComboBox buildCollatorStrengthCombo() {
		JComboBox combo = new JComboBox( CollatorStrength.values() );
		// The renderer keeps the default text rendering and adds, per item, a tooltip taken from
		// that CollatorStrength's description.
		combo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				((JComponent)component).setToolTipText(((CollatorStrength)value).getDescription());
				return component;
			}
			
		});
		return combo;
	}

    /**
     * Initialise the component from the stored preferences
     */
    private void init() {
		checkForUpdates.setSelected(m_preferences.getPreference( "Workspace.updateChecking", true ));
    	// The auto-save checkbox is explicitly enabled here before its state is set.
    	m_jcbAutoSaveOnRun.setEnabled(true);
    	// Boolean.TRUE.equals treats anything other than TRUE, including null, as unselected.
    	m_jcbAutoSaveOnRun.setSelected(Boolean.TRUE.equals(GeneralPreferencesAccessor.isAutoSaveOnRun()));
   
    	String exitPrompt = m_preferences.getPreference("Workspace.promptOnExit", Boolean.TRUE.toString());
		// An exact comparison with "true", so a stored "TRUE" reads as unselected. The tag-data
		// flag at 296 uses Boolean.valueOf, which ignores case.
		m_jcbShowExitPrompt.setSelected(exitPrompt.equals(Boolean.TRUE.toString()));
		
		// Unlike the other prompts, this one defaults to false when nothing is stored.
		String suiteArchivePrompt = m_preferences.getPreference("Workspace.promptSuiteRunArchivePolicy", Boolean.FALSE.toString());
		m_jcbPromptSuiteRunArchivePolicy.setSelected(suiteArchivePrompt.equals(Boolean.TRUE.toString()));
		
    	String showBanners = m_preferences.getPreference("Workspace.showBannerPanels", Boolean.TRUE.toString());
		m_jcbShowEditorBanners.setSelected(showBanners.equals(Boolean.TRUE.toString()));
		
		m_jcbShowProjectNameInTitle.setSelected( m_preferences.getPreference("Workspace.showProjectNameInTitleBar", true));
		
		m_jcbRunTestsInParallel.setSelected(GeneralPreferencesAccessor.isRunTestsInParallel());
		
		m_jcbCreatePhysicalResourceWithNewLogicalOne.setSelected(GeneralPreferencesAccessor.isCreatePhysicalResourceWithNewLogical());

    	String showTagDataStore = m_preferences.getPreference("Workspace.showTagDataWithEditor", Boolean.FALSE.toString());
        m_jcbShowTagDataWithEditor.setSelected(Boolean.valueOf(showTagDataStore).booleanValue());
		
        // Filter loop
    	String maxFilterLog = m_preferences.getPreference("FilterLoop.maxNumberOfLog", "0" );
    	m_jtfMaxFilterLogs.setText( maxFilterLog );
    	String maxFilterLogAll = m_preferences.getPreference("FilterLoop.maxNumberOfLog.LOG_ALL", Boolean.FALSE.toString() );
    	m_jcbMaxFilterLogsAll.setSelected(Boolean.parseBoolean(maxFilterLogAll));
    	// Keeps the field consistent with the checkbox on load: with log-all stored as true, the
    	// count field starts disabled, as a checkbox click would leave it.
    	if( Boolean.parseBoolean(maxFilterLogAll) )
    		m_jtfMaxFilterLogs.setEnabled( false );
    	
		// URL connection timeout
    	m_urlTimeout.setText(m_preferences.getPreference("Workspace.urlConnectionTimeout", "10000"));
	      
    	// Max Points Chart
    	m_maxPointsChart.setText(m_preferences.getPreference("Workspace.maxPointsInChart", Integer.toString(400)));	
    	
    	// Max Preview Rows
    	m_jtfMaxPreviewRows.setText(m_preferences.getPreference("Workspace.maxPreviewRows", Integer.toString(25)));	
    	
    	// Diagramming Dependency Depth
    	String depth = m_preferences.getPreference( "diagramming.dependency.depth.preference", "0" );
    	m_jtfDiagrammingDependencyDepth.setText( depth );
    	
    	// tool tip dismiss delay
    	String delay = m_preferences.getPreference( "Workspace.tooltip.dismiss.delay", "4" );
    	m_jtfToolTipDismissDelay.setText( delay );
    	// A null value means no pattern is stored, so the field keeps its built-in default
    	// pattern.
    	String ignoreFilter = PreferenceManager.getInstance().getValue( "ignore.preference" );
    	if( ignoreFilter != null )
    		m_jtfSCMIgnoreFilter.setText( ignoreFilter );
    	
    	// The combo selection comes from CollatorStrength.getUserPreference rather than from
    	// m_preferences directly.
    	collatorStrengthCombo.setSelectedItem(CollatorStrength.getUserPreference());
    }
    
    /**
     * Add any listeners required to the fields on the panel. 
     */
    private void addListeners() {
    	// One listener serves every checkbox, numeric field and the combo. On a JTextField an
    	// action event fires only when Enter is pressed, so typing in those fields alone does not
    	// report a change.
    	ActionListener listener = new ActionListener()
    	{
			@Override
			public void actionPerformed(ActionEvent e) {
				firePreferencesChanged(GeneralPreferences.this);
			}
    	};
    	
    	checkForUpdates.addActionListener(listener);
    	m_jcbAutoSaveOnRun.addActionListener(listener);
    	m_jcbPromptSuiteRunArchivePolicy.addActionListener(listener);
    	m_jcbShowExitPrompt.addActionListener(listener);
    	m_jcbShowEditorBanners.addActionListener(listener);
    	m_jcbShowProjectNameInTitle.addActionListener(listener);
    	m_jcbRunTestsInParallel.addActionListener(listener);
    	m_jcbCreatePhysicalResourceWithNewLogicalOne.addActionListener(listener);
        m_jcbShowTagDataWithEditor.addActionListener(listener);
        m_jtfDiagrammingDependencyDepth.addActionListener(listener);
        m_jtfToolTipDismissDelay.addActionListener(listener);
        m_urlTimeout.addActionListener(listener);
        m_maxPointsChart.addActionListener(listener);
        m_jtfMaxPreviewRows.addActionListener(listener);
        collatorStrengthCombo.addActionListener(listener);
        
        // The filter-log field and checkbox get their own listener, because they also update each
        // other.
        addFilterLogListener();
        
        // A document listener reports every insert, removal or attribute change. It is attached
        // only to the URL timeout and ignore-pattern fields, so those two report each keystroke,
        // including a reset-button click.
        DocumentListener docListener = new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                firePreferencesChanged( GeneralPreferences.this );
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
                firePreferencesChanged( GeneralPreferences.this );
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                firePreferencesChanged( GeneralPreferences.this );
            }
        };
        
        // The URL timeout field thus reports through both its action listener and this document
        // listener.
        m_urlTimeout.getDocument().addDocumentListener( docListener );
        m_jtfSCMIgnoreFilter.getDocument().addDocumentListener( docListener );
    }
    
    /**
     * Shares one listener between the count field and the log-all checkbox. The instanceof check
     * tells the two event sources apart.
     */
    private void addFilterLogListener(){
    	ActionListener filterLogListener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The change is reported before the widgets are synced, whichever branch follows.
				firePreferencesChanged( GeneralPreferences.this );
				// Enter in the count field syncs the checkbox: a typed limit clears it, and an empty
				// field selects it and disables the field, as a checkbox click would. A checkbox
				// click only enables or disables the count field.
				if( e.getSource() instanceof JTextField) {
					// Any text other than an empty string counts as a typed limit, for example
					// "50" followed by Enter clears the log-all checkbox. The field is not
					// re-enabled here, because the field was enabled to receive the Enter.
					if( !m_jtfMaxFilterLogs.getText().equals("") ){
						m_jcbMaxFilterLogsAll.setSelected( false );
					}else {
						m_jcbMaxFilterLogsAll.setSelected( true );
						// Once disabled, the field cannot fire another Enter. It becomes editable
						// again only when the checkbox is cleared at 397.
						m_jtfMaxFilterLogs.setEnabled( false );
					}
				}else if( m_jcbMaxFilterLogsAll.isSelected() ){
					m_jtfMaxFilterLogs.setEnabled( false );
				}else{
					m_jtfMaxFilterLogs.setEnabled( true );
				}
			}
    	};
    	
    	// Both widgets are registered with the same instance, so the state sync above applies
    	// whichever one the user acts on.
    	m_jtfMaxFilterLogs.addActionListener( filterLogListener );
    	m_jcbMaxFilterLogsAll.addActionListener( filterLogListener );
    	
    }
    
}
