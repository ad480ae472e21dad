package com.talnoro.ghTester.runtime.logging.unifiedreport;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.rational.test.lt.report.moeb.unifiedreport.AutValue;
import com.ibm.rational.test.lt.report.moeb.unifiedreport.ConfiguarationValue;
import com.ibm.rational.test.lt.report.moeb.unifiedreport.DataSet;
import com.ibm.rational.test.lt.report.moeb.unifiedreport.PlatformValue;
import com.ibm.rational.test.lt.report.moeb.unifiedreport.SimpleEvent;
import com.ibm.rational.test.lt.report.moeb.unifiedreport.Summary;
import com.ibm.rational.test.lt.report.moeb.unifiedreport.Test;
import com.ibm.rational.test.lt.report.moeb.unifiedreport.TestChildren;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;

/**
 * Client for the unified report service, sending report data as HTTP requests.
 *
 */
public class UnifiedReport {
	/**
	 * Charset name given to URLEncoder.encode; because it is given by name, encode declares
	 * UnsupportedEncodingException, an IOException, so every URL-building method throws
	 * IOException.
	 */
	private static final String UTF8 = "UTF-8";
	private static final String EQUAL_SIGN = "=";
	final static String AMPERSAND = "&";

	private static final String SCHEME = "http";
	private static final String HOST = "127.0.0.1";
	private static final int PORT = 7878;
	private final boolean isSecured = false;
	/**
	 * Service path ending in "?action=", so the action name follows directly and each further
	 * query parameter must begin with AMPERSAND.
	 */
	private static final String SERVICE_MOB_ACTION_URL = "/moeb/service/com.ibm.rational.test.lt.core.moeb.services.reports.IUnifiedReportService/?action=";

    /**
     * Create a {@link UnifiedReport} with a default URL of <code>http://127.0.0.1:7878</code>
     */
	private final UnifiedReportService serviceConnection;

	public UnifiedReport(){
		serviceConnection= new UnifiedReportService(SCHEME, HOST, PORT, isSecured);
	}

    /**
     * Get the ID of the current {@link UnifiedReport}
     *
     * @param logPath
     *
     * @param logName
     *
     * @return a {@link String} ID of the current {@link UnifiedReport}.
     * @throws IOException
     * @throws ParseException
     */
    public String getExecutionId(String logPath,String logName) throws IOException, ParseException {
    	// Example: logPath "C:\logs\run 1" and logName "a.xml" give
    	// ...?action=getExecutionId&logPath=C%3A%5Clogs%5Crun+1&logName=a.xml, since URLEncoder
    	// turns ':' into %3A, '\' into %5C and a space into '+'. A null argument makes encode
    	// throw NullPointerException.
    	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    			.append(SERVICE_MOB_ACTION_URL)
    			.append("getExecutionId")
    			.append(AMPERSAND).append("logPath").append(EQUAL_SIGN).append(URLEncoder.encode(logPath, UTF8))
    			.append(AMPERSAND).append("logName").append(EQUAL_SIGN).append(URLEncoder.encode(logName, UTF8))
    			.toString();
    	// A GET with no body; the id returned is the reply's text field, or null when the reply
    	// has none.
    	String response = getResponse(null,url,"GET");
		return  getResultString(response);
    }

    public Integer addTestChildren(String executionId, String parentTestId, TestChildren testChild) throws IOException, ParseException {
    	// URLEncoder.encode throws on null, so a missing parent is sent as an empty parentTestId
    	// parameter instead of failing.
    	if ( parentTestId == null ) parentTestId = "";
    	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    			.append(SERVICE_MOB_ACTION_URL)
    			.append("addTestChildren")
    			.append(AMPERSAND).append("executionId").append(EQUAL_SIGN).append(URLEncoder.encode(executionId, UTF8))
    			.append(AMPERSAND).append("parentTestId").append(EQUAL_SIGN).append(URLEncoder.encode(parentTestId, UTF8))
    			.toString();
		String response = getResponse(testChild,url,"POST");
		// Integer.valueOf throws NumberFormatException when the text field is missing (null) or is
		// not a whole number, so a reply without a numeric id fails here rather than returning
		// null.
		return  Integer.valueOf(getResultString(response));
    }

    /**
	 * Sends a GET, or a POST with the request serialized as JSON, and returns the response body.
	 */
	private String getResponse(Object request,String url,String httpMethod) throws IOException, JsonGenerationException, JsonMappingException, ParseException {
		HttpUriRequestBase httpRequest = null;
		// Matches the method names as exact, case-sensitive strings; every caller in this class
		// passes "GET" or "POST".
		switch(httpMethod) {
		case "GET":
			httpRequest = new HttpGet(url);
			break;
		case "POST":
			httpRequest = new HttpPost(url);
			// A new ObjectMapper is made for each POST; a List argument becomes a JSON array, a
			// Map a JSON object, and a null request the body null.
			ObjectMapper objectMapper = new ObjectMapper();
	        String jsonString = objectMapper.writeValueAsString(request);
	        StringEntity entity = new StringEntity(jsonString, ContentType.APPLICATION_JSON);
	      httpRequest.setEntity(entity);
	      // Sets the header explicitly, alongside the content type already carried by the entity.
	      httpRequest.setHeader("Content-type", "application/json");
		}
		 // The HTTP status is not checked, so the body of an error reply is still returned and
		 // handed to getResultString.
		 CloseableHttpResponse response = serviceConnection.execute( httpRequest);
		return EntityUtils.toString(response.getEntity());
	}

    public String addIteration(String executionId,String testChildId, List<DataSet> dsList) throws IOException, ParseException {
    	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    			.append(SERVICE_MOB_ACTION_URL)
    			.append("addIteration")
    			.append(AMPERSAND).append("executionId").append(EQUAL_SIGN).append(URLEncoder.encode(executionId, UTF8))
    			.append(AMPERSAND).append("testChildId").append(EQUAL_SIGN).append(URLEncoder.encode(testChildId, UTF8))
    			.toString();
    	// The data set list goes in the body as a JSON array; the reply's text field is returned,
    	// or null if it is absent.
    	String response = getResponse(dsList,url,"POST");
		return  getResultString(response);
    }

    public boolean addToIteration(String executionId,String iterationId,SimpleEvent event) throws IOException, ParseException {
    	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    			.append(SERVICE_MOB_ACTION_URL)
    			.append("addToIteration")
    			.append(AMPERSAND).append("executionId").append(EQUAL_SIGN).append(URLEncoder.encode(executionId, UTF8))
    			.append(AMPERSAND).append("iterationId").append(EQUAL_SIGN).append(URLEncoder.encode(iterationId, UTF8))
    			.toString();
		String response = getResponse(event, url,"POST");
		// Boolean.parseBoolean gives true only for "true" in any letter case; a missing text field
		// or any other value gives false, so false does not tell a refusal apart from an
		// unexpected reply.
		return Boolean.parseBoolean(getResultString(response));
    }

    public String setExecutionId(String executionId) throws IOException, ParseException {
    	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    	 		.append(SERVICE_MOB_ACTION_URL)
    	 		.append("setExecutionId")
    	 		.append(AMPERSAND).append("executionId").append(EQUAL_SIGN).append(URLEncoder.encode(executionId, UTF8))
    	 		.toString();
    	// A GET carrying only executionId; returns the reply's text field unchanged.
    	String response = getResponse(null,url,"GET");
    	return getResultString(response);
    }

    public boolean updateSummary(String executionId,Summary summary) throws IOException, ParseException {
    	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    	 		.append(SERVICE_MOB_ACTION_URL)
    	 		.append("updateSummary")
    	 		.append(AMPERSAND).append("executionId").append(EQUAL_SIGN).append(URLEncoder.encode(executionId, UTF8))
    	 		.toString();
    	// The summary is posted as JSON, and the same true-or-false parsing as addToIteration
    	// applies to the reply.
    	String response = getResponse(summary,url,"POST");
    	return Boolean.parseBoolean(getResultString(response));
    }

    public boolean isSummarySet(String executionId) throws IOException, ParseException {
    	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    	 		.append(SERVICE_MOB_ACTION_URL)
    	 		.append("isSummarySet")
    	 		.append(AMPERSAND).append("executionId").append(EQUAL_SIGN).append(URLEncoder.encode(executionId, UTF8))
    	 		.toString();
    	// A GET with no body; a reply without a text field reads as false, the same as a summary
    	// that is not set.
    	String response = getResponse(null,url,"GET");
		return Boolean.parseBoolean(getResultString(response));
    }

    public void setPlatformConfigurationIndexInTest(String executionId, Map<String, String> deviceProperties,String testChildId) throws IOException, ParseException {
    	// The action sent is platformConfigIndex, not the method's name; the service is reached by
    	// this action string, so it must stay as written.
    	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    	 		.append(SERVICE_MOB_ACTION_URL)
    	 		.append("platformConfigIndex")
    	 		.append(AMPERSAND).append("executionId").append(EQUAL_SIGN).append(URLEncoder.encode(executionId, UTF8))
    	 		.append(AMPERSAND).append("testChildId").append(EQUAL_SIGN).append(URLEncoder.encode(testChildId, UTF8))
    	 		.toString();
    	// The reply body is read and then discarded, so the caller learns nothing about whether
    	// the service accepted the properties.
    	getResponse(deviceProperties,url,"POST");
    }

    public boolean addPlatformConfiguration(String executionId,PlatformValue platformVal) throws IOException, ParseException {
    	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    			.append(SERVICE_MOB_ACTION_URL)
    			.append("addPlatform")
    			.append(AMPERSAND).append("executionId").append(EQUAL_SIGN).append(URLEncoder.encode(executionId, UTF8))
    			.toString();
    	// Posts the platform value as JSON; the reply's text gives the result, false when absent.
    	String response = getResponse(platformVal,url,"POST");
    	return Boolean.parseBoolean(getResultString(response));
    }

    public boolean addEnvConfiguration(String executionId,ConfiguarationValue configVal) throws IOException, ParseException {
    	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    			.append(SERVICE_MOB_ACTION_URL)
    			.append("addEnvConfig")
    			.append(AMPERSAND).append("executionId").append(EQUAL_SIGN).append(URLEncoder.encode(executionId, UTF8))
    			.toString();
    	// Works like addPlatformConfiguration but uses the addEnvConfig action with a
    	// configuration value.
    	String response = getResponse(configVal,url,"POST");
		return Boolean.parseBoolean(getResultString(response));
    }

    public void setEnvConfigurationIndexInTest(String executionId,Map<String, String> deviceProperties,String testChildId) throws IOException, ParseException {
    	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    	 		.append(SERVICE_MOB_ACTION_URL)
    	 		.append("envConfigIndex")
    	 		.append(AMPERSAND).append("executionId").append(EQUAL_SIGN).append(URLEncoder.encode(executionId, UTF8))
    	 		.append(AMPERSAND).append("testChildId").append(EQUAL_SIGN).append(URLEncoder.encode(testChildId, UTF8))
    	 		.toString();
        // As in setPlatformConfigurationIndexInTest, the reply is ignored; only an exception
        // signals a failure.
        getResponse(deviceProperties,url,"POST");
    }

    public String addApplicationDetail(String executionId,AutValue autValue) throws IOException, ParseException {
    	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    			.append(SERVICE_MOB_ACTION_URL)
    			.append("addAppDetail")
    			.append(AMPERSAND).append("executionId").append(EQUAL_SIGN).append(URLEncoder.encode(executionId, UTF8))
    			.toString();
    	// Returns the reply's text field as the result, or null when the reply has none.
    	String response = getResponse(autValue,url,"POST");
		return  getResultString(response);
    }

    public boolean updateTestWithAutDetail(String executionId, String appId, String testChildId) throws IOException, ParseException {
    	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    			.append(SERVICE_MOB_ACTION_URL)
    			.append("updateTestWithAut")
    			.append(AMPERSAND).append("executionId").append(EQUAL_SIGN).append(URLEncoder.encode(executionId, UTF8))
    			.append(AMPERSAND).append("appId").append(EQUAL_SIGN).append(URLEncoder.encode(appId, UTF8))
    			.append(AMPERSAND).append("testChildId").append(EQUAL_SIGN).append(URLEncoder.encode(testChildId, UTF8))
    			.toString();
    	// All three ids travel in the query string of a GET, with no body.
    	String response = getResponse(null,url,"GET");
    	return Boolean.parseBoolean(getResultString(response));
    }

    public boolean updateTest(String executionId,Test test)throws IOException, ParseException {
     	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    			.append(SERVICE_MOB_ACTION_URL)
    			.append("updateTest")
    			.append(AMPERSAND).append("executionId").append(EQUAL_SIGN).append(URLEncoder.encode(executionId, UTF8))
    			.toString();
    	String response = getResponse(test,url,"POST");
		return Boolean.parseBoolean(getResultString(response));
    }

    public String createCallScriptIteration(String executionId, String eventUid, String iterIdOfParent,List<DataSet> dsList) throws IOException, ParseException {
    	// The action name createCllScriptIteration is sent exactly as spelled; the parent
    	// iteration id and event uid go in the query and the data sets in the body.
    	String url = new StringBuffer(this.serviceConnection.getServerUrlBase())
    			.append(SERVICE_MOB_ACTION_URL)
    			.append("createCllScriptIteration")
    			.append(AMPERSAND).append("executionId").append(EQUAL_SIGN).append(URLEncoder.encode(executionId, UTF8))
    			.append(AMPERSAND).append("eventUid").append(EQUAL_SIGN).append(URLEncoder.encode(eventUid, UTF8))
    			.append(AMPERSAND).append("iterIdOfParent").append(EQUAL_SIGN).append(URLEncoder.encode(iterIdOfParent, UTF8))
    			.toString();
    	String response = getResponse(dsList,url,"POST");
		return getResultString(response);
    }

    public UnifiedReportService getServiceConnection() {
		// Exposes the shared connection, so callers can read its base URL or run their own
		// requests on the same HTTP client.
		return serviceConnection;
	}

    /**
     *
     * @param jsonStr
     *            response to get the text parameter of status response if any.
     * @return string value from JSON object
     * @throws IOException
     */
	 public static String getResultString(final String jsonStr) throws IOException {
	      String resultString = null;
	      final ObjectMapper mapper = new ObjectMapper();
	      // readTree parses the whole body; malformed JSON, such as an HTML error page, throws a
	      // Jackson exception, which is an IOException.
	      final JsonNode jObject = mapper.readTree(jsonStr);
	      // Only a top-level text field counts: {"status":"ok","text":"42"} gives "42",
	      // {"text":42} also gives "42" through asText, and {"status":"ok"} gives null.
	      if ((jObject.get("text")) != null) {
	    	  resultString = jObject.get("text").asText();
	      }
	      return resultString;
	   }



}
