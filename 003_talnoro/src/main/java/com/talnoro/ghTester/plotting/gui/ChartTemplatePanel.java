/*
 * Shows the available chart templates as a vertical, scrollable list of preview panels, with user
 * templates first and the built-in defaults after them, and lets the user open one. initGUI
 * rebuilds the list from the chart manager's resource manager. It runs again whenever templates
 * are reloaded or reported modified. Clicking selects a preview, and a double click or the popup's
 * show item opens it through X_showTemplate. The popup can also store or clear a default template
 * name in user preferences, which showDefaultTemplate later reads back and opens the same way.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.actions.OpenChartTemplateAction;
import com.talnoro.ghTester.plotting.gui.model.ChartTemplateDetails;
import com.talnoro.ghTester.plotting.model.ChartingSession;
import com.talnoro.ghTester.plotting.util.resources.ChartingResourceManagerListener;
import com.talnoro.ghTester.project.core.Project;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ChartTemplatePanel extends JPanel implements ChartingResourceManagerListener {

	/**
	 * Preference key under which the default template's name is stored; it is set and cleared from
	 * the popup menu and read by showDefaultTemplate.
	 */
	static final String DEFAULT_TEMPLATE = "DefaultChartTemplate";

	private final ChartingSession chartingSession;
	private final ChartManager chartManager;
	private final ChartQueryManager chartQueryManager;
	private JPanel canvas;

	/**
	 * Construct a panel to display available chart templates.
	 * 
	 * @param chartingSession
	 */
	public ChartTemplatePanel(ChartingSession chartingSession, ChartManager chartManager, ChartQueryManager queryManager) {
		// Fields are assigned before initGUI because building the entries queries chartManager's
		// resource manager.
		this.chartingSession = chartingSession;
		this.chartManager = chartManager;
		this.chartQueryManager = queryManager;
		initGUI();
	}

	private void initGUI() {
		// removeAll lets initGUI run again on refresh or template changes without stacking a
		// second scroll pane on this panel.
		removeAll();
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		canvas = new JPanel();
		// Row sizes come from the current template counts, so they must match the same two maps
		// that X_createEntries iterates next.
		canvas.setLayout(new TableLayout(X_createLayoutConstraints()));
		int i = 0;

		Map<String, ChartTemplateDetails> cannedTemplates = new HashMap<String, ChartTemplateDetails>();

		// User templates take rows first; the returned index continues the even row numbering for
		// the canned defaults, e.g. two user templates fill rows 0 and 2 and the first default
		// lands at row 4.
		i = X_createEntries(chartManager.getResourceManager().getTemplateDetails(), false, i);
		// and now for all the defaults too...
		X_createEntries(chartManager.getResourceManager().getDefaultTemplateDetails(), true, i);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(canvas);
		add(scrollPane, BorderLayout.CENTER);

	}

	/**
	 * Adds one bordered preview per map entry, in the map's iteration order, at column 0 and row
	 * i, and returns the row index after the last one placed.
	 */
	private int X_createEntries(Map<String, ChartTemplateDetails> map, boolean isCannedTemplate, int i) {

		for (Map.Entry<String, ChartTemplateDetails> entry : map.entrySet()) {
			final ChartTemplateDetails templateDetails = entry.getValue();
			final PreviewImagePanel tmpPanel = new PreviewImagePanel(templateDetails, isCannedTemplate);

			tmpPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			tmpPanel.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// A double click opens the template by name; the click then falls through to
					// the selection below, so the opened entry ends up highlighted.
					if (e.getClickCount() >= 2) {
						PreviewImagePanel source = (PreviewImagePanel) e.getSource();
						final String name = source.getTemplateDetails().getName();
						X_showTemplate(name);
					}

					setSelectedTemplate((PreviewImagePanel) e.getSource());
				}

				@Override
				public void mousePressed(MouseEvent e) {
					// Both press and release are checked because whether isPopupTrigger is true on
					// press or on release depends on the platform.
					maybeShowPopup(e);
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					maybeShowPopup(e);
				}

				private void maybeShowPopup(MouseEvent e) {
					if (e.isPopupTrigger()) {
						// Selection happens before the menu is shown so that its actions, which
						// read getSelectedTemplate, act on the entry that was right-clicked.
						setSelectedTemplate((PreviewImagePanel) e.getSource());
						X_createPopupMenu().show(e.getComponent(), e.getX(), e.getY());
					}
				}
			});
			canvas.add(tmpPanel, new String("0," + i));
			// Steps by two to skip the zero-height spacer row between entries.
			i += 2;
		}
		return i;
	}

	/**
	 * A fresh menu is built on each popup so that the clear-default item's enabled state reflects
	 * the current preference.
	 */
	protected JPopupMenu X_createPopupMenu() {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem item = new JMenuItem(GHMessages.ChartTemplatePanel_showTemplate);
		item.setToolTipText(GHMessages.ChartTemplatePanel_applySelected);
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ChartTemplateDetails template = getSelectedTemplate();
				X_showTemplate(template.getName());
			}
		});
		popup.add(item);
		popup.addSeparator();

		item = new JMenuItem(GHMessages.ChartTemplatePanel_setAsDefault);
		item.setToolTipText(GHMessages.ChartTemplatePanel_setSelectedTemplate);
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Preferences prefs = X_getPreferencesNode();
				ChartTemplateDetails template = getSelectedTemplate();
				if (template == null) {
					JOptionPane.showMessageDialog(ChartTemplatePanel.this, GHMessages.ChartTemplatePanel_templateMustBeSelected , GHMessages.ChartTemplatePanel_err, JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Only the name is stored; showDefaultTemplate later resolves it the same way a
				// double click does.
				prefs.put(DEFAULT_TEMPLATE, template.getName());
				ChartTemplatePanel.this.validate();
				ChartTemplatePanel.this.repaint();
			}
		});
		popup.add(item);

		item = new JMenuItem(GHMessages.ChartTemplatePanel_clearDefault);
		item.setToolTipText(GHMessages.ChartTemplatePanel_unsetDefaultTemplate);
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Preferences prefs = X_getPreferencesNode();
				prefs.remove(DEFAULT_TEMPLATE);
				ChartTemplatePanel.this.validate();
				ChartTemplatePanel.this.repaint();
			}
		});
		Preferences prefs = X_getPreferencesNode();
		// Clear default is disabled while no default name is stored.
		if (prefs.get(DEFAULT_TEMPLATE, null) == null) {
			item.setEnabled(false);
		}
		popup.add(item);

		return popup;
	}

	/**
	 * Turns the template name into a file path, then opens it through OpenChartTemplateAction with
	 * a zoom callback that does nothing.
	 */
	protected void X_showTemplate(String name) {
		Project theProject = chartingSession.getProject();
		OpenChartTemplateAction openTemplateAction = new OpenChartTemplateAction(chartManager, chartQueryManager, chartingSession, this,
				chartManager.createStyleCustomiser(), new ChartZooming() {

					@Override
					public void refreshChartZoom() {
					}
				}, chartManager.getParentFrame());

		String filePath = ""; //$NON-NLS-1$
		// is it an absolute path?
		if (name.contains(File.separator)) {
			filePath = name;
		} else {
			// relative path. so, relative to the charting folder
			IResource templateRes = theProject.getRoot().findMember("ChartTemplates"); //$NON-NLS-1$
			// If the project has no ChartTemplates member, filePath stays empty and the action is
			// handed that empty path.
			if (templateRes != null) {
				// A bare name is resolved under the ChartTemplates folder, giving a path relative
				// to the project rather than an absolute one.
				filePath = templateRes.getProjectRelativePath().append(name).toString();
			}
		}
		openTemplateAction.setSelectedFilePath(filePath);
		// Runs the action directly with a synthetic event whose source is this panel and whose id
		// is 0.
		openTemplateAction.actionPerformed(new ActionEvent(this, 0, "Dummy")); //$NON-NLS-1$
	}

	public void refreshTemplates() throws CoreException {
		// Templates are reloaded in the resource manager first so that the rebuilt list shows the
		// new set.
		chartManager.getResourceManager().loadTemplates();
		initGUI();
		repaint();
	}

	private void setSelectedTemplate(PreviewImagePanel template) {
		// Clears every highlight first so at most one entry is selected; the match uses equals on
		// the component instance.
		unSelectAllTemplates();
		if (canvas != null) {
			for (Component tmp : canvas.getComponents()) {
				if (tmp instanceof PreviewImagePanel) {
					if (tmp.equals(template)) {
						((PreviewImagePanel) tmp).setSelected(true);
						tmp.repaint();
						break;
					}
				}
			}
		}
	}

	@Override
	public void templatesModified() {
		// Resource manager callback; rebuilding the whole list also drops any current selection.
		initGUI();
	}

	private void unSelectAllTemplates() {
		if (canvas != null) {
			for (Component tmp : canvas.getComponents()) {
				if (tmp instanceof PreviewImagePanel) {
					PreviewImagePanel current = (PreviewImagePanel) tmp;
					current.setSelected(false);
					current.repaint();
				}
			}
		}
	}

	/**
	 * Creates the layout constraints based on number of templates to display.
	 * This is 1 because only one column is needed.
	 * 
	 * @return array of double holding values for constraint
	 */
	private double[][] X_createLayoutConstraints() {
		// Counts both maps; n entries need 2n-1 rows, e.g. 3 templates give PREFERRED, 0,
		// PREFERRED, 0, PREFERRED, with previews in rows 0, 2 and 4.
		int templateNum = chartManager.getResourceManager().getTemplateDetails().size() + chartManager.getResourceManager().getDefaultTemplateDetails().size();
		if (templateNum > 0) {
			double[][] size = new double[2][];

			double[] rowConstraints = new double[templateNum + (templateNum - 1)];
			size[0] = new double[] { TableLayoutConstants.FILL };
			int i = 0;
			for (int j = i; j < rowConstraints.length; j++) {
				if (j % 2 == 0) {
					rowConstraints[j] = TableLayoutConstants.PREFERRED;
					i++;
				} else {
					rowConstraints[j] = 0;
				}

			}
			size[1] = rowConstraints;

			return size;
		} else {
			// With no templates, both the column and row arrays are empty and the canvas stays
			// empty.
			return new double[][] { new double[] {}, new double[] {} };
		}
	}

	/**
	 * Display a previously selected template.
	 */
	public void showDefaultTemplate() {
		Preferences prefs = X_getPreferencesNode();
		String name = prefs.get(DEFAULT_TEMPLATE, null);
		// Blank or absent names are skipped, and any error while opening the stored template is
		// swallowed so that a stale default does not reach the caller.
		if (StringUtils.isNotBlank(name)) {
			try {
				X_showTemplate(name);
			} catch (Throwable t) {
				// do nothing
			}
		}
	}

	/**
	 * @return the preference node to keep track of which is the default
	 *         template
	 */
	static Preferences X_getPreferencesNode() {

		// The node is per user and tied to this class's package, so the stored default persists
		// across runs and is shared by every instance of this panel.
		return Preferences.userNodeForPackage(ChartTemplatePanel.class);
	}

	private ChartTemplateDetails getSelectedTemplate() {
		if (canvas != null) {
			for (Component tmp : canvas.getComponents()) {
				if (tmp instanceof PreviewImagePanel) {
					// Returns the first selected entry in component order, or null when none is
					// selected or the canvas has not been built.
					if (((PreviewImagePanel) tmp).isSelected()) {
						return ((PreviewImagePanel) tmp).getTemplateDetails();
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}
}
