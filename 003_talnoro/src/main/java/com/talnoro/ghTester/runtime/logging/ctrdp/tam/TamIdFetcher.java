/*
 * Resolves an application item's ID to the matching asset ID on the Automation Server and caches
 * each resolved answer by item ID. All callers share one instance from getInstance, and initialize
 * must set the project before getAssetId is called, since the base URI, branch, server project ID
 * and HTTP client all come from it. getAssetId fills a URI template with the project ID, the
 * branch and the escaped item name, then sends a JSON GET. It then scans the returned asset list
 * for the entry whose model ID equals the item ID. The base URI and the branch are computed on
 * first use and reused afterwards.
 */
package com.talnoro.ghTester.runtime.logging.ctrdp.tam;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.automationserver.AutomationServerClients;
import com.talnoro.ghTester.project.core.ServerProjectDescriptor;
import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.talnoro.ghTester.unifiedreporting.ui.URUtils;
import com.talnoro.ghTester.utils.scm.JGitProjectStatusUtil;
import com.talnoro.ghTester.utils.scm.JGitUtil;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.throwable.GHException;
import com.github.fge.uritemplate.URITemplate;
import com.github.fge.uritemplate.URITemplateException;
import com.github.fge.uritemplate.URITemplateParseException;
import com.github.fge.uritemplate.vars.VariableMap;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;
import com.talnoro.ghTester.project.automationserver.AutomationServerUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Request;
import okhttp3.Response;

import org.eclipse.jgit.api.Git;

/**
 * Class to resolve (and cache) application item IDs to their server-side counterpart IDs.
 * Requests are made via the default Automation Server. Clients wishing to use this must set
 * the project->server connection settings first.
 */
public class TamIdFetcher {

	private static final Logger logger = Logger.getLogger(TamIdFetcher.class.getName());
	/**
	 * Created eagerly; the private constructor means every caller shares this instance and its
	 * cache.
	 */
	private static TamIdFetcher instance = new TamIdFetcher();

	private URI baseURI = null;
	private String gitBranch = null;
	private GHTesterProject project = null;

	/**
	 * Holds only successful lookups, so an item that failed to resolve is requested again on the
	 * next call.
	 */
	private final Map<String, String> idCache = new ConcurrentHashMap<>();

	/**
	 * Environment variable whose value, when set, is used as the revision instead of the Git
	 * branch.
	 */
	private static final String ASSET_REVISION = "SERVER_ASSET_REVISION";
	private static final URITemplate TamAssetIdGETTemplate;

	static {
		URITemplate result = null;
		// If parsing fails, the error is logged and the template field stays null.
		try {
			result = new URITemplate( "rest/projects/{projectId}/assets/?assetTypes=EXECUTABLE&revision={revision}&name={name}" );
		} catch (URITemplateParseException e) {
			logger.log(Level.SEVERE, null, e);
		}
		TamAssetIdGETTemplate = result;
	}

	private TamIdFetcher() { }

	/**
	 * Some things require an {@link GHTesterProject} (i.e. the current runtime project) in order
	 * to resolve values. If this is the case, this must be called to set the current reference.
	 */
	public void initialize(GHTesterProject project) {
		this.project = project;
	}

	public static TamIdFetcher getInstance() {
		return instance;
	}

	/**
	 * Retrieves the ID used by the Automation Server for the specified test
	 * application item.
	 */
	public String getAssetId( IApplicationItem item ) throws GHException {
		// A null item returns null without any request.
		String result = null;
		if (item != null) {
			result = idCache.get(item.getID());
			if (result == null) {
				try {
					// Retrieves the assets of type "EXECUTABLE" matching the item name, then
					// picks the one whose model id matches the application item.
					URI uriTemplate = getBaseURI().resolve(TamAssetIdGETTemplate.toURI(VariableMap.newBuilder()
								.addScalarValue("projectId", getServerProjectId(project))
								.addScalarValue("revision", getGitBranch() )
								.addScalarValue("name", FileUtilities.escapeFileName(item.getName()))
								.freeze()) );

					logger.log( Level.FINE, "TAM URI: " + uriTemplate );

					// Requests JSON, which is parsed below into TamResponse with Jackson.
					final Request requestRead = new Request.Builder().url(uriTemplate.toURL()).header("Accept", "application/json").get().build();

					try (Response responseRead = getServerClient().sendRequest(requestRead);) {
						if (responseRead.isSuccessful()) {
							String requestResult = new String(responseRead.body().bytes());
							ObjectMapper mapper = new ObjectMapper();
							TamResponse response = mapper.readValue(requestResult, TamResponse.class);

							result = getAssetId(response.content, item.getID());

							// When no asset matches, the item's own ID is returned as a fallback
							// but is not cached.
							if (result != null) {
								idCache.put(item.getID(), result);
							} else {
								logger.log( Level.WARNING, "Failed to resolve TAM asset id for "	+ item.getName() );
								result = item.getID();
							}
						} else {
							// A non-success HTTP status becomes a GHException naming the server
							// and the response message.
							throw new GHException(MessageFormat.format("TAM asset ID request to {0} failed: {1}", AutomationServerUtils.getServerName(), responseRead.message()));
						}
					}
				} catch (URITemplateException | URISyntaxException | IOException ex) {
					// Template, URI and I/O failures are wrapped in GHException, and nothing is
					// cached.
					throw new GHException(MessageFormat.format("Failed to retrieve TAM asset ID from {0}.", AutomationServerUtils.getServerName()), ex);
				}
			}
		}

		return result;
	}

	/**
	 * Linear scan that returns the ID of the first asset whose model ID equals modelID; a null
	 * list or no match gives null.
	 */
	private String getAssetId(List<TamAssetDetails> assetsList, String modelID) {
		if (assetsList != null) {
			for (TamAssetDetails asset : assetsList) {
				if ((modelID).equals(asset.getModelId())) {
					return asset.getId();
				}
			}
		}
		return null;
	}


	/**
	 * Security, number-format, URI and I/O failures while obtaining the shared client are all
	 * rethrown as one GHException.
	 */
	private AutomationServerHttpsClient getServerClient() throws GHException {
		try {
			return AutomationServerClients.getSharedClient(project);
		} catch (GeneralSecurityException | NumberFormatException | URISyntaxException | IOException ex) {
			throw new GHException( "Failed to create or retrieve shared server HTTP client. Check server settings in project settings.", ex );
		}
	}

	private URI getBaseURI() throws GHException {
		if (baseURI == null ) {
			try {
				// The URL from ServerExecutionHelper takes precedence; the project's automation
				// server settings are read only when it returns null.
				String url = ServerExecutionHelper.getInstance().getAssetIdURL();
				if (url == null) {
					url = URUtils.getUnifiedReportingURL(project.getProjectDefinition().getServerSettings().getAutomationServerSettings());
				}

				baseURI = new URI(url);
			} catch (URISyntaxException ex) {
				throw new GHException( "Cannot create base URI for server. Invalid server information configured in project settings.", ex );
			}
		}

		return baseURI;
	}

	private String getGitBranch() throws GHException {
		if (gitBranch == null ) {
			// Sources are tried in order: the environment variable first, then the current branch
			// of the project's Git repository.
			gitBranch = System.getenv(ASSET_REVISION);
			if (gitBranch == null) {
				try {
					File repo = JGitProjectStatusUtil.getRepository(project);
					if (repo != null) {
						Git git = JGitUtil.createGitInstance(repo, JGitProjectStatusUtil.getJGitDir(project));
						if (git != null) {
							gitBranch = git.getRepository().getBranch();
						}
					}

				} catch (IOException ex) {
					throw new GHException( "Failed to determine GIT project branch. Make sure the project is properly set to use GIT.", ex );
				}
			}

			// Throwing here leaves the field null, so the next call runs the whole lookup again.
			if (gitBranch == null) {
				throw new GHException( "Failed to determine GIT project branch. Make sure the project is properly set to use GIT." );
			}
		}

		return gitBranch;
	}

	/**
	 * Returns null when the project's automation server settings hold no server project
	 * descriptor.
	 */
	private String getServerProjectId( GHTesterProject project ) {
		ServerProjectDescriptor desc = project.getProjectDefinition().getServerSettings().getAutomationServerSettings().getServerProject();
		return desc == null ? null : desc.getId();
	}

	/**
	 * Unknown JSON fields are ignored, so only the content array is bound.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class TamResponse {
		public List<TamAssetDetails> content;
	}
}
