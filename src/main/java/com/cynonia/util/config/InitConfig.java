/*
 * Startup servlet that fills static, process-wide settings for other classes to read. It sets the
 * deployed path and log folder, the MAC text of a local network interface, limits and values from
 * a license file, enabled system flags, and organization parameters from the database. init runs
 * these steps in order, each in its own try block, so a failing step leaves its fields unset
 * without stopping the rest; only a failure resolving the path aborts startup.
 */
package com.cynonia.util.config;

import com.cynonia.inncontrol.beans.Parametro;
import com.cynonia.inncontrol.beans.SystemConf;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.commons.GetInitFileInformation;
import com.cynonia.util.log.LoggerManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class InitConfig extends HttpServlet {
    
    public static String PATH;
    public static String PATH_LOG;
    public static String MAC;
    public static Map<String, String> INTERFACES;
    
    public static int MAX_CONN;
    public static int MAX_HK_CON;
    public static int MAX_HK_CAM;
    public static int MAX_PDA;
    public static String licensePath;
    
    public static String F1 = null;
    public static String F2 = null;
    
    /**
     * Maps a config name to its enabled flag; it stays null until findSystenConfigs runs.
     */
    private static Map<String, Boolean> system;
    
    // MAIN INTERFACE PARA GUARDAR EL PRIMER 'NETWORK INTERFACE' ENCONTRADO
    public static String mainInterface;
    
    public static String organization;
    public static String org_tiden;
    public static String org_identity;
    public static String org_mail;
    
    /**
     * The query runs before the map is replaced, so a failed query leaves the previous map in
     * place; when two rows share a name, the later one in the result list wins.
     */
    public static void findSystenConfigs(EntityManager em) throws Exception{
        Query query = em.createQuery("SELECT sc FROM SystemConf sc", SystemConf.class);
        List<SystemConf> configs = query.getResultList();
        system = new TreeMap<>();
        for(SystemConf conf : configs){
            system.put(conf.getName(), conf.isEnable());
        }
    }
    
    /**
     * Returns false both before the map is loaded and for names with no row, so callers cannot
     * tell a disabled flag from a missing one.
     */
    public static boolean hasSystemConfig(String config){
        if(system == null){
            return false;
        }
        if(system.containsKey(config)){
            return system.get(config).booleanValue();
        }
        return false;
    }    
    
    @Override
    public void init() throws ServletException {
        
        this.INTERFACES = new TreeMap<>();
        
        //SE OBTIENE EL 'PATH' DE LA APLICACION
        try{
            PATH = getServletContext().getRealPath("");
            // LoggerManager builds its daily file names from this folder.
            PATH_LOG = PATH+"/log/";
            try{
                // Copies the fechaActualizacion init parameter into the context; any error is
                // swallowed so it cannot fail startup.
                getServletContext().setAttribute("fechaActualizacion", getServletConfig().getInitParameter("fechaActualizacion"));
            }catch(Exception ex){
            }
        }catch(Exception ex){
            throw new ServletException(ex);
        }//fin try-catch (path)
        
        // MAC ADDRESS
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            for ( NetworkInterface netint : Collections.list(nets) ) {
                if ( !netint.isLoopback() && !netint.isVirtual()) {
                    try {
                        // Only interfaces that have a hardware address and whose name starts with
                        // eth, enp or wlan are kept; the first match in enumeration order becomes
                        // mainInterface.
                        byte[] mac = netint.getHardwareAddress();
                        //ME INTERESAN LAS INTERFACES DE RED LOCALES
                        if(mac != null && (netint.getName().startsWith("eth") || netint.getName().startsWith("enp") || netint.getName().startsWith("wlan")) ){
                            if(mainInterface == null){
                                mainInterface = netint.getName();
                            }
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < mac.length; i++) {
                                // Each byte becomes two uppercase hex digits joined by dashes,
                                // e.g. bytes 0x00, 0x1A, 0xFF give "00-1A-FF".
                                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));        
                            }
                            INTERFACES.put(netint.getName(), sb.toString());
                        }
                    }catch(Exception exxx){
                    }
                }
            }
            InetAddress IA = InetAddress.getLocalHost();
            NetworkInterface network = NetworkInterface.getByInetAddress(IA);
            // CASOS ESPECIALES EN EL CASO DEL 127.0.1.1 Y 127.0.0.1 QUE SON EL LO LOCAL
            if(IA.getHostAddress().equals("127.0.1.1") || 
                ( !System.getProperty("os.name").startsWith("Windows") && IA.getHostAddress().equals("127.0.0.1")) || 
                network == null ){
                // SE OBTIENE CON EL MAIN INT
                network = NetworkInterface.getByName(mainInterface);
            }
            // SI NO FUE OBTENIDO
            if(network.getHardwareAddress() == null){
                // OBTIENE CUALQUIER HARDWARE ADDRESS FUNCIONAL
                for(String key : INTERFACES.keySet()){
                    // Takes the alphabetically first entry, e.g. "enp3s0" before "eth0" before
                    // "wlan0"; with an empty map MAC stays null.
                    MAC = INTERFACES.get(key);
                    break;
                }
            }else{
                byte[] mac = network.getHardwareAddress();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));        
                }
                MAC = sb.toString();
            }
        } catch (Exception ex) {
        }//FIN TRY-CATCH
        
        // LECTURAR DE DATOS DE LICENCIA
        try{
            this.licensePath = PATH+"/InitPages/inn_act";
            // Entries are read by position, indexes 2 to 7; a missing entry or a wrong type
            // throws, leaving that field and every later one at its default of zero or null.
            ArrayList licenseInfo = GetInitFileInformation.getLicenseInformation(licensePath);
            this.MAX_CONN = (Integer)licenseInfo.get(2);
            if(licenseInfo.get(3)!=null)
                this.F1 = (String)licenseInfo.get(3);
            if(licenseInfo.get(4)!=null)
                this.F2 = (String)licenseInfo.get(4);
            
            this.MAX_HK_CON = (Integer)licenseInfo.get(5);
            this.MAX_HK_CAM = (Integer)licenseInfo.get(6);
            
            this.MAX_PDA = (Integer)licenseInfo.get(7);
        }catch(Exception ex){
        }//FIN TRY-CATCH (licencia)
        
        // CONFIGURACION DEL SISTEMA
        EntityManagerFactory manager = InnPerUnity.getInstance();
        EntityManager em = null;
        
        try{
            
            // Loads the flag map first, so later hasSystemConfig calls see the database values.
            em = manager.createEntityManager();
            // LECTURA DE CONFIGURACION DEL SISTEMA
            findSystenConfigs(em);
            
            // DATOS DE LA ORGANIZACION
            Query query = em.createNamedQuery("Parametro.findByNombre");
            // The same named query is reused by rebinding nombre; getSingleResult throws when a
            // name has no row, which skips the remaining names and goes to the catch, where the
            // manager is closed and the error logged.
            query.setParameter("nombre", "organization");
            organization = ((Parametro)query.getSingleResult()).getValor();
            query.setParameter("nombre", "org_tiden");
            org_tiden = ((Parametro)query.getSingleResult()).getValor();
            query.setParameter("nombre", "org_identity");
            org_identity = ((Parametro)query.getSingleResult()).getValor();
            query.setParameter("nombre", "org_mail");
            org_mail = ((Parametro)query.getSingleResult()).getValor();
            
            em.close();
            
        }catch(Exception ex){
            if(em != null ){
                em.close();
            }//FIN IF
            LoggerManager.logException(ex);
    	}//FIN TRAY-CATCH (configuracion del sistema)
        
    }//FIN INIT
}
