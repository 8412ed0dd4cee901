/*
 * Appends timestamped entries, either a stack trace or a text, to one file per day under
 * InitConfig.PATH_LOG. Both public methods are synchronized on the class, so entries written from
 * different threads do not interleave.
 */
package com.cynonia.util.log;

import com.cynonia.util.HikUnity;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.config.InitConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggerManager {
    
    public synchronized static void logException(Exception e){
        
        // GESTION DE CONEXION POR ERROR DE HIBERNATE
        if(e.getMessage() != null && e.getMessage().startsWith("org.hibernate.exception.GenericJDBCException")){
            InnPerUnity.closeConnection();
            HikUnity.closeConnection();
        }
        
        // GUARDADO DE LA EXCEPTION
        try{
            File file = new File(getFileName());
            // The file is opened in append mode so each entry adds to that day's file; an
            // IOException, such as a missing log folder, drops the entry silently.
            FileOutputStream fos = new FileOutputStream(file, true);
            PrintStream ps = new PrintStream(fos);
            ps.println("**********************************************************************************************************");
            ps.println(new Date().toString());
            ps.println("**********************************************************************************************************");
            e.printStackTrace(ps);
            ps.close();
            fos.close();
        }catch(IOException ioe){
        }//FIN TRY-CATCH
    }
    
    public synchronized static void log(String data){
        try{
            // Uses the same banner layout as logException, with the text in place of the stack
            // trace.
            File file = new File(getFileName());
            FileOutputStream fos = new FileOutputStream(file, true);
            PrintStream ps = new PrintStream(fos);
            ps.println("**********************************************************************************************************");
            ps.println(new Date().toString());
            ps.println("**********************************************************************************************************");
            ps.println(data);
            ps.close();
            fos.close();
        }catch(IOException ioe){
        }//FIN TRY-CATCH
    }//FIN LOG
    
    private  static String getFileName(){
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd"); // the format of your date
        // The yyyyMMdd date yields a new file each day, named by eight digits followed by .log.
        return InitConfig.PATH_LOG + simpleDateformat.format(new Date()) + ".log";
    }//FIN GET FILENAME
    
}
