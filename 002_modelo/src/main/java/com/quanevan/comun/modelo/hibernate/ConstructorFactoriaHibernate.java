/*
 * Builds a Hibernate SessionFactory from a configuration URL plus optional property overrides, and
 * opens sessions that already have a transaction started; read-only sessions get manual flushing.
 */
package com.quanevan.comun.modelo.hibernate;

import java.net.URL;
import java.util.Map;

import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Utilidades relacionadas el SessionFactory y Session de Hibernate.
 */
public class ConstructorFactoriaHibernate
{
   public static SessionFactory creaFactoria(final URL urlConfiguracion, final Map<String, String> propiedadesAdicionales)
   {
      // A null URL fails here before any configuration is read.
      if (urlConfiguracion == null)
      {
         throw new RuntimeException("No se ha establecido la configuracion de Hibernate");
      }
      Configuration configuracion = new Configuration().configure(urlConfiguracion);

      // Las propiedades adicionales sobrescriben las de la configuracion
      if (propiedadesAdicionales != null)
      {
         // These properties are set after configure(), so they replace any value the file gave for
         // the same key.
         for (String key : propiedadesAdicionales.keySet())
         {
            configuracion.setProperty(key, propiedadesAdicionales.get(key));
         }
      }

      return configuracion.buildSessionFactory();
   }

   public static Session creaSesionConTransaccion(SessionFactory sessionFactory, boolean soloLectura)
   {
      Session session = sessionFactory.openSession();
      return comienzaTransaccion(session, soloLectura);
   }

   public static Session comienzaTransaccion(Session session, boolean soloLectura)
   {
      if (soloLectura)
      {
         // With MANUAL flush mode, Hibernate does not write pending changes at commit unless
         // flush() is called explicitly.
         session.setFlushMode(FlushMode.MANUAL);
      }
      session.beginTransaction();
      return session;
   }


}
