/*
 * Holds the parts of a dotted IDoc schema name: a type followed by an optional extension, system
 * release and application release. decomposeName splits a string into these parts, and the Builder
 * can also set them or copy them from another IDocName. Unset parts are stored as null and shown
 * as "_" when formatted. getSchemaName always prints all four positions, getTrimmedName and
 * getTypeName leave out empty parts, and the getters return the stored values.
 */
package com.talnoro.sap.utils;

import com.talnoro.functionN.CollectionsFn;
import com.talnoro.functionN.Lists;
import com.talnoro.utils.StringUtils;
import com.google.common.base.Function;

import java.util.Arrays;

public class IDocName {

	public static class Builder {
		private String type;
		private String extension;
		private String systemRelease;
		private String applicationRelease;
		
		public Builder() {
		}
		
		public Builder(IDocName iDocName) {
			this.type = iDocName.type;
			this.extension = iDocName.extension;
			this.systemRelease = iDocName.systemRelease;
			this.applicationRelease = iDocName.applicationRelease;
		}
		
		/**
		 * parts[0] is always the type. Missing positions become null, and so do positions holding
		 * "_" or a blank string.
		 */
		private Builder(String[] parts){
			this.type = parts[0];
			this.extension = getPart(parts, 1);
			this.systemRelease = getPart(parts, 2);
			this.applicationRelease = getPart(parts, 3);
		}
		
		private String getPart(String[] parts, int index) {
			return parts.length > index ? factorPart(parts[index]) : null;
		}
		
		private String factorPart(String part) {
			// Maps the "_" placeholder that the format methods write back to null, so a formatted
			// name can be parsed again.
			return ("_".equals(part) || StringUtils.isBlankOrNull(part)) ? null : part;
		}

		public Builder setType(String type) {
			this.type = type;
			return this;
		}

		public Builder setExtension(String extension) {
			this.extension = extension;
			return this;
		}

		public Builder setSystemRelease(String systemRelease) {
			this.systemRelease = systemRelease;
			return this;
		}

		public Builder setApplicationRelease(String applicationRelease) {
			this.applicationRelease = applicationRelease;
			return this;
		}
		
		public IDocName build() {
			return new IDocName(this);
		}
	}
	
	public static IDocName decomposeName(String schemaName) {
		// The limit of 4 keeps any further dots inside the last part. For example, "T.X.1.2.3"
		// gives type "T", extension "X", system release "1" and application release "2.3". "T"
		// alone leaves the other three null.
		String[] parts = schemaName.split("\\.", 4);
		return new Builder(parts).build();
	}
	
	private IDocName(String name, String extension, String systemRelease, String applicationRelease){
		this.type = name;
		this.extension = extension;
		this.systemRelease = systemRelease;
		this.applicationRelease = applicationRelease;
	}
	
	private IDocName(Builder builder){
		this(builder.type, builder.extension, builder.systemRelease, builder.applicationRelease);
	}
	
	private final String type;
	private final String extension;
	private final String systemRelease;

	private final String applicationRelease;
	
	public String getSchemaName() {
		// Prints all four positions with "_" for each empty one. Type "T" with only the extension
		// "X" gives "T.X._._".
		return String.format("%1$s.%2$s.%3$s.%4$s", type, getFactoredPart(extension), getFactoredPart(systemRelease), getFactoredPart(applicationRelease));
	}

	public String getTrimmedName() {
		return type + Lists.foldRight(Arrays.asList(getFactoredPart(extension), getFactoredPart(systemRelease), getFactoredPart(applicationRelease)), "", new CollectionsFn.FoldFn<String, String>() {
			// The flag stays true only while every value the function has seen is "_". While it is
			// true the function returns "", and after that it puts "." and the value before the
			// accumulator.
			boolean empty = true;

			@Override
			public String apply(String value, String accumulator) {
				empty = empty && "_".equals(value);
				return empty ? "" : "." + value + accumulator;
			}
		});
	}
	
	public String getTypeName() {
		// Drops every "_" part, then appends each remaining part to the type with a dot. Type "T",
		// extension "X", no system release and application release "R" give "T.X.R".
		return Lists.foldLeft(Lists.filter(Arrays.asList(getFactoredPart(extension), getFactoredPart(systemRelease), getFactoredPart(applicationRelease)), new Function<String, Boolean>() {
			@Override
			public Boolean apply(String from) {
				return !"_".equals(from);
			}
		}), type, new CollectionsFn.FoldFn<String, String>() {
			@Override
			public String apply(String value, String accumulator) {
				return accumulator +"."+ value;
			}
		});
	}
	
	private String getFactoredPart(String part) {
		// Turns null or blank parts into the "_" placeholder. factorPart in the Builder turns them
		// back into null.
		return StringUtils.isBlankOrNull(part) ? "_" : part;
	}

	@Override
	public String toString() {
		return "IDocName [name=" + type + ", extension=" + extension + ", systemRelease=" + systemRelease + ", applicationRelease=" + applicationRelease + "]";
	}

	public String getType() {
		return type;
	}
	
	public String getExtension() {
		return extension;
	}
	
	public String getSystemRelease() {
		return systemRelease;
	}
	
	public String getApplicationRelease() {
		return applicationRelease;
	}


	
}
