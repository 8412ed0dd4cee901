/*
 * Chooses the Struts forward from the INIT_CONFIG row of Parametro: the exact value False goes to
 * noConfigured and any other value goes to configured. A missing or duplicated row, a null value
 * or any other exception is logged and sent to error. The EntityManager is closed on every path.
 */
package com.cynonia.util.commons;

import com.cynonia.inncontrol.beans.Parametro;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.log.LoggerManager;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FindConfigsAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        EntityManagerFactory manager = InnPerUnity.getInstance();
        EntityManager em = null;

        try {
            em = manager.createEntityManager();
            Query query = em.createNamedQuery("Parametro.findByNombre");
            query.setParameter("nombre", "INIT_CONFIG");
            Parametro parametro = (Parametro) query.getSingleResult();
            // equals is case-sensitive, so false or FALSE count as configured.
            if (parametro.getValor().equals("False")) {
                em.close();
                return mapping.findForward("noConfigured");
            }
            em.close();
            return mapping.findForward("configured");
        } catch (Exception ex) {
            if (em != null) {
                em.close();
            }
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        }

    }

}
