/*
 * Adds two error bits, for a missing output path and for a user cancel, to the shared ErrorFlags.
 */
package com.talnoro.ghTester.mercury;

import com.talnoro.ghTester.commandline.ErrorFlags;

public interface MecuryErrorFlag extends ErrorFlags {
    int NO_OUTPUT_FILE_PATH = 0x800;
    
    int USER_CANCEL = 0x400;
}
