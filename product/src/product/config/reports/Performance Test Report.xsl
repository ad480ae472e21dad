<?xml version="1.0" encoding="UTF-8"?>
<!-- The report of a performance test's run (GHTesterReport.PerformanceTest): handed the run's PerfTest element
     ("perf-execution-data"), it shows its times, iterations and transactions; the charts of config/chartTemplates
     follow it (PerformanceReportAugmenter). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:param name="contextName"/>
  <xsl:template match="/">
    <html>
      <head><title><xsl:value-of select="$contextName"/></title></head>
      <body>
        <img src="logo.jpg" alt=""/>
        <h1><xsl:value-of select="$contextName"/></h1>
        <xsl:for-each select="PerfTest">
          <table border="1">
            <tr><th>Performance test</th><td><xsl:value-of select="@resource"/></td></tr>
            <tr><th>Environment</th><td><xsl:value-of select="@environment"/></td></tr>
            <tr><th>Started</th><td><xsl:value-of select="@startTime"/></td></tr>
            <tr><th>Ended</th><td><xsl:value-of select="@endTime"/></td></tr>
            <tr><th>Duration (ms)</th><td><xsl:value-of select="@duration"/></td></tr>
            <tr><th>Iterations</th><td><xsl:value-of select="@iterations"/></td></tr>
            <tr><th>Average iteration (ms)</th><td><xsl:value-of select="@avgIterDur"/></td></tr>
            <tr><th>Longest iteration (ms)</th><td><xsl:value-of select="@maxIterDur"/></td></tr>
            <tr><th>Transactions</th><td><xsl:value-of select="@transactions"/></td></tr>
            <tr><th>Average transaction (ms)</th><td><xsl:value-of select="@avgTransDur"/></td></tr>
            <tr><th>Longest transaction (ms)</th><td><xsl:value-of select="@maxTransDur"/></td></tr>
          </table>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
