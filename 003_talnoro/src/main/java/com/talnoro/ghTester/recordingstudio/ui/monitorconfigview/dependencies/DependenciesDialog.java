/*
 * Shows a two-tab dialog for picking related resources and returns the chosen IDs.
 * selectDependencies gathers a resource's direct referers and, for an AbstractTestableDefinition,
 * its direct and indirect dependencies, dropping entries the monitor factory cannot handle. The
 * dialog opens only when at least one of these sets is non-empty. The first tab is a
 * DependenciesPanel over direct and indirect dependencies, and the second a BaseDependenciesPanel
 * over referers. On OK the two panels' selections are merged into one set, and on OK or cancel
 * both trees are disposed.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.dependencies;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.probetree.OperationDependencyUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorFactory;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.ProjectTransportResolver;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The dependencies dialog allows the user to select a number of options from a
 * particular component in the component model.
 */
public class DependenciesDialog extends GHGenericDialog {

	/**
	 * These indices must match the order of the addTab calls in X_createCenterPanel (dependencies
	 * first, referers second); setMnemonicAt, selectProperTree and focusTabPanel all rely on these
	 * positions.
	 */
	private static final int DEPENDENCIES_TAB_INDEX = 0;
	private static final int PARENTDEPEND_TAB_INDEX = 1;

	private static final String ICON_PATH = "com/talnoro/ghTester/images/dependencies32.png";

	private DependenciesPanel m_dependencyPanel;
	private BaseDependenciesPanel m_parentDependencyPanel;
	private JTabbedPane m_tabbedPane;

	/**
	 * Stays null until onOK fills it, so getSelection returns null after a cancel.
	 */
	private Set<String> m_selectedDependencies;
	
	/**
	 * Private, so callers go through selectDependencies. The focus listener moves keyboard focus
	 * into the visible tab's tree each time the dialog window gains focus.
	 */
	private DependenciesDialog(final IWorkbenchWindow window, final Set<String> dependencies, final Set<String> indirectDependencies, Set<String> referers) throws HeadlessException {
		super(window.getFrame(), GHMessages.DependenciesDialog_ref1, CLOSE_ONLY, true);

		initUI(window, dependencies, indirectDependencies, referers);
		setSize(new Dimension(600,600));
		setLocationRelativeTo(window.getFrame());
		
		addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowLostFocus(WindowEvent e) {}
			
			@Override
			public void windowGainedFocus(WindowEvent e) {
				if(m_dependencyPanel != null) {
					focusTabPanel();
				}
			}
		} );
	}

	
	private void initUI(IWorkbenchWindow window, Set<String> dependencies, Set<String> indirectDependencies, Set<String> referers)	{
		add(X_buildBannerPanel(), BorderLayout.NORTH);
		add(X_createCenterPanel(window, dependencies, indirectDependencies, referers), BorderLayout.CENTER);
		// The OK button is enabled from the start, so it can be pressed with nothing ticked.
		getOKButton().setEnabled(true);
	}

	
	private Component X_createCenterPanel(IWorkbenchWindow window, final Set<String> dependencies, final Set<String> indirectDependencies, Set<String> referers) {
		final JPanel panel = new JPanel(new BorderLayout());
		m_dependencyPanel = new DependenciesPanel(window, dependencies, indirectDependencies);
		m_parentDependencyPanel = new BaseDependenciesPanel(window, referers);
		m_tabbedPane = new JTabbedPane();
		m_tabbedPane.addTab(GHMessages.DependenciesDialog_ref2, m_dependencyPanel.getComponent());
		// The mnemonic is the first character of the localized message, so that message must not
		// be empty or charAt(0) throws.
		m_tabbedPane.setMnemonicAt(DEPENDENCIES_TAB_INDEX, GHMessages.DependenciesDialog_vk1_mnemonic.charAt(0));
		m_tabbedPane.addTab(GHMessages.DependenciesDialog_parentRef, m_parentDependencyPanel.getComponent());
		m_tabbedPane.setMnemonicAt(PARENTDEPEND_TAB_INDEX, GHMessages.DependenciesDialog_vk2_mnemonic.charAt(0));
		// Switching tabs moves focus to the tree that has just become visible.
		m_tabbedPane.addChangeListener(new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent e) {
				focusTabPanel();
			}});
		panel.add(m_tabbedPane, BorderLayout.CENTER);
		
		// Choose the tree to show according to which sets are non-empty.
		selectProperTree(dependencies, indirectDependencies, referers);
		return panel;
	}

	/**
	 * This will choose which tree the user should access
	 */
	private void selectProperTree(Set<String> dependencies, Set<String> indirectDependencies, Set<String> referers) {
		// Picks the starting view from which sets are empty. If direct is empty and indirect is
		// not, the first tab switches to its indirect view. If both are empty and referers is not,
		// the referers tab is selected; otherwise the first tab keeps its default. Example: sizes
		// 0, 0, 3 open the referers tab.
		if((dependencies.size() == 0)) {
			if(indirectDependencies.size() != 0) {
				m_dependencyPanel.setVisibleType(DependenciesPanel.VisibleItem.Indirect);
			} else {
				if(referers.size() != 0) {
					m_tabbedPane.setSelectedIndex(PARENTDEPEND_TAB_INDEX);
				}
			}
		}
	}

	
	/**
	 * Does nothing before the tabbed pane exists or when the selected index matches neither tab.
	 */
	private void focusTabPanel() {
		if(m_tabbedPane != null) {
			switch(m_tabbedPane.getSelectedIndex()) {
			case DEPENDENCIES_TAB_INDEX:
				m_dependencyPanel.getTree().requestFocusInWindow();
				break;
			case PARENTDEPEND_TAB_INDEX:
				m_parentDependencyPanel.getTree().requestFocusInWindow();
				break;
			default:
				break;
			}
		}
	}
	
	
	
	private Component X_buildBannerPanel() {
		return createBannerPannel();
	}

	/**
	 * Static builder for the title, text and icon banner; X_buildBannerPanel places it in NORTH.
	 */
	static JComponent createBannerPannel() {
		final BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.title(GHMessages.DependenciesDialog_compomentRef);
		b.text(GHMessages.DependenciesDialog_chooseComponentYouWish);
		b.iconPath(ICON_PATH);
		
		return b.build();
	}

	/**
	 * Returns the selection the user has chosen from dependencies
	 * @return a set of IDs that represent the selection made by the user
	 */
	public Set<String> getSelection() {
		return m_selectedDependencies;
	}
	
	@Override
	protected void onOK() {
		// The referers panel reads checked nodes from its tree, so both selections are collected
		// before the trees are disposed.
		super.onOK();
		
		// A HashSet merges the two panels, so an ID chosen in both tabs appears once.
		this.m_selectedDependencies = new HashSet<String>();
		this.m_selectedDependencies.addAll(m_parentDependencyPanel.getSelection());
		this.m_selectedDependencies.addAll(m_dependencyPanel.getSelection());
		this.m_dependencyPanel.getTree().dispose();
		this.m_parentDependencyPanel.getTree().dispose();
	}
	
	@Override
	protected void onCancel() {
		super.onCancel();
		this.m_dependencyPanel.getTree().dispose();
		this.m_parentDependencyPanel.getTree().dispose();
	}
	
	/**
	 * Returns the chosen IDs, or an empty set when no set has entries or the user cancels. For a
	 * resource that is not an AbstractTestableDefinition, only referers are offered, and they are
	 * not passed through filterNonRecordable.
	 */
	public static Set<String> selectDependencies(final IWorkbenchWindow window, String resourceId)	{
		final IAdaptable input = window.getActivePage().getInput();
		final GHTesterWorkspace workspace = input.getAdapter(GHTesterWorkspace.class);

		EditableResource resource = workspace.getProject().getApplicationModel().getEditableResource(resourceId);
		Set<String> referers = workspace.getProject().getApplicationModel().getDirectReferers(resource.getID());
		Set<String> dependencies = Collections.emptySet();
		Set<String> indirectDependencies  = Collections.emptySet();
		
		if (resource instanceof AbstractTestableDefinition) {
			AbstractTestableDefinition testableDefinition = (AbstractTestableDefinition)resource;
			dependencies = testableDefinition.getDependencies().immutable();
			// The raw cast lets the returned indirect references be used as a set of IDs.
			indirectDependencies = (Set) OperationDependencyUtils.getIndirectOperationReferences(workspace.getProject()
					.getApplicationModel(), testableDefinition.getID(), workspace.getProject().getEditableResourcePropertyCache(), false);
			
			// Each of the three sets is narrowed to recordable IDs and comes back unmodifiable.
			dependencies = filterNonRecordable(workspace.getProject(), dependencies);
			indirectDependencies = filterNonRecordable(workspace.getProject(), indirectDependencies);
			referers = filterNonRecordable(workspace.getProject(), referers);
		}
		
		if (dependencies.size() > 0 || indirectDependencies.size() > 0 || referers.size() > 0) {
			DependenciesDialog dlg = new DependenciesDialog(window, dependencies, indirectDependencies, referers);
			dlg.setVisible(true);
			// Read after setVisible returns; a cancelled dialog falls through to the empty set.
			if(!dlg.wasCancelled()) {
				return dlg.getSelection();
			}
		}

		return Collections.emptySet();
	}

	/**
	 * Builds a new unmodifiable set holding only the IDs whose resource exists, is Recordable, and
	 * can have a monitor definition according to the monitor factory. One resolver is built per
	 * call and reused for every item, and empty input gives an empty set.
	 */
	private static Set<String> filterNonRecordable(final Project project, final Set<String> items) {
		final Set<String> recordable = new HashSet<String>(items.size());
		final IApplicationModel model = project.getApplicationModel();
		final TransportResolver resolver = ProjectTransportResolver.getResolver(project); 
		for(final String item : items) {
			EditableResource resource = model.getEditableResource(item);
			if (X_isResourceRecordable(project, resolver, resource) ) {
				recordable.add(item);
			}
		}
		return Collections.unmodifiableSet(recordable);
	}

	/**
	 * A provider exception counts as not recordable rather than being passed on, and a null or
	 * non-Recordable resource also gives false.
	 */
	private static boolean X_isResourceRecordable(final Project project, final TransportResolver resolver,
			EditableResource resource) {
		if (resource != null && resource instanceof Recordable) {
			Recordable recordable = (Recordable)resource;
			try {
				if (OperationMonitorFactory.getInstance().canProvideMonitorDefinition(project, recordable, resolver)) {
					return true;
				}
			} catch (OperationMonitorProviderException e) {
				return false;
			}
		}
		return false;
	}
}
