/*
 * Builds the read-only overview of a recorded JDBC event: the SQL text, affected-row count, input
 * and output parameter trees and learn report, each in its own sub-panel. The constructor stores
 * the event and viewer and then calls the subclass's buildPanel, which picks the build methods to
 * run and places the sub-panels they fill. Sub-panels and text fields are created lazily by their
 * getters, so they exist even though buildPanel runs during construction. Each build method clears
 * its sub-panel first, so it can be run again. Data comes from the event's description, its masked
 * message body and its JDBC result properties.
 */
package com.talnoro.ghTester.recordingstudio.ui.eventview.jdbc;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditorFrame;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeValidateRenderer;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SimpleMessageTreeView;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.typemapping.JavaTypeMapper;
import com.talnoro.a3.a3utils.typemapping.Mapping;
import com.talnoro.eventmonitor.JDBCResultProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.eventview.MessageViewer;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceExpansionLevel;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.greenhat.vie.comms.proxy.Proxy;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

/**
 * Subclasses implement buildPanel to choose which sections to show and where.
 */
abstract class AbstractOverviewPanel extends JPanel {

	/**
	 * Sub-panels stay null until first requested through their getters.
	 */
	private JPanel jpBasicInfo;
	private JPanel jpLearnReportInfo;
	private JPanel jpUpdateCount;
	private JPanel jpParameters;
	
	/**
	 * Supplies the expansion level used for the parameter trees.
	 */
	private final MessageViewer m_messageViewer;
	
	private JTextField m_jtfSQLStatement;
	private JTextField m_jtfLearnReport;
	private JTextField m_jtfUpdateCount;
	
	private final RecordingStudioEvent m_event;
	
	private static final String SQL_STATEMENT = GHMessages.AbstractOverviewPanel_sqlStatement;
	private static final String AFFECTED_ROWS = GHMessages.AbstractOverviewPanel_affectedRows;
	private static final String INPUT_PARAMETERS = GHMessages.AbstractOverviewPanel_inputParameters;
	private static final String OUTPUT_PARAMETERS = GHMessages.AbstractOverviewPanel_outputParameters;
	private static final String LEARN_REPORT = GHMessages.AbstractOverviewPanel_learnreport;
	
	public AbstractOverviewPanel (RecordingStudioEvent event, MessageViewer messageViewer) {
		
		// Both fields must be set before buildPanel, because the build methods read the event and
		// the viewer; subclass instance fields are not yet initialized during this call.
		m_event = event;
		m_messageViewer = messageViewer;
		
		buildPanel();
		
	}
	
	/**
	 * Called once, from the constructor; implementations lay out this panel and add the sub-panels
	 * returned by the getters.
	 */
	abstract void buildPanel ();
	
	/**
	 * Shows the event description as the SQL statement in a one-row label/field grid; the tooltip
	 * repeats the text so a long statement can be read on hover.
	 */
	public void buildBasicInfoPanel () {
		
		JPanel panel = getJpBasicInfo();
		
		// Clearing first keeps a repeated call from adding a second label and field.
		panel.removeAll();
		
		TableLayout layout = new TableLayout(new double[][]
                                              {{TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
                                               {TableLayoutConstants.PREFERRED}});

		
		layout.setHGap(10);
		layout.setVGap(5);
		
		panel.setLayout(layout);
		
		panel.add(new JLabel(SQL_STATEMENT), "0,0");
		panel.add(getJtfSQLStatement(), "1,0");
		
		getJtfSQLStatement().setText(m_event.getDescription());
		getJtfSQLStatement().setToolTipText(m_event.getDescription());
	}
	
	/**
	 * Same label/field grid as the SQL statement, filled from getLearnReport.
	 */
	public void buildLearnReportPanel () {

		JPanel panel = getJpLearnReportInfo();
		
		panel.removeAll();
		
		TableLayout layout = new TableLayout(new double[][]
                                             {{TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
                                              {TableLayoutConstants.PREFERRED}});

		
		layout.setHGap(10);
		layout.setVGap(5);
		
		panel.setLayout(layout);
		
		panel.add(new JLabel(LEARN_REPORT), "0,0");
		panel.add(getJtfLearnReport(), "1,0");
		
		String report = getLearnReport();
		
		getJtfLearnReport().setText(report);
		getJtfLearnReport().setToolTipText(report);

	}
	
	/**
	 * Looks up the child named "Learn Report" in the masked message body and returns its
	 * expression; a missing node or a null expression gives "", so the field is left blank.
	 */
	protected String getLearnReport () {
		MessageFieldNode reportNode = MessageFieldNodes.getChildByName(m_event.getMaskedA3MsgNode().getBody(), "Learn Report");
		if (reportNode == null) {
			return "";
		}
		String report = reportNode.getExpression();
		if (report == null) {
			return "";
		}
		
		return report;
	}
	
	/**
	 * Shows the update count from the result properties as decimal text, e.g. 3 affected rows give
	 * "3".
	 */
	public void buildUpdateCountPanel () {
		
		JPanel panel = getJpUpdateCount();
		
		panel.removeAll();
		
		TableLayout layout = new TableLayout(new double[][]
                                              {{TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
                                               {TableLayoutConstants.PREFERRED}});

		
		layout.setHGap(10);
		layout.setVGap(5);
		
		panel.setLayout(layout);
		
		panel.add(new JLabel(AFFECTED_ROWS), "0,0");
		panel.add(getJtfUpdateCount(), "1,0");
		
		getJtfUpdateCount().setText(Integer.toString(getResultProperties().getUpdateCount()));
		
	}
	
	
	/**
	 * Sorts the result parameters into input and output trees on a 2-column, 4-row grid: input
	 * label in row 0 with its tree spanning both columns in row 1, output label in row 2 with its
	 * tree in row 3. A group with no parameters adds nothing, leaving its rows empty.
	 */
	public void buildParametersPanel () {
		
		JPanel panel = getJpParameters();
		
		panel.removeAll();
		
		TableLayout layout = new TableLayout(new double[][]
                                             {{TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
                                              {TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED}});

		
		layout.setHGap(10);
		layout.setVGap(5);
		
		panel.setLayout(layout);
		
		List<Proxy.ParameterInfo> parameters = getResultProperties().getParameters();
		
		// Message-typed roots collect the parameter nodes; their names double as the section
		// labels.
		MessageFieldNode inParamTreeNode = MessageFieldNodes.create(INPUT_PARAMETERS, NativeTypes.MESSAGE.getInstance());
		MessageFieldNode outParamTreeNode = MessageFieldNodes.create(OUTPUT_PARAMETERS, NativeTypes.MESSAGE.getInstance());
		
		for (Proxy.ParameterInfo parameter : parameters) {
			String name = ""; 
			
			// Indexed parameters get the index as a prefix, e.g. index 2 and name "id" give "[2]
			// id".
			if (parameter.hasIndex()) {
				name = "[" + parameter.getIndex() + "] " + parameter.getName();
			} else {
				name = parameter.getName();
			}
			
			String value = parameter.getValueString();
			// The node type comes from JavaTypeMapper's mapping of the value class; with no value
			// class or no mapping it falls back to OBJECT.
			Type nodeType = null;
			if (parameter.hasValueClass()) {
				JavaTypeMapper mapper = JavaTypeMapper.getInstance();
				Mapping pair = mapper.getMapping(parameter.getValueClass());
				if (pair != null) {
					nodeType = pair.getType();
				} else {
					nodeType = NativeTypes.OBJECT.getInstance();
				}
			} else {
				nodeType = NativeTypes.OBJECT.getInstance();
			}
			
			MessageFieldNode paramNode = MessageFieldNodes.create(name, value, nodeType);
			
			paramNode.setExpression(value, nodeType);
			// With no reported type, a value class of "ResultSet" replaces the raw value with a
			// reference to that result set's tab.
			if (parameter.hasType()) {
				paramNode.setMetaType(parameter.getType());
			} else {
				if (parameter.getValueClass().equals("ResultSet")) {
					// maps each result set id to its 1-based tab index
					Map<String, Integer> resultSet = new HashMap<String, Integer>();
					// Result sets are numbered from 1 and keyed by the id of their first entry;
					// e.g. first ids "a" and "b" map to 1 and 2, so a parameter value "b" is shown
					// with tab 2's title.
					for (int i = 1; i <= getResultProperties().getResultSetCount(); i++) {
						resultSet.put((getResultProperties().getResultSetAtIndex(i).get(0)).getResultSetId(), i);
					}
					String resultSetID = value;					
					Integer index = resultSet.get(resultSetID);
					paramNode.setExpression(MessageFormat.format(GHMessages.MessageViewer_ResultSetNTabTitle, index), nodeType);
					paramNode.setMetaType("ResultSet");
				}
			}
			
			// Parameter types other than IN and OUT are added to neither tree.
			switch (parameter.getParameterType()) {
			case IN: 
				inParamTreeNode.addChild(paramNode);
				break;
			case OUT: 
				outParamTreeNode.addChild(paramNode);
				break;
			default:
				break;
			}
			
		}
		
		// Only a non-empty group gets its label and scrolling tree.
		if (inParamTreeNode.getChildCount() != 0) {
			MessageTree inParamTree = createMessageTree(inParamTreeNode);
			JScrollPane scrollPane = new JScrollPane(inParamTree);
			panel.add(new JLabel(INPUT_PARAMETERS), "0,0");
			panel.add(scrollPane, "0,1,1,1");
		}
		
		if (outParamTreeNode.getChildCount() != 0) {
			MessageTree outParamTree = createMessageTree(outParamTreeNode);
			JScrollPane scrollPane = new JScrollPane(outParamTree);
			panel.add(new JLabel(OUTPUT_PARAMETERS), "0,2");
			panel.add(scrollPane, "0,3,1,3");
		}
		
		
	}
	
	/**
	 * Fetched again from the event on every call, not cached.
	 */
	private JDBCResultProperties getResultProperties () {
		
		return RecordingStudioEvent.getResultProperties(m_event);
	}
	
	/**
	 * Wraps the node in a read-only MessageTree whose model, editor provider and tree share one
	 * tag store and one context map; rendering uses data masking and columns come from
	 * SimpleMessageTreeView.
	 */
	private MessageTree createMessageTree (MessageFieldNode node) {
	
		DefaultTagDataStore store = new DefaultTagDataStore();

		ObservableMap treeContextInfo = new ObservableMap();

		DefaultFieldEditorProvider fep = new DefaultFieldEditorProvider(treeContextInfo);

		MessageTree tree = new MessageTree(new MessageModel(node, store), fep, PostEditProcessor.NONE, treeContextInfo,
				store, null, null, null, null, getMessageViewer().getMessageExpansionLevel(), null);

		tree.setRenderMode(MessageTreeValidateRenderer.RenderMode.DATA_MASKING);
		tree.setEdit(false);
		tree.setAllowTreeValueEditing(false);

		SimpleMessageTreeView tf = new SimpleMessageTreeView();
		tree.setVisibleColumns(tf.getColumns(false));

		// Expands from the root down to the depth given by WorkspaceExpansionLevel.
		GeneralGUIUtils.expandToDepth(tree.getTree(), new TreePath(tree.getMessageModel().getRoot()), new WorkspaceExpansionLevel().getDepth());
		
		return tree;
	}

	public MessageViewer getMessageViewer() {
		return m_messageViewer;
	}
	
	/**
	 * Each getter below creates its component on the first call and returns that same instance
	 * afterwards, so the sub-panels filled by the build methods are the ones the subclasses add.
	 */
	protected JPanel getJpBasicInfo() {
		if (jpBasicInfo == null) {
			jpBasicInfo = new JPanel();
		}
		return jpBasicInfo;
	}

	protected JPanel getJpLearnReportInfo() {
		if (jpLearnReportInfo == null) {
			jpLearnReportInfo = new JPanel();
		}
		return jpLearnReportInfo;
	}
	
	protected JPanel getJpUpdateCount() {
		if (jpUpdateCount == null) {
			jpUpdateCount = new JPanel();
		}
		return jpUpdateCount;
	}

	protected JPanel getJpParameters() {
		if (jpParameters == null) {
			jpParameters = new JPanel();
		}
		return jpParameters;
	}
	
	/**
	 * Both the SQL and learn report fields are read-only and get the double-click listener.
	 */
	protected JTextField getJtfSQLStatement() {
		
		if (m_jtfSQLStatement == null) {
			m_jtfSQLStatement = new JTextField();
			m_jtfSQLStatement.setEditable(false);
			
			m_jtfSQLStatement.addMouseListener(new sqlMouseListener());
		}
		
		return m_jtfSQLStatement;
	}
	
	protected JTextField getJtfLearnReport () {
		
		if (m_jtfLearnReport == null) {
			m_jtfLearnReport = new JTextField();
			m_jtfLearnReport.setEditable(false);
			
			m_jtfLearnReport.addMouseListener(new sqlMouseListener());
		}
		
		return m_jtfLearnReport;
	}
	
	/**
	 * The update count field gets no double-click listener.
	 */
	protected JTextField getJtfUpdateCount() {
		if (m_jtfUpdateCount == null) {
			m_jtfUpdateCount = new JTextField();
			m_jtfUpdateCount.setEditable(false);
			
		}
		
		return m_jtfUpdateCount;
	}
	
	// opens the SQL statement in a read-only field editor on double-click
	private class sqlMouseListener extends MouseAdapter {
		
		/**
		 * Reacts only to double clicks; it wraps the event description in a string node and opens
		 * it in a FieldEditorFrame with a fresh editor and tag store, so either field shows the
		 * SQL statement.
		 */
		@Override
		public void mouseClicked (MouseEvent e) {
			if (e.getClickCount() == 2) {
				MessageFieldNode paramNode = MessageFieldNodes.create(SQL_STATEMENT, NativeTypes.STRING.getInstance());
				paramNode.setExpression(m_event.getDescription(), NativeTypes.STRING.getInstance());
				
				ObservableMap fieldEditorContextData = new ObservableMap();
				DefaultFieldEditorProvider fep = new DefaultFieldEditorProvider(fieldEditorContextData);
				FieldEditor fe = fep.createFieldEditor();
				FieldEditorFrame fef = new FieldEditorFrame(fe, new DefaultTagDataStore(), paramNode, true, null);
				fef.setVisible(true);
			}
		}
	}

}
