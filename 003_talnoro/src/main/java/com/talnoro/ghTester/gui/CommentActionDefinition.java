/*
 * Defines a test step that holds a free-text comment: the text is used as both the business and
 * the technical description, and compiling the step adds one CommentAction whose output message is
 * that text. An isHtml flag is seeded from a workspace preference. The flag is saved and restored
 * under the "html" config attribute and is edited through a checkbox in the step's editor. When
 * the comment is rendered, environment tags are substituted into it, and the result is either
 * passed through as HTML or escaped, depending on the flag. The editor writes its text and
 * checkbox state back to the definition only in doSave.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.CommentAction;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagType;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.utils.StringUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public class CommentActionDefinition extends ActionDefinition {

	public static final String DEFINITION_TYPE = "comment_action";

	private static final String VERSION = "1.0";

    private static final String ATTRIBUTE_HTML = "html";

	private static final String LOG_TYPE = "comment";

	/**
	 * New definitions take their default from the workspace preference, falling back to false. For
	 * loaded definitions, restoreActionState overwrites it with the stored value.
	 */
	private Boolean isHtml = WorkspacePreferences.getInstance().getPreference("Workspace.renderCommentsAsHTML", false);

	public CommentActionDefinition(final Project project) {
		super(project);
	}

	@Override
	protected boolean appendDefinitionActions(final Node<Action> parent, final CompileContext c) {

		// The flags found under "Logging Messages" in the compile context are passed unchanged to
		// the CommentAction and decide how it reports.
		final int reportingStatus = c.getLogFlags("Logging Messages");

		// Each compile adds exactly one CommentAction node under the given parent.
		parent.addNode(new CommentAction(this, X_createLoggingActionProps(), reportingStatus));

		return true;
	}

	private LoggingActionProperties X_createLoggingActionProps() {
		final LoggingActionProperties props = new LoggingActionProperties();
		// The message is the raw business description as it stands at compile time. Tag
		// substitution is not applied here; it happens only in getBusinessDescriptionRenderText.
		props.setOutputMessage(getBusinessDescription());
		return props;
	}

	@Override
	public EditableResource create(final Project project) {
		return new CommentActionDefinition(project);
	}

	@Override
	public String generateTechnicalDescription() {
		return getBusinessDescription();
	}

	@Override
	public void setBusinessDescription(final String businessDescriptionText) {
		// The technical description is set first, so every change made through this setter keeps
		// it identical to the business description.
		setTechnicalDescription(businessDescriptionText);
		super.setBusinessDescription(businessDescriptionText);
	}

	@Override
	protected void saveActionState(final Config config) {
        // Only the HTML flag is written by this method; restoreActionState reads it back under the
        // same attribute name.
        config.set(ATTRIBUTE_HTML, this.isHtml.booleanValue());
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.CommentActionDefinition_theCommentActions;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.CommentActionDefinition_comment;
	}

	@Override
	public String getNewItemText() {
		return GHMessages.CommentActionDefinition_newItemText;
	}

	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/images/graphics-tablet.png";
	}

	@Override
	public ActionEditor<CommentActionDefinition> getResourceViewer() {
		return new AbstractActionEditor<CommentActionDefinition>(this) {
			private final JTextComponent text;
			private final JCheckBox html;
			// Column 1 fills the width between 5-pixel margins. Row 1 (the scrolling text pane)
			// takes all spare height, and row 3 (the checkbox) takes its preferred height, with
			// 5-pixel gaps around each.
			private final JComponent container = new JPanel(new TableLayout( new double[][] {
				{ 5, TableLayout.FILL, 5 },
				{ 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5}}));
			{
				this.text = new TagAwareTextPane(CommentActionDefinition.this.getTagDataStore());
				this.html = new JCheckBox(GHMessages.CommentActionDefinition_renderComment);

				this.container.add(new JScrollPane(this.text), "1, 1");
				this.container.add(this.html, "1, 3");

				this.text.setText(CommentActionDefinition.this.getBusinessDescription());
				// The checkbox starts from the definition's current flag. Toggling it only changes
				// the editor font at once; the flag itself changes only in doSave.
				this.html.setSelected(CommentActionDefinition.this.isHtml);
				this.html.addActionListener(new ActionListener() {
                    @Override
					public void actionPerformed(final ActionEvent e) {
						setEditorFont();
					}
                });

				registerResourceChanger(this.text);
				registerResourceChanger(this.html);

				// Applied once here so the initial font matches the initial checkbox state before
				// the user touches it.
				setEditorFont();
			}

			@Override
            protected JComponent getComponent(final Component parent) {
				return this.container;
			}

			@Override
            public void doSave() {
				super.doSave();
				// This goes through the overridden setter, so the technical description is updated
				// too. The HTML flag is stored afterwards.
				CommentActionDefinition.this.setBusinessDescription(this.text.getText());
				CommentActionDefinition.this.isHtml = this.html.isSelected();
			}

			/**
			 * Sets the font for the description text, monospaced when HTML rendering is selected
			 */
			private void setEditorFont() {
				final String fontName;
				final int size;
				if (this.html.isSelected()) {
					fontName = LookAndFeelPreferences.getMonospacedFontPref();
					size = LookAndFeelPreferences.getMonospaceFontSize();
				} else {
					fontName = LookAndFeelPreferences.getProportionalFontPref();
					size = LookAndFeelPreferences.getProportionalFontSize();
				}

				// The pane's current style (such as bold or italic) is kept, and only the family
				// and size change. For example, a plain proportional font becomes a plain
				// monospaced font when HTML is checked.
				this.text.setFont(new Font(
						fontName,
						this.text.getFont().getStyle(),
						size));
			}
		};
	}

	@Override
	public String getType() {
		return DEFINITION_TYPE;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public String getXSLFilename() {
		return "comment.xsl";
	}

	@Override
	public String getLogType() {
		return LOG_TYPE;
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	protected void restoreActionState(final Config config, final ResourceDeserialisationContext c) {
        // A config without the attribute yields false, not the workspace preference, so such a
        // comment renders escaped.
        this.isHtml = config.getBoolean(ATTRIBUTE_HTML, false);
	}

	@Override
	public boolean isMultiline() {
	    return true;
	}

    @Override
    public String getTechnicalDescriptionRenderText() {
        // Technical and business render text are the same, matching the descriptions being kept
        // equal.
        return getBusinessDescriptionRenderText();
    }

    @Override
    public String getBusinessDescriptionRenderText() {
        // Only ENVIRONMENT tags are replaced. Substitution runs before escaping, so substituted
        // values are escaped too when HTML rendering is off.
        final String text = X_substituteTags(getBusinessDescription(), TagType.ENVIRONMENT);
        // if the user doesn't want HTML rendering, let's convert the string to HTML so we get all the special chars
        // escaped (ie, "<" should be "&lt;"
        if (isHtml) {
            return text;
        } else {
            return StringUtils.convertToHtml(text, true);
        }
    }

    private String X_substituteTags(final String value, final TagType... types) {

        // This uses the containing test's tag data store, whereas the editor pane is built on the
        // definition's own getTagDataStore().
        return TagDataStoreTagReplacer.substituteTags(getContainingTest().getTagDataStore(), value, false, types);
    }
}
