/*
 * Pulls parts out of an HTML report with regular expressions: the content between the first <body>
 * and </body> tags, and the CSS links inside the first <head> section. Matching ignores case and
 * spans lines. The tags must appear bare, without attributes, to match.
 */
package com.talnoro.ghTester.reportTemplates;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BasicReportContentExtractor implements ReportContentExtractor {

	private static final Pattern HEADER_PATTERN = Pattern.compile("<head>(.*?)</head>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
	private static final Pattern BODY_PATTERN = Pattern.compile("<body>(.*?)</body>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
	
	@Override
	public String getContent(String templateName, String htmlReport) {
		// templateName is not used. The result is null when no body pair is found.
		return findGroup(BODY_PATTERN, htmlReport );
	}
	
	
	private String findGroup(Pattern p, String htmlReport) {
		Matcher matcher = p.matcher(htmlReport);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}

	@Override
	public Set<Link> getCSSLinks(String templateName, String htmlReport) {
		String header = findGroup(HEADER_PATTERN, htmlReport);
		// A report without a head section yields an empty set, not null.
		if (header == null) {
			return new HashSet<Link>();
		}
		Matcher matcher = Link.LINK_PATTERN.matcher(header);
		Set<Link> ret = new HashSet<Link>();
		while (matcher.find()) {
			// Links found more than once collapse into one entry, as far as Link's equality
			// allows.
			ret.add(Link.parse(matcher.group()));
		}
		return ret;
	}

}
