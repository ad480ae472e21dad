/*
 * A dialog that fills a script template with values from its own controls and shows the result
 * read-only, ready to copy. VALUES maps each placeholder name to a function that reads the current
 * dialog fields. refresh rebuilds the text, and it reruns whenever the resource, environment,
 * executor path, project path or defect checkbox changes. The executor path and the checkbox state
 * are persisted in UserProfile. The edited project path is kept in a static field, so the next
 * dialog opened in the same JVM starts with it. The copy button, the Ctrl+C binding and onOK all
 * copy the text to the clipboard.
 */
package com.talnoro.ghTester.gui.tools;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.ant.AntPane;
import com.talnoro.ghTester.gui.resourceselection.ResourceLabel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.systemproperties.InstallLocation;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Generates javascripts that run functional tests or testsuites.
 */
public class ScriptGenerator extends GHGenericDialog {
	/**
	 * The dialog is passed in as an argument, so the single static VALUES map can read the fields
	 * of whichever instance calls refresh.
	 */
	private interface Value {
		/**
		 * Gets the value for this key
		 * 
		 * @param scriptGenerator the self-reference so that this class can be immutable
		 * @return the value
		 */
		String get(ScriptGenerator scriptGenerator);
	}

	private static final Map<String, Value> VALUES;
	static {
		Map<String, Value> builder = new HashMap<>();
		builder.put("GH_RUN_TESTS_PATH", new Value() { @Override public String get(ScriptGenerator self) {
			return self.executor.getText();
		}});
		builder.put("GH_TESTER_PROJECT", new Value() { @Override public String get(ScriptGenerator self) {
			return self.project.getText();
		}});
		builder.put("GH_TESTER_RESOURCE", new Value() { @Override public String get(ScriptGenerator self) {
			// Converts the label's resource ID into a display path through the project's
			// application model.
			return ApplicationModelPathUtils.getDisplayPathForID(self.resource.getResourceID(), self.resolveName);
		}});
		builder.put("GH_RAISE_DEFECT", new Value() { @Override public String get(ScriptGenerator self) {
			// The checkbox becomes "1" or "0" in the script.
			return self.raiseDefault.isSelected() ? "1" : "0";
		}});
		builder.put("GH_TESTER_ENVIRONMENT", new Value() { @Override public String get(ScriptGenerator self) {
			// This is null when the project has no environments, because an empty combo box has no
			// selected item, and refresh handles that case.
			return (String) self.environment.getSelectedItem();
		}});
		// HashMap iteration order is not fixed, so substitutions happen in an unspecified order.
		// No key is a substring of another, but a value that contained another key's text could be
		// replaced again later.
		VALUES = Collections.unmodifiableMap(builder);
	}
	private static final String COPY_ACTION_KEY = "COPY_ACTION_KEY";
	private static final String ATTRIBUTE_RUN_TESTS_PATH = "runTestsPath";
	private static final String ATTRIBUTE_QC_RAISE_DEFECTS_AUTOMATICALLY = "qcRaiseDefectsAutomatically";

	private final String template;

	/**
	 * Holds environment display names rather than IDs, and is filled in getMainPanel.
	 */
	private final JComboBox environment = new JComboBox();

	/**
	 * The public entry point uses the default title and a close-only button set.
	 */
	public ScriptGenerator(Frame parent, Project project, IAdaptable input, String template, String resourceId) {
		this(parent, project, input, template, resourceId, TITLE, CLOSE_ONLY);
	}

	/**
	 * Field initialisers run after the superclass constructor and before the constructor body, so
	 * this reads the profile each time a dialog is created.
	 */
	private final JTextField executor = new JTextField(getRunTestsPath());
	private final JTextField project;
	private final ResourceLabel resource;
	private final JTextComponent script = new JTextArea();

	/**
	 * The project's application model, used only to resolve the resource ID into a display path.
	 */
	private final IApplicationModel resolveName;

	/**
	 * The initial checkbox state comes from the user profile.
	 */
	private final JCheckBox raiseDefault = new JCheckBox(GHMessages.ScriptGenerator_raiseDefect, null, getQCRaiseDefectsAutomatically());
	/**
	 * Copies the script's whole current text to the system clipboard, not just the selected part.
	 */
	private final Action copyAction = new AbstractAction(null, ImageRegistry.getImage(SharedImages.COPY)) {{
		putValue(Action.SHORT_DESCRIPTION, GHMessages.ScriptGenerator_copy);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Toolkit.getDefaultToolkit().getSystemClipboard().
				setContents(new StringSelection(script.getText()), null);
	}};
	
	/**
	 * Quotes the text for use as a string literal. Backslashes are doubled before quotes are
	 * escaped, so the backslashes added for quotes are not doubled again. For example, a\b"c
	 * becomes "a\\b\"c" including the outer quotes, and null becomes the bare word null.
	 */
	protected static String asString(String text) {
		if (text == null) {
			return "null";
		}
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/**
	 * template, resource, resolveName and this.project must be set before getMainPanel and refresh
	 * run, because both read them.
	 */
	protected ScriptGenerator(Frame parent, Project project, IAdaptable input, String template, String resourceID, String title, int type) throws HeadlessException {
		super(parent, title, type, true);

		this.template = template;

		resource = new ResourceLabel(project);
		resource.setResourceID(resourceID);

		resolveName = project.getApplicationModel();

		// A project path edited in an earlier dialog takes precedence over the project's real file
		// path.
		this.project = new JTextField(reopenProject != null ? reopenProject : project.getProjectFilePath());

		BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
		b.title(getTitle());
		b.text(GHMessages.ScriptGenerator_generateScript);
		b.iconPath(ICON);
		add(b.build(), BorderLayout.NORTH);
		add(getMainPanel(project, input), BorderLayout.CENTER);
		
		// The binding is active whenever focus is anywhere in the dialog. A focused component's
		// own key bindings, such as the text area's, are checked before this one.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
				put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyUtils.getPortableControlDownMask()),
						COPY_ACTION_KEY);
		getRootPane().getActionMap().put(COPY_ACTION_KEY, copyAction);
		
		// Filling the script before pack lets the preferred size account for the generated text.
		refresh();

		pack();

		Dimension size = getSize();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Each dimension is capped at half the screen, so a 1200x900 packed size on a 1920x1080
		// screen becomes 960x540.
		setSize(new Dimension(Math.min(size.width, screen.width / 2), Math.min(size.height, screen.height / 2)));
	}

	/**
	 * Returns the path saved in the profile, or the absolute path of the installed run-tests
	 * launcher when none is saved.
	 */
	private static String getRunTestsPath() {
		String runTests = UserProfile.getInstance().getConfigurationValue(ATTRIBUTE_RUN_TESTS_PATH);
		if (runTests == null) {
			runTests = InstallLocation.getRunTestsLauncherExecutable().getAbsolutePath();
		}
		return runTests;
	}

	private static void setRunTestsPath(final String path) {
		UserProfile.getInstance().setConfigurationValue(ATTRIBUTE_RUN_TESTS_PATH, path);
	}
	
	private static boolean getQCRaiseDefectsAutomatically() {
		// parseBoolean returns false for null, so an unset profile value leaves the box unchecked.
		return Boolean.parseBoolean(UserProfile.getInstance().getConfigurationValue(ATTRIBUTE_QC_RAISE_DEFECTS_AUTOMATICALLY));
	}
	
	private static void setQCRaiseDefectsAutomatically(final boolean selected) {
		UserProfile.getInstance().setConfigurationValue(ATTRIBUTE_QC_RAISE_DEFECTS_AUTOMATICALLY, Boolean.toString(selected));
	}

	private JComponent getGeneratedScriptPanel() {
		// There are three columns (filling, a 5-pixel gap, preferred) and three rows (label, gap,
		// filling). The scroll pane spans all three columns of the last row.
		JPanel pane = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED, 5, TableLayout.FILL } }));
		pane.add(new JLabel(GHMessages.ScriptGenerator_script), "0,0");
		pane.add(new JButton(copyAction), "2,0");
		script.setEditable(false);
		JScrollPane scroll = new JScrollPane(script);
		pane.add(scroll, "0,2,2,2"); //$NON-NLS-1$

		return pane;
	}

	private JComponent getMainPanel(final Project project, final IAdaptable input) {
		// The odd columns and rows hold the controls, and the 5-pixel columns and rows act as
		// gutters.
		JPanel pane = new JPanel(new TableLayout(new double[][] { 
				{ 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5 }, 
				{ 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 } 
		}));
		pane.add(new JLabel(GHMessages.ScriptGenerator_resource), "1,1");
		pane.add(resource, "3,1");
		pane.add(new JButton(new AbstractAction(GHMessages.ScriptGenerator_browse) {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The current resource is passed as the reference. Because the selector allows
				// several nodes, each node overwrites the previous one, so the last selected node
				// is the one kept.
				ResourceSelector dialog = AntPane.getExecutableResourceSelectionDialog((Frame)getOwner(), project, input, null, resource.getResourceID());
				dialog.setVisible(true);

				if (!dialog.wasCancelled()) {
					for (Object node : dialog.getSelection().toList()) {
						resource.setResourceID(((IComponentNode) node).getID());
						refresh();
					}
				}
			}
			
		}), "5,1");
		pane.add(new JLabel(GHMessages.ScriptGenerator_env), "1,3"); //$NON-NLS-1$
		pane.add(environment, "3,3,5,3");
		
		// The combo shows display names, and the project's current environment is preselected.
		// Since the listener is added only after this loop, filling the combo does not trigger
		// refresh.
		for (String environmentID : project.getEnvironmentRegistry().getEnvironmentIDs()) {
			String name = project.getEnvironmentRegistry().getEnvironmentDisplayName(environmentID);
			environment.addItem(name);
			if (environmentID.equals(project.getEnvironmentRegistry().getEnvironmentID())) {
				environment.setSelectedItem(name);
			}
		}

		environment.addActionListener(getRefreshActionListener());

		pane.add(new JLabel(GHMessages.ScriptGenerator_testExecutor), "1,5"); //$NON-NLS-1$
		pane.add(executor, "3,5,5,5");
		// Every inserted or removed character reruns refresh and saves the path to the profile.
		executor.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				refresh();
				setRunTestsPath(executor.getText());
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				refresh();
				setRunTestsPath(executor.getText());
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				refresh();
				setRunTestsPath(executor.getText());
			}
		});

		pane.add(new JLabel(GHMessages.ScriptGenerator_project), "1,7");
		pane.add(this.project, "3,7,5,7");
		// Each edit also updates the static reopenProject, which the constructor reads for later
		// dialogs.
		this.project.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				refresh();
				reopenProject = ScriptGenerator.this.project.getText();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				refresh();
				reopenProject = ScriptGenerator.this.project.getText();
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				refresh();
				reopenProject = ScriptGenerator.this.project.getText();
			}
		});

		// Two listeners are attached: one regenerates the script, and one persists the checkbox
		// state to the profile.
		pane.add(raiseDefault, "3,9,5,9");
		raiseDefault.addActionListener(getRefreshActionListener());
		raiseDefault.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setQCRaiseDefectsAutomatically(raiseDefault.isSelected());
			}
		});
		
		pane.add(getGeneratedScriptPanel(), "1,11,5,11");
		
		return pane;
	}

	/**
	 * Returns a new listener on each call.
	 */
	private ActionListener getRefreshActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		};
	}

	/**
	 * For each key, the quoted form "KEY", quotes included, is replaced first with the escaped
	 * literal, and then any remaining bare KEY with the raw value. With the project C:\p,
	 * "GH_TESTER_PROJECT" becomes "C:\\p", and a bare GH_TESTER_PROJECT becomes C:\p. A null value
	 * gives null and an empty string respectively.
	 */
	protected void refresh() {
		String text = template;
		for (Map.Entry<String, Value> entry : VALUES.entrySet()) {
			String value = entry.getValue().get(this);
			text = text.replace("\"" + entry.getKey() + "\"", asString(value));
			text = text.replace(entry.getKey(), value == null ? "" : value);
		}
		script.setText(text);
	}

	public static final String ICON = "com/talnoro/ghTester/images/print.gif"; //$NON-NLS-1$
	/**
	 * This field is static, so it is shared by every dialog in the JVM and survives after a dialog
	 * closes.
	 */
	private static transient String reopenProject = null;
	public static final String TITLE = GHMessages.ScriptGenerator_generateJavascript;

	@Override
	protected void onOK() {
		// Copies the generated script to the clipboard before the dialog closes.
		copyAction.actionPerformed(null);
		super.onOK();
	}
}
