/*
 * Holds the IDoc recording settings: patterns, poll interval, start time or "from now", duration
 * with its unit, direction, document number and query mode. save writes each setting under a fixed
 * key into a Config, with the patterns stored as a child node. restore reads the settings back,
 * using -1 to mark a missing poll interval or start time; the private constructor replaces those
 * markers with the field defaults. The public constructor relies entirely on the field
 * initializers.
 */
package com.talnoro.sap.component;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class RecordingStudioConfiguration {
    public static enum Direction {INBOUND, OUTBOUND, BOTH}
    public static enum QueryMode {DOCNUM, PATTERN}

    /**
     * Collections.emptyList is immutable, so callers must set a new collection rather than add to
     * this default.
     */
    private Collection<String> recordableIdocPatterns = Collections.emptyList();
    private int pollInterval = 10;
    private boolean fromNow = true;
    /**
     * Defaults to the moment the object is constructed.
     */
    private Date from = new Date();
    /**
     * With the default unit of seconds, 3600 is one hour.
     */
    private long duration = 3600;
    private TimeUnit durationUnits = TimeUnit.SECONDS;
    /**
     * direction, documentNumber and queryMode stay null through the no-arg constructor; only
     * restore supplies BOTH and PATTERN as defaults.
     */
    private Direction direction;
    private String documentNumber;
    private QueryMode queryMode;

    private RecordingStudioConfiguration(Collection<String> recordableIdocPatterns, int pollInterval, long from, long duration, TimeUnit durationUnits, boolean fromNow, Direction direction, String documentNumber, QueryMode queryMode) {
        // A negative millisecond value becomes null in longToDate, and the other constructor then
        // keeps the current date.
        this(recordableIdocPatterns, pollInterval, longToDate(from), duration, durationUnits, fromNow, direction, documentNumber, queryMode);
    }

    private RecordingStudioConfiguration(Collection<String> recordableIdocPatterns, int pollInterval, Date from, long duration, TimeUnit durationUnits, boolean fromNow, Direction direction, String documentNumber, QueryMode queryMode) {
        this.recordableIdocPatterns = recordableIdocPatterns; 
        // -1 means "not stored": a config without poll_interval restores -1, which keeps the
        // default of 10.
        this.pollInterval = pollInterval == -1 ? this.pollInterval: pollInterval; 
        // A null start keeps the construction-time date from the field initializer.
        this.from = from == null ? this.from : from; 
        this.duration = duration == -1 ? this.duration : duration; 
        // The unit has no sentinel and is taken as given.
        this.durationUnits = durationUnits; 
        this.fromNow = fromNow;
        this.direction = direction;
        this.documentNumber = documentNumber;
        this.queryMode = queryMode;
    }

    public RecordingStudioConfiguration() {
        ; // All defaults are loaded up in the field definitions
    }

    /**
     * Writes into the given config and returns it; getFrom() must be non-null because getTime() is
     * called on it.
     */
    public static Config save(RecordingStudioConfiguration configuration, Config config) {
        config.set("poll_interval", configuration.getPollInterval()); //$NON-NLS-1$
        config.set("from", configuration.getFrom().getTime()); //$NON-NLS-1$
        config.set("duration", configuration.getDuration()); //$NON-NLS-1$
        config.set("durationUnits", configuration.getDurationUnits()); //$NON-NLS-1$
        config.set("fromNow", configuration.isFromNow());  //$NON-NLS-1$
        // The patterns go into an "idoc_patterns" child that also records their count.
        saveStringCollection(configuration.getRecordableIdocPatterns(), config, "idoc_patterns");  //$NON-NLS-1$
        config.set("direction", configuration.direction); //$NON-NLS-1$
        config.set("documentNumber", configuration.documentNumber); //$NON-NLS-1$
        config.set("queryMode", configuration.queryMode); //$NON-NLS-1$

        return config;
    }

    public static RecordingStudioConfiguration restore(Config rsConfig) {
        int pollInterval = rsConfig.getInt("poll_interval", -1); //$NON-NLS-1$
        long from = rsConfig.getLong("from", -1); //$NON-NLS-1$
        // A missing duration restores as 60, not -1, so it does not fall back to the field default
        // of 3600.
        long duration = rsConfig.getLong("duration", 60); //$NON-NLS-1$
        TimeUnit durationUnits = rsConfig.getEnum(TimeUnit.class, "durationUnits", TimeUnit.SECONDS); //$NON-NLS-1$

        Collection<String> idocPatterns = restoreStringCollection(rsConfig, "idoc_patterns"); //$NON-NLS-1$
        boolean fromNow = rsConfig.getBoolean("fromNow", true); //$NON-NLS-1$
        Direction direction = rsConfig.getEnum(Direction.class, "direction", Direction.BOTH); //$NON-NLS-1$
        String documentNumber = rsConfig.getString("documentNumber"); //$NON-NLS-1$
        QueryMode queryMode = rsConfig.getEnum(QueryMode.class, "queryMode", QueryMode.PATTERN); //$NON-NLS-1$
        return new RecordingStudioConfiguration(idocPatterns, pollInterval, from, duration, durationUnits, fromNow, direction, documentNumber, queryMode);
    }

    private static Collection<String> restoreStringCollection(Config config, String collectionKey) {
        Collection<String> retval = new ArrayList<String>();
        // A null config or a missing child both yield an empty list that can be modified.
        if (config != null) {
            Config collection = config.getChild(collectionKey);
            if (collection != null) {
                for (Iterator<Config> objects = collection.getChildren().iterator(); objects.hasNext(); ) { 
                    // Each child's text value is added in order; the stored "qty" is not read
                    // back.
                    retval.add(objects.next().getTextValue());
                }
                return retval;
            }
        }
        return retval;
    }

    private static void saveStringCollection(Collection<String> collection, Config config, String collectionKey) {
        // The child is filled first and attached to config only at the end of the method.
        Config collectionConfig = config.createNew(collectionKey);
        collectionConfig.set("qty", collection.size()); //$NON-NLS-1$

        for(String object : collection) {
            // Item nodes are created through the parent config's factory and attached under the
            // collection child.
            Config objectConfig = config.createNew();
            objectConfig.setTextValue(object);
            collectionConfig.addChild(objectConfig);
        }

        config.addChild(collectionConfig);
    }

    public Collection<String> getRecordableIdocPatterns() {
        return recordableIdocPatterns;
    }

    public void setRecordableIdocPatterns(Collection<String> recordableIdocPatterns) {
        this.recordableIdocPatterns = recordableIdocPatterns;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    private static Date longToDate(long millisUTC) {
        // Every value of -1 or below maps to null, while 0 becomes a Date at the epoch.
        return millisUTC <= -1 ? null : new Date(millisUTC);
    }

    public boolean isFromNow() {
        return fromNow;
    }

    public void setFromNow(boolean fromNow) {
        this.fromNow = fromNow;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public QueryMode getQueryMode() {
        return queryMode;
    }

    public void setQueryMode(QueryMode queryMode) {
        this.queryMode = queryMode;
    }

    public TimeUnit getDurationUnits() {
        return durationUnits;
    }

    public void setDurationUnits(TimeUnit durationUnits) {
        this.durationUnits = durationUnits;
    }

}
