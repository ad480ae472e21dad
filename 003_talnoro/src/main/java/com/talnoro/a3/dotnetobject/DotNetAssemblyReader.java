/*
 * Parses a .NET assembly held in memory down to its metadata tables and lists the public classes
 * and value types, with the declared types of their public instance fields and properties. read()
 * first calls X_readMetadata, which walks the file headers to the metadata root and records the
 * heap offsets, the heap index widths, and each table's row count, row size and offset. Every
 * later method reads rows through those arrays. Types come from the TypeDef table, fields from
 * each type's field range and properties through the PropertyMap table, and X_type turns each
 * signature blob into a .NET type name.
 */
package com.talnoro.a3.dotnetobject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the public types of a .NET assembly (a PE file with CLI metadata, ECMA-335 partition II)
 * with their public instance fields and properties, and the type of each.
 */
final class DotNetAssemblyReader {

	/** A public type of the assembly. */
	static final class TypeInfo {
		final String namespace;
		final String name;
		/**
		 * Member name to .NET type name, in reading order: every field first, then properties. A
		 * property named like a field replaces that field's type but keeps its place.
		 */
		final Map<String, String> members = new LinkedHashMap<>();

		TypeInfo(final String namespace, final String name) {
			this.namespace = namespace;
			this.name = name;
		}

		String fullName() {
			return namespace.isEmpty() ? name : namespace + "." + name;
		}
	}

	private static final int MODULE = 0, TYPEREF = 1, TYPEDEF = 2, FIELD = 4, METHODDEF = 6, PARAM = 8, TYPESPEC = 27,
			PROPERTY = 23, PROPERTYMAP = 21, EVENT = 20, MODULEREF = 26, ASSEMBLYREF = 35;

	/** The tables of the HasCustomAttribute coded index, in tag order. */
	private static final int[] HAS_CUSTOM_ATTRIBUTE = { 6, 4, 1, 2, 8, 9, 10, 0, 14, 23, 20, 17, 26, 27, 32, 35, 38, 39, 40, 42, 44, 43 };

	private final ByteBuffer m_file;
	/**
	 * Indexed by table number, one entry for each bit of the 64-bit valid mask. Row counts stay 0
	 * for absent tables, and offsets and sizes are filled only for tables with rows.
	 */
	private final int[] m_rows = new int[64];
	private final int[] m_tableOffset = new int[64];
	private final int[] m_rowSize = new int[64];
	/**
	 * File offsets of the #Strings and #Blob heaps; indexes read from rows are added to these.
	 */
	private int m_strings;
	private int m_blob;
	/**
	 * Widths of 2 or 4 bytes for indexes into the string, GUID and blob heaps, set from the
	 * heap-size flags; every row layout depends on them.
	 */
	private int m_stringIndex;
	private int m_guidIndex;
	private int m_blobIndex;

	DotNetAssemblyReader(final byte[] file) {
		// All reads use absolute offsets, so the buffer's position never moves. An offset past the
		// end makes ByteBuffer throw IndexOutOfBoundsException rather than IOException.
		m_file = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** @return the public classes and value types of the assembly, enums and interfaces left out */
	List<TypeInfo> read() throws IOException {
		// Must run first, since every row offset, row size and index width used below comes from
		// it.
		X_readMetadata();
		final List<TypeInfo> types = new ArrayList<>();
		// Kept types keyed by TypeDef row, so that field and property ranges, which are given by
		// row, can find their type.
		final Map<Integer, TypeInfo> byRow = new LinkedHashMap<>();
		final int typeDefs = m_rows[TYPEDEF];
		for (int row = 1; row <= typeDefs; row++) {
			final int p = X_row(TYPEDEF, row);
			final int flags = m_file.getInt(p);
			final int visibility = flags & 0x7;
			final boolean isInterface = (flags & 0x20) != 0;
			// A TypeDef row holds 4 bytes of flags, then the name and namespace string indexes,
			// then the base type as a coded index whose width comes from X_codedSize.
			final String name = X_string(X_index(p + 4, m_stringIndex));
			final String namespace = X_string(X_index(p + 4 + m_stringIndex, m_stringIndex));
			final int extendsCoded = X_index(p + 4 + 2 * m_stringIndex, X_codedSize(2, TYPEDEF, TYPEREF, TYPESPEC));
			// A zero coded index has no base type to look up, so such a type is kept.
			if ((visibility == 1 || visibility == 2) && !isInterface && !name.startsWith("<")
					&& (extendsCoded == 0 || !"System.Enum".equals(X_typeDefOrRef(extendsCoded)))) {
				final TypeInfo type = new TypeInfo(namespace, name);
				types.add(type);
				byRow.put(row, type);
			}
		}
		// Fields are read for every kept type before any property, which puts fields ahead of
		// properties in members.
		for (final Map.Entry<Integer, TypeInfo> e : byRow.entrySet()) {
			X_readFields(e.getKey(), e.getValue());
		}
		for (int row = 1; row <= m_rows[PROPERTYMAP]; row++) {
			final int p = X_row(PROPERTYMAP, row);
			// A PropertyMap row is a TypeDef index and then the first Property row; map rows for
			// types that were not kept are skipped.
			final TypeInfo type = byRow.get(X_index(p, X_tableIndexSize(TYPEDEF)));
			if (type == null) {
				continue;
			}
			final int first = X_index(p + X_tableIndexSize(TYPEDEF), X_tableIndexSize(PROPERTY));
			// The range ends one row before the next map row's first property, or at the last
			// Property row for the final map row: a first property of 4 followed by a next start
			// of 7 gives properties 4, 5 and 6.
			final int last = row < m_rows[PROPERTYMAP]
					? X_index(X_row(PROPERTYMAP, row + 1) + X_tableIndexSize(TYPEDEF), X_tableIndexSize(PROPERTY)) - 1
					: m_rows[PROPERTY];
			// The prop > 0 test ends the loop at once when the first index is 0.
			for (int prop = first; prop <= last && prop > 0; prop++) {
				final int q = X_row(PROPERTY, prop);
				final String name = X_string(X_index(q + 2, m_stringIndex));
				final int sig = X_index(q + 2 + m_stringIndex, m_blobIndex);
				// A one-element array, so that X_compressed and X_type can move the shared read
				// position.
				final int[] at = { X_blobStart(sig) };
				final int kind = m_file.get(at[0]++) & 0xff;
				// The parameter count is read only once the first two tests pass, which leaves
				// at[0] just after it, where X_type expects the type.
				if ((kind & 0x0f) != 0x08 || (kind & 0x20) == 0 || X_compressed(at) != 0) {
					continue; // not a property, a static one, or an indexer
				}
				type.members.put(name, X_type(at));
			}
		}
		return types;
	}

	/** Public instance fields of the type. */
	private void X_readFields(final int typeRow, final TypeInfo type) {
		// Offset of the field-list index in a TypeDef row: 4 bytes of flags, two string indexes
		// and the base type's coded index.
		final int fieldListOffset = 4 + 2 * m_stringIndex + X_codedSize(2, TYPEDEF, TYPEREF, TYPESPEC);
		final int first = X_index(X_row(TYPEDEF, typeRow) + fieldListOffset, X_tableIndexSize(FIELD));
		// Field lists 5 and 9 on TypeDef rows 2 and 3 give row 2 the fields 5 to 8.
		final int last = typeRow < m_rows[TYPEDEF] ? X_index(X_row(TYPEDEF, typeRow + 1) + fieldListOffset, X_tableIndexSize(FIELD)) - 1
				: m_rows[FIELD];
		for (int field = first; field <= last && field > 0; field++) {
			final int p = X_row(FIELD, field);
			final int flags = m_file.getShort(p) & 0xffff;
			if ((flags & 0x7) != 6 || (flags & 0x10) != 0) {
				continue; // not public, or static
			}
			final String name = X_string(X_index(p + 2, m_stringIndex));
			final int[] at = { X_blobStart(X_index(p + 2 + m_stringIndex, m_blobIndex)) };
			// Only signatures whose first byte is 0x06 are typed; after that byte, at[0] points at
			// the field's type.
			if ((m_file.get(at[0]++) & 0xff) == 0x06) {
				type.members.put(name, X_type(at));
			}
		}
	}

	/** @return the name of the type in the signature at at[0]: a .NET name such as "System.Int32" */
	private String X_type(final int[] at) {
		// Each call consumes one type and leaves at[0] after it, which lets the array case recurse
		// for its element.
		int element = m_file.get(at[0]++) & 0xff;
		while (element == 0x1f || element == 0x20) { // custom modifiers
			// The modifier's compressed token is read only to step past it.
			X_compressed(at);
			element = m_file.get(at[0]++) & 0xff;
		}
		switch (element) {
		case 0x02: return "System.Boolean";
		case 0x03: return "System.Char";
		case 0x04: return "System.SByte";
		case 0x05: return "System.Byte";
		case 0x06: return "System.Int16";
		case 0x07: return "System.UInt16";
		case 0x08: return "System.Int32";
		case 0x09: return "System.UInt32";
		case 0x0a: return "System.Int64";
		case 0x0b: return "System.UInt64";
		case 0x0c: return "System.Single";
		case 0x0d: return "System.Double";
		case 0x0e: return "System.String";
		case 0x11:
		// Both are followed by a compressed TypeDefOrRef coded index.
		case 0x12: return X_typeDefOrRef(X_compressed(at));
		// Bytes 0x1d 0x05 give "System.Byte[]".
		case 0x1d: return X_type(at) + "[]";
		default: return "System.Object";
		}
	}

	private String X_typeDefOrRef(final int coded) {
		// The low two bits are the tag and the rest is the row: 0x0D gives row 3 with tag 1, a
		// TypeRef.
		final int row = coded >> 2;
		switch (coded & 3) {
		case 0: {
			final int p = X_row(TYPEDEF, row);
			return X_qualified(X_string(X_index(p + 4 + m_stringIndex, m_stringIndex)), X_string(X_index(p + 4, m_stringIndex)));
		}
		case 1: {
			// Skips the ResolutionScope coded index at the start of a TypeRef row to reach its
			// name and namespace indexes.
			final int p = X_row(TYPEREF, row) + X_codedSize(2, MODULE, MODULEREF, ASSEMBLYREF, TYPEREF);
			return X_qualified(X_string(X_index(p + m_stringIndex, m_stringIndex)), X_string(X_index(p, m_stringIndex)));
		}
		default:
			return "System.Object";
		}
	}

	private static String X_qualified(final String namespace, final String name) {
		return namespace.isEmpty() ? name : namespace + "." + name;
	}

	private void X_readMetadata() throws IOException {
		// At least 0x40 bytes are needed, because the PE header's offset is read at 0x3c.
		if (m_file.limit() < 0x40 || m_file.getShort(0) != 0x5a4d) {
			throw new IOException("Not a .NET assembly: no MZ header");
		}
		final int pe = m_file.getInt(0x3c);
		if (m_file.getInt(pe) != 0x00004550) {
			throw new IOException("Not a .NET assembly: no PE header");
		}
		final int sections = m_file.getShort(pe + 6) & 0xffff;
		final int optionalSize = m_file.getShort(pe + 20) & 0xffff;
		final int optional = pe + 24;
		final boolean pe32plus = (m_file.getShort(optional) & 0xffff) == 0x20b;
		// The data directories start 112 or 96 bytes into the optional header, depending on PE32+.
		// Entries are 8 bytes each, and entry 14 gives the CLI header's RVA.
		final int cliDirectory = optional + (pe32plus ? 112 : 96) + 14 * 8;
		final int cliRva = m_file.getInt(cliDirectory);
		if (cliRva == 0) {
			throw new IOException("Not a .NET assembly: no CLI header");
		}
		final int sectionTable = optional + optionalSize;
		final int cli = X_offset(cliRva, sectionTable, sections);
		// The metadata root's RVA sits at offset 8 of the CLI header; every RVA goes through
		// X_offset to become a file offset.
		final int metadata = X_offset(m_file.getInt(cli + 8), sectionTable, sections);
		if (m_file.getInt(metadata) != 0x424a5342) {
			throw new IOException("Not a .NET assembly: no metadata");
		}
		final int versionLength = m_file.getInt(metadata + 12);
		// Skips 16 fixed bytes, the version string of the length just read, and two more bytes,
		// which reaches the stream count.
		int p = metadata + 16 + versionLength + 2;
		final int streams = m_file.getShort(p) & 0xffff;
		p += 2;
		int tables = -1;
		for (int i = 0; i < streams; i++) {
			// Each stream header is a 4-byte offset from the metadata root, a 4-byte size that
			// goes unused, and a zero-terminated name.
			final int offset = m_file.getInt(p);
			p += 8;
			final StringBuilder name = new StringBuilder();
			while (m_file.get(p) != 0) {
				name.append((char) m_file.get(p++));
			}
			// Steps past the zero byte and rounds up to a multiple of 4: "#~" starting at 100
			// leaves p at 102, and (102 + 4) & ~3 gives 104.
			p = (p + 4) & ~3;
			switch (name.toString()) {
			case "#~":
			case "#-":
				tables = metadata + offset;
				break;
			case "#Strings":
				m_strings = metadata + offset;
				break;
			case "#Blob":
				m_blob = metadata + offset;
				break;
			default:
				break;
			}
		}
		if (tables < 0) {
			throw new IOException("Not a .NET assembly: no metadata tables");
		}
		final int heapSizes = m_file.get(tables + 6) & 0xff;
		m_stringIndex = (heapSizes & 1) != 0 ? 4 : 2;
		m_guidIndex = (heapSizes & 2) != 0 ? 4 : 2;
		m_blobIndex = (heapSizes & 4) != 0 ? 4 : 2;
		// One bit for each present table; the row counts that follow are stored only for those
		// tables, in table-number order.
		final long valid = m_file.getLong(tables + 8);
		p = tables + 24;
		for (int t = 0; t < 64; t++) {
			if ((valid & (1L << t)) != 0) {
				m_rows[t] = m_file.getInt(p);
				p += 4;
			}
		}
		// Sizes are computed only once every count is known, because index widths depend on other
		// tables' counts. Tables lie one after another by number, so each offset up to Property
		// rests on sizes that X_rowSize computes.
		for (int t = 0; t < 64; t++) {
			if (m_rows[t] > 0) {
				m_rowSize[t] = X_rowSize(t);
				m_tableOffset[t] = p;
				p += m_rowSize[t] * m_rows[t];
			}
		}
	}

	/** The size of a row of each table up to those that the reader needs, and of the others it skips. */
	private int X_rowSize(final int table) {
		final int s = m_stringIndex, g = m_guidIndex, b = m_blobIndex;
		final int typeDefOrRef = X_codedSize(2, TYPEDEF, TYPEREF, TYPESPEC);
		switch (table) {
		case 0x00: return 2 + s + 3 * g;
		case 0x01: return X_codedSize(2, MODULE, MODULEREF, ASSEMBLYREF, TYPEREF) + 2 * s;
		case 0x02: return 4 + 2 * s + typeDefOrRef + X_tableIndexSize(FIELD) + X_tableIndexSize(METHODDEF);
		case 0x03: return X_tableIndexSize(FIELD);
		case 0x04: return 2 + s + b;
		case 0x05: return X_tableIndexSize(METHODDEF);
		case 0x06: return 4 + 2 + 2 + s + b + X_tableIndexSize(PARAM);
		case 0x07: return X_tableIndexSize(PARAM);
		case 0x08: return 2 + 2 + s;
		case 0x09: return X_tableIndexSize(TYPEDEF) + typeDefOrRef;
		case 0x0a: return X_codedSize(3, TYPEDEF, TYPEREF, MODULEREF, METHODDEF, TYPESPEC) + s + b;
		case 0x0b: return 2 + X_codedSize(2, FIELD, PARAM, PROPERTY) + b;
		// The coded index with a 5-bit tag is sized by the largest of the tables that
		// HAS_CUSTOM_ATTRIBUTE lists.
		case 0x0c: return X_codedSize(5, HAS_CUSTOM_ATTRIBUTE) + X_codedSize(3, METHODDEF, 10) + b;
		case 0x0d: return X_codedSize(1, FIELD, PARAM) + b;
		case 0x0e: return 2 + X_codedSize(2, TYPEDEF, METHODDEF, 0x20) + b;
		case 0x0f: return 2 + 4 + X_tableIndexSize(TYPEDEF);
		case 0x10: return 4 + X_tableIndexSize(FIELD);
		case 0x11: return b;
		case 0x12: return X_tableIndexSize(TYPEDEF) + X_tableIndexSize(EVENT);
		case 0x13: return X_tableIndexSize(EVENT);
		case 0x14: return 2 + s + typeDefOrRef;
		case 0x15: return X_tableIndexSize(TYPEDEF) + X_tableIndexSize(PROPERTY);
		case 0x16: return X_tableIndexSize(PROPERTY);
		case 0x17: return 2 + s + b;
		default: return 0; // tables after Property are not read, so their size does not matter
		}
	}

	private int X_tableIndexSize(final int table) {
		return m_rows[table] < 0x10000 ? 2 : 4;
	}

	private int X_codedSize(final int tagBits, final int... tables) {
		int max = 0;
		for (final int t : tables) {
			max = Math.max(max, m_rows[t]);
		}
		// The tag takes tagBits bits, so 2 bytes suffice only while the largest table fits in the
		// rest: with 2 tag bits the limit is 16384 rows, and 20000 rows make it 4 bytes.
		return max < (1 << (16 - tagBits)) ? 2 : 4;
	}

	private int X_offset(final int rva, final int sectionTable, final int sections) throws IOException {
		for (int i = 0; i < sections; i++) {
			// Section headers are 40 bytes. Offset 12 holds the virtual address, and 20 holds the
			// file offset of the data. An RVA of 0x2050 in a section at 0x2000 whose data starts
			// at 0x200 maps to 0x250.
			final int s = sectionTable + 40 * i;
			final int virtualAddress = m_file.getInt(s + 12);
			final int size = Math.max(m_file.getInt(s + 8), m_file.getInt(s + 16));
			if (rva >= virtualAddress && rva < virtualAddress + size) {
				return rva - virtualAddress + m_file.getInt(s + 20);
			}
		}
		throw new IOException("Not a .NET assembly: address " + rva + " is in no section");
	}

	private int X_row(final int table, final int row) {
		// Row 3 of a table at offset 1000 with 14-byte rows starts at 1000 + 2 * 14 = 1028.
		return m_tableOffset[table] + (row - 1) * m_rowSize[table];
	}

	private int X_index(final int p, final int size) {
		return size == 2 ? m_file.getShort(p) & 0xffff : m_file.getInt(p);
	}

	private String X_string(final int index) {
		int end = m_strings + index;
		while (m_file.get(end) != 0) {
			end++;
		}
		final byte[] bytes = new byte[end - m_strings - index];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = m_file.get(m_strings + index + i);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** @return the offset of the blob's content, after its length */
	private int X_blobStart(final int index) {
		final int[] at = { m_blob + index };
		X_compressed(at);
		return at[0];
	}

	/** Reads a compressed unsigned integer at at[0], and moves at[0] past it. */
	private int X_compressed(final int[] at) {
		final int first = m_file.get(at[0]) & 0xff;
		if ((first & 0x80) == 0) {
			at[0] += 1;
			return first;
		}
		if ((first & 0xc0) == 0x80) {
			// Two bytes when the top bits are 10: 0x81 0x02 gives (0x01 << 8) | 0x02 = 258.
			final int v = ((first & 0x3f) << 8) | (m_file.get(at[0] + 1) & 0xff);
			at[0] += 2;
			return v;
		}
		// Otherwise four big-endian bytes, with the top three bits of the first byte masked off.
		final int v = ((first & 0x1f) << 24) | ((m_file.get(at[0] + 1) & 0xff) << 16) | ((m_file.get(at[0] + 2) & 0xff) << 8)
				| (m_file.get(at[0] + 3) & 0xff);
		at[0] += 4;
		return v;
	}
}
