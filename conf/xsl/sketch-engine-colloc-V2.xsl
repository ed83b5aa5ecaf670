<?xml version="1.0" encoding="UTF-8"?>
<!-- Sketch Engine collocation export, version 2, to the version-1 form read by
     xmlio/SketchEngineCollocResultReader: a heading with corpus, query and the name of the
     statistic, then one item per collocate with str, freq and score. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:template match="/">
    <document>
      <heading>
        <corpus>
          <xsl:value-of select="normalize-space((//header/corpus)[1])"/>
          <xsl:for-each select="(//header/subcorpus)[1]">
            <xsl:value-of select="concat(' (', normalize-space(.), ')')"/>
          </xsl:for-each>
        </corpus>
        <query><xsl:value-of select="string-join(//header/query/subquery/normalize-space(.), ' ')"/></query>
        <score><xsl:value-of select="normalize-space((//header/statistic)[1])"/></score>
      </heading>
      <xsl:for-each select="//item">
        <item>
          <str><xsl:value-of select="normalize-space(str)"/></str>
          <freq><xsl:value-of select="normalize-space(freq)"/></freq>
          <score><xsl:value-of select="normalize-space(score)"/></score>
        </item>
      </xsl:for-each>
    </document>
  </xsl:template>
</xsl:stylesheet>
