/*
 * Accumulates counts and durations for one named sequence or transaction, indexed by result type
 * (0 pass, 1 fail, 2 timeout). Values come either from live calls to addStarted and addResult, or
 * from strings through create and createArray, which write the fields directly. Duration total,
 * minimum and maximum are kept only for pass and fail, with -1 marking no sample yet; getters
 * report that marker and out-of-range types as 0.
 */
package com.talnoro.ghTester.performance.stats;

public class StatHolder {
	private String m_name;

	private long m_numberStarted;
	/**
	 * Two slots each, pass and fail, because timeouts carry no duration.
	 */
	private long[] m_durTotal = new long[2];
	private long[] m_durMin = new long[2];
	private long[] m_durMax = new long[2];
	// 0 = passed
	// 1 = failed
	// 2 = timed out
	// Durations are only tracked for the first 2
	private long[] m_results = new long[3];

	public StatHolder(String name) {
		reset();
		m_name = name;
	}

	/**
	 * Clears results and durations but keeps the name and the started count. Setting min and max
	 * back to -1 lets the next addResult take its duration as the first sample.
	 */
	public void reset() {
		for(int i = 0; i < 2; i++) {
			m_durTotal[i] = 0;
			m_durMin[i] = -1;
			m_durMax[i] = -1;
		}
		for(int i = 0; i < 3; i++) {
			m_results[i] = 0;
		}
	}

	/**
	 * Types 3 and above are ignored. Types 0 and 1 update total, min, max and count; type 2 only
	 * increments the count. Example: durations 1000 and 3000 at type 0 give total 4000, min 1000,
	 * max 3000 and a count of 2.
	 */
	public void addResult(long duration, int dbResult) {
		if(dbResult >= 3) { // 2 is timeout
			return;
		}
		if(dbResult < 2) {
			// Durations are not tracked for timeouts (dbResult == 2).
			m_durTotal[dbResult] += duration;

			if(m_durMin[dbResult] == -1 || duration < m_durMin[dbResult]) {
				m_durMin[dbResult] = duration;
			}

			if(m_durMax[dbResult] == -1 || duration > m_durMax[dbResult]) {
				m_durMax[dbResult] = duration;
			}
		}
		if(dbResult < 3) {
			m_results[dbResult]++;
		}
	}

	public void addStarted() {
		m_numberStarted++;
	}

	public long getTotalStarted() {
		return m_numberStarted;
	}

	/**
	 * Counts ended results of all three types, independent of the started count.
	 */
	public long getTotalEnded() {
		return m_results[0] + m_results[1] + m_results[2];
	}

	public long getDurationAverage1(int dbResult) {
		if(dbResult >= 2) {
			return 0;
		}
		return m_durTotal[dbResult];
	}

	/**
	 * Integer division of total by count: 15000 over 5 passes gives 3000, and 7 over 2 gives 3. A
	 * zero count or a type of 2 or more returns 0.
	 */
	public long calcDurationAverage(int dbResult) {
		if(dbResult >= 2) {
			return 0;
		}
		return m_results[dbResult] == 0 ? 0 :m_durTotal[dbResult] / m_results[dbResult];
	}

	/**
	 * Returns 0 when the type has no duration slot or no duration has been recorded yet.
	 */
	public long getDurationMinimum(int dbResult) {
		if(dbResult > 1 || m_durMin[dbResult] == -1) {
			return 0;
		}
		return m_durMin[dbResult];
	}

	public long getDurationMaximum(int dbResult) {
		if(dbResult > 1 || m_durMax[dbResult] == -1) {
			return 0;
		}
		return m_durMax[dbResult];
	}

	public String getName() {
		return m_name;
	}

	public long getTotalResult(int resultType) {
		if(resultType > 2) {
			return 0;
		}
		return m_results[resultType];
	}

	/**
	 * Every argument is parsed with Long.parseLong, so a null or non-numeric string throws
	 * NumberFormatException. The avg strings are stored in the total slots, and min and max are
	 * stored as given.
	 */
	public static StatHolder create(String name, String startedCount,
			String passedCount, String failedCount, String timeoutCount,
			String avgPass, String minPass, String maxPass,
			String avgFail, String minFail, String maxFail) {
		StatHolder sh = new StatHolder(name);
		sh.m_numberStarted = Long.parseLong(startedCount);
		sh.m_results[0] = Long.parseLong(passedCount);
		sh.m_results[1] = Long.parseLong(failedCount);
		sh.m_results[2] = Long.parseLong(timeoutCount);

		sh.m_durTotal[0] = Long.parseLong(avgPass);
		sh.m_durMin[0] = Long.parseLong(minPass);
		sh.m_durMax[0] = Long.parseLong(maxPass);
		sh.m_durTotal[1] = Long.parseLong(avgFail);
		sh.m_durMin[1] = Long.parseLong(minFail);
		sh.m_durMax[1] = Long.parseLong(maxFail);
		return sh;
	}

	/**
	 * The result length comes from transNames, and the other arrays are read at the same index.
	 */
	public static StatHolder[] createArray(
			String[] transNames, String[] transStarted, String[] transPassed,
			String[] transFailed, String[] transTimeout, String[] transAvgPass,
			String[] transMinPass, String[] transMaxPass, String[] transAvgFail,
			String[] transMinFail, String[] transMaxFail) {

		StatHolder[] ret = new StatHolder[transNames.length];
		for(int i = 0; i < ret.length; i++) {
			ret[i] = create(transNames[i], transStarted[i], transPassed[i],
				transFailed[i], transTimeout[i], transAvgPass[i], transMinPass[i],
				transMaxPass[i], transAvgFail[i], transMinFail[i],
				transMaxFail[i]);
		}
		return ret;
	}

	/**
	 * Fields are printed in the order passed, timed out, failed.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(m_name);
		sb.append(": started=");
		sb.append(m_numberStarted);

		sb.append(", passed=");
		sb.append(getTotalResult(0));

		sb.append(", timed out=");
		sb.append(getTotalResult(2));

		sb.append(", failed=");
		sb.append(getTotalResult(1));

		sb.append(", avg duration(pass)=");
		sb.append(getDurationAverage1(0));

		sb.append(", min duration(pass)=");
		sb.append(getDurationMinimum(0));

		sb.append(", max duration(pass)=");
		sb.append(getDurationMaximum(0));

		sb.append(", avg duration(fail)=");
		sb.append(getDurationAverage1(1));

		sb.append(", min duration(fail)=");
		sb.append(getDurationMinimum(1));

		sb.append(", max duration(fail)=");
		sb.append(getDurationMaximum(1));

		return sb.toString();
	}

	/**
	 * Five type-2 results count only as timeouts, and the pass durations 1000 to 5000 give min
	 * 1000 and max 5000.
	 */
	public static void main(String[] args) {
		StatHolder holder = new StatHolder("test");
		holder.addResult(1000, 0);
		holder.addResult(2000, 0);
		holder.addResult(3000, 0);
		holder.addResult(4000, 0);
		holder.addResult(5000, 0);
		holder.addResult(10000, 1);
		holder.addResult(20000, 1);
		holder.addResult(30000, 1);
		holder.addResult(40000, 1);
		holder.addResult(50000, 1);
		holder.addResult(100000, 2);
		holder.addResult(200000, 2);
		holder.addResult(300000, 2);
		holder.addResult(400000, 2);
		holder.addResult(500000, 2);

		long avg = holder.getDurationAverage1(0);
		long min = holder.getDurationMinimum(0);
		long max = holder.getDurationMaximum(0);

		System.out.println("Success Avg: " + avg + ", min: " + min + ", max: " + max);

		avg = holder.getDurationAverage1(1);
		min = holder.getDurationMinimum(1);
		max = holder.getDurationMaximum(1);

		System.out.println("Failed Avg: " + avg + ", min: " + min + ", max: " + max);

		System.out.println("StatHolder toString: " + holder.toString());

	}
}
