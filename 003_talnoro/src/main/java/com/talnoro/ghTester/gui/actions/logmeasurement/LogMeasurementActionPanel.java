/*
 * Swing panel that edits a LogMeasurementProperties value through a counters table, an attributes
 * table, sampling options and a timestamp choice. The constructor asks the project's database for
 * how many counters, string counters and attributes it supports and passes those limits to the
 * tables, then builds the components and wires their listeners, in that order. setValue loads a
 * properties object into the components and getValue builds a fresh one from them. Edits to the
 * tables, the time combo, the current-time box and the sampling panel notify registered listeners.
 * The sampling panel is enabled only while no counter has the string type, and the counter table's
 * min/max columns are shown only while sampling is both enabled and checked.
 */
package com.talnoro.ghTester.gui.actions.logmeasurement;

import com.talnoro.ghTester.gui.DoubleTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.db.LogMeasurementDbUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghviewer.plugins.logvalue.LogMeasurementMetaData;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagComboBoxPanel;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.genericGUI.ToggleButtonEnablingMediator;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class LogMeasurementActionPanel extends JPanel 
{
	private final TagDataStore				m_store;

	private CounterEntryTable				m_countersTable;
	private EntryTable<Entry>				m_attributeTable;
	

	private JCheckBox						m_useCurrentTimeCheck;
	private final SamplingPanel				m_samplingPanel			= new SamplingPanel();
	private final List<LogMeasurementPanelListener> m_listeners			= new ArrayList<LogMeasurementPanelListener>();

	private TagComboBoxPanel				m_userDefinedTimeCombo;
	
	/**
	 * Each limit stays -1 when the metadata cannot be read, and that value is handed to the table
	 * constructors unchanged.
	 */
	private int m_counters = -1;
	private int m_stringCounters = -1;
	private int m_attributes = -1;

	public LogMeasurementActionPanel(TagDataStore store, Project project)
	{
		m_store = store;
		// Both start as null so the finally block releases a connection only if one was actually
		// obtained.
		Connection con = null;
		DbConnectionPool dbConPool = null;
		try{
			dbConPool = project.getDbConnectionPool();
			con = dbConPool.getConnection();
			LogMeasurementMetaData metaData = LogMeasurementDbUtils.getLogMeasurementMetaData(con);
			m_counters = metaData.getDbSupportedCounters();
			m_stringCounters = metaData.getDbSupportedStringCounters();
			m_attributes = metaData.getDbSupportedAttributes();
		}catch(SQLException se){
			m_counters = -1;
			m_attributes = -1;
			m_stringCounters = -1;
		}catch(GHException e){
			m_counters = -1;
			m_attributes = -1;
			m_stringCounters = -1;
		}finally{
			if (con != null&& dbConPool != null){
				dbConPool.releaseConnection(con);
			}
		}

		// Must run before X_setListeners, which dereferences the tables, combo and check box
		// created here.
		X_buildPanel();
		X_setListeners();
	}

	public LogMeasurementActionPanel(TagDataStore store, Project project, LogMeasurementProperties value)
	{
		// No listener can be registered yet, so the table changes made by setValue notify nobody.
		this(store, project);
		setValue(value);
	}
	
	/**
	 * value must not be null; its lists are handed straight to the tables.
	 */
	public void setValue(LogMeasurementProperties value)
	{
		m_countersTable.setEntryList(value.getCounterEntryList());
		m_attributeTable.setEntryList(value.getAttributeEntryList());
		m_useCurrentTimeCheck.setSelected(value.isUseCurrentTime());

		String tagRef = value.getUserDefinedTime();
		String tagName = null;
		// Strips a %%name%% wrapper, e.g. "%%startTime%%" becomes "startTime". The length check
		// needs at least one character between the markers, so "%%%%" is passed through unchanged.
		if (tagRef != null && tagRef.length()>4 && tagRef.startsWith("%%") && tagRef.endsWith("%%")){
			tagName = tagRef.substring(2, tagRef.length()-2);
		}else{
			// A null reference or a bare tag name goes to the combo as is.
			tagName = tagRef;
		}
		
		m_userDefinedTimeCombo.setSelectedTag(tagName);
		
		m_samplingPanel.setUseSampling(value.isUseSampling());
		m_samplingPanel.setSamplePeriod(value.getSamplePeriod());
		
		// set enable disabled
		X_setSamplingEnabledState();
		X_setShowMinAndMaxColumnVisibility();
	}
	
	/**
	 * Returns a new object on each call and never mutates the value passed to setValue.
	 */
	public LogMeasurementProperties getValue()
	{
		LogMeasurementProperties newValue = new LogMeasurementProperties();
		newValue.setCounterEntryList(m_countersTable.getEntryList());
		newValue.setAttributeEntryList(m_attributeTable.getEntryList());
		newValue.setUseCurrentTime(m_useCurrentTimeCheck.isSelected());
		newValue.setUseSampling(m_samplingPanel.isUseSampling());
		newValue.setSamplePeriod(m_samplingPanel.getSamplePeriod());
		String tagName = m_userDefinedTimeCombo.getSelectedTag();
		// A blank selection leaves the property's default; otherwise the name is wrapped, e.g. "t"
		// becomes "%%t%%", the inverse of setValue. The tag is stored even when the current-time
		// box is checked.
		if (tagName != null && !tagName.trim().equals("")){
			newValue.setUserDefinedTime("%%" + tagName + "%%");
		}
		return newValue;
	}
	
	public void addListener(LogMeasurementPanelListener l)
	{
		// Duplicates, judged by equals, are ignored, so a listener is notified once per change.
		if (!m_listeners.contains(l))
		{
			m_listeners.add(l);
		}
	}
	
	public void removeListener(LogMeasurementPanelListener l)
	{
		// Removing a listener that was never added does nothing.
		m_listeners.remove(l);
	}
	
	public void dispose()
	{
		// Stopping an active cell edit commits typed text into the table model so a following
		// getValue sees it.
		if (m_countersTable.isEditing() ) m_countersTable.getCellEditor().stopCellEditing();
		if (m_attributeTable.isEditing() ) m_attributeTable.getCellEditor().stopCellEditing();
	}

		private void X_firePanelValueChanged()
		{
			// The list is iterated directly, so a listener must not add or remove listeners from
			// inside valueChanged.
			for (LogMeasurementPanelListener l : m_listeners)
			{
				l.valueChanged();
			}
		}
		
		private void X_setListeners()
		{
			// Any counter change can add or remove a string-typed row, so sampling enablement and
			// the min/max columns are recomputed after listeners are told.
			m_countersTable.getModel().addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) 
				{
					X_firePanelValueChanged();
					X_setSamplingEnabledState();
					X_setShowMinAndMaxColumnVisibility();
				}
			});
			m_attributeTable.getModel().addTableModelListener(new TableModelListener() {

				public void tableChanged(TableModelEvent e)
				{
					X_firePanelValueChanged();
				}
				
			});
			
			m_userDefinedTimeCombo.getComboBox().addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					X_firePanelValueChanged();
				}
			});
			m_useCurrentTimeCheck.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					// The combo is usable only while the current time is not used, matching the
					// initial state of checked box and disabled combo.
					m_userDefinedTimeCombo.setEnabled(e.getStateChange() != ItemEvent.SELECTED);
					X_firePanelValueChanged();
				}
			});
			EditNotifier.create(new EditNotifier.OnEditHandler() {						
				@Override
				public void onEdit() {
					X_firePanelValueChanged();					
				}
			}, m_samplingPanel);
			
			// Toggling the sampling check box shows or hides the min/max columns.
			m_samplingPanel.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					X_setShowMinAndMaxColumnVisibility();
				}
			});
		}
		
		private void X_setShowMinAndMaxColumnVisibility()
		{
			// Both conditions are needed: if a string counter disables the panel, the columns stay
			// hidden even with the box still checked.
			boolean visible = m_samplingPanel.isEnabled() && m_samplingPanel.isUseSampling();
			m_countersTable.setShowMinAndMax(visible);
		}
		
		private void X_buildPanel()
		{
			// One filling column; the counters and attributes panels split the free height between
			// 5-pixel gaps, and the timestamp panel takes its preferred height. Constraints such
			// as "0,2" mean column 0, row 2.
			setLayout(new TableLayout(new double[][] {				{ TableLayout.FILL },
																	{ TableLayout.FILL, 5, TableLayout.FILL, 5, TableLayout.PREFERRED} }));
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			add(X_createCountersPanel(), "0,0");
			add(X_createAttributesPanel(), "0,2");
			add(X_createTimestampPanel(), "0,4");
		}
		
		private JPanel X_createCountersPanel()
		{
			// Relies on m_counters and m_stringCounters already being set by the constructor.
			m_countersTable = new CounterEntryTable(new CounterEntryTableModel(), m_counters, m_stringCounters, m_store, GHMessages.LogMeasurementActionPanel_counterName, GHMessages.LogMeasurementActionPanel_counterValue);
			JPanel countersPanel = new JPanel();
			countersPanel.setLayout(new TableLayout(new double[][] {	{ TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
																		{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED } }));
			countersPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(GHMessages.LogMeasurementActionPanel_counter), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			
			// "0,0,4,0" spans columns 0 to 4 of row 0; the filling column 0 pushes the buttons on
			// row 6 to the right.
			countersPanel.add(m_samplingPanel, "0,0,4,0");
			
			countersPanel.add(new JLabel(GHMessages.LogMeasurementActionPanel_addTheData), "0,2,4,2");
			countersPanel.add(new JScrollPane(m_countersTable), "0,4,4,4");
			
			countersPanel.add(new JButton(new AddAction<CounterEntry>(m_countersTable)), "2,6");
			countersPanel.add(new JButton(new DeleteAction<CounterEntry>(m_countersTable)), "4,6");
			return countersPanel;
		}
		
		private void X_setSamplingEnabledState()
		{
			boolean enable = true;
			// One string-typed entry is enough to disable sampling, so the loop stops at the
			// first.
			for (CounterEntry entry: m_countersTable.getEntryList()) { 
				if (entry.getType().equals(CounterEntry.STRING_TYPE)){
					enable=false;
					break;
				}
			}
			m_samplingPanel.setEnabled(enable);
		}
		
		private JPanel X_createAttributesPanel()
		{
			m_attributeTable = new EntryTable<Entry>(new EntryTableModel<Entry>(new EntryTableModel.EntryFactory<Entry>()
			{
				public Entry createEntry()
				{
					// Each added attribute row starts with an empty name and value.
					return new Entry("", "");
				}
			}), m_attributes, m_store, GHMessages.LogMeasurementActionPanel_attributeName, GHMessages.LogMeasurementActionPanel_attributeValue);
			
			JPanel attributesPanel = new JPanel();
			attributesPanel.setLayout(new TableLayout(new double[][] {
																		{ TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
																		{ TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED } }));
			attributesPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(GHMessages.LogMeasurementActionPanel_attribute), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			attributesPanel.add(new JLabel(GHMessages.LogMeasurementActionPanel_defineTheSet), "0,0,4,0");
			attributesPanel.add(new JScrollPane(m_attributeTable), "0,2,4,2");
			
			attributesPanel.add(new JButton(new AddAction<Entry>(m_attributeTable)), "2,4");
			attributesPanel.add(new JButton(new DeleteAction<Entry>(m_attributeTable)), "4,4");
			
			return attributesPanel;
		}
		
		private JPanel X_createTimestampPanel()
		{
			JPanel timeStampPanel = new JPanel();
			timeStampPanel.setLayout(new TableLayout(new double[][]{
					{TableLayout.PREFERRED, 5, TableLayout.FILL},
					{TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
			timeStampPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(GHMessages.LogMeasurementActionPanel_utcTimestamp), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			
			m_userDefinedTimeCombo = new TagComboBoxPanel(m_store);
			// Starts disabled because the current-time box below starts checked.
			m_userDefinedTimeCombo.setEnabled(false);
			m_useCurrentTimeCheck = new JCheckBox(GHMessages.LogMeasurementActionPanel_useCurrent);
			m_useCurrentTimeCheck.setSelected(true);
			
			timeStampPanel.add(m_useCurrentTimeCheck, "0,0");
			timeStampPanel.add(new JLabel(GHMessages.LogMeasurementActionPanel_defineCustomTimestamp), "0,2");
			timeStampPanel.add(m_userDefinedTimeCombo, "2,2");
			return timeStampPanel;
		}
		
		/**
		 * Generic over the entry type so the same action serves both the counter and the attribute
		 * table.
		 */
		private class AddAction<T extends Entry> extends AbstractAction
		{
			private final EntryTable<T>	m_table;
			
			public AddAction(EntryTable<T> table)
			{
				super(GHMessages.LogMeasurementActionPanel_add);
				m_table = table;
			}
			
			public void actionPerformed(ActionEvent e)
			{
				m_table.addEntry();
			}
		}
		
		private class DeleteAction<T extends Entry> extends AbstractAction
		{
			private final EntryTable<T>	m_table;
			
			public DeleteAction(EntryTable<T> table)
			{
				super(GHMessages.LogMeasurementActionPanel_delete);
				m_table = table;
				
				// Disabled until a row is selected; getSelectedRow returns -1 when none is, which
				// disables it again.
				setEnabled(false);
				m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
				{
					public void valueChanged(ListSelectionEvent e)
					{
						setEnabled(m_table.getSelectedRow() != -1);
					}
				});
			}
			
			public void actionPerformed(ActionEvent e)
			{
				m_table.deleteSeletedEntry();
			}
		}
		
		/**
		 * Holds the use-sampling check box and the sampling period field; its enabled state and
		 * the check box decide whether the period can be edited.
		 */
		private static class SamplingPanel extends JPanel {
					
					JTextField m_jtfPeriod = DoubleTextField.createUnsignedNonZero();
					private final JCheckBox m_jcbUseSampling;
					
					private SamplingPanel(){
						m_jtfPeriod.setColumns(10);
						// The 40-pixel first column indents the period label under the check box,
						// which spans columns 0 to 3; rows 0 and 2 have zero height.
						this.setLayout(new TableLayout(new double[]{40, TableLayout.PREFERRED, 5, TableLayout.FILL, 5}, 
								new double[]{0, TableLayout.PREFERRED, 0, TableLayout.PREFERRED, 5}));
						m_jcbUseSampling = new JCheckBox(GHMessages.LogMeasurementActionPanel_useSampling);
						this.add(m_jcbUseSampling, "0,1,3,1");
						JLabel jlPeriod = new JLabel(GHMessages.LogMeasurementActionPanel_samplingPeriod);
						this.add(jlPeriod, "1,3");
						this.add(m_jtfPeriod, "3,3");
						// The period label and field are registered with a mediator driven by the
						// check box.
						ToggleButtonEnablingMediator tmem = ToggleButtonEnablingMediator.createANDMediator();
						tmem.addButton(m_jcbUseSampling);
						tmem.addComponent(jlPeriod);
						tmem.addComponent(m_jtfPeriod);
					}
					
					@Override
					public void setEnabled(boolean flag) {
						m_jcbUseSampling.setEnabled(flag);
						if(flag && m_jcbUseSampling.isSelected()){
							m_jtfPeriod.setEnabled(true);
						}else{
							m_jtfPeriod.setEnabled(false);
						}
						String tooltip = GHMessages.LogMeasurementActionPanel_whenSampling;
						if (!flag){
							tooltip = GHMessages.LogMeasurementActionPanel_samplingCannotBeUsed;
						}
				        setToolTipText(tooltip);
				        m_jcbUseSampling.setToolTipText(tooltip);
						super.setEnabled(flag);
					}
					
					/**
					 * Returns the raw text, unparsed, and possibly blank.
					 */
					public String getSamplePeriod(){
						return m_jtfPeriod.getText();
					}
					
					public void setSamplePeriod(String period){
						m_jtfPeriod.setText(period);
					}
					
					public boolean isUseSampling(){
						return m_jcbUseSampling.isSelected();
					}
					
					public void setUseSampling(boolean flag){
						m_jcbUseSampling.setSelected(flag);
					}
					
					/**
					 * Listens to the check box only, not to edits of the period field.
					 */
					public void addItemListener(ItemListener il){
						m_jcbUseSampling.addItemListener(il);
					}
				}
}
