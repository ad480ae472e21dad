package com.talnoro.ghTester.gui.workspace;

import com.jidesoft.action.CommandBar;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.find.FinderPanel;
import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IPerspectiveDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eclipse.ui.internal.registry.PageLayout;
import com.talnoro.eclipse.ui.internal.registry.PerspectiveDescriptor;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.ghTester.GHTesterCore;
import com.talnoro.ghTester.ProductHarness;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.AbstractSchemaWizardAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
import com.talnoro.ghTester.changemanagement.CMModel;
import com.talnoro.ghTester.changemanagement.oslc.OSLCCMIntegration;
import com.talnoro.ghTester.changemanagement.oslc.OSLCCMIntegrationProvider;
import com.talnoro.ghTester.changemanagement.oslc.swing.OSLCCMIntegrationDetailsView;
import com.talnoro.ghTester.changemanagement.oslc.swing.OSLCCreationView;
import com.talnoro.ghTester.changemanagement.swing.CMCreationDialog;
import com.talnoro.ghTester.changemanagement.swing.ChangeManagementAction;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.actions.PromotionAction;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.datamodel.addschema.ui.wizard.EntityMappingsWizardPanel;
import com.talnoro.ghTester.datamodel.addschema.ui.wizard.SummaryWizardPanel;
import com.talnoro.ghTester.gui.DocumentConsole;
import com.talnoro.ghTester.gui.ResponseTimesConfigPanel;
import com.talnoro.ghTester.gui.StubConfigDialog;
import com.talnoro.ghTester.gui.SysOutputConsole;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestTree;
import com.talnoro.ghTester.datamodel.ui.DataModelItems;
import com.talnoro.ghTester.gui.scm.JGitCheckoutCommandsSwingAction;
import com.talnoro.ghTester.gui.scm.JGitCommitCommandsSwingAction;
import com.talnoro.ghTester.gui.scm.JGitPullCheckoutCommandsSwingAction;
import com.talnoro.ghTester.gui.search.DefaultSearchTaskListModel;
import com.talnoro.ghTester.gui.search.ResourceSearchPanel;
import com.talnoro.ghTester.gui.search.SearchDialog;
import com.talnoro.ghTester.gui.search.SearchListCellRenderer;
import com.talnoro.ghTester.gui.search.SearchViewPart;
import com.talnoro.ghTester.gui.wizards.newproject.ChangeManagementWizardPanel;
import com.talnoro.ghTester.gui.wizards.newproject.NewProjectWizard;
import com.talnoro.ghTester.gui.workspace.preferences.GHTesterWorkspacePreferencesStorageStrategy;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorStateTable;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.dependencies.DependenciesDialog;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventMonitorTable;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.schema.ui.AddSchemaSplitButton;
import com.talnoro.ghTester.schema.ui.SchemaTypeSplitButton;
import com.talnoro.ghTester.search.ui.SearchResourcesPanel;
import com.talnoro.ghTester.testfactory.ui.componentview.TestFactoryViewPart;
import com.talnoro.ghTester.tools.LaunchToolsAppMonitorable;
import com.talnoro.ghTester.tools.ViewDataModelAction;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.progressmonitor.ProgressMonitorProvider;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GHJFrame;
import com.talnoro.utils.genericGUI.NewItemDialog;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.wizard.Wizard;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JOptionPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jgit.api.Git;

/**
 * The test harness of WorkbenchIT, joined by ProductHarness to the product's bundle as a fragment (never shipped): it does
 * what GHTesterGUIApplication does once its licence check has passed on New project (the project made by the finish
 * of the wizard's last page, then opened by the application's own openProjectWorkspace), then drives each job of the
 * workbench through the program's own views, menus and dialogs as a user would. Each job's outcome is a line
 * "job=ok" or "job=the failure" of the report file named by the system property harness.report; a job fails too
 * where an exception is printed or logged while it runs.
 */
public class WorkbenchHarness implements IApplication {

	private final StringBuffer m_errors = new StringBuffer();
	/** Where the errors that the running job must not print begin. */
	private int m_errorsChecked;
	/** What a job found wrong before it failed. */
	private final List<String> m_failed = new ArrayList<String>();
	private PrintWriter m_report;
	private File m_project;
	private IWorkbenchPage m_page;
	private GHTesterGUIApplication m_application;
	private ConnectionProfile m_profile;

	/** The start through ProductHarness's application. */
	public static Object inProduct(final String[] args) throws Exception {
		return new WorkbenchHarness().start(null);
	}

	@Override
	public Object start(final IApplicationContext context) throws Exception {
		X_recordErrors();
		m_project = new File(System.getProperty("harness.project"));
		m_report = new PrintWriter(Files.newBufferedWriter(new File(System.getProperty("harness.report")).toPath()), true);
		job("window", this::window);
		if (Boolean.getBoolean("harness.exit")) {
			// a second start, which the workbench's Exit ends
			job("git", this::git);
			job("exit", () -> X_end("Exit", EXIT_OK));
		} else {
			job("perspectives", this::perspectives);
			job("architectureSchool", this::architectureSchool);
			job("testFactory", this::testFactory);
			job("testLab", this::testLab);
			job("reportTemplates", this::reportTemplates);
			job("menus", this::menus);
			job("oslc", this::oslc);
			job("antBuildFile", this::antBuildFile);
			job("search", this::search);
			job("dataModel", this::dataModel);
			job("schemas", this::schemas);
			job("binding", this::binding);
			job("messages", this::messages);
			job("recording", this::recording);
			job("closeProject", () -> X_end("Close Project", EXIT_RESTART));
		}
		m_report.println("done");
		m_report.close();
		return EXIT_OK;
	}

	/** What is printed to the standard error, and each record logged with an exception. */
	private void X_recordErrors() {
		final PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			@Override
			public void write(final int b) {
				err.write(b);
				m_errors.append((char) b);
			}

			@Override
			public void write(final byte[] b, final int off, final int len) {
				err.write(b, off, len);
				m_errors.append(new String(b, off, len, StandardCharsets.UTF_8));
			}
		}, true));
		Logger.getLogger("").addHandler(new Handler() {
			@Override
			public void publish(final LogRecord record) {
				if (record.getThrown() != null || record.getLevel().intValue() >= Level.SEVERE.intValue()) {
					m_errors.append(record.getLevel() + " " + record.getMessage() + " " + record.getThrown() + "\n");
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	private interface Step {
		String run() throws Exception;
	}

	private void job(final String name, final Step step) {
		m_errorsChecked = m_errors.length();
		String outcome;
		try {
			outcome = step.run();
			Thread.sleep(500);
			final String printed = m_errors.substring(m_errorsChecked);
			if ("ok".equals(outcome) && (printed.contains("Exception") || printed.contains("SEVERE"))) {
				outcome = "an exception while it ran: " + printed;
			}
		} catch (final Throwable e) {
			final StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			outcome = m_failed + " " + trace.toString();
		}
		m_failed.clear();
		if (!"ok".equals(outcome)) {
			try {
				shot(name + "-failed");
			} catch (final Exception e) {
				// no picture
			}
		}
		m_report.println(name + "=" + outcome.replace('\n', ' '));
	}

	/**
	 * The set-up of GHTesterGUIApplication.start, then what it does after the licence check of New project: the new
	 * project with the results database of the wizard's page, made by the finish of its last page (change management),
	 * opened by the application's openProjectWorkspace. The second start's project gets the integration of the page.
	 */
	private String window() throws Exception {
		final GHTesterGUIApplication application = new GHTesterGUIApplication();
		m_application = application;
		ProgressMonitorProvider.getInstance().install(Job.getJobManager());
		WorkspacePreferences.getInstance().setStorage(new GHTesterWorkspacePreferencesStorageStrategy());
		SwingUtilities.invokeAndWait(PlatformUI::initialiseLookAndFeel);
		set(application, "m_core", new GHTesterCore(true));
		set(application, "m_console", new SysOutputConsole(new DefaultStyledDocument()));
		final SimpleXMLConfig settings = new SimpleXMLConfig();
		settings.load(new ByteArrayInputStream(("<serverSettings><dbConnectionParameters driver=\"com.mysql.cj.jdbc.Driver\" url=\""
				+ System.getProperty("harness.results") + "\" user=\"ghtester\"/></serverSettings>").getBytes(StandardCharsets.UTF_8)));
		if (Boolean.getBoolean("harness.exit")) {
			// change management defaults with an integration, which New project's last page hands to the new project
			final CMModel defaults = new CMModel();
			final OSLCCMIntegration defects = (OSLCCMIntegration) defaults.getAvailableIntegrationProviders().stream()
					.filter(p -> p instanceof OSLCCMIntegrationProvider).findFirst().get().createNewIntegration();
			defects.setName("Defects");
			defects.setRootServicesDocumentURI(System.getProperty("harness.oslc"));
			defaults.setIntegrations(List.of(defects));
			final SimpleXMLConfig config = new SimpleXMLConfig();
			config.addChild(defaults.save(config));
			Projects.setDefaultChangeManagement(config);
		}
		final WizardContext wizard = new WizardContext();
		for (final String[] attribute : new String[][] { { "NAME", "Shop" }, { "PATH", m_project.getPath() }, { "DOMAIN", "d1" }, { "OWNER", "alice" },
				{ "COMMENTS", "workbench" } }) {
			wizard.setAttribute(attribute[0], attribute[1]);
		}
		wizard.setAttribute("PROJECT_SERVER_SETTINGS", ServerSettings.create(settings));
		final ChangeManagementWizardPanel last = onEdt(ChangeManagementWizardPanel::new);
		last.setWizardContext(wizard);
		last.processFinish(new NullProgressMonitor());
		if (Boolean.getBoolean("harness.exit")) {
			// the second start's project is a clone, for the Git actions of Tools
			X_repository();
		}
		m_profile = (ConnectionProfile) wizard.getAttribute(NewProjectWizard.PROJECT_CONNECTION_PROFILE);
		final String saved = Files.readString(new File(m_project, "Shop.ghp").toPath());
		if (Boolean.getBoolean("harness.exit") != saved.contains("Defects")) {
			return "the new project has not the integrations of the change management page: " + saved;
		}
		X_open();
		final String perspective = onEdt(() -> m_page.getPerspective().getId());
		shot("window");
		return onEdt(() -> m_page.getWorkbenchWindow().getFrame().isShowing()) && "home.perspective".equals(perspective) ? "ok" : perspective;
	}

	/** What the application does with the project chosen (after its licence check): the workbench on it. */
	private void X_open() throws Exception {
		final Method open = GHTesterGUIApplication.class.getDeclaredMethod("openProjectWorkspace", Frame.class, ConnectionProfile.class);
		open.setAccessible(true);
		open.invoke(m_application, null, m_profile);
		m_page = onEdt(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
	}

	/** File's item that ends the workbench, asking the launcher for that exit code (restart: a project is chosen again). */
	private String X_end(final String item, final int code) throws Exception {
		final Field returned = GHTesterGUIApplication.class.getDeclaredField("m_returnValue");
		returned.setAccessible(true);
		menu(m_failed, () -> !PlatformUI.isWorkbenchRunning(), "File", item);
		return m_failed.isEmpty() && Integer.valueOf(code).equals(returned.get(m_application)) ? "ok" : m_failed + " ended with " + returned.get(m_application);
	}

	/** Each perspective through the switch of the perspective bar; the views of its layout that are not open. */
	private String perspectives() throws Exception {
		final List<String> failed = new ArrayList<String>();
		for (final IPerspectiveDescriptor perspective : PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives()) {
			click(find(null, AbstractButton.class, b -> perspective.getLabel().equals(b.getText())));
			waitFor(() -> onEdt(() -> m_page.getPerspective().getId().equals(perspective.getId()) ? true : null));
			final List<String> missing = onEdt(() -> {
				final List<String> ids = new ArrayList<String>();
				for (final PageLayout.ViewLayout view : ((PerspectiveDescriptor) perspective).createPageLayout().getViews()) {
					// no class of the program provides the topology discovery view (README)
					if (!view.isMinimised() && m_page.findView(view.getViewId()) == null && !"topology_discovery_view".equals(view.getViewId())) {
						ids.add(view.getViewId());
					}
				}
				return ids;
			});
			shot(perspective.getId());
			if (!missing.isEmpty()) {
				failed.add(perspective.getId() + " " + missing);
			}
		}
		return failed.isEmpty() ? "ok" : failed.toString();
	}

	/**
	 * A service component and two operations under it, each added from the General menu of the logical view's tool
	 * bar and named in its dialog, which does not take an empty name; then a data model from a schema of the Schema
	 * Library.
	 */
	private String architectureSchool() throws Exception {
		perspective("architectureschool.perspective");
		final LogicalViewPart logical = (LogicalViewPart) m_page.findView(LogicalViewPart.ID);
		final JTree tree = (JTree) logical.getView().getParentComponent();
		final NewItemDialog dialog = newItem("Service component");
		final JTextField name = find(dialog, JTextField.class, f -> true);
		final String refusal = onEdt(() -> {
			name.setText("");
			return dialog.getOKButton().isEnabled() ? null : name.getToolTipText();
		});
		if (!"A name is required.".equals(refusal)) {
			return "an empty name is not refused: " + refusal;
		}
		name(dialog, "Orders");
		waitFor(() -> shown(tree).contains("Orders") ? true : null);
		for (final String operation : new String[] { "buy", "sell" }) {
			select(tree, "Orders");
			name(newItem("Operation"), operation);
			waitFor(() -> shown(tree).contains("Orders/" + operation) ? true : null);
		}
		shot("architectureSchool");
		if (!new File(m_project, "Logical/Orders.scm/sell.opr/config.opr").isFile()) {
			return shown(tree).toString();
		}
		final String dataModel = X_addToDataModel();
		onEdt(() -> m_page.showView(LogicalViewPart.ID));
		return dataModel == null ? "ok" : dataModel;
	}

	/**
	 * The Schema Library's Run command schema: the three fields of its root, selected in the preview, added with Add to
	 * data model of their menu. The wizard's first page refuses Next without a name, then makes the data model Sales;
	 * on the second, two fields map to the entity Output and the third to Status; Next, then Finish.
	 *
	 * @return what went wrong, or null
	 */
	private String X_addToDataModel() throws Exception {
		onEdt(() -> m_page.showView("schema_library_view"));
		final AddSchemaSplitButton add = waitFor(() -> find(null, AddSchemaSplitButton.class, Component::isShowing));
		final Container library = SwingUtilities.getAncestorOfClass(CommandBar.class, add).getParent();
		final JTree schemas = find(library, JTree.class, t -> true);
		select(schemas, "RunCommand");
		final JList<?> roots = waitFor(() -> find(library, JList.class, l -> l.isShowing() && l.getModel().getSize() == 1));
		onEdt(() -> {
			roots.setSelectedIndex(0);
			return null;
		});
		final JTree preview = waitFor(() -> find(library, JTree.class, t -> t != schemas && t.isShowing() && t.getRowCount() == 4));
		onEdt(() -> {
			preview.setSelectionInterval(1, 3);
			final java.awt.Rectangle row = preview.getRowBounds(1);
			preview.dispatchEvent(new MouseEvent(preview, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, row.x + 5,
					row.y + 5, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		shot("addToDataModel preview");
		press(waitFor(() -> find(null, JMenuItem.class, i -> "Add to data model".equals(i.getText()) && i.isShowing())));
		final Wizard wizard = waitFor(() -> find(null, Wizard.class, Component::isShowing));
		click(wizard.getNextButton());
		final JOptionPane refused = waitFor(() -> find(null, JOptionPane.class, o -> o.isShowing() && "Must select data model".equals(o.getMessage())));
		click(find(refused, AbstractButton.class, b -> "OK".equals(b.getText())));
		onEdt(() -> {
			find(wizard, JTextField.class, JTextField::isEnabled).setText("Sales");
			return null;
		});
		click(wizard.getNextButton());
		final EntityMappingsWizardPanel mappings = waitFor(() -> find(wizard, EntityMappingsWizardPanel.class, Component::isShowing));
		for (final Object[] entity : new Object[][] { { 1, 2, "Output" }, { 3, 3, "Status" } }) {
			onEdt(() -> {
				find(mappings, JTreeTable.class, t -> true).getTree().setSelectionInterval((Integer) entity[0], (Integer) entity[1]);
				return null;
			});
			click(find(mappings, AbstractButton.class, b -> "Entity".equals(b.getText())));
			final JOptionPane name = waitFor(() -> find(null, JOptionPane.class, JOptionPane::isShowing));
			onEdt(() -> {
				find(name, JComboBox.class, c -> true).setSelectedItem(entity[2]);
				return null;
			});
			click(find(name, AbstractButton.class, b -> "OK".equals(b.getText())));
			waitFor(() -> onEdt(() -> name.isShowing() ? null : true));
		}
		shot("addToDataModel mappings");
		click(wizard.getNextButton());
		waitFor(() -> find(wizard, SummaryWizardPanel.class, Component::isShowing));
		shot("addToDataModel summary");
		click(wizard.getFinishButton());
		waitFor(() -> onEdt(() -> wizard.isShowing() ? null : true));
		final List<String> headers = new ArrayList<String>();
		for (final String entity : new String[] { "Output", "Status" }) {
			final File csv = new File(m_project, "DataModels/Sales/" + entity + ".csv");
			headers.add(csv.isFile() ? Files.readAllLines(csv.toPath()).get(0) : entity + " is missing");
		}
		return List.of("NULL,stderr,stdout", "NULL,exitCode").equals(headers) ? null : "the data model's entities are not written: " + headers;
	}

	/** Opens the General drop-down of the logical view's tool bar and clicks the item of that type. */
	private static NewItemDialog newItem(final String type) throws Exception {
		click(waitFor(() -> find(null, AbstractButton.class, b -> "general".equals(b.getName()) && b.isShowing())));
		click(waitFor(() -> find(null, JMenuItem.class, i -> type.equals(i.getText()) && i.isShowing())));
		return waitFor(() -> find(null, NewItemDialog.class, Component::isShowing));
	}

	/**
	 * A test made under the operation buy with the Test Factory view's new test button, named in its dialog; its
	 * editor opens, each step menu of its tool bar opens, and two steps added from one are saved with the Save button;
	 * then the message of one, given in its own editor's window. Then a suite of that test, made in the same way, its
	 * test added with the suite editor's Add test button. Last, Promote to root on the component Orders, and the same
	 * action with nothing selected, which demotes it again.
	 */
	private String testFactory() throws Exception {
		perspective("design.perspective");
		final JTree tree = ((TestFactoryViewPart) m_page.findView(TestFactoryViewPart.ID)).getTree();
		select(tree, "Orders/buy");
		click(waitFor(() -> find(null, AbstractButton.class, b -> "tests".equals(b.getName()) && b.isShowing() && b.isEnabled())));
		name(waitFor(() -> find(null, NewItemDialog.class, Component::isShowing)), "placeOrder");
		final IEditorPart editor = waitFor(() -> onEdt(() -> m_page.getActiveEditor()));
		// each step menu of the editor's tool bar opens with a click; Flow's items Log and Sleep add their steps
		for (final String group : new String[] { "Messaging", "General", "Performance" }) {
			X_openStepMenu(group);
			onEdt(() -> {
				MenuSelectionManager.defaultManager().clearSelectedPath();
				return null;
			});
		}
		for (final String step : new String[] { "Log", "Sleep" }) {
			press(find(X_openStepMenu("Flow"), JMenuItem.class, i -> step.equals(i.getText())));
			waitFor(() -> shown(find(null, TestTree.class, Component::isShowing)).stream().anyMatch(p -> p.contains("Test steps/" + step)) ? true : null);
		}
		waitFor(() -> onEdt(() -> editor.isDirty()) ? true : null);
		shot("testFactory");
		click(find(null, AbstractButton.class, b -> "Save".equals(b.getText()) && b.isShowing()));
		waitFor(() -> onEdt(() -> editor.isDirty()) ? null : true);
		final String saved = Files.readString(new File(m_project, "Logical/Orders.scm/buy.opr/placeOrder.tsq").toPath());
		if (!saved.contains("logging_action") || !saved.contains("sleep_action")) {
			return saved;
		}
		final String edited = X_editLogStep(editor, "order placed");
		if (edited != null) {
			return edited;
		}

		select(tree, "Orders/buy");
		click(waitFor(() -> find(null, AbstractButton.class, b -> "new.test_suite_resource".equals(b.getName()) && b.isShowing() && b.isEnabled())));
		name(waitFor(() -> find(null, NewItemDialog.class, Component::isShowing)), "orderSuite");
		final IEditorPart suite = waitFor(() -> onEdt(() -> m_page.getActiveEditor() == editor ? null : m_page.getActiveEditor()));
		click(waitFor(() -> find(null, AbstractButton.class, b -> "Add test".equals(b.getToolTipText()) && b.isShowing() && b.isEnabled())));
		final ResourceSelector selector = waitFor(() -> find(null, ResourceSelector.class, Component::isShowing));
		select(selector.getTree(), waitFor(() -> shown(selector.getTree()).stream().filter(p -> p.endsWith("placeOrder")).findFirst().orElse(null)));
		onEdt(() -> {
			selector.getOKButton().doClick();
			return null;
		});
		waitFor(() -> onEdt(() -> suite.isDirty()) ? true : null);
		click(find(null, AbstractButton.class, b -> "Save".equals(b.getText()) && b.isShowing()));
		waitFor(() -> onEdt(() -> suite.isDirty()) ? null : true);
		final File[] suites = new File(m_project, "Logical/Orders.scm/buy.opr").listFiles((d, n) -> n.startsWith("orderSuite."));
		if (suites.length != 1 || !Files.readString(suites[0].toPath()).contains(idOf("placeOrder"))) {
			return "the suite is not saved with its test";
		}

		// Promote to root on Orders, then the same action with nothing selected, which demotes
		select(tree, "Orders");
		final ComponentTree components = (ComponentTree) tree;
		final WorkspaceTaskContext context = components.getWorkspaceTaskContext();
		final boolean promoted = onEdt(() -> {
			new PromotionAction(context, components).runWithEvent(null);
			return !context.isDefaultWorkingLogicalRootID();
		});
		final boolean demoted = onEdt(() -> {
			components.clearSelection();
			new PromotionAction(context, components).runWithEvent(null);
			return context.isDefaultWorkingLogicalRootID();
		});
		return promoted && demoted ? "ok" : "Promote to root on Orders: " + promoted + ", then its demote: " + demoted;
	}

	/** Clicks the step menu of the test editor's tool bar; @return its items once they show */
	private static JPopupMenu X_openStepMenu(final String group) throws Exception {
		final JMenu menu = waitFor(() -> find(null, JMenu.class, m -> group.equals(m.getText()) && m.isShowing()));
		press(menu);
		shot("stepMenu " + group);
		return waitFor(() -> onEdt(() -> menu.getPopupMenu().isShowing() && menu.getItemCount() > 0 ? menu.getPopupMenu() : null));
	}

	/**
	 * Opens the Log step of the test with a double click in the editor's tree, gives it the message in its window, which
	 * must open at a usable size and alone, closes that with OK and saves the test. @return what went wrong, or null
	 */
	private String X_editLogStep(final IEditorPart editor, final String message) throws Exception {
		final JTree tree = find(null, TestTree.class, Component::isShowing);
		final int row = shown(tree).indexOf(shown(tree).stream().filter(p -> p.contains("Test steps/Log")).findFirst().orElse(null));
		onEdt(() -> {
			tree.setSelectionRow(row);
			final java.awt.Rectangle bounds = tree.getRowBounds(row);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, bounds.x + 5, bounds.y + 5, 2, false,
					MouseEvent.BUTTON1));
			return null;
		});
		final GHJFrame frame = waitFor(() -> find(null, GHJFrame.class, Component::isShowing));
		shot("stepEditor");
		final java.awt.Dimension size = onEdt(frame::getSize);
		if (size.width < 400 || size.height < 300) {
			return "the step's editor opens at " + size;
		}
		onEdt(() -> {
			find(frame, TagAwareTextPane.class, t -> true).setText(message);
			return null;
		});
		press(find(frame, AbstractButton.class, b -> "OK".equals(b.getText())));
		waitFor(() -> onEdt(() -> frame.isShowing() || !editor.isDirty() ? null : true));
		// the test's tag window shows with a step's editor only where the preferences ask for it
		if (find(null, Dialog.class, d -> d.isShowing() && "Tags".equals(d.getTitle())) != null) {
			return "the step's editor opens the tag window";
		}
		click(find(null, AbstractButton.class, b -> "Save".equals(b.getText()) && b.isShowing()));
		waitFor(() -> onEdt(() -> editor.isDirty()) ? null : true);
		final String saved = Files.readString(new File(m_project, "Logical/Orders.scm/buy.opr/placeOrder.tsq").toPath());
		return saved.contains(message) ? null : "the step's message is not saved: " + saved;
	}

	/**
	 * The test, then its suite, run from the Test Lab view with F5 (Run); a stub's configuration dialog, with its engine to
	 * run on; the suite's result in Results Gallery, which shows the results that the suites write to the results database.
	 */
	private String testLab() throws Exception {
		run("Orders/buy/Tests/placeOrder", "Passed");
		run("Orders/buy/Suites/orderSuite", "Passed");
		shot("testLab");
		// a stub's configuration dialog, as the suite's dependency table opens it: the engine that the stub runs on is chosen there
		final Project project = m_page.getInput().getAdapter(GHTesterWorkspace.class).getProject();
		final List<Window> before = windows();
		SwingUtilities.invokeLater(() -> new StubConfigDialog(m_page.getWorkbenchWindow().getFrame(), project, m_page.getInput(),
				List.of(new ResponseTimesConfigPanel(new ProjectTagDataStore(project)))).setVisible(true));
		final Dialog stub = newDialog(before);
		final boolean engine = stub != null && find(stub, ResourceSelectionPanel.class, Component::isShowing) != null;
		shot("stubConfig");
		if (stub != null) {
			onEdt(() -> {
				stub.dispatchEvent(new WindowEvent(stub, WindowEvent.WINDOW_CLOSING));
				return null;
			});
		}
		if (!engine) {
			return "the stub's configuration shows no engine to run on";
		}
		perspective("_com.talnoro.ghTester.results");
		// the suite's last run, its scenario and the test in it
		final JTable results = waitFor(() -> find(null, JTable.class, t -> t.isShowing() && cellsOf(t).contains("buy/placeOrder")));
		shot("resultsGallery");
		return cells(results).stream().anyMatch(r -> r.startsWith("buy/placeOrder |") && r.contains("| Passed | 1 |")) ? "ok" : cells(results).toString();
	}

	/**
	 * Each item of the menu bar that GHTesterActionBarAdvisor builds, clicked where it applies: the dialog that it
	 * opens (closed again as its window's close button does), or the work that it does. Close Project and Exit end
	 * the workbench: menusEnd.
	 */
	private String menus() throws Exception {
		final List<String> failed = m_failed;
		final Project project = m_page.getInput().getAdapter(GHTesterWorkspace.class).getProject();

		// Project, where Refresh finds an operation that is written beside the others
		perspective("design.perspective");
		final JTree tree = ((TestFactoryViewPart) m_page.findView(TestFactoryViewPart.ID)).getTree();
		// a new environment: its name, then the editor of its settings, each closed with OK
		final List<Window> existing = windows();
		final Dialog environment = dialog(failed, false, "Project", "Create new environment");
		if (environment != null) {
			onEdt(() -> {
				find(environment, JTextField.class, f -> f.isEditable() && !(f.getParent() instanceof javax.swing.JComboBox)).setText("staging");
				return null;
			});
			click(((GHGenericDialog) environment).getOKButton());
			waitFor(() -> onEdt(() -> environment.isShowing() ? null : true));
			final List<Window> named = new ArrayList<Window>(existing);
			named.add(environment);
			click(find(newDialog(named), AbstractButton.class, b -> "OK".equals(b.getText())));
		}
		menu(failed, () -> "staging".equals(project.getEnvironmentRegistry().getEnvironmentDisplayName()), "Project", "Switch to environment", "staging");
		dialog(failed, "Project", "Edit environment");
		dialog(failed, "Project", "Project settings...");
		final File refund = new File(m_project, "Logical/Orders.scm/refund.opr");
		refund.mkdirs();
		Files.writeString(new File(refund, "config.opr").toPath(), Files.readString(new File(m_project, "Logical/Orders.scm/sell.opr/config.opr").toPath())
				.replaceFirst(" id=\"[^\"]*\"", " id=\"refund-operation\""));
		menu(failed, () -> shown(tree).contains("Orders/refund"), "Project", "Refresh");
		dialog(failed, "Project", "Preference");
		disabled(failed, "Switch user", "Project", "Switch user");
		dialog(failed, "Project", "Test cycle", "Manage");
		disabled(failed, "Join", "Project", "Test cycle", "Join");
		disabled(failed, "Pause", "Project", "Test cycle", "Pause");
		dialog(failed, "Project", "Launch export resources wizard");
		dialog(failed, "Project", "Launch import resources wizard");

		// File and Edit on the Test Factory view's tree and on the test's editor
		perspective("design.perspective");
		menu(failed, () -> m_page.getEditors().isEmpty(), "Window", "Close All");
		select(tree, "Orders/buy/Tests/placeOrder");
		menu(failed, () -> m_page.getEditors().size() == 1, "File", "Open");
		addStep("Comment");
		menu(failed, () -> !m_page.getActiveEditor().isDirty(), "File", "Save");
		addStep("Comment");
		menu(failed, () -> !m_page.getActiveEditor().isDirty(), "File", "Save All");
		menu(failed, () -> m_page.getEditors().isEmpty(), "Window", "Close");
		select(tree, "Orders/buy/Tests/placeOrder");
		menu(failed, null, "Edit", "Copy");
		select(tree, "Orders/sell");
		menu(failed, () -> shown(tree).contains("Orders/sell/Tests/placeOrder"), "Edit", "Paste");
		select(tree, "Orders/sell/Tests/placeOrder");
		menu(failed, null, "Edit", "Cut");
		select(tree, "Orders/refund");
		menu(failed, () -> !shown(tree).contains("Orders/sell/Tests/placeOrder") && shown(tree).contains("Orders/refund/Tests/placeOrder"), "Edit", "Paste");
		select(tree, "Orders/refund/Tests/placeOrder");
		final List<Window> before = windows();
		menu(failed, null, "Edit", "Delete");
		final Dialog confirm = newDialog(before);
		click(find(confirm, AbstractButton.class, b -> "Yes".equals(b.getText()) || "OK".equals(b.getText())));
		waitFor(() -> shown(tree).contains("Orders/refund/Tests/placeOrder") ? null : true);
		menu(failed, () -> find(null, FinderPanel.class, f -> f.isShowing() && SwingUtilities.isDescendingFrom(f, SwingUtilities.getAncestorOfClass(JPanel.class, tree))) != null,
				"Edit", "Find...");

		// File's Import and Export of the Recording Studio's event monitors: a monitor of the operation buy, added
		// with the tool bar's button from the logical view
		perspective("architectureschool.perspective");
		select((JTree) ((LogicalViewPart) m_page.findView(LogicalViewPart.ID)).getView().getParentComponent(), "Orders/buy");
		click(waitFor(() -> find(null, AbstractButton.class, b -> "addmonitor".equals(b.getName()) && b.isEnabled())));
		perspective("_com.talnoro.ghTester.recordingstudio");
		onEdt(() -> m_page.showView("_com.talnoro.ghTester.recordingstudio.monitorconfigview"));
		final JTable monitors = waitFor(() -> find(null, MonitorStateTable.class, t -> t.isShowing() && t.getRowCount() == 1));
		onEdt(() -> {
			monitors.setRowSelectionInterval(0, 0);
			return null;
		});
		dialog(failed, "File", "Import...");
		dialog(failed, "File", "Export...");

		// Tools
		final List<String> jobs = new ArrayList<String>();
		final IJobChangeListener done = new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				jobs.add(event.getJob().getName() + " " + event.getResult().isOK());
			}
		};
		Job.getJobManager().addJobChangeListener(done);
		menu(failed, () -> jobs.contains("Reload Custom Functions/Behaviors true"), "Tools", "Functions", "Reload custom functions");
		Job.getJobManager().removeJobChangeListener(done);
		dialog(failed, "Tools", "Functions", "View all functions...");
		menu(failed, () -> "architectureschool.perspective".equals(m_page.getPerspective().getId()) && m_page.getActiveView() == m_page.findView("rule_cache_view"),
				"Tools", "Validation rule cache");
		dialog(failed, "Tools", "Custom reports");
		// its first page offers four tools, each labelled with what it makes
		final Dialog external = dialog(failed, false, "Tools", "External tool configuration...");
		if (external != null) {
			final Set<String> tools = new HashSet<String>();
			find(external, JRadioButton.class, b -> !tools.add(b.getText()));
			if (tools.size() != 4) {
				failed.add("External tool configuration offers " + tools);
			}
			shot("externalTools");
			onEdt(() -> {
				external.dispatchEvent(new WindowEvent(external, WindowEvent.WINDOW_CLOSING));
				return null;
			});
			waitFor(() -> onEdt(() -> external.isShowing() ? null : true));
		}
		dialog(failed, "Tools", "Modify suite archive policies");
		disabled(failed, "Publish results to the results server...", "Tools", "Publish results to the results server...");

		// Window
		perspective("_com.talnoro.ghTester.run");
		onEdt(() -> {
			m_page.hideView(m_page.findView("com.talnoro.ghtester.gui.console"));
			return null;
		});
		menu(failed, () -> m_page.findView("com.talnoro.ghtester.gui.console") != null, "Window", "Reset Perspective");
		dialog(failed, "Window", "Preference");

		// Help
		dialog(failed, "Help", "Help contents");
		menu(failed, () -> m_page.findView("guide_view") != null && m_page.getActiveView() == m_page.findView("guide_view"), "Help", "Interactive guides...");
		dialog(failed, "Help", "About");
		return failed.isEmpty() ? "ok" : failed.toString();
	}

	/**
	 * An OSLC change management integration of the project, added on the Change management tab of Project settings
	 * against the OSLC server stand-in named by the system property harness.oslc, first with a wrong password, which
	 * the server refuses: raising a defect for the test's run then closes its dialog; then with the right one: raising
	 * a defect lists the server's service providers and the creation dialog of the one chosen, which Create opens.
	 */
	private String oslc() throws Exception {
		final String rootServices = System.getProperty("harness.oslc");
		final GHTesterWorkspace workspace = m_page.getInput().getAdapter(GHTesterWorkspace.class);
		X_integration("Work items", rootServices, "wrong");
		final String saved = Files.readString(new File(m_project, "Shop.ghp").toPath());
		if (!saved.contains(rootServices) || !saved.contains("Work items")) {
			return "the integration is not saved in the project: " + saved;
		}
		// a run of the test that fails, at a Fail step added to it
		perspective("design.perspective");
		select(((TestFactoryViewPart) m_page.findView(TestFactoryViewPart.ID)).getTree(), "Orders/buy/Tests/placeOrder");
		menu(m_failed, () -> m_page.getActiveEditor() != null, "File", "Open");
		click(find(find(null, JMenu.class, m -> "Flow".equals(m.getText()) && m.isShowing()).getPopupMenu(), JMenuItem.class, i -> "Fail".equals(i.getText())));
		waitFor(() -> onEdt(() -> m_page.getActiveEditor().isDirty()) ? true : null);
		menu(m_failed, () -> !m_page.getActiveEditor().isDirty(), "File", "Save");
		run("Orders/buy/Tests/placeOrder", "Failed");
		// the quick fix of the failed step's console event
		final ChangeManagementAction raise = onEdt(() -> workspace.getJobModel().getJobs().map(j -> j.getData().getConsole())
				.filter(c -> c instanceof DocumentConsole).flatMap(c -> java.util.stream.StreamSupport.stream(((DocumentConsole) c).getContexts().spliterator(), false))
				.filter(e -> e instanceof TestActionConsoleEvent).findFirst().map(e -> (ChangeManagementAction) ((TestActionConsoleEvent) e)
						.createChangeManagementAction(m_page.getWorkbenchWindow(), workspace)).get());
		final ActionEvent click = new ActionEvent(m_page.getWorkbenchWindow().getFrame(), ActionEvent.ACTION_PERFORMED, "raise");
		SwingUtilities.invokeLater(() -> raise.actionPerformed(click));
		// the error (which the program logs too), then the dialog with no provider to choose
		final JOptionPane refused = waitFor(() -> find(null, JOptionPane.class, o -> o.isShowing() && String.valueOf(o.getMessage()).contains("Authentication to Work items failed")));
		onEdt(() -> {
			SwingUtilities.getWindowAncestor(refused).dispose();
			return null;
		});
		final CMCreationDialog empty = waitFor(() -> find(null, CMCreationDialog.class, Component::isShowing));
		if (find(empty, JComboBox.class, c -> c.getItemCount() > 0 && !"Work items".equals(String.valueOf(c.getItemAt(0)))) != null) {
			return "a refused user is shown the server's providers";
		}
		click(find(empty, AbstractButton.class, b -> "Cancel".equals(b.getText())));
		waitFor(() -> onEdt(() -> empty.isShowing() ? null : true));
		m_errorsChecked = m_errors.length();

		X_integration(null, null, "secret");
		SwingUtilities.invokeLater(() -> raise.actionPerformed(click));
		final CMCreationDialog dialog = waitFor(() -> find(null, CMCreationDialog.class, Component::isShowing));
		final OSLCCreationView view = find(dialog, OSLCCreationView.class, v -> true);
		final JComboBox<?> providers = find(view, JComboBox.class, c -> true);
		shot("oslc");
		final JComboBox<?> creations = find(view, JComboBox.class, c -> c != providers);
		final String listed = waitFor(() -> onEdt(() -> providers.getItemCount() == 2 ? providers.getItemAt(0) + "," + providers.getItemAt(1) : null));
		onEdt(() -> {
			providers.setSelectedIndex(1);
			return null;
		});
		final String creation = waitFor(() -> onEdt(() -> creations.getItemCount() == 1 ? String.valueOf(creations.getItemAt(0)) : null));
		shot("oslc");
		// Create hands the creation dialog's URL to the desktop browser (WorkbenchIT's), and closes once it has
		click(find(dialog, AbstractButton.class, b -> "Create".equals(b.getText())));
		waitFor(() -> onEdt(() -> dialog.isShowing() ? null : true));
		return "Shop,Warehouse".equals(listed) && "Defect".equals(creation) ? "ok" : listed + " " + creation;
	}

	/**
	 * Project settings' Change management tab: a new OSLC integration with that name and root services document (or,
	 * with no name, the one there is), with the user alice and that password; closed with OK.
	 */
	private void X_integration(final String name, final String rootServices, final String password) throws Exception {
		final List<Window> before = windows();
		menu(m_failed, null, "Project", "Project settings...");
		final Dialog settings = newDialog(before);
		onEdt(() -> {
			final JTabbedPane tabs = find(settings, JTabbedPane.class, t -> t.indexOfTab("Change management") >= 0);
			tabs.setSelectedIndex(tabs.indexOfTab("Change management"));
			return null;
		});
		if (name == null) {
			onEdt(() -> {
				find(settings, JList.class, l -> l.isShowing()).setSelectedIndex(0);
				return null;
			});
		} else {
			final List<Window> open = windows();
			click(find(settings, AbstractButton.class, b -> "Add".equals(b.getText()) && b.isShowing()));
			final Dialog providers = newDialog(open);
			onEdt(() -> {
				final JComboBox<?> choice = find(providers, JComboBox.class, c -> true);
				for (int i = 0; i < choice.getItemCount(); i++) {
					if ("OSLC Change Management".equals(String.valueOf(choice.getItemAt(i)))) {
						choice.setSelectedIndex(i);
					}
				}
				return null;
			});
			click(find(providers, AbstractButton.class, b -> "OK".equals(b.getText())));
		}
		final OSLCCMIntegrationDetailsView details = waitFor(() -> find(settings, OSLCCMIntegrationDetailsView.class, Component::isShowing));
		onEdt(() -> {
			final List<JTextField> fields = new ArrayList<JTextField>();
			find(details, JTextField.class, f -> !fields.add(f));
			if (name != null) {
				fields.get(0).setText(name);
				fields.get(1).setText(rootServices);
				fields.get(2).setText("alice");
			}
			fields.get(3).setText(password);
			return null;
		});
		click(((GHGenericDialog) settings).getOKButton());
		waitFor(() -> onEdt(() -> settings.isShowing() ? null : true));
	}

	// ---- the workbench's tools: the Ant build file, report templates, search, the tools application, Git

	/**
	 * Tools' External tool configuration, for Ant: the test placeOrder of the operation buy, with the installation
	 * folder that the workbench runs from, saved as build.xml of the project (which WorkbenchIT runs with Ant).
	 */
	private String antBuildFile() throws Exception {
		final List<Window> before = windows();
		menu(m_failed, null, "Tools", "External tool configuration...");
		final Dialog wizard = newDialog(before);
		// the tools in the order of ToolTypeAndEnvironmentWizardPanel's choices: Maven, Ant, Jenkins, HPQC
		final List<AbstractButton> tools = new ArrayList<AbstractButton>();
		find(wizard, javax.swing.JRadioButton.class, b -> !tools.add(b));
		click(tools.get(1));
		X_next(wizard);
		final JTree tests = waitFor(() -> find(wizard, JTree.class, Component::isShowing));
		select(tests, waitFor(() -> shown(tests).stream().filter(p -> p.endsWith("buy/Tests/placeOrder")).findFirst().orElse(null)));
		X_next(wizard);
		X_next(wizard);
		onEdt(() -> {
			find(wizard, JTextField.class, f -> f.isShowing() && f.isEditable()).setText("build");
			return null;
		});
		shot("antBuildFile");
		click(waitFor(() -> find(wizard, AbstractButton.class, b -> b.getText() != null && b.getText().startsWith("Finish") && b.isEnabled())));
		waitFor(() -> onEdt(() -> wizard.isShowing() ? null : true));
		final String written = Files.readString(new File(m_project, "build.xml").toPath());
		return written.contains("<runtests") && written.contains("buy/placeOrder") ? "ok" : written;
	}

	/** Clicks the enabled Next button of the wizard. */
	private static void X_next(final Dialog wizard) throws Exception {
		final AbstractButton next = waitFor(() -> find(wizard, AbstractButton.class, b -> b.getText() != null && b.getText().startsWith("Next") && b.isEnabled()));
		click(next);
		Thread.sleep(1000);
	}

	/**
	 * The project as a user's clone: a test Checkout of the operation buy (Logical/Orders.scm/buy.opr), all committed
	 * and pushed to a bare repository beside the project (origin.git), whose master the project's master tracks.
	 */
	private void X_repository() throws Exception {
		final String operation = "Logical/Orders.scm/buy.opr/";
		final String[] files = { "Logical/Orders.scm/config.scm", ProductHarness.resource("service_component_resource", "orders", ""),
				operation + "config.opr", ProductHarness.resource("operation_resource", "buy", ""),
				operation + "Checkout.tsq", ProductHarness.resource("test_resource", "test-Checkout", "<resourceConfig><testTree/></resourceConfig>") };
		for (int i = 0; i < files.length; i += 2) {
			Files.createDirectories(new File(m_project, files[i]).getParentFile().toPath());
			Files.writeString(new File(m_project, files[i]).toPath(), files[i + 1]);
		}
		final File origin = new File(m_project.getParentFile(), "origin.git");
		Git.init().setBare(true).setDirectory(origin).call().close();
		try (Git git = Git.init().setDirectory(m_project).call()) {
			git.add().addFilepattern(".").call();
			git.commit().setMessage("first").setAuthor("alice", "alice@example.com").setCommitter("alice", "alice@example.com").call();
			final org.eclipse.jgit.lib.StoredConfig config = git.getRepository().getConfig();
			config.setString("remote", "origin", "url", origin.toURI().toString());
			config.setString("remote", "origin", "fetch", "+refs/heads/*:refs/remotes/origin/*");
			config.setString("branch", "master", "remote", "origin");
			config.setString("branch", "master", "merge", "refs/heads/master");
			config.save();
			git.push().setRemote("origin").call();
			git.fetch().setRemote("origin").call();
		}
	}

	/**
	 * Tools' Git actions on the project's clone (X_repository): Pull with nothing to pull says so; Commit of the
	 * changed test Checkout (and of the workbench's .project) pushes it; Checkout restores the test, changed again;
	 * Pull brings a commit that another clone pushed.
	 */
	private String git() throws Exception {
		final File test = new File(m_project, "Logical/Orders.scm/buy.opr/Checkout.tsq");
		final File origin = new File(m_project.getParentFile(), "origin.git");
		final String first = Files.readString(test.toPath());
		// nothing to pull
		final GHGenericDialog nothing = X_gitDialog(JGitPullCheckoutCommandsSwingAction.class);
		final String said = X_text(nothing);
		click(nothing.getOKButton());
		waitFor(() -> onEdt(() -> nothing.isShowing() ? null : true));
		if (!said.contains(GHMessages.JGitAnalyzeNoCommitBehind)) {
			return "Pull with nothing to pull says: " + said;
		}
		// a changed test
		final String changed = first.replace("<testTree/>", "<testTree><action type=\"pass_action\"/></testTree>");
		Files.writeString(test.toPath(), changed);
		final GHGenericDialog commit = X_gitDialog(JGitCommitCommandsSwingAction.class);
		final String listed = X_text(commit);
		onEdt(() -> {
			find(commit, JTextField.class, f -> f.isShowing()).setText("Checkout passes");
			return null;
		});
		shot("git commit");
		click(commit.getOKButton());
		waitFor(() -> X_head(origin).equals("Checkout passes") ? true : null);
		// a change that Checkout reverts
		Files.writeString(test.toPath(), "<editableResource/>");
		final GHGenericDialog checkout = X_gitDialog(JGitCheckoutCommandsSwingAction.class);
		shot("git checkout");
		click(checkout.getOKButton());
		waitFor(() -> Files.readString(test.toPath()).equals(changed) ? true : null);
		// a commit pushed from another clone
		final File other = new File(m_project.getParentFile(), "other");
		try (Git git = Git.cloneRepository().setURI(origin.toURI().toString()).setDirectory(other).call()) {
			Files.writeString(new File(other, test.getPath().substring(m_project.getPath().length())).toPath(), first);
			git.commit().setAll(true).setMessage("Checkout is empty again").setAuthor("bob", "bob@example.com").setCommitter("bob", "bob@example.com").call();
			git.push().call();
		}
		final GHGenericDialog pull = X_gitDialog(JGitPullCheckoutCommandsSwingAction.class);
		shot("git pull");
		click(pull.getOKButton());
		waitFor(() -> Files.readString(test.toPath()).equals(first) ? true : null);
		return listed.contains("Checkout.tsq") ? "ok" : "Commit listed " + listed;
	}

	/** Clicks the item of Tools of that action; returns the Git dialog that it opens, once it shows. */
	private GHGenericDialog X_gitDialog(final Class<?> action) throws Exception {
		final JMenuItem item = onEdt(() -> {
			final JMenu tools = (JMenu) X_menuItem("Tools");
			tools.setSelected(true);
			tools.setSelected(false);
			for (final Component child : tools.getMenuComponents()) {
				if (child instanceof JMenuItem && action.isInstance(((JMenuItem) child).getAction())) {
					return (JMenuItem) child;
				}
			}
			return null;
		});
		click(item);
		return waitFor(() -> find(null, GHGenericDialog.class, d -> d.isShowing() && d.getClass().getSimpleName().startsWith("JGit")));
	}

	/** @return the texts of the labels, text panes and lists of the dialog */
	private static String X_text(final Container dialog) throws Exception {
		final StringBuilder text = new StringBuilder();
		find(dialog, Component.class, c -> {
			if (c instanceof JLabel) {
				text.append(((JLabel) c).getText()).append('\n');
			} else if (c instanceof javax.swing.text.JTextComponent) {
				text.append(((javax.swing.text.JTextComponent) c).getText()).append('\n');
			} else if (c instanceof JList) {
				for (int i = 0; i < ((JList<?>) c).getModel().getSize(); i++) {
					text.append(((JList<?>) c).getModel().getElementAt(i)).append('\n');
				}
			}
			return false;
		});
		return text.toString();
	}

	/** @return the message of the last commit of the repository's master */
	private static String X_head(final File repository) throws Exception {
		try (Git git = Git.open(repository)) {
			return git.log().setMaxCount(1).call().iterator().next().getFullMessage();
		}
	}

	/**
	 * The search of the Test Factory view's tool bar: a test by its name, a test by a word of its content; a word that
	 * no resource holds finds nothing. Then Clear shows every resource again. Then the tool bar's Search... in the
	 * Search view: nothing for a name that no file has, the test and the suite by a part of their files' names, and
	 * the suite opened from the results.
	 */
	private String search() throws Exception {
		perspective("design.perspective");
		final JTree tree = ((TestFactoryViewPart) m_page.findView(TestFactoryViewPart.ID)).getTree();
		final List<String> found = new ArrayList<String>();
		for (final String text : new String[] { "placeOrder", "sleep_action", "nowhere", null }) {
			click(waitFor(() -> find(null, AbstractButton.class, b -> "search".equals(b.getName()) && b.isShowing())));
			final Window dialog = SwingUtilities.getWindowAncestor(waitFor(() -> find(null, SearchResourcesPanel.class, Component::isShowing)));
			onEdt(() -> {
				find(dialog, JComboBox.class, c -> true).setSelectedItem(text);
				return null;
			});
			shot("search " + text);
			final Object before = onEdt(tree::getModel);
			click(find(dialog, AbstractButton.class, b -> (text == null ? "Clear" : "Search").equals(b.getText())));
			waitFor(() -> onEdt(() -> dialog.isShowing() ? null : true));
			// the search goes on after the dialog has closed (its progress dialog keeps the events going): it is
			// done once the tree has its new model
			waitFor(() -> onEdt(() -> tree.getModel() != before ? true : null));
			Thread.sleep(1000);
			found.add(text + " " + shown(tree).stream().filter(p -> p.contains("/Tests/") || p.contains("/Suites/")).collect(java.util.stream.Collectors.toList()));
		}
		// Search... where the active part (here the Search view) has no search of its own: the Search dialog's File
		// Search, by a name that no file has, and by a part of the names of the test and the suite; a result opened
		// there opens in its editor
		final DefaultSearchTaskListModel tasks = onEdt(() -> ((SearchViewPart) m_page.showView(SearchViewPart.ID)).getTasks());
		final JList<?> list = waitFor(() -> find(null, JList.class, l -> l.isShowing() && l.getCellRenderer() instanceof SearchListCellRenderer));
		for (final String name : new String[] { "nowhere", "Order" }) {
			click(waitFor(() -> find(null, AbstractButton.class, b -> "Search...".equals(b.getText()) && b.isShowing() && b.isEnabled())));
			final SearchDialog dialog = waitFor(() -> find(null, SearchDialog.class, Component::isShowing));
			onEdt(() -> {
				find(find(dialog, ResourceSearchPanel.class, p -> true), JComboBox.class, c -> true).setSelectedItem(name);
				return null;
			});
			final int task = tasks.getTaskCount();
			click(dialog.getOKButton());
			// the engine counts as searching only once its thread has started
			for (int wait = 0; wait < 2; wait++) {
				waitFor(() -> onEdt(() -> tasks.getTaskCount() > task && !tasks.getTaskAt(task).getSearchEngine().isSearching() ? true : null));
				Thread.sleep(1000);
			}
			shot("search dialog " + name);
			found.add(name + " " + onEdt(() -> {
				final List<String> names = new ArrayList<String>();
				for (int i = 0; i < list.getModel().getSize(); i++) {
					names.add(((org.eclipse.core.resources.IResource) list.getModel().getElementAt(i)).getName());
				}
				java.util.Collections.sort(names);
				return names;
			}));
		}
		final java.awt.Rectangle suite = onEdt(() -> {
			final int row = list.getModel().getElementAt(0).toString().endsWith("orderSuite.gts") ? 0 : 1;
			return list.getCellBounds(row, row);
		});
		SwingUtilities.invokeLater(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, suite.x + 5, suite.y + 5, 2, false,
				MouseEvent.BUTTON1)));
		found.add(waitFor(() -> onEdt(() -> "orderSuite".equals(m_page.getActiveEditor().getTitle()) ? "orderSuite opened" : null)));
		// the search of the tree is of the resources' contents: the test's name is in the suite that runs it
		return found.equals(List.of("placeOrder [Orders/buy/Suites/orderSuite]", "sleep_action [Orders/buy/Tests/placeOrder]", "nowhere []",
				"null [Orders/buy/Suites/orderSuite, Orders/buy/Tests/placeOrder]", "nowhere []", "Order [orderSuite.gts, placeOrder.tsq]", "orderSuite opened"))
						? "ok" : found.toString();
	}

	/**
	 * View data model, as the stub editor offers it, on a data model of the project (DataModels/Shop/model.ecore): the
	 * tools application that the product's launcher starts (the stand-in) tells the workbench that it has started,
	 * then opens the model; ended, it tells the workbench that it is closing, which the workbench takes.
	 */
	private String dataModel() throws Exception {
		final Project project = m_page.getInput().getAdapter(GHTesterWorkspace.class).getProject();
		final File model = new File(m_project, "DataModels/Shop/model.ecore");
		model.getParentFile().mkdirs();
		Files.writeString(model.toPath(), "<ecore:EPackage xmlns:ecore=\"http://www.eclipse.org/emf/2002/Ecore\" name=\"shop\"/>");
		project.getRoot().refreshLocal(org.eclipse.core.resources.IResource.DEPTH_INFINITE, null);
		final List<String> said = new java.util.concurrent.CopyOnWriteArrayList<String>();
		final Logger tools = Logger.getLogger(LaunchToolsAppMonitorable.class.getName());
		final Handler lines = new Handler() {
			@Override
			public void publish(final LogRecord record) {
				said.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		tools.addHandler(lines);
		try {
			// the project's data model Shop (the Architecture School job made another)
			final Object file = waitFor(() -> onEdt(() -> java.util.Collections.list(DataModelItems.INSTANCE.elements()).stream()
					.filter(f -> f.toString().endsWith("DataModels/Shop/model.ecore")).findFirst().orElse(null)));
			SwingUtilities.invokeLater(() -> new ViewDataModelAction(project, (org.eclipse.core.resources.IFile) file).actionPerformed(null));
			waitFor(() -> said.contains("[TOOLS APP] Opened the data model DataModels/Shop/model.ecore (" + model.length() + " bytes)") ? true : null);
			shot("dataModel");
			ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("ToolsAppStandIn")).forEach(ProcessHandle::destroy);
			waitFor(() -> said.contains("[TOOLS APP] Closed") ? true : null);
			return said.stream().anyMatch(l -> l.startsWith("[TOOLS APP] Started for the project")) ? "ok" : said.toString();
		} finally {
			tools.removeHandler(lines);
		}
	}

	/**
	 * The Report tab of Results Gallery, on the result of the test placeOrder in the suite's run (testLab): Browse... lists the templates of the
	 * product's config/reports and config/reportTemplates (where the job puts one of its own for the while); the one
	 * chosen is named beside Browse... and the report shows its output.
	 */
	private String reportTemplates() throws Exception {
		final File template = new File(InstallLocation.getConfigDirectory(), "reportTemplates/Shop Report.xsl");
		Files.writeString(template.toPath(), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template match=\"/\">"
				+ "<html><body><p>Shop report of <xsl:value-of select=\"count(//*)\"/> elements</p></body></html></xsl:template></xsl:stylesheet>");
		try {
			perspective("_com.talnoro.ghTester.results");
			final JTable results = waitFor(() -> find(null, JTable.class, t -> t.isShowing() && cellsOf(t).contains("buy/placeOrder")));
			final JTabbedPane tabs = waitFor(() -> find(null, JTabbedPane.class, t -> t.isShowing() && t.indexOfTab("Report") >= 0));
			onEdt(() -> {
				final List<String> rows = cellsOf(results).stream().filter(c -> c.endsWith(" |")).collect(java.util.stream.Collectors.toList());
				final int row = java.util.stream.IntStream.range(0, rows.size()).filter(r -> rows.get(r).startsWith("buy/placeOrder |")).findFirst().getAsInt();
				results.setRowSelectionInterval(row, row);
				tabs.setSelectedIndex(tabs.indexOfTab("Report"));
				return null;
			});
			final Container report = (Container) onEdt(() -> tabs.getSelectedComponent());
			click(waitFor(() -> find(report, AbstractButton.class, b -> GHMessages.GenericReport_browse.equals(b.getText()) && b.isShowing())));
			final JTree tree = waitFor(() -> find(null, JTree.class, t -> t.isShowing() && SwingUtilities.getWindowAncestor(t) instanceof GHGenericDialog));
			final List<String> listed = shown(tree);
			shot("reportTemplates browse");
			select(tree, listed.stream().filter(p -> p.contains("Shop Report")).findFirst().orElse(""));
			click(((GHGenericDialog) SwingUtilities.getWindowAncestor(tree)).getOKButton());
			waitFor(() -> find(report, javax.swing.JEditorPane.class, p -> p.getText().contains("Shop report of ")));
			shot("reportTemplates");
			final boolean named = find(report, JTextField.class, f -> "Shop Report".equals(f.getText())) != null;
			return named && listed.stream().anyMatch(p -> p.equals("config/reports/Detailed Report")) ? "ok" : named + " " + listed;
		} finally {
			Files.delete(template.toPath());
		}
	}

	/**
	 * Schema Library's New (Architecture School), each file chosen in its file chooser: an XSD of two global elements and
	 * a WSDL of one operation are added and show their roots; a file that is not a schema is refused with the program's
	 * message.
	 */
	private String schemas() throws Exception {
		final File folder = new File(m_project.getParentFile(), "schemas");
		folder.mkdirs();
		Files.writeString(new File(folder, "shop.xsd").toPath(), "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:shop'>"
				+ "<xs:element name='order'><xs:complexType><xs:sequence><xs:element name='item' type='xs:string'/></xs:sequence></xs:complexType>"
				+ "</xs:element><xs:element name='receipt' type='xs:string'/></xs:schema>");
		Files.writeString(new File(folder, "orders.wsdl").toPath(), "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' "
				+ "xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:tns='urn:orders' "
				+ "targetNamespace='urn:orders'><types><xs:schema targetNamespace='urn:orders'><xs:element name='order' type='xs:string'/>"
				+ "<xs:element name='receipt' type='xs:string'/></xs:schema></types><message name='orderIn'><part name='body' element='tns:order'/>"
				+ "</message><message name='orderOut'><part name='body' element='tns:receipt'/></message><portType name='Orders'>"
				+ "<operation name='placeOrder'><input message='tns:orderIn'/><output message='tns:orderOut'/></operation></portType>"
				+ "<binding name='OrdersSoap' type='tns:Orders'><soap:binding transport='http://schemas.xmlsoap.org/soap/http'/>"
				+ "<operation name='placeOrder'><soap:operation soapAction='placeOrder'/><input><soap:body use='literal'/></input>"
				+ "<output><soap:body use='literal'/></output></operation></binding><service name='OrderService'><port name='OrdersPort' "
				+ "binding='tns:OrdersSoap'><soap:address location='http://localhost:1/orders'/></port></service></definitions>");
		Files.writeString(new File(folder, "notes.txt").toPath(), "not a schema");
		perspective("architectureschool.perspective");
		onEdt(() -> m_page.showView("schema_library_view"));
		for (final String[] schema : new String[][] { { "shop.xsd", "order,receipt", "item" }, { "orders.wsdl", "placeOrder,placeOrder", "order" } }) {
			X_newSchema(new File(folder, schema[0]));
			// its roots, and the tree of the first in the preview
			final JList<?> roots = waitFor(() -> find(null, JList.class, l -> l.isShowing() && schema[1].equals(X_items(l))));
			onEdt(() -> {
				roots.setSelectedIndex(0);
				return null;
			});
			final List<JTree> trees = new ArrayList<JTree>();
			waitFor(() -> {
				trees.clear();
				find(null, JTree.class, t -> t.isShowing() && !trees.add(t));
				for (final JTree tree : trees) {
					if (shown(tree).equals(List.of("", schema[2]))) {
						return true;
					}
				}
				return null;
			});
			shot("schemas " + schema[0]);
		}
		X_newSchema(new File(folder, "notes.txt"));
		final JOptionPane refused = waitFor(() -> find(null, JOptionPane.class, o -> o.isShowing() && "File not supported schema type".equals(o.getMessage())));
		onEdt(() -> {
			SwingUtilities.getWindowAncestor(refused).dispose();
			return null;
		});
		return "ok";
	}

	/**
	 * A tag transport added from the Transports menu of the logical view's tool bar, then chosen as the transport of the
	 * operation buy in the operation's editor (File's Open): OK saves the binding.
	 */
	private String binding() throws Exception {
		perspective("architectureschool.perspective");
		onEdt(() -> m_page.showView(LogicalViewPart.ID));
		final JTree tree = (JTree) ((LogicalViewPart) m_page.findView(LogicalViewPart.ID)).getView().getParentComponent();
		select(tree, "Orders");
		final List<Window> windows = windows();
		click(waitFor(() -> find(null, AbstractButton.class, b -> "transports".equals(b.getName()) && b.isShowing())));
		click(waitFor(() -> find(null, JMenuItem.class, i -> i.getText().startsWith("TAG") && i.isShowing())));
		name((NewItemDialog) newDialog(windows), "Labels");
		waitFor(() -> shown(tree).contains("Orders/Labels") ? true : null);
		X_bind(tree, "Orders/buy", "Labels");
		final String labels = m_page.getInput().getAdapter(GHTesterWorkspace.class).getProject().getApplicationModel()
				.getItemsOfType("tag_transport").iterator().next().getID();
		final String saved = Files.readString(new File(m_project, "Logical/Orders.scm/buy.opr/config.opr").toPath());
		return saved.contains("invokeTransportID=\"" + labels + "\"") ? "ok" : saved;
	}

	/** Chooses the transport (the item of that name) of the operation in its editor (File's Open), then OK. */
	private void X_bind(final JTree tree, final String operation, final String transport) throws Exception {
		X_bind(tree, operation, transport, editor -> {
		});
	}

	private interface Settings {
		void set(Dialog editor) throws Exception;
	}

	/** Chooses the transport (the item of that name) of the operation in its editor (File's Open), then the settings, then OK. */
	private void X_bind(final JTree tree, final String operation, final String transport, final Settings settings) throws Exception {
		select(tree, operation);
		final List<Window> before = windows();
		menu(m_failed, null, "File", "Open");
		final Dialog editor = newDialog(before);
		click(find(editor, AbstractButton.class, b -> "Browse...".equals(b.getText())
				&& SwingUtilities.getAncestorOfClass(com.talnoro.ghTester.messageediting.TransportSelectionPanel.class, b) != null));
		final ResourceSelector selector = waitFor(() -> find(null, ResourceSelector.class, Component::isShowing));
		select(selector.getTree(), waitFor(() -> shown(selector.getTree()).stream().filter(p -> p.endsWith(transport)).findFirst().orElse(null)));
		onEdt(() -> {
			selector.getOKButton().doClick();
			return null;
		});
		settings.set(editor);
		shot("binding " + transport);
		click(find(editor, AbstractButton.class, b -> "OK".equals(b.getText())));
		waitFor(() -> onEdt(() -> editor.isShowing() ? null : true));
	}

	/**
	 * An SAP system added from the Transports menu of the logical view's tool bar, through its wizard: a new application
	 * server of the SAP stand-in (system property sap.standin.settings), and the function and IDoc type that its RFCs and
	 * IDocs tabs find there; the operation sell bound to it in its editor. Then a new Send request step (Messaging menu of a
	 * new test's editor, which adds its Receive reply) opens in the message editor; each step's message takes the function's
	 * schema (its root's Contents, Schema...), the request a value of TEXT and the reply an Equality check of ECHO, and the
	 * test passes in Test Lab; with a wrong expected value it fails, the console naming the field's difference.
	 */
	private String messages() throws Exception {
		perspective("architectureschool.perspective");
		onEdt(() -> m_page.showView(LogicalViewPart.ID));
		final JTree tree = (JTree) ((LogicalViewPart) m_page.findView(LogicalViewPart.ID)).getView().getParentComponent();
		final List<Window> windows = windows();
		click(waitFor(() -> find(null, AbstractButton.class, b -> "transports".equals(b.getName()) && b.isShowing())));
		click(waitFor(() -> find(null, JMenuItem.class, i -> "SAP system".equals(i.getText()) && i.isShowing())));
		final Dialog wizard = newDialog(windows);
		final List<Window> open = windows();
		click(find(wizard, AbstractButton.class, b -> "New".equals(b.getText())));
		final Dialog server = newDialog(open);
		onEdt(() -> {
			find(server, JTextField.class, Component::isShowing).setText("ERP server");
			for (final String[] setting : new String[][] { { "Host:", "localhost" }, { "System number:", "00" }, { "User:", "alice" },
					{ "Password:", "secret" }, { "Client number:", "100" }, { "Server program ID:", "GHTESTER" } }) {
				X_setText(server, setting[0], setting[1]);
			}
			return null;
		});
		click(find(server, AbstractButton.class, b -> "OK".equals(b.getText())));
		waitFor(() -> onEdt(() -> server.isShowing() ? null : true));
		for (final String[] filter : new String[][] { { "RFCs", "Z_*", "Z_ECHO" }, { "IDocs", "MAT*", "MATMAS05" } }) {
			onEdt(() -> {
				final JTabbedPane tabs = find(wizard, JTabbedPane.class, t -> t.indexOfTab(filter[0]) >= 0);
				tabs.setSelectedIndex(tabs.indexOfTab(filter[0]));
				find((Container) tabs.getSelectedComponent(), JTextField.class, Component::isShowing).setText(filter[1]);
				return null;
			});
			click(find(wizard, AbstractButton.class, b -> "Refresh".equals(b.getText()) && b.isShowing()));
			waitFor(() -> find(wizard, JTable.class, t -> t.isShowing() && cellsOf(t).contains(filter[2])));
			click(find(wizard, AbstractButton.class, b -> "Select all".equals(b.getText()) && b.isShowing()));
		}
		shot("messages wizard");
		click(find(wizard, AbstractButton.class, b -> "Finish".equals(b.getText())));
		waitFor(() -> shown(tree).stream().anyMatch(p -> p.endsWith("SAP system")) ? true : null);
		X_bind(tree, "Orders/sell", "SAP system");

		perspective("design.perspective");
		final JTree tests = ((TestFactoryViewPart) m_page.findView(TestFactoryViewPart.ID)).getTree();
		select(tests, "Orders/sell");
		click(waitFor(() -> find(null, AbstractButton.class, b -> "tests".equals(b.getName()) && b.isShowing() && b.isEnabled())));
		name(waitFor(() -> find(null, NewItemDialog.class, Component::isShowing)), "echo");
		click(find(find(null, JMenu.class, m -> "Messaging".equals(m.getText()) && m.isShowing()).getPopupMenu(), JMenuItem.class,
				i -> "Send request".equals(i.getText())));
		final JTree steps = waitFor(() -> find(null, JTree.class, t -> t.isShowing() && X_rowOf(t, "Receive reply") >= 0));
		final Window editor = X_openStep(steps, "Send request");
		final boolean shown = waitFor(() -> find(editor, com.talnoro.a3.a3GUI.MessageTree.class, Component::isShowing)) != null
				&& find(editor, JLabel.class, l -> "Send request".equals(l.getText())) != null;
		shot("messages");
		if (!shown) {
			return "the message editor shows no message";
		}
		X_closeStep(X_setValue(X_applySchema(editor, "Z_ECHO__INPUT"), "Parameters/TEXT", "hello"));
		X_closeStep(X_expect(X_applySchema(X_openStep(steps, "Receive reply"), "Z_ECHO__OUTPUT"), "Exports/ECHO", "hello"));
		X_saveAndRun("Orders/sell/Tests/echo", "Passed");
		perspective("design.perspective");
		X_closeStep(X_expect(X_openStep(steps, "Receive reply"), "Exports/ECHO", "bye"));
		X_saveAndRun("Orders/sell/Tests/echo", "Failed");
		final GHTesterWorkspace workspace = m_page.getInput().getAdapter(GHTesterWorkspace.class);
		final String console = onEdt(() -> {
			final StringBuilder text = new StringBuilder();
			for (final java.util.Iterator<?> consoles = workspace.getJobModel().getJobs().map(j -> j.getData().getConsole()).iterator(); consoles.hasNext();) {
				final Object each = consoles.next();
				if (each instanceof DocumentConsole) {
					final javax.swing.text.Document document = ((DocumentConsole) each).getDocument();
					text.append(document.getText(0, document.getLength()));
				}
			}
			return text.toString();
		});
		return console.contains("ECHO: Equality: Expected [bye], received [hello]") ? "ok" : console;
	}

	/**
	 * Opens the field's editor with a double click in the step's message, and gives it on its Assert tab an Equality check of
	 * the value (Add, then the value in the check's row), then OK.
	 */
	private static Window X_expect(final Window editor, final String field, final String value) throws Exception {
		final com.talnoro.a3.a3GUI.MessageTree message = waitFor(() -> find(editor, com.talnoro.a3.a3GUI.MessageTree.class, Component::isShowing));
		final int row = waitFor(() -> shown(message.getTree()).indexOf(field) < 0 ? null : shown(message.getTree()).indexOf(field));
		X_doubleClick(message, onEdt(() -> message.getCellRect(row, 1, true)));
		final Window fieldEditor = waitFor(() -> find(null, Window.class, w -> w.isShowing() && w.getClass().getSimpleName().equals("MessageTreeFieldEditorFrame")));
		final JTable checks = waitFor(() -> find(fieldEditor, JTable.class, t -> t.isShowing() && t.getColumnCount() == 3));
		if (onEdt(() -> checks.getRowCount()) == 0) {
			click(find(fieldEditor, AbstractButton.class, b -> "Add".equals(b.getText()) && b.isShowing()));
			click(waitFor(() -> find(null, JMenuItem.class, i -> "Equality".equals(i.getText()) && i.isShowing())));
			waitFor(() -> onEdt(() -> checks.getRowCount() > 0 ? true : null));
		}
		onEdt(() -> {
			checks.editCellAt(0, 2);
			final Component cell = checks.getEditorComponent();
			(cell instanceof javax.swing.text.JTextComponent ? (javax.swing.text.JTextComponent) cell
					: find((Container) cell, javax.swing.text.JTextComponent.class, t -> true)).setText(value);
			return checks.getCellEditor().stopCellEditing();
		});
		click(find(fieldEditor, AbstractButton.class, b -> "OK".equals(b.getText())));
		waitFor(() -> onEdt(() -> fieldEditor.isShowing() ? null : true));
		return editor;
	}

	/** Types the text into the field beside the label of the window. */
	private static void X_setText(final Window window, final String label, final String text) throws Exception {
		onEdt(() -> {
			final JLabel shown = find(window, JLabel.class, l -> label.equals(l.getText()));
			final List<Component> row = java.util.Arrays.asList(shown.getParent().getComponents());
			find((Container) row.get(row.indexOf(shown) + 1), javax.swing.text.JTextComponent.class, t -> true).setText(text);
			return null;
		});
	}

	/** Opens the test's step with a double click in the editor's tree; @return its editor's window */
	private static Window X_openStep(final JTree steps, final String step) throws Exception {
		X_doubleClick(steps, onEdt(() -> {
			steps.setSelectionRow(X_rowOf(steps, step));
			return steps.getRowBounds(X_rowOf(steps, step));
		}));
		return waitFor(() -> find(null, javax.swing.JFrame.class, f -> f.isShowing() && f.getClass().getSimpleName().equals("ActionEditorFrame")));
	}

	/** The message's root menu's Contents, Schema...: the root of that name chosen in its dialog, then OK. */
	private static Window X_applySchema(final Window editor, final String root) throws Exception {
		return X_applySchema(editor, null, root);
	}

	/** The message's root menu's Contents, Schema...: in its dialog the schema type whose name holds that text (or the first), the root of that name, then OK. */
	private static Window X_applySchema(final Window editor, final String type, final String root) throws Exception {
		final com.talnoro.a3.a3GUI.MessageTree message = waitFor(() -> find(editor, com.talnoro.a3.a3GUI.MessageTree.class, Component::isShowing));
		onEdt(() -> {
			final java.awt.Rectangle cell = message.getCellRect(0, 0, true);
			message.dispatchEvent(new MouseEvent(message, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, cell.x + 20,
					cell.y + 5, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		final JMenu contents = waitFor(() -> find(null, JMenu.class, m -> "Contents".equals(m.getText()) && m.isShowing()));
		final List<Window> before = windows();
		click(find(contents.getPopupMenu(), JMenuItem.class, i -> AbstractSchemaWizardAction.SCHEMA_ELLIPSIS.equals(i.getText())));
		final Dialog dialog = newDialog(before);
		if (type != null) {
			click(waitFor(() -> find(find(dialog, SchemaTypeSplitButton.class, b -> true), JMenuItem.class, i -> i.getText().contains(type))));
		}
		final List<JTree> trees = new ArrayList<JTree>();
		final String path = waitFor(() -> {
			trees.clear();
			find(dialog, JTree.class, t -> t.isShowing() && !trees.add(t));
			return trees.isEmpty() ? null : shown(trees.get(0)).stream().filter(p -> p.contains("/" + root)).findFirst().orElse(null);
		});
		select(trees.get(0), path);
		shot("schema " + root);
		click(waitFor(() -> find(dialog, AbstractButton.class, b -> "OK".equals(b.getText()) && b.isEnabled())));
		waitFor(() -> onEdt(() -> dialog.isShowing() ? null : true));
		return editor;
	}

	/** Types the value into the Value cell of the message's field at that path. */
	private static Window X_setValue(final Window editor, final String field, final String value) throws Exception {
		final com.talnoro.a3.a3GUI.MessageTree message = waitFor(() -> find(editor, com.talnoro.a3.a3GUI.MessageTree.class, Component::isShowing));
		final int row = waitFor(() -> shown(message.getTree()).indexOf(field) < 0 ? null : shown(message.getTree()).indexOf(field));
		onEdt(() -> {
			message.editCellAt(row, message.getColumnModel().getColumnIndex("Value"));
			((javax.swing.text.JTextComponent) message.getEditorComponent()).setText(value);
			return message.getCellEditor().stopCellEditing();
		});
		return editor;
	}

	/** The step's editor closed with OK. */
	private static void X_closeStep(final Window editor) throws Exception {
		click(find(editor, AbstractButton.class, b -> "OK".equals(b.getText())));
		waitFor(() -> onEdt(() -> editor.isShowing() ? null : true));
	}

	/**
	 * Recording Studio's IDoc monitor over the SAP stand-in: the operation materials, made in the logical view and bound
	 * in its editor to the SAP system (one way out, Watch, IDoc type MATMAS05), monitored with the view's Add monitor,
	 * recorded (Record) while a test's Publish step of a MATMAS05 IDoc runs twice in Test Lab, MATNR 4711 then 4712.
	 * The Event View's Save wizard saves a unit test from both events (Next on each page; Finish with no name gives the
	 * wizard's message), whose file holds both IDocs.
	 */
	private String recording() throws Exception {
		perspective("_com.talnoro.ghTester.recordingstudio");
		perspective("architectureschool.perspective");
		onEdt(() -> m_page.showView(LogicalViewPart.ID));
		final JTree tree = (JTree) ((LogicalViewPart) m_page.findView(LogicalViewPart.ID)).getView().getParentComponent();
		select(tree, "Orders");
		name(newItem("Operation"), "materials");
		X_bind(tree, "Orders/materials", "SAP system", editor -> {
			onEdt(() -> {
				find(editor, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof MEPType).setSelectedItem(MEPType.OUT_ONLY);
				return null;
			});
			click(waitFor(() -> find(editor, JRadioButton.class, b -> "Watch".equals(b.getText()) && b.isShowing())));
			X_setText(editor, "IDoc type:", "MATMAS05");
		});
		select(tree, "Orders/materials");
		click(waitFor(() -> find(null, AbstractButton.class, b -> "addmonitor".equals(b.getName()) && b.isEnabled())));
		final Dialog dependencies = waitFor(() -> find(null, DependenciesDialog.class, Component::isShowing));
		click(find(dependencies, AbstractButton.class, b -> "Close".equals(b.getText())));
		final JTable monitors = waitFor(() -> find(null, MonitorStateTable.class, t -> t.isShowing() && cellsOf(t).contains("materials")));
		// only this monitor records: a click on the Enabled cell of each other one checked (an earlier job's) unchecks it
		onEdt(() -> {
			for (int row = 0; row < monitors.getRowCount(); row++) {
				if (!"materials".equals(monitors.getValueAt(row, 1)) && (Boolean) monitors.getValueAt(row, 0)) {
					final java.awt.Rectangle cell = monitors.getCellRect(row, 0, true);
					monitors.dispatchEvent(new MouseEvent(monitors, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, cell.x + cell.width / 2,
							cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
				}
			}
			return null;
		});
		click(waitFor(() -> find(null, AbstractButton.class, b -> "record".equals(b.getName()) && b.isShowing())));
		click(waitFor(() -> find(null, JMenuItem.class, i -> "Record".equals(i.getText()) && i.isShowing())));

		perspective("design.perspective");
		select(((TestFactoryViewPart) m_page.findView(TestFactoryViewPart.ID)).getTree(), "Orders/materials");
		click(waitFor(() -> find(null, AbstractButton.class, b -> "tests".equals(b.getName()) && b.isShowing() && b.isEnabled())));
		name(waitFor(() -> find(null, NewItemDialog.class, Component::isShowing)), "publish");
		click(find(find(null, JMenu.class, m -> "Messaging".equals(m.getText()) && m.isShowing()).getPopupMenu(), JMenuItem.class,
				i -> "Publish".equals(i.getText())));
		final JTree steps = waitFor(() -> find(null, JTree.class, t -> t.isShowing() && X_rowOf(t, "Publish") >= 0));
		X_closeStep(X_setValue(X_applySchema(X_openStep(steps, "Publish"), "IDoc", "MATMAS05"), "E1MARAM/MATNR", "4711"));
		X_saveAndRun("Orders/materials/Tests/publish", "Passed");
		perspective("design.perspective");
		X_closeStep(X_setValue(X_openStep(steps, "Publish"), "E1MARAM/MATNR", "4712"));
		X_saveAndRun("Orders/materials/Tests/publish", "Passed");

		perspective("_com.talnoro.ghTester.recordingstudio");
		final JTable events = waitFor(() -> find(null, EventMonitorTable.class, t -> t.isShowing() && t.getRowCount() == 2));
		onEdt(() -> {
			events.setRowSelectionInterval(0, 1);
			return null;
		});
		shot("recording");
		click(waitFor(() -> find(null, AbstractButton.class, b -> "saveevents".equals(b.getName()) && b.isShowing() && b.isEnabled())));
		final Dialog wizard = waitFor(() -> find(null, Dialog.class, d -> d.isShowing() && "Recorded event".equals(d.getTitle())));
		final Wizard pages = find(wizard, Wizard.class, w -> true);
		while (onEdt(() -> pages.getNextButton().isEnabled())) {
			final WizardPanel page = onEdt(pages::getCurrentPanel);
			shot("recording " + page.getClass().getSimpleName());
			click(pages.getNextButton());
			waitFor(() -> onEdt(() -> pages.getCurrentPanel() == page ? null : true));
		}
		final List<Window> before = windows();
		click(pages.getFinishButton());
		final Dialog refusal = newDialog(before);
		final String refused = X_text(refusal);
		shot("recording refused");
		click(find(refusal, AbstractButton.class, b -> "OK".equals(b.getText())));
		onEdt(() -> {
			find(wizard, javax.swing.text.JTextComponent.class, t -> t.isShowing() && t.isEnabled() && t.isEditable()).setText("recorded");
			return null;
		});
		shot("recording summary");
		click(pages.getFinishButton());
		waitFor(() -> onEdt(() -> wizard.isShowing() ? null : true));
		perspective("_com.talnoro.ghTester.recordingstudio");
		click(find(null, AbstractButton.class, b -> "pause".equals(b.getName()) && b.isShowing()));
		final File[] saved = new File(m_project, "Logical/Orders.scm/materials.opr").listFiles((d, n) -> n.startsWith("recorded."));
		final String test = saved.length == 1 ? Files.readString(saved[0].toPath()) : "no test saved";
		return refused.contains("Please provide a valid") && test.contains("4711") && test.contains("4712") ? "ok" : refused + " " + test;
	}

	/** @return the row of the tree that shows a text starting so, or -1 (on the event thread) */
	private static int X_rowOf(final JTree tree, final String start) {
		for (int row = 0; row < tree.getRowCount(); row++) {
			final Component label = tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.getPathForRow(row).getLastPathComponent(), false,
					true, false, row, false);
			if (label instanceof JLabel && ((JLabel) label).getText() != null && ((JLabel) label).getText().startsWith(start)) {
				return row;
			}
		}
		return -1;
	}

	/** A double click inside the bounds (of a row), later on the event thread: what it opens may be modal. */
	private static void X_doubleClick(final javax.swing.JComponent component, final java.awt.Rectangle bounds) throws Exception {
		SwingUtilities.invokeLater(() -> {
			for (final int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), 0, bounds.x + 5, bounds.y + bounds.height / 2, 2, false,
						MouseEvent.BUTTON1));
			}
		});
	}

	/** Schema Library's New: the file chosen in its file chooser. */
	private static void X_newSchema(final File file) throws Exception {
		// the button's own part, as a click on it does (a click on its arrow opens its menu)
		final AddSchemaSplitButton add = waitFor(() -> find(null, AddSchemaSplitButton.class, Component::isShowing));
		SwingUtilities.invokeLater(() -> add.getActionListeners()[0].actionPerformed(new ActionEvent(add, ActionEvent.ACTION_PERFORMED, "New")));
		final javax.swing.JFileChooser chooser = waitFor(() -> find(null, javax.swing.JFileChooser.class, Component::isShowing));
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}

	private static String X_items(final JList<?> list) {
		final List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			items.add(String.valueOf(list.getModel().getElementAt(i)));
		}
		return String.join(",", items);
	}

	private void addStep(final String step) throws Exception {
		click(find(find(null, JMenu.class, m -> "General".equals(m.getText()) && m.isShowing()).getPopupMenu(), JMenuItem.class, i -> step.equals(i.getText())));
		waitFor(() -> onEdt(() -> m_page.getActiveEditor().isDirty()) ? true : null);
	}

	/** Clicks the item of the menu bar at that path, then waits for what it does, where it is told. */
	private void menu(final List<String> failed, final Callable<Boolean> done, final String... path) throws Exception {
		final JMenuItem item = X_menuItem(path);
		if (item == null || !onEdt(() -> item.isEnabled())) {
			failed.add(String.join(">", path) + (item == null ? " is not there" : " is disabled"));
			return;
		}
		click(item);
		if (done != null) {
			try {
				waitFor(() -> onEdt(done) ? true : null);
			} catch (final IllegalStateException e) {
				failed.add(String.join(">", path) + " did not do its work");
			}
		}
		Thread.sleep(300);
	}

	/** Clicks the item of the menu bar at that path, which opens a dialog: closed again as its close button does. */
	private Dialog dialog(final List<String> failed, final String... path) throws Exception {
		return dialog(failed, true, path);
	}

	private Dialog dialog(final List<String> failed, final boolean close, final String... path) throws Exception {
		final List<Window> before = windows();
		menu(failed, null, path);
		final Dialog dialog = newDialog(before);
		if (dialog == null) {
			failed.add(String.join(">", path) + " opened no dialog");
		} else if (close) {
			shot("menu " + String.join(" ", path));
			onEdt(() -> {
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
				return null;
			});
			waitFor(() -> onEdt(() -> dialog.isShowing() ? null : true));
		}
		return dialog;
	}

	/** An item that is disabled here, as its action decides: the report names it. */
	private void disabled(final List<String> failed, final String name, final String... path) throws Exception {
		final JMenuItem item = X_menuItem(path);
		if (item == null || onEdt(() -> item.isEnabled())) {
			failed.add(name + (item == null ? " is not there" : " is enabled"));
		}
	}

	/** @return the item of the menu bar at that path (each menu filled as it opens), or null */
	private JMenuItem X_menuItem(final String... path) throws Exception {
		return onEdt(() -> {
			JMenuItem item = null;
			final javax.swing.JMenuBar bar = m_page.getWorkbenchWindow().getFrame().getJMenuBar();
			for (int i = 0; i < bar.getMenuCount() && item == null; i++) {
				if (path[0].equals(bar.getMenu(i).getText())) {
					item = bar.getMenu(i);
				}
			}
			for (int i = 1; i < path.length && item instanceof JMenu; i++) {
				final JMenu menu = (JMenu) item;
				menu.setSelected(true);
				menu.setSelected(false);
				item = null;
				for (final Component child : menu.getMenuComponents()) {
					if (child instanceof JMenuItem && path[i].equals(((JMenuItem) child).getText())) {
						item = (JMenuItem) child;
					}
				}
			}
			return item;
		});
	}

	private static List<Window> windows() throws Exception {
		return onEdt(() -> java.util.Arrays.asList(Window.getWindows()));
	}

	// ---- driving the workbench

	/** Runs the resource of that path in the Test Lab view with F5 (Run); waits for the task monitor's row of its run to end so. */
	private void run(final String path, final String status) throws Exception {
		perspective("_com.talnoro.ghTester.run");
		final JTree tree = waitFor(() -> find(null, ComponentTree.class, Component::isShowing));
		select(tree, path);
		final int rows = onEdt(() -> find(null, JTable.class, t -> t.isShowing() && t.getColumnCount() == 4).getRowCount());
		onEdt(() -> {
			tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		final String task = path.replace("/Tests/", "/").replace("/Suites/", "/");
		waitFor(() -> find(null, JTable.class, t -> t.isShowing() && t.getRowCount() > rows
				&& cellsOf(t).stream().anyMatch(r -> r.contains(task + " |") && r.contains("| " + status))));
	}

	/** Saves the test shown in the editor (the Save button), then runs it as {@link #run(String, String)} does. */
	private void X_saveAndRun(final String path, final String status) throws Exception {
		click(find(null, AbstractButton.class, b -> "Save".equals(b.getText()) && b.isShowing()));
		run(path, status);
	}

	/** @return the ID of the project's test of that name */
	private String idOf(final String test) {
		return m_page.getInput().getAdapter(GHTesterWorkspace.class).getProject().getApplicationModel()
				.getItemsOfType("test_resource").stream().filter(i -> test.equals(i.getName())).findFirst().get().getID();
	}

	private void perspective(final String id) throws Exception {
		onEdt(() -> PerspectiveSwitcher.doSwitch(m_page, id));
	}

	private static void name(final NewItemDialog dialog, final String name) throws Exception {
		onEdt(() -> {
			find(dialog, JTextField.class, f -> true).setText(name);
			dialog.getOKButton().doClick();
			return null;
		});
	}

	/** Selects the row of that path, as a click on it does. */
	private static void select(final JTree tree, final String path) throws Exception {
		waitFor(() -> shown(tree).contains(path) ? true : null);
		onEdt(() -> {
			tree.setSelectionRow(shown(tree).indexOf(path));
			return null;
		});
	}

	/** @return the paths of the rows of the tree, each node by the text that the tree shows for it, below the root */
	private static List<String> shown(final JTree tree) throws Exception {
		return onEdt(() -> {
			for (int row = 0; row < tree.getRowCount(); row++) {
				tree.expandRow(row);
			}
			final List<String> paths = new ArrayList<String>();
			for (int row = 0; row < tree.getRowCount(); row++) {
				final List<String> names = new ArrayList<String>();
				for (final Object node : tree.getPathForRow(row).getPath()) {
					final Component label = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, true, false, row, false);
					names.add(label instanceof JLabel ? ((JLabel) label).getText() : String.valueOf(node));
				}
				paths.add(String.join("/", names.subList(1, names.size())));
			}
			return paths;
		});
	}

	/** @return the text of each cell of the table */
	private static List<String> cells(final JTable table) throws Exception {
		return onEdt(() -> cellsOf(table));
	}

	/**
	 * @return the text that the table shows in each cell, and after each row's last cell the row's texts, each
	 *         followed by " |"
	 */
	private static List<String> cellsOf(final JTable table) {
		final List<String> cells = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++) {
			final List<String> texts = new ArrayList<String>();
			for (int column = 0; column < table.getColumnCount(); column++) {
				final Object value = table.getValueAt(row, column);
				Component shown = table.getCellRenderer(row, column).getTableCellRendererComponent(table, value, false, false, row, column);
				if (shown instanceof JTree) {
					// the tree of a tree table, which shows the node of the row
					final JTree tree = (JTree) shown;
					shown = tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.getPathForRow(row).getLastPathComponent(), false, true, false, row, false);
				}
				final String text = shown instanceof JLabel ? ((JLabel) shown).getText() : value == null ? null : String.valueOf(value);
				if (text != null && !text.isEmpty()) {
					texts.add(text);
				}
			}
			cells.addAll(texts);
			cells.add(String.join(" | ", texts) + " |");
		}
		return cells;
	}

	// ---- driving Swing

	/** Clicks the button later on the event thread, as a click does: what it opens may be modal. */
	private static void click(final AbstractButton button) {
		SwingUtilities.invokeLater(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			button.doClick();
		});
	}

	/** Presses and releases the mouse in the middle of the component, as a click does. */
	private static void press(final Component component) {
		SwingUtilities.invokeLater(() -> {
			for (final int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
						component.getWidth() / 2, component.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** @return the first component of that type that matches, in the window (or in every window, with no window) */
	private static <T extends Component> T find(final Container root, final Class<T> type, final Predicate<T> matches) throws Exception {
		return onEdt(() -> {
			final List<Component> todo = new ArrayList<Component>();
			if (root == null) {
				for (final Window window : Window.getWindows()) {
					todo.add(window);
				}
			} else {
				todo.add(root);
			}
			while (!todo.isEmpty()) {
				final Component component = todo.remove(0);
				if (type.isInstance(component) && matches.test(type.cast(component))) {
					return type.cast(component);
				}
				if (component instanceof Container) {
					for (final Component child : ((Container) component).getComponents()) {
						todo.add(child);
					}
				}
				if (component instanceof JMenu) {
					todo.add(((JMenu) component).getPopupMenu());
				}
			}
			return null;
		});
	}

	/** @return the showing dialog that is not one of those, waiting up to 10 seconds; or null */
	private static Dialog newDialog(final List<Window> before) throws Exception {
		for (int i = 0; i < 100; i++) {
			final Dialog dialog = onEdt(() -> {
				for (final Window window : Window.getWindows()) {
					if (window instanceof Dialog && window.isShowing() && !before.contains(window)) {
						return (Dialog) window;
					}
				}
				return null;
			});
			if (dialog != null) {
				return dialog;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** @return the value once it is not null, waiting up to 60 seconds */
	private static <T> T waitFor(final Callable<T> value) throws Exception {
		for (int i = 0; i < 600; i++) {
			final T result = value.call();
			if (result != null) {
				return result;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("Not there in time");
	}

	private static <T> T onEdt(final Callable<T> callable) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return callable.call();
		}
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (final Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/** A picture of the display, with the system property harness.shots naming the folder. */
	private static void shot(final String name) throws Exception {
		if (System.getProperty("harness.shots") != null) {
			Thread.sleep(1000);
			new ProcessBuilder("import", "-window", "root", System.getProperty("harness.shots") + "/" + name + ".png").inheritIO().start().waitFor();
		}
	}

	private static void set(final Object target, final String name, final Object value) throws Exception {
		final Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	@Override
	public void stop() {
	}
}
