/*
 * Settings holder for watching a log file: whether to store the matched fragment on pass, a
 * timeout kept as text, the log file reference and a list of entry texts. Static save and load
 * convert it to and from a config node. load starts from a new instance, so its field defaults,
 * false and "0", are the fallback values passed to the config readers.
 */
package com.talnoro.ghTester.filemonitor.config;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

public class WatchLogFileBean {

    private static final String ATTRIBUTE_STORE = "storeOnPass";
    private static final String ATTRIBUTE_TIMEOUT = "timeout";
    private static final String ELEMENT_ENTRIES = "Entries";
    private static final String ELEMENT_ENTRY = "Entry";
    private static final String ATTRIBUTE_TEXT = "text";
    private static final String ELEMENT_SOURCE = "Source";

    /**
     * A null bean writes nothing to the node.
     */
    public static void save(Config c, WatchLogFileBean b) {
        if (b != null) {
            c.set(ATTRIBUTE_STORE, b.isFragmentStoredOnPass());
            c.set(ATTRIBUTE_TIMEOUT, b.getTimeout());
            LogFileBeanResolver.save(b.getBase(), c, ELEMENT_SOURCE);
            // Each entry becomes an Entry child with a text attribute, grouped under one Entries
            // element.
            ConfigUtils.save(c, ELEMENT_ENTRIES, ELEMENT_ENTRY, ATTRIBUTE_TEXT, b.getEntries());
        }
    }

    public static WatchLogFileBean load(Project project, Config n) {
        WatchLogFileBean b = new WatchLogFileBean();
        b.setFragmentStoredOnPass(n.getBoolean(ATTRIBUTE_STORE, b.isFragmentStoredOnPass()));
        b.setTimeout(n.getString(ATTRIBUTE_TIMEOUT, b.getTimeout()));
        // base is null when the Source child holds no reference.
        b.setBase(LogFileBeanResolver.load(n.getChild(ELEMENT_SOURCE), project));
        List<String> entries = new ArrayList<String>();
        // Entries are read into a fresh list, which then becomes the bean's list.
        ConfigUtils.load(entries, n.getChild(ELEMENT_ENTRIES), ELEMENT_ENTRY, ATTRIBUTE_TEXT);
        b.setEntries(entries);
        return b;
    }

    private boolean fragmentStoredOnPass = false;
    private List<String> entries;
    private LogFileBeanResolver base;
    /**
     * Timeout is kept as a string and defaults to "0".
     */
    private String timeout = "0";

    public List<String> getEntries() {
        return GeneralUtils.unmodifiable(entries);
    }

    public void setEntries(List<String> entries) {
        this.entries = entries;
    }

    public boolean isFragmentStoredOnPass() {
        return fragmentStoredOnPass;
    }

    public void setFragmentStoredOnPass(boolean fragmentStoredOnPass) {
        this.fragmentStoredOnPass = fragmentStoredOnPass;
    }

    public void setBase(LogFileBeanResolver base) {
        this.base = base;
    }

    public LogFileBeanResolver getBase() {
        return base;
    }

    public String getTimeout() {
        return timeout;
    }

    public void setTimeout(String string) {
        timeout = string;
    }
}
