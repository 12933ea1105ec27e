package com.quanevan.comun.modelo.dao.dsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quanevan.comun.modelo.dao.hibernate.SesionEstatica;
import com.quanevan.comun.modelo.dao.hibernate.SesionEstaticaMultiple;
import com.quanevan.comun.modelo.prueba.BaseDatosPrueba;
import com.quanevan.comun.modelo.prueba.Pais;

import java.net.URL;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;
import org.junit.Test;

public class DaoGenericoSesionEstaticaTest {

	@Test
	public void guardaConfirmaYSigueTrasUnFallo() {
		SesionEstatica.configura(BaseDatosPrueba.CONFIGURACION,
				Collections.singletonMap("hibernate.connection.url", BaseDatosPrueba.urlH2("estatica")), false);
		DaoGenericoSesionEstatica dao = new DaoGenericoSesionEstatica() {};
		Pais portugal = dao.guarda(new Pais("Portugal"));

		Session otra = SesionEstatica.getSessionFactory().openSession();
		try {
			assertEquals("Portugal", ((Pais) otra.createQuery("from Pais").uniqueResult()).getNombre());
		} finally {
			otra.close();
		}

		try {
			dao.buscaUnico(Funcion.sql(Pais.class, "max(no_existe)", Integer.class)).run();
			fail();
		} catch (RuntimeException e) {
			// la transacción se ha deshecho y la sesión sigue abierta
		}
		assertEquals("Portugal", dao.buscaUnico(Pais.NOMBRE).run(Pais.NOMBRE.like("Port%")));

		// Tras un guardado que falla se lee lo que hay en la base de datos, no el cambio deshecho.
		portugal.setNombre(StringUtils.repeat("x", 300));
		try {
			dao.guarda(portugal);
			fail();
		} catch (RuntimeException e) {
			// el nombre no cabe en la columna
		}
		assertEquals("Portugal", dao.buscaPorId(Pais.class, portugal.getId()).getNombre());
	}

	@Test
	public void variasBasesDeDatos() {
		URL configuracion = getClass().getResource("/multiple.cfg.xml");
		DaoGenericoSesionEstaticaMultiple primera = new DaoGenericoSesionEstaticaMultiple("bd1", configuracion) {
			protected String getBd() {
				return "bd1";
			}
		};
		DaoGenericoSesionEstaticaMultiple segunda = new DaoGenericoSesionEstaticaMultiple("bd2", configuracion) {
			protected String getBd() {
				return "bd2";
			}
		};
		// Ambas fábricas crean el esquema de la misma base de datos antes de guardar.
		SesionEstaticaMultiple.getSession("bd1");
		SesionEstaticaMultiple.getSession("bd2");
		primera.guarda(new Pais("Suiza"));
		assertEquals("Suiza", segunda.buscaUnico(Pais.NOMBRE).run());

		try {
			SesionEstaticaMultiple.getSession("otra");
			fail();
		} catch (RuntimeException e) {
			assertEquals("No se ha establecido la configuracion para la bd 'otra'", e.getMessage());
		}
	}
}
