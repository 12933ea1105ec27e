/*
 * Exercises the JDBC helpers against an in-memory H2 database with NOTA and ETIQUETA tables. The
 * tables are created before each test, and every object is dropped after it. The tests cover the
 * fluent insert, update, delete and insert-or-update builders, including batched inserts, and
 * row-by-row queries through callbacks. They also cover SELECT text produced by ConstructorSelect
 * and JdbcUtil, bean inserts and named-parameter batches, and mapping rows to beans. Typed
 * property descriptors supply column names and accessors to both the builders and the row mapper.
 * Their lowercase names match the uppercase DDL because H2 treats unquoted identifiers
 * case-insensitively.
 */
package com.quanevan.comun.modelo.dao.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quanevan.comun.modelo.dao.dsl.PropiedadInteger;
import com.quanevan.comun.modelo.dao.dsl.PropiedadLong;
import com.quanevan.comun.modelo.dao.dsl.PropiedadString;
import com.quanevan.comun.util.CollectionUtils;

import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

public class JdbcTest {

	/** Bean de prueba guardado en la tabla NOTA. */
	public static class Nota {
		/**
		 * Each descriptor pairs a column name with the bean's getter and setter, so builders can
		 * emit the column and RowMapperPropiedades can fill the field from a row.
		 */
		public static final PropiedadLong<Nota> ID = new PropiedadLong<Nota>("id", Nota.class) {
			public Long get(Nota n) { return n.getId(); }
			public void set(Nota n, Long v) { n.setId(v); }
		};
		public static final PropiedadString<Nota> TEXTO = new PropiedadString<Nota>("texto", Nota.class) {
			public String get(Nota n) { return n.getTexto(); }
			public void set(Nota n, String v) { n.setTexto(v); }
		};
		public static final PropiedadInteger<Nota> NUMERO = new PropiedadInteger<Nota>("numero", Nota.class) {
			public Integer get(Nota n) { return n.getNumero(); }
			public void set(Nota n, Integer v) { n.setNumero(v); }
		};

		private Long id;
		private String texto;
		private Integer numero;

		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public String getTexto() { return texto; }
		public void setTexto(String texto) { this.texto = texto; }
		public Integer getNumero() { return numero; }
		public void setNumero(Integer numero) { this.numero = numero; }
	}

	/** Columnas de la tabla ETIQUETA, que no tiene bean. */
	private static final PropiedadLong<Object> ETIQUETA_NOTA = new PropiedadLong<Object>("nota", Object.class) {};
	/**
	 * ETIQUETA has no bean, so these descriptors only provide column names, with Object as the
	 * owner type.
	 */
	private static final PropiedadString<Object> ETIQUETA_NOMBRE = new PropiedadString<Object>("nombre", Object.class) {};

	private JdbcDataSource origen;
	private JdbcTemplate jdbc;

	@Before
	public void creaTablas() {
		origen = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open;
		// without it, the tables would vanish between template calls.
		origen.setURL("jdbc:h2:mem:jdbc;DB_CLOSE_DELAY=-1");
		jdbc = new JdbcTemplate(origen);
		jdbc.execute("create table NOTA (ID bigint auto_increment primary key, TEXTO varchar(20), NUMERO int)");
		jdbc.execute("create table ETIQUETA (NOTA bigint, NOMBRE varchar(20))");
	}

	@After
	public void borraTablas() {
		// The database outlives each test because of the close delay, so everything is dropped
		// here to give the next test empty tables.
		jdbc.execute("drop all objects");
	}

	/**
	 * Ordered by the auto-increment ID, so the list follows insertion order.
	 */
	private List<String> textos() {
		return jdbc.queryForList("select TEXTO from NOTA order by ID", String.class);
	}

	@Test
	public void sentenciasDml() {
		OperacionesSql operaciones = new OperacionesSql(origen);
		// A column without a value takes its value from the parameter of the same name, while
		// "numero" gets the literal 1.
		operaciones.insert("NOTA").col("texto").col("numero", 1).param("texto", "uno").ejecuta();

		// Batch size 2 with a transaction manager. Of the three rows in the loop, n2 and n3 are
		// sent together when the second call fills the batch, and n4 stays pending until
		// ejecutaBatchPendiente runs.
		SqlInsert enLote = new OperacionesSql(origen, new DataSourceTransactionManager(origen)).insert("NOTA", 2);
		enLote.col(Nota.TEXTO).col(Nota.NUMERO);
		for (int i = 2; i <= 4; i++) {
			enLote.param(Nota.TEXTO, "n" + i).param(Nota.NUMERO, i).ejecuta();
		}
		assertEquals(Arrays.asList("uno", "n2", "n3"), textos());
		enLote.ejecutaBatchPendiente();
		assertEquals(Arrays.asList("uno", "n2", "n3", "n4"), textos());

		SqlInsert conNulo = operaciones.insert("NOTA");
		conNulo.col("numero", 9);
		// Per the expected SQL, a null value with false leaves the "numero" column out entirely,
		// even though a literal was set for it just before, so only texto is inserted.
		conNulo.colParam("texto", ":texto", "nueve", false);
		conNulo.colParam("numero", ":numero", null, false);
		assertEquals("INSERT INTO NOTA (texto) VALUES (:texto);", conNulo.getSql());
		Long clave = conNulo.ejecutaConClaveGenerada("ID", Long.class);
		assertEquals("nueve", jdbc.queryForObject("select TEXTO from NOTA where ID = ?", String.class, clave));

		operaciones.update("NOTA").col("numero", ":numero").where("texto = :texto").param("numero", 20).param("texto", "n2").ejecuta();
		assertEquals(Integer.valueOf(20), jdbc.queryForObject("select NUMERO from NOTA where TEXTO = 'n2'", Integer.class));
		// The delete removes the rows with numero 20 and 4. It keeps 1 and 3, and also keeps the
		// row with null numero, because a comparison with NULL is not true.
		operaciones.delete("NOTA").where("numero > :minimo").ejecuta(CollectionUtils.<String, Object>creaMap("minimo", 3).map());
		assertEquals(Arrays.asList("uno", "n3", "nueve"), textos());

		// Insert and update share the where clause, the columns and the parameters. Here the row
		// is inserted with 5, then updated to 55 by changing only the parameter.
		SqlInsertUpdate insertaOActualiza = operaciones.insertUpdate("NOTA", "texto = :texto");
		insertaOActualiza.col(Nota.NUMERO).param("texto", "cinco").param("numero", 5);
		insertaOActualiza.col("texto");
		insertaOActualiza.ejecutaInsert();
		insertaOActualiza.param("numero", 55).ejecutaUpdate();
		assertEquals(Integer.valueOf(55), jdbc.queryForObject("select NUMERO from NOTA where TEXTO = 'cinco'", Integer.class));

		try {
			operaciones.insert("NOTA").col("no_existe").param("no_existe", 1).ejecuta();
			fail();
		} catch (RuntimeException e) {
			// Failures are rethrown with the SQL text and the parameter map in the message.
			assertEquals("Error ejecutando [INSERT INTO NOTA (no_existe) VALUES (:no_existe);] con parametros {no_existe=1}", e.getMessage());
		}
	}

	@Test
	public void consultaPorFilas() {
		jdbc.update("insert into NOTA (TEXTO, NUMERO) values (?, ?)", "a", 1);
		jdbc.update("insert into NOTA (TEXTO, NUMERO) values (?, ?)", "b", 2);
		jdbc.update("insert into NOTA (TEXTO, NUMERO) values (?, ?)", "c", 3);
		final List<String> leidos = new ArrayList<String>();
		// The callback receives each row of the result and collects its text into the shared list.
		CallbackResultSet recoge = new CallbackResultSet() {
			public void procesa(ResultSet rs) throws SQLException {
				leidos.add(rs.getString("TEXTO"));
			}
		};
		OperacionesSql operaciones = new OperacionesSql(origen);
		operaciones.consulta("select TEXTO from NOTA where NUMERO >= :minimo order by ID", CollectionUtils.<String, Object>creaMap("minimo", 2).map(), recoge);
		assertEquals(Arrays.asList("b", "c"), leidos);
		// With the extra argument 1, the callback sees only the rows after the first one, so b and
		// c are appended to the two already collected.
		operaciones.consulta("select TEXTO from NOTA order by ID", new HashMap<String, Object>(), 1, recoge);
		assertEquals(Arrays.asList("b", "c", "a", "b", "c"), leidos);
	}

	@Test
	public void selectsConstruidas() {
		jdbc.update("insert into NOTA (TEXTO, NUMERO) values (?, ?)", "a", 1);
		jdbc.update("insert into NOTA (TEXTO, NUMERO) values (?, ?)", "b", 2);
		Long idB = jdbc.queryForObject("select ID from NOTA where TEXTO = 'b'", Long.class);
		jdbc.update("insert into ETIQUETA (NOTA, NOMBRE) values (?, ?)", idB, "roja");

		// Table-qualified columns, a row limit rendered as LIMIT and a FOR UPDATE suffix are
		// assembled in that order after the WHERE.
		ConstructorSelect simple = JdbcUtil.select().tabla1("NOTA").columnasTabla1(Nota.TEXTO).where("NUMERO = 2").maximoFilas(1).forUpdate(true);
		assertEquals("select NOTA.texto from NOTA WHERE NUMERO = 2 LIMIT 1 for update", simple.getSqlCompleto().toString());
		assertEquals(Arrays.asList("b"), jdbc.queryForList(simple.getSqlCompleto().toString(), String.class));

		ConstructorSelect conJoin = JdbcUtil.select().tabla1("NOTA", "n").tabla2("ETIQUETA", "e").columnasTabla1(Nota.TEXTO)
				.columnasTabla2(ETIQUETA_NOMBRE).parejaColumnasJoin(Nota.ID, ETIQUETA_NOTA).where("e.nombre like 'r%'");
		assertEquals("select n.texto,e.nombre from NOTA n join ETIQUETA e on n.id = e.nota WHERE e.nombre like 'r%'",
				conJoin.getSqlCompleto().toString());
		// H2 reports column labels in uppercase, so the map key is "TEXTO".
		assertEquals("b", jdbc.queryForMap(conJoin.getSqlCompleto().toString()).get("TEXTO"));

		// Without a JOIN clause, the join pair moves into WHERE and the caller's condition is
		// ANDed in parentheses.
		ConstructorSelect sinJoin = JdbcUtil.select().tabla1("NOTA", "n").tabla2("ETIQUETA", "e").columnasTabla1(Nota.TEXTO)
				.parejaColumnasJoin(Nota.ID, ETIQUETA_NOTA).sinClausulaJoin().where("n.numero > 0");
		assertEquals("select n.texto from NOTA n, ETIQUETA e WHERE n.id = e.nota AND (n.numero > 0)", sinJoin.getSqlCompleto().toString());
		assertEquals(Arrays.asList("b"), jdbc.queryForList(sinJoin.getSqlCompleto().toString(), String.class));
		// The parentheses keep the join condition applied to both OR branches, so only b is
		// returned. Without them, the numero = 1 branch would pair a with every label row.
		ConstructorSelect sinJoinConOr = JdbcUtil.select().tabla1("NOTA", "n").tabla2("ETIQUETA", "e").columnasTabla1(Nota.TEXTO)
				.parejaColumnasJoin(Nota.ID, ETIQUETA_NOTA).sinClausulaJoin().where("n.numero = 2 or n.numero = 1");
		assertEquals(Arrays.asList("b"), jdbc.queryForList(sinJoinConOr.getSqlCompleto().toString(), String.class));

		// Arguments are table, columns, no FOR UPDATE, one row, and a condition carrying its own
		// ORDER BY. The highest numero, b, is the only row returned.
		String unaTabla = JdbcUtil.construyeSqlSelect("NOTA", Arrays.asList(Nota.TEXTO, Nota.NUMERO), false, 1, "numero > 0 order by numero desc");
		assertEquals("b", jdbc.queryForMap(unaTabla).get("TEXTO"));
		// The two tables get the aliases t1 and t2. A null row limit adds no LIMIT clause, and
		// true appends FOR UPDATE.
		String dosTablas = JdbcUtil.construyeSqlSelect("NOTA", "ETIQUETA", Arrays.asList(Nota.TEXTO), Arrays.asList(ETIQUETA_NOMBRE), true,
				null, "t1.id = t2.nota");
		assertEquals("select t1.texto,t2.nombre from NOTA t1, ETIQUETA t2 WHERE t1.id = t2.nota for update", dosTablas);
		assertEquals("roja", jdbc.queryForMap(dosTablas).get("NOMBRE"));
	}

	@Test
	public void beansYMapeoDeFilas() {
		JdbcDaoGenerico dao = new JdbcDaoGenerico();
		dao.setDataSource(origen);
		Nota nota = new Nota();
		nota.setTexto("bean");
		nota.setNumero(7);
		// The bean's properties are written to the listed columns; the overload below also returns
		// the key generated for the "ID" column.
		dao.crea(nota, new String[] {"texto", "numero"});
		nota.setTexto("otro");
		Number clave = dao.crea(nota, new String[] {"texto", "numero"}, new String[] {"ID"});
		assertEquals("otro", jdbc.queryForObject("select TEXTO from NOTA where ID = ?", String.class, clave));

		List<Map<String, Object>> lote = new ArrayList<Map<String, Object>>();
		lote.add(CollectionUtils.<String, Object>creaMap("texto", "l1").put("numero", 1).map());
		String insercion = "insert into NOTA (TEXTO, NUMERO) values (:texto, :numero)";
		// With batch size 2, one pending map is not executed and stays in the list. Adding a
		// second map reaches the size, so both run and the list is cleared.
		JdbcUtil.ejecutaBatch(new NamedParameterJdbcTemplate(origen), insercion, lote, 2);
		assertEquals(1, lote.size());
		lote.add(CollectionUtils.<String, Object>creaMap("texto", "l2").put("numero", 2).map());
		JdbcUtil.ejecutaBatch(new NamedParameterJdbcTemplate(origen), insercion, lote, 2);
		assertTrue(lote.isEmpty());
		lote.add(CollectionUtils.<String, Object>creaMap("texto", "l3").put("numero", 3).map());
		// Batch size 1 runs the single map at once, through the other template type.
		JdbcUtil.ejecutaBatch(new SimpleJdbcTemplate(origen), insercion, lote, 1);
		assertEquals(Arrays.asList("bean", "otro", "l1", "l2", "l3"), textos());

		List<Nota> notas = jdbc.query("select ID, TEXTO, NUMERO from NOTA order by ID",
				new RowMapperPropiedades<Nota>(Arrays.asList(Nota.ID, Nota.TEXTO, Nota.NUMERO)));
		assertEquals(5, notas.size());
		assertEquals("otro", notas.get(1).getTexto());
		assertEquals(clave.longValue(), notas.get(1).getId().longValue());
		assertEquals(Integer.valueOf(3), notas.get(4).getNumero());

		jdbc.update("insert into NOTA (TEXTO) values ('sin numero')");
		// Only the row inserted without a number matches. getValor returns null for the SQL NULL
		// integer rather than 0, and the text is read with an explicit charset.
		jdbc.query("select TEXTO, NUMERO from NOTA where NUMERO is null", new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				assertEquals("sin numero", JdbcUtil.getValor(rs, "texto", String.class, Charset.defaultCharset()));
				assertNull(JdbcUtil.getValor(rs, "numero", Integer.class));
			}
		});
	}
}
