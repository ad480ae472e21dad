/*
 * Opens a project and passes its application model to the database results writer, which reports
 * each item as renamed, moved or unchanged; each report is logged to the console. Outside a dry
 * run, a rename or move is also scheduled for each change, and a Phaser lets the calling thread
 * wait for every move to complete before the project is closed. Opening and closing both run as
 * jobs that are scheduled and joined, so each one finishes before the next step starts.
 */
package com.talnoro.ghTester.commandline.command;

import com.talnoro.common.commandline.Console;
import com.talnoro.ghTester.commandline.api.Command;
import com.talnoro.ghTester.commandline.api.Services;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.results.model.ResultsWriter;

import java.util.concurrent.Phaser;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Synchronise the database results tree with the application model.
 */
public class SyncResultsTree implements Command {

    @Override
    public Object invoke(final Services services, final String id, final String[] args) throws Exception {
        final boolean verbose = getFlag(services, "verbose");
        final boolean dryRun = getFlag(services, "dryRun");

        final Console console = services.getConsole();
        final GHTesterProject project = openProject(console, services.getOption("project", String.class));

        final ResultsWriter resultsWriter = project.getDatabaseResultWriter();
        final ResultsWriter.AppmodelItemUpdateHandler loggingHandler = createLoggingHandler(console, verbose);

        // The phaser starts with one registered party, the calling thread. Each move registers
        // one more, which its completion callback arrives and deregisters.
        final Phaser moveSubmits = new Phaser(1);
        // In a dry run the handler only logs, so nothing is renamed or moved and the phaser never
        // gains a party.
        resultsWriter.updateAppmodelitems(project.getApplicationModel(), dryRun ? loggingHandler : (item, renamed, moved, oldName, oldParentName) -> {
            loggingHandler.accept(item, renamed, moved, oldName, oldParentName);

            if (renamed) {
                if (verbose) {
                    console.println("  scheduling rename");
                }
                // Renames are not tracked by the phaser, so the wait below covers moves only.
                resultsWriter.rename(item);
            }

            if (moved) {
                if (verbose) {
                    console.println("  scheduling move");
                }
                // Registering before the move is submitted means the completion callback always
                // arrives for a party that is already counted, so the wait below includes this
                // move.
                moveSubmits.register();
                resultsWriter.move(item, () -> moveSubmits.arriveAndDeregister());
            }
        });

        if (!dryRun) {
            console.println("Waiting for updates to complete...");
            // Not done in a dry run. Otherwise the thread blocks here until every move has
            // completed.
            moveSubmits.arriveAndAwaitAdvance();
        }

        console.println("Closing project");
        final Job close = project.close();
        close.schedule();
        close.join();

        // Returns true rather than a numeric exit code.
        return true;
    }

    private static GHTesterProject openProject(final Console console, final String projectPath) throws ProjectException, InterruptedException {
        console.println("Opening: " + projectPath + "...");

        final GHTesterProject ret = new GHTesterProject(projectPath);
        final Job openProject = ret.open();
        openProject.schedule();
        openProject.join();

        console.println("Project opened");
        return ret;
    }

    /**
     * Unchanged items are printed only in verbose mode. Renames and moves are always printed, and
     * an item that was both renamed and moved prints two lines.
     */
    private static ResultsWriter.AppmodelItemUpdateHandler createLoggingHandler(final Console console, final boolean verbose) {
        return (item, renamed, moved, oldName, oldParentName) -> {
            if (!(renamed || moved)) {
                if (verbose) {
                    console.println(item.getDisplayPath() + " - no changes");
                }

                return;
            }

            if (renamed) {
                console.println(item.getDisplayPath() + " - renamed from: " + oldName);
            }

            if (moved) {
                console.println(item.getDisplayPath() + " - moved from: " + oldParentName);
            }
        };
    }

    /**
     * A missing (null) option counts as false.
     */
    private static boolean getFlag(final Services services, final String flag) {
        final Boolean flagVal = services.getOption(flag, Boolean.class);
        return (flagVal == null) ? false : flagVal.booleanValue();
    }

}
