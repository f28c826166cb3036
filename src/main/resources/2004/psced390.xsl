<!-- Sobre del fichero para la presentacion telematica del modelo 390: parseador lo pega tras la variable declaracion -->
<xsl:text>&lt;T3900&gt;&lt;VECTOR&gt;&lt;/VECTOR&gt;</xsl:text><xsl:value-of select="$declaracion"/><xsl:text>&lt;/T3900&gt;</xsl:text>
