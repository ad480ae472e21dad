package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.Activator;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.licence.SWTagsReader;
import com.talnoro.utils.PairValue;
import com.ibm.cic.licensing.common.LicenseCheck;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.Platform;

/**
 * Checks whether a valid licence is available. A product read from the software
 * identification tags of the installation that is licensed is accepted first;
 * otherwise a licence is requested from the licensing system.
 * <p>
 * The check runs on a separate thread; a failed result is discarded so that the
 * next call performs the check again.
 */
public final class GHTesterLicence {

    /**
     * Each check gets its own executor. shutdown() lets the thread end once the task completes,
     * and the returned future stays usable.
     */
    private static Future<Boolean> getResult() {
        ExecutorService executor = Executors.newCachedThreadPool();
        
        Future<Boolean> result = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                
                try {
                    // A product licensed through the installation's tag files ends the check
                    // without asking the licensing system. A failure to read them is only logged
                    // and falls through to the request.
                    for (SWTagsReader.Product p : getProducts()) {
                        if (p.isLicencedWithoutRclCheck()) {
                            return Boolean.TRUE;
                        }
                    }
                } catch (Exception ex) {
                    LoggerFactory.getLogger(GHTesterLicence.class.getName())
                        .log(Level.WARNING, ex, MessageFormat.format("Failed to read {0}", "iso-swid/"));
                }
                
                return LicenseCheck.requestLicense(Activator.getDefault(), "com.ibm.rational.rit.workbench", "8.7.1");
               
            }
        });
        
        executor.shutdown();
        return result;
    }
    
    /**
     * Reads the products from the software identification tag folder of the installation.
     */
    public static List<SWTagsReader.Product> getProducts() throws IOException {
        return new SWTagsReader(new File(Platform.getInstallLocation().getURL().getPath(), "iso-swid/")).readTags();
    }

    /**
     * The check starts when the instance is created, so the first checkLicence call may find it
     * already done.
     */
    private Future<Boolean> result = getResult();

    /**
     * Perform a check for a licence, waiting for the pending check to complete.
     * @return A tuple of the result (true if a valid licence was found) and, if no valid licence was found, an error message.
     */
    public synchronized PairValue<Boolean, String> checkLicence() {
        // A null result means the previous check failed, so a fresh check is started.
        if (result == null) {
            result = getResult();
        }

        try {
            Boolean outcome = result.get();
            if (outcome) {
                return PairValue.of(outcome, null);
            } else {
                // Clear the result so that subsequent calls to this method will perform a new licence check.
                result = null;
            }

        } catch (InterruptedException e) {
            // Restore the interrupt flag. The pending result is kept, so the next call waits on
            // the same check.
            Thread.currentThread().interrupt();

        } catch (ExecutionException e) {
            // A check that threw is discarded in the same way as a false result.
            result = null;
            LoggerFactory.getLogger(GHTesterLicence.class.getName()).log(Level.WARNING, e, null);
        }

        return PairValue.of(false, GHMessages.GHTesterLicence_unableToObtainAValidLic);
    }

}
