/*
 * Builds the environment menus for both menu systems in use: fillMenu adds entries to a
 * MenuManager, and fill adds them to a Swing JMenu. Each adds "create new" and "show" entries plus
 * a "switch to" submenu made of radio items, one per environment, with the registry's current
 * environment selected. The MenuManager path uses a submenu that builds itself lazily and rebuilds
 * on registry events, while the JMenu path builds a one-off snapshot. Choosing a radio item
 * changes the registry's current environment only if it is not already current.
 */
package com.talnoro.ghTester.gui.workspace.environment.ui.actions;

import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.jface.action.MenuManager;
import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistryListener;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.menu.TabbedMenu;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.CollationKey;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

public class WorkspaceEnvironmentMenuCreator implements IMenuCreator {

	private static final ImageIcon ENVIRONMENT_ICON = GeneralGUIUtils.getIcon( "com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth.png");

	
    private final GHTesterWorkspace m_workspace;

    private final ShowEnvironments m_showAction;
    private final CreateNewEnvironmentManagerAction m_createNewAction;

    private static final String SWITCH_TO_ENVIRONMENT = GHMessages.WorkspaceEnvironmentMenuCreator_switchToEnv1;

    public WorkspaceEnvironmentMenuCreator( final GHTesterWorkspace workspace, final IWorkbenchWindow workbenchWindow) {
        m_workspace = workspace;

        m_createNewAction = new CreateNewEnvironmentManagerAction( workspace, workbenchWindow);
        m_showAction = new ShowEnvironments( workspace, workbenchWindow);
    }

	public void fillMenu( final MenuManager menu) {

		menu.add( m_createNewAction);
		menu.add( m_showAction);

		// Each call creates a new manager, and each manager registers its own listener with the
		// registry.
		final MenuManager switchToMenu = new EnvironmentAwareMenuManager();

		menu.add( switchToMenu);
	}

	@Override
	public void fill(final JMenu menu) {

		final JMenu switchMenu = new TabbedMenu( SWITCH_TO_ENVIRONMENT);
		// A JMenuAdder puts its items into a single ButtonGroup, which is what makes the items
		// behave as exclusive radio choices.
		final boolean switchToAdded = fillSwitchToActions(new JMenuAdder(switchMenu));
		// With no environments the submenu and separator are left out entirely, so the menu shows
		// only the create and show entries.
		if (switchToAdded) {
		    ((TabbedMenu)switchMenu).group();
		    menu.add(switchMenu);
		    menu.addSeparator();
		}

		SwingAbstractActionIActionWrapper createAction = new SwingAbstractActionIActionWrapper(m_createNewAction, "com/talnoro/ghTester/environment/earth_add.png");
		menu.add(createAction);

		AbstractAction accelWrapper = new SwingAbstractActionIActionWrapper(m_showAction, "com/talnoro/ghTester/environment/earth_view.png");
		// The wrapper is given an explicit accelerator so the menu shows the same E shortcut that
		// ShowEnvironments and WorkspaceEnvironmentManagerActions use.
		accelWrapper.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyUtils.getPortableControlMask()));
	    menu.add(accelWrapper);

	}

	/**
	 * Adds all environments to the supplied menu as radio items in one
	 * ButtonGroup, so only one environment can be the current one.
	 *
	 * @param menu
	 *            menu to add to.
	 * @return false if no menu items were added, true otherwise.
	 */
	private boolean fillSwitchToActions(final JMenuAdder menu) {

		boolean switchToAdded = false;

		final Project project = m_workspace.getProject();
		// May be null when no environment is current; in that case no radio item is marked
		// selected.
		final String currentEnvID = project.getEnvironmentRegistry().getEnvironmentID();

		final Map<CollationKey, String> envs = EnvironmentUtils.getSortedEnvironmentNameIdMap(project.getEnvironmentRegistry());

		// Items are added in the map's iteration order, with each name taken from the collation
		// key's source string; for example, "Dev"→e1 and "Test"→e2 with current e2 give two items
		// with Test selected, and the method returns true.
		for (final Map.Entry<CollationKey, String> envInfo : envs.entrySet()) {

			final String name = envInfo.getKey().getSourceString();
			final String id = envInfo.getValue();

			menu.add(new SwitchToAction(name, id), (currentEnvID != null && currentEnvID.equals(id)));

			switchToAdded = true;
		}
		return switchToAdded;
	}

	private final class JMenuAdder {

		private final JMenu m_menu;
		/**
		 * A new group is made for each adder, so every rebuild starts fresh and never mixes in
		 * items from an earlier build.
		 */
		private final ButtonGroup m_buttonGroup = new ButtonGroup();

		private JMenuAdder(final JMenu menu) {
			m_menu = menu;
		}

		public void add(final AbstractAction action, final boolean isSelected) {
			final JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
			item.setSelected(isSelected);
			m_buttonGroup.add(item);
			m_menu.add(item);
		}

	}

	private class EnvironmentAwareMenuManager extends MenuManager {

		private TabbedMenu m_menu;
		/**
		 * Captured from the project that the workspace holds at construction time; the listener
		 * below stays attached to this registry.
		 */
		private final EnvironmentRegistry m_reg;

		public EnvironmentAwareMenuManager() {

			super(GHMessages.WorkspaceEnvironmentMenuCreator_switchToEnv2, "", '\0', ENVIRONMENT_ICON);

			m_reg = m_workspace.getProject().getEnvironmentRegistry();

			m_reg.addEnvironmentRegistryListener( new EnvironmentRegistryListener() {

				@Override
				public void environmentUpdated( final String environmentID) {
				}
				
				@Override
				public void environmentRemoved( final String environmentID) {
					rebuild();
					
				}
				
				@Override
				public void environmentAdded( final String environmentID) {
					rebuild();
					
				}
				
				@Override
				public void currentEnvironmentSelected( final String environmentID) {
					rebuild();
					
				}

				@Override
				public void visibleEnvironmentsUpdated() {
					rebuild();
				}
			});
		}

		/**
		 * Creates the menu on the first call and returns that same instance on every later call;
		 * the first rebuild happens only once the menu exists.
		 */
		protected JMenu createFormattedMenu() {
			
			if (m_menu == null) {

				m_menu = new TabbedMenu( SWITCH_TO_ENVIRONMENT);

				if (getIcon() != null) {
					m_menu.setIcon(getIcon());
				}

				// '\0' means no mnemonic; the constructor passes '\0', so this branch is skipped
				// unless getMnemonic returns another value.
				if (getMnemonic() != '\0') {
					m_menu.setMnemonic(getMnemonic());
				}

				rebuild();
			}

			return m_menu;
		}

		private void rebuild() {

			// The menu is created lazily; registry events may arrive before that.
			if (m_menu == null) {
				return;
			}

			// Clears the old items before refilling, since otherwise every registry event would
			// append duplicates.
			m_menu.removeAll();

			fillSwitchToActions( new JMenuAdder( m_menu));

			setEnabledState();

			m_menu.group();
		}

		private void setEnabledState() {

			if( m_menu != null) {
				// The submenu is disabled when the registry reports no visible environment IDs;
				// this check is separate from the entries added by fillSwitchToActions.
				m_menu.setEnabled( !m_reg.getVisibleEnvironmentIDs().isEmpty());
			}
		}
	}

    private class SwitchToAction extends AbstractAction {

        private final String m_id;

        SwitchToAction(final String name, final String id ) {
            super(name);

            m_id = id;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {

            final String currentID = m_workspace.getProject().getEnvironmentRegistry().getEnvironmentID();

            // Prevent attempt to select already current environment
            if (currentID == null || !currentID.equals(m_id)) {
                m_workspace.getProject().getEnvironmentRegistry().setEnvironmentID(m_id);
            }
        }
    }
}
