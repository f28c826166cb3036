/*
 * Asks XSDUtil questions about paths in the model 390 schema and in the small GRUPOS schema. These
 * cover XPath validity, order in the schema, common ancestors, whether a node repeats, known
 * element names and the paths at one depth.
 */
package com.zalvitia.aeat.traductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

/** Path questions on the model 390 schema. */
public class XSDUtilTest {
  private static final String ID = "/Declaracion/Identificacion";
  /** A wildcard, nested groups, a choice as the whole content and a recursive type. */
  private static final String GRUPOS = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
      + "<xs:element name=\"R\"><xs:complexType><xs:sequence>"
      + "<xs:any namespace=\"##other\" processContents=\"skip\" minOccurs=\"0\"/>"
      + "<xs:element name=\"A\" maxOccurs=\"unbounded\"/>"
      + "<xs:sequence><xs:choice><xs:element name=\"X\"/></xs:choice></xs:sequence>"
      + "<xs:sequence><xs:element name=\"B\"/><xs:element name=\"C\" maxOccurs=\"3\"/></xs:sequence>"
      + "<xs:element name=\"E\"><xs:complexType><xs:choice><xs:element name=\"P\"/>"
      + "<xs:element name=\"Q\" maxOccurs=\"unbounded\"/></xs:choice></xs:complexType></xs:element>"
      + "<xs:element name=\"N\" type=\"T\"/></xs:sequence></xs:complexType></xs:element>"
      + "<xs:complexType name=\"T\"><xs:sequence><xs:element name=\"N\" type=\"T\" minOccurs=\"0\"/>"
      + "</xs:sequence></xs:complexType></xs:schema>";
  private final XSDUtil xsd = new XSDUtil();

  @Before
  public void cargaElEsquema() throws Exception {
    xsd.setSchema(getClass().getResourceAsStream("/2004/esq390.xsd"));
  }

  @Test
  public void validaLasXPath() throws Exception {
    // A valid path must be absolute and follow the schema's nesting, so Ape2 is only valid under
    // PersFisica. A relative path gives false, while null throws XSDUtilException.
    assertTrue(xsd.isValidXPath(ID + "/PersFisica/Ape2"));
    assertFalse(xsd.isValidXPath(ID + "/Ape2"));
    assertFalse(xsd.isValidXPath("Declaracion/Identificacion"));
    try {
      xsd.isValidXPath(null);
      throw new AssertionError("null should throw");
    } catch (XSDUtilException esperada) {
    }
  }

  @Test
  public void ordenaPorElEsquema() throws Exception {
    // Results are -1, 0 or 1 by declaration order in the schema. An ancestor sorts before its
    // descendant, NIF before PersJuridica, and equal paths give 0.
    assertEquals(-1, xsd.compareXPath(ID, "/Declaracion/Liquidacion"));
    assertEquals(1, xsd.compareXPath("/Declaracion/Operaciones", ID));
    assertEquals(-1, xsd.compareXPath(ID + "/PersFisica", ID + "/PersJuridica"));
    assertEquals(1, xsd.compareXPath(ID + "/PersJuridica", ID + "/NIF"));
    assertEquals(-1, xsd.compareXPath(ID, ID + "/NIF"));
    assertEquals(0, xsd.compareXPath(ID, ID));
  }

  @Test
  public void respondeSobreNodos() throws Exception {
    // isValidNode takes a bare element name, not a path. getXpathsForLevel(1) lists the root's
    // children in schema order.
    assertEquals(ID, xsd.getCommonAncestor(ID + "/PersFisica/Ape1", ID + "/NIF"));
    assertTrue(xsd.isMultiple("/Declaracion/Operaciones/Operacion"));
    assertFalse(xsd.isMultiple("/Declaracion/Operaciones"));
    assertTrue(xsd.isValidNode("RazonSocial"));
    assertFalse(xsd.isValidNode("Otro"));
    assertEquals(Arrays.asList(ID, "/Declaracion/Liquidacion", "/Declaracion/Operaciones"), xsd.getXpathsForLevel(1));
  }

  @Test
  public void respondeConGruposAnidadosYTiposRecursivos() throws Exception {
    XSDUtil grupos = new XSDUtil();
    // C inside a nested sequence still has the path /R/C. Both unbounded and 3 as maxOccurs count
    // as multiple, while B with the default does not. In E's choice, Q repeats and P does not, and
    // Z is unknown even with the wildcard present.
    grupos.setSchema(new ByteArrayInputStream(GRUPOS.getBytes(StandardCharsets.UTF_8)));
    assertTrue(grupos.isValidXPath("/R/C"));
    assertTrue(grupos.isMultiple("/R/A"));
    assertTrue(grupos.isMultiple("/R/C"));
    assertFalse(grupos.isMultiple("/R/B"));
    assertTrue(grupos.isMultiple("/R/E/Q"));
    assertFalse(grupos.isMultiple("/R/E/P"));
    assertFalse(grupos.isValidNode("Z"));
  }
}
