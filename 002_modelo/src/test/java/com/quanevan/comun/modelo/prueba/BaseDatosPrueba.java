/*
 * Shared fixture for Hibernate tests: one session factory per JVM over an in-memory H2 database,
 * and before each test a fresh session that stores a small graph of countries, clients and orders,
 * then rolls it back and closes it afterwards. Subclasses reach the stored entities through the
 * protected fields.
 */
package com.quanevan.comun.modelo.prueba;

import com.quanevan.comun.modelo.hibernate.ConstructorFactoriaHibernate;

import java.net.URL;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;

/**
 * Base de las pruebas de Hibernate: una factoría sobre H2 en memoria (creada con
 * ConstructorFactoriaHibernate) y, en cada prueba, una sesión con transacción que se deshace al
 * acabar, con dos países, tres clientes y tres pedidos ya guardados.
 */
public abstract class BaseDatosPrueba {

	public static final URL CONFIGURACION = BaseDatosPrueba.class.getResource("/hibernate.cfg.xml");

	private static SessionFactory factoria;

	protected Session sesion;
	protected Pais españa;
	protected Pais francia;
	protected Cliente ana;
	protected Cliente luis;
	protected Cliente eva;

	public static String urlH2(String bd) {
		// For "modelo" this gives jdbc:h2:mem:modelo;DB_CLOSE_DELAY=-1, which keeps the in-memory
		// database alive until the JVM exits instead of dropping it when the last connection
		// closes.
		return "jdbc:h2:mem:" + bd + ";DB_CLOSE_DELAY=-1";
	}

	protected static SessionFactory factoria() {
		// Built on first use and then reused by every test and subclass, since the field is
		// static.
		if (factoria == null) {
			factoria = ConstructorFactoriaHibernate.creaFactoria(CONFIGURACION,
					Collections.singletonMap("hibernate.connection.url", urlH2("modelo")));
		}
		return factoria;
	}

	@Before
	public void guardaDatos() {
		sesion = ConstructorFactoriaHibernate.creaSesionConTransaccion(factoria(), false);
		españa = new Pais("España");
		francia = new Pais("Francia");
		ana = new Cliente("Ana", 30, 100.0, españa);
		ana.setDireccion(new Direccion("Mayor 1", "Madrid"));
		// Calendar months count from zero, so 0 is the first month and 4 the fifth.
		ana.setAlta(new GregorianCalendar(2020, 0, 10).getTime());
		new Pedido(ana, 10.0);
		new Pedido(ana, 20.0);
		luis = new Cliente("Luis", 40, 50.5, francia);
		luis.setDireccion(new Direccion("Rue 2", "Paris"));
		luis.setAlta(new GregorianCalendar(2021, 4, 1).getTime());
		new Pedido(luis, 5.0);
		// Leaves age, balance and country null, with no address, sign-up date or orders, and a
		// lowercase name.
		eva = new Cliente("eva", null, null, null);
		for (Object entidad : new Object[] {españa, francia, ana, luis, eva}) {
			sesion.save(entidad);
		}
		// Flushing writes the inserts and clearing empties the session cache, so tests read
		// entities back from the database rather than getting these instances.
		sesion.flush();
		sesion.clear();
	}

	@After
	public void deshace() {
		if (sesion.isOpen()) {
			if (sesion.getTransaction().isActive()) {
				sesion.getTransaction().rollback();
			}
			sesion.close();
		}
	}
}
