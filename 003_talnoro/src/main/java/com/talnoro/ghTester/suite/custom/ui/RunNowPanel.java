/*
 * Builds the "run now" options panel for one application item, with a table for editing that
 * item's input tags and, for test resources, a checkbox and combo box for choosing a server rule
 * to run against. The constructor starts a background thread that downloads rules from the
 * project's server URL and keeps only those whose target matches the host and port of an HTTP
 * transport the item references. The result lands in a volatile list that the combo box, its
 * tooltip renderer and getSelectedRules all read by the same index. When no item is given, the
 * panel shows only a label and the banner.
 */
package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.TransportManagerException;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagConstants;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagType;
import com.talnoro.tags.edittime.EditTimeValueConstants;
import com.talnoro.tags.edittime.TagValueTableModel;
import com.talnoro.tags.gui.TagNameTableCellRenderer;
import com.talnoro.tags.user.UserTag;
import com.talnoro.tags.user.UserTagDescriptor;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.http.RTCPHttpClient;
import com.jidesoft.chart.util.Pair;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.TableColumn;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.parser.JSONParser;

public class RunNowPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Tag types the input tag table lets the user edit, passed to the table model in setupPanel.
	 */
	private static final Set<TagType> EDITABLE_TYPES = EnumSet.of(TagType.USER,
	                                                              TagType.ENVIRONMENT,
	                                                              TagType.SYSTEM);
	private List<String> inputTags;
	private JTable table;
	private TagDataStore updatedTagDataStore;
	/**
	 * Written once by the fetch thread and read on the UI side; it starts as an empty list, so any
	 * read before the fetch finishes sees no rules rather than null.
	 */
	private volatile List<JSONObject> listOfRulesFromRTCP = Collections.emptyList();
	private final JCheckBox runAgainstStubCheckBox = new JCheckBox(GHMessages.RunNowPanel_runAgainstDeployedStub);
	/**
	 * The model starts with a single "fetching" placeholder entry; selecting the checkbox clears
	 * the model and refills it from the fetched rules.
	 */
	private final DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>(new String[] {GHMessages.RunNowPanel_fetchingRules});
	private final JComboBox<String> rulesListComboBox= new JComboBox<String> (model);
	private static final Logger logger = Logger.getLogger(RunNowPanel.class.getName());
	
	/**
	 * Panel allowing the user to set the input tags table.
	 * 
	 * @param project
	 *            - the project containing the item
	 * @param item
	 *            - the item whose input tags are edited; may be null
	 */
	public RunNowPanel(final Project project, final IApplicationItem item) {
		super(new BorderLayout());

		if (item != null) {
			 // The fetch runs off the calling thread so that the network request does not hold up
			 // building the panel; it assigns its whole result list in one write when it finishes.
			 new Thread(() ->listOfRulesFromRTCP = fetchRulesFromRTCP(project, item)).start();
			EditableResource resource = project.getApplicationModel().getEditableResource(item.getID());
			TagDataStore originalTagDataStore = resource.getTagDataStore();

			this.inputTags = getInputTags(originalTagDataStore);
			// The table is bound to this store, and getUpdatedTagDataStore hands back this same
			// object, so callers read the user's edits from it.
			this.updatedTagDataStore = new DefaultTagDataStore(originalTagDataStore);

			setupPanel(updatedTagDataStore, EDITABLE_TYPES, TagConstants.ENVIRONMENT_TAG_DESCRIPTOR.getIcon(), inputTags,
					item);
		} else {
			// Without an item, inputTags and updatedTagDataStore remain null, and setupPanel shows
			// a "not supported" label instead of a table.
			setupPanel(null, EDITABLE_TYPES, TagConstants.ENVIRONMENT_TAG_DESCRIPTOR.getIcon(), null, item);
		}
	}

	/**
	 * Returns the rules that match the first referenced HTTP transport yielding any match, sorted
	 * by originator resource name; on any exception it keeps whatever it had gathered so far and
	 * puts the exception message into the combo box.
	 */
	private List<JSONObject> fetchRulesFromRTCP(Project project, IApplicationItem item) {
		JSONParser parser = new JSONParser();
		List<JSONObject> applicableRules = new LinkedList<JSONObject>();
		try
		 {
			String getRulesURL = new StringBuilder(String.valueOf(project.getProjectDefinition().getGHServerURL()))
					.append("/api/rules/").toString();
			RTCPHttpClient client = new RTCPHttpClient(project.getProjectDefinition().getGHServerURL(),
					RTCPClientManager.getSSLConfiguration());
			JSONArray rules = (JSONArray) parser.parse(client.get(getRulesURL, null));
			// Direct references of the item are the candidate transports whose host and port
			// identify which server rules apply.
			Set<String> referencedIds = project.getApplicationModel().getEditableResource(item.getID()).getDirectReferences();
			// loop each reference node to find transport details of rule
			for (String referencedId : referencedIds) {
				Transport physicalTransport = getTransport(project, referencedId);
				// A reference with no resolvable transport, or a transport that is not HTTP, is
				// skipped.
				if (physicalTransport != null && "HTTP".equals(physicalTransport.getType())) {
					Pair<String, String> hostAndPort = getHostAndPortFromTransport(physicalTransport, referencedId);
					String host = hostAndPort.getFirst();
					String port = hostAndPort.getSecond();
					if (StringUtils.isBlankOrNull(host))
						continue;
					// find applicable rules by matching host and port from GH server
					for (Object rule : rules) {
						String target = ((JSONObject) ((JSONObject) rule).get("condition")).getAsString("target");
						if (target.contains(host) && target.contains(port)) {
							applicableRules.add((JSONObject) rule);

						}
					}
					// Stops after the first reference that produced at least one rule, so rules
					// for later references are never added.
					if (!applicableRules.isEmpty())
						break;
				}
			}

		} catch (Exception e) {
			rulesListComboBox.addItem(e.getMessage());
			logger.log(Level.SEVERE, GHMessages.RunNowPanel_errorRetrievingRules, e);
		}
		// The comparator compares ruleTwo to ruleOne, so rules end up in descending order of
		// originator resourceName, and the combo box lists them in this order.
		Collections.sort(applicableRules, new Comparator<Object>() {

			@Override
			public int compare(final Object ruleOne, final Object ruleTwo) {
				return ((JSONObject) ((JSONObject) ruleTwo).get("originator")).getAsString("resourceName")
						.compareTo(((JSONObject) ((JSONObject) ruleOne).get("originator")).getAsString("resourceName"));
			}
		});

		return applicableRules;
	}

	private Transport getTransport(Project project, String referencedId) {
		Transport physicalTransport;
		try {
			physicalTransport = project.getTransportManager(project.getEnvironmentRegistry().getEnvironment().getId())
					.getInstance(EnvironmentUtils.getPhysicalBinding(referencedId, project.getEnvironmentRegistry().getEnvironment()));
		} catch (TransportManagerException e) {
			physicalTransport = null;
		}
		return physicalTransport;
	}

	/**
	 * Reads httpHost and httpPort from the transport's saved configuration; the host may come back
	 * blank, and the caller skips that case.
	 */
	private Pair<String, String> getHostAndPortFromTransport(Transport physicalTransport, String referencedId) {
		Config conf = physicalTransport.saveState(new SimpleXMLConfig());
		String host = conf.getParameters().get("httpHost");
		String port = conf.getParameters().get("httpPort");
		if (StringUtils.isBlankOrNull(port)) {
			// With no explicit port, it falls back to the scheme default: useSsl "true" gives
			// "443", and any other value gives "80".
			port = conf.getParameters().get("useSsl").contentEquals("true") ? "443" : "80";
		}
		return new Pair<String, String>(host, port);
	}

	/**
	 * Stops any cell edit in progress so that the input tag table commits
	 * its current value.
	 */
	public void stopEditingInputTagTable() {
		if (this.table != null && this.table.isEditing()) {
			this.table.getCellEditor().stopCellEditing();
		}
	}

	public TagDataStore getUpdatedTagDataStore() {
		return this.updatedTagDataStore;
	}

	public List<String> getInputTags() {
		return this.inputTags;
	}
	
	/**
	 * Gets the JsonObject of the chosen rule. 
	 * @return JsonObject
	 */
	public JSONObject getSelectedRules() {
		// The combo box index maps straight onto the rule list, because updateComboBoxModel adds
		// one entry per rule in list order; with the checkbox cleared or no rules, it returns an
		// empty JSON object.
		if (runAgainstStubCheckBox.isSelected() && !listOfRulesFromRTCP.isEmpty()) {
			return listOfRulesFromRTCP.get(rulesListComboBox.getSelectedIndex());
		} else {
			return new JSONObject();
		}

	}

	/**
	 * Returns an empty list for a null store or one that is not a ProjectTagDataStore; otherwise
	 * it returns the names of user tags whose descriptor is marked as input, in store order.
	 */
	private List<String> getInputTags(final TagDataStore tagDataStore) {
		final ArrayList<String> inputTags = new ArrayList<String>();
		if (tagDataStore == null || (! (tagDataStore instanceof ProjectTagDataStore))) {
			return inputTags;
		}
		ProjectTagDataStore projectTagDataStore = (ProjectTagDataStore)tagDataStore;
		final List<UserTag> userTags = projectTagDataStore.getAllUserTags();
		if (userTags != null) {
			for (final UserTag userTag : userTags) {

				// Limit which tags can be edited @ runtime
				final UserTagDescriptor tagDescriptor = userTag.getDescriptor();
				if (tagDescriptor != null && tagDescriptor.isInput()) {
					final String name = userTag.getName();
					inputTags.add(name);
				}
			}
		}
		return inputTags;
	}

	private void setupPanel(final TagDataStore store, final Set<TagType> editableTypes, final Icon unknownIcon,
			final Collection<? extends String> tags, IApplicationItem item) {
		if (item != null) {
			// Only items of type "test_resource" get the run-against-deployed-stub controls.
			if (item.getType().equals("test_resource")) {
				add(runAgainstDeployedStubPanel(), BorderLayout.NORTH);
			}
			// The first column, found by its header text, gets a renderer backed by the same
			// store, with unknownIcon for tags it cannot resolve.
			this.table = new JTable(new TagValueTableModel(store, editableTypes, (Collection) tags));
			final TableColumn col = this.table.getColumn(EditTimeValueConstants.COL_HEADERS[0]);
			col.setCellRenderer(new TagNameTableCellRenderer(store, unknownIcon));

			final JScrollPane pane = new JScrollPane(this.table);
			add(pane, BorderLayout.SOUTH);
		} else {
			JLabel label = new JLabel(GHMessages.RunNowPanel_NoInputTagUpdateSupport);
			add(label, BorderLayout.SOUTH);
		}

		// The banner appears unless the workspace preference is set to something other than
		// "true"; a missing preference counts as "true".
		if (WorkspacePreferences.getInstance().getPreference("Workspace.showBannerPanels", "true").equals("true")) { //$NON-NLS-1$ //$NON-NLS-2$
			final BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();

			b.title(GHMessages.RunNowPanel_inputTagPanelTitle);
			b.text(GHMessages.RunNowPanel_inputTagPanelDescription);

			// With no constraint, BorderLayout places the banner in the center, between the stub
			// controls in the north and the table or label in the south.
			add(b.build());
		}

	}

	private Component runAgainstDeployedStubPanel() {
		// Columns are preferred, 5-pixel gap, fill, 5-pixel gap, preferred, so the checkbox sits
		// in column 0 and the combo box stretches across column 2.
		JPanel runAgainstStubPanel = new JPanel(
				new TableLayout(new double[][] { { TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED } }));
		runAgainstStubPanel.add(runAgainstStubCheckBox, "0,0");

		rulesListComboBox.setMaximumRowCount(10);
		
		rulesListComboBox.setRenderer(new ToolTipsRenderer());
		// The combo box starts with no selection and disabled; it becomes usable only once the
		// checkbox is ticked.
		rulesListComboBox.setSelectedIndex(-1);
		rulesListComboBox.setEnabled(false);
		runAgainstStubPanel.add(rulesListComboBox, "2,0");
		runAgainstStubCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Ticking the box fills the combo box from whatever rules are fetched at that
				// moment, so ticking it before the fetch completes leaves the list empty until the
				// box is ticked again; clearing the box empties and disables it.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					updateComboBoxModel();
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					rulesListComboBox.removeAllItems();
					rulesListComboBox.setSelectedIndex(-1);
					rulesListComboBox.setEnabled(false);
				}
			}
		});
		return runAgainstStubPanel;

	}

	/**
	 * Rebuilds the entries from the fetched rules in list order, keeping the indices that
	 * getSelectedRules and the tooltip renderer rely on.
	 */
	private void updateComboBoxModel() {
		rulesListComboBox.removeAllItems();
		for (JSONObject rule : listOfRulesFromRTCP) {
			rulesListComboBox.addItem(((JSONObject) (rule.get("originator"))).getAsString("resourceName"));
		}
		rulesListComboBox.setEnabled(true);
	}

	 /**
	  * Renders each entry as plain text and, for the highlighted row, sets the list tooltip to the
	  * rule's full condition, using the same index as the rule list.
	  */
	 class ToolTipsRenderer extends BasicComboBoxRenderer {

		@Override
		public Component getListCellRendererComponent( JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			if (isSelected) {
				setBackground( list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                // An index of -1 means the closed combo box's own display, not a list row, so no
                // tooltip is looked up for it.
                if (-1 < index && !listOfRulesFromRTCP.isEmpty()) {
                	list.setToolTipText(((JSONObject)(listOfRulesFromRTCP.get(index).get("condition"))).getAsString("full"));
                }             
              
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setFont(list.getFont());
			setText((value == null) ? "" : value.toString());
			return this;
		}
		
	 }
	

}
