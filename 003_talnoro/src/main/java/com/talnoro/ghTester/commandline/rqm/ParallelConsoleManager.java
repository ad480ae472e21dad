/*
 * Collects the output of a main console and of the per-scenario parallel test consoles, then
 * merges it into one file. One shared instance holds the state: the main console registers itself
 * once, each parallel scenario run calls registerParallelScenarioInstance, and the test consoles
 * created afterwards for that id join the newest instance. reconstituteOutput walks the main
 * console's cached lines and copies them to the file. Where a line carries the parallel-scenario
 * marker, it writes the cached output of the next instance of that scenario instead of the line.
 * The main console must be registered before reconstituteOutput runs.
 */
package com.talnoro.ghTester.commandline.rqm;

import com.talnoro.utils.StringUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ParallelConsoleManager {
	
	private static ParallelConsoleManager sInstance = new ParallelConsoleManager();
	
	/**
	 * Maps each scenario id to its instances in registration order; each instance is the list of
	 * test consoles that belong to it.
	 */
	private final Map<String, List<List<RQMParallelTestConsole>>> cache = Collections.synchronizedMap( new HashMap<String, List<List<RQMParallelTestConsole>>>() );
	private RQMMainConsole console = null;
	private String executionTargetType = null;
	
	private ParallelConsoleManager() {
		//hide
	}
	
	public static ParallelConsoleManager getInstance() {
		return sInstance;
	}
	
	public void registerTestConsole( RQMParallelTestConsole testConsole, String scenarioId ) {
		List<List<RQMParallelTestConsole>> scenarioInstances = cache.get( scenarioId );
		// Precondition: registerParallelScenarioInstance has already been called for this scenario
		// id.
		assert( scenarioInstances != null  && !scenarioInstances.isEmpty()) : "No scenario group registered with console manager";
		// Attaches to the newest instance, so a console joins whichever run of the scenario was
		// registered last.
		List<RQMParallelTestConsole> scenarioInstance = scenarioInstances.get(scenarioInstances.size()-1);
		scenarioInstance.add( testConsole );
	}
	
	public void registerMainConsole( RQMMainConsole console ) {
		assert( this.console == null ) : "RQMParallelConsole is already defined";
		this.console = console;
	}
	
	/**
	 * Adds one empty instance per call, so calling it twice for "A" gives instances 0 and 1 of
	 * "A".
	 */
	public void registerParallelScenarioInstance( String scenarioId ) {
		List<List<RQMParallelTestConsole>> scenarioInstances = cache.get( scenarioId );
		if ( scenarioInstances == null ) {
			scenarioInstances = Collections.synchronizedList( new ArrayList<List<RQMParallelTestConsole>>() );
			cache.put( scenarioId, scenarioInstances );
		}
		List<RQMParallelTestConsole> scenarioInstance = Collections.synchronizedList( new ArrayList<RQMParallelTestConsole>() );
		scenarioInstances.add( scenarioInstance );
	}
	
	public void reconstituteOutput( String outputPath ) throws IOException {
		if ( StringUtils.isBlankOrNull( outputPath )) {
			throw new IOException( "RQM output file was not specified." );
		} else {
			FileWriter fw = null;
			try {
				fw = new FileWriter( outputPath );
				// Counts the markers seen per scenario, so the nth marker for an id maps to the
				// nth registered instance of that id.
				Map<String, AtomicInteger> instanceMap = new HashMap<String, AtomicInteger>();
				List<String> mainConsole = console.getMessageCache();
				for ( String message : mainConsole ) {
					int start;
					if ( ( start = message.indexOf( RQMMainConsole.PARALLEL_SCENARIO_START_MARKER) ) > -1 ) {
						// The scenario id is the rest of the line after the marker, so "x
						// ***ParallelScenario***S1" gives "S1".
						String scenarioId = message.substring( start + RQMMainConsole.PARALLEL_SCENARIO_START_MARKER.length() );
						AtomicInteger inst = instanceMap.get( scenarioId );
						if ( inst == null ) {
							inst = new AtomicInteger(0);
							instanceMap.put(scenarioId, inst);
						}
						writeScenarioInstance( fw, scenarioId, inst.getAndIncrement());
					} else {
						// Every ordinary line is copied with the platform line separator appended.
						fw.write( message + System.lineSeparator() );
					}
				}
			} finally {
				// Closed in finally so the file handle is released even when a write fails.
				if ( fw != null ) {
					fw.close();
				}
			}
		}
	}
	
	public void setExecutionTargetType( String itemType ) {
		executionTargetType = itemType;
	}
	
	public boolean isSuiteOutput() {
		// True only when the target type is exactly "test_suite_resource".
		if ( executionTargetType != null  && "test_suite_resource".equals(executionTargetType)) {
			return true;
		} 
		return false;
	}
	
	private void writeScenarioInstance( FileWriter fw, String scenarioId, int inst ) throws IOException {		
		List<List<RQMParallelTestConsole>> scenarioInstances = cache.get( scenarioId );
		// Writes nothing when the scenario has no instance at that index; the marker line itself
		// is never written in either case.
		if ( scenarioInstances != null && scenarioInstances.size() > inst ) {
			List<RQMParallelTestConsole> scenarioInstance = scenarioInstances.get(inst);
			for ( RQMParallelTestConsole testConsole : scenarioInstance ) {
				testConsole.writeCache(fw);
			}
		}
	}
}
