/*
 * Exposes process environment variables as environment-type tags. A static map shared by every
 * instance stays empty until enable(Type.ENV) copies System.getenv() into it, and the lookup
 * methods then answer from that map. Every name reports the same factory, descriptor and type, and
 * its own name as description.
 */
package com.talnoro.ghTester.regression;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.AdapterTagDataStore;
import com.talnoro.tags.TagConstants;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ExternalEnvironmentTagDataStore extends AdapterTagDataStore {

    /**
     * Static, so one enable call fills the data seen by every instance of this store.
     */
    private static final Map<String, String> TAGS = new ConcurrentHashMap<String, String>();
    private static final Set<String> IGNORED_ENV_VARS = new HashSet<>(Arrays.asList("HCL_ONETEST_OFFLINE_TOKEN", "RTCP_OFFLINE_TOKEN"));

    public static void enable(Type t) {
        switch (t) {
        case ENV:
            // Skips the two token variables in IGNORED_ENV_VARS; a repeated call overwrites values
            // for names already present but removes none.
            System.getenv().entrySet().stream().filter(e -> !IGNORED_ENV_VARS.contains(e.getKey())).forEach(e -> TAGS.put(e.getKey(), e.getValue()));
            break;
        }
    }

    @Override
    public Object getValue(String name, FieldActionProcessingContext parameterResolver, ActionResultCollection actionResultResolver, FieldActionObject object) throws TagNotFoundException {
        // Unknown names go through assertContains first rather than reaching the map lookup.
        assertContains(name);
        return TAGS.get(name);
    }

    @Override
    public boolean contains(String name) {
        return TAGS.containsKey(name);
    }

    @Override
    public Set<String> getNames() {
        // Returns the map's live key view, not a copy, so names added by a later enable call
        // appear in a set already handed out.
        return TAGS.keySet();
    }

    @Override
    public int size() {
        return TAGS.size();
    }

    @Override
    public FieldActionGroup getActionGroup(String name) throws TagNotFoundException {
        return null;
    }

    @Override
    public TagFactory getFactory(String name) throws TagNotFoundException {
        assertContains(name);
        return TagConstants.ENVIRONMENT_TAG_FACTORY;
    }

    @Override
    public TagDescriptor getDescriptor(String name) throws TagNotFoundException {
        // Unlike getValue and getFactory, this method, getType and getDescription answer for any
        // name without checking that it is present.
        return TagConstants.ENVIRONMENT_TAG_DESCRIPTOR;
    }

    @Override
    public TagType getType(String name) throws TagNotFoundException {
        return TagType.ENVIRONMENT;
    }

    @Override
    public String getDescription(String name) throws TagNotFoundException {
        return name;
    }

    public static enum Type {
        ENV;
    }

}
