/*
 * Holds the per-report CentraSite option: the publication field name, persisted under one config
 * key, plus a certification-suite flag kept in memory. The shared base class drives restore, save
 * and copyValuesTo, and the display name and console text are built from localized message
 * patterns with MessageFormat. The certification wording depends on CertificationSuiteRegistry.
 * For the display name it is asked about the owning definition, and for the console text it is
 * asked about the resource being run.
 */
package com.talnoro.ghTester.project.resultpublisher.centrasite;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resultpublisher.centrasite.CertificationSuiteRegistry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.customreports.CustomReportSettings;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

public class CentraSiteResultPublisherReportSettings extends ResultPublisherReportSettings {
    /** config key for publication field */
    private static final String PUBLICATION_FIELD = "pubField";

    /** publication field */
    private String publicationField;
    /**
     * Three-state flag (null, true or false) held only in memory: restore, save and copyValuesTo
     * leave it untouched, so it is not carried through a save or a copy.
     */
    private Boolean changeToCertificationSuite;

    private final CentraSiteResultPublisherDefinition definition;

    public CentraSiteResultPublisherReportSettings(CentraSiteResultPublisherDefinition definition) {
        this.definition = definition;
    }

    @Override
    protected void restore(Config config) {
        // A missing key restores publicationField as null, which getConsoleText treats the same as
        // a blank field.
        publicationField = config.getString(PUBLICATION_FIELD, null);
    }

    @Override
    protected void save(Config config) {
        config.set(PUBLICATION_FIELD, publicationField);
    }

    @Override
    protected void copyValuesTo(ResultPublisherReportSettings reportSettings) {
        CentraSiteResultPublisherReportSettings settings = (CentraSiteResultPublisherReportSettings) reportSettings;
        settings.setPublicationField(getPublicationField());
    }

    @Override
    protected String getNameToDisplay() {
        String field = null;
        // The check is made against the owning definition rather than any test resource.
        if (CertificationSuiteRegistry.isCertificationSuite(definition)) {
            field = MessageFormat.format(GHMessages.CentraSiteResultPublisherReportSettings_fieldCert, publicationField);
        } else {
            field = MessageFormat.format(GHMessages.CentraSiteResultPublisherReportSettings_field, publicationField);
        }
        return field;

    }

    @Override
    public boolean requiresReport() {
        // No report has to be generated before publishing to CentraSite, whereas the email report
        // settings return true.
        return false;
    }

    @Override
    public String getConsoleText(EditableResource resource, CustomReportSettings report) {
        StringBuffer sb = new StringBuffer("");
        // The report line is added only when a report is given and the field holds non-whitespace
        // text; for example, a field of "  " adds nothing.
        if (report != null && !StringUtils.isBlank(getPublicationField())) {
            sb.append(MessageFormat.format(GHMessages.CentraSiteResultPublisherReportSettings_publishingCustomerReport,
                    report.getName(), getPublicationField(), getResultPublisherDefinition().getSettings().getName()));
        }
        // Checked independently of the first condition, so the text may hold the report line, the
        // certification line, both, or neither.
        if (CertificationSuiteRegistry.isCertificationSuite(resource)) {
            sb.append(MessageFormat.format(GHMessages.CentraSiteResultPublisherReportSettings_publishingCert,
                    getResultPublisherDefinition().getSettings().getName()));
        }
        // Gives an empty string, not null, when neither condition holds.
        return sb.toString();
    }

    public String getPublicationField() {
        return publicationField;
    }

    public void setPublicationField(String publicationField) {
        this.publicationField = publicationField;
    }

    public Boolean changeToCertificationSuite() {
        return changeToCertificationSuite;
    }

    public void setChangeToCertificationSuite(Boolean changeToCertificationSuite) {
        this.changeToCertificationSuite = changeToCertificationSuite;
    }

}
