/*
 * Provides a configuration tab where a user sets how many agents to run and which attributes they
 * need, for a non-local dependency resolution. Construction fills the fields from the first
 * AgentSelection held by the resolution. getAgents later reads the fields back into a new
 * AgentSelection that takes the first slot of the returned list. available decides whether the tab
 * applies, and getTabTooltip uses it to explain the tab only when it does not; the banner is built
 * on first request and cached.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.run.dependencies.AgentSelection;
import com.talnoro.ghTester.run.dependencies.DependencyResolution;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.lang.StringUtils;

public class VieAgentSelectionPanel extends StubConfigTabPanel {
	private static final Logger LOGGER = LoggerFactory.getLogger(VieAgentSelectionPanel.class);

	private static final String DEFAULT_AGENT_COUNT_VALUE = "1";

	private static String TAB_TITLE = GHMessages.VieAgentSelectionPanel_tabTitle;

	private IntegerTextField agentCountTextField;
	private JTextArea agentAttributesTextField;
	private BannerPanel banner;
	/**
	 * Supplies both the initial field values and the base list that getAgents edits.
	 */
	private final DependencyResolution dependencyResolution;

	public VieAgentSelectionPanel(DependencyResolution dependencyResolution) {
		this.dependencyResolution = dependencyResolution;
		init();
	}

	public void init() {
		// Columns and rows alternate 5-pixel gaps with content cells, so constraints such as "3,1"
		// address odd-numbered cells: column 3 is the stretching input column.
		setLayout(new TableLayout(new double[][]{
			{5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
			{5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, 
				TableLayout.PREFERRED, 5, TableLayout.PREFERRED}
		}));

		this.add(new JLabel(GHMessages.VieAgentSelectionPanel_agentCount, SwingConstants.RIGHT), "1,1");
		this.agentCountTextField = new IntegerTextField(1, Integer.MAX_VALUE);
		this.add(this.agentCountTextField, "3,1");

		this.add(new JLabel(GHMessages.VieAgentSelectionPanel_agentAttributes, SwingConstants.RIGHT), "1,3");
		this.agentAttributesTextField = new JTextArea();
		this.agentAttributesTextField.setBorder((Border)UIManager.getDefaults().get("TextField.border"));
		this.add(this.agentAttributesTextField, "3,3");
		
		List<AgentSelection> agents = this.dependencyResolution.getAgents();
		// Only the first selection is shown; further entries are never displayed but are kept by
		// getAgents.
		if (null != agents && agents.size() >= 1) {
			AgentSelection agentSelection = agents.get(0);
			if (agentSelection.agentCount != null) {
				this.agentCountTextField.setText(agentSelection.agentCount.toString());
			} else {
				// A stored selection without a count shows 1; with no stored selection the field
				// stays empty and getAgentCount yields null.
				this.agentCountTextField.setText(DEFAULT_AGENT_COUNT_VALUE);
			}
			if (agentSelection.agentAttributes != null) {
				// Joining with ", " matches the comma split in getAgents, so untouched text reads
				// back to the same attribute set.
				this.agentAttributesTextField.setText(StringUtils.join(agentSelection.agentAttributes, ", "));
			}
		}
		
		JComponent labelComponent = createAgentAttributeDescriptionLabel();
		// Spans from column 1 to column 3 of row 5, so the description runs under both the labels
		// and the inputs.
		this.add(labelComponent, "1, 5, 3, 5");
		
		setBorder(SwingFactory.createTitledBorder(GHMessages.VieAgentSelectionPanel_borderTitle));
	}

	private JComponent createAgentAttributeDescriptionLabel() {
		JTextArea descriptionText = new JTextArea(GHMessages.VieAgentSelectionPanel_agentsSelectionLabel);
		descriptionText.setEditable(false);
		descriptionText.setLineWrap(true);
		descriptionText.setWrapStyleWord(true);
		descriptionText.setFont(this.getFont());
		// Read-only, wrapped, and using the panel's font and background, so the text area reads as
		// a multi-line label.
		descriptionText.setBackground(this.getBackground());
		return descriptionText;
	}
	
	public List<AgentSelection> getAgents() {
		List<AgentSelection> agents;
		if (null == this.dependencyResolution.getAgents()) {
			agents = new ArrayList<AgentSelection>(1);
		} else {
			// Copied, so that set(0) below leaves the resolution's own list unchanged.
			agents = new ArrayList<>(this.dependencyResolution.getAgents());
		}
		if (null != this.agentAttributesTextField && null != this.agentAttributesTextField.getText()) {
			Integer agentCount = getAgentCount();

			// Example: "linux , x64,, " trims to "linux , x64,," and splits to "linux" and "x64",
			// because split drops trailing empty strings; a leading comma gives an empty first
			// item, which the blank check skips.
			String[] attributes = this.agentAttributesTextField.getText().trim().split("\\s*,\\s*"); //$NON-NLS-1$
			// A set drops repeated attributes and does not keep their typed order.
			HashSet<String> agentAttributes = new HashSet<String>();
			for (String attribute : attributes) {
				if (!StringUtils.isBlank(attribute)) {
					agentAttributes.add(attribute);
				}
			}
			AgentSelection newAgentSelection = new AgentSelection(agentCount, agentAttributes);
			// With two or more entries, only the first is replaced and the rest keep their
			// positions.
			if (agents.size() > 1) {
				// the new selection replaces the first entry
				agents.set(0, newAgentSelection);
			} else {
				// With zero or one entry, the result is a one-element list that cannot be
				// modified.
				agents = Collections.singletonList(newAgentSelection);
			}
		}
		
		return agents;
	}
	
	/**
	 * @return the agent count or null if the text is blank or the integer conversion fails. 
	 */
	private Integer getAgentCount() {
		Integer agentCount = null;
		String countText = this.agentCountTextField.getText();
		if (!StringUtils.isBlank(countText)) {
			try {
				agentCount = Integer.parseInt(countText);
			} catch (NumberFormatException e) {
				LOGGER.log(Level.WARNING, e, "Could not parse agent count as integer: " + countText);
			}
		}
		return agentCount;
	}

	@Override
	public boolean available() {
		// A missing resolution counts as unavailable, just like a local one.
		if (null != this.dependencyResolution && !this.dependencyResolution.isLocal()) {
			return true;
		}
		return false;
	}

	@Override
	public BannerPanel getBanner() {
		// Built once; later calls return the same instance.
		if (null == this.banner) {
			BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
			b.title(GHMessages.VieAgentSelectionPanel_bannerTitle);
			b.text(GHMessages.VieAgentSelectionPanel_bannerText);
			this.banner = b.build();
		}
		return this.banner;
	}

	@Override
	public String getTabTitle() {
		return TAB_TITLE;
	}

	@Override
	public String getTabTooltip() {
		if (!available()){
			return GHMessages.VieAgentSelectionPanel_agentsToolTip;
		}
		return null;
	}
}
