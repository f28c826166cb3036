/*
 * Exercises parseador alone. The tests cover schema validation across repeated calls, a schema
 * given by full path, output to a file when no stream is given, choosing and truncating field
 * values, CDATA and processing instructions, and checking record-design XPaths against the schema.
 */
package com.zalvitia.aeat.traductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParseadorTest {
  @Rule public TemporaryFolder carpeta = new TemporaryFolder();

  /**
   * Has no NIF element, which the model 390 schema requires, so validation must fail and name NIF.
   */
  private static final String SIN_NIF = "<Declaracion><Identificacion><PersFisica><Ape1>A</Ape1>"
      + "<Nombre>B</Nombre></PersFisica></Identificacion><Liquidacion/></Declaracion>";

  @Test
  public void laValidacionRechazaLoQueRompeElEsquemaEnCadaLlamada() {
    parseador p = new parseador("390", null, 2004, true, null);
    p.setValidar(true);
    // Two rounds check that a failed validation leaves the object giving the same result and error
    // on the next call. A valid D390 must then still pass on the same object.
    for (int llamada = 0; llamada < 2; llamada++) {
      assertFalse(p.generarFicheroPlano(false, null, Declaraciones.xml(SIN_NIF), new ByteArrayOutputStream()));
      assertTrue(p.getError(), p.getError().contains("NIF"));
    }
    assertTrue(p.generarFicheroPlano(false, null, Declaraciones.xml(Declaraciones.D390), new ByteArrayOutputStream()));
  }

  @Test
  public void unEsquemaConRutaCompletaSeLeeDeEsaRuta() throws Exception {
    // A schema whose only element is Otra cannot accept a Declaracion. A false result therefore
    // shows that the schema at this path replaced the model's own.
    File esquema = carpeta.newFile("otro.xsd");
    Files.write(esquema.toPath(), ("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
        + "<xs:element name=\"Otra\"/></xs:schema>").getBytes());
    parseador p = new parseador("390", null, 2004, true, null);
    p.setValidar(true);
    assertFalse(p.generarFicheroPlano(false, esquema.getPath(), Declaraciones.xml(Declaraciones.D390),
        new ByteArrayOutputStream()));
  }

  @Test
  public void sinDestinoEscribeElFicheroEnElDirectorio() throws Exception {
    parseador p = new parseador("390", "id", 2004, true, null);
    // With a null output stream, the test expects the file id.390 in this directory, named from
    // the id and the model.
    p.setDirectorio(carpeta.getRoot().getPath());
    assertTrue(p.generarFicheroPlano(false, null, Declaraciones.xml(Declaraciones.D390), null));
    String plano = Declaraciones.texto(Files.readAllBytes(new File(carpeta.getRoot(), "id.390").toPath()));
    assertTrue(plano.startsWith(Declaraciones.R390[0]));
  }

  @Test
  public void boolDeAlternativasDaLaPresenteYElTextoLargoSeCorta() {
    String juridica = "<Declaracion><Identificacion><NIF>B1234567X</NIF><PersJuridica>"
        + "<RazonSocial>Distribuciones y Representaciones del Norte SA</RazonSocial></PersJuridica>"
        + "</Identificacion><Liquidacion><SinActividad/></Liquidacion></Declaracion>";
    String registro = Declaraciones.texto(Declaraciones.plano("390", juridica, false)).split("\n")[0];
    // Compared with R390, the type flag is 2 instead of 1 and the surname and name fields are 60
    // blanks. The 46-character name is cut to its first 40 characters in the third field, both
    // amounts are CEROS, and the last flag is 1 because SinActividad is present.
    assertEquals("<T39001>" + "B1234567X" + "2" + Declaraciones.blancos("", 60)
        + "DISTRIBUCIONES Y REPRESENTACIONES DEL NO" + Declaraciones.CEROS + Declaraciones.CEROS + "1"
        + "</T39001>", registro);
  }

  @Test
  public void unaSeccionCDATAOUnaInstruccionSeConviertenComoTexto() {
    String declaracion = "<Declaracion><Identificacion><?nota revisada?><NIF>B12345678</NIF>"
        + "<RazonSocial><![CDATA[Obras & Co]]></RazonSocial></Identificacion><Liquidacion/></Declaracion>";
    // The test expects the processing instruction to add nothing. The CDATA text must appear
    // literally, upper-cased with its ampersand, and padded with a space.
    String registro = Declaraciones.texto(Declaraciones.plano("392", declaracion, false));
    assertTrue(registro, registro.startsWith("<T39201>B12345678OBRAS & CO "));
  }

  @Test
  public void compruebaLasXPathDeLasDescripcionesContraElEsquema() {
    assertTrue(new parseador("390", null, 2004, true, null).validaDescripcionRegistro());
    // Model 399 (src/test/resources/2004) names an element its schema lacks
    assertFalse(new parseador("399", null, 2004, true, null).validaDescripcionRegistro());
    // A schema that is not there
    parseador sinEsquema = new parseador("390", null, 2004, true, null);
    // Renaming the schema after construction is enough for the check to look for it. The missing
    // file must give false rather than throw.
    sinEsquema.setNameEsquema("esq000.xsd");
    assertFalse(sinEsquema.validaDescripcionRegistro());
  }
}
