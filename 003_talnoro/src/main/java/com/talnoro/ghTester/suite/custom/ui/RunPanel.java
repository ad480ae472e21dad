/*
 * Builds the execution options dialog body: a row of radio buttons picks between running now
 * locally, optionally running now remotely, and running later, and a CardLayout shows the matching
 * sub-panel. Each radio's action listener switches the card, enables only the matching panel and
 * fires property changes that tell the owner whether Run and slow-fail should be enabled.
 * Pass-through switch actions of any selected stub definitions get their own panel. The getters
 * delegate to the sub-panels, so callers read input tags and rules from RunNowPanel, the schedule
 * from RunLaterPanel and the agent from RunRemotelyPanel.
 */
package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.passthrough.gui.PassThroughPanel;
import com.talnoro.ghTester.performance.agent.AgentUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.testexecution.model.ScheduleInfo;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;

import net.minidev.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IAdaptable;

public class RunPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Property names fired with explicit old and new booleans; because the two values always
	 * differ, Swing delivers every event even when the state does not actually change.
	 */
	public static final String RUN_ENABLED_STATE_CHANGE_PROPERTY = "runLaterRunEnableState";
	public static final String SLOW_FAIL_ENABLED_STATE_CHANGE_PROPERTY = "slowFailEnableState";

	private RunLaterPanel runLaterPanel;

	private JRadioButton runNowRadio;

	private JRadioButton runRemotelyRadio;

	private JRadioButton runLaterRadio;

	private RunNowPanel runNowPanel;

	private RunRemotelyPanel runRemotelyPanel;

	private Project project;

	private List<SwitchActionDefinition> m_actions;

	public RunPanel(final Project project, final boolean isRunOnceItem, 
					final boolean allowRemoteExecution, final JRootPane rootPane, 
					final IAdaptable input, final IApplicationItem item)
	{
		// Six layout rows with 5-pixel gaps between them; BuildPanel uses rows 2, 4 and 6 for the
		// radio row, the optional pass-through panel and the cards.
		super(new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, 5, TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }
		}));

		BuildPanel(project, isRunOnceItem, allowRemoteExecution, rootPane, input, item);
	}
	
	public RunPanel(final Project project, final boolean isRunOnceItem, 
			final boolean allowRemoteExecution, final JRootPane rootPane, 
			final IAdaptable input)
	{
		// Same as the other constructor but with one row fewer and no item, so RunNowPanel shows
		// only its label and banner.
		super(new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, 5, TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }
		}));

		BuildPanel(project, isRunOnceItem, allowRemoteExecution, rootPane, input, null);
	}

	private void BuildPanel(Project project, boolean isRunOnceItem, boolean allowRemoteExecution, JRootPane rootPane,  IAdaptable input, IApplicationItem item) {
		this.project = project;
		
		// The UI state model supplies the selected resource IDs scanned for pass-through switch
		// actions.
		final ApplicationModelUIStateModel stateModel = input.getAdapter(ApplicationModelUIStateModel.class);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// The remote option appears only when this system property is exactly "true"; otherwise
		// its radio is neither grouped nor shown, and its card is not added.
		final boolean showRunNowRemotely = "true".equals(System.getProperty("com.ibm.rational.rit.showRunNowRemotely"));
		
		JPanel runTypePanel = new JPanel(new TableLayout(new double[][] {
				{ 5, TableLayout.PREFERRED, 20, TableLayout.FILL, 5, TableLayout.FILL, 5, TableLayout.FILL, 5 },
				{ 5, TableLayout.PREFERRED }
		}));

		ButtonGroup runTypeGroup =  new ButtonGroup();
		runNowRadio = new JRadioButton(GHMessages.RunPanel_runNowLocally);
		runRemotelyRadio = new JRadioButton(GHMessages.RunPanel_runNowRemotely);
		runLaterRadio = new JRadioButton(GHMessages.RunPanel_runLater);
		
		runTypeGroup.add(runNowRadio);
		if (showRunNowRemotely) {
			runTypeGroup.add(runRemotelyRadio);
		}
		runTypeGroup.add(runLaterRadio);
		runTypePanel.add(new JLabel(GHMessages.RunPanel_executioPreference), "1,1");
		runTypePanel.add(runNowRadio, "3,1");
		// Without the remote option, run later moves from column 7 to column 5 so that no gap is
		// left.
		if (showRunNowRemotely) {
			runTypePanel.add(runRemotelyRadio, "5,1");
			runTypePanel.add(runLaterRadio, "7,1");
		} else {
			runTypePanel.add(runLaterRadio, "5,1");
		}

		// Disabling run later as well as remote leaves run now as the only choice when remote
		// execution is not allowed.
		if (allowRemoteExecution == false) {
			runRemotelyRadio.setEnabled(false);
			runLaterRadio.setEnabled(false);
			
		}
		
		final JPanel cards = new JPanel(new CardLayout());
		runNowPanel = new RunNowPanel(project, item);
		cards.add(GHMessages.RunPanel_runNowLocally, runNowPanel);

		runLaterPanel = new RunLaterPanel(project, isRunOnceItem, this);
		cards.add(GHMessages.RunPanel_runLater, runLaterPanel);

		runRemotelyPanel = new RunRemotelyPanel(project, rootPane, input, runNowRadio.getForeground());
		// Enables Run once the remote panel has a resource selected and disables it while the
		// resource ID is blank.
		runRemotelyPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() {
		    @Override
			public void propertyChange(PropertyChangeEvent event) {
		    	if(StringUtils.isBlank(runRemotelyPanel.getResourceID())){
		    		firePropertyChange(RUN_ENABLED_STATE_CHANGE_PROPERTY, true, false);
		    	}else{
					firePropertyChange(RUN_ENABLED_STATE_CHANGE_PROPERTY, false, true);
		    	}
		    }
		});

		if (showRunNowRemotely) {
			cards.add(GHMessages.RunPanel_runNowRemotely, runRemotelyPanel);
		}

		// Each radio listener follows the same pattern: show its card, enable only its own panel,
		// then fire the Run and slow-fail states for that mode.
		runNowRadio.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (runNowRadio.isSelected())
				{
					CardLayout cl = (CardLayout)cards.getLayout();
					cl.show(cards, GHMessages.RunPanel_runNowLocally);
					
					runNowPanel.setEnabled(true);
					runLaterPanel.setEnabled(false);
					runRemotelyPanel.setEnabled(false);
					
					firePropertyChange(RUN_ENABLED_STATE_CHANGE_PROPERTY, false, true);
					firePropertyChange(SLOW_FAIL_ENABLED_STATE_CHANGE_PROPERTY, false, true);
				}
			}

		});

		runRemotelyRadio.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (runRemotelyRadio.isSelected())
				{
					CardLayout cl = (CardLayout)cards.getLayout();
					cl.show(cards, GHMessages.RunPanel_runNowRemotely);
					
					runNowPanel.setEnabled(false);
					runLaterPanel.setEnabled(false);
					runRemotelyPanel.setEnabled(true);
					
					// Slow fail is always turned off for remote runs, while Run is only turned off
					// here when no resource is chosen yet; turning it back on is left to the
					// resourceSelected listener.
					firePropertyChange(SLOW_FAIL_ENABLED_STATE_CHANGE_PROPERTY, true, false);
					if (StringUtils.isBlank(runRemotelyPanel.getResourceID())) {
						firePropertyChange(RUN_ENABLED_STATE_CHANGE_PROPERTY, true, false);
					}
				}
			}
		});

		runLaterRadio.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (runLaterRadio.isSelected())
				{
					CardLayout cl = (CardLayout)cards.getLayout();
					cl.show(cards, GHMessages.RunPanel_runLater);
					
					runNowPanel.setEnabled(false);
					runLaterPanel.setEnabled(true);
					runRemotelyPanel.setEnabled(false);
					
					firePropertyChange(RUN_ENABLED_STATE_CHANGE_PROPERTY, false, true);
					firePropertyChange(SLOW_FAIL_ENABLED_STATE_CHANGE_PROPERTY, false, true);
				}
			}
		});

		add(runTypePanel, "0,2,2,2");
		
		// Kept in a field because getPassThroughOverrides reports these same action definitions
		// later.
		m_actions = getCaseActionDefinitions(project, stateModel);
		if (!m_actions.isEmpty())
			add(new PassThroughPanel(m_actions, project), "0,4,2,4");
		
		add(cards, "0,6,2,6");
		// setSelected does not fire an ActionEvent, so the run now listener does not run here;
		// CardLayout already shows the first card added, which is runNowPanel.
		runNowRadio.setSelected(true);
	}
	
	/**
	 * Collects switch actions with valid pass-through properties from every selected resource that
	 * is a stub definition; other resources are ignored, and an empty result means no pass-through
	 * panel.
	 */
	private List<SwitchActionDefinition> getCaseActionDefinitions(Project project, ApplicationModelUIStateModel stateModel)
	{	
		List<SwitchActionDefinition> actions = new ArrayList<SwitchActionDefinition>();
		for(String id : stateModel.getSelectionIDs())
		{
			EditableResource editableResource = project.getApplicationModel().getEditableResource(id);
			if (editableResource instanceof StubDefinition) 
			{
				StubDefinition stubDefinition = (StubDefinition)editableResource;
				for (SwitchActionDefinition action : stubDefinition.getActionDefinitionsOfType(SwitchActionDefinition.class, false))
		        {
					if (action.getPassThroughProperties().isValid())
		        	{
						actions.add(action);
		        	}
		        }
			}
		}
		
		return actions;
	}

	/**
	 * Keys each action's pass-through properties by action ID; two actions sharing an ID leave
	 * only the later one in the map.
	 */
	public Map<String, PassThroughProperties> getPassThroughOverrides()
	{
		Map<String, PassThroughProperties> overrides = new HashMap<String, PassThroughProperties>();

		for(SwitchActionDefinition actionDefinition : m_actions)
		{
			overrides.put(actionDefinition.getID(), actionDefinition.getPassThroughProperties());
		}

		return overrides;
	}

	public void stopEditingInputTagTable() 
	{
		runNowPanel.stopEditingInputTagTable();
	}

	public TagDataStore getUpdatedTagDataStore() 
	{
		return runNowPanel.getUpdatedTagDataStore();
	}

	public List<String> getInputTags() 
	{
		return runNowPanel.getInputTags();
	}
	
	public JSONObject getSelectedRules() {
		return runNowPanel.getSelectedRules();
	}

	public List<String> getSelectedAgentTags() {
		return this.runLaterPanel.getSelectedAgentTags();
	}
	
	public ScheduleInfo getScheduleInfo() {
		return this.runLaterPanel.getScheduleInfo();
	}
	
	public String getExecutionAgent() {
		return AgentUtils.getEngineURL(project,runRemotelyPanel.getResourceID());
	}
	
	/**
	 * Checks the radios in a fixed order and throws when none is selected.
	 */
	public ExecutionType getExecutionType() {
		if (runNowRadio.isSelected()) {
			return ExecutionType.RunNow;
		}
		if (runLaterRadio.isSelected()) {
			return ExecutionType.RunLater;
		}
		if (runRemotelyRadio.isSelected()) {
			return ExecutionType.RunRemotely;
		}
		throw new IllegalStateException("No execution type selected");
	}

	public void addSchedulingChangedListener(final SchedulingChangedListener schedulingChangedListener) {
		runLaterPanel.addSchedulingChangedListener(schedulingChangedListener);
	}
}
