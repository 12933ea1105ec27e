/*
 * Keeps one process-wide SessionFactory and Session, which are built lazily from the configuration
 * URL stored by configura. configura must run before the first getSession or getSessionFactory.
 * The session is opened with a transaction already begun, and commit starts a new transaction
 * straight after committing, so the session keeps an open transaction.
 */
package com.quanevan.comun.modelo.dao.hibernate;

import java.net.URL;
import java.util.Map;

import org.hibernate.FlushMode;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.classic.Session;

public class SesionEstatica {

    private static URL urlConfiguracion;
    private static Map<String, String> propiedadesAdicionales;
    private static boolean soloLectura;

    private static SessionFactory factoria;
    private static Session session;

    public static void configura(URL ficheroConfig, Map<String, String> propiedadesAdicionales, boolean soloLectura) {
        SesionEstatica.urlConfiguracion = ficheroConfig;
        SesionEstatica.propiedadesAdicionales = propiedadesAdicionales;
        SesionEstatica.soloLectura = soloLectura;
    }

    /**
     * The first call builds both the factory and the session. A later configura call does not
     * affect them.
     */
    public static org.hibernate.Session getSession() {
        if (session == null) {
            inicializa();
        }
        return session;
    }

    public static SessionFactory getSessionFactory() {
        if (factoria == null) {
            inicializa();
        }
        return factoria;
    }

    private static void inicializa() {

        if (urlConfiguracion == null) {
            throw new RuntimeException("No se ha establecido la configuracion de Hibernate");
        }

        Configuration configuracion = new Configuration().configure(urlConfiguracion);

        // These properties are set after configure, so they override values of the same name in
        // the configuration file.
        if (propiedadesAdicionales != null) {
            for (String key : propiedadesAdicionales.keySet()) {
                configuracion.setProperty(key, propiedadesAdicionales.get(key));
            }
        }
        factoria = configuracion.buildSessionFactory();

        session = factoria.openSession();

        // MANUAL flush mode stops Hibernate from flushing on its own, so changes reach the
        // database only through an explicit flush.
        if (soloLectura) {
            session.setFlushMode(FlushMode.MANUAL);
        }
        session.beginTransaction();
    }

    public static void commit() {
        session.getTransaction().commit();
        session.beginTransaction();
    }
}
