/*
 * Wizard page that lets the user describe which recording artifacts to fetch from a server
 * library, either by matching labels (any or all of them) or by a free-text term searched in
 * chosen fields, and runs that query when the user moves on. initialiseFromWizardContext reads the
 * project, gets a library client for the project's server URL and builds the widgets, so it must
 * run before any other method touches the fields. validateNext checks the inputs and then calls
 * performSearch, re-authenticating and retrying on HTTP 401. The matched artifacts and the client
 * are stored in the wizard context for the results panel that next creates. A button opens a
 * dialog listing the server's existing labels and appends the chosen ones to the labels text area.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.importing;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.swing.EventListModel;

import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.talnoro.ghTester.auth.AuthUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.talnoro.ghTester.rtcplibrary.Artifact;
import com.ibm.rational.rit.rtcpclient.library.LibraryClient;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.ConnectException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportEventsFromRTCPWizardPanel extends WizardPanel {
	private static final Logger logger = Logger.getLogger(ImportEventsFromRTCPWizardPanel.class.getName());

	/**
	 * The two radio buttons share a ButtonGroup, and matchLabels.isSelected() alone decides which
	 * mode validateNext and performSearch use.
	 */
	private JRadioButton matchLabels;
	private JRadioButton searchText;

	private JLabel matchTypeLabel;
	private JLabel matchTextLabel;
	private JLabel searchTypeLabel;
	private JLabel searchTextLabel;

	private JRadioButton any;
	private JRadioButton all;
	/**
	 * Holds labels separated by whitespace; getArtifactLabelsAsList is the only parser of this
	 * text.
	 */
	private JTextArea labels;
	private JButton selectFromExising;

	private JTextField searchTerm;
	private JCheckBox searchName;
	private JCheckBox searchDescriptions;
	private JCheckBox searchLabels;

	/**
	 * The JList shows existingLabels through an EventListModel, so a selected index in the list is
	 * also an index into existingLabels; both are refilled each time the existing-labels dialog
	 * opens.
	 */
	private JList<String> existingLabelsList;
	private EventList<String> existingLabels;

	private Project project;
	private LibraryClient libraryClient;

	@Override
	public void initialiseFromWizardContext(WizardContext wizardContext) {
		// A missing project attribute leaves project null and makes the next line throw.
		project = (Project) wizardContext.getAttribute("project");
		libraryClient = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL()).getLibraryClient();
		buildGUI();
	}

	@Override
	public boolean hasNext() {
		// The page never blocks Next here; all input checks and the search itself happen in
		// validateNext.
		return true;
	}

	@Override
	public boolean validateNext(List<String> list) {
		// Only the inputs of the selected mode are checked, so stale text in the disabled section
		// is ignored.
		if (matchLabels.isSelected()) {
			List<String> artifactLabels = getArtifactLabelsAsList();
			if (artifactLabels.size() == 0) {
				list.add(GHMessages.ImportEventsFromRTCPWizardPanel_atLeastOneLabel);
				return false;
			}
		} else {
			// The term is trimmed first, so "ab " counts as 2 characters and is rejected.
			if (searchTerm.getText().trim().length() < 3) {
				list.add(GHMessages.ImportEventsFromRTCPWizardPanel_searchTerm3Chars);
				return false;
			}
			if (!searchName.isSelected() && !searchDescriptions.isSelected() && !searchLabels.isSelected()) {
				list.add(GHMessages.ImportEventsFromRTCPWizardPanel_oneOfNameDescLabels);
				return false;
			}
		}

		// retry the search only after the user has been successfully revalidated
		boolean retry = true;
		// The loop ends when performSearch succeeds or an error message has been added; only an
		// HTTP 401 followed by a successful revalidation leaves retry true and runs the search
		// again.
		while(retry) {
			try {
				performSearch();
				retry = false;
			} catch (Exception e) {
				Logger.getLogger(ImportEventsFromRTCPWizardPanel.class.getName()).log(Level.WARNING, null, e);
				
				// Starts as the exception's own message and is replaced only for a failed
				// revalidation or for a non-401 HTTP error without a custom message.
				String error = e.getMessage();
				
				if(e instanceof VieHttpException) {
					VieHttpException ve = (VieHttpException)e;
					if(ve.getStatus() == 401) {
						boolean revalidated = AuthUtils.revalidateUser(GeneralGUIUtils.getWindowForParent(this), project);
						if(!revalidated) {
							error = MessageFormat.format(GHMessages.Security_UnauthorizedToServer, 
									CurrentUser.getInstance().getUserName(), 
									project.getProjectDefinition().getGHServerURL());
							retry = false;
						}
					} else {
						retry = false;
						if(!ve.hasCustomMessage()){
							// For example, a status of 500 without a custom message produces the
							// received-HTTP-code text with 500 filled in.
							error = MessageFormat.format(GHMessages.ImportEventsFromRTCPWizardPanel_receivedHTTPCode, ve.getStatus());
						}
					}
				} else {
					retry = false;
				}
				
				if(retry) {
					continue;
				}
				
				// Adding the message and returning false keeps the user on this page with the
				// error shown.
				list.add(MessageFormat.format(GHMessages.ImportEventsFromRTCPWizardPanel_errorSearching, error));
				return false;
			}
		}
		return true;
	}

	@Override
	public WizardPanel next() {
		// The results panel is looked up by the enum constant's name through the wizard's panel
		// provider.
		ImportEventsWizard.WizardPanels next = ImportEventsWizard.WizardPanels.RTCP_RESULTS_PANEL;
		return getWizardContext().getWizardPanelProvider().createNewPanel(next.name());
	}

	private void performSearch() throws Exception {
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("type", Artifact.TYPE.RECORDING.getValue());
		// "all" is sent only in label mode with the all button selected; text searches and the any
		// button both send "any".
		if (matchLabels.isSelected() && all.isSelected()) {
			queryParams.put("matchRequired", "all");
		} else {
			queryParams.put("matchRequired", "any");
		}

		if (matchLabels.isSelected()) {
			// Labels are joined with commas, so the text "smoke regression" becomes
			// "smoke,regression".
			String l = com.talnoro.utils.StringUtils.join(getArtifactLabelsAsList().iterator(), ",", 100);
			queryParams.put("labels", l);
		} else {
			// Builds a comma list of the checked fields; with name and labels checked, "name" is
			// appended, descriptions is skipped, and addComma adds the comma, giving
			// "name,labels". validateNext guarantees at least one box is checked.
			StringBuilder sb = new StringBuilder();
			boolean addComma = false;
			if (searchName.isSelected()) {
				sb.append("name");
				addComma = true;
			}

			if (searchDescriptions.isSelected()) {
				if (addComma) {
					sb.append(",");
				}
				sb.append("descriptions");
				addComma = true;
			}

			if (searchLabels.isSelected()) {
				if (addComma) {
					sb.append(",");
				}
				sb.append("labels");
			}

			queryParams.put("searchFields", sb.toString());
			queryParams.put("searchTerm", searchTerm.getText().trim());

		}
		// Any exception from the server call propagates to validateNext, which decides whether to
		// retry.
		List<Artifact> artifacts = libraryClient.findArtifacts(queryParams, project.getProjectDefinition().getDomain());
		// These two attributes are the hand-off to the results panel; they are only set when the
		// search returns without throwing.
		getWizardContext().setAttribute("matched.artifacts", artifacts);
		getWizardContext().setAttribute("library.client", libraryClient);

	}

	private List<String> getArtifactLabelsAsList() {
		// Trimming first means leading and trailing whitespace yields no empty entries, and blank
		// text returns an empty list, which validateNext treats as no labels. Splitting on a
		// single whitespace character means "a\n\nb" yields "a", "" and "b". The list from
		// Arrays.asList is fixed-size, and callers only read it.
		String text = labels.getText().trim();
		if (text.isEmpty()) {
			return new ArrayList<String>();
		} else {
			String[] l = text.split("\\s");
			return Arrays.asList(l);
		}
	}

	private void buildGUI() {

		// Row 0 holds the mode radio buttons, row 2 the label panel (which takes the spare
		// height), and row 4 the text-search panel; the panels span columns 0 to 5.
		JPanel main = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
				TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 10 } }));
		main.setBorder(GeneralGUIUtils.emptyBorder());

		JPanel matchLabelsPanel = new JPanel(new TableLayout(new double[][] { {
			TableLayout.PREFERRED, 5,
			TableLayout.PREFERRED, 5,
			TableLayout.PREFERRED, TableLayout.FILL,
			TableLayout.PREFERRED }, {
				TableLayout.PREFERRED, 5,
				TableLayout.PREFERRED, TableLayout.FILL,
				5, TableLayout.PREFERRED
		} }));
		Border matchLabelBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		matchLabelsPanel.setBorder(matchLabelBorder);
		// Match events with labels widgets
		matchTypeLabel = new JLabel(GHMessages.ImportEventsFromRTCPWizardPanel_matchTypeLabel);
		any = new JRadioButton(GHMessages.ImportEventsFromRTCPWizardPanel_anyOfTheFollowing);
		all = new JRadioButton(GHMessages.ImportEventsFromRTCPWizardPanel_allOfTheFollowing);
		matchLabelsPanel.add(matchTypeLabel, "0,0");
		matchLabelsPanel.add(any, "2,0");
		matchLabelsPanel.add(all, "4,0");
		// second row
		matchTextLabel = new JLabel(GHMessages.ImportEventsFromRTCPWizardPanel_matchTextLabel);
		matchLabelsPanel.add(matchTextLabel, "0,2");
		labels = new JTextArea();
		JScrollPane labelsSP = new JScrollPane(labels);
		labels.setPreferredSize(new Dimension(200, 80));
		// The scroll pane spans columns 2 to 6 and rows 2 to 3 so the text area can grow into the
		// fill row.
		matchLabelsPanel.add(labelsSP, "2,2,6,3");

		// third row
		selectFromExising = new JButton(GHMessages.ImportEventsFromRTCPWizardPanel_selectFromExisting);
		selectFromExising.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				addFromExistingLabels();

			}
		});
		matchLabelsPanel.add(selectFromExising, "6,5");

		// build the matching radio buttons and when the match terms are
		// active/inactive
		matchLabels = new JRadioButton(GHMessages.ImportEventsFromRTCPWizardPanel_matchLabels);
		main.add(new JLabel(GHMessages.ImportEventsFromRTCPWizardPanel_searchTypeLabel), "0,0");
		main.add(matchLabels, "2,0");
		main.add(matchLabelsPanel, "0,2,5,2");
		// The listener fires on both selection and deselection, because choosing searchText
		// deselects matchLabels, so one handler enables one section and disables the other. It
		// reads the search widgets created further down, which works only because the first state
		// change comes from setSelected after they exist.
		matchLabels.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
				matchTypeLabel.setEnabled(isSelected);
				matchTextLabel.setEnabled(isSelected);
				any.setEnabled(isSelected);
				all.setEnabled(isSelected);
				labels.setEnabled(isSelected);
				selectFromExising.setEnabled(isSelected);

				searchTypeLabel.setEnabled(!isSelected);
				searchTextLabel.setEnabled(!isSelected);
				searchTerm.setEnabled(!isSelected);
				searchName.setEnabled(!isSelected);
				searchDescriptions.setEnabled(!isSelected);
				searchLabels.setEnabled(!isSelected);
				// The button refresh is deferred until the current event has been handled, so the
				// wizard's buttons see the new enabled states.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						getButtonMeditator().updateButtons();
					}
				});

			}
		});

		// text searching panel
		JPanel searchTextPanel = new JPanel(new TableLayout(new double[][] { {
			TableLayout.PREFERRED, 5,
			TableLayout.PREFERRED, 5,
			TableLayout.PREFERRED, 5,
			TableLayout.PREFERRED, TableLayout.FILL }, {
				TableLayout.PREFERRED, 5,
				TableLayout.PREFERRED
		} }));
		Border searchBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		searchTextPanel.setBorder(searchBorder);

		// Search for text widgets
		searchTypeLabel = new JLabel(GHMessages.ImportEventsFromRTCPWizardPanel_includeLabel);
		searchTextPanel.add(searchTypeLabel, "0,0");
		searchName = new JCheckBox(GHMessages.ImportEventsFromRTCPWizardPanel_name);
		// Name is checked by default, so text mode passes the field check unless the user unchecks
		// it.
		searchName.setSelected(true);
		searchTextPanel.add(searchName, "2,0");
		searchDescriptions = new JCheckBox(GHMessages.ImportEventsFromRTCPWizardPanel_descriptions);
		searchTextPanel.add(searchDescriptions, "4,0");
		searchLabels = new JCheckBox(GHMessages.ImportEventsFromRTCPWizardPanel_labels);
		searchTextPanel.add(searchLabels, "6,0");

		searchTextLabel = new JLabel(GHMessages.ImportEventsFromRTCPWizardPanel_searchLabel);
		searchTextPanel.add(searchTextLabel, "0,2");
		searchTerm = new JTextField();
		searchTextPanel.add(searchTerm, "2,2,7,2");

		// build the searching radio buttons
		JPanel searchTextOption = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED }, { TableLayout.PREFERRED, TableLayout.FILL }, }));
		searchText = new JRadioButton(GHMessages.ImportEventsFromRTCPWizardPanel_search);
		searchTextOption.add(searchText, "0,0");
		main.add(searchTextOption, "4,0");
		main.add(searchTextPanel, "0,4,5,4");

		setLayout(new BorderLayout());
		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
		builder.title(GHMessages.ImportEventsFromRTCPWizardPanel_findEvents).text(GHMessages.ImportEventsFromRTCPWizardPanel_searchCriteria);
		add(builder.build(), BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);

		ButtonGroup optionGroup = new ButtonGroup();
		optionGroup.add(matchLabels);
		optionGroup.add(searchText);
		// Selecting here fires the item listener once, giving the initial enabled and disabled
		// states; it must stay after every widget the listener touches has been created.
		matchLabels.setSelected(true);

		ButtonGroup anyAllGroup = new ButtonGroup();
		anyAllGroup.add(any);
		anyAllGroup.add(all);
		any.setSelected(true);

		
		// The SortedList keeps labels in natural String order whatever order the server returns,
		// and the JList model tracks its changes.
		EventList<String> elist = new BasicEventList<String>();
		existingLabels = new SortedList<String>(elist);
		ListModel<String> existingLabelsModel = new EventListModel<String>(existingLabels);
		existingLabelsList = new JList<>(existingLabelsModel);
	}
	

	private void addFromExistingLabels() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5,5));
		JScrollPane sp = new JScrollPane();

		Set<String> el = null;
		// Each failure shows an error dialog and returns before the list or the text area is
		// changed.
		try {
			el = libraryClient.getExistingLabels(project.getProjectDefinition().getDomain());
		} catch (ConnectException e) {
			showSelectExistingLabelsErrorDialog(e, GHMessages.ImportEventsFromRTCPWizardPanel_getExistingLabelsRTCPConnectionError);
			return;
		} catch (VieHttpException e) {
			showSelectExistingLabelsErrorDialog(e, GHMessages.ImportEventsFromRTCPWizardPanel_getExistingLabelsServerException + '\n' + '\n' + e.getMessage());
			return;
		} catch (Exception e) {
			showSelectExistingLabelsErrorDialog(e, GHMessages.ImportEventsFromRTCPWizardPanel_getExistingLabelsUnexpectedException);
			return;
		}
		// clear anything there and get the latest labels
		existingLabels.clear();
		existingLabels.addAll(0, el);

		sp.getViewport().add(existingLabelsList);
		sp.setPreferredSize(new Dimension(300, 300));
		// With no labels only a message is shown, and OK stays disabled because nothing can be
		// selected.
		if (el.size() > 0) {
			panel.add(new JLabel(GHMessages.ImportEventsFromRTCPWizardPanel_selectFromExistingLabels), BorderLayout.NORTH);
			panel.add(sp, BorderLayout.SOUTH);
		} else {
			panel.add(new JLabel(GHMessages.ImportEventsFromRTCPWizardPanel_noLabelsFound), BorderLayout.NORTH);
		}

		
		GHGenericDialog dialog = GHGenericDialog.createOKCancelDialog(GeneralGUIUtils.getWindowForParent(this), panel, 
				GHMessages.ImportEventsFromRTCPWizardPanel_existingLabels, null);
		final JButton	okButton = dialog.getOKButton();
		// OK starts disabled and the listener below enables it only while at least one label is
		// selected.
		okButton.setEnabled(false);

		// Clears any selection left over from a previous opening of the dialog.
		existingLabelsList.clearSelection();
		ListSelectionListener l = new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (existingLabelsList.getSelectedIndices().length > 0) {
					okButton.setEnabled(true);
				} else {
					okButton.setEnabled(false);
				}

			}
		};
		existingLabelsList.addListSelectionListener(l);
		dialog.setVisible(true);
		boolean ok = !dialog.wasCancelled();

		// The JList is reused across openings, so removing the listener prevents listeners from
		// piling up and acting on stale OK buttons.
		existingLabelsList.removeListSelectionListener(l);

		if (ok) {
			// Seeding the set with the labels already typed skips duplicates: with text "a b" and
			// selection "b" and "c", only "c\n" is appended.
			Set<String> currentLabels = new HashSet<String>(getArtifactLabelsAsList());
			StringBuilder sb = new StringBuilder();
			int[] sel = existingLabelsList.getSelectedIndices();
			for (int i = 0; i < sel.length; i++) {
				String chosenLabel = existingLabels.get(sel[i]);
				if (currentLabels.add(chosenLabel)) {
					sb.append(chosenLabel + '\n');
				}
			}
			String current = labels.getText();
			// Adds a line break before the appended block unless the text is empty or already ends
			// with one, so "a b" plus "c\n" gives "a b\nc\n".
			if (!current.isEmpty() && !current.endsWith("\n")) {
				current += '\n';
			}
			sb.insert(0, current);
			labels.setText(sb.toString());
		}
	}
	
	/**
	 * Logs the cause and shows it in an exception dialog; a blank or null message falls back to
	 * the generic unexpected-error text.
	 */
	private void showSelectExistingLabelsErrorDialog(Throwable t, String message) {
		logger.log(Level.WARNING, "Import Server based Events: Exception thrown when trying to load existing labels.", t);
		if(StringUtils.isBlankOrNull(message)){
			message = GHMessages.ImportEventsFromRTCPWizardPanel_getExistingLabelsUnexpectedException;
		}
		GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(t, message).title(GHMessages.ImportEventsFromRTCPWizardPanel_problemRetrievingEvents).parent(this));
	}

	@Override
	public void registerGuideAccessibles(RegistrationContext context) {
		// Registers each widget under a string key for the interactive guides; "search" and
		// "searchtext" both refer to the same radio button.
		context.register("match", new GuideAccessible(matchLabels));
		context.register("search", new GuideAccessible(searchText));

		context.register("any", new GuideAccessible(any));
		context.register("all", new GuideAccessible(all));
		context.register("labels", new GuideAccessible(labels));
		context.register("select", new GuideAccessible(selectFromExising));

		context.register("searchtext", new GuideAccessible(searchText));
		context.register("searchterm", new GuideAccessible(searchTerm));
		context.register("searchname", new GuideAccessible(searchName));
		context.register("searchdescription", new GuideAccessible(searchDescriptions));
		context.register("searchlabels", new GuideAccessible(searchLabels));

		// The existing-labels list is registered even though it appears only inside the dialog.
		context.register("existinglabels", new GuideAccessible(existingLabelsList));

	}

}
