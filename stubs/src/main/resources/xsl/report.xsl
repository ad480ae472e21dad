<?xml version="1.0" encoding="UTF-8"?>
<!--
  Part of the WS-I test tools stand-in (org.wsi, shipped only as the WS-I download): renders the
  XML report that the stand-in's BasicProfileAnalyzer writes as an HTML page, one table for each
  entry, with the result of each assertion and the summary.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/report">
		<html>
			<head><title>WS-I Conformance Report</title></head>
			<body>
				<h1>WS-I Conformance Report</h1>
				<p>Created: <xsl:value-of select="@timestamp"/></p>
				<p>Result: <b><xsl:value-of select="summary/@result"/></b></p>
				<xsl:apply-templates select="entry"/>
			</body>
		</html>
	</xsl:template>
	<xsl:template match="entry">
		<h2><xsl:value-of select="@type"/>: <xsl:value-of select="@referenceID"/></h2>
		<p>Namespace: <xsl:value-of select="@namespace"/><br/>WSDL: <xsl:value-of select="@wsdl"/></p>
		<table border="1">
			<tr><th>Assertion</th><th>Result</th></tr>
			<xsl:for-each select="assertionResult">
				<tr><td><xsl:value-of select="@id"/></td><td><xsl:value-of select="@result"/></td></tr>
			</xsl:for-each>
		</table>
	</xsl:template>
</xsl:stylesheet>
