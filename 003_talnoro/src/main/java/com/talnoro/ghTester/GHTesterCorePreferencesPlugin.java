/*
 * Contributes a single preference extension, whose instance is a PreferencePlugin built from a
 * name string and a regular expression.
 */
package com.talnoro.ghTester;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.api.PreferencePlugin;

import java.util.Arrays;

/**
 * This provides the core preferences
 */
public class GHTesterCorePreferencesPlugin extends A3Plugin {

    private final String DESCRIPTION = GHMessages.GHTesterCorePreferencesPlugin_ritCorePreference;

    private final A3Extension[] m_extensions = new A3Extension[] { 
            new A3Extension( PreferencePlugin.EXTENSION_POINT_ID, "filter.pref") 
        };

    @Override
    public Iterable<A3Extension> getExtensions() {
        return Arrays.asList(m_extensions);
    }

    @Override
    public Object getInstance(String extensionID) {
        if (extensionID == null) {
            return null;
        }
        
        if (extensionID.equals("filter.pref")) {
            // The pattern matches a whole string that contains a dot followed by s,v,n or c,v,s in
            // any letter case. For example, "a/.Svn/x" matches, while "svn" alone does not,
            // because the dot is required.
            return new PreferencePlugin( "ignore.preference", "^.*\\.(([sS][vV][nN])|([cC][vV][sS])).*$");
        }

        return null;
    }
    
    @Override
    public String getDescription(){
        return DESCRIPTION;
    }

}
