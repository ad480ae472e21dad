/*
 * Holds a data source's null and empty-text handling flags plus its column auto-mapping and
 * looping switches, and moves them to and from a Config under fixed string keys. load reads either
 * the deprecated keys or the current ones, depending on whether the deprecated allowNullValues key
 * is present. save writes only the current keys, so after a load then a save the values are also
 * stored under the current keys. getNullLiterals turns the null-related flags into the set of text
 * values to treat as null.
 */
package com.talnoro.ghTester.datasource;

import com.talnoro.config.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DataSourceProperties {

    /**
     * Read only by load, to convert these two settings into the treat-as-null flags; save never
     * writes them.
     */
    @Deprecated
    private static final String MIGRATE_ALLOW_NULL_VALUES = "allowNullValues";
    @Deprecated
    private static final String MIGRATE_NULL_IDENTIFIER = "nullIdentifier";

    private static final String TREAT_EMPTY_STRING_AS_NULL = "treatEmptyStringAsNull";
    private static final String TREAT_TEXT_AS_NULL = "treatTextAsNull";
    private static final String TREAT_TEXT_AS_NULL_VALUE = "treatTextAsNullValue";
    private static final String TREAT_TEXT_AS_EMPTY = "treatTextAsEmpty";
    private static final String TREAT_TEXT_AS_EMPTY_VALUE = "treatTextAsEmptyValue";
    private static final String LOOPING = "loop";
    private static final String AUTO_MAP_COLUMNS = "autoMapColumns";

    /**
     * These defaults match the default arguments load passes to Config.
     */
    private boolean m_autoMapColumns = true;
    private boolean m_isLooping = false;

    private boolean m_treatEmptyStringAsNull = false;
    private boolean m_treatTextAsNull = false;
    private String m_treatTextAsNullValue = "";
    private boolean m_treatTextAsEmpty = false;
    private String m_treatTextAsEmptyValue = "";
    /**
     * Neither load nor save touches this, so it lasts only as long as this object.
     */
    private String runtimeOverride;
    
    public boolean isAutoMapColumns() {
        return m_autoMapColumns;
    }

    public void setAutoMapColumns(boolean autoMapColumns) {
        this.m_autoMapColumns = autoMapColumns;
    }

    public boolean isLooping() {
        return m_isLooping;
    }

    public void setLooping(boolean isLooping) {
        this.m_isLooping = isLooping;
    }

    public void load(Config config) {
        if (config.getParameters_containsKey(MIGRATE_ALLOW_NULL_VALUES)) {

            boolean oldAllowNullValues = config.getBoolean(MIGRATE_ALLOW_NULL_VALUES, false);
            // Example: allowNullValues true with nullIdentifier "NULL" gives
            // treatEmptyStringAsNull false, treatTextAsNull true and value "NULL"; an empty
            // identifier gives treatEmptyStringAsNull true, treatTextAsNull false and value "".
            if (oldAllowNullValues) {
                String oldAllowNullValuesId = config.getString(MIGRATE_NULL_IDENTIFIER, "");
                setTreatEmptyStringAsNull("".equals(oldAllowNullValuesId));
                setTreatTextAsNull(!"".equals(oldAllowNullValuesId));
                setTreatTextAsNullValue(oldAllowNullValuesId);

            } else {
                setTreatEmptyStringAsNull(false);
                setTreatTextAsNull(false);
                setTreatTextAsNullValue("");
            }

            // No deprecated key maps to treat-as-empty, so migration turns it off and clears its
            // value.
            setTreatTextAsEmpty(false);
            setTreatTextAsEmptyValue("");
        } else {
            
            setTreatEmptyStringAsNull( config.getBoolean(TREAT_EMPTY_STRING_AS_NULL, false));
            setTreatTextAsNull( config.getBoolean( TREAT_TEXT_AS_NULL, false) );
            setTreatTextAsNullValue( config.getString( TREAT_TEXT_AS_NULL_VALUE, "") );
            setTreatTextAsEmpty( config.getBoolean( TREAT_TEXT_AS_EMPTY, false) );
            setTreatTextAsEmptyValue( config.getString( TREAT_TEXT_AS_EMPTY_VALUE, "") );
        }

        // Read the same way on both branches, defaulting to auto-mapping on and looping off.
        setAutoMapColumns(config.getBoolean(AUTO_MAP_COLUMNS, true));
        setLooping(config.getBoolean(LOOPING, false));
    }

    /**
     * runtimeOverride is not written.
     */
    public void save(Config config) {

        config.set(TREAT_EMPTY_STRING_AS_NULL, isTreatEmptyStringAsNull());
        config.set(TREAT_TEXT_AS_NULL, isTreatTextAsNull());
        config.set(TREAT_TEXT_AS_NULL_VALUE, getTreatTextAsNullValue());
        config.set(TREAT_TEXT_AS_EMPTY, isTreatTextAsEmpty());
        config.set(TREAT_TEXT_AS_EMPTY_VALUE, getTreatTextAsEmptyValue());

        config.set(AUTO_MAP_COLUMNS, isAutoMapColumns());
        config.set(LOOPING, isLooping());
    }

    public void setTreatEmptyStringAsNull(boolean treatEmptyStringAsNull) {
        m_treatEmptyStringAsNull = treatEmptyStringAsNull;
    }
    
    public void setTreatTextAsNull(boolean treatTextAsNull) {
        m_treatTextAsNull = treatTextAsNull;
    }
    
    public void setTreatTextAsNullValue(String treatTextAsNullValue) {
        m_treatTextAsNullValue = treatTextAsNullValue;
    }
    
    public void setTreatTextAsEmpty(boolean treatTextAsEmpty) {
        m_treatTextAsEmpty = treatTextAsEmpty;
    }
    
    public void setTreatTextAsEmptyValue(String treatTextAsEmptyString) {
        m_treatTextAsEmptyValue = treatTextAsEmptyString;
    }

    public boolean isTreatEmptyStringAsNull() {
        return m_treatEmptyStringAsNull;
    }
    
    public boolean isTreatTextAsNull() {
        return m_treatTextAsNull;
    }
    
    public String getTreatTextAsNullValue() {
        return m_treatTextAsNullValue;
    }
    
    public boolean isTreatTextAsEmpty() {
        return m_treatTextAsEmpty;
    }
    
    public String getTreatTextAsEmptyValue() {
        return m_treatTextAsEmptyValue;
    }

    /**
     * The text literal counts only when treatTextAsNull is on and its value is non-null; the empty
     * string is added when treatEmptyStringAsNull is on.
     */
    public static Set<String> getNullLiterals(DataSourceProperties properties) {
        if (properties.isTreatTextAsNull()) {
            String value = properties.getTreatTextAsNullValue();
            if (value != null) {
                if (properties.isTreatEmptyStringAsNull()) {
                    // Example: "NULL" with empty-as-null on gives {"NULL", ""}; if the text is
                    // itself "", the HashSet holds just "".
                    return new HashSet<>(Arrays.asList(value, ""));
                } else {
                    return Collections.singleton(value);
                }
            }
        }

        // Also reached when treatTextAsNull is on but its value is null. The Collections singleton
        // and empty sets cannot be modified, unlike the HashSet above, so callers should not add
        // to the result.
        return properties.isTreatEmptyStringAsNull() ? Collections.singleton("") : Collections.<String>emptySet();
    }

    public String getRuntimeOverride() {
        return runtimeOverride;
    }

    public void setRuntimeOverride(String runtimeOverride) {
        this.runtimeOverride = runtimeOverride;
    }
}
