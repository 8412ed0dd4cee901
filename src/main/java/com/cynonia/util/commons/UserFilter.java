/*
 * Controls access to requests through the usuario session attribute. That user can be set in three
 * ways: by encrypted user and event parameters on the contractor authorization URL, which also
 * mark the session external; by an HTTP Basic header checked against the stored, decrypted
 * password, which can also bind a monitor station by UUID and resume the panel thread; or by an
 * existing session. A request without a user passes only for the root or a fixed list of path
 * prefixes, and any other request is forwarded to the no-session page. For a request with a user,
 * the filter also checks a second login on one URL, clears upload file names on the scheduling
 * pages, and limits external sessions to a small set of pages.
 */
package com.cynonia.util.commons;

import com.cynonia.inncontrol.beans.Evento;
import com.cynonia.inncontrol.beans.Monitor;
import com.cynonia.inncontrol.beans.MonitorCamara;
import com.cynonia.inncontrol.beans.Usuario;
import com.cynonia.security.Encrypter;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.log.LoggerManager;
import com.cynonia.util.servlets.PanelServlet;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFilter implements Filter {

    /**
     * Set once in init and shared by all requests; each branch creates and closes its own entity
     * manager from it.
     */
    EntityManagerFactory manager;
    private static final String AUTHORIZATION_HEADER_PREFIX = "Basic ";

    @Override
    public void init(FilterConfig config) {
        manager = InnPerUnity.getInstance();
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httprequest = (HttpServletRequest) request;
        String authorization = httprequest.getHeader("authorization");
        HttpSession session = httprequest.getSession(false);

        Usuario usuario = null;

        if (session != null) {
            usuario = (Usuario) session.getAttribute("usuario");
        }

        // This is the path after the context path; for example, context /app and URI
        // /app/login.jsp give /login.jsp, which matches the /login prefix.
        String url = httprequest.getRequestURI().replace(httprequest.getContextPath(), "");

        //External sessions
        if (url.startsWith("/contratistas/authorization.do")) {
            // Both parameters are decrypted to numeric ids; a bad value throws, is logged, and the
            // request then falls through to the normal checks below.
            EntityManager em = manager.createEntityManager();
            boolean chained = false;
            try {
                String usr = request.getParameter("user");
                String event = request.getParameter("event");
                if (usr != null && event != null) {
                    String idUsuario = Encrypter.decrypt(usr);
                    String idEvento = Encrypter.decrypt(event);
                    // The event is passed to the page as a request attribute.
                    Evento evento = em.find(Evento.class, Integer.valueOf(idEvento));
                    request.setAttribute("event", evento);
                    Usuario tempUsr = em.find(Usuario.class, Integer.valueOf(idUsuario));
                    if (session == null) {
                        session = httprequest.getSession();
                    }

                    // The user is stored in the session before chaining, and the external marker
                    // later limits where this session may go.
                    session.setAttribute("usuario", tempUsr);
                    session.setAttribute("external", "true");

                    chained = true;
                    chain.doFilter(request, response);
                    em.close();
                    return;
                }
                em.close();
            } catch (Exception ex) {
                if (em.isOpen()) {
                    em.close();
                }
                LoggerManager.logException(ex);
                // A failure of the page itself is passed on, not answered as a bad link.
                if (chained) {
                    throw new ServletException(ex);
                }
            }
        }
        // These prefixes are open to requests without a user; matching uses startsWith, so /login
        // also admits /loginPage.
        String[] paths = new String[]{"/login", "/logout.do", "/error.do", "/ErrorInncontrol.do", "/noSession.do", "/noSessionInncontrol.do", "/noAcces.do", "/NoAccesInncontrol.do", "/magistro/print.do", "/pda/register.do", "/initConfig/findConfig.do", "/initConfig/pageConfigs.do", "/initConfig/saveConfigs.do","/user/aut/save.do","/desko.do"};
        if (usuario == null && authorization != null) {
            // The "Basic " prefix is removed and the rest is decoded as Base64; text that is not
            // valid Base64 becomes empty, so nextToken below throws and the exception is only
            // logged.
            String authToken = authorization.replace(AUTHORIZATION_HEADER_PREFIX, "");
            String decodeString;
            try {
                decodeString = new String(Base64.getDecoder().decode(authToken));
            } catch (IllegalArgumentException ex) {
                decodeString = "";
            }
            // The decoded text is split on colons, so "ana:pa:ss" gives the username ana and the
            // password pa.
            StringTokenizer tokenizer = new StringTokenizer(decodeString, ":");
            EntityManager em = manager.createEntityManager();
            try {
                String username = tokenizer.nextToken();
                String password = tokenizer.nextToken();
                Usuario user = null;
                Query query = em.createNamedQuery("Usuario.findByUsuario");
                query.setParameter("usuario", username);
                List list = query.getResultList();
                if (!list.isEmpty()) {
                    user = (Usuario) list.get(0);
                }
                if (user != null) {
                    // The stored password is decrypted and compared as plain text with the
                    // supplied one.
                    String pwd = Encrypter.decrypt(user.getClave());
                    if (pwd.equals(password)) {
                        usuario = user;
                        if (session == null) {
                            session = httprequest.getSession();
                        }
                        // Their results are unused; the calls only touch the user's permission and
                        // person data while the entity manager is still open.
                        usuario.hasPermiso("LOGIN");
                        usuario.getPersona().getNombresApellidos();
                        session.setAttribute("usuario", usuario);

                        // A uuid parameter marks a monitor station. A malformed value throws after
                        // the user is already in the session, so the login stays without the
                        // monitor data.
                        if (request.getParameter("uuid") != null) {
                            UUID uuid = UUID.fromString(request.getParameter("uuid"));
                            query = em.createNamedQuery("Monitor.findByUUID");
                            query.setParameter("uid", uuid);
                            list = query.getResultList();
                            if (!list.isEmpty()) {
                                Monitor monitor = (Monitor) list.get(0);
                                query = em.createNamedQuery("MonitorCamara.findByMonitor");
                                query.setParameter("monitor", monitor.getId());
                                List<MonitorCamara> cameras = query.getResultList();
                                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                                // cams maps each camera id to an array of time ranges in HH:mm;
                                // two rows for camera 5 give
                                // {"5":[{"h0":..,"h1":..},{"h0":..,"h1":..}]}.
                                JSONObject cams = new JSONObject();
                                for (MonitorCamara camera : cameras) {
                                    String id = camera.getId().getIdCamara().toString();
                                    JSONArray hours = cams.has(id) ? cams.getJSONArray(id) : new JSONArray();
                                    JSONObject hour = new JSONObject();
                                    hour.put("h0", format.format(camera.getId().getStartHour()));
                                    hour.put("h1", format.format(camera.getEndHour()));
                                    hours.put(hour);
                                    cams.put(id, hours);
                                }

                                session.setAttribute("monitor", monitor.getName());
                                session.setAttribute("cameras", cams.toString());
                                // This station id is what SessionListener.sessionDestroyed later
                                // removes from PanelServlet's list.
                                session.setAttribute("idEstPorteria", uuid.toString());

                                if (PanelServlet.panelThread != null) {

                                    if (!PanelServlet.estaciones.contains(uuid.toString())) {
                                        PanelServlet.estaciones.add(uuid.toString());
                                    }

                                    // A paused panel thread resumes when a station logs in.
                                    if (PanelServlet.panelThread.pause) {
                                        if (PanelServlet.panelThread.debug) {
                                            System.out.println("/****** SESSION STARTED LOG PANEL : " + session.getId());
                                        }
                                        PanelServlet.panelThread.pause = false;
                                    }
                                }
                            }

                        }
                    }
                }

                em.close();

            } catch (Exception ex) {
                if (em.isOpen()) {
                    em.close();
                }
                LoggerManager.logException(ex);
            }

        }

        // For a request with no user, only the root and the listed prefixes go through; any other
        // URL is forwarded to the no-session page and the chain stops.
        if (usuario == null) {
            boolean en = false;
            for (String option : paths) {
                if (url.startsWith(option)) {
                    en = true;
                    break;
                }
            }
            if (!en && !url.equals("/")) {
                RequestDispatcher dispatcher = request.getRequestDispatcher("/noSessionInncontrol.do");
                dispatcher.forward(request, response);
                return;
            }
        } else {

            // This URL carries a second login in userRondero and passRondero; when the password
            // matches, that user is put on the request as user_r for the page, and the session
            // user stays unchanged.
            if (url.equals("/minuta/loggingRondero.do")) {
                String user = request.getParameter("userRondero");
                String pass = request.getParameter("passRondero");
                EntityManager em = manager.createEntityManager();
                try {
                    Usuario rondero = null;
                    Query query = em.createNamedQuery("Usuario.findByUsuario");
                    query.setParameter("usuario", user);
                    List list = query.getResultList();
                    if (!list.isEmpty()) {
                        rondero = (Usuario) list.get(0);
                    }
                    if (rondero != null) {
                        String pwd = Encrypter.decrypt(rondero.getClave());
                        if (pwd.equals(pass)) {
                            rondero.getPersona().getNombresApellidos();
                            rondero.hasPermiso("LOGIN");
                            request.setAttribute("user_r", rondero);
                        }
                    }
                    em.close();

                } catch (Exception ex) {
                    em.close();
                    LoggerManager.logException(ex);
                }

            } else {
                // On any other URL, a user_r request attribute is removed before the chain
                // continues.
                if (request.getAttribute("user_r") != null) {
                    request.removeAttribute("user_r");
                }
            }

            // Opening either scheduling page removes six file name attributes from the session, so
            // the page starts without them.
            if ((url.equals("/contratistas/agendamiento.do") || url.equals("/gestionvisitantes/agendamiento.do")) && session != null) {
                session.removeAttribute("fileArlName");
                session.removeAttribute("fileArlName_ext");
                session.removeAttribute("filePermisoName");
                session.removeAttribute("filePermisoName_ext");
                session.removeAttribute("fileOrdenName");
                session.removeAttribute("fileOrdenName_ext");
            }

            //External sessions may only reach the scheduling and file pages
            String external = (String) session.getAttribute("external");
            if (external != null && !url.startsWith("logout.do") && !url.startsWith("/gestionvisitantes/agendamiento") && !url.startsWith("/contratistas") && !url.equals("/") && !url.startsWith("/noSession.do") && !url.startsWith("/general/saveFileAction.do") && !url.startsWith("/general/destroyFileAction.do") && !url.startsWith("/findAgendado.do")) {
                RequestDispatcher dispatcher = request.getRequestDispatcher("/noSessionInncontrol.do");
                dispatcher.forward(request, response);
                // After the forward, the user and the external marker are removed from the
                // session, so later requests on it are treated as having no user.
                session.removeAttribute("external");
                session.removeAttribute("usuario");
                return;
            }
        }
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
    }

}
