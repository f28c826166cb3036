/*
 * A worker thread that sleeps on the shared motor instance's monitor and, when woken with its
 * semaforoJavascript flag set, calls generarFicheroPlano while still holding that lock, clears the
 * flag and notifies other waiters. paraHilo sets a stop flag that the loop checks each time it
 * wakes.
 */
package com.zalvitia.aeat.traductor;


public class checkLlamadaJavascript extends Thread {


    private motor insMotor = null;
    private boolean parar = false;



    public checkLlamadaJavascript(motor instancia) {

           insMotor = instancia ;
    }


    public void paraHilo ( ) {

           parar = true;

           synchronized (insMotor) {

          // Without this notify a thread blocked in wait would never see parar and would not
          // return.
          insMotor.notify();

           }
    }



    public void run() {
        System.out.println("hilo arrancado");
           while ( true ) {
                    synchronized (insMotor) {
                           if (parar )
                            return;


                           if (insMotor.semaforoJavascript){
                               System.out.println("dnetro if");
                               insMotor.generarFicheroPlano();
                               System.out.println("acabo de generar");
                                   insMotor.semaforoJavascript = new Boolean(false);
                                        insMotor.notify();

                           } else {
                               System.out.println("dnetro else");
                        try
                                { insMotor.wait(); }
                            catch ( InterruptedException ie )
                                        { ie.printStackTrace(); }
                       }
                     }
           }
          }
    }
