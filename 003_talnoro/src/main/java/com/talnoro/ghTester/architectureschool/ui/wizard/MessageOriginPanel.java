/*
 * Lets the user choose how a message is produced: not at all (when enabled), generated from a
 * schema root, or given as text pasted from the clipboard or read from a file in a chosen charset.
 * All three radio buttons share one group and one item listener, so every selection change runs
 * setEnabledState, which enables the matching controls and swaps the center area between a
 * schema-tree preview and the text pane. reset stores the schema provider, customizer, schema and
 * root, then refreshPreview builds a new tree preview and selects Generate; until reset runs, the
 * tree preview is an empty label. Callers read the result through getGenerationAction,
 * getMessageData, isIncludeOptional and validateNext.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.gui.ColorFeature;
import com.talnoro.schema.gui.IconFeature;
import com.talnoro.schema.gui.RenderFeature;
import com.talnoro.schema.gui.roots.ISchemaRootPreviewCustomizer;
import com.talnoro.schema.gui.roots.SchemaRootPreview;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.swing.ui.GHTextPane;
import com.google.common.base.Charsets;
import com.google.common.io.Files;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class MessageOriginPanel extends JPanel implements GuideAccessibleContainer {

	private static final long serialVersionUID = 1L;

	/**
	 * Returned by getGenerationAction; DoNotGenerate is returned only when the panel was built
	 * with showDoNotGenerate set.
	 */
	public enum GenerationAction {
		DoNotGenerate,
		Generate,
		Specify
	}

	/**
	 * Static, so the last file picked through Browse is shared by all panel instances and offered
	 * as the chooser's default while it still exists.
	 */
	private static File previousSelectedFile = null;

	public interface NodeProvider
	{
		MessageFieldNode createRootNode();
	}

	/**
	 * Created only when showDoNotGenerate is true, so it stays null otherwise.
	 */
	private JRadioButton doNotGenerateRB;
	private JRadioButton generateMessageRB;
	private JRadioButton specifyMessageRB;
	private JCheckBox includeOptionalCB;
	private JButton pasteButton;
	private JButton browseButton;
	private JComboBox<Charset> charsets;
	private GHTextPane textPane;
	private JScrollPane textPreview;
	/**
	 * rootPreview is replaced by each refreshPreview, so setEnabledState must run afterwards for
	 * the new scroll pane to reach the screen.
	 */
	private JScrollPane rootPreview;
	/**
	 * Records what currently fills BorderLayout.CENTER so that setPreview can remove it before
	 * adding the next component.
	 */
	private Component currentPreviewComponent = null;
	private final boolean showDoNotGenerate;
	private SchemaProvider schemaProvider;
	private ISchemaRootPreviewCustomizer customizer;
	private String root;
	private Schema schema;

	public MessageOriginPanel(boolean showDoNotGenerate)
	{
		// Must be assigned before initUI, which reads it to decide whether the do-not-generate
		// button is built and laid out.
		this.showDoNotGenerate = showDoNotGenerate;
		initUI();
	}

	/**
	 * Checks the buttons in priority order and falls back to Generate. No button is selected until
	 * reset runs, so a fresh panel also reports Generate. Example: built without the
	 * do-not-generate option and with Specify selected, it returns Specify.
	 */
	public GenerationAction getGenerationAction() {

		if(showDoNotGenerate && doNotGenerateRB.isSelected()) {
			return GenerationAction.DoNotGenerate;
		}
		if(specifyMessageRB.isSelected()) {
			return GenerationAction.Specify;
		}
		return GenerationAction.Generate;
	}

	public String getMessageData() {
		return textPane.getText();
	}

	private void initUI() {

		final ButtonGroup buttonGroup = new ButtonGroup();
		// A ButtonGroup change fires a deselect and a select event, so setEnabledState may run
		// twice per click. Each run works only from the current selection, so repeated calls give
		// the same result.
		final ItemListener listener = new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				setEnabledState();
			}
		};

		if(showDoNotGenerate) {
			doNotGenerateRB = new JRadioButton(GHMessages.MessageOriginPanel_doNotGenerateMessage);
			doNotGenerateRB.addItemListener(listener);
			buttonGroup.add(doNotGenerateRB);
		}

		generateMessageRB = new JRadioButton(GHMessages.MessageOriginPanel_generateMessage);
		generateMessageRB.addItemListener(listener);
		buttonGroup.add(generateMessageRB);

		specifyMessageRB = new JRadioButton(GHMessages.MessageOriginPanel_specifyMessage);
		specifyMessageRB.addItemListener(listener);
		buttonGroup.add(specifyMessageRB);

		includeOptionalCB = new JCheckBox(GHMessages.MessageOriginPanel_includeOptionalFields);
		includeOptionalCB.setSelected(true);
		// Toggling this rebuilds the whole preview through refreshPreview, which also clears the
		// text pane and reselects Generate.
		includeOptionalCB.addItemListener(
				new ItemListener() {
					@Override
					public void itemStateChanged(ItemEvent e) {
						refreshPreview();
					}
				});

		pasteButton = createPasteButton();
		browseButton = createBrowseButton();
		// Default to UTF-8
		charsets = createCharsetsComboBox();

		// Columns are 5/pref/10/pref/10/pref/3/pref/5 pixels and rows are 5/pref/5/pref/5/pref/5,
		// so controls sit in odd cells between spacers. Example: "3,3,7,3" spans the checkbox over
		// columns 3 to 7 of row 3, above the paste button, browse button and charset combo.
		final JPanel panel = new JPanel(
				new TableLayout(
						new double[][] {
								{5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 5},
								{5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5}
						}));
		if(showDoNotGenerate)
		{
			panel.add(doNotGenerateRB, "1,1");
		}
		panel.add(generateMessageRB, "1,3");
		panel.add(includeOptionalCB, "3,3,7,3");
		panel.add(specifyMessageRB, "1,5");
		panel.add(pasteButton, "3,5");
		panel.add(browseButton, "5,5");
		panel.add(charsets, "7,5");

		textPane = createTextPane();
		textPreview = new JScrollPane(textPane);
		// Empty placeholder until refreshPreview builds the schema tree view.
		rootPreview = new JScrollPane(new JLabel(""));
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		// The placeholder goes in the center because no radio button is selected yet, so
		// setEnabledState has not picked a view.
		setPreview(rootPreview);
	}

	/**
	 * BorderLayout.CENTER holds one component, so the previous one is removed first. revalidate
	 * and repaint make the swap visible in a panel that is already showing.
	 */
	private void setPreview(Component comp) {
		if(currentPreviewComponent != null) {
			remove(currentPreviewComponent);
		}

		add(comp, BorderLayout.CENTER);
		currentPreviewComponent = comp;

		revalidate();
		repaint();

	}

	/**
	 * The chosen charset applies only to files read through Browse, because pasted clipboard text
	 * is already a String.
	 */
	private JComboBox<Charset> createCharsetsComboBox() {

		final JComboBox<Charset> combo = new JComboBox<Charset>();
		combo.addItem(Charsets.ISO_8859_1);
		combo.addItem(Charsets.US_ASCII);
		combo.addItem(Charsets.UTF_16);
		combo.addItem(Charsets.UTF_16BE);
		combo.addItem(Charsets.UTF_16LE);
		combo.addItem(Charsets.UTF_8);
		combo.setSelectedItem(Charsets.UTF_8);
		return combo;
	}

	protected void setEnabledState() {

		final boolean generateState = generateMessageRB.isSelected();
		final boolean specifyState = specifyMessageRB.isSelected();
		final boolean noMessageState = showDoNotGenerate ? doNotGenerateRB.isSelected() : false;

		includeOptionalCB.setEnabled(generateState);
		pasteButton.setEnabled(specifyState);
		browseButton.setEnabled(specifyState);
		charsets.setEnabled(specifyState);
		// With do-not-generate selected, the text preview is installed but its pane is hidden,
		// which leaves the center empty. With Specify selected, the pane is shown. If no button is
		// selected, neither branch swaps the preview.
		if(noMessageState || specifyState) {
			setPreview(textPreview);
			textPane.setVisible(specifyState);
		}
		else if(generateState) {
			setPreview(rootPreview);
		}
	}

	@SuppressWarnings("serial")
	private GHTextPane createTextPane() {
		final GHTextPane text = new GHTextPane();
		text.setWordWrap(false);
		return text;
	}

	private JButton createPasteButton() {
		final JButton b = new JButton(GHMessages.MessageOriginPanel_pasteButtonLabel);
		b.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						final Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
						final Transferable contents = cb.getContents(null);
						// Acts only when the clipboard holds plain text; other content is ignored
						// without a message. Read failures go to an error dialog instead of
						// propagating.
						if(contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
							try {
								final String data = (String)contents.getTransferData(DataFlavor.stringFlavor);
								previewMessage(data);
							}
							catch (final UnsupportedFlavorException e1) {
								JOptionPane.showMessageDialog(MessageOriginPanel.this, GHMessages.MessageOriginPanel_copyErrorMessage + e1.getMessage(), GHMessages.MessageOriginPanel_pasteButtonError, JOptionPane.ERROR_MESSAGE);
							}
							catch (final IOException e1) {
								JOptionPane.showMessageDialog(MessageOriginPanel.this, GHMessages.MessageOriginPanel_copyErrorMessage + e1.getMessage(), GHMessages.MessageOriginPanel_pasteButtonError, JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				});
		return b;
	}

	private JButton createBrowseButton() {
		final JButton b = new JButton(GHMessages.MessageOriginPanel_browseButton);
		b.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						final GHFileChooser fileChooser = new GHFileChooser();

						// Preselects the last file only if it still exists on disk.
						if(previousSelectedFile != null && previousSelectedFile.exists()) {
							fileChooser.setDefaultFile(previousSelectedFile);
						}

						if(fileChooser.showOpenDialog(MessageOriginPanel.this) == JFileChooser.APPROVE_OPTION) {
							File file = fileChooser.getSelectedFile();
							// Remembered before reading, so it is kept even when the read below
							// fails.
							previousSelectedFile = file;

							try {
								// Decoded with whatever charset the combo shows at click time; the
								// whole file is read into one String.
								previewMessage(Files.toString(file, (Charset)charsets.getSelectedItem()));
							}
							catch (final IOException e1) {
								JOptionPane.showMessageDialog(MessageOriginPanel.this,
										GHMessages.MessageOriginPanel_errorDialogMessage + e1.getMessage(),
										GHMessages.MessageOriginPanel_errorDialogTitle,
										JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				});
		return b;
	}

	/**
	 * Synchronized with refreshPreview so a reset and a checkbox-triggered refresh on this
	 * instance cannot interleave. project must be non-null because its schema provider is read at
	 * once.
	 */
	public synchronized void reset(final Project project, final ISchemaRootPreviewCustomizer customizer, final Schema schema, final String root) {
		this.schemaProvider = project.getSchemaProvider();
		this.customizer = customizer;
		this.schema = schema;
		this.root = root;

		refreshPreview();
	}

	private synchronized void refreshPreview() {

		// Builds a new previewer on every refresh instead of updating the old one. Optional fields
		// are drawn in gray, and data-masking and rule-cache icons are shown.
		final SchemaRootPreview previewer = new SchemaRootPreview(schemaProvider, new SelectionProviderSupport(),
				customizer,
				new RenderFeature[]{ColorFeature.GRAY_OPTIONALS,
						IconFeature.DATA_MASKING,
						IconFeature.RULE_CACHE_SCHEMA});

		// Every setting is forwarded to the workspace settings except include-optional, which is
		// read live from this panel's checkbox.
		previewer.showPreview(schema, root, new ForwardingMessageFieldNodeSettings() {
			@Override
			protected MessageFieldNodeSettings delegate() {
				return WorkspaceSettings.getInstance();
			}

			@Override
			public boolean isIncludeOptionalFields() {
				return MessageOriginPanel.this.includeOptionalCB.isSelected();
			}
		});

		// Replacing the field does not display the new pane; setEnabledState below installs it
		// because Generate is selected just before.
		rootPreview = new JScrollPane(previewer.getComponent());

		// Clears any pasted or loaded text and returns to Generate, so calling reset or toggling
		// include-optional discards a specified message.
		textPane.setText(""); //$NON-NLS-1$
		generateMessageRB.setSelected(true);
		setEnabledState();
	}

	protected void previewMessage(String data ) {
		textPane.setText(data);
	}

	/**
	 * Adds one error and blocks only when Specify is chosen with blank text; because of trim, text
	 * made only of spaces counts as blank. The other modes always pass.
	 */
	public boolean validateNext(List<String> list) {
		if (specifyMessageRB.isSelected() && textPane.getText().trim().isEmpty()) {
			list.add(GHMessages.MessageOriginPanel_validationError);
			return false;
		}
		return true;
	}

	@Override
	public void registerGuideAccessibles(RegistrationContext context) {
		context.register("donotcreate", new GuideAccessible(doNotGenerateRB)); //$NON-NLS-1$
		context.register("generate", new GuideAccessible(generateMessageRB)); //$NON-NLS-1$
		context.register("specify", new GuideAccessible(specifyMessageRB)); //$NON-NLS-1$
		context.register("optionalfields", new GuideAccessible(includeOptionalCB)); //$NON-NLS-1$
		context.register("paste", new GuideAccessible(pasteButton)); //$NON-NLS-1$
		context.register("browse", new GuideAccessible(browseButton)); //$NON-NLS-1$
		context.register("message", new GuideAccessible(textPane)); //$NON-NLS-1$
		context.register("charset", new GuideAccessible(charsets)); //$NON-NLS-1$
	}

	/**
	 * Boxed so that null can mean "not applicable": the checkbox value is reported only in
	 * Generate mode.
	 */
	public Boolean isIncludeOptional() {
		if( generateMessageRB.isSelected() ) {
			return includeOptionalCB.isSelected();
		}
		return null;
	}
}
