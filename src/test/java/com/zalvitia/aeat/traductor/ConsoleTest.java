/*
 * Runs Console's main on a declaration written into a temporary folder and reads back the flat
 * file it leaves there. One test expects one record per line; the other passes -ensobrar and
 * expects the records joined with no line breaks inside an enveloping T3900 element.
 */
package com.zalvitia.aeat.traductor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleTest {
  @Rule public TemporaryFolder carpeta = new TemporaryFolder();

  /**
   * A null option leaves the command line with only the input path. The test expects Console to
   * write declaracion.390 in the same folder as declaracion.xml, and reads it as ISO-8859-1.
   */
  private String convertir(String opcion) throws Exception {
    File xml = carpeta.newFile("declaracion.xml");
    Files.write(xml.toPath(), Declaraciones.D390.getBytes(StandardCharsets.UTF_8));
    Console.main(opcion == null ? new String[] {xml.getPath()} : new String[] {xml.getPath(), opcion});
    return Declaraciones.texto(Files.readAllBytes(new File(carpeta.getRoot(), "declaracion.390").toPath()));
  }

  @Test
  public void escribeLosRegistrosJuntoALaDeclaracion() throws Exception {
    String[] r = Declaraciones.R390;
    assertEquals(r[0] + "\n" + r[1] + "\n" + r[2] + "\n", convertir(null));
  }

  @Test
  public void ensobraLosRegistrosSinSaltosDeLinea() throws Exception {
    String[] r = Declaraciones.R390;
    assertEquals("<T3900><VECTOR></VECTOR>" + r[0] + r[1] + r[2] + "</T3900>", convertir("-ensobrar"));
  }
}
