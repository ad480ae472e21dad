/*
 * Builds report jobs from an environment's bindings: a binding whose key fetches a ReportProvider
 * and whose value fetches an existing resource gives that provider's job. A thread-local map lets
 * providers share state during one getExecutableReportProviders call. A failure on one binding is
 * written to the console and logged, and the loop goes on to the next binding.
 */
package com.talnoro.ghTester.engine;

import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class ReportProviderFactory {
	/**
	 * initialValue throws, so getSharedContext called outside getExecutableReportProviders fails
	 * with IllegalStateException.
	 */
	private static ThreadLocal<Map<Object,Object>> contexts = new ThreadLocal<Map<Object,Object>>(){
		@Override
		protected Map<Object, Object> initialValue() {
			throw new IllegalStateException("Shared context is only available when used with the ReportProviderFactory");
		}
	};
	
	/**
	 * The first caller's initialValue is stored and returned to every later caller with the same
	 * key, including a stored null, since containsKey is checked.
	 */
	public static <T> T getSharedContext(Object key, T initialValue){
		if (contexts.get().containsKey(key)){
			return (T)contexts.get().get(key);
		}
		
		contexts.get().put(key, initialValue);
		return initialValue;
	}
	
	public static Collection<ILaunch> getExecutableReportProviders(EditableResourceFetcher fetcher, Environment env, Console console) {
		Collection<ILaunch> rval = new ArrayList<ILaunch>();
		try{
			// Setup our shared context
			contexts.set(new HashMap<Object,Object>());
			
			for (Map.Entry<String, String> bind : env.getBindings().entrySet()) {
				// bindings whose logical resource is a report provider and
				// whose physical resource exists produce a job
				try {
					EditableResource logical = null;
					// A binding with an empty physical value is skipped before its key is fetched;
					// the assignment inside the condition keeps the fetched logical resource for
					// the cast below.
					if (StringUtils.isNotEmpty(bind.getValue()) &&
							((logical = fetcher.fetch(bind.getKey())) instanceof ReportProvider)) {
						EditableResource physical = fetcher.fetch(bind.getValue());
						if (physical != null) {
							addJob(rval, (ReportProvider) logical, physical, console);
						}
					}
				}
				catch (Throwable t) {
					console.writeln(ConsoleEventFactory.error(GHMessages.ReportProviderFactory_execptionCreatingReportProvider, t));
					Logger.getLogger(ReportProviderFactory.class.getName()).log(Level.SEVERE, null, t);
				}
			}
		}
		finally{
			// Removing the map in finally makes later calls on this thread throw again, even if a
			// binding loop step failed.
			contexts.remove();
		}
		return rval;
	}
	
	private static void addJob(Collection<ILaunch> jobs, ReportProvider reportProvider, EditableResource physical, Console console) throws GHException {
		try {
			ILaunch job = (reportProvider).createJob(physical);
			// A provider may return null, in which case no job is added.
			if (job != null) {
				jobs.add(job);
			}
		}
		catch (Throwable t) {
			console.writeln(ConsoleEventFactory.error(GHMessages.ReportProviderFactory_exceptionStartingReportProvider, t));
			Logger.getLogger(ReportProviderFactory.class.getName()).log(Level.INFO,"Unable to create Report Provider job, ", t.getMessage());
		}
	}
}
