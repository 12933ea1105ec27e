/*
 * Covers HQL helpers for fetch joins and ordering, a session factory builder, and a dehydrator
 * applied to loaded clients. The PropiedadCliente enum supplies property and alias pairs, which
 * QueryUtil turns into left join fetch clauses aliased as root alias, underscore, property alias.
 * The dehydrator tests assert which associations it sets to null and which it keeps, with and
 * without a false flag. All tests rely on the clients, countries and orders seeded by the base
 * class.
 */
package com.quanevan.comun.modelo.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quanevan.comun.modelo.ContenedorPropiedadEntidad;
import com.quanevan.comun.modelo.PropiedadEntidad;
import com.quanevan.comun.modelo.prueba.BaseDatosPrueba;
import com.quanevan.comun.modelo.prueba.Cliente;
import com.quanevan.comun.modelo.prueba.Pedido;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.jdbc.Work;
import org.junit.Test;

public class HibernateUtilidadesTest extends BaseDatosPrueba {

	/** Propiedades de Cliente que se pueden recuperar con un join. */
	enum PropiedadCliente implements ContenedorPropiedadEntidad {
		/**
		 * Each constant pairs an association of Cliente with the short alias used to build its
		 * join alias, for example c_pa for the country.
		 */
		PAIS("pais", "pa"), PEDIDOS("pedidos", "pe");

		private final PropiedadEntidad propiedad;

		PropiedadCliente(String nombre, String alias) {
			propiedad = new PropiedadEntidad(nombre, alias);
		}

		public PropiedadEntidad getPropiedad() {
			return propiedad;
		}
	}

	@Test
	public void consultaConFetchFiltroYOrden() {
		// The name filter becomes a positional "= ?" condition after the fetch join, so the caller
		// binds parameter 0.
		StringBuilder hql = QueryUtil.creaConsulta("Cliente", "c", "nombre", PropiedadCliente.PAIS);
		assertEquals("from Cliente c left join fetch c.pais c_pa where c.nombre = ?", hql.toString());
		Cliente cargada = (Cliente) sesion.createQuery(hql.toString()).setParameter(0, "Ana").uniqueResult();
		assertTrue(Hibernate.isInitialized(cargada.getPais()));
		assertEquals("España", cargada.getPais().getNombre());

		sesion.clear();
		// Returns an array that includes the property. When the property is already present, the
		// same array instance comes back unchanged, as the next assertion checks.
		ContenedorPropiedadEntidad[] recuperadas = QueryUtil.aseguraPropiedadIncluida(PropiedadCliente.PEDIDOS, PropiedadCliente.PAIS);
		assertSame(recuperadas, QueryUtil.aseguraPropiedadIncluida(PropiedadCliente.PAIS, recuperadas));
		StringBuilder todas = QueryUtil.creaConsulta("Cliente", "c", recuperadas);
		// The country is already fetched, so the expected HQL contains a single join for it.
		QueryUtil.aseguraPropiedadRecuperada(todas, "c", true, PropiedadCliente.PAIS, recuperadas);
		HqlBuilder.addHqlOrder(todas, "c", HqlBuilder.Order.asc("nombre"), null);
		assertEquals("from Cliente c left join fetch c.pais c_pa left join fetch c.pedidos c_pe ORDER BY c.nombre asc", todas.toString());
		@SuppressWarnings("unchecked")
		List<Cliente> clientes = sesion.createQuery(todas.toString()).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
		assertEquals(Arrays.asList("Ana", "Luis", "eva"), Cliente.NOMBRE.proyecta(clientes));
		assertTrue(Hibernate.isInitialized(clientes.get(0).getPedidos()));
		assertEquals(2, clientes.get(0).getPedidos().size());
		// With no order given, the HQL comes back unchanged.
		assertEquals("from Cliente c", HqlBuilder.addHqlOrder("from Cliente c", "c").toString());
	}

	private static String url(Session sesion) {
		// A one-element array lets the anonymous Work hand its result back, because captured
		// locals must be final.
		final String[] url = new String[1];
		sesion.doWork(new Work() {
			public void execute(Connection conexion) throws SQLException {
				url[0] = conexion.getMetaData().getURL();
			}
		});
		return url[0];
	}

	@Test
	public void factoriaYSesiones() {
		// Builds a second factory from the shared configuration, with the connection URL
		// overridden to point at a separate in-memory database.
		SessionFactory otra = ConstructorFactoriaHibernate.creaFactoria(CONFIGURACION,
				Collections.singletonMap("hibernate.connection.url", urlH2("factoria")));
		try {
			// With true, the session starts with an active transaction and MANUAL flush mode, so
			// changes are not flushed automatically; with false, the flush mode is AUTO.
			Session lectura = ConstructorFactoriaHibernate.creaSesionConTransaccion(otra, true);
			assertTrue(url(lectura).startsWith("jdbc:h2:mem:factoria"));
			assertEquals(FlushMode.MANUAL, lectura.getFlushMode());
			assertTrue(lectura.getTransaction().isActive());
			lectura.close();
			Session escritura = ConstructorFactoriaHibernate.creaSesionConTransaccion(otra, false);
			assertEquals(FlushMode.AUTO, escritura.getFlushMode());
			escritura.close();
		} finally {
			otra.close();
		}
		try {
			ConstructorFactoriaHibernate.creaFactoria(null, null);
			fail();
		} catch (RuntimeException e) {
			assertEquals("No se ha establecido la configuracion de Hibernate", e.getMessage());
		}
	}

	@Test
	public void deshidrataLoNoInicializado() {
		// get leaves the country as an uninitialised proxy, which is what the dehydrator then sets
		// to null.
		Cliente cargada = (Cliente) sesion.get(Cliente.class, ana.getId());
		assertFalse(Hibernate.isInitialized(cargada.getPais()));
		// The same instance is returned. Uninitialised country and orders become null, while the
		// embedded address keeps its data.
		assertSame(cargada, DeshidratadorHibernatePojo.deshidrata(factoria(), cargada));
		assertNull(cargada.getPais());
		assertNull(cargada.getPedidos());
		assertEquals("Madrid", cargada.getDireccion().getCiudad());

		Cliente completo = (Cliente) sesion.get(Cliente.class, luis.getId());
		Hibernate.initialize(completo.getPais());
		Hibernate.initialize(completo.getPedidos());
		// With false, the order's initialised link back to its client is kept.
		DeshidratadorHibernatePojo.deshidrata(factoria(), completo, false);
		Pedido pedido = completo.getPedidos().iterator().next();
		assertSame(completo, pedido.getCliente());
		assertEquals("Francia", completo.getPais().getNombre());

		// Without the false flag, the order's back-reference is set to null, while the initialised
		// country and orders remain.
		DeshidratadorHibernatePojo.deshidrata(factoria(), completo);
		assertNotNull(completo.getPais());
		assertEquals(1, completo.getPedidos().size());
		assertNull(pedido.getCliente());
	}
}
