/*
 * Reads a configuration text, either fetched from the file server for a servlet request or read
 * from a local path, and extracts encrypted entries from it. Each public method picks the source
 * by the runtime type of its argument, splits the text on "\n" and works line by line. An argument
 * that is neither a request nor a String yields an empty text, so every parser falls back to its
 * defaults. Both readers turn any read failure into an empty string instead of throwing.
 */
package com.cynonia.util.commons;

import com.cynonia.security.Encrypter;
import com.cynonia.util.StringOperations;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class GetInitFileInformation 
{
    /**
     * Retorna una lista con las IPs y las MACs de las máquinas autorizadas
     * @param data el request o la ruta del archivo
     * @return
     * @throws Exception 
     */
    public static ArrayList getMacsAndIps (Object data) throws Exception
    {
        String file = "";
        
        if(data instanceof HttpServletRequest)
        {
            file = getFileContent ((HttpServletRequest)data);
        }
        else if (data instanceof String)
        {
            file = getFileContent ((String)data);
        }
        
        byte [] datos = file.getBytes();
        String value = new String(datos, "UTF-8");
        // Lines may end in "\r" when the text uses CRLF endings; the trim() calls below strip it
        // from each value.
        String [] lineas = value.split("\n");

        ArrayList<String> macs = new ArrayList<>();
        ArrayList<String> IPs = new ArrayList<>();
        
        for (String linea : lineas) 
        {
            // A line shorter than three characters makes substring throw, and a value that cannot
            // be decrypted also throws; both land in the empty catch, so such lines are skipped
            // and the loop goes on.
            try 
            {
                if (linea.substring(0, 3).equals("<m>")) 
                {
                    // For the line "<m>X</m>" both tags are removed and the remaining "X" is
                    // trimmed before it is decrypted.
                    macs.add(Encrypter.decrypt(linea.replace("<m>", "").replace("</m>", "").trim()));
                }
                else if (linea.substring(0, 3).equals("<p>")) 
                {
                    IPs.add(Encrypter.decrypt(linea.replace("<p>", "").replace("</p>", "").trim()));
                }
            }
            catch (Exception e) 
            {
                // Las líneas cortas o que no se pueden descifrar se ignoran
            }
        }
        
        ArrayList finall = new ArrayList ();
        finall.add(IPs);
        finall.add(macs);
        
        return finall;
    }
    
    /**
     * Obtiene el contenido del archivo inn_act desde el servidor de archivos
     * @param request
     * @return
     * @throws Exception 
     */
    private static String getFileContent (HttpServletRequest request) throws Exception
    {
        String result = "";
        
        URL url = new URL(StringOperations.getUrlFileServer(request, "/InitPages/inn_act"));
        
        try 
        {
            InputStream is = url.openStream();

            int data = is.read();
            while(data != -1){
                // Each byte becomes one char, so a multi-byte UTF-8 character turns into several
                // chars here.
                result = result + (char) data;
                data = is.read();
            }
            
           is.close();
        }
        catch (Exception ex) 
        {
            // A failure partway through discards any text already read, so the caller gets either
            // the whole content or "".
            result = "";
        }
        
        return result;
    }
    
    /**
     * Obtiene el contenido de un archivo local
     * @param path
     * @return
     * @throws Exception 
     */
    private static String getFileContent (String path) throws Exception
    {        
        String result = "";
        
        try
        {
            FileReader f = new FileReader(path);
            BufferedReader b = new BufferedReader(f);
            int data = b.read();
            while(data != -1){
                result = result + (char) data;
                data = b.read();
            }
            
            b.close();
            f.close();
        }
        catch (Exception ex) 
        {
            result = "";
        }
        
        return result;
    }
    
    /**
     * Retorna la primera línea del archivo de licencia
     * @param data
     * @return 
     */
    public static String getLicenseLine (Object data) throws Exception
    {
        String file = "";
        
        if(data instanceof HttpServletRequest)
        {
            file = getFileContent ((HttpServletRequest)data);
        }
        else if (data instanceof String)
        {
            file = getFileContent ((String)data);
        }
        
        byte [] datos = file.getBytes();
        String value = new String(datos, "UTF-8");
        String [] lineas = value.split("\n");
        
        return lineas[0].trim();
    }
    
    /**
     * Obtiene la información sobre Licencia
     * @param data el request o la ruta del archivo
     * @return
     * @throws Exception 
     */
    public static ArrayList getLicenseInformation (Object data) throws Exception
    {
        String file = "";
        
        if(data instanceof HttpServletRequest)
        {
            file = getFileContent ((HttpServletRequest)data);
        }
        else if (data instanceof String)
        {
            file = getFileContent ((String)data);
        }
        
        byte [] datos = file.getBytes();
        String value = new String(datos, "UTF-8");
        String [] lineas = value.split("\n");
        
        String license = "";
        String f1 = null;
        String f2 = null;
        
        int max_connections = 0;
        int max_hk = 0;
        int max_hk_cam = 0;
        int max_pda = 0;
        ArrayList<String> macs = new ArrayList<>();
        
        for (String linea : lineas) 
        {
            // Only the first "<l>" line is decoded, because of the break below; its decrypted text
            // holds one "KEY:value" item per line.
            if(linea.startsWith("<l>"))
            {
                String encInfo = linea.replace("<l>", "").replace("</l>", "").trim();
                String [] items = Encrypter.decrypt(encInfo).split("\n");

                // A repeated key overwrites the earlier value, except MAC, which appends each
                // occurrence to the list.
                for(String item : items)
                {
                    if(item.startsWith("License:"))
                    {
                        license = item.replace("License:", "").trim();
                    }
                    else if(item.startsWith("MAC:"))
                    {
                        macs.add(item.replace("MAC:", "").trim());
                    }
                    else if(item.startsWith("MAX_CONN:"))
                    {
                        // A value that is not an integer throws NumberFormatException, and nothing
                        // in this method catches it, so the exception reaches the caller.
                        max_connections = Integer.valueOf(item.replace("MAX_CONN:", "").trim());
                    }
                    else if(item.startsWith("F1:"))
                    {
                        f1 = item.replace("F1:", "").trim();
                    }
                    else if(item.startsWith("F2:"))
                    {
                        f2 = item.replace("F2:", "").trim();
                    }
                    else if(item.startsWith("MAX_HK_CONT:"))
                    {
                        max_hk = Integer.valueOf(item.replace("MAX_HK_CONT:", "").trim());
                    }
                    else if(item.startsWith("MAX_HK_CAM:"))
                    {
                        max_hk_cam = Integer.valueOf(item.replace("MAX_HK_CAM:", "").trim());
                    }
                    else if(item.startsWith("MAX_PDA:"))
                    {
                        max_pda = Integer.valueOf(item.replace("MAX_PDA:", "").trim());
                    }
                }
                
                break;
            }
        }
        
        ArrayList result = new ArrayList();
        result.add(license);
        result.add(macs);
        result.add(max_connections);
        result.add(f1);
        result.add(f2);
        result.add(max_hk);
        result.add(max_hk_cam);
        result.add(max_pda);
        
        return result;
    }
    
}
