/*
 * Collects nested Ant property elements and turns each into a JVM system-property argument of the
 * form -Dname=value, keeping the order in which they were added.
 */
package com.talnoro.ghTester.ant;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Property;

/*
 * Represents JVM system properties passed
 * into the runner for customisation of the product.
 */
public class AppProperties extends Task {
	private final List<Property> properties = new ArrayList<>();

	public void addProperty(Property property) {
		properties.add(property);
	}

	public List<String> jvmFormattedProperties() {
		List<String> formattedProperties = new ArrayList<>();
		for (Property property : properties) {
			// For example, name x and value 1 give -Dx=1, and a null value is appended as the text
			// null.
			formattedProperties.add(new StringBuilder("-D").append(property.getName()).append("=").append(property.getValue()).toString());
		}
		return formattedProperties;
	}
}
