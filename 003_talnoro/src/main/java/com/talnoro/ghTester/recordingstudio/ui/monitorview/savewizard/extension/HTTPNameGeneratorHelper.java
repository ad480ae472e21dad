/*
 * Derives an operation name from a recorded HTTP message by trying sources in order: the
 * SOAPAction HTTP header, then the local name of the first element in the SOAP body, then the last
 * path segment of the header URL. Each lookup walks MessageFieldNode trees by child name or index
 * and returns null at the first missing node, so the caller can fall back to the next source.
 * Warnings and errors go into the ProblemsModel the caller supplies.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.soap.SOAPUtils;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;

class HTTPNameGeneratorHelper {
	public String deriveOperationName(Envelope<MessageFieldNode> startMessage, ProblemsModel problemsModel) {
		MessageFieldNode header = startMessage.getHeader();
		// Without a header this path always returns null. The body lookup here only decides
		// whether an ERROR problem is added next to the WARNING.
		if (header == null) {
			problemsModel.addProblem(new SimpleProblem("The recorded event has no header information.", Problem.WARNING, startMessage.toString(), "Unsupported Message Type"));
			String nameFromRootOrURL = X_getOperationNameFromRoot(startMessage);
			if(nameFromRootOrURL == null){
				problemsModel.addProblem(new SimpleProblem("No Operation name could be derived for the recorded event.", Problem.ERROR, startMessage.toString(), "Unsupported Message Type"));
			}
			return null;
		}
		
		// The header path is httpDetails, then httpHeaders, then SOAPAction. A missing node at any
		// step falls back to the body and URL sources.
		MessageFieldNode httpDetails = MessageFieldNodes.getNodeAtPath(header, new String[] {"httpDetails"});
		if (httpDetails == null) {
			return X_getOperationNameFromRootOrURL(startMessage, header, problemsModel);
		}
		
		MessageFieldNode httpHeaders = MessageFieldNodes.getNodeAtPath(httpDetails, new String[] {"httpHeaders"});
		if (httpHeaders == null) {
			return X_getOperationNameFromRootOrURL(startMessage, header, problemsModel);
		}
		

		MessageFieldNode sa = MessageFieldNodes.getNodeAtPath(httpHeaders, new String[] {"SOAPAction"});
		if (sa != null && sa.getValue() != null) {
			String soapAction = sa.getValue().toString();
			soapAction = StringUtils.stripLeadingAndTrailingQuotes(soapAction);
			if (soapAction.isEmpty()) {
				return X_getOperationNameFromRootOrURL(startMessage, header, problemsModel);
			}
			if (FileUtilities.isURL(soapAction)) {
				// The URL reduction can give null, for example for a trailing slash. That null is
				// returned with no problem recorded.
				soapAction = X_getOperationNameFromURL(soapAction);
			}
			return soapAction;
		} else {
			return X_getOperationNameFromRootOrURL(startMessage, header, problemsModel);
		}
	}

	/**
	 * The body element name takes priority over the URL. A problem with severity ERROR is recorded
	 * only when both give nothing.
	 */
	private static String X_getOperationNameFromRootOrURL(Envelope<MessageFieldNode> message, MessageFieldNode header, ProblemsModel problemsModel) {
		String name = X_getOperationNameFromRoot(message);
		if (name != null) {
			return name;
		}
		// The URL is read from the header's URL child, not from httpDetails, and its value is
		// turned into text before it is reduced.
		MessageFieldNode urlNode = MessageFieldNodes.getNodeAtPath(header, new String[] {"URL"});
		if (urlNode != null) {
			name = X_getOperationNameFromURL(GeneralUtils.stringOf(urlNode.getValue()));
		}
		if (name != null) {
			return name;
		} else {
			problemsModel.addProblem(new SimpleProblem("No Operation name could be derived for the recorded event.", Problem.ERROR, message.toString(), "Unsupported Message Type"));
			return null;
		}
	}


	private static String X_getOperationNameFromURL(String url) {
		if (url != null) {
			int i = url.lastIndexOf('/');
			if(i > -1) {
				url = url.substring(i + 1);
			}
			url = FileUtilities.escapeFileName(url, "_").trim();
			if (!url.isEmpty()) {
				// Shorten the operation name a bit.
				if (url.length() > 50) {
					url = url.substring(url.length() - 50);
				}
				return url;
			}
		}
		return null;
	}

	/**
	 * Goes down from the body's first child through SOAPUtils.getSoapBody to that node's first
	 * child, and uses its name. For example, "ns1:GetQuoteResponse" loses its prefix and then its
	 * suffix, giving "GetQuote".
	 */
	private static String X_getOperationNameFromRoot(Envelope<MessageFieldNode> message) {
		MessageFieldNode body = message.getBody();
		if (body != null) {
			body = body.getChild(0);
			if (body != null) {
				body = SOAPUtils.getSoapBody(body);
				if (body != null) {
					body = body.getChild(0);
					if ((body != null) && (body.getName() != null)) {
						String name = body.getName();

						if (org.apache.commons.lang.StringUtils.isNotBlank(name)) {
							int i = name.lastIndexOf(':');
							// A colon at index 0 is not treated as a prefix separator, so such a
							// name is kept whole. A name ending in ':' gives null.
							if (i > 0) {
								name = name.substring(i + 1);
								if (name.isEmpty()) {
									return null;
								}
							}
							name = X_removeResponseSuffixIfPresent(name);

							return name;
						}
					}
				}
			}
		}

		return null;
	}

	private static String X_removeResponseSuffixIfPresent(String name) {
		// The ".+" means plain "Response" is left as it is. A stripped name comes back trimmed,
		// but an unmatched name comes back as it was given.
		if(name.trim().matches(".+Response$")){
			String nameWithoutTrailingResponse = name.trim().replaceAll("Response$","");
			if(org.apache.commons.lang.StringUtils.isNotBlank(nameWithoutTrailingResponse)){
				return nameWithoutTrailingResponse;
			}
		}
		return name;
	}


}
