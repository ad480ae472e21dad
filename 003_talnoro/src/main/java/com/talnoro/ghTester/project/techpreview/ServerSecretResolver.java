package com.talnoro.ghTester.project.techpreview;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.ghTester.environment.model.SecretResolver;
import com.talnoro.ghTester.environment.model.SecretStore;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.core.TechPreviewSettings;
import com.github.fge.uritemplate.URITemplate;
import com.github.fge.uritemplate.URITemplateException;
import com.github.fge.uritemplate.URITemplateParseException;
import com.github.fge.uritemplate.vars.VariableMap;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class ServerSecretResolver implements SecretResolver {

	private static final URITemplate getSecretValueUriTemplate;
	
	static {
		URITemplate template = null;
		try {
			template = new URITemplate(ApiUris.SECRET_TEMPLATE);
		} catch (URITemplateParseException e) {
			Logger.getLogger(ServerSecretResolver.class.getName()).log(Level.SEVERE, null, e);
		}
		getSecretValueUriTemplate = template;
	}
	
	private final TechPreviewHttpsClient client;
	private final String projectId;
	private final SecretStore secretStore;
	private final BiConsumer<String, Supplier<String>> cacheAdd;
	private final Function<String, Supplier<String>> cacheGet;
	
	
	private ServerSecretResolver(TechPreviewHttpsClient client, String projectId, SecretStore secretStore, 
			BiConsumer<String, Supplier<String>> cacheAdd, Function<String, Supplier<String>> cacheGet) {
		this.client = client;
		this.projectId = projectId;
		this.secretStore = secretStore;
		this.cacheAdd = cacheAdd;
		this.cacheGet = cacheGet;
	}
	
	public static SecretResolver create(GHTesterProject project) {
		Map<String, Supplier<String>> cache = new ConcurrentHashMap<>();
		return create(project, (k,ss) -> cache.put(k, ss), k -> cache.get(k));
	}
	
	public static SecretResolver createNonCaching(GHTesterProject project) {
		return create(project, (k, ss) -> {}, k -> null);
	}
	
	private static SecretResolver create(GHTesterProject project, BiConsumer<String, Supplier<String>> cacheAdd, Function<String, Supplier<String>> cacheGet) {
		
		TechPreviewSettings settings = project.getProjectDefinition().getTechPreviewSettings();
		if (!settings.isEnabled() || settings.getServerProject().equals(TechPreviewSettings.NO_PROJECT)) {
			return (ns, k) -> k;
		}
		
		try {
			TechPreviewHttpsClient client = TechPreviewClients.getSharedClient(project);
			return new ServerSecretResolver(client, settings.getServerProject().getId(), project.getSecretStore(), cacheAdd, cacheGet);
		} catch (NumberFormatException | URISyntaxException | IOException | GeneralSecurityException e) {
			Logger.getLogger(ServerSecretResolver.class.getName()).log(Level.WARNING, null, e);
			return (ns, k) -> null;
		}
	}

	@Override
	public String resolve(String namespace, String key) {
		String cacheKey = cacheKey(namespace, key);
		Supplier<String> ret = cacheGet.apply(cacheKey);
		if (ret != null) {
			return ret.get();
		}
		
		CloseableHttpResponse response = null;
		try {
			HttpGet request = new HttpGet(getRequestUri(namespace, key));
			response = client.sendRequest(request);
			String responseBody = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() != 200) {
				Logger.getLogger(getClass().getName()).warning(String.valueOf(response.getStatusLine()));
				Logger.getLogger(getClass().getName()).warning(responseBody);
				if (response.getStatusLine().getStatusCode() == 404) {
					// Cache
					cacheAdd.accept(cacheKey, () -> null);
				}
				
				return null;
			}
			
			ObjectMapper om = new ObjectMapper();
			JsonNode valueJson = om.readTree(responseBody); // The response is supposed to be a JSON string such as {"value": "the secret value"}
			String val = valueJson.at("/value").asText(); 
			
			if (val != null) {
				secretStore.addSecretValue(val);
				cacheAdd.accept(cacheKey, () -> val);
			} 
			
			return val;
			
		} catch (IOException | URITemplateException | URISyntaxException e ) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to resolve key: " + key,e);
			return null;
		} finally {
			if (response != null) {
				try {
					response.close();
				} catch (IOException ioe) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, null, ioe);
				}
			}
		}

	}

	private static String cacheKey(String namespace, String key) {
		return namespace == null ? "\u0000" + key : namespace.length() + ":" + namespace + ":" + key;
	}

	private URI getRequestUri(String namespace, String key) throws URITemplateException, URISyntaxException {
		return client.getBaseUri().resolve(getSecretValueUriTemplate.toURI(VariableMap.newBuilder()
				.addScalarValue("projectId", this.projectId)
				.addScalarValue("key", key)
				.addScalarValue("namespace", namespace)
				.freeze()));
	}

}
