package com.talnoro.ghTester.utils.eventlog;

import java.util.Date;

import org.bridj.BridJ;
import org.bridj.CRuntime;
import org.bridj.Pointer;
import org.bridj.StructObject;
import org.bridj.ann.Library;

/**
 * Native event log functions; Win32 handles are held as untyped pointers.
 */
@Library("AdvApi32")
@org.bridj.ann.Runtime(CRuntime.class)
public class AdvApi32 {
	  /**
	   * Read flags are single bits, so they can be combined with |.
	   */
	  public static final int EVENTLOG_SEQUENTIAL_READ = 0x0001;
	  public static final int EVENTLOG_SEEK_READ = 0x0002;
	  public static final int EVENTLOG_FORWARDS_READ = 0x0004;
	  public static final int EVENTLOG_BACKWARDS_READ = 0x0008;
	  
	  /**
	   * Byte widths used to step through a raw event record field by field.
	   */
	  public static final long DWORD_SIZE = 4L;
	  public static final long WORD_SIZE = 2L;
	  
	  static {
		    // Binds the native methods below to the library named on this class.
		    BridJ.register();
	  }
	  
	  public static native Pointer<?> OpenEventLogA(Pointer<Byte> reserved, Pointer<Byte> logName);
	  
	  public static native boolean CloseEventLog(Pointer<?> log);
	  
	  public static native boolean GetNumberOfEventLogRecords(Pointer<?> log, Pointer<Integer> numberOfRecords);
	  
	  /**
	   * recordsRead receives the number of bytes placed in buffer, not a record count.
	   */
	  public static native boolean ReadEventLogA(Pointer<?> log, int readFlags, int recordFlags, Pointer<Byte> buffer, int bufferSize, Pointer<Integer> recordsRead, Pointer<Integer> minBytesNeeded);
	  
	  /**
	   * Fixed part of one event record. Fields follow the native layout in order and are filled by
	   * EventRecord.
	   */
	  public static class EventLogRecordHeader extends StructObject {
		  // size of the fixed part of the record, which is followed by the provider name
		  public static final long SIZE_OF = 14L * DWORD_SIZE;

		  // Unsigned DWORD and WORD values are held in signed Java int and short fields.
		  public /*unsigned*/int length; //DWORD
		  public /*unsigned*/int reserved; //DWORD
		  public /*unsigned*/int recordNumber; //DWORD
		  public /*unsigned*/int timeGenerated; //DWORD
		  public /*unsigned*/int timeWritten; //DWORD
		  public /*unsigned*/int eventID; // DWORD
		  public /*unsigned*/short eventType; // WORD
		  public /*unsigned*/short numStrings; // WORD
		  public /*unsigned*/short eventCategory; // WORD
		  public /*unsigned*/short reservedFlags; //WORD
		  public /*unsigned*/int closingRecordNumber; //DWORD
		  public /*unsigned*/int stringOffset; //DWORD
		  public /*unsigned*/int userSidLength; //DWORD
		  public /*unsigned*/int userSidOffset; // DWORD
		  public /*unsigned*/int dataLength; // DWORD
		  public /*unsigned*/int dataOffset; // DWORD
		  
		  @Override
		public String toString() {
			// Time fields are seconds since the Unix epoch, scaled to milliseconds for Date.
			return String.format(
					"Event Log Header sizeof = %s:\n" +
					"Length: %s\n" +
					"Reserverd: %s\n" +
					"RecordNumber: %s\n" +
					"TimeGenerated: %s\n" +
					"TimeWritten: %s\n" +
					"EventID: %s\n" +
					"EventType: %s\n" +
					"NumStrings: %s\n" +
					"EventCategory: %s\n" +
					"ReservedFlags: %s\n" +
					"ClosingRecordNumber: %s\n" +
					"StringOffset: %s\n" +
					"UserSidLength: %s\n" +
					"UserSidOffset: %s\n" +
					"DataLength: %s\n" +
					"DataOffset: %s",
					SIZE_OF,
					length,
					reserved,
					recordNumber,
					new Date(timeGenerated * 1000L),
					new Date(timeWritten * 1000L),
					eventID,
					EventType.fromId(eventType),
					numStrings,
					eventCategory,
					reservedFlags,
					closingRecordNumber,
					stringOffset,
					userSidLength,
					userSidOffset,
					dataLength,
					dataOffset
			);
		}
	  }
}
