package com.talnoro.a3.javaobject;

import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaTypePlugin;

/** Registers the schema type of Java objects: the classes of a jar and their bean properties. */
public class JavaObjectPlugin extends SchemaTypePlugin {

	public static final SchemaType JAVA_SCHEMA_TYPE = new SchemaType("JavaObject", "Java Object");

	public static final SchemaTypeDescriptor JAVA_SCHEMA_TYPE_DESCRIPTOR = new SchemaTypeDescriptor("Java Object",
			"com/talnoro/a3/javaobject/javaobject.png", "Java classes (.jar): one root for each public class",
			SchemaTypeDescriptor.SchemaCategory.Messaging);

	public JavaObjectPlugin() {
		super(JAVA_SCHEMA_TYPE, JAVA_SCHEMA_TYPE_DESCRIPTOR, false);
	}
}
