<!-- Sobre del fichero para la presentacion telematica del modelo 392: parseador lo pega tras la variable declaracion -->
<xsl:text>&lt;T3920&gt;&lt;VECTOR&gt;&lt;/VECTOR&gt;</xsl:text><xsl:value-of select="$declaracion"/><xsl:text>&lt;/T3920&gt;</xsl:text>
