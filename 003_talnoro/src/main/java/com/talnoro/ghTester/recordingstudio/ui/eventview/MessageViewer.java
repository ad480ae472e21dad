/*
 * Shows one selected recorded event in a tabbed Swing panel. An ordinary message gets a body tab
 * and a header tab, each holding a read-only message tree. An event with JDBC result properties
 * gets an overview tab plus result-set tabs instead. setSelection stores the event and saves the
 * current trees' expansion state. It then rebuilds every content panel, brings the tab set into
 * line through addTabs, restores the saved state and listens to the new trees. Tree selections are
 * re-published as MESSAGE_TREE_SELECTION property changes. The container panels are created lazily
 * and reused, so tabs keep pointing at the same components while their contents are swapped.
 */
package com.talnoro.ghTester.recordingstudio.ui.eventview;

import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeValidateRenderer;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SimpleMessageTreeView;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathRoots;
import com.talnoro.eventmonitor.EventMonitorException;
import com.talnoro.eventmonitor.JDBCResultProperties;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.ResolverFactory;
import com.talnoro.ghTester.recordingstudio.ui.eventview.jdbc.ResultSetPanel;
import com.talnoro.ghTester.recordingstudio.ui.eventview.jdbc.SPOverviewPanel;
import com.talnoro.ghTester.recordingstudio.ui.eventview.jdbc.SelectOverviewPanel;
import com.talnoro.ghTester.recordingstudio.ui.eventview.jdbc.UpdateOverviewPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.RecordedEventField;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceExpansionLevel;
import com.talnoro.ghv.jdbc.common.TableIdentifier;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.treemodel.valueEditor.DefaultValueEditor;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.greenhat.vie.comms.proxy.Proxy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

public class MessageViewer extends JPanel implements ListSelectionListener, GuideAccessibleContainer {
	/**
	 * Fixed positions of the body and header tabs in the message layout, where addTabs adds body
	 * before header. In the JDBC layout, index 0 is the overview tab instead.
	 */
	static private final int BODY_TAB_INDEX = 0;
	static private final int HEADER_TAB_INDEX = 1;
	private static final String NO_NODE_SELECTED = GHMessages.MessageViewer_noNodeSelected;
	private static final String NO_RESULTS = GHMessages.MessageViewer_noResults;

	/**
	 * Property name fired by valueChanged; the new value is the array of selected nodes from the
	 * tree that changed.
	 */
	public static final String MESSAGE_TREE_SELECTION = "message_tree_selection";

	private JPanel m_jpHeader;
	private MessageTree m_headerTree;

	private JPanel m_jpBody;
	private MessageTree m_bodyTree;

	private JPanel m_jpOverview;

	/**
	 * Position i-1 holds the container for result set i; getJpJdbcResultSetPanel grows this list
	 * on demand.
	 */
	private final List<JPanel> m_jpJdbcResultSets = new ArrayList<JPanel>();

	private A3MsgNode m_msgNode;
	private final boolean m_isTextEditor = true;
	/**
	 * Serialised expansion state of the previous trees, captured in setSelection before the
	 * rebuild and restored into the new trees afterwards.
	 */
	private String m_headerState = ""; //$NON-NLS-1$
	private String m_bodyState = ""; //$NON-NLS-1$
	private final MessageExpansionLevel m_messageExpansionLevel;
	private JTabbedPane m_tabbedPane;
	private final Project m_project;
	private final MessageModificationsStore m_modificationStore;
	private final EventViewerPanel m_eventViewer;
	private String m_actionType;
	private final ExpandAction m_expandAction;
	private final CollapseAction m_collapseAction;
	private Recordable m_definition;
	private RecordingStudioEvent m_recordingStudioEvent;

	/**
	 * No event is selected yet, so every panel shows its placeholder and getJdbcNumberOfResultSets
	 * returns 0, which means the result-set loop does not run.
	 */
	public MessageViewer(Project project, MessageExpansionLevel messageExpansionLevel, MessageModificationsStore modificationStore, EventViewerPanel eventViewer) {
		m_project = project;
		m_messageExpansionLevel = messageExpansionLevel;
		m_modificationStore = modificationStore;
		m_eventViewer = eventViewer;
		buildHeaderPanel();
		buildBodyPanel();
		buildOverviewPanel();
		for (int i = 1; i <= getJdbcNumberOfResultSets(); i++) {
			buildResultSetPanel(i);
		}
		
		// buildPanel must run after the content panels exist, because addTabs places those
		// containers into tabs.
		buildPanel();
		
		m_expandAction = new ExpandAction();
		m_collapseAction = new CollapseAction();
		
		// Both actions start disabled; callers reach them through getExpandAction and
		// getCollapseAction.
		m_expandAction.setEnabled(false);
		m_collapseAction.setEnabled(false);
	}
	
	public Action getExpandAction() {
		return m_expandAction;
	}
	
	public Action getCollapseAction() {
		return m_collapseAction;
	}
	
	protected void buildPanel() {
		setLayout(new BorderLayout());
		m_tabbedPane = new JTabbedPane();
		addTabs();
		add(m_tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Empties the reused container and refills it, with either a placeholder or a scrolled header
	 * tree; validate makes the new children lay out.
	 */
	protected void buildHeaderPanel() {
		JPanel panel = getJpHeader();
		panel.removeAll();
		panel.setLayout(new BorderLayout());

		if (m_msgNode == null) {
			m_headerTree = null;
			panel.add(new JLabel(NO_NODE_SELECTED), BorderLayout.CENTER);
		} else {
			m_headerTree = createMessageTree(m_msgNode.getHeader());
			m_headerTree.getColumnModel().getColumn(0).setHeaderValue(GHMessages.MessageViewer_headerMessage);
    		JScrollPane headerPane = new JScrollPane(m_headerTree);
			panel.add(headerPane, BorderLayout.CENTER);

		}
		panel.validate();
	}

	/**
	 * A body whose content type starts with "text/" and whose first child is not expanded is shown
	 * as wrapped, read-only text, for example "text/plain". Any other body, such as
	 * "application/json", becomes a message tree. In the text case m_bodyTree is null, so
	 * getSelectedTree and the actions find no body tree.
	 */
	protected void buildBodyPanel() {
		JPanel panel = getJpBody();
		panel.removeAll();
		panel.setLayout(new BorderLayout());

		if (m_msgNode == null) {
			m_bodyTree = null;
			panel.add(new JLabel(NO_NODE_SELECTED), BorderLayout.CENTER);
		} else {
			JComponent headerPane = null;

			String contentType = m_msgNode.getBodyContentType();
			MessageFieldNode bodyNode = m_msgNode.getBody();
			// The body may have no children; the null check on child below sends that case to the
			// tree view.
			MessageFieldNode child = bodyNode.getChild(0);
			boolean isTextType = contentType != null && contentType.startsWith("text/");
			boolean hasTextContent = child != null && ! child.isExpanded();
			
			if(isTextType && hasTextContent) {
				DefaultValueEditor editor = new DefaultValueEditor();
				editor.setValue(child.getExpression());
				editor.setWordWrapEnabled(true);
				editor.setCaretPosition((short) 10);

				m_bodyTree = null;
				headerPane = editor.getComponent();
				
				editor.getTextArea().setEditable(false);
			}else {
				m_bodyTree = createMessageTree(bodyNode);
				m_bodyTree.getColumnModel().getColumn(0).setHeaderValue(GHMessages.MessageViewer_bodyMessage);
				headerPane = new JScrollPane(m_bodyTree);
			}
			panel.add(headerPane, BorderLayout.CENTER);
		}
		
		panel.validate();
	}
	
	/**
	 * Chooses an overview by the leading keyword of the trimmed SQL description. UPDATE, INSERT,
	 * DELETE and the keywords in the pattern are tested first, then SELECT or FETCH, then the
	 * stored-procedure matcher from TableIdentifier. Anything else gets a "no results" label. For
	 * example, "  select * from t" trims and upper-cases to start with SELECT, giving a
	 * SelectOverviewPanel.
	 */
	protected void buildOverviewPanel() {
		JPanel panel = getJpOverview();
		panel.removeAll();
		panel.setLayout(new BorderLayout());
		
		if (m_msgNode == null || m_recordingStudioEvent == null) {
			panel.add(new JLabel(NO_NODE_SELECTED), BorderLayout.CENTER);
		} else {
			JDBCResultProperties p = RecordingStudioEvent.getResultProperties(m_recordingStudioEvent);
			if (p != null) {
				JComponent overviewPane = null;
				JPanel overviewPanel = null;
				String sqlStatement = m_recordingStudioEvent.getDescription();
				sqlStatement = sqlStatement.trim();
				Matcher callMatcher = TableIdentifier.getStoredProcedureMatcher(sqlStatement, null);
				Pattern otherStatementPattern = Pattern.compile("DECLARE|ALTER|CREATE|DROP|SET|VALUES", Pattern.CASE_INSENSITIVE);
				// lookingAt anchors the match at the start of the statement, so these keywords
				// count only as the first word, matched case-insensitively.
				Matcher otherStatementMatcher = otherStatementPattern.matcher(sqlStatement);
				if (sqlStatement.toUpperCase().startsWith("UPDATE") || sqlStatement.toUpperCase().startsWith("INSERT") || sqlStatement.toUpperCase().startsWith("DELETE") || otherStatementMatcher.lookingAt()) {
					overviewPanel = new UpdateOverviewPanel(m_recordingStudioEvent, this);
				} else if (sqlStatement.toUpperCase().startsWith("SELECT") || sqlStatement.toUpperCase().startsWith("FETCH")) {
					overviewPanel = new SelectOverviewPanel(m_recordingStudioEvent, this);
				} else if (callMatcher.lookingAt()) {
					overviewPanel = new SPOverviewPanel(m_recordingStudioEvent, this);
				} else {
					overviewPanel = new JPanel();
					overviewPanel.add(new JLabel(NO_RESULTS), BorderLayout.CENTER);
				}

				overviewPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	    		overviewPane = new JScrollPane(overviewPanel);
				// With no constraint, BorderLayout places the scroll pane in the centre.
				panel.add(overviewPane);
			} else {
    			panel.add(new JLabel(NO_RESULTS), BorderLayout.CENTER);
			}
		}
		panel.validate();
	}

	/**
	 * Returns 0 when nothing is selected or the event carries no JDBC result properties, so
	 * callers' 1-based loops run zero times.
	 */
	protected int getJdbcNumberOfResultSets() {
		if (m_msgNode == null || m_recordingStudioEvent == null) {
			return 0;
		} else {
			JDBCResultProperties p = RecordingStudioEvent.getResultProperties(m_recordingStudioEvent);
			if (p == null) {
				return 0;
			}
			return p.getResultSetCount();
		}
	}

	/**
	 * index is 1-based. An index beyond the event's result-set count shows a "no result set N"
	 * label rather than a ResultSetPanel.
	 */
	protected void buildResultSetPanel(int index) {
		JPanel panel = getJpJdbcResultSetPanel(index);
		panel.removeAll();
		panel.setLayout(new BorderLayout());

		if (m_msgNode == null || m_recordingStudioEvent == null) {
			panel.add(new JLabel(NO_NODE_SELECTED), BorderLayout.CENTER);
		} else {
			JDBCResultProperties p = RecordingStudioEvent.getResultProperties(m_recordingStudioEvent);
			if (p == null) {
				panel.add(new JLabel(NO_RESULTS), BorderLayout.CENTER);
			} else {
				if (p.getResultSetCount() < index) {
					panel.add(new JLabel(MessageFormat.format(GHMessages.MessageViewer_NoResultSetNLabel, Integer.valueOf(index))), BorderLayout.CENTER);
				} else {
					JPanel rsPanel = new ResultSetPanel(p, index);
					rsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
					panel.add(rsPanel);
				}
			}
		}
		panel.validate();
	}
	
	public boolean hasSelectedNode(){
		if(m_msgNode != null) {
			return true;
		}
		
		return false;
	}

	/**
	 * The order matters here. The old trees' state is serialised before the build methods replace
	 * them, and restored only once the new trees exist. State is captured only when the new event
	 * has a message node. Clearing the selection with a null event rebuilds every panel as a
	 * placeholder.
	 */
	public void setSelection(RecordingStudioEvent event, Project project) throws EventMonitorException {
		m_recordingStudioEvent = event;
		m_msgNode = event == null ? null : event.getMaskedA3MsgNode();
		
		if(hasSelectedNode()){
			// The recordable definition is resolved from the event's monitor id, and the action
			// type is copied; both are read later through the package-private getters.
			m_definition = ResolverFactory.createRecordableResolver(project).resolve(event.getMonitorId());
			m_actionType = event.getGHTesterActionType();
			if(m_headerTree != null) {
				m_headerState = m_headerTree.serialiseInternalState();
			}
			if(m_bodyTree != null) {
				m_bodyState = m_bodyTree.serialiseInternalState();
			}
		}
		
		buildHeaderPanel();
		buildBodyPanel();
		buildOverviewPanel();
		for (int i = 1; i <= getJdbcNumberOfResultSets(); i++) {
			buildResultSetPanel(i);
		}
		
		addTabs();
		if(hasSelectedNode()){
			if(m_headerTree != null) {
				m_headerTree.restoreInternalState(m_headerState);
			}
			if(m_bodyTree != null) {
				m_bodyTree.restoreInternalState(m_bodyState);
			}
			// Listeners are attached to the freshly built trees so that their selections reach
			// valueChanged.
			if(m_headerTree != null) {
				m_headerTree.getSelectionModel().addListSelectionListener(this);
			}
			if(m_bodyTree != null) {
				m_bodyTree.getSelectionModel().addListSelectionListener(this);
			}
		}
	}

	/**
	 * Each lazy getter returns the same container on every call, so tabs already holding it stay
	 * valid. It also gives the container a name for interactive guides.
	 */
	public JPanel getJpHeader() {
		if (m_jpHeader == null) {
			m_jpHeader = new JPanel();
			GuideAccessibles.setGuideAccessibleContainerName(m_jpHeader, "header");
		}
		return m_jpHeader;
	}

	public JPanel getJpBody() {
		if (m_jpBody == null) {
			m_jpBody = new JPanel();
			GuideAccessibles.setGuideAccessibleContainerName(m_jpBody, "body");
		}
		return m_jpBody;
	}

	public JPanel getJpOverview() {
		if (m_jpOverview == null) {
			m_jpOverview = new JPanel();
			GuideAccessibles.setGuideAccessibleContainerName(m_jpOverview,"overview");
		}
		return m_jpOverview;
	}
	
	/**
	 * Returns null for indices below 1. The list grows by one insertion at index-1, so an index
	 * may be at most one more than the current size. For example, with size 0, index 1 works but
	 * index 2 would make ArrayList.add throw.
	 */
	public JPanel getJpJdbcResultSetPanel(int index) {
		if (index < 1) {
			return null;
		}
		if (m_jpJdbcResultSets.size() < index) {
			JPanel p = new JPanel();
			m_jpJdbcResultSets.add(index - 1, p);
			return p;
		}
		if (m_jpJdbcResultSets.get(index - 1) == null) {
			JPanel p = new JPanel();
			m_jpJdbcResultSets.add(index - 1, p);
			return p;
		} 
		return m_jpJdbcResultSets.get(index - 1);
	}

	/**
	 * Brings the tabs into line with the selected event without rebuilding the pane. For JDBC
	 * events, body and header are removed, and the overview is followed by one tab per result set;
	 * surplus tabs are trimmed. Otherwise, the overview and everything after it are removed, and
	 * body then header are added if missing.
	 */
	protected void addTabs() {
		if (m_tabbedPane == null) {
			m_tabbedPane = new JTabbedPane();
		}
		int bodyTabIndex = m_tabbedPane.indexOfTab(GHMessages.MessageViewer_body);
		int headerTabIndex = m_tabbedPane.indexOfTab(GHMessages.MessageViewer_header);
		int overviewTabIndex = m_tabbedPane.indexOfTab(GHMessages.MessageViewer_overview);
		
		JDBCResultProperties p = RecordingStudioEvent.getResultProperties(m_recordingStudioEvent);
		if (p != null) {
			if (bodyTabIndex >= 0) {
				// The index is looked up again at removal time because removing the body tab
				// shifts the header tab's index.
				m_tabbedPane.removeTabAt(m_tabbedPane.indexOfTab(GHMessages.MessageViewer_body));
			}
			if (headerTabIndex >= 0) {
				m_tabbedPane.removeTabAt(m_tabbedPane.indexOfTab(GHMessages.MessageViewer_header));
			}
			// One tab for the overview plus one per result set. For example, 3 result sets need 4
			// tabs, so a 6-tab pane loses indices 5 and 4.
			int requiredTabCount = getJdbcNumberOfResultSets() + 1;
			if (overviewTabIndex >= 0) {
				int tabCount = m_tabbedPane.getTabCount();
				// Removing from the end keeps the indices still to be visited unchanged.
				for (int i = tabCount - 1; i >= requiredTabCount; i--) {
					m_tabbedPane.removeTabAt(i);
				}
			} else {
				m_tabbedPane.addTab(GHMessages.MessageViewer_overview, getJpOverview());
			}
			// Result tabs already present after the overview, which sits at index 0.
			int resultTabCount = m_tabbedPane.getTabCount() - 1;
			
			// Trimmed the same way as in buildOverviewPanel, so both methods classify the
			// statement alike.
			String sqlStatement = m_recordingStudioEvent.getDescription();
			sqlStatement = sqlStatement.trim();
			Matcher callMatcher = TableIdentifier.getStoredProcedureMatcher(sqlStatement, null);
			if (callMatcher.lookingAt()) {
				// Adds the missing stored-procedure result tabs. A result-set id that splits on
				// spaces into exactly two parts supplies the title from its second part, for
				// example "RS cursor1" gives "cursor1". Any other id, or none, gives the numbered
				// title.
				for (int i = resultTabCount + 1; i <= requiredTabCount - 1; i++) {
					List<Proxy.ResultSetInfo> info = p.getResultSetAtIndex(i);
					String resultSetId = null;
					if (info != null  && info.size() > 0) {
						resultSetId = info.get(0).getResultSetId();
					}
					String[] arr = null;
					if (resultSetId != null) {
						arr = resultSetId.split(" ");
					}
					if (arr != null && arr.length == 2) {
						m_tabbedPane.addTab(arr[1], getJpJdbcResultSetPanel(i));
					} else {
						m_tabbedPane.addTab(MessageFormat.format(GHMessages.MessageViewer_ResultSetNTabTitle, Integer.valueOf(i)), getJpJdbcResultSetPanel(i));
					}
				}
				// Retitles the existing result tabs with the same rule, calling setTitleAt only
				// when the title differs.
				if (requiredTabCount > 1) {
					for (int i = 1; i <= resultTabCount; i++) {
						List<Proxy.ResultSetInfo> info = p.getResultSetAtIndex(i);
						String resultSetId = null;
						if (info != null && info.size() > 0) {
							resultSetId = info.get(0).getResultSetId();
						}
						String[] arr = null;
						if (resultSetId != null) {
							arr = resultSetId.split(" ");
						}
						if (arr != null && arr.length == 2) {
							if (!m_tabbedPane.getTitleAt(i).equals(arr[1])) {
								m_tabbedPane.setTitleAt(i, arr[1]);
							}
							
						} else {
							if (!m_tabbedPane.getTitleAt(i).equals(MessageFormat.format(GHMessages.MessageViewer_ResultSetNTabTitle, Integer.valueOf(i)))) {
								m_tabbedPane.setTitleAt(i, MessageFormat.format(GHMessages.MessageViewer_ResultSetNTabTitle, Integer.valueOf(i)));
							}
						}
					}
				}
			} else {
				// SELECT and FETCH get a single result tab, for result set 1, and only when at
				// least one result set exists. Other statement types get no result tabs.
				if ((sqlStatement.toUpperCase().startsWith("SELECT") || sqlStatement.toUpperCase().startsWith("FETCH")) && requiredTabCount > 1) {
					if (resultTabCount == 0) {
						m_tabbedPane.addTab(GHMessages.MessageViewer_ResultSetTabTitle, getJpJdbcResultSetPanel(1));
					} else {
						if (!m_tabbedPane.getTitleAt(1).equals(GHMessages.MessageViewer_ResultSetTabTitle)) {
							m_tabbedPane.setTitleAt(1, GHMessages.MessageViewer_ResultSetTabTitle);
						}
					}
				}
			}
		} else {
			if (overviewTabIndex >= 0) {
				int tabCount = m_tabbedPane.getTabCount();
				// Drops the overview and every result tab after it before restoring the message
				// tabs.
				for (int i = tabCount - 1; i >= overviewTabIndex; i--) {
					m_tabbedPane.removeTabAt(i);
				}
			}
			if (bodyTabIndex < 0) {
				m_tabbedPane.addTab(GHMessages.MessageViewer_body, getJpBody());
			}
			if (headerTabIndex < 0) {
				m_tabbedPane.addTab(GHMessages.MessageViewer_header, getJpHeader());
			}
		}
	}

	/**
	 * Builds a read-only, data-masked message tree for the given root node.
	 */
	protected MessageTree createMessageTree(MessageFieldNode root) {
		// The same tag store and the ObservableMap holding the authentication manager are shared
		// by the model, the field editor provider and the tree.
		final DefaultTagDataStore store = new DefaultTagDataStore(  );
		final ObservableMap info  = new ObservableMap();
		info.put( "authenticationManager", AuthenticationManager.getInstance() );
		final MessageTree messageTree = new MessageTree( new MessageModel(root, store), new DefaultFieldEditorProvider(info), PostEditProcessor.NONE, info, store, createPopupProvider(m_project, m_recordingStudioEvent), null, null, null, m_messageExpansionLevel, null );
		messageTree.setRenderMode( MessageTreeValidateRenderer.RenderMode.DATA_MASKING );
		
		messageTree.setEdit(false);
		messageTree.setAllowTreeValueEditing(false);

		SimpleMessageTreeView view = new SimpleMessageTreeView();
		messageTree.setVisibleColumns(view.getColumns(false));
		
		// This initial expansion depth applies at build time; setSelection may later override it
		// by restoring saved state.
		GeneralGUIUtils.expandToDepth( messageTree.getTree(), new TreePath( messageTree.getMessageModel().getRoot() ), new WorkspaceExpansionLevel().getDepth() );
		
		return messageTree;
	}

	protected SchemaPopupMenuProvider createPopupProvider(Project project, RecordingStudioEvent event) {
		// The popup provider gets the event's monitor event, or null when no event is selected.
		MonitorEvent monitorEvent = event == null ? null : event.getMonitorEvent();
		return new ViewSchemaPopupProvider(this, project, monitorEvent);
	}
	
	/**
	 * Paths are rooted at HEADER when the header tab index is selected and a header tree exists.
	 * Otherwise they come from the body tree, rooted at BODY. With no suitable tree, an empty list
	 * is returned.
	 */
	public List<RecordedEventField> getSelectedPaths() {
		final List<RecordedEventField> eventFields = new ArrayList<RecordedEventField>();

		if (m_tabbedPane.getSelectedIndex() == HEADER_TAB_INDEX  && m_headerTree != null) {
			final MessageFieldNode[] nodes = m_headerTree.getSelectedNodes();
			for (final MessageFieldNode node : nodes)
				eventFields.add(new RecordedEventField(node, PathBuilder.createPathFromNode( PathRoots.HEADER, node)));
			return eventFields;
		}else if (m_bodyTree != null){
			final MessageFieldNode[] nodes = m_bodyTree.getSelectedNodes();
			for (final MessageFieldNode node : nodes)
				eventFields.add(new RecordedEventField(node, PathBuilder.createPathFromNode( PathRoots.BODY, node)));
			return eventFields;
		}
		
		return eventFields;
	}
	
    public MessageFieldNode getSelectedNode() {
    	final MessageTree messageTree = getSelectedTree();
    	if (messageTree != null)
    		return messageTree.getSelectedNode();
    	return null;
    }
    
    public MessageExpansionLevel getMessageExpansionLevel() {
    	return m_messageExpansionLevel;
    }
    
    /**
     * Assumes the header tab is at index 1; JTabbedPane throws if fewer tabs exist.
     */
    public void selectHeaderTree(){
    	m_tabbedPane.setSelectedIndex(HEADER_TAB_INDEX);
    }
    
	public void selectBodyTree() {
		m_tabbedPane.setSelectedIndex(BODY_TAB_INDEX);
	}

	/**
	 * m_msgNode is non-null only when an event was set, so the short-circuit check guarantees
	 * m_recordingStudioEvent is non-null before it is used. In the JDBC layout the overview is tab
	 * 0.
	 */
	public void focusJdbcOverviewTab() {
		if (m_msgNode == null || ! m_recordingStudioEvent.isGHTesterActionTypeDatabaseAction()) {
			return;
		}
		int tabCount = m_tabbedPane.getTabCount(); 
		if (tabCount > 0) {
			m_tabbedPane.setSelectedIndex(0);
		}
	}
    
	/**
	 * Result-set numbers equal tab indices because the overview occupies index 0. For example,
	 * rsIndex 2 selects the second result tab when at least 3 tabs exist.
	 */
	public void focusJdbcResultSetTab(int rsIndex) {
		if (m_msgNode == null || ! m_recordingStudioEvent.isGHTesterActionTypeDatabaseAction()) {
			return;
		}
		int tabCount = m_tabbedPane.getTabCount(); 
		if (tabCount > rsIndex) {
			m_tabbedPane.setSelectedIndex(rsIndex);
		}
	}
	
    public MessageTree getHeaderTree() {
    	return m_headerTree;
    }
    
    public MessageTree getBodyTree() {
    	return m_bodyTree;
    }
    
    /**
     * Any tab other than the header index yields the body tree, which is null for text bodies and
     * placeholders.
     */
    public MessageTree getSelectedTree(){
    	return m_tabbedPane.getSelectedIndex() == HEADER_TAB_INDEX ? m_headerTree : m_bodyTree;
    }
    
    /** 
     * {@inheritDoc}
     */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate adjusting events are skipped. Any source other than the header selection
		// model is treated as the body tree. Because the old value is null, firePropertyChange
		// never suppresses the event as unchanged.
		if (!e.getValueIsAdjusting()) {
			if(m_headerTree.getSelectionModel() == e.getSource()) {
				firePropertyChange(MESSAGE_TREE_SELECTION, null, m_headerTree.getSelectedNodes());
			}else {
				firePropertyChange(MESSAGE_TREE_SELECTION, null, m_bodyTree.getSelectedNodes());
			}
		}
	}
	
	Recordable getDefinition() {
		return m_definition;
	}
	
	String getActionType(){
		return m_actionType;
	}
	
	RecordingStudioEvent getRecordingStudioEvent(){
		return m_recordingStudioEvent;
	}
	
	MessageModificationsStore getModificationStore() {
		return m_modificationStore;
	}
	
	public EventViewerPanel getEventViewer() {
		return m_eventViewer;
	}
	
	private final class ExpandAction extends AbstractAction {		
		
		public ExpandAction(){
			super(null, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/expandallnodes.gif" ));
		}

		
		@Override
		public void actionPerformed(ActionEvent e) {
			if(m_tabbedPane.getSelectedIndex() == BODY_TAB_INDEX && m_bodyTree != null) {
				GeneralGUIUtils.expandSelectedNodes(m_bodyTree.getTree());
			}else if(m_headerTree != null) {
				GeneralGUIUtils.expandSelectedNodes(m_headerTree.getTree());
			}
		}
	}
	
	
	private final class CollapseAction extends AbstractAction {
				
		public CollapseAction(){
			super(null, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/collapseallnodes.gif" ));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if(m_tabbedPane.getSelectedIndex() == BODY_TAB_INDEX && m_bodyTree != null) {
				GeneralGUIUtils.collapseSelectedNodes(m_bodyTree.getTree());
			}else if(m_headerTree != null) {
				GeneralGUIUtils.collapseSelectedNodes(m_headerTree.getTree());
			}
		}
	}
	
	/**
	 * Re-reads the current results, updating existing ResultSetPanels in place rather than
	 * replacing them.
	 */
	public void refreshSqlResults() {
		buildOverviewPanel();
		int resultSetCount = getJdbcNumberOfResultSets();
		for (int i = 1; i <= resultSetCount; i++) {
			Component[] components = getJpJdbcResultSetPanel(i).getComponents();
			boolean refreshed = false;
			for (Component component : components) {
				if (component instanceof ResultSetPanel) {
					((ResultSetPanel) component).updateResults();
					refreshed = true;
					break;
				}
			}
			// A container without a ResultSetPanel, such as one just created for a new result
			// set, is built from the current results.
			if (!refreshed) {
				buildResultSetPanel(i);
			}
		}
		// The tab count includes the overview, so this holds only when there are more result sets
		// than result tabs. For example, 2 result sets and 2 tabs means addTabs runs and adds the
		// second result tab.
		if (resultSetCount >= m_tabbedPane.getTabCount()) {
			addTabs();
		}
	}
	
	@Override
	public void registerGuideAccessibles(RegistrationContext context) {
		final int bodyTabIndex = m_tabbedPane.indexOfTab(GHMessages.MessageViewer_body);
		if(bodyTabIndex >= 0) {
			context.register("bodyTab", new GuideAccessible(m_tabbedPane, bodyTabIndex));
			context.register("messagebody", new GuideAccessible(getJpBody()));
		}
		
		final int headerTabIndex = m_tabbedPane.indexOfTab(GHMessages.MessageViewer_header);
		if(headerTabIndex >= 0) {
			context.register("headerTab", new GuideAccessible(m_tabbedPane, headerTabIndex));
			context.register("messageheader", new GuideAccessible(getJpHeader()));
		}
		
		final int overviewTabIndex = m_tabbedPane.indexOfTab(GHMessages.MessageViewer_overview);
		if(overviewTabIndex >= 0) {
			context.register("overviewTab", new GuideAccessible(m_tabbedPane, overviewTabIndex));
			context.register("overview", new GuideAccessible(getJpOverview()));
		}
	}
}
