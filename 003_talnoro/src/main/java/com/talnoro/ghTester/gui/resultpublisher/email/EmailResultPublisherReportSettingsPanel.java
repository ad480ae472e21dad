/*
 * Provides the per-report editor for an email result publisher, made of one tag-aware subject
 * field. setValue copies the subject from EmailResultPublisherReportSettings into the field, and
 * applyTo writes the trimmed text back. Both methods cast their argument, so they need the email
 * subtype. validateInput never throws, so any subject passes, including a blank one.
 */
package com.talnoro.ghTester.gui.resultpublisher.email;

import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherReportSettingsEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.email.EmailResultPublisherReportSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;

public class EmailResultPublisherReportSettingsPanel extends ResultPublisherReportSettingsEditor {

    private ScrollingTagAwareTextField m_subjectTF;

    public EmailResultPublisherReportSettingsPanel(TagDataStore tagDataStore) {
        X_initUI(tagDataStore);
    }

    private void X_initUI(TagDataStore tagDataStore) {
        m_subjectTF = new ScrollingTagAwareTextField(tagDataStore);
        m_subjectTF.setToolTipText(GHMessages.EmailResultPublisherReportSettingsPanel_overridesSubject);

        // Five columns and five rows with 5-pixel margins place the label at cell 1,1 and the
        // stretching field at 3,1.
        setLayout(new TableLayout(new double[][]{
            {5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
            {5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5}}));

        add(new JLabel(GHMessages.EmailResultPublisherReportSettingsPanel_subject), "1,1");
        add(m_subjectTF, "3,1");
    }

    @Override
    public void validateInput() throws GHException {
    }

    @Override
    public void applyTo(ResultPublisherReportSettings reportSettings) {
        EmailResultPublisherReportSettings settings = (EmailResultPublisherReportSettings) reportSettings;
        // Trimming means a subject made only of spaces is saved as an empty string.
        settings.setSubject(m_subjectTF.getText().trim());
    }

    @Override
    public void setValue(ResultPublisherReportSettings reportSettings) {
        EmailResultPublisherReportSettings settings = (EmailResultPublisherReportSettings) reportSettings;
        m_subjectTF.setText(settings.getSubject());
    }
}
