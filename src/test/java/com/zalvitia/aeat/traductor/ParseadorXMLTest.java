/*
 * Converts flat files back to XML with ParseadorXML and compares only how the output ends, so
 * anything written before the Declaracion element is not checked.
 */
package com.zalvitia.aeat.traductor;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class ParseadorXMLTest {
  /**
   * The id d is used both when constructing and when converting. The output is decoded as UTF-8.
   */
  private static String aXml(String modelo, InputStream plano) {
    ByteArrayOutputStream xml = new ByteArrayOutputStream();
    assertTrue(new ParseadorXML(modelo, "d", 2004, true, null).generarFicheroXML("d", plano, xml));
    return new String(xml.toByteArray(), StandardCharsets.UTF_8);
  }

  @Test
  public void elFicheroPlanoOEnsobradoVuelveAXml() {
    // Differs from D390: Ape1 holds both surnames upper-cased and Ape2 is gone, the name is
    // upper-cased, and 250 becomes 250.00. Operation 03 still has no Importe, because its field
    // held only zeros.
    String esperado = "<Declaracion><Identificacion><NIF>12345678Z</NIF><PersFisica>"
        + "<Ape1>GARC\u00cdA N\u00da\u00d1EZ</Ape1><Nombre>JOS\u00c9 \u00c1NGEL</Nombre></PersFisica></Identificacion>"
        + "<Liquidacion><BaseImponible>1000.50</BaseImponible><Cuota>-160.08</Cuota></Liquidacion>"
        + "<Operaciones><Operacion><Clave>01</Clave><Importe>250.00</Importe></Operacion>"
        + "<Operacion><Clave>02</Clave><Importe>125.75</Importe></Operacion>"
        + "<Operacion><Clave>03</Clave></Operacion>"
        + "<Operacion><Clave>04</Clave><Importe>-12.30</Importe></Operacion></Operaciones></Declaracion>";
    // Plain and enveloped flat files must give the same XML.
    for (boolean ensobrar : new boolean[] {false, true}) {
      byte[] plano = Declaraciones.plano("390", Declaraciones.D390, ensobrar);
      String salida = aXml("390", new ByteArrayInputStream(plano));
      assertTrue(salida, salida.endsWith(esperado));
    }
    // A stream whose available() at first counts only its first part
    byte[] plano = Declaraciones.plano("390", Declaraciones.D390, false);
    // The split comes after 10 bytes, inside the NIF just past the opening tag. A reader that
    // stopped at the first available() count would lose almost the whole record.
    String salida = aXml("390", new SequenceInputStream(new ByteArrayInputStream(plano, 0, 10),
        new ByteArrayInputStream(plano, 10, plano.length - 10)));
    assertTrue(salida, salida.endsWith(esperado));
  }

  @Test
  public void unCampoRepetidoConAlternativasRepiteCadaUna() {
    // Model 398 (src/test/resources/2004): a field repeated twice, for /D/G/A or /D/H/A
    String salida = aXml("398", new ByteArrayInputStream("<T39801>aabb</T39801>".getBytes(StandardCharsets.ISO_8859_1)));
    // Each value, aa then bb, fills one G and then one H. Two repetitions with two alternatives
    // therefore give four elements, grouped by alternative.
    assertTrue(salida, salida.endsWith("<D><G><A>aa</A></G><G><A>bb</A></G><H><A>aa</A></H><H><A>bb</A></H></D>"));
  }
}
