/*
 * Holds a file result publisher's per-report location and name prefix. They are saved to and
 * restored from a Config under the keys "location" and "name", copied onto another instance, and
 * turned into a display label. The label shows the prefix; when the prefix is blank it falls back
 * to the location held in the publisher definition's settings, if those are file publisher
 * settings.
 */
package com.talnoro.ghTester.project.resultpublisher.file;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings;

import org.apache.hc.core5.util.TextUtils;

public class FileResultPublisherReportSettings extends ResultPublisherReportSettings {

    public enum Format {
        AttachedAsPDF
    }

    private static final String LOCATION = "location";
    /**
     * The prefix is stored under the key "name", not "prefix", so saved configurations carry it
     * under that key.
     */
    private static final String PREFIX = "name";

    private String location;

    private String prefix;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }


    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    protected void restore(Config config) {
        // A key missing from the config restores as null instead of keeping the field's earlier
        // value.
        this.location = config.getString(LOCATION, null);
        this.prefix = config.getString(PREFIX, null);
    }

    @Override
    protected void save(Config config) {
        config.set(PREFIX, prefix);
        config.set(LOCATION, location);
    }

    @Override
    protected void copyValuesTo(ResultPublisherReportSettings reportSettings) {
        // The cast needs the target to be a FileResultPublisherReportSettings; any other subclass
        // makes it throw ClassCastException.
        FileResultPublisherReportSettings frprs = (FileResultPublisherReportSettings)reportSettings;
        frprs.setLocation(getLocation());
        frprs.setPrefix(getPrefix());
    }

    @Override
    protected String getNameToDisplay() {
        // For example, prefix "run" gives "Prefix=run", and a blank prefix with file settings at
        // "/out" gives "Location=/out"; a blank prefix without such settings falls through to
        // "Prefix=" plus the blank or null prefix.
        if (TextUtils.isBlank(prefix)) {
            ResultPublisherDefinition resultPublisherDefinition = super.getResultPublisherDefinition();
            if (resultPublisherDefinition != null) {
                ResultPublisherSettings rps = resultPublisherDefinition.getSettings();
                if (rps != null && rps instanceof FileResultPublisherSettings) {
                    return "Location=" + ((FileResultPublisherSettings)rps).getLocation();
                }
            }
        }

        return "Prefix=" + prefix;
    }

    @Override
    public boolean requiresReport() {
        // A report is requested whatever the location or prefix hold.
        return true;
    }
}
