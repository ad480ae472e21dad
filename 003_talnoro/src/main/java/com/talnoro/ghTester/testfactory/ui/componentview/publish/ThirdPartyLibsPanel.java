/*
 * Shows a wizard step that lists user library roots and lets the user tick the ones whose jars are
 * copied when publishing to Docker. On initialisation it reads every root and the current copy
 * selection from the wizard context, builds one table row per root, and shows the rows in a
 * two-column table under a banner. Moving forward or back writes the ticked roots into the shared
 * publish parameters, so the choice survives navigation. The next step is the Dockerfile template
 * panel.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.a3.a3utils.configurator.HostPluginMap;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.licence.Product;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ThirdPartyLibsPanel extends WizardPanel {

	
	private LibrariesTableModel model;
	
	@Override
	public void initialiseFromWizardContext(WizardContext context) {
		StubPublishWizard.DockerPublishParametersImpl params = (StubPublishWizard.DockerPublishParametersImpl) context.getAttribute("docker.publish.params");
		
		// Both context attributes must already be set before this runs, because the loop and the
		// parameter read use them without checks.
		Set<String> roots = (Set<String>) context.getAttribute("all.userlib.roots");
		Set<String> toCopy = params.getUserLibRootsToCopy();
		
		Map<String, String> rootProviders = HostPluginMap.getInstance().getUserLibRootToProviderDescriptions();
		
		List<TableEntry> providers = new ArrayList<>();
		for (String r : roots) {
			// A null selection means every root is copied
			boolean c = toCopy == null || toCopy.contains(r); 
			// Non-starter products label each row with the provider description mapped to the
			// root. Starter products label it with the root path itself.
			if(!Product.getProduct().isStarter()) {
				providers.add(new TableEntry(rootProviders.get(r), r, c));
			} else {
				providers.add(new TableEntry(r,r,c));
			}
		}
		
		model = new LibrariesTableModel(providers);
		
		buildGUI();
	}


	private void buildGUI() {
		// One filling column and three rows: the label at its preferred height, a 10-pixel gap,
		// then the table filling the rest. This is why the table goes in cell "0,2" and not "0,1".
		JPanel main = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL},{TableLayout.PREFERRED, 10,TableLayout.FILL}}));
		main.setBorder(GeneralGUIUtils.emptyBorder());
		
		JLabel info1 = new JLabel(GHMessages.ThirdPartyLibsPanel_requireTPL + " " + GHMessages.ThirdPartyLibsPanel_libsWillBeCopied + " " + GHMessages.ThirdPartyLibsPanel_confirmRights);
		JTable table = new JTable(model);
		table.getTableHeader().setReorderingAllowed(false);
		
		main.add(info1,"0,0");
		main.add(new JScrollPane(table),"0,2");

		setLayout(new BorderLayout());
		
        BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();

        builder
        .title(GHMessages.ThirdPartyLibsPanel_title)
        .text(GHMessages.ThirdPartyLibsPanel_description);

        add(builder.build(), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
	}


	/**
	 * The wizard cannot finish from this step, so the user has to carry on to the next panel.
	 */
	public boolean canFinish() {
		return false;
	}


	@Override
	public boolean validateFinish(List<String> list) {
		return true;
	}


	public boolean hasNext() {
		return true;
	}


	@Override
	public boolean validateNext(List<String> list) {
		// getSelectedRoots always returns a new, non-null set. Once this step is passed, a null
		// "copy everything" selection becomes an explicit set of roots.
		StubPublishWizard.DockerPublishParametersImpl params = (StubPublishWizard.DockerPublishParametersImpl) getWizardContext().getAttribute("docker.publish.params");
		params.setUserLibRootsToCopy(model.getSelectedRoots());
		return true;
	}
	
	@Override
	public void back() {
		// Saving here as well keeps the ticks when the user comes back to this step, because
		// initialisation reads the stored selection.
		StubPublishWizard.DockerPublishParametersImpl params = (StubPublishWizard.DockerPublishParametersImpl) getWizardContext().getAttribute("docker.publish.params");
		params.setUserLibRootsToCopy(model.getSelectedRoots());
		super.back();
	}


	@Override
	public WizardPanel next() {
		return wizardContext.getWizardPanelProvider().createNewPanel(StubPublishWizardPanelProvider.WizardPanels.DOCKERFILE_TEMPLATE_PANEL.name());
	}
	
	private static class LibrariesTableModel extends AbstractTableModel {
		private final List<TableEntry> providers;

		private LibrariesTableModel(List<TableEntry> providers) {
			this.providers = providers;
		}
		
		@Override
		public String getColumnName(int column) {
			if(column == 0) {
				if(!Product.getProduct().isStarter()) {
					return GHMessages.ThirdPartyLibsPanel_provider;
				} else {
					return GHMessages.ThirdPartyLibsPanel_userLibrary;
				}
			}
			else {
				return GHMessages.ThirdPartyLibsPanel_copyJars;
			}
				
		}



		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Declaring Boolean for column 1 makes JTable draw and edit that column as a checkbox.
			if(columnIndex == 0) return String.class;
			return Boolean.class;
		}

		@Override
		public int getRowCount() {
			return providers.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			TableEntry e = providers.get(rowIndex);
			if(columnIndex == 0) {
				return e.provider;
			}
			return e.selected;
		}
		
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Only the checkbox column is stored. Any value other than Boolean.TRUE, including
			// null, clears the tick.
			if(columnIndex == 1) {
				TableEntry e = providers.get(rowIndex);
				if(Boolean.TRUE.equals(aValue)) {
					e.selected = true;
				} else {
					e.selected = false;
				}
				
			}
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if(columnIndex == 1) return true;
			return false;
		}

		/**
		 * Collects the root, not the label, of each ticked row. For example, rows for roots a
		 * (ticked) and b (unticked) give {a}, and an empty table gives an empty set.
		 */
		private Set<String> getSelectedRoots() {
			Set<String> s = new HashSet<>();
			for(TableEntry te : providers) {
				if(te.selected) {
					s.add(te.root);
				}
			}
			return s;
		}


	}

	private static class TableEntry {

		/**
		 * The label shown in column 0. It can differ from root, which is the value actually
		 * returned as selected.
		 */
		private final String provider;
		private final String root;
		private volatile boolean selected;

		public TableEntry(String provider, String root, boolean selected) {
			super();
			this.provider = provider;
			this.root = root;
			this.selected = selected;
		}


	}
}
