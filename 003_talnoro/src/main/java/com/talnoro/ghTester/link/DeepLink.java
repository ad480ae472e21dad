/*
 * Turns a set of optional project, suite and application-item identifiers into a ghtester link
 * string, and parses such strings back. Callers assemble a link through the nested Builder, whose
 * build method is the only way to make an instance because the constructor is private. toURLString
 * joins the non-null fields as short-key pairs, Base64-encodes them and appends a checksum.
 * valueOf runs these steps in reverse: it checks the prefix, verifies and removes an optional
 * checksum, decodes the Base64 text, splits it into pairs and feeds them to a Builder. Links with
 * the older resourceexecution prefix and long parameter names are still read, but never written.
 */
package com.talnoro.ghTester.link;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.webserver.URLUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * 
 * This class leverages the GHTester deep linking capability to assemble a
 * linkURL or to explode an instance of this class into its raw components.
 * <p>
 * Here's the format of this linkURL:
 * <p>
 * <code>ghtester://link/?[Base64 of: key-1=value-1&key-2=value-2...&key-N=value-N]#[adler-32 checksum]</code><br>
 * <br>
 * where keys are enumerated below, the whole parameter string is Base64 encoded, and the final part is the checksum of everything that's gone before it.
 */

public class DeepLink {

	// short keys used in the encoded parameter string
	private enum Parameter {
		/**
		 * Each key is a single character so the encoded text stays short. valueOf looks fields up
		 * by these keys, so changing or reusing a key makes links already written read back with
		 * that field null or wrong.
		 */
		PROJECT_ID					("0"),
		PROJECT_NAME				("1"),
		SUITE_ID					("2"),
		SUITE_EXECUTION_ID			("3"),
		APPLICATION_ITEM_ID			("4"),
		APPLICATION_ITEM_TYPE		("5"),
		APPLICATION_ITEM_NAME		("6"),
		APPLICATION_ITEM_EXECUTION_ID("7"),
		ACTION_RESOURCE_ID			("8"),
		MESSAGE_PATH				("9"),
		/**
		 * Key 'a' follows the ten digit keys; toURLString writes its value unescaped, as true or
		 * false.
		 */
		MESSAGE_PATH_IS_HEADER	("a");

		/**
		 * Text placed before '=' in each encoded pair.
		 */
		public final String key;

		Parameter(String key) {
			this.key = key;
		}
	}

//	Constants other than the parameter names above.

	private static final String CHECKSUM_MARKER = "#";
	
	/**
	 * Only links with this prefix are written. The checksum is computed over this prefix together
	 * with the Base64 text, so the prefix is covered by it too.
	 */
	private static final String URL_PREFIX = "ghtester://link/?";
	/**
	 * Links with this prefix are still accepted by valueOf, which reads them with the long
	 * parameter names below and does not unescape their values.
	 */
	private static final String OLD_URL_PREFIX = "ghtester://resourceexecution/?";
	
	/**
	 * Full parameter names of the older format. It has eight fields, so action resource id,
	 * message path and the header flag stay null for such links.
	 */
	private static final String OLD_PROJECT_ID_PARAMETER_NAME			= "projectId";
	private static final String OLD_PROJECT_NAME_PARAMETER_NAME			= "projectName";
	private static final String OLD_SUITE_ID_PARAMETER_NAME				= "suiteId";
	private static final String OLD_SUITE_EXECUTION_ID_PARAMETER_NAME	= "suiteExecutionId";
	private static final String OLD_APPLICATION_ITEM_ID_PARAMETER_NAME			= "applicationItemId";
	private static final String OLD_APPLICATION_ITEM_TYPE_PARAMETER_NAME		= "applicationItemType";
	private static final String OLD_APPLICATION_ITEM_NAME_PARAMETER_NAME		= "applicationItemName";
	private static final String OLD_APPLICATION_ITEM_EXECUTION_ID_PARAMETER_NAME	= "applicationItemExecutionId";
	

	//	Builder for DeepLink instances, setting only the fields that are needed.

	public static class Builder {

		/**
		 * Mirrors the fields of DeepLink; any field left unset stays null and is left out of the
		 * link text.
		 */
		private String projectId;
		private String projectName;
		private String suiteId;
		private String suiteExecutionId;
		private String applicationItemId;
		private String applicationItemType;
		private String applicationItemName;
		private String applicationItemExecutionId;
		private String actionResourceId;
		private String messagePath;
		private Boolean messagePathInHeader;

		/**
		 * projectId is the one value asked for up front, but null is accepted and simply leaves it
		 * out of the link.
		 */
		public Builder(String projectId) {
			this.projectId = projectId;
		}
		
		/**
		 * Copies all eleven fields through the getters, so a caller can take an existing link,
		 * change a few values and build a new one without touching the original.
		 */
		public Builder(DeepLink toCopy) {
			projectId = toCopy.getProjectId();
			projectName = toCopy.getProjectName();
			suiteId = toCopy.getSuiteId();
			suiteExecutionId = toCopy.getSuiteExecutionId();
			applicationItemId = toCopy.getApplicationItemId();
			applicationItemType = toCopy.getApplicationItemType();
			applicationItemName = toCopy.getApplicationItemName();
			applicationItemExecutionId = toCopy.getApplicationItemExecutionId();
			actionResourceId = toCopy.getActionResourceId();
			messagePath = toCopy.getMessagePath();
			messagePathInHeader = toCopy.getMessagePathInHeader();
		}
	
		/**
		 * Each setter returns the same Builder so calls can be chained; a later call for the same
		 * field replaces the earlier value.
		 */
		public Builder projectId           (String projectId)           {this.projectId = projectId;           return this;}
		public Builder projectName         (String projectName)         {this.projectName = projectName;       return this;}
		public Builder suiteId             (String suiteId)           {this.suiteId = suiteId;           return this;}
		public Builder suiteExecutionId    (String suiteExecutionId)    {this.suiteExecutionId = suiteExecutionId;   return this;}
		public Builder applicationItemId       (String applicationItemId)     {this.applicationItemId = applicationItemId;  return this;}
		public Builder applicationItemType     (String applicationItemType) {this.applicationItemType = applicationItemType;  return this;}
		public Builder applicationItemName     (String applicationItemName)    {this.applicationItemName = applicationItemName;   return this;}
		public Builder applicationItemExecutionId		(String applicationItemExecutionId) {this.applicationItemExecutionId = applicationItemExecutionId; return this;}
		public Builder actionResourceId(String actionResourceId) {
			this.actionResourceId = actionResourceId;
			return this;
		}
		public Builder messagePath(String messagePath) {
			this.messagePath = messagePath;
			return this;
		}
		public Builder messagePathInHeader(Boolean messagePathInHeader) {
			this.messagePathInHeader= messagePathInHeader;
			return this;
		}
		
		/**
		 * Assigns the private fields directly, which a nested class may do. DeepLink has no
		 * setters, so the returned link cannot be changed through its public methods, and later
		 * Builder calls do not affect it.
		 */
		public DeepLink build() {
			DeepLink deepLink = new DeepLink(projectId);
			deepLink.projectName = projectName;
			deepLink.suiteId = suiteId;
			deepLink.suiteExecutionId = suiteExecutionId;
			deepLink.applicationItemId = applicationItemId;
			deepLink.applicationItemType = applicationItemType;
			deepLink.applicationItemName = applicationItemName;
			deepLink.applicationItemExecutionId = applicationItemExecutionId;
			deepLink.actionResourceId = actionResourceId;
			deepLink.messagePath = messagePath;
			deepLink.messagePathInHeader  = messagePathInHeader;
			return deepLink;
		}
	}

	private String projectId;
	private String projectName;
	private String suiteId;
	private String suiteExecutionId;
	private String applicationItemId;
	private String applicationItemType;
	private String applicationItemName;
	private String applicationItemExecutionId;
	private String actionResourceId;
	private String messagePath;
	private Boolean messagePathInHeader;

	/**
	 * Private, so instances come only from Builder.build.
	 */
	private DeepLink(String projectId) {
		this.projectId = projectId;
	}
	
	/**
	 * Any getter returns null when its field was never set or was missing from a parsed link.
	 */
	public String getProjectId() { return projectId; }
	public String getProjectName() { return projectName; }
	public String getSuiteId() { return suiteId; }
	public String getSuiteExecutionId() { return suiteExecutionId; }
	public String getApplicationItemId() { return applicationItemId; }
	public String getApplicationItemType() {return  applicationItemType; }
	public String getApplicationItemName() { return applicationItemName; }
	public String getApplicationItemExecutionId() {return applicationItemExecutionId;}
	public String getActionResourceId() { return actionResourceId; }
	public String getMessagePath() { return messagePath; }
	public Boolean getMessagePathInHeader() { return messagePathInHeader; }


	// operate on encodedLinkURLs
	
	public static DeepLink valueOf(String encodedLinkURL) throws ParseException {
		// Blank input is rejected first, so the later prefix check never sees null. Trimming is
		// used only for this test, so leading spaces still make the prefix check fail.
		if (encodedLinkURL == null || encodedLinkURL.trim().isEmpty()) {
			throw new ParseException(GHMessages.DeepLink_unableToParse1 + encodedLinkURL, 0);
		}
		
		if (!looksLikeGHTesterDeepLink(encodedLinkURL)) {
			throw new ParseException(GHMessages.DeepLink_unableToParse2 + encodedLinkURL, 0);
		}
		
		// The checksum must be removed before the Base64 text is cut out, or the '#' and its
		// digits would be decoded along with it. A link without '#' passes here with no check at
		// all.
		String withoutChecksum = validateAndStripChecksumFrom(encodedLinkURL);
		// Input that is not in the new format reaches the else branch, which assumes the old
		// prefix because looksLikeGHTesterDeepLink already let it through.
		if (withoutChecksum.startsWith(URL_PREFIX)) {
			String base64Params = withoutChecksum.substring(URL_PREFIX.length());
			String decodedParams = decodeString(base64Params);
			Map<String, String> p = URLUtils.parseURLParameters(decodedParams);
			// Values are unescaped only after splitting, so an escaped '&' does not break a pair.
			// For example, a project name R&D travels as 1=R%26D, is split off as R%26D, and only
			// then becomes R&D again.
			p.replaceAll((key, value) -> unescapeValue(value));
			
			// A key missing from the text gives null for its field. The flag becomes true only for
			// the text true, in any letter case.
			return
				new Builder(p.get(Parameter.PROJECT_ID.key))
					.projectName           (p.get(Parameter.PROJECT_NAME.key))
					.suiteId     (p.get(Parameter.SUITE_ID.key))
					.suiteExecutionId(p.get(Parameter.SUITE_EXECUTION_ID.key))
					.applicationItemId        (p.get(Parameter.APPLICATION_ITEM_ID.key))
					.applicationItemType	(p.get(Parameter.APPLICATION_ITEM_TYPE.key))
					.applicationItemName        (p.get(Parameter.APPLICATION_ITEM_NAME.key))
					.applicationItemExecutionId(p.get(Parameter.APPLICATION_ITEM_EXECUTION_ID.key))
					.actionResourceId(p.get(Parameter.ACTION_RESOURCE_ID.key))
					.messagePath(p.get(Parameter.MESSAGE_PATH.key))
					.messagePathInHeader(toBooleanConservingNull(p.get(Parameter.MESSAGE_PATH_IS_HEADER.key)))
					.build();
		} else {
			// Old-format values are not unescaped, so any %26 in them stays as written.
			String base64Params = withoutChecksum.substring(OLD_URL_PREFIX.length());
			String decodedParams = decodeString(base64Params);
			Map<String, String> p = URLUtils.parseURLParameters(decodedParams);
			
			return
					new Builder(p.get(OLD_PROJECT_ID_PARAMETER_NAME))
						.projectName           (p.get(OLD_PROJECT_NAME_PARAMETER_NAME))
						.suiteId     (p.get(OLD_SUITE_ID_PARAMETER_NAME))
						.suiteExecutionId(p.get(OLD_SUITE_EXECUTION_ID_PARAMETER_NAME))
						.applicationItemId        (p.get(OLD_APPLICATION_ITEM_ID_PARAMETER_NAME))
						.applicationItemType	(p.get(OLD_APPLICATION_ITEM_TYPE_PARAMETER_NAME))
						.applicationItemName        (p.get(OLD_APPLICATION_ITEM_NAME_PARAMETER_NAME))
						.applicationItemExecutionId(p.get(OLD_APPLICATION_ITEM_EXECUTION_ID_PARAMETER_NAME))
						.build();
		}
	}


	/**
	 * Writes only non-null fields, as key=value pairs joined by '&', with '%' and '&' in the
	 * values escaped as %25 and %26. The field order differs from the enum order, but parsing
	 * looks fields up by key, so the order does not matter. The Base64 text is followed by '#' and the Adler-32 of the
	 * prefix plus the Base64 text.
	 */
	public String toURLString() {
		// Each block below adds '&' only after something has been written, so the text never
		// starts with a separator, whichever fields are null.
		StringBuilder unencoded = new StringBuilder();
		boolean firstParam = true;
		if (projectId != null) {
			if (!firstParam) unencoded.append("&");
			unencoded.append(Parameter.PROJECT_ID.key + "=");
			unencoded.append(escapeValue(projectId));
			firstParam = false;
		}
		if (projectName != null) {
			if (!firstParam) unencoded.append("&");
			unencoded.append(Parameter.PROJECT_NAME.key + "=");
			unencoded.append(escapeValue(projectName));
			firstParam = false;
		}
		if (suiteId != null) {
			if (!firstParam) unencoded.append("&");
			unencoded.append(Parameter.SUITE_ID.key + "=");
			unencoded.append(escapeValue(suiteId));
			firstParam = false;
		}
		if (suiteExecutionId != null) {
			if (!firstParam) unencoded.append("&");
			unencoded.append(Parameter.SUITE_EXECUTION_ID.key + "=");
			unencoded.append(escapeValue(suiteExecutionId));
			firstParam = false;
		}
		if (applicationItemId!= null) {
			if (!firstParam) unencoded.append("&");
			unencoded.append(Parameter.APPLICATION_ITEM_ID.key + "=");
			unencoded.append(escapeValue(applicationItemId));
			firstParam = false;
		}
		if (applicationItemType != null) {
			if (!firstParam) unencoded.append("&");
			unencoded.append(Parameter.APPLICATION_ITEM_TYPE.key + "=");
			unencoded.append(escapeValue(applicationItemType));
			firstParam = false;
		}
		if (applicationItemName != null) {
			if (!firstParam) unencoded.append("&");
			unencoded.append(Parameter.APPLICATION_ITEM_NAME.key + "=");
			unencoded.append(escapeValue(applicationItemName));
			firstParam = false;
		}
		if (applicationItemExecutionId != null) {
			if (!firstParam) unencoded.append("&");
			unencoded.append(Parameter.APPLICATION_ITEM_EXECUTION_ID.key + "=");
			unencoded.append(escapeValue(applicationItemExecutionId));
			firstParam = false;
		}
		if (messagePath != null) {
			if (!firstParam) unencoded.append("&");
			unencoded.append(Parameter.MESSAGE_PATH.key + "=");
			unencoded.append(escapeValue(messagePath));
			firstParam = false;
		}
		// The flag goes in as true or false without escaping, since neither text holds '%' or '&';
		// toBooleanConservingNull reads it back.
		if (messagePathInHeader != null) {
			if (!firstParam) unencoded.append("&");
			unencoded.append(Parameter.MESSAGE_PATH_IS_HEADER.key + "=");
			unencoded.append(messagePathInHeader);
			firstParam = false;
		}
		if (actionResourceId != null) {
			if (!firstParam) unencoded.append("&");
			unencoded.append(Parameter.ACTION_RESOURCE_ID.key + "=");
			unencoded.append(escapeValue(actionResourceId));
			firstParam = false;
		}
		
		// With every field null, the parameter text is empty and so is its Base64 form, so the
		// result is just the prefix, the marker and the checksum of the prefix.
		String encoded = DeepLink.URL_PREFIX + DeepLink.encodeString(unencoded.toString());
		long checksum;
		// If the checksum cannot be computed, the link is returned without one; valueOf still
		// accepts it, because parsing treats the checksum as optional.
		try {
			checksum = DeepLink.generateChecksum(encoded);
			encoded += DeepLink.CHECKSUM_MARKER + checksum;
		} catch (IOException e) { }
		
		return encoded;
	}
	
	
	// low-level stuff
	
	
	private static Boolean toBooleanConservingNull(String s)   {
		// null stays null, so an absent flag can be told apart from false. Any text other than
		// true, in any case, becomes false; for example, yes gives false.
		if (s == null) return null;
		return Boolean.parseBoolean(s);
	}
	
	/**
	 * Only '%' and '&' are escaped, so a value keeps its '&' when read back, and a link written
	 * before reads the same unless one of its values held "%25" or "%26".
	 */
	private static String escapeValue(String value) {
		// '%' must be replaced first. R&D becomes R%26D this way, whereas replacing '&' first
		// would give R%2526D once the new '%' was escaped as well.
		return value.replace("%", "%25").replace("&", "%26");
	}

	private static String unescapeValue(String value) {
		// Runs in the reverse order of escapeValue, handling %26 before %25. A stored literal %26,
		// escaped as %2526, therefore becomes %26 again instead of '&'.
		return value.replace("%26", "&").replace("%25", "%");
	}
	
	private static String encodeString(String clear) {
		// Encoding and decoding both use the platform default charset for the text-to-byte step.
		// Base64 output holds no '#', so the checksum marker cannot appear inside it.
		return new String(Base64.encodeBase64(clear.getBytes()));
	}
	
	private static String decodeString(String encoded) {
		return new String(Base64.decodeBase64(encoded.getBytes()));
	}

	/**
	 * Only the prefix is checked, not the rest of the text. The argument must not be null, since
	 * startsWith is called on it directly; valueOf makes sure of this.
	 */
	public static boolean looksLikeGHTesterDeepLink(String encodedLinkURL) {
		if (encodedLinkURL.startsWith(URL_PREFIX) || encodedLinkURL.startsWith(OLD_URL_PREFIX)) {
			return true;
		}
		return false;
	}


	/**
	 * Returns the input unchanged when it has no '#'. Otherwise it returns the part before the
	 * first '#', after checking that the digits following it match the Adler-32 of that part.
	 */
	private static String validateAndStripChecksumFrom(String encodedLinkURL) throws ParseException {
		String toReturn = encodedLinkURL;

		if (aChecksumIsPresentIn(toReturn)) {
			try {
				long checksum = retrieveChecksumFrom(toReturn);
				toReturn = stripChecksumFrom(toReturn);
				if (checksumInvalid(toReturn, checksum)) {
					throw new ParseException(GHMessages.DeepLink_checksumValidation + toReturn, 0);
				}
			} catch (NumberFormatException nfe) {
				// Non-numeric text after the marker ends up here. The message quotes the whole
				// input because the strip step has not run yet.
				throw new ParseException(GHMessages.DeepLink_unableToExtractChecksum + toReturn, 0);
			}
		}
		
		return toReturn;
	}

	private static boolean aChecksumIsPresentIn(String encodedString) {
		if (encodedString.indexOf(CHECKSUM_MARKER) > -1) {
			return true;
		}
		return false;
	}
	
	private static String stripChecksumFrom(String encodedString) {
		// Uses the first '#'. Neither the prefix nor Base64 text contains one, so that is the
		// marker written by toURLString.
		return encodedString.substring(0, encodedString.indexOf(CHECKSUM_MARKER));
	}
	
	private static long retrieveChecksumFrom(String encodedString) {
		// Everything after the first '#' must be a decimal number; for example, #12345 gives
		// 12345. An empty or non-numeric tail throws NumberFormatException, which the caller turns
		// into a ParseException.
		String checksumAndMarker = encodedString.substring(encodedString.indexOf(CHECKSUM_MARKER));
		
		return Long.parseLong(checksumAndMarker.substring(CHECKSUM_MARKER.length()));
	}

	private static long generateChecksum(String input) throws IOException {
		// Adler-32 is a 32-bit unsigned value, so the long returned lies between 0 and 4294967295
		// and is written in decimal after the marker.
		byte[] buffer = input.getBytes();
		ByteArrayInputStream baos = new ByteArrayInputStream(buffer);
		
		CheckedInputStream cis = new CheckedInputStream(baos, new Adler32());
        // A ByteArrayInputStream hands over all its bytes in one read when the buffer is as long
        // as the data, so this single call feeds every byte to the checksum. For empty data the
        // read returns -1, and the checksum keeps Adler-32's start value of 1.
        byte[] b = new byte[buffer.length];
        cis.read(b);
        
        return cis.getChecksum().getValue();
	}

	private static boolean checksumInvalid(String input, long suppliedChecksum) {
		try {
			// Compares the value written after '#' with one computed afresh over the text before
			// it; a mismatch makes validateAndStripChecksumFrom throw.
			if (suppliedChecksum != generateChecksum(input)) return true;
		} catch (IOException e) {
			// a checksum that cannot be computed is not reported as invalid
		}
		
		return false;
	}

	/**
	 * Combines all eleven fields, with null counting as 0, through the usual multiply-by-31 steps.
	 * These are the same fields equals compares, so equal links hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((actionResourceId == null) ? 0 : actionResourceId.hashCode());
		result = prime
				* result
				+ ((applicationItemExecutionId == null) ? 0
						: applicationItemExecutionId.hashCode());
		result = prime
				* result
				+ ((applicationItemId == null) ? 0 : applicationItemId
						.hashCode());
		result = prime
				* result
				+ ((applicationItemName == null) ? 0 : applicationItemName
						.hashCode());
		result = prime
				* result
				+ ((applicationItemType == null) ? 0 : applicationItemType
						.hashCode());
		result = prime * result
				+ ((messagePath == null) ? 0 : messagePath.hashCode());
		result = prime
				* result
				+ ((messagePathInHeader == null) ? 0 : messagePathInHeader
						.hashCode());
		result = prime * result
				+ ((projectId == null) ? 0 : projectId.hashCode());
		result = prime * result
				+ ((projectName == null) ? 0 : projectName.hashCode());
		result = prime
				* result
				+ ((suiteExecutionId == null) ? 0 : suiteExecutionId.hashCode());
		result = prime * result
				+ ((suiteId == null) ? 0 : suiteId.hashCode());
		return result;
	}

	/**
	 * Compares the same eleven fields as hashCode. Two nulls count as equal, and a null is never
	 * equal to a set value.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeepLink other = (DeepLink) obj;
		if (actionResourceId == null) {
			if (other.actionResourceId != null)
				return false;
		} else if (!actionResourceId.equals(other.actionResourceId))
			return false;
		if (applicationItemExecutionId == null) {
			if (other.applicationItemExecutionId != null)
				return false;
		} else if (!applicationItemExecutionId
				.equals(other.applicationItemExecutionId))
			return false;
		if (applicationItemId == null) {
			if (other.applicationItemId != null)
				return false;
		} else if (!applicationItemId.equals(other.applicationItemId))
			return false;
		if (applicationItemName == null) {
			if (other.applicationItemName != null)
				return false;
		} else if (!applicationItemName.equals(other.applicationItemName))
			return false;
		if (applicationItemType == null) {
			if (other.applicationItemType != null)
				return false;
		} else if (!applicationItemType.equals(other.applicationItemType))
			return false;
		if (messagePath == null) {
			if (other.messagePath != null)
				return false;
		} else if (!messagePath.equals(other.messagePath))
			return false;
		if (messagePathInHeader == null) {
			if (other.messagePathInHeader != null)
				return false;
		} else if (!messagePathInHeader.equals(other.messagePathInHeader))
			return false;
		if (projectId == null) {
			if (other.projectId != null)
				return false;
		} else if (!projectId.equals(other.projectId))
			return false;
		if (projectName == null) {
			if (other.projectName != null)
				return false;
		} else if (!projectName.equals(other.projectName))
			return false;
		if (suiteExecutionId == null) {
			if (other.suiteExecutionId != null)
				return false;
		} else if (!suiteExecutionId.equals(other.suiteExecutionId))
			return false;
		if (suiteId == null) {
			if (other.suiteId != null)
				return false;
		} else if (!suiteId.equals(other.suiteId))
			return false;
		return true;
	}
	
	

	/**
	 * Lists every field, showing unset ones as null. This is not the link text; toURLString
	 * produces that.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DeepLink [projectId=");
		builder.append(projectId);
		builder.append(", projectName=");
		builder.append(projectName);
		builder.append(", suiteId=");
		builder.append(suiteId);
		builder.append(", suiteExecutionId=");
		builder.append(suiteExecutionId);
		builder.append(", applicationItemId=");
		builder.append(applicationItemId);
		builder.append(", applicationItemType=");
		builder.append(applicationItemType);
		builder.append(", applicationItemName=");
		builder.append(applicationItemName);
		builder.append(", applicationItemExecutionId=");
		builder.append(applicationItemExecutionId);
		builder.append(", actionResourceId=");
		builder.append(actionResourceId);
		builder.append(", messagePath=");
		builder.append(messagePath);
		builder.append(", messagePathInHeader=");
		builder.append(messagePathInHeader);
		builder.append("]");
		return builder.toString();
	}
	
	
	

}
