/*
 * Exercises the writing side of DaoGenericoImpl over the BaseDatosPrueba session: saving, merging,
 * deleting and evicting entities, direct SQL, HQL and HQL DML, JDBC batches against a separate H2
 * data source, and reads with a transaction manager set. It also checks that
 * DaoGenericoSoloLecturaImpl can read but rejects writes with fixed messages. The cliente helper
 * flushes and clears before every read, so each assertion sees what reached the database and not
 * objects cached in the session.
 */
package com.quanevan.comun.modelo.dao.dsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.quanevan.comun.modelo.prueba.BaseDatosPrueba;
import com.quanevan.comun.modelo.prueba.Cliente;
import com.quanevan.comun.modelo.prueba.Pais;
import com.quanevan.comun.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate3.HibernateTransactionManager;

public class DaoGenericoEscrituraTest extends BaseDatosPrueba {

	/**
	 * Each test builds its own DAO bound to the shared sesion from the base class.
	 */
	private DaoGenericoImpl dao() {
		DaoGenericoImpl dao = new DaoGenericoImpl();
		dao.setSession(sesion);
		return dao;
	}

	private Cliente cliente(DaoGenericoImpl dao, String nombre) {
		// flush has to come before clear, because clearing a Hibernate session discards pending
		// changes that were never flushed, and the reread would then miss the guarda or merge.
		dao.flush();
		dao.clear();
		return dao.buscaUnico(Cliente.class).run(Cliente.NOMBRE.eq(nombre));
	}

	@Test
	public void guardaCombinaYElimina() {
		DaoGenericoImpl dao = dao();
		dao.guarda(new Cliente("Rosa", 22, 1.0, null));
		assertEquals(Integer.valueOf(22), cliente(dao, "Rosa").getEdad());

		luis.setEdad(41);
		dao.merge(luis);
		// merge copies the detached luis's new age into the session, and the reread shows 41.
		assertEquals(Integer.valueOf(41), cliente(dao, "Luis").getEdad());

		// Se elimina a través del proxy que devuelve buscaPorId.
		dao.elimina(dao.buscaPorId(Cliente.class, eva.getId()));
		// buscaUnico yields null when no row matches, so eva is gone after elimina.
		assertNull(cliente(dao, "eva"));

		Cliente leido = cliente(dao, "Ana");
		// After evict the session no longer tracks leido, so setEdad(99) is never flushed and the
		// reread still gives 30.
		dao.evict(leido);
		leido.setEdad(99);
		assertEquals(Integer.valueOf(30), cliente(dao, "Ana").getEdad());
	}

	@Test
	public void sentenciasDirectas() {
		DaoGenericoImpl dao = dao();
		Pais italia = new Pais("Italia");
		italia.setId(1000L);
		Pais grecia = new Pais("Grecia");
		grecia.setId(1001L);
		// insert writes only the listed properties ID and NOMBRE, and ids 1000 and 1001 let
		// gte(1000L) pick out just these two rows.
		dao.insert(Arrays.asList(italia, grecia), Pais.ID, Pais.NOMBRE);
		assertEquals(Arrays.asList("Grecia", "Italia"), dao.buscaListado(Pais.NOMBRE).ordenAsc(Pais.NOMBRE).run(Pais.ID.gte(1000L)));

		// The named parameters :edad and :nombre are bound from the map built by
		// creaMap(...).put(...).map().
		dao.ejecutaSql("update CLIENTE set edad = :edad where nombre = :nombre", CollectionUtils.<String, Object>creaMap("edad", 31).put("nombre", "Ana").map());
		assertEquals(Integer.valueOf(31), cliente(dao, "Ana").getEdad());

		assertEquals(Arrays.asList("Luis"), dao.ejecutaHql("select c.nombre from Cliente c where c.edad > :edad", CollectionUtils.<String, Object>creaMap("edad", 35).map()));
		// A list bound to the parameter inside in (...) expands to its elements; eva is then
		// filtered out by pais is not null.
		assertEquals(Arrays.asList("Ana"), dao.ejecutaHql("select c.nombre from Cliente c where c.nombre in (:nombres) and c.pais is not null",
				CollectionUtils.<String, Object>creaMap("nombres", Arrays.asList("Ana", "eva")).map()));
		// ejecutaHqlDml returns the number of rows changed; only eva had a null saldo, so the
		// result is 1.
		assertEquals(1, dao.ejecutaHqlDml("update Cliente set saldo = :saldo where saldo is null", CollectionUtils.<String, Object>creaMap("saldo", 0.0).map()));
		assertEquals(Double.valueOf(0.0), cliente(dao, "eva").getSaldo());
	}

	@Test
	public void loteJdbcYTransacciones() {
		JdbcDataSource origen = new JdbcDataSource();
		// urlH2("lotes") gives a separate H2 database, and the finally block drops NOTA even when
		// an assertion fails.
		origen.setURL(urlH2("lotes"));
		JdbcTemplate jdbc = new JdbcTemplate(origen);
		jdbc.execute("create table NOTA (ID int, TEXTO varchar(20))");
		try {
			DaoGenericoImpl dao = dao();
			dao.setDataSource(origen);
			List<Map<String, Object>> filas = new ArrayList<Map<String, Object>>();
			filas.add(CollectionUtils.<String, Object>creaMap("id", 1).put("texto", "uno").map());
			filas.add(CollectionUtils.<String, Object>creaMap("id", 2).put("texto", "dos").map());
			// Runs the statement once per map, binding each map's keys to the named parameters,
			// over the data source set just above.
			dao.ejecutaSqlBatch("insert into NOTA (ID, TEXTO) values (:id, :texto)", filas);
			assertEquals(Arrays.asList("uno", "dos"), jdbc.queryForList("select TEXTO from NOTA order by ID", String.class));
		} finally {
			jdbc.execute("drop table NOTA");
		}

		DaoGenericoImpl dao = dao();
		// With a transaction manager set, the same query methods are expected to return the same
		// results.
		dao.setTransactionManager(new HibernateTransactionManager(factoria()));
		assertEquals(Arrays.asList("Ana", "Luis"), dao.buscaListado(Cliente.NOMBRE).ordenAsc(Cliente.NOMBRE).run(Cliente.EDAD.isNotNull()));
		assertEquals("Ana", dao.buscaUnico(Cliente.NOMBRE).run(Cliente.EDAD.eq(30)));
	}

	@Test
	public void soloLectura() {
		DaoGenericoSoloLecturaImpl dao = new DaoGenericoSoloLecturaImpl(sesion);
		// Queries work on the read-only DAO; rowCount comes back as a Long of 3.
		assertEquals(Long.valueOf(3), dao.buscaUnico(Funcion.rowCount(Cliente.class)).run());
		try {
			dao.guarda(new Pais("X"));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Este DAO es de solo lectura: no se pueden guardar datos", e.getMessage());
		}
		try {
			dao.elimina(ana);
			fail();
		} catch (RuntimeException e) {
			assertEquals("Este DAO es de solo lectura: no se pueden eliminar datos", e.getMessage());
		}
	}
}
