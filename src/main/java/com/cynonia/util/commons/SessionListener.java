/*
 * Tracks HTTP sessions and cleans up after them when they end or when the application stops. Each
 * new session gets a slot index from a shared ten-entry table, stored as its color attribute and
 * freed when the session ends, and each session is also kept in a static map by id. When a session
 * ends, its station id is removed from PanelServlet's list, the panel thread is paused once that
 * list is empty, and its Sesion row gets an end date if it is still open. On shutdown, the panel
 * and Smileasy threads are stopped and waited for before both persistence connections close.
 * closeSesionProcess closes a Sesion and either returns JSON print lines for Android clients or
 * stores a print job for the caller's address.
 */
package com.cynonia.util.commons;

import com.cynonia.inncontrol.beans.Printing;
import com.cynonia.inncontrol.beans.Sesion;
import com.cynonia.util.HikUnity;
import com.cynonia.util.InnPerUnity;
import com.cynonia.util.RecaudoPrinter;
import com.cynonia.util.StringOperations;
import com.cynonia.util.log.LoggerManager;
import com.cynonia.util.servlets.PanelServlet;
import com.cynonia.util.servlets.SmileasyServlet;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.struts.util.MessageResources;
import org.json.JSONArray;
import org.json.JSONObject;

public class SessionListener implements HttpSessionListener, ServletContextListener {

	/**
	 * Maps each session id to its session; entries are added on creation and removed on
	 * destruction, and each new SessionListener replaces the whole map.
	 */
	public static Map<String, HttpSession> map;
	/**
	 * Marks which of the ten slots are taken; every access to it is synchronized on the array
	 * itself.
	 */
	static boolean en[] = new boolean[] {false, false, false, false, false, false, false, false, false, false};
	/**
	 * There is one entry per slot of en, indexed by the color attribute a session holds.
	 */
	public static String colors[] = new String[] { "0080ff", "800000", "ff8000", "008000", "0000a0", "ff80c0", "c65911", "7030a0", "acb9ca", "7b7b7b" };

	public SessionListener() {
		map = new ConcurrentHashMap<>();
	}

	@Override
	public void sessionCreated(HttpSessionEvent se) {
		HttpSession session = se.getSession();
		int x = -1;
		synchronized (en) {
			// Picks the lowest free slot; for example, with slots 0 and 1 taken, a new session
			// gets 2.
			for (int i = 0; i < en.length; i++) {
				if (!en[i]) {
					x = i;
					break;
				}
			}
			// When all ten slots are taken, a random slot from 0 to 9 is reused: nextFloat is
			// below 1, so multiplying by 10 and truncating gives at most 9.
			if(x == -1) {
				Random rnd = new Random();
				float aux = rnd.nextFloat()*en.length;
				x = (int) aux;
			}
			en[x] = true;
		}
		if(session.getAttribute("color") == null);
		// The slot is stored as an Integer, which sessionDestroyed unboxes to release it.
		session.setAttribute("color", x);
		map.put(session.getId(), session);
		
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
		HttpSession session = se.getSession();
		int color = (int) session.getAttribute("color");
		synchronized (en) {
			en[color] = false;
		}
		// Only station sessions carry idEstPorteria, which UserFilter sets from the monitor UUID.
		if (session.getAttribute("idEstPorteria") != null) {
			String id = (String) session.getAttribute("idEstPorteria");
			if (PanelServlet.estaciones.contains(id)) {
				PanelServlet.estaciones.remove(id);
			}
			// The panel thread is paused rather than stopped once the last station session is
			// gone, and UserFilter unpauses it when a station logs in again.
			if (PanelServlet.panelThread != null && PanelServlet.estaciones.isEmpty()
					&& !PanelServlet.panelThread.pause) {
				PanelServlet.panelThread.pause = true;
				if(PanelServlet.panelThread.debug)
					System.out.println("/***********/ SERVLET LOG PANEL ON PAUSE /************/");
			}
		}
		map.remove(session.getId());
		// A Sesion row with no end date yet gets the current time; rows already closed, for
		// example by closeSesionProcess, are left unchanged.
		if (session.getAttribute("idSesion") != null) {
			EntityManagerFactory manager = InnPerUnity.getInstance();
			EntityManager em = manager.createEntityManager();
			try {
				int idSesion = (int) session.getAttribute("idSesion");
				Sesion sesion = em.find(Sesion.class, idSesion);
				if (sesion.getFechaFin() == null) {
					em.getTransaction().begin();
					sesion.setFechaFin(new Date());
					em.merge(sesion);
					em.getTransaction().commit();
				}
				em.close();
			} catch (Exception ex) {
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
				em.close();
				LoggerManager.logException(ex);
			}
		}

	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		// Each background thread is signalled through its flag and waited on until it ends, and
		// only then are the connections closed.
		if (PanelServlet.panelThread != null) {
			PanelServlet.panelThread.en = false;
			while (PanelServlet.panelThread.isAlive()) {
			}
			PanelServlet.panelThread = null;
		}
		if (SmileasyServlet.thread != null) {
			SmileasyServlet.thread.EN = false;
			while (SmileasyServlet.thread.isAlive()) {
			}
			SmileasyServlet.thread = null;
		}
		InnPerUnity.closeConnection();
		HikUnity.closeConnection();
	}

	/**
	 * Sets the end date and cajaOut of the given Sesion in one transaction. When the session
	 * attribute android is "true", it returns an array holding one object with the print lines;
	 * otherwise it stores the printout in a Printing row for the caller's address and returns
	 * null. On an exception the changes are rolled back and the exception is logged.
	 */
	public static JSONArray closeSesionProcess(int idSesion, String caja, HttpServletRequest request) {
		JSONArray printJobs = null;
		EntityManagerFactory manager = InnPerUnity.getInstance();
		EntityManager em = manager.createEntityManager();
		HttpSession session = request.getSession(false);
		try {
                        MessageResources resources = MessageResources.getMessageResources("com/innt3gra/inncontrol/struts/ApplicationResource");
			em.getTransaction().begin();
			Sesion sesion = em.find(Sesion.class, idSesion);
			sesion.setFechaFin(new Date());
			sesion.setCajaOut(caja);
			em.merge(sesion);

			String android = (String) session.getAttribute("android");
			if ("true".equals(android)) {
				printJobs = new JSONArray();
				JSONObject obj = new JSONObject();
				JSONArray lines = RecaudoPrinter.getJsonSesion(sesion, em,resources);
				obj.put("lines", lines);
				printJobs.put(obj);
			} else {
				ByteArrayOutputStream data = RecaudoPrinter.getSesionBaos(sesion, em,resources);
				String ipAddress = StringOperations.getIp(request);
				Printing printing = null;
				// The first row found for the address is overwritten instead of adding a new one;
				// only when none exists is a new row persisted.
				Query query = em.createNamedQuery("Printing.FindByIp");
				query.setParameter("ip", ipAddress);
				List result = query.getResultList();
				if (!result.isEmpty()) {
					printing = (Printing) result.get(0);
				}
				// w and h are stored as text on the row and MagistroAction sends them as the w and
				// h headers; the null page count means it sends no qP header.
				String w = "7.2";
				String h = "14";

				if (printing != null) {
					printing.setFile(data.toByteArray());
					printing.setDate(new Date());
					printing.setWidth(w);
					printing.setHeight(h);
					printing.setPaginas(null);
					em.merge(printing);
				} else {
					printing = new Printing();
					printing.setFile(data.toByteArray());
					printing.setIp(ipAddress);
					printing.setDate(new Date());
					printing.setWidth(w);
					printing.setHeight(h);
					printing.setPaginas(null);
					em.persist(printing);
				}
			}
			em.getTransaction().commit();
			em.close();
		} catch (Exception ex) {
			em.getTransaction().rollback();
			em.close();
			LoggerManager.logException(ex);
		}
		return printJobs;
	}
}
