/*
 * Starts or stops a managed stub on a server over HTTP from command-line options, returning an
 * integer exit code. Both operations follow the same steps: check that the server URL, domain and
 * environment options are present, optionally swap in a token-bearing HTTP client, confirm the
 * domain and environment exist with a GET of the domains list, fetch the stubs for that domain,
 * environment and name, resolve one stub id, and post to the start or stop endpoint unless the
 * stub's state already matches the goal. Failures print to the console and map to a constant of
 * the nested return-code enum, and exceptions become its ERROR code. A token client installed by
 * one call stays in the client field for later calls on the same instance.
 */
package com.talnoro.ghTester.commandline.command;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.ghTester.ant.vie.HttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;
import com.talnoro.ghTester.commandline.api.Services;
import com.talnoro.ghTester.commandline.option.OptionNames;
import com.talnoro.utils.StringUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.utils.URIBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.ParseException;

public class RTCPRestClientImpl implements RTCPRestClient {

	
	/**
	 * Maps each failure reason to a process exit code taken from ExitCode; several constants share
	 * one value, for example INVALID_DOMAIN, INVALID_ENVIRONMENT and INCORRECT_STUB_ID all yield
	 * INVALID_OPTION's code, so a caller that receives only the int cannot tell them apart.
	 */
	public enum RTCPRestClientImplReturnCode {
		NO_ERROR(ExitCode.SUCCESS.code)
		,INVALID_DOMAIN(ExitCode.INVALID_OPTION.code)
		,INVALID_ENVIRONMENT(ExitCode.INVALID_OPTION.code)
		,MISSING_SERVERURL(ExitCode.MISSING_OPTION.code)
		,MISSING_ENVIRONMENT(ExitCode.MISSING_OPTION.code)
		,MISSING_DOMAIN_NAME(ExitCode.MISSING_OPTION.code)
		,MISSING_STUB_ID(ExitCode.MISSING_OPTION.code)
		,REQUIRE_STUB_ID_AND_STUB_NAME(ExitCode.INVALID_OPTION.code)
		,NO_STUB_FOUND(ExitCode.INVALID_OPTION.code)
		,MULTIPLE_STUBS_FOUND(ExitCode.TARGET_NOT_FOUND.code)
		,INCORRECT_STUB_ID(ExitCode.INVALID_OPTION.code)
		,ERROR(ExitCode.SERVER_CONNECTION_ERROR.code)
		;
		
		private final int rc;
				
		private RTCPRestClientImplReturnCode( int rc ) {
			this.rc = rc;
		}
		
		public int code() {
			return this.rc;
		}
	}
	
	
	//logger
	private static final Logger logger = Logger.getLogger(RTCPRestClientImpl.class.getName());
	
	//representing the states in which managed stub resides
	private static final Collection<String> stoppedStates = Arrays.asList("stopped", "stopping");
	
	/**
	 * Parses the JSON bodies returned by the domains and stubs GETs; setObjectMapper can replace
	 * it.
	 */
	ObjectMapper objectMapper = new ObjectMapper();
	
	/**
	 * Default client built with no security token; startStub and stopStub replace it when a
	 * non-empty token option is given, and setHttpClient can replace it directly.
	 */
	HttpClient client = new VieHttpClient(null);
	

	@Override
	public int startStub(Services services, String id) {
		
		// The three mandatory options are checked before any network call; if one is missing,
		// validateData is skipped and the method returns at the check below.
		RTCPRestClientImplReturnCode returnCode = verifyMandatoryData(services);
		
		try {
			String securityToken = services.getOption(OptionNames.SECURITY_TOKEN.getName(), String.class);
			// When the option is absent or empty, the client already in the field is kept, whether
			// it is the default or one set through setHttpClient.
			if (securityToken != null && !securityToken.isEmpty()) {
				// Every request below, the validation and lookup GETs included, sends the token.
				this.client = new VieHttpClient(new VieHttpClient.SecurityToken(securityToken));
			}
			//validate start/stop data
			if(returnCode == RTCPRestClientImplReturnCode.NO_ERROR) {
				// Reached only when all mandatory options exist, so validateData can build its URL
				// and compare the domain and environment.
				returnCode = validateData(services);
			}
			
			if(returnCode != RTCPRestClientImplReturnCode.NO_ERROR) {
				logger.log(Level.SEVERE, "Failed to start the managed stub from the command-line due to error code: " + returnCode.code());
				
				return returnCode.code();

			}
			
			String serverUrl = services.getOption(OptionNames.SERVER_URL.getName(), String.class);
			serverUrl = getNormalizeUrl(serverUrl);			
			String stubName = services.getOption(OptionNames.NAME.getName(), String.class);
			String stubId = services.getOption(OptionNames.ID.getName(), String.class);
			
			// Fetched before checking whether a name or id was given, so this GET still runs when
			// the call then returns REQUIRE_STUB_ID_AND_STUB_NAME.
			Map<String, Map<String, String>> stubInfo = getStubInfo(services);
			
			
			if(stubId == null && stubName == null) {
				services.getConsole().println("Please provide either Stub Name(--name <stub name>) or Stub Id(--id <stub id>).");
				return RTCPRestClientImplReturnCode.REQUIRE_STUB_ID_AND_STUB_NAME.code();
			}
			
			// With only a name, the server's filtered list must hold exactly one stub: zero gives
			// NO_STUB_FOUND, two or more give MULTIPLE_STUBS_FOUND, and the loop below then takes
			// the single key as the id.
			if(stubId == null && stubName != null) {
				
				if(stubInfo != null && stubInfo.size() < 1) {
					services.getConsole().println("No stub found.");
					return RTCPRestClientImplReturnCode.NO_STUB_FOUND.code();
				}
				
				if(stubInfo != null && stubInfo.size() > 1) {
					services.getConsole().println("Multiple stubs found with the name : " + stubName + ", Please provide stub id(--id <stub id>).");
					return RTCPRestClientImplReturnCode.MULTIPLE_STUBS_FOUND.code();
				}
				
				for(String stubIds : stubInfo.keySet()) {
					stubId = stubIds;
				} 
			}
			
			// An id must appear among the fetched stubs, and a name given alongside it must equal
			// that stub's name; for example --id 7 --name orders fails if stub 7 is named billing.
			if(stubId != null) {
				if(stubInfo.get(stubId) == null) {
					services.getConsole().println("Incorrect stub(name or id).");
					return RTCPRestClientImplReturnCode.INCORRECT_STUB_ID.code();
				}
				
				
				if( (stubName != null) && !(stubName.equals(stubInfo.get(stubId).get("name")))) {
					services.getConsole().println("Incorrect stub(name or id).");
					return RTCPRestClientImplReturnCode.INCORRECT_STUB_ID.code();
				}				
			}
			
			//return if the stub is already running
			if(stubInfo != null && !(stoppedStates.contains(stubInfo.get(stubId).get("state")))) {
				services.getConsole().println(stubInfo.get(stubId).get("name") +" (id : "+ stubId +") is already running.");
				return RTCPRestClientImplReturnCode.NO_ERROR.code();
			}
			
			String requestUrl = serverUrl + "api/stubs/" + stubId + "/" + "start"; 
			
			// Posts an empty body with a JSON content type; the response is not inspected, so only
			// an exception from the client turns the call into an ERROR code.
			this.client.post(requestUrl, "", null, ContentType.APPLICATION_JSON);
			
			services.getConsole().println(stubInfo.get(stubId).get("name") +" has started (id:"+ stubId +").");
			logger.log(Level.INFO, stubInfo.get(stubId).get("name") +" has started (id:"+ stubId +").");
			
		} catch(Exception e) {
			services.getConsole().println("Exception starting the stub : " + e.getLocalizedMessage());
			logger.log(Level.SEVERE, "Exception starting the stub : ", e);

			return RTCPRestClientImplReturnCode.ERROR.code();			
		}

		// Every path that failed has already returned, so this yields the NO_ERROR code.
		return returnCode.code();
	}
	
	
	@Override
	public int stopStub(Services services, String id) {
		
		// Runs the same checks and stub resolution as startStub; only the state test and the
		// endpoint differ.
		RTCPRestClientImplReturnCode returnCode = verifyMandatoryData(services);
		
		try {
			String securityToken = services.getOption(OptionNames.SECURITY_TOKEN.getName(), String.class);
			if (securityToken != null && !securityToken.isEmpty()) {
				// Every request below, the validation and lookup GETs included, sends the token.
				this.client = new VieHttpClient(new VieHttpClient.SecurityToken(securityToken));
			}
			//validate start/stop data
			if(returnCode == RTCPRestClientImplReturnCode.NO_ERROR) {
				returnCode = validateData(services);
			}
			
			if(returnCode != RTCPRestClientImplReturnCode.NO_ERROR) {
				logger.log(Level.SEVERE, "Failed to stop the managed stub from the command-line due to error code: " + returnCode.code());
				
				return returnCode.code();

			}
			
			String serverUrl = services.getOption(OptionNames.SERVER_URL.getName(), String.class);
			serverUrl = getNormalizeUrl(serverUrl);			
			String stubName = services.getOption(OptionNames.NAME.getName(), String.class);
			String stubId = services.getOption(OptionNames.ID.getName(), String.class);
			
			Map<String, Map<String, String>> stubInfo = getStubInfo(services);
			
			
			if(stubId == null && stubName == null) {
				services.getConsole().println("Please provide either Stub Name(--name <stub name>) or Stub Id(--id <stub id>).");
				return RTCPRestClientImplReturnCode.REQUIRE_STUB_ID_AND_STUB_NAME.code();
			}
			
			if(stubId == null && stubName != null) {
				
				if(stubInfo != null && stubInfo.size() < 1) {
					services.getConsole().println("No stub found.");
					return RTCPRestClientImplReturnCode.NO_STUB_FOUND.code();
				}
				
				if(stubInfo != null && stubInfo.size() > 1) {
					services.getConsole().println("Multiple stubs found with the name : " + stubName + ", Please provide stub id(--id <stub id>).");
					return RTCPRestClientImplReturnCode.MULTIPLE_STUBS_FOUND.code();
				}
				
				for(String stubIds : stubInfo.keySet()) {
					stubId = stubIds;
				} 
			}
			
			if(stubId != null) {
				if(stubInfo.get(stubId) == null) {
					services.getConsole().println("Incorrect stub(name or id).");
					return RTCPRestClientImplReturnCode.INCORRECT_STUB_ID.code();
				}
				
				
				if( (stubName != null) && !(stubName.equals(stubInfo.get(stubId).get("name")))) {
					services.getConsole().println("Incorrect stub(name or id).");
					return RTCPRestClientImplReturnCode.INCORRECT_STUB_ID.code();
				}				
			}
			
			//return if the stub is not running
			if(stubInfo != null && stoppedStates.contains(stubInfo.get(stubId).get("state"))) {
				services.getConsole().println(stubInfo.get(stubId).get("name") +" (id : "+ stubId +") is not running.");
				return RTCPRestClientImplReturnCode.NO_ERROR.code();
			}

			String requestUrl = serverUrl + "api/stubs/" + stubId + "/" + "stop"; 

			this.client.post(requestUrl, "", null, ContentType.APPLICATION_JSON);
			
			services.getConsole().println(stubInfo.get(stubId).get("name") +" has stopped (id:"+ stubId +").");
			logger.log(Level.INFO, stubInfo.get(stubId).get("name") +" has stopped (id:"+ stubId +").");
			
		} catch(Exception e) {
			services.getConsole().println("Exception stopping the stub : " + e.getLocalizedMessage());
			logger.log(Level.SEVERE, "Exception stopping the stub : ", e);

			return RTCPRestClientImplReturnCode.ERROR.code();			
		}

		return returnCode.code();
		
	}
	
	/**
	 * It verifies all the mandatory preset options 
	 * @param services 
	 */
	private RTCPRestClientImplReturnCode verifyMandatoryData(final Services services) {
		// Options are checked in the order server URL, domain, environment, and only the first
		// missing one is reported and returned.
		String errorMsg = "Mandatory option '%s' not specified.";
		
		if(services.getOption(OptionNames.SERVER_URL.getName(), String.class) == null) {
			services.getConsole().println(String.format(errorMsg, "serverUrl"));
			return RTCPRestClientImplReturnCode.MISSING_SERVERURL;
		}

		if(services.getOption(OptionNames.DOMAIN.getName(), String.class) == null) {
			services.getConsole().println(String.format(errorMsg, "domain"));
			return RTCPRestClientImplReturnCode.MISSING_DOMAIN_NAME;
		}
		
		if(services.getOption(OptionNames.ENVIRONMENT.getName(), String.class) == null) {
			services.getConsole().println(String.format(errorMsg, "environment"));
			return RTCPRestClientImplReturnCode.MISSING_ENVIRONMENT;
		}
				
		return RTCPRestClientImplReturnCode.NO_ERROR;
	}
	
	/**
	 * 	It validates that the provided domain and environment names exist on the server
	 * @param services
	 * @return - specific return code
	 * @throws IOException
	 * @throws VieHttpException
	 */
	private RTCPRestClientImplReturnCode validateData(final Services services) throws IOException, VieHttpException, ParseException {
		
		String errorMsg = "Invalid '%s' ";
		Set<String> domainSet = new HashSet<String>();
		Set<String> environmentSet = new HashSet<String>();
		
		String serverUrl = services.getOption(OptionNames.SERVER_URL.getName(), String.class);
		serverUrl = getNormalizeUrl(serverUrl);
		
		// Expects a JSON array of domain objects, each with a name and an environments array whose
		// elements have names.
		String json = this.client.get(serverUrl + "api/domains/");
		
		JsonNode arrNode = objectMapper.readTree(json);
		
		// Environment names from every domain go into one set, so the check below does not tie the
		// environment to the chosen domain: with domain A holding dev and domain B holding prod,
		// --domain A --environment prod passes. A non-array response leaves both sets empty and
		// yields INVALID_DOMAIN.
		if (arrNode.isArray()) {
			for (final JsonNode objNode : arrNode) {
				// A domain object without a name or environments field makes get return null and
				// throws, which the calling method turns into ERROR.
				domainSet.add(objNode.get("name").asText());
				
				for(final JsonNode node2 : objNode.get("environments")) {
					environmentSet.add(node2.get("name").asText());
				}
			}
		}
		
		if(!domainSet.contains(services.getOption(OptionNames.DOMAIN.getName(), String.class))) {
			services.getConsole().println(String.format(errorMsg, "Domain Name"));
			return RTCPRestClientImplReturnCode.INVALID_DOMAIN;
		}
		
		if(!environmentSet.contains(services.getOption(OptionNames.ENVIRONMENT.getName(), String.class))) {
			services.getConsole().println(String.format(errorMsg, "Environment"));
			return RTCPRestClientImplReturnCode.INVALID_ENVIRONMENT;
		}			
		
		return RTCPRestClientImplReturnCode.NO_ERROR;
	}
			
	/**
	 * It returns a map of stub id to stub name and state
	 * @param services
	 * @return - map of stubs with stub name and state 
	 * @throws Exception
	 */
	private Map<String, Map<String, String>> getStubInfo(final Services services) throws Exception {
		
		Map<String, Map<String, String>> stubInfo = new HashMap<String, Map<String, String>>();
		
		String serverUrl = services.getOption(OptionNames.SERVER_URL.getName(), String.class);
		serverUrl = getNormalizeUrl(serverUrl);
		
		String domain = services.getOption(OptionNames.DOMAIN.getName(), String.class);
		String environment = services.getOption(OptionNames.ENVIRONMENT.getName(), String.class);
		String stubName = services.getOption(OptionNames.NAME.getName(), String.class);	
		
		// Returns an empty map rather than null; callers reach this only after verifyMandatoryData
		// has confirmed these options.
		if(serverUrl == null || domain == null || environment == null) {
			return stubInfo;
		}
		// The query parameters ask the server to filter by domain, environment and definition
		// name; URIBuilder encodes the values.
		String requestUri = new URIBuilder((serverUrl + "api/stubs/?"))
				.addParameter("domainName", domain)
				.addParameter("environment", environment)
				.addParameter("definitionName", stubName)
				.toString();

		
		final String xml = this.client.get(requestUri);
		final JsonNode arrNode = objectMapper.readTree(xml);
		// findPath searches each stub node and, where a field does not match, descends into its
		// value before trying later fields, so a nested id, name or state field can be picked up;
		// a missing field gives an empty string. Stubs with the same id collapse into one map
		// entry.
		for (final JsonNode node : arrNode) {
			final Map<String, String> map = new HashMap<String, String>();
			map.put("name", node.findPath("name").asText());
			map.put("state", node.findPath("state").asText());
			stubInfo.put(node.findPath("id").asText(), map);
		}
		
		return stubInfo;
	}


	/**
	 * Package-private setters let code in the same package swap the mapper and HTTP client; a
	 * token option still replaces a swapped-in client at the start of each operation.
	 */
	void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}
	
	void setHttpClient(HttpClient mVieHttpClient) {
		this.client = mVieHttpClient;
	}
	
	
	/**
	 * It makes sure that URL should has '/'
	 * @param url
	 * @return
	 */
	private String getNormalizeUrl(String url) {
		if(!StringUtils.isBlankOrNull(url) && url.charAt(url.length()-1) != '/') {
			url = url.concat("/");
		}
		return url;
	}

}
