/*
 * Shows a start-up frame with an actions list, a known-projects list and OK/Exit buttons, and
 * reports the user's choice to registered listeners. Both panels and the frame's own handlers send
 * their choices through the single eventSupport listener, which passes each one on to every
 * registered listener. A selection listener keeps at most one list selected at a time and enables
 * or disables OK to match. The constructor builds the panels and buttons before the focus policy,
 * handlers and default selection use them. Disposing the frame counts down the caller's latch.
 */
package com.talnoro.ghTester.gui.workspace;

import com.talnoro.common.Version;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.licence.Product;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHJFrame;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class WorkspaceChooser extends GHJFrame {

	private static final String WINDOW_TYPE = "WorkspaceChoicesFrame";

	interface WorkspaceChooserContents {
		public void doSelection();
	}

	/**
	 * CANCELLED is sent with a null target both when the window's close box is used and when Exit
	 * is pressed.
	 */
	public enum WorkspaceAction { CANCELLED, PROJECT_CREATE, PROJECT_OPEN, PROJECT_CLONE, LINK_OPEN };
	
	private static final String WINDOW_NAME = Version.APP_NAME;
	private JButton m_okButton;
	private JButton m_cancelButton;
	/**
	 * A copy-on-write set lets a listener add or remove listeners, itself included, while a
	 * dispatch loop is running, without a ConcurrentModificationException. Adding the same
	 * listener twice has no effect.
	 */
	private final Collection<WorkspaceChooserListener> m_chooserListeners = new CopyOnWriteArraySet<WorkspaceChooserListener>();

	private ActionsPanel m_actionsPanel;
	private ExistingProjectsPanel m_projectsPanel;	
	/**
	 * Supplied by the caller and counted down in dispose. A latch already at zero ignores further
	 * countDown calls, so repeated dispose calls do not affect it.
	 */
	private final CountDownLatch m_disposed;

	/**
	 * Passes each choice on to every registered listener in turn. Each call catches Throwable and
	 * logs it at SEVERE, so one failing listener does not stop the others from being notified.
	 */
	private final WorkspaceChooserListener eventSupport = new WorkspaceChooserListener() {
		@Override
		public void action(final WorkspaceAction selectedValue, final Object target) {
			for (final WorkspaceChooserListener l : m_chooserListeners) {
				try {
					l.action(selectedValue, target);
				} catch (final Throwable t) {
					Logger.getLogger(WorkspaceChooser.class.getName()).log(Level.SEVERE, null, t);;
				}
			}
		}
	};
	
	/**
	 * @param disposed latch counted down when this frame is disposed
	 */
	public WorkspaceChooser(final CountDownLatch disposed) {
		super(WINDOW_TYPE, WINDOW_NAME);
		m_disposed = disposed;
		setIconImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_16.png").getImage());
		setSize(250,400);
		// Closing the frame does not hide or dispose it. The windowClosing handler sends CANCELLED
		// instead, and the listeners decide what happens next.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Must run first: the three calls after it use m_actionsPanel, m_projectsPanel and both
		// buttons, which buildGUI creates.
		buildGUI();
		X_setupFocusTraversal();
		X_setActions();
		X_setDefaultSelection();		
	}
	
	@Override
	public void dispose() {
		m_disposed.countDown();
		super.dispose();
	}

	/**
	 * Add a listener interested in hearing about the user choices made by the workspace chooser
	 * frame.
	 * @param l
	 */
	void addChoiceListener(final WorkspaceChooserListener l) {
		m_chooserListeners.add(l);
	}
	
	/**
	 * Removes the specified listener from this class.
	 * @param l The listener to remove.
	 */
	void removeChoiceListener(final WorkspaceChooserListener l) {
		m_chooserListeners.remove(l);
	}

	/**
	 * Adds a project to the list of projects, selects it and opens it.
	 * 
	 * @param projectPath The target project file.
	 * @throws ProjectException If this project cannot be added.
	 */
	public void addSelectAndOpenProject(final File projectPath) throws ProjectException {
		// Delegates to the projects panel, and a ProjectException raised there passes straight
		// through to the caller.
		m_projectsPanel.addSelectAndOpenProject(projectPath);
	}
	
	/**
	 * Passes the OK press on to whichever workspace chooser panel has a selection,
	 * so it can act on the selected entry.
	 */
	private void X_onOK() {
		// The actions list is checked first. The selection listener normally keeps only one list
		// selected, and if neither is selected OK does nothing.
		if (!m_actionsPanel.getList().isSelectionEmpty() ) {
			m_actionsPanel.doSelection();
		} else if (!m_projectsPanel.getList().isSelectionEmpty()) {
			m_projectsPanel.doSelection();
		}
	}
	
	/**
	 * Construct & create the GUI components required to display this frame.
	 */
	private void buildGUI() {
		setLayout(new BorderLayout());
		add(createBannerPanel(), BorderLayout.NORTH);

		// The content layout depends on how the product was started: a table layout with a
		// fixed-height actions row, or a grid that splits the height equally.
		if (Product.getProduct().startedFromContainer()) {
			add(createContainerBasedContentsPanel(), BorderLayout.CENTER);
		} else {
			add(createContentsPanel(), BorderLayout.CENTER);
		}
		add(createButtonPanel(), BorderLayout.SOUTH);
	}
	
	/**
	 * Constructs the container panel - which simply contains the actions panel and the known projects panel.
	 * @return The containers panel to add the project and selection panel to.
	 */
	private JPanel createContainerBasedContentsPanel() {
		// One column fills the width. The first row is 45 pixels high for the actions panel and
		// the second row takes the remaining height for the projects panel.
		final JPanel contentPanel = new JPanel(new TableLayout(new double[][]{{TableLayoutConstants.FILL}, {45, TableLayoutConstants.FILL}}));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		// The actions panel gets eventSupport through its constructor and the projects panel
		// through addWorkspaceChooserListener, so both report to the same dispatcher.
		m_actionsPanel = new ActionsPanel(eventSupport);
		m_projectsPanel = new ExistingProjectsPanel();
		m_projectsPanel.addWorkspaceChooserListener(eventSupport);

		contentPanel.add(m_actionsPanel, "0,0");
		contentPanel.add(m_projectsPanel, "0,1");
		
		return contentPanel;
	}
	
	/**
	 * @return The banner panel for the work space chooser frame
	 */
	private BannerPanel createBannerPanel() {
		final BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
		builder.title(MessageFormat.format(GHMessages.WorkspaceChooser_welcomeTo, Version.APP_NAME));
		builder.text(GHMessages.WorkspaceChooser_selectAnItem);
		builder.icon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"));
		return builder.build();
	}
	
	/**
	 * @return The contents panel.
	 */
	private JPanel createContentsPanel() {
		final JPanel contentPanel;
		{
			// Two rows and one column give each panel half of the height, with 10 pixels between
			// them.
			final GridLayout grid = new GridLayout(2, 1);
			grid.setVgap(10);
			contentPanel = new JPanel(grid);
		}
		contentPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		m_actionsPanel = new ActionsPanel(eventSupport);
		m_projectsPanel = new ExistingProjectsPanel();
		m_projectsPanel.addWorkspaceChooserListener(eventSupport);
		
		contentPanel.add(m_actionsPanel);
		contentPanel.add(m_projectsPanel);
		
		return contentPanel;
	}
	
	/**
	 * @return The button panel containing the OK & Cancel buttons.
	 */
	private JPanel createButtonPanel() {
		final JPanel buttonPanel = new JPanel(new BorderLayout());
		final JPanel okCancelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		m_okButton = new JButton(GHMessages.WorkspaceChooser_ok);
		m_cancelButton = new JButton(GHMessages.WorkspaceChooser_Exit);
		
		okCancelPanel.add(m_okButton);
		okCancelPanel.add(m_cancelButton);
		buttonPanel.add(okCancelPanel, BorderLayout.EAST);
		
		return buttonPanel;
	}
	
	/**
	 * Tab moves from the actions list to the projects list, then OK, then Cancel, and back to the
	 * actions list. Shift-Tab follows the reverse order. Any other component moves to the actions
	 * list in both directions. The projects list is the first and default component, and Cancel is
	 * the last.
	 */
	private void X_setupFocusTraversal() {
		setFocusTraversalPolicy(new FocusTraversalPolicy() {
			
			@Override
			public Component getComponentAfter(final Container focusCycleRoot, final Component aComponent) {
				if (aComponent.equals(m_projectsPanel.getList())) {
					return m_okButton;
				} else if (aComponent.equals(m_actionsPanel.getList())) {
					return m_projectsPanel.getList();
				} else if (aComponent.equals(m_okButton)) {
					return m_cancelButton;
				} else if (aComponent.equals(m_cancelButton)) {
					return m_actionsPanel.getList();
				} else {
					return m_actionsPanel.getList();
				}
			}
			
			@Override
			public Component getComponentBefore(final Container focusCycleRoot, final Component aComponent) {
				if (aComponent.equals(m_projectsPanel.getList())) {
					return m_actionsPanel.getList();
				} else if (aComponent.equals(m_actionsPanel.getList())) {
					return m_cancelButton;
				} else if (aComponent.equals(m_okButton)) {
					return m_projectsPanel.getList();
				} else if (aComponent.equals(m_cancelButton)) {
					return m_okButton;
				} else {
					return m_actionsPanel.getList();
				}
			}
			
			@Override
			public Component getDefaultComponent(final Container focusCycleRoot) {
				return m_projectsPanel.getList();
			}
			
			@Override
			public Component getFirstComponent(final Container focusCycleRoot) {
				return m_projectsPanel.getList();
			}
			
			@Override
			public Component getLastComponent(final Container focusCycleRoot) {
				return m_cancelButton;
			}
		});
	}
	
	private void X_setActions() {
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				// Sends the same CANCELLED action as the Exit button. The frame is not disposed
				// here.
				eventSupport.action(WorkspaceAction.CANCELLED, null);
			}
		});
		
		final ListSelectionListener listen = new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				final JList actionsList = m_actionsPanel.getList();
				final JList projectsList = m_projectsPanel.getList();
				// Clearing the other list fires a nested event from that list whose selection is
				// now empty, and that event reaches the last branch and disables OK. The enable
				// setting that follows then gives the final state. For example, selecting a
				// ConnectionProfile whose exists() is false leaves OK disabled, while any
				// non-profile value enables it.
				if (X_isListAndSelected(e, projectsList)) {
					actionsList.clearSelection();
					final boolean enable = !(projectsList.getSelectedValue() instanceof ConnectionProfile) || ((ConnectionProfile)projectsList.getSelectedValue()).exists();
					m_okButton.setEnabled(enable);
				} else if (X_isListAndSelected(e, actionsList)) {
					projectsList.clearSelection();
					if (!m_okButton.isEnabled()) {
						m_okButton.setEnabled(true);
					}
				} else {
					// Reached when the event's source list now has no selection, for example after
					// it was cleared by a selection in the other list.
					m_okButton.setEnabled(false);
				}
			}

			// Returns true only when the event came from the given list and that list currently
			// has a selection. The parameter is used for either list.
			private boolean X_isListAndSelected(final ListSelectionEvent e, final JList projectsList) {
				if (e.getSource().equals(projectsList) && !projectsList.isSelectionEmpty()) {
					return true;
				}
				return false;
			}
		};
		m_actionsPanel.getList().addListSelectionListener(listen);
		m_projectsPanel.getList().addListSelectionListener(listen);

		m_okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				X_onOK();
			}
		});
		
		m_cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				eventSupport.action(WorkspaceAction.CANCELLED, null);
			}
		});
	}
	
	private void X_setDefaultSelection() {
		final JList actionsList = m_actionsPanel.getList();
		final JList projectsList = m_projectsPanel.getList();
		// If the projects list has two or more entries, index 1 is selected; otherwise the first
		// action is selected. For example, with 3 entries index 1 is chosen and the selection
		// listener clears the actions list. With 0 or 1 entries the actions list gets index 0 and
		// OK is enabled. Focus requests are queued with invokeLater so they run after construction
		// has finished.
		if (projectsList.getModel().getSize() > 1) {
			projectsList.setSelectedIndex(1);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					projectsList.requestFocus();
				}
			});
		} else {
			actionsList.setSelectedIndex(0);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					actionsList.requestFocus();
				}
			});
		}
	}	
	
}
