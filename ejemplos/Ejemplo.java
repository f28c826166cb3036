import com.zalvitia.aeat.traductor.ParseadorXML;
import com.zalvitia.aeat.traductor.estructuraPagina;
import com.zalvitia.aeat.traductor.parseador;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Ejemplo de las llamadas de biblioteca sobre un fichero plano del modelo 390 de 2004, el que
 * Console escribe desde ejemplos/declaracion390.xml (plano o ensobrado).
 */
public class Ejemplo {
  public static void main(String[] args) throws Exception {
    // Del fichero plano al XML de la declaracion
    ParseadorXML aXml = new ParseadorXML("390", "ejemplo", 2004, true, null);
    aXml.generarFicheroXML("ejemplo", new FileInputStream(args[0]), System.out);
    System.out.println();

    // Las XPath de las descripciones de registro comprobadas contra el esquema
    System.out.println("Descripcion de registro valida: "
        + new parseador("390", "ejemplo", 2004, true, null).validaDescripcionRegistro());

    // Un campo del primer registro leido con su descripcion de registro
    String plano = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.ISO_8859_1);
    String registro = plano.substring(plano.indexOf("<T39001>"), plano.indexOf("</T39001>") + 9);
    System.out.println("NIF: " + new estructuraPagina("2004/dr39001.txt", true).getStructure(registro).getAt(2));
  }
}
