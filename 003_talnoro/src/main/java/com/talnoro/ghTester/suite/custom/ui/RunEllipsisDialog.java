/*
 * Modal OK/Cancel dialog that collects how a single item should run: an environment from a combo
 * box, plus the options held by a RunPanel. RunEllipsisAction reads every choice back through the
 * getters after the dialog closes, and all except the environment id come from the RunPanel. The
 * panel's "runLaterRunEnableState" property drives whether OK is enabled, and onOK ends any
 * tag-table edit before closing.
 */
package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.environment.ui.EnvironmentComboBox;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testexecution.model.ScheduleInfo;
import com.talnoro.ghTester.testexecution.ui.actions.RunAction;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.SystemColor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.minidev.json.JSONObject;

import org.eclipse.core.runtime.IAdaptable;

class RunEllipsisDialog extends GHGenericDialog {
	public static final Color DISABLED_TEXT_COLOUR = new Color(SystemColor.textInactiveText.getRGB());
	public static final Color ENABLED_TEXT_COLOUR = new Color(SystemColor.text.getRGB());


	private final EnvironmentComboBox m_environment;

	private final RunPanel m_runPanel;


	RunEllipsisDialog(Frame frame, Project project, IAdaptable input, IApplicationItem item, boolean bAllowRemoteExecution) throws HeadlessException {


		super(frame,
				MessageFormat.format(GHMessages.RunEllipsisDialog_run, item.getName()),
				OK_CANCEL,
				true
				);

		m_environment = EnvironmentComboBox.create(project);

		add(createBannerPannel(), BorderLayout.NORTH);

		// Three columns: label, 5-pixel gap, filling field. Seven rows: four preferred-height rows
		// separated by 5-pixel gaps. The environment takes row 0, and the run panel spans all
		// columns from row 2 to row 6.
		JPanel p = new  JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL},{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }}));
		p.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		JLabel environmentLabel = new JLabel(GHMessages.RunEllipsisDialog_environment);
		p.add(environmentLabel, "0,0,0,0");

		p.add(m_environment, "2,0,2,0");

		// Stub and database stub resources are flagged as run-once items for the RunPanel.
		boolean isRunOnceItem = "stub_resource".equals(item.getType()) || "datbase_stub_resource".equals(item.getType());
		m_runPanel = new RunPanel(project, isRunOnceItem, bAllowRemoteExecution, this.rootPane, input, item);
		// Lets the RunPanel enable or disable OK. For example, it can disable OK while its
		// run-later settings are incomplete, by firing "runLaterRunEnableState" with a Boolean.
		m_runPanel.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("runLaterRunEnableState".equals(evt.getPropertyName())) {
					getOKButton().setEnabled((Boolean) evt.getNewValue());
				}
			}
		});
		p.add(m_runPanel, "0,2,2,6");

		add(p, BorderLayout.CENTER);

		getOKButton().setText(RunAction.RUN_LABEL);
		getOKButton().setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/run.png")); //$NON-NLS-1$

		// The packed size becomes the minimum, so the dialog cannot shrink below its initial
		// layout.
		pack();
		setMinimumSize(getSize());
		setLocationRelativeTo(frame);
	}

	@Override
	protected void onOK() {
		// Ends any edit in the input tag table before the base class closes the dialog, so
		// getInputTags and related getters see the edit.
		m_runPanel.stopEditingInputTagTable();
		super.onOK();
	}

	static JComponent createBannerPannel() {

		BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.text(GHMessages.RunEllipsisDialog_customizeYourExecutionConfiguration); //$NON-NLS-1$
		b.iconPath("com/talnoro/ghTester/images/run.png"); //$NON-NLS-1$
		return b.build();
	}
	/**
	 * Puts a set of components into a panel using the FlowLayout. This shows
	 * the components on one line using leading alignment and a standard gap
	 */
	static Component flowComponents(int gap, JComponent... components) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
		for (JComponent jComponent : components) {
			p.add(jComponent);
		}
		return p;
	}
	/**
	 * These getters are read after the dialog closes and delegate to the RunPanel.
	 */
	public TagDataStore getUpdatedTagDataStore() {
		return m_runPanel.getUpdatedTagDataStore();
	}

	public List<String> getInputTags() {
		return m_runPanel.getInputTags();
	}

	public JSONObject getSelectedRules() {
		return m_runPanel.getSelectedRules();
	}

	public ExecutionType getExecutionType() {
		return m_runPanel.getExecutionType();
	}

	/**
	 * Id of the entry currently selected in the environment combo box; passed on to createBundle.
	 */
	public String getEnvironmentID() {
		return m_environment.getSelectedId();
	}

	public ScheduleInfo getScheduleInfo() {
		return m_runPanel.getScheduleInfo();
	}

	public String getExecutionAgent() {
		return m_runPanel.getExecutionAgent();
	}

	public Collection<String> getAgentTags() {
		return m_runPanel.getSelectedAgentTags();
	}

	public Map<String, PassThroughProperties> getPassThroughOverrides() {
		return m_runPanel.getPassThroughOverrides();
	}
}
