/*
 * Shows the transports that the port helper reports as problems, each with its desired stub port,
 * and holds the wizard back until no row has a non-fixed, duplicate or reserved port.
 * initialiseFromWizardContext builds the table model from the wizard context and only then the
 * GUI. Double-clicking a row opens a configuration dialog or the item's editor, then refreshes the
 * table and the wizard buttons. hasNext asks the model's blockContinue. next stores a new
 * PortHelper in the publish parameters and picks the Kubernetes or Dockerfile panel from the
 * publish type.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.a3.a3core.Port;
import com.talnoro.a3.a3core.StubPortConfigurationMessageProvider;
import com.talnoro.a3.a3core.StubPortProvider;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.commandline.container.StubInfoServer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.cloudfiles.PortHelper;
import com.talnoro.ghTester.stub.publish.cloudfiles.TransportResolver;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.ui.ShowUITipsAction;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.ibm.icu.text.MessageFormat;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ExposingPortsPanel extends WizardPanel {

	/**
	 * Rows for the flagged transports; null until initialiseFromWizardContext runs, and hasNext
	 * treats null as blocking.
	 */
	private PortsTableModel model;

	public void initialiseFromWizardContext(WizardContext context) {
		// Each problem transport id is resolved twice: to a Transport in the chosen publish
		// environment, and to the application-model item with the same id, which the double-click
		// editor opens. An empty list gives an empty table, for which blockContinue returns false.
		CloudFilesPublishParametersImpl params = (CloudFilesPublishParametersImpl) wizardContext.getAttribute("cloud.files.publish.params");
		PortHelper ph = (PortHelper) context.getAttribute("port.helper");

        Project project = (Project) getWizardContext().getAttribute("project");
        IApplicationModel appModel = project.getApplicationModel();

        List<PortsTableEntry> entries = new ArrayList<>();
        for (String id : ph.getProblemTransports()) {
            Transport t = TransportResolver.getTransportForPhysicalId(id, project, params.getEnvironment());

            PortsTableEntry e = new PortsTableEntry(t, appModel.getItem(id));
            entries.add(e);
        }

		model = new PortsTableModel(entries);

		buildGUI();
	}

	private void buildGUI() {
		// This gives one full-width column with rows for the label at its preferred height, a 10
		// pixel gap, and the table taking the remaining height.
		JPanel main =new JPanel(new TableLayout(new double[][] {{TableLayout.FILL},
				{TableLayout.PREFERRED,10.0,TableLayout.FILL}}));

		main.setBorder(GeneralGUIUtils.emptyBorder());
		// The explanation gets the stub info server's default port as its argument, the same port
		// that blockContinue refuses.
		JLabel info1 = new JLabel(MessageFormat.format(GHMessages.ExposingPortsPanel_explanation, Integer.toString(StubInfoServer.DEFAULT_PORT)));

		final JTable table = new JTable(model);

		table.getTableHeader().setReorderingAllowed(false);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// Only double clicks act. rowAtPoint gives -1 below the last row, so the bounds
				// check drops clicks on empty table area.
				if (e.getClickCount() == 2) {
					int row = table.rowAtPoint(e.getPoint());
					if (row < 0 || row >= table.getRowCount()) {
						return;
					}
					// select the row that was double clicked
					table.setRowSelectionInterval(row, row);

					// Converting to a model index keeps getEntry correct if a sorter or filter
					// ever reorders the view.
					row = table.convertRowIndexToModel(row);
					Object dialogObj = null;
					Transport transport = model.getEntry(row).transport;
					// Transports that supply their own configuration message get an information
					// dialog parented on the workbench frame. All others open the item's resource
					// editor, which is used only when it is a JDialog.
					if(transport instanceof StubPortConfigurationMessageProvider) {
						Window frame = (Window) getWizardContext().getAttribute("workbench.window.frame");
						dialogObj = new GHOptionPane(((StubPortConfigurationMessageProvider) transport).getStubPortConfigurationMessage(), JOptionPane.INFORMATION_MESSAGE).createDialog(frame, GHMessages.ExposingPortsPanel_stubPortConfig);
					} else {
						dialogObj = ResourceViewerUtils.getEditor(model.getEntry(row).item, null, ResourceViewerUtils.ChangePerspective.NO, true);
					}
					if (dialogObj instanceof JDialog) {
						final JDialog dialog = (JDialog) dialogObj;

						// For an editor dialog, the stub settings tab is selected before showing,
						// and the stub port control inside it gets a guide hint.
						if(!(transport instanceof StubPortConfigurationMessageProvider)) {
							Component tab = switchToStubSettingsTab(dialog);
							if (tab != null) {
								JComponent jc = findStubPortComponent(tab);
								if (jc != null) {
									final GuideAccessible ga = new GuideAccessible(jc);
									dialog.addWindowListener(new WindowAdapter() {
										@Override
										public void windowOpened(WindowEvent e) {
											// Deferring the hint lets the open event finish first,
											// so it is shown against a dialog that is already on
											// screen.
											SwingUtilities.invokeLater(new Runnable() {
												@Override
												public void run() {
													ga.show(GHMessages.ExposingPortsPanel_stubPortHint, new ShowUITipsAction.HTMLContentComponentFactory());
												}
											});
										}
									});
								}
							}
						}
						dialog.setVisible(true);
						// getValueAt reads each port live from its transport, so firing a data
						// change redraws any port edited in the dialog.
						model.fireTableDataChanged();

						// Updating the buttons later re-evaluates hasNext, and with it
						// blockContinue, against the possibly changed ports.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								ExposingPortsPanel.this.getButtonMeditator().updateButtons();
							}
						});
					}
				}
			}
		});

		main.add(info1, "0,0");
		main.add(new JScrollPane(table), "0,2");

		setLayout(new BorderLayout());
		BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder().supportHTML();
		bannerBuilder.title(GHMessages.ExposingPortsPanel_title)
				.text(GHMessages.ExposingPortsPanel_description);
		add(bannerBuilder.build(), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
	}

	/**
	 * Depth-first search of the component tree for a JTabbedPane whose "stubSettings" client
	 * property is a String equal to one of its tab titles; that tab is selected and its content
	 * returned. A tabbed pane with no matching title is still searched inside, and a non-container
	 * yields null.
	 */
	private static Component switchToStubSettingsTab(Component c) {
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof JTabbedPane) {
					JTabbedPane tabs = (JTabbedPane) children[i];
					Object stubSettings = tabs.getClientProperty("stubSettings");
					if (stubSettings instanceof String) {
						for (int t = 0; t < tabs.getTabCount(); t++) {
							if (stubSettings.equals(tabs.getTitleAt(t))) {
								tabs.setSelectedIndex(t);
								return tabs.getComponentAt(t);
							}
						}
					}
				}
				Component tab = switchToStubSettingsTab(children[i]);
				if (tab != null) {
					return tab;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Depth-first search for the first JComponent carrying any non-null "stubPort" client
	 * property. Only JComponent children are checked or descended into, so a plain AWT container
	 * ends that branch.
	 */
	private static JComponent findStubPortComponent(Component c) {
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof JComponent) {
					Object stubPort = ((JComponent) children[i]).getClientProperty("stubPort");
					if (stubPort != null) {
						return (JComponent) children[i];
					}
					JComponent jc = findStubPortComponent(children[i]);
					if (jc != null) {
						return jc;
					}
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Finishing is never offered here; the wizard has to move on through next.
	 */
	public boolean canFinish() { return false; }
	@Override public boolean validateFinish(List<String> currentProblems) { return true; }
    /**
     * Next is enabled only once the model exists and blockContinue finds no offending port.
     */
    public boolean hasNext() {
        if (model == null || model.blockContinue()) {
            return false;
        }
        return true;
    }



	@Override
	public boolean validateNext(List<String> currentProblems) {
		return true;
	}

	@Override
	public WizardPanel next() {
		// A fresh PortHelper over the chosen environment and stubs is built after the edits made
		// on this panel and becomes the networking info provider.
		CloudFilesPublishParametersImpl params = (CloudFilesPublishParametersImpl) wizardContext.getAttribute("cloud.files.publish.params");
		Project project = (Project) getWizardContext().getAttribute("project");
		params.setNetworkingInfoProvider(new PortHelper(project, params.getEnvironment(), params.getStubs()));


		// A publish type of "k8s" leads to resource generation; any other value, including null,
		// leads to the Dockerfile template panel.
		String attribute = (String)getWizardContext().getAttribute("publish.type");
        if("k8s".equals(attribute)) {
            return wizardContext.getWizardPanelProvider().createNewPanel(StubPublishWizardPanelProvider.WizardPanels.K8S_GENERATE_RESOURCES_PANEL.name());
        } else {
            return wizardContext.getWizardPanelProvider().createNewPanel(StubPublishWizardPanelProvider.WizardPanels.DOCKERFILE_TEMPLATE_PANEL.name());
        }
	}

	/**
	 * Two read-only string columns: display name and desired stub port. The entries list is kept
	 * by reference, not copied.
	 */
	private static class PortsTableModel extends AbstractTableModel {
		private final List<PortsTableEntry> entries;

		private PortsTableModel(List<PortsTableEntry> entries) {
			super();
			this.entries = entries;
		}

		@Override
		public String getColumnName(int column) {
			if (column == 0) {
				return GHMessages.ExposingPortsPanel_physicalTransport;
			}
			return GHMessages.ExposingPortsPanel_port;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 0) {
				return String.class;
			} else {
				return String.class;
			}
		}

		@Override
		public int getRowCount() {
			return entries.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			PortsTableEntry e = entries.get(rowIndex);

			if (columnIndex == 0) {
				return e.transport.getDisplayName();
			} else {
				// Every transport is cast to StubPortProvider; a null port renders as the text
				// "null" through string concatenation.
				return ((StubPortProvider)e.transport).getDesiredStubPort() + "";
			}
		}

		public PortsTableEntry getEntry(int row) {
			return entries.get(row);
		}

		/**
		 * return true if the entry blocks the continue button
		 * otherwise return false.
		 * @return true if the entry blocks the continue button
		 * otherwise return false.
		 */
		public boolean blockContinue() {
		    // Rows with no port are skipped. A non-fixed port blocks, as does a fixed port equal
		    // to the stub info server's default, or one already in the set. For example, two rows
		    // both fixed at 8080 return true on the second row. Duplicate detection relies on
		    // Port's equals and hashCode.
		    Set<Port> ports = new HashSet<>();
		    for(PortsTableEntry e : entries) {
		        Port port = ((StubPortProvider)e.transport).getDesiredStubPort();
		        if(port == null) {
		            continue;
		        }
		        if(port.isFixed()) {
		            if(StubInfoServer.DEFAULT_PORT != port.toFixedPort().getNumber()) {
		                if (!ports.add(port)) {
		                    // port is already on the list so DUPLICATE
		                    return true;
		                }
		            } else {
		                // the stub info server's port cannot be used by a stub
		                return true;
		            }
		        } else {
		            return true;
		        }
		    }
		    return false;
		}
	}

	/**
	 * Pairs a transport, which supplies the shown name and port, with its application item, which
	 * the double-click editor opens.
	 */
	private static class PortsTableEntry {
		private final Transport transport;
		private final IApplicationItem item;

		public PortsTableEntry(Transport transport, IApplicationItem item) {
			super();
			this.transport = transport;
			this.item = item;
		}
	}
}
