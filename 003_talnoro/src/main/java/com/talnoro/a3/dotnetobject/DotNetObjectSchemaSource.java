/*
 * Builds a schema from an assembly file. The whole file is read into memory, DotNetAssemblyReader
 * lists its public types, and each type becomes a definition and a root, both with the type's full
 * name as ID. X_field turns each member's .NET type name into a reference to another definition or
 * to a scalar that is created on first use.
 */
package com.talnoro.a3.dotnetobject;

import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.URISchemaSource;
import com.talnoro.type.NativeTypes;

import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The schema of the public classes of a .NET assembly: one root and one definition for each, keyed
 * by the type's full name, with a field for each public instance field and property. Members of
 * simple types (numbers, strings, dates...) become scalars; members of the assembly's own types
 * refer to their definitions, and arrays repeat.
 */
public class DotNetObjectSchemaSource extends URISchemaSource {

	/** The extensions of the files that hold .NET object schemas. */
	public static final Collection<String> EXTENSIONS = Collections.unmodifiableList(Arrays.asList("dll", "exe"));

	/**
	 * Keys are .NET names as the reader spells them. Unsigned types go to the next wider signed
	 * type (System.UInt16 to INT), while System.UInt64 stays LONG and System.Decimal becomes
	 * DOUBLE.
	 */
	private static final Map<String, NativeTypes> SIMPLE_TYPES = new HashMap<>();

	static {
		SIMPLE_TYPES.put("System.Boolean", NativeTypes.BOOLEAN);
		SIMPLE_TYPES.put("System.Char", NativeTypes.CHAR);
		SIMPLE_TYPES.put("System.SByte", NativeTypes.BYTE);
		SIMPLE_TYPES.put("System.Byte", NativeTypes.SHORT);
		SIMPLE_TYPES.put("System.Int16", NativeTypes.SHORT);
		SIMPLE_TYPES.put("System.UInt16", NativeTypes.INT);
		SIMPLE_TYPES.put("System.Int32", NativeTypes.INT);
		SIMPLE_TYPES.put("System.UInt32", NativeTypes.LONG);
		SIMPLE_TYPES.put("System.Int64", NativeTypes.LONG);
		SIMPLE_TYPES.put("System.UInt64", NativeTypes.LONG);
		SIMPLE_TYPES.put("System.Single", NativeTypes.FLOAT);
		SIMPLE_TYPES.put("System.Double", NativeTypes.DOUBLE);
		SIMPLE_TYPES.put("System.Decimal", NativeTypes.DOUBLE);
		SIMPLE_TYPES.put("System.String", NativeTypes.STRING);
		SIMPLE_TYPES.put("System.Guid", NativeTypes.STRING);
		SIMPLE_TYPES.put("System.DateTime", NativeTypes.DATETIME);
		SIMPLE_TYPES.put("System.TimeSpan", NativeTypes.STRING);
		// Kept whole, so a byte array is one scalar field rather than repeated bytes.
		SIMPLE_TYPES.put("System.Byte[]", NativeTypes.BYTE_ARRAY);
		SIMPLE_TYPES.put("System.Object", NativeTypes.OBJECT);
	}

	public DotNetObjectSchemaSource(final Config config, final IdentityProvider identityProvider) {
		super(config, identityProvider, DotNetObjectPlugin.DOTNET_SCHEMA_TYPE);
	}

	@Override
	protected void build(final Schema schema, final URI uri, final SchemaWarningHandler warningHandler) throws Exception {
		final byte[] assembly;
		try (InputStream in = uri.toURL().openStream()) {
			assembly = in.readAllBytes();
		}
		final List<DotNetAssemblyReader.TypeInfo> types = new DotNetAssemblyReader(assembly).read();
		// All full names are collected before any definition is built, so a member can refer to a
		// type listed later.
		final Set<String> defined = new HashSet<>();
		for (final DotNetAssemblyReader.TypeInfo type : types) {
			defined.add(type.fullName());
		}
		for (final DotNetAssemblyReader.TypeInfo type : types) {
			final Definition definition = SchemaElementFactory.createDefinition();
			definition.setID(type.fullName());
			definition.setName(type.name);
			definition.setNameFixed(true);
			definition.setMetaType(type.fullName());
			definition.setMinChild(0);
			definition.setMaxChild(-1);
			for (final Map.Entry<String, String> member : type.members.entrySet()) {
				definition.addChild(X_field(schema, member.getKey(), member.getValue(), defined));
			}
			schema.getDefinitions().addChild(definition);
			// The root's ID equals its definition's ID, the type's full name.
			final Root root = SchemaElementFactory.createRoot(type.fullName());
			root.setName(type.name);
			root.setMetaType(type.fullName());
			schema.getRoots().addChild(root);
		}
	}

	private static AssocDef X_field(final Schema schema, final String name, final String typeName, final Set<String> defined) {
		final AssocDef ad = SchemaElementFactory.createAssocDef();
		String element = typeName;
		int maxOccurs = 1;
		// Only names outside SIMPLE_TYPES lose their "[]" and repeat; System.Byte[] is found in
		// the map and stays a single field.
		if (!SIMPLE_TYPES.containsKey(typeName) && typeName.endsWith("[]")) {
			element = typeName.substring(0, typeName.length() - 2);
			maxOccurs = -1;
		}
		final String id;
		if (defined.contains(element)) {
			id = element;
		} else {
			final NativeTypes simple = SIMPLE_TYPES.get(element);
			id = "#" + (simple == null ? NativeTypes.STRING : simple).getName();
			// Each scalar is added once, however many fields use it.
			if (!schema.getScalars().containsScalar(id)) {
				schema.getScalars().addChild(SchemaElementFactory.createScalar(id, id));
			}
		}
		ad.setID(id);
		ad.setIDFixed(true);
		ad.setName(name);
		ad.setNameFixed(true);
		// The meta type keeps the full .NET name, with any "[]", even when the ID is a scalar.
		ad.setMetaType(typeName);
		ad.setMinOccurs(0);
		ad.setMaxOccurs(maxOccurs);
		return ad;
	}
}
