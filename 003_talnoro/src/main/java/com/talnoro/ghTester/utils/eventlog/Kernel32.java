/*
 * Binds Kernel32 through BridJ so that EventLog can read GetLastError's code after a failed native
 * call.
 */
package com.talnoro.ghTester.utils.eventlog;

import org.bridj.BridJ;
import org.bridj.CRuntime;
import org.bridj.ann.Library;

@Library("Kernel32")
@org.bridj.ann.Runtime(CRuntime.class)
public class Kernel32 {
	  static {
		    BridJ.register();
	  }
	  
	  public static native int GetLastError();
}
