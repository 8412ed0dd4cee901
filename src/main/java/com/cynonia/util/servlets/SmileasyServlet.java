/*
 * Reads a door group, a debug flag and an employee-to-door table from the servlet's init
 * parameters. It starts a SmileasyThread with them only when the HIKVISION system flag is enabled.
 */
package com.cynonia.util.servlets;

import com.cynonia.util.HikvisionUtil;
import com.cynonia.util.config.InitConfig;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class SmileasyServlet extends HttpServlet {
    
    public static SmileasyThread thread = null;
    private static String doorGroup = "0";
    private static String dbug = "false";

    private Map<String, Integer> employeeDoors;
    
    public void init() throws ServletException {
        
        employeeDoors = new HashMap<>();
        
        ServletConfig config = this.getServletConfig();
        doorGroup = config.getInitParameter("doors");
        dbug = config.getInitParameter("debug");
        
        // UNA ENTRADA "CLAVE:PUERTA" POR LINEA
        String empDoors = config.getInitParameter("employee_doors");
        
        if(empDoors != null) {
            String[] data = empDoors.split("\n");
            for(String d : data) {
                String[] keyValues = d.split(":");
                // Each line splits on ':' into a key and a door number, e.g. "A12:3" maps "A12" to
                // 3; a line without a colon or with a non-numeric door throws and stops init.
                employeeDoors.put(keyValues[0], Integer.parseInt(keyValues[1]));
            }
        }
        
        if(InitConfig.hasSystemConfig("HIKVISION")){
            HikvisionUtil.debug = "true".equals(dbug);
            // A missing doors parameter makes parseInt throw; any debug value other than "true",
            // including none, means false.
            thread = new SmileasyThread(Integer.parseInt(doorGroup), "true".equals(dbug));
            thread.setEmployeeDoors(employeeDoors);
            thread.EN = true;
            thread.start();
        }
        
    } //FIN INIT

}//FIN CLASS
