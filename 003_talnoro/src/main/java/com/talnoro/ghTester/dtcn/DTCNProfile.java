package com.talnoro.ghTester.dtcn;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Scanner;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class DTCNProfile {

/**
 * TODO missing DTCN criteria:
 *             
QDNAME                   QUEUENAME
TDNAME                   TDQNAME
TRANSACTION              TRANSID
                              
                  

 */
	
	/**
	 * the response to an HTTP PUT request, 'Status Line' as shown below, means that the request worked OK
	 * HTTP protocol message indicates HTTP/1.1 200 OK, 
	 * HTTP response body is an empty XML document hence no content and so:
	 * "Content-Length: 0
	 */
	
	private static final String REQUEST_SUCCEEDED = "200 OK";
	
	/**
	 * the API Client Version
	 */
	private static final String API_CLIENT_VER = "0103";
	
	/**
	 * the DTCN session type - currently only supports TCP 
	 */
	private static final String SESS_TYPE = "TCP";

	private final String cicsAddr;
	private final String cicsPort;
	
	private final String profileOwner;
	private final String ownerPwd;
	
	/**
	 * this flag indicates whether existing profile is to be overwritten or not
	 */
	private boolean overWriteExistingProfile = false;

	/**
	 *
     * If elements are missing, defaults are applied e.g. 'activation' is 'A' 
     * <activation>N|A</activation> if none supplied, default is A
     * Active
     * 
     * and <terminalid/>  an empty terminalid means the default terminalid - the terminalid associated with the UserID of the encompassing DTCN profile
	 */
	private String activation; 
	
	/**
	 * if this profile is a session profile then 'sessaddr' is mandatory
	 */
	private final String sessAddr;
	
    /**
     * if this profile is a session profile then 'sessport' is mandatory
     */
	private final String sessPort;
	
	/**
	 * user defined DTCN filter criteria, a DTCN filter criterion takes the form:
	 
	<CRITERIONNAME>criterionValue</CRITERIONNAME>
	
	except for the PROGRAM element, which holds the optional child elements
	PGMNAME, LEVEL and LOADNAME e.g.
    
    <PROGRAM>
        <PGMNAME>EXECTEST</PGMNAME>
        <LEVEL>1.46</LEVEL>
        <LOADNAME>RFPMTLA</LOADNAME></PROGRAM>
	
	 */
	private final ArrayList<DTCNFilterCriterion> filterCriteria = new ArrayList<DTCNFilterCriterion>();
	
	public DTCNProfile(String profileOwner, String ownerPwd, 
			String cicsAddr, String cicsPort, 
			String sessAddr, String sessPort) {
		this.profileOwner = profileOwner;
		this.ownerPwd = ownerPwd;
		
		this.cicsAddr = cicsAddr;
		this.cicsPort = cicsPort;
		
		this.sessAddr = sessAddr;
		this.sessPort = sessPort;
	}
	
    public boolean isOverWriteExistingProfile() {
        return overWriteExistingProfile;
    }
    public void setOverWriteExistingProfile(boolean overWrite) {
        this.overWriteExistingProfile = overWrite;
    }

	public DTCNFilterCriterion addCriterion(CriterionName criterionName, String criterionValue) {
		DTCNFilterCriterion criterion = new DTCNFilterCriterion(criterionName, criterionValue);
		filterCriteria.add(criterion);
		return criterion;
	}
	
    private String buildXMLCreateRequest() {
        /**  
         * <profile>
         *    <profilerecord>
         *      <activation>A</activation>
         *      <terminalid></terminalid>
         *      ... put filter criteria elements here
         *      <sesstype>TCP</sesstype>
         *      <sessaddr></sessaddr>
         *      <sessport></sessport>
         *    </profilerecord>
         * </profile>
         */
        
        activation = "A";
        
        String requestXML = new StringBuilder("<profile><profilerecord>").append("<activation>").append(activation).append("</activation>")
                                        .append("<terminalid></terminalid>").toString();

        // build the criteria
        for (DTCNFilterCriterion criterion : filterCriteria ) {
            requestXML = new StringBuilder ( requestXML ).append( criterion.getXML() ).toString();
        }
        requestXML =  new StringBuilder(requestXML).append("<sesstype>").append(SESS_TYPE).append("</sesstype><sessaddr>").append(sessAddr).append("</sessaddr>")
                                    .append("<sessport>").append(sessPort).append("</sessport>")
                                 .append("</profilerecord></profile>").toString();
        
        return requestXML;
    }
	
    public void create() throws IOException {
        
        String dtcnUrl =  new StringBuilder("https://")
                .append(cicsAddr).append(":").append(cicsPort)
                .append("/dtcn/")
                .append(profileOwner)
                .append("?clientversion=")
                .append( API_CLIENT_VER ).toString();
        
         String encodedAuth = Base64.getEncoder().encodeToString(new StringBuilder(String.valueOf(profileOwner))
                 .append(":")
                 .append(ownerPwd).toString().getBytes());

         String createResponse = doPut(dtcnUrl, buildXMLCreateRequest(), encodedAuth);
             
         // deal with the following case
         if (createResponse.contains( "Profile_Already_Exists_With_Same_Owner" )
             && overWriteExistingProfile) {
             
             // first delete existing profile with same owner
             String deleteResponse = doDelete(dtcnUrl, encodedAuth);
             if (deleteResponse.contains(REQUEST_SUCCEEDED)) {
                 // create second time round
                 createResponse = doPut(dtcnUrl, buildXMLCreateRequest(), encodedAuth);
             }
         }
         checkResponseSuccess("create", createResponse);
    }
    
    public void delete() throws IOException {
        String dtcnUrl =  new StringBuilder("https://")
                .append(cicsAddr).append(":").append(cicsPort)
                .append("/dtcn/")
                .append(profileOwner)
                .append("?clientversion=")
                .append( API_CLIENT_VER ).toString();
          
         String encodedAuth = Base64.getEncoder().encodeToString(new StringBuilder(String.valueOf(profileOwner))
                 .append(":")
                 .append(ownerPwd).toString().getBytes());

         String deleteResponse = doDelete(dtcnUrl, encodedAuth);
         System.out.println(deleteResponse);
    }
    
    public void read() throws IOException {
        String dtcnUrl =  new StringBuilder("https://")
                .append(cicsAddr).append(":").append(cicsPort)
                .append("/dtcn/")
                .append(profileOwner)
                .append("?clientversion=")
                .append( API_CLIENT_VER ).toString();
           
         String encodedAuth = Base64.getEncoder().encodeToString(new StringBuilder(String.valueOf(profileOwner))
                 .append(":")
                 .append(ownerPwd).toString().getBytes());

         String readResponse = doGet(dtcnUrl, encodedAuth);
         if (checkResponseSuccess("read", readResponse)) {
             System.out.println(readResponse.substring(readResponse.indexOf("<")));
         }
         
    }
    
    private String doPut(String DTCN_url, String apiRequest, String encodedAuth) throws IOException {
        ContentType contentType = ContentType.APPLICATION_XML.withCharset("utf-8");
        ByteArrayEntity entity = new ByteArrayEntity(apiRequest.getBytes(contentType.getCharset()), contentType);
        
        HttpPut method = new HttpPut(DTCN_url);                                      
        method.addHeader("Authorization",new StringBuilder("Basic ").append(encodedAuth).toString()); 
        method.setEntity(entity);
        
        CloseableHttpClient connection = HttpClients.createDefault(); 
        CloseableHttpResponse reply = connection.execute(method); 
        
        reply.close();    
        
        return reply.getStatusLine().toString();
    }
    
    @SuppressWarnings( "unused" )
    private String doPost( String DTCN_url, String apiRequest, String encodedAuth ) throws IOException {
        ContentType contentType = ContentType.APPLICATION_XML.withCharset("utf-8");
        ByteArrayEntity entity = new ByteArrayEntity(apiRequest.getBytes(contentType.getCharset()), contentType);
        
        HttpPost method = new HttpPost(DTCN_url);                                      
        method.addHeader("Authorization",new StringBuilder("Basic ").append(encodedAuth).toString()); 
        method.setEntity(entity);
        
        CloseableHttpClient connection = HttpClients.createDefault(); 
        CloseableHttpResponse reply = connection.execute(method); 
        
        reply.close();    
        
        return reply.getStatusLine().toString();
    }


    private String doDelete(String DTCN_url, String encodedAuth) throws IOException {
        HttpDelete method = new HttpDelete(DTCN_url);                                      
        method.addHeader("Authorization",new StringBuilder("Basic ").append(encodedAuth).toString()); 
        
        CloseableHttpClient connection = HttpClients.createDefault(); 
        CloseableHttpResponse reply = connection.execute(method); 
        
        reply.close();    
        return reply.getStatusLine().toString();
    }
    
    private String doGet(String DTCN_url, String encodedAuth) throws IOException {
        HttpGet method = new HttpGet(DTCN_url);                                      
        method.addHeader("Authorization",new StringBuilder("Basic ").append(encodedAuth).toString()); 
        
        CloseableHttpClient connection = HttpClients.createDefault(); 
        CloseableHttpResponse reply = connection.execute(method); 
        
        String returnedProfile = reply.getStatusLine().toString();
        
        InputStream replyStream = reply.getEntity().getContent();
        Scanner scanner = new Scanner(replyStream).useDelimiter("\\A");
        returnedProfile =  scanner.hasNext() ? new StringBuilder(returnedProfile).append(scanner.next()).toString() : "";
        
        scanner.close();
        replyStream.close();
        EntityUtils.consume(reply.getEntity());
        reply.close();    
        
        return returnedProfile;
    }


    /**
     * 
     * @param requestType one of: create, read, delete
     * @param apiResponse the reply from the Java http request 
     * @return true indicates successful interaction with DTCN API
     */
    private boolean checkResponseSuccess(String requestType, String apiResponse) {
        boolean isOK = false;
        if ( requestType.equals("create")) {
            if (apiResponse.contains("Profile_created_OK")) {
                isOK=true;
            } else if (apiResponse.contains("Profile_Already_Exists_With_Identical_Resources")) {
                isOK=true;
            } else {
                System.out.println(apiResponse);
            }
        }
        if ( requestType.equals("delete")) {
            if (apiResponse.contains( REQUEST_SUCCEEDED )) {
                isOK=true;
            } else {
                System.out.println(apiResponse);
            }
        }
        if ( requestType.equals("read")) {
            if (apiResponse.contains( REQUEST_SUCCEEDED )) {
                isOK=true;
            } else {
                // print only the part before the XML body, or the whole reply if it has none
                int tagStart = apiResponse.indexOf("<");
                System.out.println(tagStart >= 0 ? apiResponse.substring(0, tagStart) : apiResponse);
            }
        }
        return isOK;
    }
 }
