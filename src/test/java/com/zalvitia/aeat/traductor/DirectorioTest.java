/*
 * Copies the model 390 designs, schema and stylesheets from the classpath into a temporary
 * directory, with x.390.xml beside them. It then converts to an enveloped flat file and back to
 * XML without passing any streams, so both parseador and ParseadorXML must read and write their
 * files in that directory.
 */
package com.zalvitia.aeat.traductor;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Working-directory mode (usarRecursos false): the enveloped round trip from one directory. */
public class DirectorioTest {
  @Rule public TemporaryFolder carpeta = new TemporaryFolder();

  /**
   * Reads a classpath resource whole; a missing resource gives a null stream and so a
   * NullPointerException.
   */
  private byte[] recurso(String nombre) throws Exception {
    try (InputStream in = getClass().getResourceAsStream("/" + nombre)) {
      return in.readAllBytes();
    }
  }

  /**
   * Wraps a resource's text in an xsl:stylesheet element and writes it under the given name. Using
   * ISO-8859-1 for both reading and writing keeps every byte unchanged.
   */
  private void hojaCompleta(Path dir, String recurso, String nombre) throws Exception {
    Files.writeString(dir.resolve(nombre), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + new String(recurso(recurso), StandardCharsets.ISO_8859_1) + "</xsl:stylesheet>", StandardCharsets.ISO_8859_1);
  }

  @Test
  public void elDirectorioDeTrabajoDaElPlanoEnsobradoYVuelveAXml() throws Exception {
    Path dir = carpeta.getRoot().toPath();
    for (String nombre : new String[] {"main390.txt", "dr39001.txt", "dr39002.txt", "esq390.xsd", "psced390.xsl"}) {
      Files.write(dir.resolve(nombre), recurso("2004/" + nombre));
    }
    hojaCompleta(dir, "libtempl.xsl", "libtempi.xsl");
    hojaCompleta(dir, "lib-pasoaxml.xsl", "lib-pasoaxml.xsl");
    Files.writeString(dir.resolve("x.390.xml"), Declaraciones.D390, StandardCharsets.UTF_8);

    String directorio = dir.toString();
    // The test expects the flat file x.390 in the directory, named from the id x and the model
    // 390.
    assertTrue(new parseador("390", "x", 2004, false, directorio).generarFicheroPlano(true, null, null, null));
    String plano = Declaraciones.texto(Files.readAllBytes(dir.resolve("x.390")));
    assertTrue(plano, plano.startsWith("<T3900><VECTOR></VECTOR>" + Declaraciones.R390[0]));

    // With null streams, ParseadorXML reads x.390 and rewrites x.390.xml. The check on NIF and the
    // negative Cuota shows the round trip kept both the text and the signed amount.
    assertTrue(new ParseadorXML("390", "x", 2004, false, directorio).generarFicheroXML("x", null, null));
    String xml = new String(Files.readAllBytes(dir.resolve("x.390.xml")), StandardCharsets.UTF_8);
    assertTrue(xml, xml.contains("<NIF>12345678Z</NIF>") && xml.contains("<Cuota>-160.08</Cuota>"));
  }
}
