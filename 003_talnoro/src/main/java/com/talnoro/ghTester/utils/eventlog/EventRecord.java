/*
 * Parses one event log record from a native byte buffer that points at the record's start. The
 * fixed header is read field by field, the provider name is read as a C string straight after the
 * header, and the message strings are read from the header's string offset. The constructor does
 * all of the parsing, and afterwards the header, provider and joined message are held as plain
 * fields with getters and setters.
 */
package com.talnoro.ghTester.utils.eventlog;

import com.talnoro.ghTester.utils.eventlog.AdvApi32.EventLogRecordHeader;

import org.bridj.Pointer;

public class EventRecord {
	private EventLogRecordHeader header;
	private String provider;
	private String message;
	
	public EventRecord(Pointer<Byte> buffer) {
		// read event log record header
		header = createEventLogRecordHeader(buffer);
		
		// read event log record provider
		provider = buffer.offset(EventLogRecordHeader.SIZE_OF).getCString();
		
		// read event log record message(s)
		Pointer<Byte> messages = buffer.offset(header.stringOffset);
		// Starting from an empty string means a record with zero strings gives "" rather than
		// null.
		message = "";
		
		// A newline goes between strings but not after the last one, so the strings "a" and "b"
		// give "a\nb".
		for (int i = 0; i < header.numStrings; ++i) {
			String string = messages.getCString();
			message += string;
			if (i != header.numStrings - 1) {
				message += "\n";
			}
			// strings are stored one after another, each null terminated
			messages = messages.offset(string.getBytes().length + 1);
		}
	}
	
	public EventType getEventType() {
		// Any type value that fromId does not list maps to Error.
		return EventType.fromId(header.eventType);
	}
	
	public int getRecordNumber() {
		return header.recordNumber;
	}
	
	/**
	 * The fields are read in declaration order, moving 4 bytes for each DWORD and 2 for each WORD:
	 * 12 DWORDs plus 4 WORDs make 56 bytes, which matches SIZE_OF. Only the local copy of buffer
	 * is moved, so the caller's pointer stays at the record start for the provider and string
	 * offsets.
	 */
	private EventLogRecordHeader createEventLogRecordHeader(Pointer<Byte> buffer) {
		EventLogRecordHeader record = new EventLogRecordHeader();

		record.length = buffer.getInt();
		buffer = buffer.offset(AdvApi32.DWORD_SIZE);

		record.reserved = buffer.getInt();
		buffer = buffer.offset(AdvApi32.DWORD_SIZE);

		record.recordNumber = buffer.getInt();
		buffer = buffer.offset(AdvApi32.DWORD_SIZE);

		record.timeGenerated = buffer.getInt();
		buffer = buffer.offset(AdvApi32.DWORD_SIZE);

		record.timeWritten = buffer.getInt();
		buffer = buffer.offset(AdvApi32.DWORD_SIZE);

		// only the low word of the event ID is kept
		record.eventID = buffer.getInt();
		// Masking keeps only the low 16 bits, so 0x40000401 becomes 0x0401 (1025).
		record.eventID &= 0xFFFF;
		buffer = buffer.offset(AdvApi32.DWORD_SIZE);

		record.eventType = buffer.getShort();
		buffer = buffer.offset(AdvApi32.WORD_SIZE);

		record.numStrings = buffer.getShort();
		buffer = buffer.offset(AdvApi32.WORD_SIZE);

		record.eventCategory = buffer.getShort();
		buffer = buffer.offset(AdvApi32.WORD_SIZE);

		record.reservedFlags = buffer.getShort();
		buffer = buffer.offset(AdvApi32.WORD_SIZE);

		record.closingRecordNumber = buffer.getInt();
		buffer = buffer.offset(AdvApi32.DWORD_SIZE);

		record.stringOffset = buffer.getInt();
		buffer = buffer.offset(AdvApi32.DWORD_SIZE);

		record.userSidLength = buffer.getInt();
		buffer = buffer.offset(AdvApi32.DWORD_SIZE);

		record.userSidOffset = buffer.getInt();
		buffer = buffer.offset(AdvApi32.DWORD_SIZE);

		record.dataLength = buffer.getInt();
		buffer = buffer.offset(AdvApi32.DWORD_SIZE);

		record.dataOffset = buffer.getInt();
		buffer = buffer.offset(AdvApi32.DWORD_SIZE);
		
		return record;
	}

	public EventLogRecordHeader getHeader() {
		return header;
	}

	public void setRecordHeader(EventLogRecordHeader recordHeader) {
		this.header = recordHeader;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	@Override
	public String toString() {
		return header.toString() + "\nProvider: " + provider + "\nMessages: " + message;
	}
}
