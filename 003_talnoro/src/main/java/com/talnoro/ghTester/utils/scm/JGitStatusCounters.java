/*
 * Tallies file changes by diff change type. Each increment bumps one public counter, and any other
 * change type is ignored.
 */
package com.talnoro.ghTester.utils.scm;

import org.eclipse.jgit.diff.DiffEntry;

public class JGitStatusCounters {
	public int added = 0;
	public int copied = 0;
	public int modified = 0;
	public int renamed = 0;
	public int deleted = 0;
	
	public void increment(DiffEntry.ChangeType changeType) {
		  switch (changeType) {
		  case ADD:
			  added++;
			  break;
		  case MODIFY:
			  modified++;
			  break;
		  case DELETE:
			  deleted++;
			  break;
		  case RENAME:
			  renamed++;
			  break;
		  case COPY:
			  copied++;
			  break;
		  default:
			  break;
		  }
		
	  }
}
