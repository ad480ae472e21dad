package com.talnoro.ghTester.timeseries.latency;

/**
 * Interface for centralised and reusable functions for adding data to a {@link LatencyDataProcessor} from text.
 * These should mainly be used by {@link LatencyProcessProcessor} but may be used for situations where multiple
 * processes are started in {@link LatencyProcessProcessor}.
 * 
 */
public interface DataAdder {

	/**
	 * Processes a line of information to be added to the given {@link LatencyDataProcessor}.
	 *  
	 * @param ltp the {@link LatencyTextProcessor} to use when processing the line.
	 * @param line the line to process. Cannot be <code>null</code>.
	 * @param ldp the {@link LatencyDataProcessor} to use to process the data. Cannot be <code>null</code>.
	 */
	public void add(LatencyTextProcessor ltp, final String line, final LatencyDataProcessor ldp);
	
	
	/**
	 * Enumeration of reusable static instances 
	 */
	public enum DataAdders implements DataAdder {
		
		/**
		 * Add the line as the 'start' of a matching pair.
		 */
		START {
			// These constants hold no state, so one instance can serve any number of processors.
			@Override
			public void add(LatencyTextProcessor ltp, String line, LatencyDataProcessor ldp) {
				// Parsing happens here, so a line the parser rejects throws from add and nothing
				// reaches the processor.
				ldp.addStart(ltp.forStart(line));
			}
			
		},
		
		/**
		 * Add the line as the 'end' of a matching pair.
		 */
		END {
			@Override
			public void add(LatencyTextProcessor ltp, String line, LatencyDataProcessor ldp) {
				// As with START, a parse failure throws before the processor is touched.
				ldp.addEnd(ltp.forEnd(line));
			}
			
		}
		
	}
}
