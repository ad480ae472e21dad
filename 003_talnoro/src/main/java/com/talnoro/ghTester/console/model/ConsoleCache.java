/*
 * Keeps, per project, a bounded set of test consoles keyed by launch. getConsole returns the job's
 * live console and registers it when the job qualifies. When there is no live console, it serves a
 * cached console or builds one whose ConsoleUpdater refills it from stored console events on a
 * background thread. Cache reads and writes are synchronized on the map. Eviction drops the
 * entries that were requested longest ago and cancels their updaters.
 */
package com.talnoro.ghTester.console.model;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ResultsReaderFactory;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.preferences.WorkspacePreferences;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConsoleCache {

	/**
	 * One cache per project, filled lazily by getInstance.
	 */
	private static final ConcurrentHashMap<Project, ConsoleCache> s_caches = new ConcurrentHashMap<Project, ConsoleCache>();
	private final Project m_project;


	public static ConsoleCache getInstance(Project project) {
		ConsoleCache cache = s_caches.get(project);
		if (cache == null) {
			ConsoleCache newCache = new ConsoleCache(project);
			// putIfAbsent settles a race between two callers: if another thread stored a cache
			// first, its instance is returned and newCache is dropped, so each project keeps a
			// single cache.
			cache = s_caches.putIfAbsent(project, newCache);
			if (cache == null) {
				cache = newCache;
			}
		}

		return cache;
	}

	private static class CachedConsoleEntry {
		public final ILaunch job;
		public final TestConsole console;
		public final ConsoleUpdater updater;
		/**
		 * Not final, because a read through the cache refreshes it, and eviction order is based on
		 * this value.
		 */
		public long requestedTime;

		private CachedConsoleEntry(ILaunch job, TestConsole console, ConsoleUpdater updater, long requestedTime) {
			this.job = job;
			this.console = console;
			this.updater = updater;
			this.requestedTime = requestedTime;
		}

		public static CachedConsoleEntry create(ILaunch job, TestConsole console, ConsoleUpdater updater) {
			return new CachedConsoleEntry(job, console, updater, System.currentTimeMillis());
		}

		public static CachedConsoleEntry create(ILaunch job, TestConsole console) {
			return new CachedConsoleEntry(job, console, null, System.currentTimeMillis());
		}
	}

	/**
	 * Sorts entries oldest request first, so the head of a sorted list is what eviction removes
	 * first.
	 */
	private static Comparator<CachedConsoleEntry> TIME_COMPARATOR = new Comparator<CachedConsoleEntry>() {

		@Override
		public int compare(CachedConsoleEntry o1, CachedConsoleEntry o2) {
			if (o1.requestedTime == o2.requestedTime) {
				return 0;
			}

			if (o1.requestedTime < o2.requestedTime) {
				return -1;
			}

			return 1;
		}
	};

	private final Map<ILaunch , CachedConsoleEntry> m_cachedConsoles = new HashMap<ILaunch , CachedConsoleEntry>();


	private ConsoleCache(Project project) {
		m_project = project;
	}

	public TestConsole getConsole(ILaunch job) {
		JobData jobData = job.getData();
		Console console = jobData.getConsole();
		if (console instanceof TestConsole) {
			TestConsole tc = (TestConsole) console;
			// A live console is cached only when caching is enabled and the job is a logging
			// top-level test task.
			if (X_isConsoleReconstructable(job) && isUsingCache(m_project)) {
				X_addToCache(job, tc);
			}
			
			return tc;
		}
		
		// With no live console, a test task that has an execution id can have its output read back
		// from stored events. Any other job gets a throwaway console holding a single error line.
		if (jobData.isTestTaskJob() && jobData.getTestTask().getExecutionId() != null) {
			return X_getFromCache(job);
		}

		return X_noConsoleAvaliable(job);
	}
	
	private void X_addToCache(ILaunch job, TestConsole console) {
		synchronized (m_cachedConsoles ) {
			X_makeSpaceInCache(1);
			m_cachedConsoles.put(job, CachedConsoleEntry.create(job, console));
		}
	}

	private TestConsole X_getFromCache(ILaunch job) {
		synchronized (m_cachedConsoles ) {
			CachedConsoleEntry entry = m_cachedConsoles.get(job);
			if (entry != null) {
				// Refreshing the time moves this entry to the back of the eviction order.
				entry.requestedTime = System.currentTimeMillis();
				return entry.console;
			}

			// Frees a slot before adding. The new console first shows a retrieving message and is
			// filled once its updater has read the events.
			X_makeSpaceInCache(1);
			return X_addToCache(job);
		}
	}

	private TestConsole X_addToCache(ILaunch job) {
		TestConsole tc = X_createNewConsole(job);
		ConsoleUpdater cu = ConsoleUpdater.create(job, m_project, tc);
		
		CachedConsoleEntry cachedEntry = CachedConsoleEntry.create(job, tc, cu);
		m_cachedConsoles.put(job, CachedConsoleEntry.create(job, tc, cu));
		cu.start();
		return tc;
	}

	private List<CachedConsoleEntry > X_getTimeOrderedCacheEntries() {
		List<CachedConsoleEntry > ret = new ArrayList<CachedConsoleEntry>(m_cachedConsoles.size());
		ret.addAll(m_cachedConsoles .values());
		Collections.sort(ret, TIME_COMPARATOR);
		return ret;
	}

	private void X_makeSpaceInCache(final int requiredEntries) {
		int maxCached = X_getCacheSize();

		if ( m_cachedConsoles .size() + requiredEntries <= maxCached) {
			return;
		}

		// Example: a limit of 20, with 20 entries and 1 needed, gives 20 - 20 + 1 = 1 removal. The
		// early return guarantees at least one removal, and with the limit at least 1 the count
		// never exceeds the number of entries.
		int numberToRemove = m_cachedConsoles .size() - maxCached + requiredEntries;
		List<CachedConsoleEntry > timeOrderedEntries = X_getTimeOrderedCacheEntries();
		for (int i = 0; i < numberToRemove; i++) {
			CachedConsoleEntry entry = timeOrderedEntries.get(i);
			if (entry.updater != null) {
				// Cancelling stops any background read that is still filling the evicted console.
				entry.updater.cancel();
			}
			m_cachedConsoles .remove(entry.job);
		}
	}

	private TestConsole X_noConsoleAvaliable(ILaunch job) {
		TestConsole tc = new TestConsole();
		String msg = MessageFormat.format(GHMessages.ConsoleCache_noConsole,job.getName());
		ConsoleEvent event = ConsoleEventFactory
				.newInstance(ConsoleEventType.ERROR, msg);
		tc.writeln(event);
		return tc;
	}

	private TestConsole X_createNewConsole(ILaunch job) {
		TestConsole tc = new TestConsole();
		String msg = MessageFormat.format(GHMessages.ConsoleCache_retrievingconsole,job.getName());
		ConsoleEvent event = ConsoleEventFactory.info(msg);
		tc.writeln(event);
		return tc;
	}

	private int X_getCacheSize() {
		String strCacheSize = WorkspacePreferences.getInstance().getPreference("Workspace.console.cacheSize");
		try {
			int maxCacheSize = Integer.parseInt(strCacheSize);
			// A zero, negative or unparseable setting falls back to 20 entries. This includes
			// null, which parseInt rejects with NumberFormatException.
			return maxCacheSize > 0 ? maxCacheSize : 20;
		} catch (NumberFormatException e) {
			return 20;
		}
	}

	/**
	 * All the pre-conditions for the caching to work. Big stateful check.
	 */
	public static boolean isUsingCache(Project project) {
		// Caching needs both the workspace flag, which is off when unset, and a results reader
		// that ResultsReaderFactory reports as valid for the project.
		if (WorkspacePreferences.getInstance().getPreference("Workspace.console.useCaching", false)
				&& ResultsReaderFactory.isValid(project)) {
			return true;
		}

		return false;
	}
	
	/**
	 * @param job The Job to check
	 * @return Returns true if the supplied job console can be recreated via the results database.
	 */
	private boolean X_isConsoleReconstructable(ILaunch job) {
		JobData data = job.getData();
		if (!data.isTestTaskJob()) {
			return false;
		}
		
		if (!data.getTestTask().isLogging()) {
			return false;
		}
		
		if (data.getTestTask().getParent() != null) {
			// we only cache the top level items, children will simply be retrieved from the db.
			return false;
		}
		
		return true;

	}
}
