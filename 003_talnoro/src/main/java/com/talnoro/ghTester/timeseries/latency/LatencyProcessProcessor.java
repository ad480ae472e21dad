/*
 * Runs a start command and an end command through CaptureProcess. Each stdout line is parsed by
 * LatencyTextProcessor and passed, via the START or END DataAdder, into one shared
 * LatencyDataProcessor. Stderr lines, exit codes and creation failures are routed by
 * ProcessHandlers to the start- or end-specific ErrorHandler method. A latch counting two,
 * decremented on each exit or failed creation, lets waitForProcesses block until both processes
 * are finished and then flush the remaining buckets.
 */
package com.talnoro.ghTester.timeseries.latency;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.timeseries.capture.CaptureProcess;

import java.text.MessageFormat;
import java.util.concurrent.CountDownLatch;

public class LatencyProcessProcessor {

    /**
     * Lets a single callback implementation serve both processes: each constant maps the generic
     * event to the matching start or end method of the ErrorHandler.
     */
    private static enum ProcessHandlers implements ProcessHandler {
        START {
            @Override
            public void exit( ErrorHandler handler, int exitCode ) {
                handler.startExit( exitCode );
            }

            @Override
            public void stderr( ErrorHandler handler, String line ) {
                handler.startStderr( line );
            }

            @Override
            public void processCreationFailed( ErrorHandler handler, String msg ) {
                handler.startProcessCreationFailed( msg );
            }
        },
        END {
            @Override
            public void exit( ErrorHandler handler, int exitCode ) {
                handler.endExit( exitCode );
            }

            @Override
            public void stderr( ErrorHandler handler, String line ) {
                handler.endStderr( line );
            }

            @Override
            public void processCreationFailed( ErrorHandler handler, String msg ) {
                handler.endProcessCreationFailed( msg );

            }
        }
    }

    private static interface ProcessHandler {
        void exit( ErrorHandler handler, int exitCode );
        void stderr( ErrorHandler handler, String line );
        void processCreationFailed(ErrorHandler handler, String msg);
    }

    /**
     * STDERR prints each event to System.err; NULL discards every event.
     */
    public static enum ErrorHandlers implements ErrorHandler {
        STDERR {
            @Override
            public void startStderr( String error ) {
                System.err.println( MessageFormat.format(
                        GHMessages.LatencyProcessProcessor_startProcess,
                        error ) );
            }

            @Override
            public void endStderr( String error ) {
                System.err.println( MessageFormat.format(
                        GHMessages.LatencyProcessProcessor_endProcess, error ) );
            }

            @Override
            public void startExit( int exitCode ) {
                System.err.println( MessageFormat.format(
                        GHMessages.LatencyProcessProcessor_startProcessExit, exitCode));
            }

            @Override
            public void endExit( int exitCode ) {
                System.err.println( MessageFormat.format(
                        GHMessages.LatencyProcessProcessor_endProcessExit, exitCode));
            }

            @Override
            public void startProcessCreationFailed(String msg) {
                System.err.println( MessageFormat.format(
                        GHMessages.LatencyProcessProcessor_coudNotCreateStartProcess,
                        msg) );
            }

            @Override
            public void endProcessCreationFailed(String msg) {
                System.err.println( MessageFormat.format(
                        GHMessages.LatencyProcessProcessor_couldNotCreateEndProcess,
                        msg) );
            }
        },
        NULL {
            @Override
            public void startStderr( String error ) {
            }

            @Override
            public void endStderr( String error ) {
            }

            @Override
            public void startExit( int exitCode ) {
            }

            @Override
            public void endExit( int exitCode ) {
            }

            @Override
            public void startProcessCreationFailed(String msg) {
            }

            @Override
            public void endProcessCreationFailed(String msg) {
            }
        }
    }

    /**
     * The start methods report on the start process and the end methods on the end process.
     */
    public static interface ErrorHandler {
        void startStderr( String error );
        void endStderr( String error );
        void startExit( int exitCode );
        void endExit( int exitCode );
        void startProcessCreationFailed(String msg);
        void endProcessCreationFailed(String msg);
    }

    private final CaptureProcess startProcess;
    private final CaptureProcess endProcess;
    private final LatencyDataProcessor ldp;
    private final ErrorHandler handler;
    /**
     * One count per process; both an exit and a creation failure count down, so each process
     * contributes exactly one decrement.
     */
    private final CountDownLatch processesExited = new CountDownLatch( 2 );

    /**
     * Both processes start inside the constructor, start first. ldp and handler are assigned first
     * because the callbacks and the failure path read those fields.
     */
    public LatencyProcessProcessor( LatencyDataProcessor ldp, final LatencyTextProcessor ltp, String startCommand, String endCommand, ErrorHandler handler ) {
        this.ldp = ldp;
        this.handler = handler;
        startProcess = createProcess( ProcessHandlers.START, startCommand, ltp, DataAdder.DataAdders.START );
        endProcess = createProcess( ProcessHandlers.END, endCommand, ltp, DataAdder.DataAdders.END );
    }

    public void stopProcesses() {
        if( startProcess != null ) startProcess.stop();
        if( endProcess != null ) endProcess.stop();
    }

    public void waitForProcesses() throws InterruptedException {
        // If either process could not be created, the other is stopped too, because no start/end
        // pair can complete with only one side.
        if( startProcess == null || endProcess == null ) {
            stopProcesses();
        }
        // Blocks until both counts are down, and an InterruptedException propagates; flush runs
        // only after that, reporting buckets that are still open.
        processesExited.await();
        ldp.flush();
    }

    private CaptureProcess createProcess( final ProcessHandler processHandler, String command, final LatencyTextProcessor ltp, final DataAdder adder ) {
        try {
            return CaptureProcess.start( command, new CaptureProcess.CaptureDataCallback() {
                @Override public void stdout( String line ) {
                    // Each stdout line is handed to the DataAdder for this process, which decides
                    // whether it feeds the start or the end side of ldp.
                    adder.add( ltp, line, ldp );
                }
                @Override public void stderr( String line ) {
                    processHandler.stderr( LatencyProcessProcessor.this.handler, line );
                }
                @Override public void processExited( int exitCode ) {
                    processHandler.exit( LatencyProcessProcessor.this.handler, exitCode );
                    processesExited.countDown();
                }
            } );
        }
        catch( IllegalArgumentException iae ) {
            // String.valueOf yields "null" when there is no message; the cause's message, if any,
            // is appended on a new line.
            String msg = String.valueOf( iae.getMessage() );
            if( iae.getCause() != null ) {
                msg += "\n" + iae.getCause().getMessage();
            }
            processHandler.processCreationFailed( handler, msg );
            // A process that never existed still counts down, so waitForProcesses does not wait
            // for it.
            processesExited.countDown();
            // The null return is what stopProcesses and waitForProcesses check to detect a failed
            // creation.
            return null;
        }
    }
}
