<?xml version="1.0" encoding="UTF-8"?>
<!-- Sketch Engine KWIC export, version 2, to the version-1 form read by xmlio/SketchEngineResultReader:
     the corpus as "corpus (subcorpus)", the subqueries joined, and refs_num as the reference of a line. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:template match="/">
    <document>
      <header>
        <corpus>
          <xsl:value-of select="normalize-space((//header/corpus)[1])"/>
          <xsl:for-each select="(//header/subcorpus)[1]">
            <xsl:value-of select="concat(' (', normalize-space(.), ')')"/>
          </xsl:for-each>
        </corpus>
        <query><xsl:value-of select="string-join(//header/query/subquery/normalize-space(.), ' ')"/></query>
        <xsl:for-each select="(//header/hits)[1]">
          <hits><xsl:value-of select="normalize-space(.)"/></hits>
        </xsl:for-each>
      </header>
      <xsl:for-each select="//line">
        <line>
          <ref><xsl:value-of select="concat(@refs, '_', @num)"/></ref>
          <left_context><xsl:value-of select="left_context"/></left_context>
          <kwic><xsl:value-of select="kwic"/></kwic>
          <right_context><xsl:value-of select="right_context"/></right_context>
        </line>
      </xsl:for-each>
    </document>
  </xsl:template>
</xsl:stylesheet>
