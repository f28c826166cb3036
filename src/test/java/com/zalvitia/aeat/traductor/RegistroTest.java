/*
 * Builds RDef from single design lines, estructuraPagina from a design file plus a DOM document,
 * and Struct from a field list and record text. The tests check offsets, initial values by type,
 * the choice among alternative paths, page counts and fixed-width reads and writes.
 */
package com.zalvitia.aeat.traductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/** Record designs: RDef lines, estructuraPagina page counts and Struct fields. */
public class RegistroTest {
  @Rule public TemporaryFolder carpeta = new TemporaryFolder();

  /**
   * Uses the platform's default charset, which is enough because every document here is ASCII.
   */
  private static Document documento(String xml) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
  }

  @Test
  public void leeLaLineaDeDiseno() throws Exception {
    // From 7;19;40;an, the id is padded to 007, position 19 becomes offset 18, and the initial
    // value is 40 blanks. The ninth field gives 3, and with no tenth field keyOf is null.
    RDef campo = new RDef("7;19;40;an;Apellidos;;/D/A;;3");
    assertEquals("007", campo.get_id());
    assertEquals(18, campo.get_pos());
    assertEquals(Declaraciones.blancos("", 40), campo.get_initVal());
    assertEquals(3, campo.get_numeroClasesPagina());
    assertNull(campo.get_keyOf());
    // Initial values by type: num and nd2 give zeros to the field length, sg gives spaces and BOOL
    // an empty string. An unknown type is refused in the constructor.
    assertEquals("000", new RDef("1;1;3;num").get_initVal());
    assertEquals("0000", new RDef("1;1;4;nd2").get_initVal());
    assertEquals("  ", new RDef("1;1;2;sg").get_initVal());
    assertEquals("", new RDef("1;1;1;BOOL").get_initVal());
    try {
      new RDef("1;1;2;xx");
      throw new AssertionError("an unknown type should be refused");
    } catch (FieldTypeException esperada) {
    }
  }

  @Test
  public void eligeLaPrimeraAlternativaPresente() throws Exception {
    // Alternatives are split on # and tried in the listed order, not document order. C comes first
    // in the document, but /D/B wins because it is listed earlier; when none is present the result
    // is an empty string.
    RDef campo = new RDef("1;1;1;BOOL;;;/D/A#/D/B#/D/C");
    assertEquals("/D/B", campo.get_xpath(documento("<D><C/><B/></D>")));
    assertEquals("", campo.get_xpath(documento("<D/>")));
  }

  @Test
  public void cuentaPaginasRedondeandoSinContarLosKeyOf() throws Exception {
    File diseno = carpeta.newFile("dr.txt");
    // Field 2 repeats 3 times per page for /D/G/C. Field 3 repeats 2 times per page for /D/K/C and
    // has keyOf /D/G. The first and last fields carry the R1 tags that name the record.
    Files.write(diseno.toPath(), ("1;1;4;an;;<R1>\n2;5;2;an;;;/D/G/C;;3\n3;7;2;an;;;/D/K/C;;2;/D/G\n"
        + "4;9;5;an;;</R1>\n").getBytes());
    estructuraPagina pagina = new estructuraPagina(diseno.getPath(), false);
    StringBuilder xml = new StringBuilder("<D>");
    // Builds 7 G and 10 K elements. G needs ceil(7/3) = 3 pages. K would need 10 / 2 = 5, but as a
    // keyOf field it is not counted, so the test expects 3.
    for (int i = 0; i < 10; i++) {
      xml.append(i < 7 ? "<G/><K/>" : "<K/>");
    }
    pagina.actualizarInformaciónXPathc(documento(xml.append("</D>").toString()));
    assertEquals(3, pagina.getNumeroPaginaReales());
    assertEquals("R1", pagina.getNombreRegistro());
  }

  @Test
  public void unaPaginaSinCamposRepetidosNoTieneIndices() throws Exception {
    estructuraPagina pagina = new estructuraPagina("2004/dr39001.txt", true);
    // A path with no repetition has no index, giving -1. After resetInstanciasReales the page
    // count is 1.
    assertEquals(-1, pagina.getIndiceXpathc("/Declaracion/Identificacion/NIF"));
    pagina.resetInstanciasReales();
    assertEquals(1, pagina.getNumeroPaginaReales());
  }

  @Test
  public void escribeYLeeCamposEnSusPosiciones() throws Exception {
    Vector diseno = new Vector();
    diseno.add(new RDef("1;1;3;an"));
    diseno.add(new RDef("2;4;5;num"));
    // Field 1 is an, at characters 1 to 3; field 2 is num, at characters 4 to 8.
    Struct registro = new Struct(diseno, "abc00042");
    assertEquals("abc", registro.getAt(1));
    assertEquals("00042", registro.getAt(2));
    registro.setAt(1, "x");
    registro.setAt(2, "7");
    // The an value is padded on the right with spaces and the num value on the left with zeros.
    assertEquals("x  00007", registro.record());
    registro.setAt(1, "abcdef");
    registro.setAt(2, "1234567");
    // Values that are too long are cut: an keeps its first 3 characters, abc, and num keeps its
    // last 5 digits, so 1234567 becomes 34567.
    assertEquals("abc34567", registro.record());
    try {
      registro.setAt(2, "12a");
      throw new AssertionError("a non-numeric value should be refused");
    } catch (NumberFormatException esperada) {
    }
  }
}
