package com.talnoro.ghTester.architectureschool.extensions;

import com.talnoro.lang.Provider;

import java.net.URL;
import java.util.Arrays;

/**
 * Standard implementation for ArchitectureSchoolDiagrammingItem, which
 * represents a resource that can be used in the Architecture School
 * diagramming component, operated on by the domain model. These items
 * are loaded through extensions.
 * 
 */
public class DefaultArchitectureSchoolDiagrammingItem implements ArchitectureSchoolDiagrammingItem {
	
	private final String type;
	private final String[] tags;
	private final Provider<URL> iconURL;
	private final boolean excludeFromLogical;
	
	/**
	 * Construct a resource type wrapper from the given parameters
	 * 
	 * @param type
	 *            - ID / activator name of the resource which this icon will be associated with
	 * @param iconURL
	 *            - Provider of the URL of the associated icon
	 * @param tags
	 *            - The list of tags applied to this icon / resource type
	 * @param excludeFromLogical
	 *            - Whether this resource type is excluded from the logical view
	 * 
	 */
	public DefaultArchitectureSchoolDiagrammingItem(String type, Provider<URL> iconURL, String[] tags, boolean excludeFromLogical) {
		// tags must not be null, because the copy reads its length; its elements may be null.
		this.type = type;
		this.iconURL = iconURL;
		
		// Keep a private copy of the given array to ensure that
		// the whole object remains immutable
		this.tags = Arrays.copyOf(tags, tags.length);
		
		this.excludeFromLogical = excludeFromLogical;
	}

	/**
	 * This method returns the resource type / activator id that can operate
	 * on this icon object.
	 * 
	 */
	@Override
	public String getType() {
		return type;
	}

	/**
	 * This method returns the array of tags assigned to this icon. This method
	 * never returns null; if there are no tags for this icon, it will return
	 * an empty array.
	 * 
	 */
	@Override
	public String[] getTags() {
		// Returns the internal copy itself, so every call yields the same array.
		return tags;
	}

	/**
	 * This method returns a handle to the associated icon resource referenced
	 * by this item, as given by the icon provider. It may return null if no
	 * icon is available.
	 * 
	 */
	@Override
	public URL getIconURL() {
		// Delegates on each call, so the result depends on the provider; for static registry items
		// the resource is looked up anew each time.
		return iconURL.get();
	}

	@Override
	public boolean isExcludedFromLogical() {
		return excludeFromLogical;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Type: " + type);
		builder.append(", Icon: ");
		// Calls the provider, so building this string may look up the icon resource.
		URL iconUrl = getIconURL();
		builder.append(iconUrl == null ? "<null>" : iconUrl.toExternalForm());
		builder.append(", Exclude from logical: " + excludeFromLogical);
		// Each tag follows a comma, e.g. tags {a, b} end the text with ", a, b"; with no tags
		// nothing follows the exclude flag.
		for(String tag : getTags()) {
			builder.append(", ");
			builder.append(tag);
		}
		return builder.toString();
	}
}
