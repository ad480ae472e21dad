package com.hcl.test.datasets.client;

/** Where the server of data sets is: host, port, scheme, path prefix, project and offline token. */
public final class DSRestClientConfig {

	/** Builds a configuration; host, endpoint prefix, project and token are required. */
	public static final class DSRestClientConfigBuilder {
		private boolean onetestServer;
		private String host;
		private int port = -1;
		private boolean secure;
		private String endpointPrefix;
		private String projectId;
		private String token;

		public DSRestClientConfigBuilder withIsOnetestServer(boolean onetestServer) {
			this.onetestServer = onetestServer;
			return this;
		}

		public DSRestClientConfigBuilder withHost(String host) {
			this.host = host;
			return this;
		}

		public DSRestClientConfigBuilder withPort(int port) {
			this.port = port;
			return this;
		}

		public DSRestClientConfigBuilder withIsSecure(boolean secure) {
			this.secure = secure;
			return this;
		}

		/** @param endpointPrefix the path the projects are under, such as {@code /rest/projects/} */
		public DSRestClientConfigBuilder withEndpointPrefix(String endpointPrefix) {
			this.endpointPrefix = endpointPrefix;
			return this;
		}

		public DSRestClientConfigBuilder withProjectId(String projectId) {
			this.projectId = projectId;
			return this;
		}

		public DSRestClientConfigBuilder withToken(String token) {
			this.token = token;
			return this;
		}

		public DSRestClientConfig build() {
			if (host == null || endpointPrefix == null || projectId == null || token == null) {
				throw new IllegalStateException("host, endpoint prefix, project and token are required");
			}
			return new DSRestClientConfig(this);
		}
	}

	private final boolean onetestServer;
	private final String root;
	private final String projectUrl;
	private final String token;

	private DSRestClientConfig(DSRestClientConfigBuilder b) {
		this.onetestServer = b.onetestServer;
		this.root = (b.secure ? "https://" : "http://") + b.host + (b.port == -1 ? "" : ":" + b.port) + "/";
		final String prefix = b.endpointPrefix.startsWith("/") ? b.endpointPrefix.substring(1) : b.endpointPrefix;
		this.projectUrl = root + prefix + (prefix.endsWith("/") ? "" : "/") + b.projectId + "/";
		this.token = b.token;
	}

	/** @return whether the offline token is exchanged for an access token at the server ({@code rest/tokens/}) */
	public boolean isOnetestServer() {
		return onetestServer;
	}

	/** @return {@code scheme://host[:port]/} */
	public String getRoot() {
		return root;
	}

	/** @return the address of the project, ending with "/" */
	public String getProjectUrl() {
		return projectUrl;
	}

	public String getToken() {
		return token;
	}
}
