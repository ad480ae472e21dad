package com.talnoro.ghTester;

import com.talnoro.a3.a3utils.configurator.LibraryConfig;
import com.talnoro.a3.a3utils.configurator.gui.AppPropertiesPanel;
import com.talnoro.a3.a3utils.configurator.gui.Configurator;
import com.talnoro.common.Version;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.GeneralUtils;

import java.awt.Toolkit;
import java.lang.reflect.Field;

import javax.swing.UIManager;

import org.eclipse.core.runtime.Platform;

/**
 * GHTester GUI configuration class. This class constructs and displays the GUI used to configure the studio.
 */
public class GHTesterGUIConfigurator extends Configurator {

    private static final long serialVersionUID = 1L;

    /**
     * Launch the configuration editor in default mode
     */
    public static void launch() {
        X_launch(false);
    }

    /**
     * Launch the configuration editor in installer mode
     */
    public static void launchInstallerMode() {
        X_launch(true);
    }

    /**
     * Set up the look and feel and show the configuration editor
     *
     * @param isInInstaller
     *            true if using the installer
     */
    private static void X_launch( final boolean isInInstaller ) {
        // On the X11 toolkit, the private awtAppClassName field is set by reflection to the
        // product name, so windows carry that as their application class. Any failure here, in
        // reflection or in the look and feel, is swallowed so the editor still opens with
        // defaults.
        try {
            final Toolkit tk = Toolkit.getDefaultToolkit();
            final Class<?> tkClass = tk.getClass();
            if( tkClass.getName().equals( "sun.awt.X11.XToolkit" ) ) { //$NON-NLS-1$
                final Field awtClass = tkClass.getDeclaredField( "awtAppClassName" ); //$NON-NLS-1$
                awtClass.setAccessible( true );
                awtClass.set( tk, Platform.getProduct().getName() );
            }
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        } catch( Exception ignored ) {}

        try {
            final Configurator configEditor = new GHTesterGUIConfigurator( isInInstaller );
            configEditor.setVisible(true);
        } catch (final Exception e) {
            // If creating or showing the editor fails, the problem is reported and the JVM then
            // exits with status 0.
            GeneralUtils.handleException(GHMessages.GHTesterGUIConfigurator_problemLaunching, e, null);
            System.exit(0);
        }
    }

    /**
     * Construct the configuration editor.
     *
     * @param installerMode
     *            true if launched from the installer
     * @throws IllegalArgumentException
     */
    public GHTesterGUIConfigurator( final boolean installerMode ) throws IllegalArgumentException {
        // The third argument is the inverse of installerMode: it is true only when the editor was
        // not launched from the installer.
        super(Version.MINOR_VERSION_NUMBER, "com/talnoro/ghTester/images/RIT_16.png", !installerMode); //$NON-NLS-1$
    }

    @Override
    public AppPropertiesPanel getAppPropertiesPanel(final LibraryConfig appConfig) {
        // Anonymous panel whose only change is hideTesterComponents, which returns false so tester
        // components stay visible.
        return new AppPropertiesPanel(appConfig.getApplicationConfig()) {
            @Override
            public boolean hideTesterComponents() {
                // Change this to 'true' to remove all tester components.
                return false;
            }
        };
    }

}
