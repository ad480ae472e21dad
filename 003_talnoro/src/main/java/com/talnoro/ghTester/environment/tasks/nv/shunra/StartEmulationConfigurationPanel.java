/*
 * Swing editor panel for the start-emulation action, with a profile file field and browse button,
 * a base URL field, and buttons to test the server and open its editor in a browser. The
 * constructor creates the fields, lays them out, loads values from the definition's config, and
 * only then attaches the button listeners. applyChanges writes the trimmed field text under
 * "profilePath" and "baseUrl", the keys the execution reads. Test and launch resolve project tags
 * in the URL field at click time, so they use the current unsaved text, while the saved config
 * keeps the raw tagged text for runtime replacement.
 */
package com.talnoro.ghTester.environment.tasks.nv.shunra;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationActionDefinition;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationActionProperties;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationProviderActionConfigurationPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.google.common.base.Function;

import info.clearthought.layout.TableLayout;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.StringUtils;

/**
 * A panel for configuring a start emulation {@link NetworkVirtualisationActionDefinition}.
 */
@SuppressWarnings("serial")
class StartEmulationConfigurationPanel extends NetworkVirtualisationProviderActionConfigurationPanel {
	/**
	 * Only applied when the definition has no config at all. A stored config with an empty baseUrl
	 * stays empty.
	 */
	private static final String DEFAULT_BASE_URL = "http://localhost:8182";
	private static final String EDITOR_URL = "/shunra/networkeditor";
	private static final FileFilter NTXX_FILTER = new FileFilter() {

		@Override
		public boolean accept(final File f) {
			// Directories are accepted so the chooser can navigate into them. The file-extension
			// match is case-sensitive, so a name ending ".NTXX" is hidden.
			if (f.getName().endsWith(".ntxx") || f.isDirectory()) {
				return true;
			}
			return false;
		}

		@Override
		public String getDescription() {
			StringBuilder sb = new StringBuilder().append(GHMessages.StartEmulationConfigurationPanel_ShunraFormat).append(" [*.ntxx]");
			return sb.toString();
		}
	};
	private final JButton browse = new JButton(GHMessages.ShunraStartEmulationAction_browseButtonText);
	private final JButton testButton = new JButton(GHMessages.ShunraStartEmulationAction_TestButtonText);
	private final JButton launchEditor = new JButton(GHMessages.ShunraStartEmulationAction_launchButtonText);
	private final ScrollingTagAwareTextField configurationFile;
	private final ScrollingTagAwareTextField baseShunraUrl;
	/**
	 * Maps tagged text to its resolved form using the definition's project. It is used only by
	 * getBaseUrlString.
	 */
	private final Function<String, String> tagResolver;

	/**
	 * Create a new panel for the supplied action. This constructor will establish the initial state of the panel.
	 *
	 * @param definition the action definition to configure.
	 */
	public StartEmulationConfigurationPanel(final NetworkVirtualisationActionDefinition definition) {
		this.configurationFile = new ScrollingTagAwareTextField(definition.getTagDataStore());
		this.configurationFile.setToolTipText(GHMessages.StartEmulationConfigurationPanel_profileFieldTooltip);
		this.baseShunraUrl = new ScrollingTagAwareTextField(definition.getTagDataStore());
		this.baseShunraUrl.setToolTipText(GHMessages.StartEmulationConfigurationPanel_baseUrlFieldTooltip);
		tagResolver = Projects.resolver(definition.getProject());

		// buildGui must come after the text fields are created, because it adds them to the
		// layout.
		buildGui();
		setState(definition);
		addListeners(definition);
	}

	/**
	 * Sets the initial (and default) state of the UI components.
	 *
	 * @param definition the action definition to configure.
	 */
	private void setState(final NetworkVirtualisationActionDefinition definition) {
		Config config = definition.getProperties().getActionConfig();
		// Without a stored config, the profile field is left empty and the URL field gets the
		// default.
		if (config != null) {
			this.configurationFile.setText(config.getString("profilePath"));
			this.baseShunraUrl.setText(config.getString("baseUrl"));
		} else {
			this.baseShunraUrl.setText(DEFAULT_BASE_URL);
		}
	}

	@Override
	public void applyChanges(final NetworkVirtualisationActionProperties ap) {

		// A fresh config replaces the old one entirely, so only these two keys remain after
		// applying.
		final SimpleXMLConfig config = new SimpleXMLConfig();

		// Whitespace-only text becomes an empty string, which the execution's blank check rejects
		// at run time.
		config.set("profilePath", StringUtils.trim(this.configurationFile.getText()));
		config.set("baseUrl", StringUtils.trim(this.baseShunraUrl.getText()));

		ap.setActionConfig(config);
	}

	/**
	 * Create the UI. This is only called from the constructor, which just helps clean up the code a bit.
	 */
	private void buildGui() {
		// The columns are label, 5-pixel gap, stretching field, 5-pixel gap, and button. The rows
		// alternate preferred-height rows with 5-pixel gaps.
		setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

		add(new JLabel(GHMessages.ShunraStartEmulationAction_profileLabel), "0,0");
		add(this.configurationFile, "2,0");
		add(this.browse, "4,0");

		add(new JLabel(GHMessages.ShunraStartEmulationAction_urlLabel), "0,2");
		// Spans columns 2 to 4, so the URL field is as wide as the profile field plus the browse
		// button.
		add(this.baseShunraUrl, "2,2,4,2");

		add(createButtonPanel(), "0,4,4,4");
	}

	/**
	 * Listen to the buttons.
	 *
	 * @param definition the definition being configured.
	 */
	private void addListeners(final NetworkVirtualisationActionDefinition definition) {
		this.testButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				doTest();

			}
		});
		this.launchEditor.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				doLaunchEditor();

			}
		});

		this.browse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Opens the chooser relative to the project root directory tag, applies the .ntxx
				// filter, and writes the chosen path into the profile field.
				TaggedFilePathUtils.chooseFile(StartEmulationConfigurationPanel.this, definition.getTagDataStore(), NTXX_FILTER, "PROJECT/ROOT_DIRECTORY", configurationFile.getTextComponent());
			}
		});

	}

	private void doLaunchEditor() {
		try {
			// Building a URL checks its syntax. A malformed resolved URL throws and is reported
			// through the error dialog below, as is any failure to launch the browser.
			URL shunraEditorUrl = new URL(new StringBuilder(getBaseUrlString()).append(EDITOR_URL).toString());
			ApplicationLauncher.launchDefaultBrowser(shunraEditorUrl.toString());
		} catch (Exception e1) {
			Logger.getLogger(StartEmulationConfigurationPanel.class.getName()).log(Level.SEVERE, null, e1);
			JOptionPane.showMessageDialog(this, MessageFormat.format(GHMessages.ShunraStartEmulationAction_failedToLaunchEditorError, e1), GHMessages.StartEmulationConfigurationPanel_ErrorTitle, JOptionPane.ERROR_MESSAGE);
		}
	}

	private void doTest() {
		// Uses the resolved text of the URL field rather than the saved config, so unsaved edits
		// can be tested.
		final ShunraNV server = new ShunraNVRestServer(getBaseUrlString());
		try {
			// The cursor shows busy while the server call blocks. The finally block restores it
			// whether the call succeeds or fails.
			setCursor(GeneralGUIUtils.HOURGLASS_CURSOR);
			Map<String, String> info = server.getVersionInfo();
			JOptionPane.showMessageDialog(this, createSuccessMessage(info), GHMessages.ShunraStartEmulationAction_testPassedTitle, JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(this, ExceptionUtils.throwableToString(e1), GHMessages.ShunraStartEmulationAction_title, JOptionPane.ERROR_MESSAGE);
		} finally {
			setCursor(GeneralGUIUtils.DEFAULT_CURSOR);
		}

	}

	private static String createSuccessMessage(Map<String, String> info) {
		// The message is the localized title followed by one "key: value<br/>" line per entry,
		// then "</html>". For example, a map holding version=1.0 adds "version: 1.0<br/></html>".
		StringBuilder sb = new StringBuilder(GHMessages.StartEmulationConfigurationPanel_TestPassedMessageTitle);

		for (Map.Entry<String, String> prop : info.entrySet()) {
			sb.append(prop.getKey());
			sb.append(": ");
			sb.append(prop.getValue());
			sb.append("<br/>");
		}

		sb.append("</html>");

		return sb.toString();
	}

	private String getBaseUrlString() {
		// Trimming after resolution also removes whitespace introduced by tag values.
		return tagResolver.apply(baseShunraUrl.getText()).trim();
	}

	private JPanel createButtonPanel() {
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(this.testButton);
		buttonPanel.add(this.launchEditor);

		return buttonPanel;
	}
}
