/*
 * Checks that the DBCP and c3p0 factories open pools on the requested H2 URL, and that a routing
 * DataSource sends each query to the connection whose key getIdConexionActiva returns. Each target
 * is identified by H2's DATABASE() function, which reports the name in uppercase.
 */
package com.quanevan.comun.modelo.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.quanevan.comun.modelo.prueba.BaseDatosPrueba;

import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class DataSourceTest {

	/**
	 * Uses H2's DATABASE() to name the database behind the source, for example "RUTAB" for the URL
	 * built from "rutaB".
	 */
	private static String baseDeDatos(DataSource origen) {
		return new JdbcTemplate(origen).queryForObject("select DATABASE()", String.class);
	}

	@Test
	public void fabricasDeDataSource() throws Exception {
		BasicDataSource dbcp = new DBCPDataSourceFactory().crea(BaseDatosPrueba.urlH2("dbcp"), "sa", "");
		try {
			assertEquals("DBCP", baseDeDatos(dbcp));
		} finally {
			// Closing in finally releases the pool's connections even when the assertion fails.
			dbcp.close();
		}
		ComboPooledDataSource c3p0 = (ComboPooledDataSource) new C3P0DataSourceFactory().crea(BaseDatosPrueba.urlH2("c3p0"), "sa", "");
		try {
			assertEquals("C3P0", baseDeDatos(c3p0));
		} finally {
			c3p0.close();
		}
	}

	/** Enrutado tal como lo declara una aplicación: las conexiones y la activa vienen de fuera. */
	static class Enrutado extends DBRoutingDataSource {
		/**
		 * The active key, changed by the test between queries to switch targets.
		 */
		Object activa;

		protected List<ConexionBD> recuperaConexiones() {
			return Arrays.asList(new ConexionBD("a", BaseDatosPrueba.urlH2("rutaA"), "sa", ""),
					new ConexionBD("b", BaseDatosPrueba.urlH2("rutaB"), "sa", ""));
		}

		protected Object getIdConexionActiva() {
			return activa;
		}
	}

	@Test
	public void enrutaSegunLaConexionActiva() {
		Enrutado enrutado = new Enrutado();
		enrutado.setFactoriaConexion(new DBCPDataSourceFactory());
		// Called once the factory is set and before any query, as a Spring container would do
		// after injecting properties.
		enrutado.afterPropertiesSet();
		enrutado.activa = "b";
		assertEquals("RUTAB", baseDeDatos(enrutado));
		enrutado.activa = "a";
		assertEquals("RUTAA", baseDeDatos(enrutado));
		// Sin conexión activa se usa la por defecto: la primera del mapa de conexiones, "a".
		enrutado.activa = null;
		assertEquals("RUTAA", baseDeDatos(enrutado));

		// Sources can be added after initialisation; reusing an existing key is rejected with an
		// IllegalArgumentException.
		enrutado.addDataSource(new ConexionBD("c", BaseDatosPrueba.urlH2("rutaC"), "sa", ""));
		enrutado.activa = "c";
		assertEquals("RUTAC", baseDeDatos(enrutado));
		try {
			enrutado.addDataSource(new ConexionBD("a", BaseDatosPrueba.urlH2("otra"), "sa", ""));
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("lookup key 'a' already exists", e.getMessage());
		}
	}
}
