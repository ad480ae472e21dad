/*
 * Reads configuration values like its XML parent, but passes each string through a tag replacer
 * built on one tag data store, so tags inside stored values come back resolved.
 * createResolvedConfig copies an existing config into a new instance. Two flags change a read:
 * return-content skips resolution entirely, and leniency decides whether an unknown tag yields the
 * raw text or rethrows the exception.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.GeneralUtils;

/**
 * A simple {@link Config} using a {@link TagDataStore} instance to resolve any
 * Tags found within values returned via this Config's implementation of
 * {@link #getConfigString(String, String)}.
 */
public class TagDataStoreConfig extends SimpleXMLConfig {
    
    /**
     * Lenient by default: an unknown tag makes getConfigString return the unresolved text instead
     * of throwing.
     */
    private boolean m_isLenient = true;
    private final TagDataStore m_tagDataStore;
    private final TagReplacer m_replacer;
    private boolean m_returnContent = false;
    
    /**
     * "Copy constructor"
     */
    private TagDataStoreConfig(final TagDataStoreConfig parent){
        // Children share the parent's store and replacer; the leniency and return-content flags
        // are not copied and start at their field initial values.
        m_tagDataStore = parent.m_tagDataStore;
        m_replacer = parent.m_replacer;
    }

    public TagDataStoreConfig(final TagDataStore tds) {
        m_tagDataStore = tds;
        m_replacer = new TagDataStoreTagReplacer(m_tagDataStore);
    }

    public void setIsLenient(boolean isLenient) {
        m_isLenient = isLenient;
    }

    public void setReturnContent(boolean returnContent) {
        m_returnContent = returnContent;
    }

    public void dispose() {
        // The store is shared with every instance made through createNew, so disposing any one of
        // them disposes it for all.
        m_tagDataStore.dispose();
    }

    @Override
    public Config createNew() {
        return new TagDataStoreConfig(this);
    }

    @Override
    protected String getConfigString(final String parameterName, final String defaultValue) {
        final String value = super.getConfigString(parameterName, defaultValue);

        if (m_returnContent) {
            return value;
        }

        try {
            Object obj = m_replacer.processTaggedString(value);
            String returnVal = null;
            if (obj != null) {
                // Binary tag values are turned into hex text so the method can still return a
                // String; a null result from the replacer is returned as null.
                if (obj instanceof byte[]) {
                    obj = GeneralUtils.toHex((byte[]) obj);
                }
                returnVal = obj.toString();
            }

            return returnVal;
        } catch (TagNotFoundException tnfe) {
            if (!m_isLenient) {
                throw tnfe;
            }
            return value;
        }
    }

    public static Config createResolvedConfig(final TagDataStore tds, final Config source) {
        if (source == null)
            return null;

        if (tds == null)
            throw new IllegalArgumentException("Cannot create TagDataStoreConfig with null TagDataStore.");
        
        final Config tdsConfig = new TagDataStoreConfig(tds);
        source.copyTo(tdsConfig);
        
        return tdsConfig;
    }
    
}
