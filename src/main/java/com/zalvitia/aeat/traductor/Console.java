/*
 * Command-line entry point that hands one input file and one derived output file to a parseador,
 * together with a model, a year and two flags. main builds a Console, whose constructor sets a
 * default year. parseCommandLine then reads the flags into the fields. transform passes those
 * fields and the two streams to the parseador. The default year comes from getLastYear, which
 * probes classpath resources year by year. usage prints help and ends the JVM with status -1, so
 * main never reaches transform after calling it.
 */
package com.zalvitia.aeat.traductor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Console {
  /**
   * Holds the year; set first by the constructor and always recomputed or checked by
   * parseCommandLine.
   */
  private int ejercicio;
  private String inFile;
  private boolean ensobrar = false;
  private boolean validar = false;
  /**
   * Only "390" and "392" pass parseCommandLine; getLastYear returns -1 for anything else.
   */
  private String modelo = "390";

  public Console() {
    // Uses the default model because no flags have been read yet; parseCommandLine recomputes the
    // year for the final model.
    ejercicio = getLastYear(modelo);
  }

  /**
   * args[0] is always the input path, and flags may follow in any order, with a repeated flag's
   * last value winning. The loop keeps going after an error, so several messages can print before
   * false is returned. Example: "decl.xml -mod 392 -ejf 2010" sets modelo to 392 and ejercicio to
   * 2010, which is then checked against the last year found for 392.
   */
  private boolean parseCommandLine(String[] args) {
    boolean ok = true;
    boolean hayEjf = false;
    this.inFile = args[0];
    for (int i = 1; i < args.length; i++) {
      if (args[i].equals("-validar")) {
        validar = true;
      } else if (args[i].equals("-ensobrar")) {
        ensobrar = true;
      } else if (args[i].equals("-mod")) {
        if (i + 1 < args.length) {
          // The pre-increment consumes the value, so the loop does not read it again as a flag.
          modelo = args[++i];
          if (!(modelo.equals("390") || modelo.equals("392"))) {
            System.out.println("\nERROR: Modelo distinto de 390 o 392!!!");
            ok = false;
          }
        } else {
          System.out
              .println("\nERROR: Con la opcion -mod se debe especificar el modelo!!!");
          ok = false;
        }
      } else if (args[i].equals("-ejf")) {
        if (i + 1 < args.length) {
          try {
            ejercicio = Integer.parseInt(args[++i]);
          } catch (NumberFormatException e) {
            System.out.println("\nERROR: Ejercicio especificado no valido!!!");
            ok = false;
          }
          // Set even when parsing fails, but ok is then false, so the range checks below are
          // skipped.
          hayEjf = true;
        } else {
          System.out
              .println("\nERROR: Con la opcion -ejf se debe especificar el ejercicio!!!");
          ok = false;
        }
      } else {
        System.out.println("\nERROR: Opcion " + args[i]
            + " no soportada!!!");
        ok = false;
      }
    }
    if (ok) {
      // Computed after the loop, so -ejf may come before -mod and is still checked against the
      // final model.
      int lastYear = getLastYear(modelo);
      if (!hayEjf) {
        ejercicio = lastYear;
      } else {
        // If no resource exists for 2004, lastYear is 2003. Without -ejf the year becomes 2003,
        // and any given year fails one of these two checks.
        if (ejercicio < 2004) {
          System.out
              .println("\nERROR: El ejercicio no puede ser inferior al 2004!!!");
          ok = false;
        } else if (ejercicio > lastYear) {
          System.out
              .println("\nERROR: El ejercicio no puede ser superior al " + lastYear
                  + " para el modelo " + modelo + "!!!");
          ok = false;
        }
      }
    }
    return ok;
  }

  // Ultimo ejercicio a partir de 2004 para el que existe el recurso /<ejercicio>/main<modelo>.txt
  private int getLastYear(String modelo) {
    // Example: resources exist for 2004, 2005 and 2006 but not for 2007, so the loop stops at 2007
    // and returns 2006. Years after the first gap are never seen.
    int ejerActual = 0;
    if (!(modelo.equals("390")||modelo.equals("392"))) {
      return -1;
    }
    int ejercicio = -1;
    boolean found = true;
    ejerActual = 2004;
    do {
      if (getClass().getResource(
          "/" + ejerActual + "/main" + modelo + ".txt") != null) {
        ejerActual++;
      } else {
        found = false;
        ejercicio = ejerActual - 1;
      }
    } while (found);
    return ejercicio;
  }

  /**
   * Never returns, because it ends the process after printing.
   */
  private void usage() {
    System.out.println("\nUso:");
    System.out.println("java -cp \"iva.jar"
        + System.getProperty("path.separator") + "xercesImpl-2.6.2.jar"
        + System.getProperty("path.separator")
        + "xml-apis-2.6.2.jar"
        + "\" fichero.xml <-ejf ejercicio> <-mod modelo> <-ensobrar> <-validar>");
    System.out
        .println("   -ejf: ejercicio de la declaracion (opcional, por defecto el ultimo disponible)");
    System.out
        .println("   -mod: 390 o 392 (opcional, por defecto 390)");
    System.out
        .println("   -ensobrar: ensobra el fichero plano para ser presentado telematicamente");
    System.out
        .println("              (opcional, por defecto no ensobra)");
    System.out.println("   -validar: valida el fichero xml con el esquema");
    System.out
        .println("             (opcional, por defecto no valida)");
    System.exit(-1);
  }

  public static void main(String[] args) {
    Console c = new Console();
    // Without this check, parseCommandLine would throw on args[0].
    if (args.length < 1) {
      c.usage();
    }
    if (!c.parseCommandLine(args)) {
      c.usage();
    }
    c.transform();
  }

  /**
   * Every failure here only prints a message or a stack trace and returns normally, so the exit
   * status stays 0.
   */
  private void transform() {
    try {
      File f = new File(inFile);
      if (!f.exists()) {
        System.out
            .println("\nERROR: El fichero de entrada no existe!!!");
        return;
      }
      String fout = inFile;
      // The last dot of the file name is used. "decl.xml" with model 392 gives "decl.392", and a
      // name without a dot, as in "dir.v2/decl", gets ".392" appended.
      if (f.getName().lastIndexOf('.') >= 0) {
        fout = inFile.substring(0, inFile.lastIndexOf('.'));
      }
      fout += "." + modelo;
      // The output file is created or truncated before conversion, so it exists even when
      // conversion fails; both streams close when the block ends.
      try (FileInputStream datos = new FileInputStream(f);
          FileOutputStream resultado = new FileOutputStream(fout)) {
        parseador motor = new parseador(modelo, null, ejercicio, true, null);
        // Must be set before generarFicheroPlano, which runs the whole conversion in one call.
        motor.setValidar(validar);
        
        boolean  ok = motor.generarFicheroPlano(ensobrar, null, datos, resultado);
        if (!ok) {
          System.out.println("\nERROR: No se pudo convertir el fichero !!!");
        } else {
          System.out.println("\nConversion realizada correctamente");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
