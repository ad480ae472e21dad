package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.Activator;

import ilog.views.chart.IlvChart;
import ilog.views.diagrammer.IlvDiagrammer;
import ilog.views.util.IlvClassLoaderUtil;
import ilog.views.util.IlvProductUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ILogBoot {
    private static boolean initialised = false;

    /**
     * Initialises the ILOG framework. This should ideally be called before
     * creating any GUI components most importantly <code>JFrame</code>'s.
     */
    public static synchronized void initialise() {
        // The flag is set before any setup runs, so a failed initialisation is never retried on
        // later calls.
        if (initialised) {
            return;
        }

        initialised = true;
        // Target Deployment
        IlvProductUtil.DeploymentLicenseRequired("JViews-Enterprise"); //$NON-NLS-1$
        // Register a classloader to also search in the Activator for required
        // classes.
        IlvClassLoaderUtil.registerClassLoader(Activator.class.getClassLoader());

        // The original streams are kept so the finally block can restore them even if a
        // constructor below throws.
        PrintStream error = System.err;
        PrintStream out = System.out;
        PrintStream errorStream = new PrintStream(new ByteArrayOutputStream());

        PrintStream outStream = new PrintStream(new ByteArrayOutputStream());

        try {
            Logger ilogLogger = Logger.getLogger("ILOG.views"); //$NON-NLS-1$
            ilogLogger.setLevel(Level.OFF);

            // Register our application name with the ILOG product utilities.
            IlvProductUtil.registerApplication("GH Viewer"); //$NON-NLS-1$

            try {
                // Output written while redirected goes to in-memory buffers, which are closed and
                // discarded.
                System.setErr(errorStream);
                System.setOut(outStream);
            } catch (Exception e) {};

            // Trigger a few constructors while the console output is suppressed.
            new IlvChart().dispose();
            // This is created only for its side effects; the instance is not kept.
            new IlvDiagrammer();

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            System.setErr(error);
            System.setOut(out);

            errorStream.close();
            outStream.close();
        }
    }
}
