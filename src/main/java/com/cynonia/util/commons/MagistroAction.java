/*
 * Serves a stored print job as a PDF to the station that asks for it. When at least one of three
 * system settings is enabled, processRequest works out the client address, lets a logged-in user
 * override it with an address parameter, and looks up a Printing row through a named query given
 * that address and a time two seconds in the past. If a row is found, its bytes are written with
 * PDF headers and the optional w, h and qP headers. In every other case, including any exception,
 * the response is closed with an empty octet-stream body. GET and POST both go through
 * processRequest.
 */
package com.cynonia.util.commons;

import com.cynonia.inncontrol.beans.Printing;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.StringOperations;
import com.cynonia.util.config.InitConfig;
import com.cynonia.util.log.LoggerManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MagistroAction extends HttpServlet {

    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // This is the type for the empty reply, and it is replaced by application/pdf only when a
        // job is found.
        response.setContentType("application/octet-stream");
        EntityManagerFactory manager = InnPerUnity.getInstance();
        EntityManager em = null;
        // The three flags are read on each request; when all are off, no database work happens and
        // the body stays empty.
        boolean enPC = InitConfig.hasSystemConfig("PRINT_CREDENTIALS");
        boolean enPE = InitConfig.hasSystemConfig("PRINT_STICKERS");
        boolean enRE = InitConfig.hasSystemConfig("RECAUDO");
        if (enPC || enPE || enRE) {
            try {
                Date now = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                // The cutoff passed to the query as f1 is two seconds before now, so a request at
                // 10:00:05.000 sends 10:00:03.000.
                calendar.setTimeInMillis(calendar.getTimeInMillis() - 2000);

                String ip = StringOperations.getIp(request);
                String auxIp = request.getParameter("address");
                // Another station's print is handed only to a logged-in user.
                HttpSession session = request.getSession(false);
                if (auxIp != null && session != null && session.getAttribute("usuario") != null) {
                    ip = auxIp;
                }

                Printing printing = null;
                em = manager.createEntityManager();
                Query query = em.createNamedQuery("Printing.FindByIpAndDate");
                query.setParameter("ip", ip);
                query.setParameter("f1", calendar.getTime());
                // Only the first result is used; an empty list leaves printing null and falls
                // through to the empty reply.
                List list = query.getResultList();
                if (!list.isEmpty()) {
                    printing = (Printing) list.get(0);
                }

                if (printing != null) {
                    byte[] pdf = printing.getFile();
                    // The stored bytes are copied into a buffer sized exactly to them, so the
                    // Content-Length set below equals the number of bytes written.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(pdf.length);
                    baos.write(pdf, 0, pdf.length);
                    response.setContentType("application/pdf");
                    response.setContentLength(baos.size());
                    response.setHeader("Content-Disposition", "filename=credential.pdf");
                    // w, h and qP are custom headers, each sent only when the row holds a value;
                    // qP carries getPaginas() as text.
                    if (printing.getWidth() != null) {
                        response.setHeader("w", printing.getWidth());
                    }
                    if (printing.getHeight() != null) {
                        response.setHeader("h", printing.getHeight());
                    }
                    if (printing.getPaginas() != null) {
                        response.setHeader("qP", printing.getPaginas().toString());
                    }

                    ServletOutputStream out = response.getOutputStream();
                    baos.writeTo(out);
                    out.flush();
                    out.close();
                    // The entity manager is closed here because the return skips the close at the
                    // end of the try.
                    em.close();
                    return;
                }
                em.close();
            } catch (Exception ex) {
                // Errors from the query or the streaming are logged, and the method still goes on
                // to close an empty response below.
                if (em != null) {
                    em.close();
                }
                LoggerManager.logException(ex);
            }
        }
        // Reached when no flag is enabled, when no job matched, or after an exception, so the
        // client gets an empty body.
        ServletOutputStream out = response.getOutputStream();
        out.flush();
        out.close();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    public String getServletInfo() {
        return "";
    }
}
