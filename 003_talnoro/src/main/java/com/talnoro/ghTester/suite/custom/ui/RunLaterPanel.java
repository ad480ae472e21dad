/*
 * Builds a Swing panel for setting up a later run: an agent-attribute picker backed by agents
 * fetched from the project's server, plus a schedule panel. The Select button opens a modal
 * ListSelectionDialog while a background thread loads agent statuses through AgentLoader, merges
 * and sorts their tags, and hands them to the dialog on the event thread. The dialog enables OK
 * only while some single agent carries every selected tag. On OK the panel stores the chosen tags
 * and shows them comma-joined; callers read them with getSelectedAgentTags and the schedule with
 * getScheduleInfo.
 */
package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.agent.AgentLoader;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testexecution.model.ScheduleInfo;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.greenhat.vie.comms1.agent.AgentStatus;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.emf.common.util.EList;

/**
 * This panel allows for configuration of the parameters for running the selected 
 * composite test.
 * 
 */
public class RunLaterPanel extends JPanel {

    /** Serial version UID */
    private static final long serialVersionUID = 2037134498145745054L;
    /** The logger */
    private static final Logger logger = Logger.getLogger(RunLaterPanel.class.getName());
    /** The listeners */
    private final List<ExecutionChangedListener> listeners = new ArrayList<ExecutionChangedListener>();
    /** the schedule panel */
    private final SchedulePanel schedulePanel;
    /** warning icon */
    private static final JLabel warningIcon = new JLabel(ImageRegistry.getImage(SharedImages.WARNING));

    /** The list of attributes used for selecting the server.  */
    private final JTextField attributes;
    /** The text area */
    private final JTextArea desc;
    /** The button */
    private final JButton selectAttributes;
    /** The attributes label */
    private final JLabel attributesLabel;
    /**
     * Kept as fields so setEnabled can recolour both titles.
     */
    private final TitledBorder scheduleBorder;
	private final TitledBorder attributesBorder;
	/**
	 * Built once in the constructor from the project's server URL and access token, and reused by
	 * every Select click.
	 */
	private final AgentLoader agentLoader;
	/**
	 * Starts empty and is replaced by a new list each time the dialog is closed with OK; it is
	 * also passed to the dialog so earlier choices come back preselected.
	 */
	private List<String> agentTags;
	/**
	 * One model shared with every dialog that showAgentTagList creates; each dialog clears and
	 * refills it, so it never holds tags from an earlier opening once new data arrives.
	 */
	private final DefaultListModel listModel;
	/**
	 * Used only to centre the attribute dialog, which may differ from the window the dialog is
	 * parented to.
	 */
	private final Component parentDialog;

    /**
     * Constructor.
     * @param project the project
     * @param isRunOnceItem whether the item is run only once
     * @param parentDialog the component the attribute dialog is centred on
     */
    public RunLaterPanel(final Project project, boolean isRunOnceItem, Component parentDialog) {
        // The rows are two preferred sections with 5-pixel gaps, and the last one fills. Row 2
        // holds the agent panel and row 4 holds the schedule.
        super(new TableLayout(new double[][]
                                    {{TableLayout.FILL},                                    // cols
                                     {TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.FILL}                            // rows
                                     }));
        this.parentDialog = parentDialog;

        listModel = new DefaultListModel();
        // An empty list means nothing is preselected the first time the dialog opens.
        agentTags = new ArrayList<String>();
        this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        // Both the token and the loader's URL come from the project definition, so the project
        // must have one when this panel is built.
        ObjectCommunicatorImpl.SecurityToken securityToken = new ObjectCommunicatorImpl.SecurityToken(project.getProjectDefinition().getAccessToken());
		agentLoader = new AgentLoader(project.getProjectDefinition().getGHServerURL(), securityToken);

        JPanel remoteAgentPanel = new JPanel();
        // Row 2 is the second preferred row of the outer layout; row 0 is left empty here.
        this.add(remoteAgentPanel, "0,2");
        remoteAgentPanel.setLayout(new BorderLayout());
        this.attributesBorder = new TitledBorder(GHMessages.ServerSettingsComponent_titleRTCP);
        remoteAgentPanel.setBorder(this.attributesBorder);

        JPanel panel = new JPanel(new TableLayout(new double[][] 
        		{{TableLayout.PREFERRED,5,TableLayout.FILL,5,TableLayout.PREFERRED},                                   	// cols
                          {TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.FILL}                      	// rows
                          }));
            panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

	            // The server URL fills the message's placeholder so the user sees which server the
	            // agents come from.
	            JTextArea info1 = new JTextArea(MessageFormat.format(GHMessages.RunLaterPanel_serverVisibilityInfo, project.getProjectDefinition().getGHServerURL()));
	            info1.setLineWrap(true);
	            info1.setWrapStyleWord(true);
    			// Giving the text area the panel's background and making it read-only makes it
    			// look like a wrapped label.
    			info1.setBackground(getBackground());
    			info1.setEditable(false);
    			panel.add(info1, "0,0,4,0");

		        this.desc = new JTextArea(GHMessages.RunLaterPanel_engineSelectedAtExecutionTime);
	            this.desc.setLineWrap(true);
	            this.desc.setWrapStyleWord(true);
		        this.desc.setBackground(this.getBackground());
		        panel.add(this.desc, "0,2,4,2");
		        
	    		this.attributesLabel = new JLabel(GHMessages.RunLaterPanel_attributes);
	    		panel.add(this.attributesLabel, "0,4");

	    		this.attributes = new JTextField();
	            // Read-only because the only way to fill it is through the Select dialog.
	            this.attributes.setEditable(false);
	            panel.add(this.attributes, "2,4");

	            this.selectAttributes = new JButton(GHMessages.RunLaterPanel_select);
	            this.selectAttributes.addActionListener(new ActionListener() {
	    			@Override
	    			public void actionPerformed(ActionEvent e) {
	    				showAgentTagList();
	    			}
	    		});
	            panel.add(this.selectAttributes, "4,4");

        remoteAgentPanel.add(panel, BorderLayout.CENTER);

        // The schedule panel receives the negation of isRunOnceItem.
        schedulePanel = new SchedulePanel(!isRunOnceItem, project);
        JPanel space = new JPanel(new BorderLayout());
        scheduleBorder = new TitledBorder(GHMessages.RunLaterPanel_schedule);
		space.setBorder(scheduleBorder);
        // NORTH keeps the schedule panel at its preferred height while its bordered holder fills
        // the last row.
        space.add(schedulePanel, BorderLayout.NORTH);
        this.add(space, "0,4");
    }

	/**
	 * Returns the field itself; since each OK replaces the list, a reference taken earlier does
	 * not see later selections.
	 */
	public List<String> getSelectedAgentTags() {
		return agentTags;
	}

	public ScheduleInfo getScheduleInfo() {
		return schedulePanel.getScheduleInfo();
	}

	/**
	 * Runs on the event thread: it starts the loader, then blocks in setVisible until the user
	 * closes the dialog, and only afterwards reads the result.
	 */
	protected void showAgentTagList() {

		final ListSelectionDialog dialog = new ListSelectionDialog(GeneralGUIUtils.getWindowForParent(this), GHMessages.RunLaterPanel_selectAgentAttributes, true, listModel);

		// The tags are fetched on a separate thread because the modal dialog's setVisible call
		// below blocks until the user closes it. The dialog shows its loading card until this
		// thread hands setListData or setLoadingDataFailed to the event thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final List<AgentStatus> agents = agentLoader.getAgentStatuses();
					// This local set hides the field of the same name, which is why the field is
					// reached through RunLaterPanel.this below.
					Set<String> agentTags = getAgentTags(agents);
					final List<String> srtedTags = new ArrayList<String>(agentTags);
					// The HashSet has no useful order, so the tags are sorted with a locale-aware
					// comparator before being shown.
					Collections.sort(srtedTags, LocaleSensitiveStringComparator.get());
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// Passing the current field lets the dialog reselect the tags chosen
							// last time.
							dialog.setListData(srtedTags, agents, RunLaterPanel.this.agentTags);
						}
					});
				} catch (Exception e) {
					// Any exception from loading or sorting switches the dialog to its failure
					// card; the dialog stays open and the user can still press OK or Cancel.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							dialog.setLoadingDataFailed();
						}
					});
					logger.log(Level.WARNING, GHMessages.RunLaterPanel_errorRetrievingAgents, e);
				}

			}
		}).start();

		// Centring happens before setVisible, since a modal dialog's setVisible does not return
		// until it closes.
		GeneralGUIUtils.centreOnParent(dialog, parentDialog);
		dialog.setVisible(true);

		// On Cancel both the text field and the stored tags stay as they were. After a failed
		// load, OK is still enabled and stores an empty list.
		if (!dialog.wasCancelled()) {
			List<String> selectedData = dialog.getSelectedData();
			attributes.setText(createTagList(selectedData));
			// A copy is stored so the panel's list does not share the dialog's result list.
			agentTags =  new ArrayList<String>(selectedData);
	        
		}
	}

	/**
	 * Joins tags with ", " and strips the last separator; for ["a", "b"] the builder holds "a, b,
	 * " (6 chars) and substring(0, 4) gives "a, b", while an empty list yields "".
	 */
	private String createTagList(List<String> selectedData) {
		StringBuilder builder = new StringBuilder();
		for (String string : selectedData) {
			builder.append(string);
			builder.append(", ");
		}
		if (builder.length() > 0) {
			return builder.substring(0, builder.length()-2);
		} 
		return "";
	}

	/**
	 * Unions the tags of all agents, so a tag carried by several agents appears once and an agent
	 * with no tags adds nothing.
	 */
	protected Set<String> getAgentTags(List<AgentStatus> agents) {
		Set<String> agentTags = new HashSet<String>();
		for (AgentStatus status : agents) {
			EList<String> tags = status.getAgentTags();
			agentTags.addAll(tags);
		}
		return agentTags;
	}

	/**
     * Add the change listener.
     * @param listener the listener.
     */
    public void addChangeListener(ExecutionChangedListener listener) {
        // An ArrayList keeps listeners in insertion order; adding one twice stores it twice, and
        // removal drops only the first occurrence.
        listeners.add(listener);
    }

    /**
     * Removes the change listener.
     * @param listener the listener.
     */
    public void removeChangeListener(ExecutionChangedListener listener) {
        listeners.remove(listener);
    }    

    @Override
	public void setEnabled(boolean enabled) {
		// Enabling cascades by hand to each child, since disabling a JPanel does not disable its
		// children.
		super.setEnabled(enabled);
		desc.setEnabled(enabled);
		attributesLabel.setEnabled(enabled);
		attributes.setEnabled(enabled);
		selectAttributes.setEnabled(enabled);
		schedulePanel.setEnabled(enabled);
		schedulePanel.setEnabled(enabled);
		
		if (enabled) {
			// When enabled, the titles take the label's normal foreground so they match the other
			// text.
			scheduleBorder.setTitleColor(attributesLabel.getForeground());
			attributesBorder.setTitleColor(attributesLabel.getForeground());
		} else {
			scheduleBorder.setTitleColor(RunEllipsisDialog.DISABLED_TEXT_COLOUR);
			attributesBorder.setTitleColor(RunEllipsisDialog.DISABLED_TEXT_COLOUR);
		}
	}

	/**
	 * Modal picker holding three cards in a CardLayout: loading, load failed and the tag list. It
	 * starts on the loading card and is switched by setListData or setLoadingDataFailed, which the
	 * loader thread posts to the event thread.
	 */
	static class ListSelectionDialog extends GHGenericDialog {
		private static final long serialVersionUID = 1L;
		/**
		 * Card names; each must match the name used when the card is added to the stack.
		 */
		private static final String LIST = "list";
		private static final String NODATA = "nodata";
		private static final String LOADFAILED = "loadfailed";
		private final DefaultListModel listModel;
		private final JPanel stack;
		private final JList list;
		/**
		 * Stays null until setListData runs, and while null every selection counts as valid.
		 */
		private List<AgentStatus> agents;

		/**
	     * Creates a list selection dialog.
	     * 
	     * @param parent The parent window.
	     * @param title The dialog title.
	     * @param modal Modality of the dialog.
	     * @param listModel The model backing the list.
	     */
		public ListSelectionDialog(Window parent, String title, boolean modal, DefaultListModel listModel) {
			super(parent, title, OK_CANCEL, modal);
			
			JPanel rootPanel = new JPanel(new BorderLayout());
			rootPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

			// The generic dialog's help button has no use here, so it is hidden.
			m_jbHelp.setVisible(false);

			this.listModel = listModel;

			final CardLayout cl;
			stack = new JPanel(new CardLayout());
			{
				JPanel nodataPanel = new JPanel(new BorderLayout());
				nodataPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
				JLabel nodataLabel = new JLabel(GHMessages.RunLaterPanel_loadingData);
				nodataPanel.add(nodataLabel, BorderLayout.CENTER);
				stack.add(nodataPanel, NODATA);
			}
			{
				JPanel nodataPanel = new JPanel(new BorderLayout());
				nodataPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
				JLabel nodataLabel = new JLabel(GHMessages.RunLaterPanel_failedToLoadDataFromRTCP);
				nodataPanel.add(nodataLabel, BorderLayout.CENTER);
				stack.add(nodataPanel, LOADFAILED);
			}
			{
				JPanel listPanel = new JPanel(new BorderLayout());
				listPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
				
				JPanel labelPad = new JPanel(new BorderLayout());
				labelPad.setBorder(BorderFactory.createEmptyBorder(5,0,5,5));
				JLabel selectItemsLabel = new JLabel(MessageFormat.format(GHMessages.RunLaterPanel_selectAttributes, KeyUtils.getPortableControlText()));
				labelPad.add(selectItemsLabel);
				listPanel.add(labelPad, BorderLayout.NORTH);
				
				list = new JList(listModel);
		        list.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		        list.setVisibleRowCount(10);
		        listPanel.add(list, BorderLayout.CENTER);
		        stack.add(listPanel, LIST);
			}
			
			
			
			cl = (CardLayout)stack.getLayout();
			// The loading card is shown first because the tags arrive later from the background
			// thread.
			cl.show(stack, NODATA);

			rootPanel.add(stack, BorderLayout.CENTER);
			
			this.getContentPane().add(rootPanel);
			
			// Shown below the cards whenever no single agent carries all the selected tags.
			final JPanel warningPanel = new JPanel();
			warningPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			warningPanel.setLayout(new BorderLayout(10, 10));
			final JTextArea label = new JTextArea(GHMessages.RunLaterPanel_noAgentsAvailable);
			label.setBackground(warningPanel.getBackground());
			// warningIcon is one static label, and a Swing component has a single parent, so
			// adding it here moves it out of any earlier dialog.
			warningPanel.add(warningIcon, BorderLayout.WEST);
			warningPanel.add(label, BorderLayout.CENTER);
			rootPanel.add(warningPanel, BorderLayout.SOUTH);
			
			this.list.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Rechecked on every selection change, including changes made by
					// setSelectedIndices in setListData.
					boolean selectionValid = isAttributeSelectionValid();
					warningPanel.setVisible(!selectionValid);
					getOKButton().setEnabled(selectionValid);
				}
			});
			// Set the size of the dialog so that the list doesn't resize when the warning message is shown or not shown
			listModel.removeAllElements();
			// 18 blank rows are added only so pack sizes the dialog for that much content.
			for (int i=0;i<18;++i) {
				listModel.addElement(" ");
			}
			this.pack();
			// The placeholders are removed straight after pack so they are never offered as tags.
			listModel.removeAllElements();

			// With agents still null this is true, so the warning starts hidden and OK starts
			// enabled.
			boolean selectionValid = isAttributeSelectionValid();
			warningPanel.setVisible(!selectionValid);
			getOKButton().setEnabled(selectionValid);
		}
		
		/**
	     * Accessor for the selected items.
	     * 
	     * @return Returns the selected items.
	     */
		public List<String> getSelectedData() {
			// getSelectedValues returns values in list index order, so the result follows the
			// sorted tag order, not click order.
			Object[] selectedValues = this.list.getSelectedValues();
			List<String> result = new ArrayList<String>(selectedValues.length);
			for (Object object : selectedValues) {
				result.add(object.toString());
			}
	        return result;
	    }

	    /**
	     * Posted to the event thread by the loader when fetching or sorting throws.
	     */
	    public void setLoadingDataFailed() {
	        CardLayout cl = (CardLayout)this.stack.getLayout();
	        cl.show(this.stack, LOADFAILED);
		}

	    public void setListData(List<String> agentTags, List<AgentStatus> agents, List<String> selectedTags) {
	    	
	    	// Stored before the selection is set below, because setSelectedIndices fires the
	    	// selection listener, which reads agents.
	    	this.agents = agents;
	    	
	    	// Clearing the model also drops any selection left over from before.
	    	listModel.removeAllElements();
			for (String string : agentTags) {
				listModel.addElement(string);
			}

	        CardLayout cl = (CardLayout)this.stack.getLayout();
	        cl.show(this.stack, LIST);
	        
			List<Integer> selectedIndexes = new LinkedList<Integer>();
			for (String string : selectedTags) {
				// indexOf gives -1 for a previously chosen tag that no agent offers any more.
				selectedIndexes.add(agentTags.indexOf(string));
			}
	        // With no earlier selection, nothing is selected and the list opens empty-handed.
	        if (!selectedIndexes.isEmpty()) {
	        	int[] selectedIndices = new int[selectedIndexes.size()];
	        	for (int i = 0; i < selectedIndexes.size(); i++) {
					selectedIndices[i] = selectedIndexes.get(i);
				}
				this.list.setSelectedIndices(selectedIndices);
			}
		}

		/**
		 * Valid when at least one agent's tags contain every selected tag. Example: agents with
		 * {a,b} and {b,c}; selecting a and b passes through the first agent, while a and c fails
		 * both. An empty selection passes if at least one agent exists; with an empty agent list
		 * it fails.
		 */
		public boolean isAttributeSelectionValid() {
			if (agents == null) {
				return true;
			}
			
			Set<String> selected = convertToSet(getSelectedData());
			for (AgentStatus status : agents) {
				Set<String> agentTags = convertToSet(status.getAgentTags());
				if (agentTags.containsAll(selected)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * A null list gives an empty set, so a tagless agent only satisfies an empty selection.
		 */
		private Set<String> convertToSet(List<String> selectedData) {
			Set<String> result = new HashSet<String>();
			if (selectedData != null) {
				for (String string : selectedData) {
					result.add(string);
				}
			}
			return result;
		}
	}
	
	/**
	 * The execution changed listener
	 */
	public static interface ExecutionChangedListener {
	    /**
	     * Called when there is a change in the execution.
	     * @param tags the tags
	     */
	    void executionDetailsChanged(Set<String> tags);
	}

	/**
	 * Forwards to the schedule panel; this panel keeps no copy of scheduling listeners.
	 */
	public void addSchedulingChangedListener(
			SchedulingChangedListener schedulingChangedListener) {
		schedulePanel.addSchedulingChangedListener(schedulingChangedListener);
	}
}
