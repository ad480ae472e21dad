/*
 * Fetches the server's project list through a TechPreviewHttpsClient and turns the JSON reply into
 * ServerProjectDescriptor objects.
 */
package com.talnoro.ghTester.project.techpreview;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.ghTester.project.core.ServerProjectDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class ProjectListFactory {
	
	public static List<ServerProjectDescriptor> create(TechPreviewHttpsClient client) throws IOException {
		HttpGet request = new HttpGet(client.getBaseUri().resolve(ApiUris.PROJECTS));
		CloseableHttpResponse response = client.sendRequest(request);
		
		try {
			// A non-200 reply returns null rather than an empty list. Callers must tell a refused
			// request (null) from a server with no projects (empty list).
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			
			return parseProjects(response.getEntity());
			
		} finally {
			// The response is closed on every path, after parsing has read the body.
			response.close();
		}
		
	}

	private static List<ServerProjectDescriptor> parseProjects(HttpEntity entity) throws IOException {
		// Parse the projects   {"data": [ {"id":n, "name":"projectName"}, ...] }
		List<ServerProjectDescriptor> ret = new ArrayList<>();
		String projectsJson = EntityUtils.toString(entity);
		JsonNode projects = new ObjectMapper().readTree(projectsJson);
		// Expects a top-level "data" array. Each id is read as text, so a numeric id 7 becomes
		// "7".
		projects.get("data").elements().forEachRemaining(node -> ret.add(
				new ServerProjectDescriptor(node.get("id").asText(), node.get("name").asText())));
		return ret;
	}

}
