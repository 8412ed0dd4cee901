package com.cynonia.util.commons;

import com.cynonia.inncontrol.beans.Usuario;
import com.cynonia.util.log.LoggerManager;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;
import org.json.JSONObject;

/**
 * Clase para recibir un archivo en base64 y guardarlo en la sesión del usuario
 */
public class GeneralUploadFile extends Action
{
    
    /**
     * Método donde van todas las acciones propias de la clase
     * @param mapping el mapping que desencadena todas las operaciones que necesita la acción
     * @param form el formulario de la acción
     * @param request el request de la petición
     * @param response la respuesta de la petición
     * @return el action forward
     * @throws Exception si ocurre una excepción 
     */
    @Override
    public ActionForward execute (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        /*
         * Creación de variables
         * HttpSession session  la session de usuario
         * Usuario usuario Si quien se encuentra autenticado es el usuario va a obtener el usuario
         * MessageResources resources Objeto para obtener los mensajes de la aplicación
         * JSONObject result Objeto que va a contener las respuesta de la petición
         */
        HttpSession session = request.getSession();
        Usuario usuario = (Usuario) session.getAttribute("usuario");
        MessageResources resources = this.getResources(request);
        JSONObject result = new JSONObject();
        
        if(usuario != null)
        {
            try
            {
                GeneralFileForm formulario = (GeneralFileForm)form;
                
                String data = "-1";
                String extension = "";
                
                if(formulario.getData().startsWith("data:application/pdf;base64,"))
                {
                    data = formulario.getData().replace("data:application/pdf;base64,", "");
                    extension = "pdf";
                }
                else if(formulario.getData().startsWith("data:image/jpeg;base64,"))
                {
                    data = formulario.getData().replace("data:image/jpeg;base64,", "");
                    extension = "jpeg";
                }
                
                // A name held by a session attribute that is not an upload (such as usuario) is refused.
                if (session.getAttribute(formulario.getName()) != null && session.getAttribute(formulario.getName()+"_ext") == null) {
                    throw new IllegalArgumentException(formulario.getName());
                }
                session.setAttribute(formulario.getName(), data);
                session.setAttribute(formulario.getName()+"_ext", extension);
                result.put("ok", "ok");
            }
            catch(Exception ex)
            {
                result.put("error", resources.getMessage("errors.message"));
                LoggerManager.logException(ex);
            }
        }
        
        PrintWriter writer = response.getWriter();
        writer.print(result);
        writer.flush();
        writer.close();
        
        return null;
    }
    
}
