/*
 * Picks a node formatter for a message field node and wraps its ID in ExpansionProperties. Each
 * content recognition the schema provider offers for the node's type scores the node. The highest
 * strictly positive score wins, and the first seen keeps a tie. With no winner, the formatter
 * manager chooses using the collected scores.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.contentrecognition.api.IContentRecognition;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.schema.SchemaProvider;

import java.util.IdentityHashMap;
import java.util.Map;

public class ContentRecognitionSupport {
	private final NodeFormatterManager m_instance;
	private final SchemaProvider m_provider;

	public ContentRecognitionSupport(NodeFormatterManager instance, SchemaProvider provider) {
				m_instance = instance;
				m_provider = provider;
	}
	
	public ExpansionProperties getExpansionProperties(MessageFieldNode node) {
		
		String formatterID = null;
		int confidence = 0;
		// This stays null when the provider offers no options, and is then passed to the formatter
		// manager as null.
		Map<IContentRecognition, Integer> results = null;
		
		for (Map.Entry<IContentRecognition, String> entry : m_provider.getContentOptionsForType(node.getType()).entrySet()) {
			if(results == null) {
				results = new IdentityHashMap<IContentRecognition, Integer>();
			}
			
			int sC = entry.getKey().getConfidence(node);
			results.put(entry.getKey(), sC);
			
			if(sC > confidence) {
				confidence = sC;
				formatterID = entry.getValue();
			}
		}
		
		if(formatterID == null) {
			formatterID = m_instance.getNodeFormatterIDForContent(node, results);
		}
		
		if(formatterID != null) {
			return new ExpansionProperties(formatterID, null, null, null, null);
		}
		
		return null;
	}
}
