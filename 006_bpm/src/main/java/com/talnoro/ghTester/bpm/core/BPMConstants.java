package com.talnoro.ghTester.bpm.core;

import com.talnoro.ghTester.bpm.nls.GHMessages;

public interface BPMConstants {    
    // This is used to separate the step name in front with its description
   String STEP_DELIMITER = " : ";
   
   /**
    * Localised text, so its value follows the active message bundle.
    */
   String SERVER_SIDE_FILTER_EXPRESSION = GHMessages.BPMConstants_serverSideFilter;
}
