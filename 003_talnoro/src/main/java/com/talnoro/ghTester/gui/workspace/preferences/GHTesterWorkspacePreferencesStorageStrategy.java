/*
 * Loads and saves workspace preferences as a properties file named workspace.props in the profile
 * path. load first puts in built-in defaults, then overlays the file's values. It then pushes the
 * XML encoding and several values into JVM system properties. save copies the current preferences,
 * stamps the current XML encoding on the copy and writes it to the same file.
 */
package com.talnoro.ghTester.gui.workspace.preferences;

import com.talnoro.preferences.PreferenceConstants;
import com.talnoro.preferences.WorkspacePreferencesStorageStrategy;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.systemproperties.XMLEncoding;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GHTesterWorkspacePreferencesStorageStrategy implements WorkspacePreferencesStorageStrategy {
    
    /**
     * The layout file location is kept as a URI string and used as the default value for
     * Workspace.workspaceLayoutFile.
     */
    private static final String LAYOUT_PROPS_FILE = new File(GeneralUtils.getProfilePath(), "layout.props").toURI().toString();
    private static final File WORKSPACE_PREFS_FILE = new File( GeneralUtils.getProfilePath(), "workspace.props" );
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void load(Properties p) {

        // Defaults go in first so that keys in the file override them and keys missing from the
        // file keep a value. This also means the getProperty calls below return the default
        // strings whenever the file omits those keys.
        registerDefaultPreferences(p);
        try (FileInputStream fis = new FileInputStream( WORKSPACE_PREFS_FILE )) {

            p.load( fis );

            XMLEncoding.setEncoding( p.getProperty( "XML.xmlEncoding" ) ); //$NON-NLS-1$

            // Copies the comparison flags into JVM system properties under the same names.
            System.setProperty( "anyOrder", p.getProperty( "anyOrder" ) ); //$NON-NLS-1$ //$NON-NLS-2$
            System.setProperty( "ignoreNonPresent", p.getProperty( "ignoreNonPresent" ) ); //$NON-NLS-1$ //$NON-NLS-2$
            System.setProperty( "ignoreExtra", p.getProperty( "ignoreExtra" ) ); //$NON-NLS-1$ //$NON-NLS-2$

            // Copied into a system property with a different name, ghc.urlTimeout. The default is
            // "10000" unless the file sets another value.
            System.setProperty( "ghc.urlTimeout", p.getProperty( "Workspace.urlConnectionTimeout" ) ); //$NON-NLS-1$ //$NON-NLS-2$

        } catch (FileNotFoundException e) {
            // A missing file, as on first use, is only logged at info level, and the defaults stay
            // in place.
            Logger.getLogger( getClass().getName() ).info( e.getMessage() );
        } catch (Exception e) {
            Logger.getLogger( getClass().getName() ).log( Level.WARNING, null, e );
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void save(Properties current) {
        try {
            
            Properties p = new Properties();
            // Works on a copy so that stamping the encoding leaves the caller's properties
            // unchanged.
            p.putAll( current );

            p.setProperty( "XML.xmlEncoding", XMLEncoding.getEncoding() ); //$NON-NLS-1$
            try (FileOutputStream fos = new FileOutputStream(WORKSPACE_PREFS_FILE)) {
                p.store( fos, "workspace preferences" ); //$NON-NLS-1$
            }

        } catch (Exception e) {
        }
    }
    
    /**
     * Colours are stored as "R,G,B" strings. The console font style is stored as the integer text
     * of Font.PLAIN, and the XML encoding default is whatever XMLEncoding currently reports.
     */
    private void registerDefaultPreferences(Properties p) {
        p.setProperty("Workspace.consoleErrorColor","179,0,0"); //$NON-NLS-1$ //$NON-NLS-2$
        p.setProperty("Workspace.consoleSuccessColor","0,157,0"); //$NON-NLS-1$ //$NON-NLS-2$
        p.setProperty("Workspace.consoleInfoColor","0,0,240"); //$NON-NLS-1$ //$NON-NLS-2$
        p.setProperty("Workspace.consoleWarningColor","255,133,0"); //$NON-NLS-1$ //$NON-NLS-2$
        p.setProperty("Workspace.consoleFontStyle", new Integer(Font.PLAIN).toString()); //$NON-NLS-1$
        p.setProperty("Workspace.console.useCaching", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        p.setProperty("Workspace.console.cacheSize", "20"); //$NON-NLS-1$ //$NON-NLS-2$
        p.setProperty("Workspace.urlConnectionTimeout", "10000");
        p.setProperty("Workspace.comparisonErrorColor","255,102,102"); //$NON-NLS-1$ //$NON-NLS-2$
        p.setProperty("Workspace.comparisonMissingColor","153,204,255"); //$NON-NLS-1$ //$NON-NLS-2$
        p.setProperty("Workspace.consoleContextEnabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        p.setProperty("Workspace.showBannerPanels","true"); //$NON-NLS-1$ //$NON-NLS-2$
        p.setProperty("Workspace.autoSaveOnRun","false"); //$NON-NLS-1$ //$NON-NLS-2$

        p.setProperty("Workspace.showTipsOnStartup","true"); //$NON-NLS-1$ //$NON-NLS-2$

        p.setProperty("Workspace.showTagDataWithEditor","false"); //$NON-NLS-1$ //$NON-NLS-2$

        p.setProperty("Workspace.promptOnExit","true"); //$NON-NLS-1$ //$NON-NLS-2$
        p.setProperty("Workspace.workspaceLayoutFile",LAYOUT_PROPS_FILE); //$NON-NLS-1$

        p.setProperty("Workspace.messageExpansionLevel", "6"); //$NON-NLS-1$ //$NON-NLS-2$

        p.setProperty("XML.xmlEncoding", XMLEncoding.getEncoding() ); //$NON-NLS-1$

        p.setProperty("Workspace.schemaSelectionMode","cascade" ); //$NON-NLS-1$ //$NON-NLS-2$

        p.setProperty("anyOrder", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        p.setProperty("ignoreNonPresent", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        p.setProperty("ignoreExtra", "false"); //$NON-NLS-1$ //$NON-NLS-2$

        p.setProperty( "schema.refresh.saving", PreferenceConstants.PROMPT ); //$NON-NLS-1$

        // default the maximum message preview row count to 25
        p.setProperty( "Workspace.maxPreviewRows", "25" ); //$NON-NLS-1$ //$NON-NLS-2$

        p.setProperty( "Workspace.generalNullColor", "230,230,230" ); //$NON-NLS-1$ //$NON-NLS-2$
        
    }
}
