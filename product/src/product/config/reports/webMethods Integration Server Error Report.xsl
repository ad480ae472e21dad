<?xml version="1.0" encoding="UTF-8"?>
<!-- GHTesterReport's webMethods Integration Server Error report: Utils/Coverage.xsl shows the errors of the coverage XML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="Utils/Coverage.xsl"/>
  <xsl:variable name="report" select="'errors'"/>
</xsl:stylesheet>
