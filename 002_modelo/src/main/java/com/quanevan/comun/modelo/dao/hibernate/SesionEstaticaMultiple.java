/*
 * Keeps one SessionFactory and one Session for each database key, each built lazily from the URL
 * registered for that key through configura. The key must be registered before its first
 * getSession or getSessionFactory. Each session starts with an open transaction, and commit(bd)
 * begins a new transaction right after committing.
 */
package com.quanevan.comun.modelo.dao.hibernate;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class SesionEstaticaMultiple {
    
    public static class ConfiguracionSesion {
        private URL ficheroConfig;

        public ConfiguracionSesion(URL ficheroConfig) {
            this.ficheroConfig = ficheroConfig;
        }
        
        public URL getFicheroConfig() {
            return ficheroConfig;
        }

        public void setFicheroConfig(URL ficheroConfig) {
            this.ficheroConfig = ficheroConfig;
        }
    }

    private static Map<String, URL> configuraciones = new HashMap<String, URL>();

    private static Map<String, SessionFactory> factorias = new HashMap<String, SessionFactory>();
    private static Map<String, Session> sesiones = new HashMap<String, Session>();

    /**
     * Registering a key again after its session exists changes only the stored URL. The existing
     * factory and session stay in place.
     */
    public static void configura(String bd, URL ficheroConfig) {
        configuraciones.put(bd, ficheroConfig);
    }

    public static Session getSession(String bd) {
        // inicializa fills both maps, so the first getSession or getSessionFactory call for a key
        // creates both the factory and the session.
        if (!sesiones.containsKey(bd)) {
            inicializa(bd);
        }
        return sesiones.get(bd);
    }

    public static SessionFactory getSessionFactory(String bd) {
        if (!factorias.containsKey(bd)) {
            inicializa(bd);
        }
        return factorias.get(bd);
    }

    private static void inicializa(String bd) {

        // Two cases fail here with separate messages: a key that was never registered, and a key
        // registered with a null URL.
        if (!configuraciones.containsKey(bd)) {
            throw new RuntimeException("No se ha establecido la configuracion para la bd '" + bd + "'");
        }
        URL urlConfig = configuraciones.get(bd);

        if (urlConfig == null) {
            throw new RuntimeException("No se encontro la configuracion de Hibernate para " + bd);
        }

        // Unlike SesionEstatica, no extra properties or flush mode are applied, so the
        // configuration file alone sets up the factory.
        SessionFactory sessionFactory = new Configuration().configure(urlConfig).buildSessionFactory();
        factorias.put(bd, sessionFactory);
        
        Session session = sessionFactory.openSession();
        session.beginTransaction();
        sesiones.put(bd, session);
    }

    public static void commit(String bd) {
        sesiones.get(bd).getTransaction().commit();
        sesiones.get(bd).beginTransaction();
    }
}
