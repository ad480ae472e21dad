/*
 * A split pane that shows one action editor at a time next to another component, wrapping that
 * editor in a header panel and a scroll pane. openActionEditor first disposes the previous editor,
 * saving its scroll position under its action ID. It then builds the new container, adds it on the
 * side chosen by preferences, and restores any saved scroll position later on the event queue. The
 * divider location is kept in a static field shared by every instance, and addDividerListener
 * copies divider moves to the other test editors. dispose must be called to detach the preference
 * listener and the header panel's tree model listener.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.eclipse.swt.widgets.Button;
import com.talnoro.find.SearchSource;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewers;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerAdapter;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerEvent;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerListener;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview.DockedViewHelper;
import com.talnoro.ghTester.gui.workspace.preferences.TestEditorPreferencesAccessor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContextRootPanel;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.preferences.WorkspacePreferencesEvent;
import com.talnoro.preferences.WorkspacePreferencesListener;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.LookAndFeelTweaks;
import com.talnoro.utils.genericGUI.jtree.TreeModelAdapter;
import com.jidesoft.action.CommandBar;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A split pane is used to show the action editor.
 */
public class DockedActionEditorSplitPane extends JSplitPane implements WorkspacePreferencesListener {

	public static final String SPLIT_PANE_DIVIDER_LOCATION = "splitPaneDividerLocation";

	public static final int DEFAULT_DIVIDER_LOCATION = 300;

	/**
	 * Location of the divider within the pane
	 */
	private static int m_splitPaneDividerLocation;

	private final TestEditor<?> m_testEditor;

	private final HeaderPanel m_headerPanel;

	private final DockedViewHelper m_helper;

	private ActionEditor<?> m_actionEditor;

	private JScrollPane m_scrollPane;
	
	/**
	 * Per-pane cache of scroll positions keyed by action ID, so returning to an action restores
	 * where it was scrolled.
	 */
	private final ScrollLocationCache scrollLocationCache = new ScrollLocationCache();
	/**
	 * Registers this pane with the workspace preferences singleton and builds a header panel that
	 * listens to the controller's tree model; both registrations stay until dispose is called.
	 */
	public DockedActionEditorSplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent, TestEditor<?> testEditor, DockedViewHelper helper) {
		super(newOrientation, newLeftComponent, newRightComponent);
		m_testEditor = testEditor;
		this.m_headerPanel = new HeaderPanel(testEditor.getController().getModel());
		this.m_helper = helper;

		setBorder(null);

		WorkspacePreferences.getInstance().addWorkspacePreferencesListener(this);
	}

	public HeaderPanel getHeaderPanel() {
		return this.m_headerPanel;
	}

	/**
	 * Retrieve the split pane divider location.
	 * 
	 * @return The current split pane divider location.
	 */
	public int getSplitPaneDividerLocation() {
		// The static value is treated as unset while below 1, so the first read loads the
		// persisted location from the test editor and caches it for all instances.
		if (DockedActionEditorSplitPane.m_splitPaneDividerLocation < 1) {
			setSplitPaneDividerLocation(m_testEditor.getPersistedDividerLocation());
		}

		return DockedActionEditorSplitPane.m_splitPaneDividerLocation;

	}
	/**
	 * Set the split pane divider location.
	 * 
	 * @param location
	 *            The location to store.
	 */
	public void setSplitPaneDividerLocation(int location) {
		DockedActionEditorSplitPane.m_splitPaneDividerLocation = location;
	}
	
	/**
	 * If there is no practical divider location (less than 50), then the
	 * current divider location is kept.
	 */
	@Override
	public void setDividerLocation(int location) {
		// For example, a call with 20 keeps the current divider location, so a drag to under 50
		// pixels is ignored; the kept value is still written to the shared static.
		if(location < 50) {
			location = super.getDividerLocation();
		}
		
		super.setDividerLocation(location);
		setSplitPaneDividerLocation(location);
	}

	public void setActionEditor(ActionEditor<?> actionEditor) {
		// Passing the editor already held does nothing; otherwise the old editor is disposed
		// before being replaced, and passing null only disposes it.
		if (this.m_actionEditor != actionEditor) {
			if (this.m_actionEditor != null) {
				this.m_actionEditor.dispose();
			}
			this.m_actionEditor = actionEditor;
		}
	}

	public ActionEditor<?> getActionEditor() {
		return this.m_actionEditor;
	}

	public void addDividerListener() {
		// Each divider move runs the action below on every test editor, so all docked panes share
		// one divider position.
		addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {


			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				TestEditor.notifyTestEditors(new TestEditor.TestEditorAction() {
					@Override
					public void performAction(TestEditor<?> testEditor) {
						// For another editor, if this pane's last divider location is 0 its own
						// location is re-applied here; otherwise the other editor's pane is moved
						// to match. For this pane's own editor only the shared static is updated.
						if (m_testEditor != testEditor) {
							if (getLastDividerLocation() == 0) {
								setDividerLocation(getDividerLocation());
							} else {
								DockedActionEditorSplitPane split = testEditor.getDockedActionEditorSplitPane();
								split.setDividerLocation(getDividerLocation());
							}
						} else {
							setSplitPaneDividerLocation(getDividerLocation());
						}
					}
				});
			}
		});
	}

	@Override
	public void preferencesChanged(WorkspacePreferencesEvent preferencesEvent) {
		// Reacts only when the message expansion preference really changes; ObjectUtils.equals
		// also treats two nulls as equal.
		if ("Workspace.messageExpansionLevel".equals(preferencesEvent.getPreferenceName())
				&& !ObjectUtils.equals(preferencesEvent.getOldValue(), preferencesEvent.getNewValue())) {
			X_updateMessageExpansionPref();
		}
	}

	/**
	 * Removes both listeners; it does not dispose the current action editor.
	 */
	public void dispose() {
		this.m_headerPanel.dispose();
		WorkspacePreferences.getInstance().removeWorkspacePreferencesListener(this);
	}

	public void openActionEditor(ActionEditor<?> actionEditor) {
		// Runs before the new editor is set, so the previous editor's scroll position is saved
		// under its own ID before the scroll pane is replaced.
		disposeCurrentEditor();

		// Captured before the new component is added so the same divider position can be restored
		// afterwards.
		int dividerLocation = getDividerLocation();

		setActionEditor(actionEditor);
		JPanel editorContainer = new JPanel(new BorderLayout());
		X_addHeaderPanel(editorContainer);
		editorContainer.add(getActionEditor().getViewerComponent(this), BorderLayout.CENTER);

		// The container's preferred width fits the space beyond the divider: with a 1000-pixel
		// pane, divider at 300 and divider size 8, the width is 1000 - 300 - 8 - 2 = 690. The
		// height is kept from the content.
		int width = getSize().width - dividerLocation - getDividerSize() - 2;
		editorContainer.setPreferredSize(new Dimension(width, editorContainer.getPreferredSize().height));

		RegistrationContextRootPanel outerPanel = new RegistrationContextRootPanel();
		// Passing the container builds a fresh scroll pane and stores it in m_scrollPane; later
		// calls with null reuse it.
		outerPanel.add(X_getScrollPane(editorContainer), BorderLayout.CENTER);
		// The resource is cast to ActionDefinition, so the editor must hold one; its ID names the
		// guide accessible root.
		GuideAccessibles.setGuideAccessible(outerPanel, ((ActionDefinition) actionEditor.getResource()).getID(), new GuideAccessible(outerPanel));
		outerPanel.setRootName(((ActionDefinition) actionEditor.getResource()).getID());
		outerPanel.setAutoRegistrationEnabled(true);
		
		// JSplitPane places the panel on the side given by this constraint, replacing the
		// component already there.
		add(outerPanel, TestEditorPreferencesAccessor.getActionEditorPosition().getSplitPaneAddLocation());
		m_testEditor.getFinderPanelAction().setParentPanel(outerPanel);
		actionEditor.addSearchCapability(m_testEditor.getFinderPanelAction());
		
		// The search source may be null, in which case no secondary scrollable component is set.
		SearchSource ss = m_testEditor.getFinderPanelAction().getSearchSource();
		if(ss != null)
			ss.setSecondaryScrollableComponent(editorContainer);

		// Restores the divider captured above; values under 50 are ignored by the
		// setDividerLocation override.
		setDividerLocation(dividerLocation);

		getActionEditor().addResourceViewerListener(X_getResourceViewerListener());
		
		// Deferred to the event queue so the new content is laid out before the scroll bars are
		// set from the cache.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ScrollLocationCache.ScrollLocation scrollLocation = scrollLocationCache.getScrollLocation(((ActionDefinition) getActionEditor().getResource()).getID());
				if (scrollLocation != null) {
					X_getScrollPane(null).getVerticalScrollBar().setValue(scrollLocation.getVertical());
					X_getScrollPane(null).getHorizontalScrollBar().setValue(scrollLocation.getHorizontal());
				}
			}
		});

	}

	/**
	 * Discarding clears the dirty flag and disposes the editor, then asks the test editor to open
	 * the current selection again.
	 */
	public void reopenEditor() {
		ActionEditor<?> currentEditor = getActionEditor();
		if (currentEditor != null) {
			currentEditor.clearDirty();
			currentEditor.dispose();
			m_testEditor.requestOpenSelection(true);
		}
	}

	public void disposeCurrentEditor() {
		ActionEditor<?> currentEditor = getActionEditor();
		if (currentEditor != null) {
			// Saves both scroll bar values under the action ID; if no scroll pane exists yet,
			// X_getScrollPane(null) creates an empty one and its values are stored.
			scrollLocationCache.setScrollLocation(((ActionDefinition) currentEditor.getResource()).getID(), X_getScrollPane(null).getVerticalScrollBar().getValue(), X_getScrollPane(null).getHorizontalScrollBar().getValue());
			currentEditor.dispose();
			setActionEditor(null);
		}
	}


	private void X_addHeaderPanel(JPanel editorContainer) {
		X_populateHeaderPanel();
		editorContainer.add(getHeaderPanel(), BorderLayout.NORTH);


	}

	private void X_populateHeaderPanel() {
		// Does nothing when no editor is set, so it is safe to call from the resource listener at
		// any time.
		if (getHeaderPanel() != null && getActionEditor() != null) {
			EditableResourceTypeDescriptor descriptor = AbstractResourceViewers.getDescriptor(getActionEditor());
			getHeaderPanel().setActionIcon(GeneralGUIUtils.getIcon(descriptor.getIconURL()));
			getHeaderPanel().setActionName(descriptor.getDisplayType());
			getHeaderPanel().setActionDesc(X_getHeaderPanelDescription((ActionDefinition) getActionEditor().getResource()));
			
			// Binding the action's root node lets the enabled checkbox follow that node through
			// tree model changes.
			getHeaderPanel().bindEnabledState(((ActionDefinition) getActionEditor().getResource()).getRoot());
		}
	}

	private void X_updateMessageExpansionPref() {
		
		m_testEditor.updateDockedEditorsMessageExpansionLevel();
	}

	private String X_getHeaderPanelDescription(ActionDefinition actionDefinition) {
		// The business description is used only when the current view is "businessView" and that
		// description is not blank; otherwise the technical one is used.
		String currentView = WorkspacePreferences.getInstance().getPreference("Workspace.currentEditorView");
		String ret = actionDefinition.getTechnicalDescription();
		boolean businessView = currentView.equals("businessView");
		if (businessView && StringUtils.isNotBlank(actionDefinition.getBusinessDescription())) {
			ret = actionDefinition.getBusinessDescription();
		}

		// For example, a 100-character description becomes its first 80 characters plus "...", 83
		// in total; newlines are replaced after truncation, so they count toward the 80.
		if (ret.length() > 80)
			ret = ret.substring(0, 80) + "...";

		// Put on one line
		ret = ret.replace('\n', ' ');

		return ret;
	}

	private JScrollPane X_getScrollPane(Component viewPort) {
		// A non-null view always gets a new scroll pane; null returns the existing one or creates
		// an empty one. Both bars scroll 20 pixels per unit step.
		if (m_scrollPane == null || viewPort != null) {
			m_scrollPane = new JScrollPane(viewPort);
			m_scrollPane.getVerticalScrollBar().setUnitIncrement(20);
			m_scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		}

		return m_scrollPane;
	}

	private ResourceViewerListener X_getResourceViewerListener() {
		// Refreshes the header whenever the editor reports a resource change, so the icon, type
		// and description stay current.
		return new ResourceViewerAdapter() {

			@Override
			public void resourceChanged(ResourceViewerEvent event) {
				X_populateHeaderPanel();
			}
		};
	}

	/**
	 * Non-static inner class: its buttons use the outer pane's m_actionEditor, m_helper and
	 * reopenEditor.
	 */
	public class HeaderPanel extends JPanel {
		private final JLabel m_actionIconLabel = new JLabel();
		
		private final JLabel m_actionNameLabel = new JLabel();
		private final JTextArea m_actionDescTextArea = new JTextArea(1, 100);
		private final JCheckBox m_enabled;

		/**
		 * Listens to the whole tree model, so a change to any node refreshes the checkbox for the
		 * bound node, if one is bound.
		 */
		private final TreeModelListener m_enabledListener = new TreeModelAdapter() {
			@Override
			public void treeNodesChanged(TreeModelEvent e) {
				TestNode bind = m_boundTestNode;
				if (bind != null) {
					refresh(m_boundTestNode);
				}
			}
		};

		private final TestTreeModel m_model;
		private TestNode m_boundTestNode = null;

		@Override
		public void scrollRectToVisible(Rectangle aRect) {
			//prevent auto scroll when the guts of the table model change
		}

		public HeaderPanel(TestTreeModel model) {
			this.m_model = model;
			// Registered here and removed only in dispose.
			model.addTreeModelListener(this.m_enabledListener);

			setBackground(UIManager.getColor("Table.background"));
			setBorder(new CompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(6, 6, 6, 6)));

			LookAndFeelTweaks.makeBold(m_actionNameLabel);
			m_actionDescTextArea.setLineWrap(true);
			m_actionDescTextArea.setFocusable(false);

			// Two columns of preferred width, for the icon and the bold name, with a 6-pixel gap
			// between them.
			double[][] sizeOne = { { TableLayout.PREFERRED, 6, TableLayout.PREFERRED }, // Columns
					{ TableLayout.PREFERRED } }; // Rows

			JPanel subOne = new JPanel(new TableLayout(sizeOne));
			subOne.add(m_actionIconLabel, "0,0");
			subOne.add(m_actionNameLabel, "2,0");
			subOne.setBackground(UIManager.getColor("Table.background"));

			// The odd-indexed columns are 6-pixel gaps, so the components sit in columns 0, 2, 4
			// and 6; the description column fills the remaining width.
			double[][] sizeTwo = { { TableLayout.PREFERRED, 6, TableLayout.FILL, 6, TableLayout.PREFERRED, 6, TableLayout.PREFERRED }, // Columns
					{ TableLayout.PREFERRED } }; // Rows

			this.setLayout(new TableLayout(sizeTwo));

			add(subOne, "0,0,l,c");
			add(m_actionDescTextArea, "2,0,l,c");

			this.m_enabled = X_createEnabledCheckBox();
			add(this.m_enabled, "4,0");

			CommandBar buttonBar = new CommandBar();
			buttonBar.setOrientation(SwingConstants.HORIZONTAL);

			Button applyButton = X_getApplyButton();
			Button discardButton = X_getDiscardButton();

			// The apply button takes the discard button's preferred size so the two buttons match.
			applyButton.setPreferredSize(discardButton.getPreferredSize());

			buttonBar.add(applyButton);
			buttonBar.add(discardButton);

			add(buttonBar, "6,0");
		}

		public void bindEnabledState(TestNode actionNode) {
			m_boundTestNode = actionNode;
			refresh(actionNode);
		}

		private void refresh(TestNode testNode) {
			// When the state can change, the checkbox is editable and shows the node's state.
			// Otherwise it is locked and shown checked only if the action type cannot be disabled.
			if (TestNodes.canChangeEnableState(testNode)) {
				this.m_enabled.setEnabled(true);
				this.m_enabled.setSelected(TestNodes.isEnabled(testNode));
			} else {
				this.m_enabled.setEnabled(false);
				this.m_enabled.setSelected(!TestNodes.canDisableActionType(testNode));
			}
		}

		public void dispose() {
			this.m_model.removeTreeModelListener(this.m_enabledListener);
		}


		private JCheckBox X_createEnabledCheckBox() {
			final JCheckBox c = new JCheckBox(GHMessages.DockedActionEditorSplitPane_enabled);
			c.setOpaque(false);
			final ButtonModel m = c.getModel();

			c.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Swing fires this while the model is still pressed only for user clicks or
					// key presses; setSelected from refresh leaves it unpressed, so refresh never
					// writes back into the node.
					if (m.isPressed() && m_boundTestNode!=null) {
						TestNodes.setEnabled(m_boundTestNode, m.isSelected());
						m_testEditor.getController().refresh(m_boundTestNode);
					}
				}
			});

			return c;
		}

		private Button X_getApplyButton() {
			Button applyButton = new Button(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/greenDisk16.png"));
			applyButton.setText(GHMessages.DockedActionEditorSplitPane_apply);
			applyButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Ends any edit in progress in the editor before the helper attempts to apply
					// changes.
					m_actionEditor.stopEditing();
					m_helper.attemptApplyChanges();
				}
			});

			return applyButton;
		}

		private Button X_getDiscardButton() {
			Button discardButton = new Button(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/undo16.png"));
			discardButton.setText(GHMessages.DockedActionEditorSplitPane_discard);
			discardButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Discard drops the edits by reopening the editor for the current selection.
					reopenEditor();
				}
			});

			return discardButton;
		}

		public void setActionIcon(Icon icon) {
			this.m_actionIconLabel.setIcon(icon);
		}

		public void setActionName(String subtitle) {
			this.m_actionNameLabel.setText(subtitle);
		}
		public void setActionDesc(String subtitle) {
			this.m_actionDescTextArea.setText(subtitle);
		}
	}
}
