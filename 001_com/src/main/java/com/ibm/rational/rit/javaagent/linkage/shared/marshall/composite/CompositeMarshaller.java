/*
 * Turns an MMessage into bytes and back: write and read walk the entry tree in the same order,
 * recursing into each container. The count written at each level tells read where a nested message
 * ends. The type byte before each value picks which DataInput call reads it back. Values of types
 * not listed in value go as their toString text, so they come back as Strings; read returns a new
 * MMessage typed as Object.
 */
package com.ibm.rational.rit.javaagent.linkage.shared.marshall.composite;

import com.ibm.rational.rit.javaagent.linkage.shared.model.MMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * The byte form of an agent message, as the recorded events carry it: a count of entries, then
 * each entry as a kind byte (0 leaf, 1 container), its name and type name (each a presence byte and
 * UTF text), and its value (a type byte and the value) or nested message.
 */
public class CompositeMarshaller {

	/**
	 * Each type byte is matched again in value(DataInputStream), so a number must keep the same
	 * value form on both sides; an unknown byte fails the read.
	 */
	private static final int NULL = 0, STRING = 1, INT = 2, LONG = 3, DOUBLE = 4, FLOAT = 5, SHORT = 6, BYTE = 7,
			BOOLEAN = 8, CHAR = 9, DECIMAL = 10, DATE = 11, BYTES = 12, LONG_STRING = 13;

	/**
	 * Counts bytes as writeUTF's modified UTF-8 does (char 0 takes two bytes, a char above 0x7FF
	 * takes three), because writeUTF fails past 65535 bytes. For example, 30000 copies of 'é'
	 * count 60000 and go as STRING, while 30000 of '€' count 90000 and go as LONG_STRING: an int
	 * length, then standard UTF-8 bytes.
	 */
	private static void string(DataOutputStream out, String s) throws IOException {
		long len = 0;
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			len += (c >= 0x0001 && c <= 0x007F) ? 1 : (c <= 0x07FF ? 2 : 3);
		}
		if (len <= 65535) {
			out.writeByte(STRING);
			out.writeUTF(s);
		} else {
			final byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
			out.writeByte(LONG_STRING);
			out.writeInt(utf8.length);
			out.write(utf8);
		}
	}

	public byte[] write(MMessage message) {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream flushes it before toByteArray runs; a checked IOException is rethrown
		// unchecked, so write declares none.
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			write(out, message);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	/** @return the message */
	public Object read(byte[] data) throws IOException {
		final MMessage message = new MMessage();
		read(new DataInputStream(new ByteArrayInputStream(data)), message);
		return message;
	}

	private static void write(DataOutputStream out, MMessage message) throws IOException {
		// The count comes first: read takes exactly this many entries at this level before
		// returning to its caller's loop.
		out.writeInt(message.getEntries().size());
		for (MMessage.Entry e : message.getEntries()) {
			out.writeByte(e.getContainer() != null ? 1 : 0);
			text(out, e.getName());
			text(out, e.getMetaType());
			if (e.getContainer() != null) {
				write(out, e.getContainer());
			} else {
				value(out, e.getValue());
			}
		}
	}

	private static void read(DataInputStream in, MMessage message) throws IOException {
		// A count of zero or below reads no entries.
		for (int n = in.readInt(); n > 0; n--) {
			// Only a kind byte of 1 marks a container; any other byte is read as a leaf.
			final boolean container = in.readByte() == 1;
			final String name = text(in);
			final String metaType = text(in);
			if (container) {
				read(in, message.addContainer(name, metaType));
			} else {
				message.addLeaf(name, metaType, value(in));
			}
		}
	}

	private static void text(DataOutputStream out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null) {
			out.writeUTF(s);
		}
	}

	private static String text(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	/**
	 * The first matching instanceof wins; null writes only its type byte, with no payload.
	 */
	private static void value(DataOutputStream out, Object v) throws IOException {
		if (v == null) {
			out.writeByte(NULL);
		} else if (v instanceof String) {
			string(out, (String) v);
		} else if (v instanceof Integer) {
			out.writeByte(INT);
			out.writeInt((Integer) v);
		} else if (v instanceof Long) {
			out.writeByte(LONG);
			out.writeLong((Long) v);
		} else if (v instanceof Double) {
			out.writeByte(DOUBLE);
			out.writeDouble((Double) v);
		} else if (v instanceof Float) {
			out.writeByte(FLOAT);
			out.writeFloat((Float) v);
		} else if (v instanceof Short) {
			out.writeByte(SHORT);
			out.writeShort((Short) v);
		} else if (v instanceof Byte) {
			out.writeByte(BYTE);
			out.writeByte((Byte) v);
		} else if (v instanceof Boolean) {
			out.writeByte(BOOLEAN);
			out.writeBoolean((Boolean) v);
		} else if (v instanceof Character) {
			out.writeByte(CHAR);
			out.writeChar((Character) v);
		} else if (v instanceof BigDecimal) {
			out.writeByte(DECIMAL);
			// BigDecimal's toString keeps the scale, so new BigDecimal on read gives back the same
			// value and scale; 1.50 stays 1.50.
			out.writeUTF(v.toString());
		} else if (v instanceof Date) {
			out.writeByte(DATE);
			// Dates travel as epoch milliseconds.
			out.writeLong(((Date) v).getTime());
		} else if (v instanceof byte[]) {
			out.writeByte(BYTES);
			out.writeInt(((byte[]) v).length);
			out.write((byte[]) v);
		} else {
			// Any other type is stored as its text and read back as a String, not as its first
			// type.
			string(out, v.toString());
		}
	}

	private static Object value(DataInputStream in) throws IOException {
		switch (in.readByte()) {
		case NULL:
			return null;
		case STRING:
			return in.readUTF();
		case INT:
			return in.readInt();
		case LONG:
			return in.readLong();
		case DOUBLE:
			return in.readDouble();
		case FLOAT:
			return in.readFloat();
		case SHORT:
			return in.readShort();
		case BYTE:
			return in.readByte();
		case BOOLEAN:
			return in.readBoolean();
		case CHAR:
			return in.readChar();
		case DECIMAL:
			return new BigDecimal(in.readUTF());
		case DATE:
			return new Date(in.readLong());
		case BYTES:
			final byte[] b = new byte[in.readInt()];
			in.readFully(b);
			return b;
		case LONG_STRING:
			// These bytes are standard UTF-8, not writeUTF's modified form, so they are decoded
			// with the UTF-8 charset.
			final byte[] s = new byte[in.readInt()];
			in.readFully(s);
			return new String(s, StandardCharsets.UTF_8);
		default:
			throw new IOException("Unknown value type in a recorded message");
		}
	}
}
