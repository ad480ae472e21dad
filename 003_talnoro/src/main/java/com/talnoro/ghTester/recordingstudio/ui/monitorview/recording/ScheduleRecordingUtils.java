/*
 * Static helpers that measure the heap the JVM is using now and turn a percentage from 1 to 100
 * into a byte target based on the maximum heap.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.recording;

public class ScheduleRecordingUtils {

	public static long getConsumedMemory() {
		final Runtime run = Runtime.getRuntime();
		// Counts only memory in use within the heap already allocated, not the larger maximum the
		// JVM may grow to.
		return (run.totalMemory() - run.freeMemory());
	}
	
	public static long getMemoryTarget(byte targetPercentageOfMemoryToConsume){
		if(targetPercentageOfMemoryToConsume < 1 || targetPercentageOfMemoryToConsume > 100){
			throw new IllegalArgumentException("targetPercentageOfMemoryToConsume must be between 1 and 100");
		}
		// Worked example: 25 becomes 0.25, so with a 1,024 MiB maximum heap the result is 256 MiB.
		float fAmount = new Byte(targetPercentageOfMemoryToConsume).floatValue();
		float fRelativePercentageOfMemory = (fAmount / 100);
		final long maxMem = Runtime.getRuntime().maxMemory();
		return (long) (fRelativePercentageOfMemory * maxMem);
	}
	
}
