package com.talnoro.a3.dotnetobject;

import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaTypePlugin;

/** Registers the schema type of .NET objects: the public types of an assembly and their members. */
public class DotNetObjectPlugin extends SchemaTypePlugin {

	public static final SchemaType DOTNET_SCHEMA_TYPE = new SchemaType("DotNetObject", ".NET Object");

	public static final SchemaTypeDescriptor DOTNET_SCHEMA_TYPE_DESCRIPTOR = new SchemaTypeDescriptor(".NET Object",
			"com/talnoro/a3/dotnetobject/dotnetobject.png", ".NET assemblies (.dll, .exe): one root for each public class",
			SchemaTypeDescriptor.SchemaCategory.Messaging);

	public DotNetObjectPlugin() {
		super(DOTNET_SCHEMA_TYPE, DOTNET_SCHEMA_TYPE_DESCRIPTOR, false);
	}
}
