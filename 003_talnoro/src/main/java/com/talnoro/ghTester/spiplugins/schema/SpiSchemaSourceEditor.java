/*
 * Extends the schema source editor by placing Edit, Create and Import buttons beside the schema
 * location panel. Each button appears only when the schema supplies a non-blank editor, wizard or
 * importer id. getJpSource builds the panel once and registers a resource listener, so button
 * enablement is recomputed on every resource change and every GUI pane event. Edit opens the
 * selected file in the tools application, while Create and Import start a wizard whose completion
 * can set the new file as the schema location. dispose unregisters the listener and the pending
 * wizard callback before delegating to the superclass.
 */
package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.a3.a3core.A3GUIPaneEvent;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.ghTester.gui.EditableResourceEvent;
import com.talnoro.ghTester.gui.EditableResourceListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.schema.gui.SchemaSourceEditor;
import com.talnoro.ghTester.tools.ToolsApplication;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.StringUtils;
import com.jidesoft.swing.JideSwingUtilities;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SpiSchemaSourceEditor extends SchemaSourceEditor {
	private JPanel sourcePanel;
	private JButton editButton;
	private JButton createButton;
	private JButton importButton;

	/**
	 * Created in getJpSource and kept so that dispose can unregister the same instance.
	 */
	private ButtonEnabler buttonEnabler;
	private final SpiSchemaProvider.IUserContributableSchema schema;
	/**
	 * Id returned by startNewWizard for the latest Create or Import click. It is removed before a
	 * new wizard starts and again on dispose.
	 */
	private String callbackId;

	public SpiSchemaSourceEditor(SpiSchemaSourceDefinition definition, SpiSchemaProvider.IUserContributableSchema schema) {
		super(definition);
		this.schema = schema;
	}

	@Override
	public void dispose() {
		removeButtonEnabler();
		disposeCallback();
		super.dispose();
	}

	@Override
	public void onA3GUIPanelEvent( A3GUIPaneEvent event ) {
		super.onA3GUIPanelEvent(event);
		refreshButtonEnabledStates();
	}

	@Override
	protected JPanel getJpSource() {
		// The panel is built only once, so the listener below is registered only once.
		if ( this.sourcePanel == null ) {
			this.sourcePanel = new JPanel(createLayout());

			JPanel schemaPanel = super.getJpSource();
			if(schemaPanel != null){
				// buttons go in the even columns; odd columns are the gaps between them
				int column = 0;
				// Column 0 is the FILL column of createLayout. For example, with edit and import
				// supported, the buttons land in columns 2 and 4 of a five-column layout.
				sourcePanel.add(schemaPanel, column + ",0");

				if(isEditSupported()) {
					sourcePanel.add(getEditButton(), (column += 2) + ",0");
					if(isCreateSupported()) {
						sourcePanel.add(getCreateButton(), (column += 2) + ",0");
					}
				} else if (isCreateSupported()) {
					sourcePanel.add(getCreateButton(), (column += 2) + ",0");
				}

				if(isImportSupported()) {
					sourcePanel.add(getImportButton(), (column += 2) + ",0");
				}
			} else {
				// The panel stays empty when the superclass gives no schema panel, but the
				// listener is still registered below.
				sourcePanel.removeAll();
			}

			buttonEnabler = new ButtonEnabler();
			getResource().addEditableResourceListener(buttonEnabler);
		}
		return sourcePanel;
	}

	private TableLayout createLayout() {
		double[] vertical = new double[] { TableLayoutConstants.PREFERRED };
		double[] horizontal;
		// The layout has 1 + 2 × supportedNumber columns, which matches the column positions used
		// in getJpSource. For example, 2 supported buttons give 5 columns.
		final int supportedNumber = (isCreateSupported() ? 1 : 0 )
								  + (isEditSupported() ? 1 : 0)
								  + (isImportSupported() ? 1 : 0);
		if (supportedNumber == 3) {
			horizontal = new double[] { TableLayoutConstants.FILL,
					5,
					TableLayoutConstants.PREFERRED,
					5,
					TableLayoutConstants.PREFERRED,
					5,
					TableLayoutConstants.PREFERRED
			};
		} else if (supportedNumber == 2) {
			horizontal = new double[] { TableLayoutConstants.FILL,
					5,
					TableLayoutConstants.PREFERRED,
					5,
					TableLayoutConstants.PREFERRED
			};
		} else if (supportedNumber == 1) {
			horizontal = new double[] { TableLayoutConstants.FILL,
					5,
					TableLayoutConstants.PREFERRED
			};
		} else {
			horizontal = new double[] { TableLayoutConstants.FILL };
		}
		// TableLayout takes the column sizes first, then the row sizes.
		return new TableLayout(new double[][] { horizontal, vertical });
	}

	private void removeButtonEnabler() {
		if ( this.buttonEnabler != null ) {
			getResource().removeEditableResourceListener( this.buttonEnabler );
		}
	}

	private void disposeCallback() {
		// Called before each new wizard and on dispose, so this editor keeps at most one callback
		// id at a time.
		ToolsApplication.getInstance().removeCallback(callbackId);
	}

	private final class ButtonEnabler implements EditableResourceListener {
		@Override
		public void resourceChanged( EditableResourceEvent event ) {
			refreshButtonEnabledStates();
		}
	}

	private JButton getEditButton() {
		if (this.editButton == null) {
			this.editButton = new JButton(GHMessages.SpiSchemaSourceEditor_edit);
			this.editButton.setMnemonic(GHMessages.SpiSchemaSourceEditor_edit_mnemonic.charAt(0));
			this.editButton.setToolTipText(GHMessages.SpiSchemaSourceEditor_openSchemaInAnEditor);
			this.editButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ToolsApplication app = ToolsApplication.getInstance();
					app.setProject(getResource().getProject());
					// The selected path is passed relative to the project root when the file lies
					// inside it.
					app.openFile(getSelectedFilePath(), schema.editorId(), sourcePanel);
				}
			});
			this.editButton.setEnabled( this.isEditEnabled() );
		}
		return this.editButton;
	}

	private JButton getCreateButton() {
		if (this.createButton == null) {
			this.createButton = new JButton(GHMessages.SpiSchemaSourceEditor_CreateButton);
			this.createButton.setMnemonic(GHMessages.SpiSchemaSourceEditor_Mnemonic.charAt(0));
			this.createButton.setToolTipText(GHMessages.SpiSchemaSourceEditor_tooltip);

			this.createButton.addActionListener(getActionListenerForToolsApp(schema.wizardId()));
			this.createButton.setEnabled(this.isCreateEnabled());
		}
		return this.createButton;
	}

	private ActionListener getActionListenerForToolsApp(final String wizardId) {
		return new ActionListener() {
			@Override
			public void actionPerformed( final ActionEvent e ) {
				// The previous wizard's callback is removed before a new one is registered.
				disposeCallback();
				ToolsApplication app = ToolsApplication.getInstance();
				app.setProject(getResource().getProject());
				// wizardId holds the wizard id for Create or the importer id for Import.
				callbackId = app.startNewWizard(getSelectedFilePath(), wizardId, sourcePanel,
						new ToolsApplication.NewWizardFinishedCallback() {
					@Override
					public void completedOk(String path) {
						// A blank path means nothing was created, so the location is left
						// unchanged.
						if (StringUtils.isBlankOrNull(path)) {
							return;
						}

						// The path is resolved against the project root. An absolute path returned
						// by the wizard comes through resolve unchanged.
						Path relative = Paths.get(path);
						Path projectPath = Paths.get(getResource().getProject().getProjectRootPath());
						Path newFileUri = projectPath.resolve(relative);

						// The project-root prefix is replaced with the PROJECT/ROOT tag, so the
						// stored location stays project-relative.
						String taggedPath = TaggedFilePathUtils
								.createTagReplacedPath(newFileUri.toUri(), projectPath.toUri(),
										"PROJECT/ROOT");
						// The schema location changes only when the user answers Yes.
						if (JOptionPane.showOptionDialog(
								JideSwingUtilities.getWindowForComponent(sourcePanel),
								MessageFormat.format(GHMessages.SpiSchemaSourceEditor_SchemaFileCreatedMessage, path),
								GHMessages.SpiSchemaSourceEditor_MessageTitle,
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE,
								null, null, null) == JOptionPane.YES_OPTION) {
							getSchemaSourcePanel().setLocation(taggedPath);
						}
					}

					@Override
					public void cancelled() {
					}
				});

			}
		};
	}

	private JButton getImportButton() {
		if (this.importButton == null) {
			this.importButton = new JButton(GHMessages.SpiSchemaSourceEditor_ImportButton);
			this.importButton.setMnemonic(GHMessages.SpiSchemaSourceEditor_Mnemonic.charAt(0));
			this.importButton.setToolTipText(GHMessages.SpiSchemaSourceEditor_ImportTooltip);

			this.importButton.addActionListener(getActionListenerForToolsApp(schema.importerId()));
			this.importButton.setEnabled(this.isImportEnabled());
		}
		return this.importButton;
	}

	private boolean isEditEnabled() {
		SchemaSourcePanel ssPanel = getSchemaSourcePanel();
		if (ssPanel == null) {
			return false;
		}

		String location = ssPanel.getLocation();
		// Edit needs a project-relative tagged portion. A location outside the project, or a blank
		// one, disables Edit even if the file exists.
		final String relative = TaggedFilePathUtils.getTaggedProjectRelativePathPortion(location);
		if (StringUtils.isBlankOrNull(relative)) {
			return false;
		}
		// Existence is checked after the project tags are resolved to a real path.
		return (new File(resolveTaggedPath(location))).exists();
	}

	private boolean isCreateEnabled() {
		SchemaSourcePanel ssPanel = getSchemaSourcePanel();
		if (ssPanel == null) {
			return false;
		}
		File file = new File(resolveTaggedPath(ssPanel.getLocation()));
		// For example, a location naming an existing schema file disables Create, while a missing
		// file or a directory enables it.
		if (file.exists() && !file.isDirectory()) {
			return false;
		}
		return true;
	}

	private boolean isImportEnabled() {
		// Import follows the same rule as Create, so both buttons enable together.
		return isCreateEnabled();
	}

	private String resolveTaggedPath(final String location) {
		String resolved = location;
		// A fresh tag store is made on each call and disposed in finally even if resolution
		// throws. If resolution throws, the exception still propagates.
		final TagDataStore tds = new ProjectTagDataStore(getResource().getProject());
		try {
			resolved = TaggedFilePathUtils.resolveTaggedFilePath(location, tds);
		} finally {
			tds.dispose();
		}
		return resolved;
	}

	private Path getProjectPath() {
		return new File(getResource().getProject().getProjectRootPath()).toPath();
	}

	private void refreshButtonEnabledStates() {
		if (isEditSupported()) {
			getEditButton().setEnabled(this.isEditEnabled());
		}
		if (isCreateSupported()) {
			getCreateButton().setEnabled(this.isCreateEnabled());
		}
		if (isImportSupported()) {
			getImportButton().setEnabled(this.isImportEnabled());
		}
	}

	private boolean isCreateSupported() {
		return !StringUtils.isBlankOrNull(this.schema.wizardId());
	}

	private boolean isEditSupported() {
		return !StringUtils.isBlankOrNull(this.schema.editorId());
	}

	private boolean isImportSupported() {
		return !StringUtils.isBlankOrNull(this.schema.importerId());
	}

	private String getSelectedFilePath() {
		if (this.getSchemaSourcePanel().getType() == LocationType.FILE) {
			Path path = new File(resolveTaggedPath( this.getSchemaSourcePanel().getLocation() )).toPath();
			// For example, with root /p and file /p/s/a.xsd, this returns s/a.xsd; paths outside
			// the project stay absolute.
			if (path.startsWith(this.getProjectPath())) {
				return this.getProjectPath().relativize(path).toString();
			} else {
				return path.toString();
			}
		} else {
			// Locations that are not files are passed through as written.
			return this.getSchemaSourcePanel().getLocation();
		}
	}
}
