package com.cynonia.util.servlets;

import com.cynonia.inncontrol.beans.Parametro;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.config.InitConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Starts the PanelThread (SaveConfigsAction starts a new one after a setup save) and holds the
 * panel data string shared with it; a GET answers the current snapshot to the monitor station.
 */
public class PanelServlet extends HttpServlet {
    
    private static String dataInfo;
    
    public static PanelThread panelThread;
    
    public static ArrayList<String> estaciones = new ArrayList<>();
    
    private static String cantidad = "0";
    private static String dbug = "false";
    
    /**
     * Reads and writes go through one synchronized method so both use the same lock. With read
     * true the argument is ignored. A write returns "".
     */
    public synchronized static String opDataInfo(String dataInfo, boolean read){
        if(read){
            return PanelServlet.dataInfo;
        }//FIN IF
        PanelServlet.dataInfo = dataInfo;
        return "";
    }//OP DATA INFO
    
    public static void createThread() throws ServletException{
        if(panelThread == null){
            
            // An absent 'cant' parameter leaves this null, and valueOf then throws out of init. An
            // absent 'debug' parameter gives false.
            Integer cant = Integer.valueOf(cantidad);
            boolean debug = Boolean.valueOf(dbug);
            
            // INICIALIZA EL HILO DE LOS VISITANES
            EntityManagerFactory manager = InnPerUnity.getInstance();
            EntityManager em = null;
            
            // Assigned before the lookup; if the lookup fails it is dropped again, so a later call
            // retries.
            panelThread = new PanelThread(cant);
            panelThread.debug = debug;
            // Stations registered with an earlier thread keep their feed.
            panelThread.pause = estaciones.isEmpty();
            
            try{
                
                em = manager.createEntityManager();
                // SE SETEA LA INTEGRACION A UTILIZAR EN EL LIVE
                String integration = "";
                Query query = em.createNamedQuery("Parametro.findByNombre");
                query.setParameter("nombre", "PANEL_LIVE");
                // A missing PANEL_LIVE row leaves parametro null, and the fallback below applies.
                List list = query.getResultList();
                Parametro parametro = list.isEmpty() ? null : (Parametro) list.get(0);
                // The stored value is used only if it names an enabled system flag.
                if(parametro != null && parametro.getValor() != null && InitConfig.hasSystemConfig(parametro.getValor())){
                    integration = parametro.getValor();
                }//FIN IF
                
                em.close();
                
                // SI NO TIENE PARAMETRO SE SETEA UNO POR DEFECTO, CON PRIORIDAD A LA OLD REGLER
                if(integration.equals("")){
                    if(InitConfig.hasSystemConfig("USE_REGLER")){
                        integration = "USE_REGLER";
                    }else{
                        if(InitConfig.hasSystemConfig("SOYAL_INN")){
                            integration = "SOYAL_INN";
                        }else{
                            if(InitConfig.hasSystemConfig("HIKVISION")){
                                integration = "HIKVISION";
                            }//FIN IF
                        }//FIN IF
                    }//FIN IF
                }//FIN IF
                
                // Stays "" when none of the three flags is enabled.
                panelThread.integration = integration;
                
                // The thread starts only when the visitor panel flag is enabled.
                if(InitConfig.hasSystemConfig("USE_PANEL_VISITANTES")){
                    panelThread.start();
                    if(debug)
                        System.out.println("/***************/ PANEL SERVLET STARTED /***************/");
                }//FIN IF
            }catch(Exception ex){
                if(em != null ){
                    em.close();
                }//FIN IF
                panelThread = null;
                if(debug){
                    System.out.println("/***************/ ERROR STARTING SERVLET /***************/");
                    System.out.println(ex);
                }//FIN IF
            }//FIN IF
            
        }//FIN IF
    }//FIN CREATE THREAD
    
    public void init() throws ServletException {
        ServletConfig config = this.getServletConfig();
        // Static fields outlive a servlet re-init, so they are overwritten from the current
        // config.
        cantidad = config.getInitParameter("cant");
        dbug = config.getInitParameter("debug");
        
        // SE RESETEA EL DATA INFO
        PanelServlet.opDataInfo("", false);
        
        // SE CREA EL HILO POR PRIMERA VEZ
        createThread();
        
    } //FIN INIT
    
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().print(opDataInfo(null, true));
    }//FIN DO GET

}//FIN CLASS
