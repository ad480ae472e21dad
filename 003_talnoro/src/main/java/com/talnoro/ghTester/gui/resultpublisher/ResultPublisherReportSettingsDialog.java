/*
 * Runs a modal OK/Cancel dialog where the user picks a result publisher, a custom report, when to
 * publish (always, on pass, on fail) and whether to publish live data or one stored historical
 * run, and turns those choices into a ResultPublisherReportSettings. The constructor builds a
 * banner and a TableLayout grid, and choosing a publisher swaps that publisher's own editor panel
 * into a container; the editor validates and applies its part of the settings. setValue loads
 * saved settings into the controls the constructor built, and getValue builds a new settings
 * object from them. While the dialog is open, a listener on the shared custom report registry
 * rebuilds the report list, and dispose removes that listener.
 */
package com.talnoro.ghTester.gui.resultpublisher;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.PerformanceTestResource;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.customreports.CustomReportsManagerDialog;
import com.talnoro.ghTester.gui.resultpublisher.email.EnumButtonGroup;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectDBConnectionFactory;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportRegistryListener;
import com.talnoro.ghTester.project.customreports.CustomReportSettings;
import com.talnoro.ghTester.project.customreports.CustomReportsRegistry;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings.WhatToPublish;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings.WhenToPublish;
import com.talnoro.ghTester.project.resultpublisher.SimpleHistoryItem;
import com.talnoro.ghTester.results.model.AbstractResultsReader;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ResultPublisherReportSettingsDialog extends GHGenericDialog {

	private static final long serialVersionUID = -2676159755796537589L;
	/**
	 * Shown in the report combo when no selectable report exists; because it is a String, every
	 * reader of that combo checks for CustomReportSettings before using the item.
	 */
	private static final String NO_REPORTS_EXIST = GHMessages.ResultPublisherReportSettingsDialog_noReport;
	/**
	 * Classpath location of the banner icon, read by the static createBannerPannel.
	 */
	public final static String ICON_PATH = "com/talnoro/ghTester/images/resultPublisher32.png"; //$NON-NLS-1$

	private final Project m_project;
	/**
	 * Add or Edit: picks the dialog title, and Edit locks the publisher combo.
	 */
	private final DialogMode m_mode;
	private JPanel m_containerPanel;
	private JComboBox m_publisherCB;
	private JComboBox m_reportsCB;
	private JButton m_reportsButton;
	private EnumButtonGroup<WhenToPublish> m_whenToPublishBG;
	/**
	 * Editor for the selected publisher, replaced on each publisher change; validation, getValue,
	 * setValue and dispose all call into it, so it must exist before they run.
	 */
	private ResultPublisherReportSettingsEditor m_editorPanel;
	/**
	 * Passed to each editor and to the reports manager: the resource's own tag store, or a
	 * project-wide one when no resource is given.
	 */
	private TagDataStore m_tagDataStore;
	private BannerPanel m_bannerPanel;
	/**
	 * Held so that dispose can unregister this exact listener instance.
	 */
	private CustomReportRegistryListener m_regListener;
	/**
	 * May be null; then the tag store is project-wide and the history list holds only its default
	 * entry.
	 */
	private final EditableResource m_resource;
	private EnumButtonGroup<WhatToPublish> m_whatToPublishBG;
	private JComboBox m_historicalCB;

	/**
	 * Builds the whole dialog; resource may be null, and mode chooses between the add and edit
	 * titles.
	 */
	public ResultPublisherReportSettingsDialog(Window parent, Project project, EditableResource resource, DialogMode mode) throws HeadlessException {
		super(parent, (mode==DialogMode.Add) ? GHMessages.ResultPublisherReportSettingsDialog_publishAdd : GHMessages.ResultPublisherReportSettingsDialog_publishEdit, OK_CANCEL, true);
		m_project = project;
		m_mode = mode;
				
		if(resource != null){
			m_tagDataStore = resource.getTagDataStore();
		}
		else{
			m_tagDataStore = new ProjectTagDataStore(m_project);
		}
		
		m_resource = resource;
		X_initUI();
		
		// pack sizes the dialog to its preferred height, the width is then fixed at 500 pixels,
		// and that size also becomes the minimum.
		pack();
		setSize(new Dimension(500, getSize().height));
		setMinimumSize(getSize());
		setLocationRelativeTo(parent);
	}
	
	private void X_initUI(){
		m_bannerPanel = X_buildBannerPanel();
		
		add(m_bannerPanel, BorderLayout.NORTH);
		add(X_createCenterPanel() , BorderLayout.CENTER);
		
		// JComboBox fires its action event even when index 0 is already selected, so this call
		// builds the first editor panel; it throws IllegalArgumentException if the project has no
		// publishers.
		m_publisherCB.setSelectedIndex(0);
	}
	
	private Component X_createCenterPanel() {
		m_publisherCB = new JComboBox(ResultPublisherUtils.getPublishers(m_project));
		m_publisherCB.setEditable(false);
		m_publisherCB.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				X_showPanel((ResultPublisherDefinition)m_publisherCB.getSelectedItem());				
			}
		});
		
		m_reportsCB = new JComboBox(X_fillReports());
		ReportListCellRenderer reportsCBRenderer = new ReportListCellRenderer();
		m_reportsCB.setRenderer(reportsCBRenderer);
		
		m_regListener = X_createRegistryListener();

		CustomReportsRegistry.getInstance().addCustomReportRegistryListener(
                m_regListener);
		
		// In Edit mode the publisher cannot change, so the editor loaded by setValue stays the one
		// shown.
		if (m_mode.equals(DialogMode.Edit)) {
			m_publisherCB.setEnabled(false);
		}
		
		m_reportsButton = X_createReportsButton();
		
		m_containerPanel = new JPanel(new BorderLayout());
		
		m_whenToPublishBG = new EnumButtonGroup<ResultPublisherReportSettings.WhenToPublish>();

		JRadioButton alwaysRB = new JRadioButton(GHMessages.ResultPublisherReportSettingsDialog_always);
		m_whenToPublishBG.add(alwaysRB, WhenToPublish.Always);
		
		JRadioButton onPassRB = new JRadioButton(GHMessages.ResultPublisherReportSettingsDialog_onPass);
		m_whenToPublishBG.add(onPassRB, WhenToPublish.OnPass);
		
		JRadioButton onFailRB = new JRadioButton(GHMessages.ResultPublisherReportSettingsDialog_onFail);
		m_whenToPublishBG.add(onFailRB, WhenToPublish.OnFail);
		
		m_whenToPublishBG.setSelection(WhenToPublish.Always);
		
		JPanel whatToPublish = X_createWhatToPublishPanel();
		
		JLabel wtpLabel = new JLabel(GHMessages.ResultPublisherReportSettingsDialog_whatToPublish);
		wtpLabel.setBorder(BorderFactory.createEmptyBorder(4,0,0,0));
		
		// Columns 1, 3 and 5 hold labels, the stretching field and the button, with 5-pixel gaps
		// between them; rows 1, 3, 5-7, 9 and 11 hold the publisher, report, three when-to-publish
		// buttons, what-to-publish panel and editor container, and the rows sized 5 are gaps.
		double[][] dim = { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5 }, 
				
				{ 5, TableLayout.PREFERRED, 5, 
				TableLayout.PREFERRED, 5, 
				TableLayout.PREFERRED, 
				TableLayout.PREFERRED, 
				TableLayout.PREFERRED, 5, 
				TableLayout.PREFERRED, 5,
				TableLayout.PREFERRED, 5} 
		};
	
		JPanel centerPanel = new JPanel(new TableLayout(dim));
		centerPanel.add(new JLabel(GHMessages.ResultPublisherReportSettingsDialog_resultPublisher), "1,1" ); //$NON-NLS-1$
		centerPanel.add(m_publisherCB, "3,1,5,1" ); //$NON-NLS-1$
		centerPanel.add(new JLabel(GHMessages.ResultPublisherReportSettingsDialog_customReport), "1,3" ); //$NON-NLS-1$
		centerPanel.add(m_reportsCB, "3,3" ); //$NON-NLS-1$
		centerPanel.add(m_reportsButton, "5,3" ); //$NON-NLS-1$
		centerPanel.add(new JLabel(GHMessages.ResultPublisherReportSettingsDialog_whenToPublish), "1,5" ); //$NON-NLS-1$
		centerPanel.add(alwaysRB, "3,5,5,5" ); //$NON-NLS-1$
		centerPanel.add(onPassRB, "3,6,5,6" ); //$NON-NLS-1$
		centerPanel.add(onFailRB, "3,7,5,7" ); //$NON-NLS-1$
		// Fills its cell horizontally and sits at the top, and the 4-pixel top border lines the
		// label up with the first radio button instead of centering it on the two-row panel.
		centerPanel.add(wtpLabel, "1,9,f,t" ); //$NON-NLS-1$
		centerPanel.add(whatToPublish, "3,9,5,9" ); //$NON-NLS-1$
		centerPanel.add(m_containerPanel, "1,11,5,11" ); //$NON-NLS-1$
		
		return centerPanel;
	}

	/**
	 * Builds the Live/Historical radio pair and the history combo, and stores the group and combo
	 * in fields that validation, getValue and setValue read.
	 */
	private JPanel X_createWhatToPublishPanel() {
		double[][] dim = { { TableLayout.PREFERRED, 5, TableLayout.FILL },
						   { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
	
		JPanel panel = new JPanel(new TableLayout(dim));
		
		ActionListener listener = X_createWhatToPublishListener();
		
		m_whatToPublishBG = new EnumButtonGroup<WhatToPublish> ();
		
		JRadioButton liveRB = new JRadioButton(GHMessages.ResultPublisherReportSettingsDialog_liveData);
		liveRB.addActionListener(listener);
		m_whatToPublishBG.add(liveRB, WhatToPublish.Live);
		
		JRadioButton historicalRB = new JRadioButton(GHMessages.ResultPublisherReportSettingsDialog_historicalData);
		historicalRB.addActionListener(listener);
		m_whatToPublishBG.add(historicalRB, WhatToPublish.Historical);
		
		m_whatToPublishBG.setSelection(WhatToPublish.Live);
		
		// Disabled at first because Live is the default; the shared listener enables it when
		// Historical is chosen.
		m_historicalCB = new JComboBox(X_createHistoricalModel());
		m_historicalCB.setMaximumRowCount(10);
		m_historicalCB.setEnabled(false);
		
		// A single item showing the load-failure message means history could not be read, so
		// Historical cannot be chosen.
		if (m_historicalCB.getModel().getSize() == 1
				&& m_historicalCB.getModel().getElementAt(0).toString().equalsIgnoreCase(GHMessages.ResultPublisherReportSettingsDialog_5)) {
			historicalRB.setEnabled(false);
		}
		
		panel.add(liveRB, "0,0"); //$NON-NLS-1$
		panel.add(historicalRB, "0,2"); //$NON-NLS-1$
		panel.add(m_historicalCB, "2,2"); //$NON-NLS-1$
		
		return panel;
	}

	private ActionListener X_createWhatToPublishListener() {
		return new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Both radio buttons share this listener, so the combo is enabled exactly when
				// Historical is selected.
				m_historicalCB.setEnabled(m_whatToPublishBG.getSelection() != WhatToPublish.Live);
			}
		};
	}

	/**
	 * The model starts with a default entry of id -1, followed by the stored runs of the resource
	 * when it is a test suite or performance test; any other resource type, or null, adds nothing.
	 * On any exception, only a single failure entry with id -1 is left, which the panel and
	 * setValue detect.
	 */
	private ComboBoxModel X_createHistoricalModel() {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
        
        model.addElement(new SimpleHistoryItem(GHMessages.ResultPublisherReportSettingsDialog_4, -1L));

		// Pool parameters and connection factory both come from the project, so history is read
		// from the project's results database.
		DbConnectionPool pool = new DbConnectionPool(m_project.getProjectDefinition()
                .getDatabaseConnectionPoolParameters(),
                new ProjectDBConnectionFactory(m_project));

        Connection conn = null;

        try
        {
            conn = pool.getConnection();
            
            List<SimpleHistoryItem> items;
            
            if(m_resource instanceof TestSuiteResource) {
            	items = AbstractResultsReader.getSimpleSuiteHistory(conn, m_resource.getID(), m_project);
            }
            else if(m_resource instanceof PerformanceTestResource) {
            	items = AbstractResultsReader.getSimplePerformanceTestHistory(conn, m_resource.getID(), m_project);
            }
            else {
            	// A null resource also lands here, since instanceof is false for null.
            	items = Collections.emptyList();
            }
            
            for (SimpleHistoryItem item : items) {
            	model.addElement(item);
			}
            
            return model;
        }
        catch (Exception e) {
        	
        	Logger.getLogger(getClass().getName()).log(Level.SEVERE, GHMessages.ResultPublisherReportSettingsDialog_5, e);
        	
        	// Drops the default entry as well, so the failure item is alone and the size-1 checks
        	// elsewhere match it.
        	model.removeAllElements();
        	        	
        	SimpleHistoryItem item = new SimpleHistoryItem(GHMessages.ResultPublisherReportSettingsDialog_5, -1L);
        	
        	model.addElement(item);
        	
        	return model;
        }
        finally {
        	// conn stays null when getConnection itself threw, so only a connection actually
        	// obtained is released.
        	if (conn != null) {
        		pool.releaseConnection(conn);
        	}
        }
	}
	
	/**
	 * Copies every registered report except the one skipped below, in registry order; when nothing
	 * is left, for example a registry holding only that skipped report, the model gets the one
	 * NO_REPORTS_EXIST string so the combo is never empty.
	 */
	private ComboBoxModel X_fillReports(){
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		
		Iterator<CustomReportSettings> iter = CustomReportsRegistry.getInstance().getAllReports().iterator();
		
		while (iter.hasNext()) {
			CustomReportSettings settings = iter.next();
			// skip the built-in internal report
			if (!settings.getId().equals("954B6AE1-0CBB-4B33-9FF8-A3E426B4AFA2")) { //$NON-NLS-1$
				model.addElement(settings);
			}
		}
				
		if (model.getSize() < 1){
			model.addElement(NO_REPORTS_EXIST);
		}
		
		return model;
	}
	
	private JButton X_createReportsButton() {
		JButton button = new JButton(GHMessages.ResultPublisherReportSettingsDialog_manageCustomReports);
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				X_showReportsManager();
			}
		});
		
		return button;
	}

	private BannerPanel X_buildBannerPanel() {
		return createBannerPannel();
	}
	
	/**
	 * Static and package-private, so the same banner can be built without a dialog instance.
	 */
	static BannerPanel createBannerPannel() {
		BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.title(GHMessages.ResultPublisherReportSettingsDialog_resultPublisherSetting);
		b.text(GHMessages.ResultPublisherReportSettingsDialog_configureResultPublisherSetting);
		b.iconPath(ICON_PATH);
		
		return b.build();
	}
	
	/**
	 * Sets the banner subtitle and the container's titled border, then builds a new editor from
	 * the publisher. The old editor is removed first because adding to CENTER would otherwise
	 * leave it a child of the container; revalidate lays out the new one.
	 */
	private void X_showPanel(ResultPublisherDefinition publisher) {
		m_bannerPanel.setSubtitle(publisher.getDescription());
		
		m_containerPanel.setBorder(BorderFactory.createTitledBorder(MessageFormat.format(GHMessages.ResultPublisherReportSettingsDialog_setting, publisher.getSettings().getType().getDisplayName())));
		if(m_editorPanel != null){
			m_containerPanel.remove(m_editorPanel);	
		}
		
		m_editorPanel = publisher.getReportSettingsEditor(publisher, m_project, m_resource, m_tagDataStore);
		m_containerPanel.add(m_editorPanel, BorderLayout.CENTER);
		m_containerPanel.revalidate();
	}
	
	/**
	 * Opens the reports manager on the selected report, or on none when the placeholder string is
	 * selected; changes made there come back through the registry listener.
	 */
	protected void X_showReportsManager() {
		
		Object o = m_reportsCB.getSelectedItem();

		CustomReportSettings settings = null;
		
		if (o != null && o instanceof CustomReportSettings){
			settings = (CustomReportSettings) o;
		}
		
		new CustomReportsManagerDialog(this, m_project, m_tagDataStore, settings).setVisible(true);
	}
	
	@Override
	protected void onOK(){
		if (X_validateInput()){
			super.onOK();
		}
	}
	
	/**
	 * Checks the historical selection first, then the editor's own rules, showing a GHException's
	 * message in an error box; returns true only when both checks pass.
	 */
	private boolean X_validateInput(){
		
		if (m_whatToPublishBG.getSelection() == WhatToPublish.Historical && m_historicalCB.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, GHMessages.ResultPublisherReportSettingsDialog_youMustSpecifyAResult, GHMessages.ResultPublisherReportSettingsDialog_validationErr1,
                    JOptionPane.ERROR_MESSAGE);
            return false;
		}
		
		try {
			m_editorPanel.validateInput();	
			return true;
		} catch (GHException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), GHMessages.ResultPublisherReportSettingsDialog_validationErr2, JOptionPane.ERROR_MESSAGE);
		}
			
		return false;
	}
	
	/**
	 * Creates fresh settings from the selected publisher, fills in the report id (null when the
	 * placeholder is selected), the when and what choices and, for Historical only, the run id,
	 * then lets the editor apply its fields last. Returns null when no publisher is selected.
	 */
	public ResultPublisherReportSettings getValue(){
		
		ResultPublisherDefinition publisher = ((ResultPublisherDefinition)m_publisherCB.getSelectedItem());
		if (publisher != null){		
			ResultPublisherReportSettings settings = publisher.createReportSettings();
			settings.setResultPublisherDefinition(publisher);
			settings.setReportId(X_getSelectedReport());
			settings.setWhenToPublish(m_whenToPublishBG.getSelection());
			settings.setWhatToPublish(m_whatToPublishBG.getSelection());
			
			if (m_whatToPublishBG.getSelection() == WhatToPublish.Historical) {
				SimpleHistoryItem item = (SimpleHistoryItem) m_historicalCB.getSelectedItem();
				if (item == null) {
					throw new IllegalArgumentException(GHMessages.ResultPublisherReportSettingsDialog_whatToPublishSetToHistorical);
				}
				
				settings.setHistoricalExecutionId(item.getId());
			}
							
			m_editorPanel.applyTo(settings);
						
			return settings;
		}
		
		return null;
	}

	private String X_getSelectedReport() {
		
		Object o = m_reportsCB.getSelectedItem();
		if (o instanceof CustomReportSettings){
			return ((CustomReportSettings)o).getId();
		}
		
		return null;
	}
	
	/**
	 * Selects the publisher first because that fires the combo listener, which replaces
	 * m_editorPanel; the editor's setValue at the end therefore reaches the editor matching the
	 * saved definition.
	 */
	public void setValue(ResultPublisherReportSettings reportSettings) {
		X_setSelectedDefinition(reportSettings.getResultPublisherDefinition());
		m_whenToPublishBG.setSelection(reportSettings.getWhenToPublish());
		m_whatToPublishBG.setSelection(reportSettings.getWhatToPublish());
		
		if (reportSettings.getWhatToPublish() == WhatToPublish.Historical) {
			m_historicalCB.setEnabled(true);
			// Runs are matched by id; when none matches, the combo keeps its current item.
			if (reportSettings.getHistoricalExecutionId() != null) {
				for (int i = 0; i < m_historicalCB.getModel().getSize(); i++) {
					SimpleHistoryItem item = (SimpleHistoryItem) m_historicalCB.getModel().getElementAt(i);
					if (item.getId().equals(reportSettings.getHistoricalExecutionId())) {
						m_historicalCB.setSelectedItem(item);
						break;
					}
				}
			}
		}
		
		// When history could not be loaded, a saved Historical choice is forced back to Live with
		// the combo disabled.
		if (m_historicalCB.getModel().getSize() == 1
				&& m_historicalCB.getModel().getElementAt(0).toString().equalsIgnoreCase(GHMessages.ResultPublisherReportSettingsDialog_5)) {
			m_whatToPublishBG.setSelection(WhatToPublish.Live);
			m_historicalCB.setEnabled(false);
		}
		
		X_setSelectedReport(reportSettings.getReportId());
		m_editorPanel.setValue(reportSettings);
	}
	
	/**
	 * A null id selects the first item; an id found among the reports selects that one; an id no
	 * longer registered, such as a deleted report, shows a message and falls back to index 0,
	 * which may be the placeholder.
	 */
	private void X_setSelectedReport(String reportId){
		
		if (reportId == null){
			m_reportsCB.setSelectedIndex(0);
			return;
		}
		
		ComboBoxModel model = m_reportsCB.getModel();
		for (int i = 0; i < model.getSize(); i++){
			Object o = model.getElementAt(i);
			if (o instanceof CustomReportSettings){
				if (((CustomReportSettings)o).getId().equals(reportId)){
					m_reportsCB.setSelectedIndex(i);
					return;
				}
			}
		}
		
		// if not found then select the first one and alert the user
		JOptionPane.showMessageDialog(this, GHMessages.ResultPublisherReportSettingsDialog_selectedCustomReport);
		
		m_reportsCB.setSelectedIndex(0);
	}
	
	/**
	 * Matches on the settings name rather than object identity; when no name matches, the
	 * selection and editor are left unchanged.
	 */
	private void X_setSelectedDefinition(ResultPublisherDefinition definition) {
		
		for (int i = 0; i < m_publisherCB.getItemCount(); i++) {
			ResultPublisherDefinition def = (ResultPublisherDefinition) m_publisherCB.getItemAt(i);
			
			if (def.getSettings().getName().equals(definition.getSettings().getName())) {
				m_publisherCB.setSelectedIndex(i);
				
				return;
			}
		}
	}
	
	/**
	 * Shows each report by name with its technical description as tooltip instead of the item's
	 * toString.
	 */
	private class ReportListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = -7988755636849452603L;


		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			if (value instanceof CustomReportSettings) {
				CustomReportSettings settings = (CustomReportSettings) value;
				setText(settings.getName());
				setToolTipText(settings.getTechnicalDescription());
			}
			
			// Index -1 is the combo's closed display area; the combo's own tooltip follows the
			// selected value and is cleared for the placeholder.
			if ((isSelected || index==-1)) {
				Object selectedValue = list.getSelectedValue();
				
				if (selectedValue instanceof CustomReportSettings) {
					String technicalDescription = ((CustomReportSettings) selectedValue).getTechnicalDescription();
					m_reportsCB.setToolTipText(technicalDescription);
				}
				else {
					m_reportsCB.setToolTipText(null);
				}
			}
			
			return c;
		}

	}

	/**
	 * Rebuilds the report model whenever a report is added or removed, keeping the user's
	 * selection where it still exists.
	 */
	private CustomReportRegistryListener X_createRegistryListener() {
		return new CustomReportRegistryListener() {
			
			@Override
			public void reportRemoved(CustomReportSettings removedReport) {
                            // preserve the selection
                            Object selected = m_reportsCB.getSelectedItem();

                            // If the removed report was selected it is not in the new model; a
                            // non-editable JComboBox rejects that item, and the new model's first
                            // entry stays selected.
                            m_reportsCB.setModel(X_fillReports());

                            m_reportsCB.setSelectedItem(selected);
			}
			
			@Override
			public void reportChanged(CustomReportSettings settings) {
				// nothing to do
			}
			
			@Override
			public void reportAdded(CustomReportSettings addedReport) {
				// set new model
				Object selected = m_reportsCB.getSelectedItem();
				m_reportsCB.setModel(X_fillReports());
				// and preserve the selection
				if (selected != null && selected instanceof CustomReportSettings) {
					X_selectReportById( ((CustomReportSettings)selected).getId());
				}
				else {
					// Reached when nothing or the placeholder was selected, so the new report
					// becomes the selection.
					m_reportsCB.setSelectedItem(addedReport);
				}
			}
		};
	}
	
	/**
	 * Casts every item, so it is only called after a report was added, when the rebuilt model has
	 * no placeholder string; without a match the selection stays as it is.
	 */
	protected void X_selectReportById(String id) {
		for (int i = 0; i < m_reportsCB.getItemCount(); i++) {
			CustomReportSettings settings = (CustomReportSettings) m_reportsCB.getItemAt(i);
			
			if (id.equals(settings.getId())) {
				m_reportsCB.setSelectedIndex(i);
				return;
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		m_editorPanel.dispose();
		CustomReportsRegistry.getInstance().removeCustomReportRegistryListener(m_regListener);
	}
	
}
