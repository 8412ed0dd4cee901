/*
 * Saves three on/off system settings sent from a ConfigsForm, writes them to a timestamped XML
 * snapshot, marks INIT_CONFIG as done, reloads the settings and restarts the panel thread. All
 * database changes share one transaction that is committed only after the snapshot file is
 * written, so a file error rolls the setting changes back. After the commit, InitConfig re-reads
 * the settings and PanelServlet's thread is stopped and recreated so that it runs under the new
 * values. Success forwards to "success" and any exception forwards to "error".
 */
package com.cynonia.util.commons;

import com.cynonia.inncontrol.beans.Parametro;
import com.cynonia.inncontrol.beans.SystemConf;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.config.InitConfig;
import com.cynonia.util.log.LoggerManager;
import com.cynonia.util.servlets.PanelServlet;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveConfigsAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        EntityManagerFactory manager = InnPerUnity.getInstance();
        EntityManager em = null;
        try {
            // The XML is built as a string with one config element per setting, each holding the
            // setting's name and its enable flag after the update.
            String result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<configs>";
            ConfigsForm formulario = (ConfigsForm) form;
            em = manager.createEntityManager();
            em.getTransaction().begin();
            Query query = em.createNamedQuery("SystemConf.findByName");
            // getSingleResult throws if the name has no row or more than one, which sends the
            // request to the error forward; the same query is reused by rebinding name for each
            // setting.
            SystemConf credenciales = (SystemConf) query.setParameter("name", "PRINT_CREDENTIALS").getSingleResult();
            // Only the exact text "on" enables a setting, and any other value disables it.
            if (formulario.getCredenciales().equals("on")) {
                credenciales.setEnable(true);
            } else {
                credenciales.setEnable(false);
            }
            result += "\n" + "	<config>" + "\n" + "		<key>" + credenciales.getName() + "</key>" + "\n" + "		<value>"
                    + Boolean.toString(credenciales.isEnable()) + "</value>" + "\n" + "	</config>";
            em.merge(credenciales);
            SystemConf antpass = (SystemConf) query.setParameter("name", "ANTIPASS_VISITAS").getSingleResult();
            if (formulario.getAntpass().equals("on")) {
                antpass.setEnable(true);
            } else {
                antpass.setEnable(false);
            }
            result += "\n" + "	<config>" + "\n" + "		<key>" + antpass.getName() + "</key>" + "\n" + "		<value>"
                    + Boolean.toString(antpass.isEnable()) + "</value>" + "\n" + "	</config>";
            em.merge(antpass);
            SystemConf upkey = (SystemConf) query.setParameter("name", "UPDATE_KEY").getSingleResult();
            if (formulario.getUpkey().equals("on")) {
                upkey.setEnable(true);
            } else {
                upkey.setEnable(false);
            }
            result += "\n" + "	<config>" + "\n" + "		<key>" + upkey.getName() + "</key>" + "\n" + "		<value>"
                    + Boolean.toString(upkey.isEnable()) + "</value>" + "\n" + "	</config>";
            em.merge(upkey);
            result += "\n" + "</configs>";
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // The file name is the current time as yyyyMMdd_HHmmss, for example a name ending in
            // _140307.xml, so two saves in the same second write to the same file and the later
            // one overwrites the earlier.
            try (FileOutputStream fos = new FileOutputStream(new File(InitConfig.PATH + "/InitPages/configs/" + format.format(new Date()) + ".xml"))) {
                fos.write(result.getBytes(StandardCharsets.UTF_8));
                fos.flush();
            }

            query = em.createNamedQuery("Parametro.findByNombre");
            Parametro parametro = (Parametro) query.setParameter("nombre", "INIT_CONFIG").getSingleResult();
            // INIT_CONFIG is set to the text "True" in the same transaction as the three settings.
            parametro.setValor("True");
            em.merge(parametro);
            em.getTransaction().commit();
            // This runs after the commit, so the settings it reloads are the ones just saved.
            InitConfig.findSystenConfigs(em);
            // The old panel thread is told to stop by clearing its en flag, and this request waits
            // in a loop until it has ended, so the old and new threads do not overlap here.
            if (PanelServlet.panelThread != null) {
                PanelServlet.panelThread.en = false;
                while (PanelServlet.panelThread.isAlive()) {
                }
                PanelServlet.panelThread = null;
            }

            PanelServlet.createThread();
            em.close();
            return mapping.findForward("success");

        } catch (Exception ex) {
            if (em != null) {
                // Rollback happens only while the transaction is still open; a failure after the
                // commit, in the reload or the thread restart, leaves the saved values in place.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                em.close();
            }
            LoggerManager.logException(ex);
            return mapping.findForward("error");
        }
    }
}
