/*
 * Sends GET, PUT, POST and DELETE requests through Apache HttpClient 5 and returns each reply as a
 * string, a temporary file or an exception. Each request is built first and then passed through
 * setHeaders. A new client is then created and executed, and the reply and the client are closed
 * in finally blocks, so nothing outlives the call. Replies go through checkResponseSuccess unless
 * a delete handler accepts the status code. The username set through setCredentials, and the token
 * and locale string fixed at construction, are shared by every request this instance sends.
 */
package com.talnoro.ghTester.ant.vie;

import com.talnoro.ghTester.ant.vie.internal.StreamedBodyEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.ssl.SSLContextBuilder;
import org.apache.hc.core5.ssl.TrustStrategy;

public class VieHttpClient implements HttpClient {
	private static final String USER_HEADER_NAME = "X-User";
	private static final String USER_AGENT_HEADER_NAME = "User-Agent";
	private static final String AUTHORIZATION_HEADER_NAME = "Authorization";
	private static final String JAZZ_SESSION_TYPE_NAME = "X-Jazz-Session";
	private static final String ACCEPT_LANGUAGE_HEADER = "Accept-Language";

	/**
	 * Not final, so a later setCredentials call changes the X-User header of every request sent
	 * afterwards.
	 */
	private String username;
    private final SecurityToken securityToken;
    private final String localeString;

	public static class SecurityToken
	{
	    /**
	     * NONE is null, so forString(null) gives null and setHeaders must check the token
	     * reference itself as well as its string.
	     */
	    public static final SecurityToken NONE = null;
	    public String securityToken;

	    public SecurityToken( String securityToken )
	    {
	        this.securityToken = securityToken;
	    }

	    public static SecurityToken forString(String token) {
	        return token == null ? NONE : new SecurityToken(token);
	    }
	}

	/**
	 * Builds a fresh client on every call, so each request opens its own connections and nothing
	 * is reused between calls.
	 */
	private static CloseableHttpClient createClient()
	{
	    // allow untrusted certificates
	    return trustAll(HttpClients.custom().useSystemProperties()).build();
	}

	/**
	 * The checked exceptions from building the SSL context are rethrown as AssertionError, which
	 * is unchecked, so createClient and the request methods need not declare them.
	 */
	private static HttpClientBuilder trustAll(final HttpClientBuilder builder) throws AssertionError
	{
	  try {
	    return builder.setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create()
                .setSSLSocketFactory(new SSLConnectionSocketFactory(new SSLContextBuilder()
                        .loadTrustMaterial(null,
                                    new TrustStrategy() {
                                         public boolean isTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                                              return true;
                                         }
                                    })
                        .build(), NoopHostnameVerifier.INSTANCE))
                .build());
	  } catch (KeyManagementException e) {
	    throw new AssertionError(e);
	  } catch (NoSuchAlgorithmException e) {
	    throw new AssertionError(e);
	  } catch (KeyStoreException e) {
	    throw new AssertionError(e);
	  }
	}

	/**
	 * The locale string is computed once here, so later changes to the default Locale are not seen
	 * by addDefaultLocaleHeader.
	 */
	public VieHttpClient( SecurityToken securityToken )
	{
		this.securityToken = securityToken;
		this.localeString = getDefaultLocaleString();
	}

	/**
	 * Joins the non-empty parts with hyphens, so language "fr" and country "CA" give "fr-CA", and
	 * adding variant "POSIX" gives "fr-CA-POSIX".
	 */
	private static String getDefaultLocaleString() {

		Locale currentLocale = Locale.getDefault();
		String localeString = currentLocale.getLanguage();

		String country = currentLocale.getCountry();
		String variant = currentLocale.getVariant();
		if(country != null &&  !country.isEmpty()) {
			localeString +=  "-" + currentLocale.getCountry();
		}

		if(variant != null &&  !variant.isEmpty()) {
			localeString +=  "-" + currentLocale.getVariant();
		}
		return localeString;
	}

	@Override
	public void setCredentials(String username) {
		this.username = username;
	}

	@Override
	public String get(String uri) throws IOException, VieHttpException, ParseException
	{
		return get( uri, null );
	}

	@Override
	public String get( String uri, Map<String,String> requestHeaders ) throws IOException, VieHttpException, ParseException
	{
	    HttpGet method = new HttpGet( uri );

	    setHeaders( method, requestHeaders );

	    CloseableHttpClient client = createClient();
	    try
	    {
	        CloseableHttpResponse reply = client.execute( method );
	        try
	        {
	            checkResponseSuccess( reply );
	            // The whole body is read into memory before the reply is closed in the finally
	            // block.
	            return EntityUtils.toString( reply.getEntity() );
	        }
	        finally
	        {
	            reply.close();
	        }
	    }
	    finally
	    {
	        client.close();
	    }
	}

	/**
	 * The body is copied to disk before the reply is closed, so the returned file stays readable
	 * after the connection is gone.
	 */
	@Override
	public File getRaw( String uri, Map<String, String> requestHeaders ) throws IOException, VieHttpException, ParseException
    {
        HttpGet method = new HttpGet( uri );

        setHeaders( method, requestHeaders );

        CloseableHttpClient client = createClient();
        try
        {
            CloseableHttpResponse reply = client.execute( method );
            try
            {
                checkResponseSuccess( reply );
                InputStream is = reply.getEntity().getContent();

                return writeResponseToFile(is);
            }
            finally
            {
                reply.close();
            }
        }
        finally
        {
            client.close();
        }
    }

	/**
	 * Delegates with a null handler, so every status goes through checkResponseSuccess.
	 */
	@Override
	public void delete(String uri, Map<String,String> customHeaderValues) throws IOException, VieHttpException, ParseException, AssertionError
	{
	    try
        {
            delete(uri, customHeaderValues, null);
        }
        catch (ResponseHandlerException x)
        {
            // Not likely to occur since we know we've not passed a handler
            throw new AssertionError();
        }
	}

	@Override
    public void delete(String uri, Map<String,String> customHeaderValues, HttpClientResponseHandler handler) throws IOException, VieHttpException, ResponseHandlerException, ParseException
    {
        HttpDelete method = new HttpDelete(uri);
        setHeaders( method, customHeaderValues );
        CloseableHttpClient client = createClient();
        try
        {
            CloseableHttpResponse reply = client.execute( method );
            try
            {
                // A handler only takes over for codes it accepts; any other code, including
                // success codes, still goes through checkResponseSuccess.
                if (handler != null && handler.accepts( reply.getCode() ) )
                {
                    handler.handle( reply );
                }
                else
                {
                    checkResponseSuccess( reply );
                }
            }
            finally
            {
                // Reads any remaining body before closing, whether the handler ran, checking
                // passed or an exception was thrown.
                EntityUtils.consume( reply.getEntity() );
                reply.close();
            }
        }
        finally
        {
            client.close();
        }
    }

	@Override
	public String post(String uri, String data, Map<String,String> customHeaderValues, ContentType reqContentType) throws IOException, VieHttpException, ParseException
	{
	    // Any charset already on reqContentType is replaced, so "text/plain" becomes "text/plain;
	    // charset=UTF-8" and the bytes are encoded to match; data must not be null.
	    ContentType contentType = reqContentType.withCharset("utf-8");
	    ByteArrayEntity entity = new ByteArrayEntity( data.getBytes(contentType.getCharset()), contentType );

        return post(uri, entity, customHeaderValues);
	}

	@Override
	public String post(String uri, String data, Map<String,String> customHeaderValues) throws IOException, VieHttpException, ParseException
	{
	    ContentType contentType = ContentType.APPLICATION_XML.withCharset("utf-8");
	    ByteArrayEntity entity = new ByteArrayEntity( data.getBytes(contentType.getCharset()), contentType );

	    return post(uri, entity, customHeaderValues);
	}

	@Override
	public String post( String uri, StreamedBody entity, Map<String,String> customHeaderValues ) throws IOException, VieHttpException, ParseException
	{
	    HttpEntity apacheEntity = new StreamedBodyEntity( entity );
        return post(uri, apacheEntity, customHeaderValues);
    }

	/**
	 * Shared by the three public post overloads, which differ only in how they wrap the body as an
	 * HttpEntity.
	 */
	private String post( String uri, HttpEntity entity, Map<String,String> customHeaderValues ) throws IOException, VieHttpException, ParseException
	{
        HttpPost method = new HttpPost(uri);
        setHeaders(method, customHeaderValues);

        method.setEntity( entity );
        CloseableHttpClient client = createClient();
        try
        {
            CloseableHttpResponse reply = client.execute( method );
            try
            {
                checkResponseSuccess( reply );
                // A 204 with no entity yields null instead of a string; a 204 that does carry an
                // entity is still read as text.
                if (reply.getEntity() == null && 204 == reply.getCode()) {
                    // no content
                    return null;
                }
                return EntityUtils.toString(reply.getEntity());
            }
            finally
            {
                reply.close();
            }
        }
        finally
        {
            client.close();
        }
	}

	/**
	 * Always sends the body as UTF-8 application/xml, and handles a 204 reply the same way post
	 * does.
	 */
	@Override
	public String put(String uri, String xml, Map<String,String> customHeaderValues) throws IOException, VieHttpException, ParseException
    {
		HttpPut method = new HttpPut( uri );
		setHeaders(method, customHeaderValues);
		ContentType contentType = ContentType.APPLICATION_XML.withCharset("utf-8");
		method.setEntity(new ByteArrayEntity(xml.getBytes(contentType.getCharset()), contentType ));

		CloseableHttpClient client = createClient();
		try
		{
		    CloseableHttpResponse reply = client.execute( method );
		    try
		    {
		        checkResponseSuccess( reply );
		        if (reply.getEntity() == null && 204 == reply.getCode()) {
		            // no content
		            return null;
		        }
		        return EntityUtils.toString(reply.getEntity());
		    }
		    finally
		    {
	            reply.close();
	        }
		}
		finally
		{
		    client.close();
		}
	}

	/**
	 * Headers are appended in a fixed order: X-User, Authorization, User-Agent, then caller
	 * headers. Because addHeader appends, a caller key matching one of the earlier names adds a
	 * second header instead of replacing it.
	 */
	private void setHeaders( HttpUriRequestBase method, Map<String,String> customHeaderValues ) {
		if (username != null)
			method.addHeader(USER_HEADER_NAME, username);

        // With token "abc" the header value is "X-Jazz-Session abc".
        if (securityToken != null && securityToken.securityToken != null)
            method.addHeader(AUTHORIZATION_HEADER_NAME,
                                JAZZ_SESSION_TYPE_NAME + " " + securityToken.securityToken);

        method.addHeader(USER_AGENT_HEADER_NAME, "com.talnoro.ghTester.ant (" +
                                                            "uses-deprecated-stop-scenario; " +
                                                            "constructs-env-list-url)");

        // A null map adds no caller headers; each entry becomes one header.
        if(customHeaderValues != null ) {
        	for (String key : customHeaderValues.keySet()) {
        		method.addHeader(key, customHeaderValues.get(key));
        	}
        }
	}

	/**
	 * Writes into the caller's map, replacing any Accept-Language already there; the map must then
	 * be passed to a request method to take effect.
	 */
	public void addDefaultLocaleHeader(Map<String,String> requestHeaders) {
		if( requestHeaders == null ) {
			throw new IllegalArgumentException("Request headers map must not be null");
		}

		requestHeaders.put(ACCEPT_LANGUAGE_HEADER, localeString);
	}

	/**
	 * The file is created in the default temporary directory and is not deleted here, so whoever
	 * receives it owns it.
	 */
	private File writeResponseToFile(InputStream in) throws IOException {
        File temp = File.createTempFile("vie", ".dat");
        FileOutputStream fout = new FileOutputStream(temp);
        try
        {
            byte[] buff = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; the stream itself is
            // left open for the reply's close to handle.
            for (int count = in.read(buff); count > 0; count = in.read(buff))
            {
                fout.write(buff, 0, count);
            }
        }
        finally
        {
            fout.flush();
            fout.close();
        }
        return temp;
    }

	/**
	 * Only 200, 201, 202 and 204 count as success, so a 404 with reason "Not Found" throws with
	 * status 404 and message "404 : Not Found".
	 */
	private static void checkResponseSuccess( CloseableHttpResponse response ) throws VieHttpException, ParseException
	{
	    int status = response.getCode();
	    switch( status )
	    {
    	    case HttpStatus.SC_OK:
    	    case HttpStatus.SC_CREATED:
    	    case HttpStatus.SC_ACCEPTED:
    	    case HttpStatus.SC_NO_CONTENT:
    	    {
    	        return;
    	    }
    	    // The message and substatus are read before throwing; getErrorMessage may consume the
    	    // body to do so.
    	    default:
    	        String message = getErrorMessage(response);
    		    String substatus = getStubStatus(response);
    	        throw new VieHttpException(message, status, substatus);
	    }
	}

	/**
	 * Falls back in steps: a fixed text, then "code : reason" when a reason phrase exists, then a
	 * non-blank text/plain body, which wins over both.
	 */
	private static String getErrorMessage(CloseableHttpResponse response)
	{
	    String message = "No error message available";
        if (response != null && response.getReasonPhrase() != null &&
          !response.getReasonPhrase().isEmpty())
        {
            message = response.getCode() + " : " + response.getReasonPhrase();
        }

        // only include if available and its text content
        try
        {
            // A reply with no entity throws NullPointerException here; it is caught below and the
            // message built so far is kept.
            String contentType = response.getEntity().getContentType();
            // Only plain-text bodies are used, so HTML or XML error pages never become the
            // message.
            if (null != contentType && contentType.startsWith("text/plain")) {
                String responseBody = EntityUtils.toString(response.getEntity());
                if (responseBody != null && !"".equals(responseBody.trim()))
                {
                    message = responseBody;
                }
            }
        }
        catch (@SuppressWarnings("unused") IOException | ParseException x)
        {
            // can't get the text of the error message, ignore
        } catch (@SuppressWarnings("unused") NullPointerException x) {
            // can't get the text of the error message, ignore
        }

        return message;
	}

	/**
	 * Returns the first X-GH-SubStatus value, or null when the header is missing or its value is
	 * empty.
	 */
	private static String getStubStatus( HttpResponse response ) {
		final String substatusKey = "X-GH-SubStatus";
		Header subStatusHeader = response.getFirstHeader(substatusKey);

		if(subStatusHeader != null && !subStatusHeader.getValue().isEmpty()) {
			return subStatusHeader.getValue();
		}

		return null;
	}

}
