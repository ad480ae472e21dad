package com.talnoro.ghTester.utils.eventlog;

import java.util.ArrayList;
import java.util.List;

import org.bridj.Pointer;

/**
 * Wraps one native event log handle. Open it before reading and close it when done.
 */
public class EventLog {
	private Pointer<?> log;
	
	private boolean isOpen = false;
	
	/**
	 * Opens a handle to the specified event log
	 * @param logSource Refers to the name of the event log record
	 * @throws EventLogException Thrown if a system error occurs trying to open the log
	 */
	public void openEventLog(String logSource) throws EventLogException {
		// A handle left from an earlier open is closed first so that it is not leaked.
		if (log != null) {
			closeEventLog();
		}
		
		log = AdvApi32.OpenEventLogA(Pointer.pointerToCString(null),
				Pointer.pointerToCString(logSource));
		if (log == null) {
			// Read the error code immediately, before any other native call can overwrite it.
			int error = Kernel32.GetLastError();
			throw new EventLogException("The call to open the event log failed.", error);
		}
		isOpen = true;
	}

	/**
	 * Closes the currently opened event log specified by {@link #openEventLog(String)}
	 * @throws EventLogException Thrown if a system error occurs trying to close the log
	 */
	public void closeEventLog() throws EventLogException {
		if (log == null) {
			return;
		}
		
		boolean succeeded = AdvApi32.CloseEventLog(log);
		// Cleared even when closing fails, so the same handle is not closed twice.
		log = null;
		
		if (!succeeded) {
			int error = Kernel32.GetLastError();
			throw new EventLogException("The call to close the event log failed.", error);
		}
		isOpen = false;
	}

	/**
	 * Returns the number of records in the currently opened event log.
	 * @throws EventLogException Thrown if a system error occurs trying to retrieve the number
	 * of log records
	 */
	public int getNumberOfEventLogRecords() throws EventLogException {
		// Requires a handle opened by openEventLog.
		Pointer<Integer> numRecords = Pointer.allocateInt();
		boolean succeeded = AdvApi32.GetNumberOfEventLogRecords(log, numRecords);
		
		if (succeeded) {
			return numRecords.get();
		}
		
		int error = Kernel32.GetLastError();
		throw new EventLogException("The call to get the number of log records failed.", error);
	}

	/**
	 * Retrieves a block of the most recent event log records in the specified event log,
	 * reading backwards from the newest record
	 * @return An array of EventRecord objects which represents each event log entry read from the event log
	 * @throws EventLogException Thrown if the most recent event log records could not be read. This could
	 * be the result of a system error, or there were no events to read
	 */
	public EventRecord [] getMostRecentEventLogRecords() throws EventLogException {
		Pointer<Byte> buffer = Pointer.allocateBytes(524287L);
		Pointer<Integer> recordsRead = Pointer.allocateInt();
		Pointer<Integer> minBytesNeeded = Pointer.allocateInt(); 
		
		// Reads newest first, and sequential reads on the same handle continue where the previous
		// call stopped. The size passed matches the allocation above.
		boolean succeeded = AdvApi32.ReadEventLogA(log,
				AdvApi32.EVENTLOG_BACKWARDS_READ | AdvApi32.EVENTLOG_SEQUENTIAL_READ,
				5,
				buffer, 524287,
				recordsRead, minBytesNeeded);
		
		if (!succeeded) {
			int error = Kernel32.GetLastError();
			throw new EventLogException("The call to open the event log failed.", error);
		}
		
		// recordsRead holds the number of bytes read into the buffer
		long offset = 0L;
		List<EventRecord> eventRecords = new ArrayList<EventRecord>();
		// Each header's length is the record's full size in bytes, so adding it reaches the next
		// record. Example: records of 120 and 88 bytes with 208 bytes read give offsets 0 and 120,
		// then stop.
		do {
			EventRecord record = new EventRecord(buffer.offset(offset));
			eventRecords.add(record);
			offset += record.getHeader().length;
		} while (offset < recordsRead.get());
		
		return eventRecords.toArray(new EventRecord[eventRecords.size()]);
	}
	
	/**
	 * Determines whether or not the event log represented by this instance is open
	 * @return <code>true</code> if the event log handle is open
	 */
	public boolean isOpen() {
		return isOpen;
	}
	
	public static void main(String args[]) throws Exception {
		EventLog events = new EventLog();
		events.openEventLog("Application");
		
		System.out.println("NumberOfEventLogRecords: " + events.getNumberOfEventLogRecords());
		{
			EventRecord [] records = events.getMostRecentEventLogRecords();
			
			System.out.println("actual: " + records.length);
			for (EventRecord record : records) {
				System.out.println("\nBEGIN RECORD: " + record.getHeader().recordNumber);
				System.out.println(record);
				System.out.println("END RECORD: " + record.getHeader().recordNumber);
			}
		}
		events.closeEventLog();
		
	}
}
