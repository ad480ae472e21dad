/*
 * Holds the publish settings and project details shared by subclasses that build YAML, and derives
 * values from them. These include the full image name, port comments that name the stubs, a native
 * library path string and licensing server details. Most helpers read from the publish parameters.
 * Stub display names come from the supplied nameProvider, and the licensing lookups fall back to
 * JVM system properties.
 */
package com.talnoro.ghTester.stub.publish.k8s;

import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.publish.cloudfiles.CloudFilesPublishParameters;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public abstract class K8sBaseYamlDirector {
	private final CloudFilesPublishParameters publishParams;
	private final String projectName;
	private final String projectFilePath;
	private final Set<String> ldLibraryPath;
	private final int libsCopied;
	private final boolean isHcl;
	private final String environmentName;
	/**
	 * Maps a stub ID to the name used in comments.
	 */
	private final UnaryOperator<String> nameProvider;

	public K8sBaseYamlDirector(CloudFilesPublishParameters publishParams, String projectName, String projectFilePath,
			Set<String> ldLibraryPath, int libsCopied, boolean isHcl, String environmentName,
			UnaryOperator<String> nameProvider) {
		super();
		this.publishParams = publishParams;
		this.projectName = projectName;
		this.projectFilePath = projectFilePath;
		this.ldLibraryPath = ldLibraryPath;
		this.libsCopied = libsCopied;
		this.isHcl = isHcl;
		this.environmentName = environmentName;
		this.nameProvider = nameProvider;
	}

	public CloudFilesPublishParameters getPublishParams() {
		return publishParams;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getProjectFilePath() {
		return projectFilePath;
	}

	public Set<String> getLdLibraryPath() {
		return ldLibraryPath;
	}

	public int getLibsCopiedCount() {
		return libsCopied;
	}

	public boolean isHcl() {
		return isHcl;
	}

	public String getEnvironmentName() {
		return environmentName;
	}

	/**
	 * Chooses the image constant from the isHcl flag; getDockerImageFullName prefixes the result
	 * with the registry.
	 */
	protected String getDockerImage() {

		if (isHcl()) {
			return K8sConstants.HCL_DOCKER_IMAGE;
		}

		// by default return IBM images
		return K8sConstants.IBM_DOCKER_IMAGE;
	}

	protected String getDockerRegistry() {

		String dockerRegistry = getPublishParams().getDockerRegistry();

		// A blank or whitespace-only setting counts as unset, but a non-blank value is returned
		// untrimmed.
		if (dockerRegistry != null && !dockerRegistry.trim().isEmpty()) {
			return dockerRegistry;
		}

		return "my.docker.registry:5000";
	}

	protected String getStubsPortComment(Set<String> stubsId, int port) {

		// Names come in the set's iteration order. Exactly one stub selects the singular message;
		// any other count, including zero, selects the plural message with a comma-separated list.
		List<String> stubs = stubsId.stream().map(this::getStubName).collect(Collectors.toList());

		if (stubs.size() == 1) {
			// The port is passed as a string so MessageFormat does not format it as a number,
			// which would print 8080 as 8,080 in many locales.
			return MessageFormat.format(GHMessages.PublishToK8sJob_exposeComment, stubs.get(0),
					String.valueOf(port));
		} else {
			return MessageFormat.format(GHMessages.PublishToK8sJob_exposeCommentPlural, String.join(", ", stubs),
					String.valueOf(port));
		}
	}

	protected String getStubsNodePortComment(Set<String> stubsId, int port) {

		// Same singular and plural choice as getStubsPortComment, but with the messages for the
		// mapped node port.
		List<String> stubs = stubsId.stream().map(this::getStubName).collect(Collectors.toList());

		if (stubs.size() == 1) {
			return MessageFormat.format(GHMessages.PublishToK8sJob_mappedComment, stubs.get(0),
					String.valueOf(port));
		} else {
			return MessageFormat.format(GHMessages.PublishToK8sJob_mappedCommentPlural, String.join(", ", stubs),
					String.valueOf(port));
		}
	}

	/**
	 * For libraries a and b this gives '/it-vol/UserLibs/a:/it-vol/UserLibs/b', in set order; null
	 * and empty entries are skipped.
	 */
	protected String buildUserLibsNativeLibs() {
		if (ldLibraryPath.isEmpty()) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (String lib : ldLibraryPath) {
				if (StringUtils.isNotEmpty(lib)) {
					sb.append("/it-vol").append('/').append("UserLibs").append('/').append(lib)
							.append(':');
				}
			}
			// The length check keeps a set holding only empty entries from reading index -1; in
			// that case the result is ''.
			final int lastChar = sb.length() - 1;
			if (sb.length() > 0 && sb.charAt(lastChar) == ':') {
				sb.setLength(lastChar);
			}

			return sb.toString();
		}
	}

	protected String getIdentifier() {
		return getPublishParams().getIdentifier();
	}

	protected String getStubsListText() {
		// Joins stub IDs with ';' in the order getStubs returns them.
		return getPublishParams().getStubs().stream().map(AbstractEditableResource::getID)
				.collect(Collectors.joining(";"));
	}

	protected String getStubName(String stubId) {
		return this.nameProvider.apply(stubId);
	}

	protected String getHclLicenseServerId() {
		String licServerId = getPublishParams().getLicensingServerId();
		// Only null triggers the system property fallback; an empty string from the parameters is
		// kept and trimmed.
		if (licServerId == null) {
			licServerId = System.getProperty("HCL_ONETEST_LICENSING_ID");
		}

		// StringUtils.trim returns null for null, so callers get null when neither source is set.
		return StringUtils.trim(licServerId);
	}

	protected String getHclLicenseServer() {
		String licServer = getPublishParams().getLicensingServer();
		if (licServer == null) {
			licServer = System.getProperty("HCL_ONETEST_LICENSING_URL");
		}

		return StringUtils.trim(licServer);
	}

	protected String getIbmLicenseServer() {
		// No system property fallback here, unlike the two methods above.
		return StringUtils.trim(getPublishParams().getLicensingServer());
	}

	protected String getDockerImageFullName() {
		// With registry 'reg:5000' and image 'img' this gives 'reg:5000/img'.
		return new StringBuilder(getDockerRegistry()).append("/").append(getDockerImage()).toString();
	}
}
