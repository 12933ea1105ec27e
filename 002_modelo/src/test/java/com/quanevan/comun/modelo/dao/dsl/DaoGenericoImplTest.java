/*
 * Exercises the query DSL of DaoGenericoImpl against the clients, countries and orders loaded by
 * BaseDatosPrueba: single and list queries, projections, each kind of restriction, ordering and
 * paging, fetch and lock, aggregate functions, subqueries and the ConsultaUnica/ConsultaLista API.
 * Judging by the assertions, Ana is 30 and in España, Luis is 40 and in Francia, and eva has
 * neither age nor country. One DAO field is reused, and asignaSesion binds it to the current
 * sesion before each test.
 */
package com.quanevan.comun.modelo.dao.dsl;

import static com.quanevan.comun.modelo.dao.dsl.DaoGenericoImpl.RestriccionesEntidad.crear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quanevan.comun.modelo.dao.dsl.DaoGenericoImpl.ConsultaLista;
import com.quanevan.comun.modelo.dao.dsl.DaoGenericoImpl.ConsultaUnica;
import com.quanevan.comun.modelo.dao.dsl.DaoGenericoImpl.Orden;
import com.quanevan.comun.modelo.dao.dsl.DaoGenericoImpl.RestriccionesBasicas;
import com.quanevan.comun.modelo.dao.dsl.DaoGenericoImpl.RestriccionesEntidad;
import com.quanevan.comun.modelo.prueba.BaseDatosPrueba;
import com.quanevan.comun.modelo.prueba.Cliente;
import com.quanevan.comun.modelo.prueba.Pais;
import com.quanevan.comun.modelo.prueba.Pedido;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.LockMode;
import org.hibernate.criterion.MatchMode;
import org.junit.Before;
import org.junit.Test;

@SuppressWarnings("unchecked")
public class DaoGenericoImplTest extends BaseDatosPrueba {

	private final DaoGenericoImpl dao = new DaoGenericoImpl();

	@Before
	public void asignaSesion() {
		dao.setSession(sesion);
	}

	/**
	 * Runs a list query with the restrictions, projects NOMBRE and sorts the names; String order
	 * puts uppercase first, so "eva" comes after "Luis".
	 */
	private List<String> nombres(RestriccionesEntidad<Cliente>... restricciones) {
		List<String> nombres = Cliente.NOMBRE.proyecta(dao.buscaListado(Cliente.class).run(restricciones));
		Collections.sort(nombres);
		return nombres;
	}

	@Test
	public void consultasUnicasYListados() {
		assertEquals("Ana", dao.buscaPorId(Cliente.class, ana.getId()).getNombre());
		// Giving the restriction to where(...) or to run(...) are two ways to set the same filter.
		assertEquals(luis.getId(), dao.buscaUnico(Cliente.class).where(Cliente.NOMBRE.eq("Luis")).run().getId());
		assertEquals(Integer.valueOf(30), dao.buscaUnico(Cliente.EDAD).run(Cliente.NOMBRE.eq("Ana")));

		// Several properties project into one PropiedadesProyectadas row, read by position in the
		// order given: 0 name, 1 age, 2 balance.
		PropiedadesProyectadas fila = dao.buscaUnico(Cliente.NOMBRE, Cliente.EDAD, Cliente.SALDO).run(Cliente.ID.eq(luis.getId()));
		assertEquals("Luis", fila.getString(0));
		assertEquals(Integer.valueOf(40), fila.getInteger(1));
		assertEquals(Double.valueOf(50.5), fila.getDouble(2));

		// buscaUnicoEntidad fills a Cliente with only the projected properties, including the
		// joined country name; edad, not listed, stays null.
		Cliente parcial = dao.buscaUnicoEntidad(Cliente.NOMBRE, Cliente.PAIS.join(Pais.NOMBRE)).run(Cliente.NOMBRE.eq("Ana"));
		assertEquals("España", parcial.getPais().getNombre());
		assertNull(parcial.getEdad());

		assertEquals(Arrays.asList("Ana", "Luis"), dao.buscaListado(Cliente.NOMBRE).where(Cliente.EDAD.isNotNull()).ordenAsc(Cliente.NOMBRE).run());
		// Descending age with edad > 0 puts Luis (40) first.
		List<PropiedadesProyectadas> filas = dao.buscaListado(Cliente.NOMBRE, Cliente.EDAD).ordenDesc(Cliente.EDAD).run(Cliente.EDAD.gt(0));
		assertEquals("Luis", filas.get(0).getString(0));
		List<Cliente> entidades = dao.buscaListadoEntidades(Cliente.NOMBRE, Cliente.PAIS.join(Pais.NOMBRE)).ordenAsc(Cliente.NOMBRE).run(Cliente.PAIS.isNotNull());
		// Projecting PAIS and then its NOMBRE gives the countries in the order of the clients'
		// names.
		assertEquals(Arrays.asList("España", "Francia"), Pais.NOMBRE.proyecta(Cliente.PAIS.proyecta(entidades)));
	}

	@Test
	public void restricciones() {
		assertEquals(Arrays.asList("Ana"), nombres(Cliente.NOMBRE.eq("Ana")));
		assertEquals(Arrays.asList("Luis", "eva"), nombres(Cliente.NOMBRE.notEq("Ana")));
		assertEquals(Arrays.asList("eva"), nombres(Cliente.EDAD.isNull()));
		assertEquals(Arrays.asList("Ana", "Luis"), nombres(Cliente.PAIS.isNotNull()));
		// A name that no client has, such as "Otro", adds no match.
		assertEquals(Arrays.asList("Ana", "eva"), nombres(Cliente.NOMBRE.in("Ana", "eva", "Otro")));
		assertEquals(Arrays.asList("Luis"), nombres(Cliente.NOMBRE.notIn("Ana", "eva")));
		// The in overload that takes an int before the list still matches all three names.
		assertEquals(Arrays.asList("Ana", "Luis", "eva"), nombres(Cliente.NOMBRE.in(2, Arrays.asList("Ana", "Luis", "eva"))));
		assertEquals(Arrays.asList("Luis"), nombres(Cliente.EDAD.gt(30)));
		// lt(40) leaves out Luis, who is exactly 40, and eva, whose age is null; gte(30) keeps Ana
		// at exactly 30.
		assertEquals(Arrays.asList("Ana"), nombres(Cliente.EDAD.lt(40)));
		assertEquals(Arrays.asList("Ana", "Luis"), nombres(Cliente.EDAD.gte(30)));
		assertEquals(Arrays.asList("Ana", "Luis"), nombres(Cliente.SALDO.lte(100.0)));
		// GregorianCalendar months start at zero, so 0 and 11 are January and December 2020.
		assertEquals(Arrays.asList("Ana"), nombres(Cliente.ALTA.btw(new GregorianCalendar(2020, 0, 1).getTime(), new GregorianCalendar(2020, 11, 31).getTime())));
		// notBtw(20, 35) keeps Luis at 40 and leaves out eva, whose age is null.
		assertEquals(Arrays.asList("Luis"), nombres(Cliente.EDAD.notBtw(20, 35)));
		assertEquals(Arrays.asList("Ana"), nombres(Cliente.NOMBRE.like("A%")));
		// With MatchMode.END, ilike matches names ending in "a" in any case: Ana and eva.
		assertEquals(Arrays.asList("Ana", "eva"), nombres(Cliente.NOMBRE.ilike("A", MatchMode.END)));
		// Restrictions chained on one property combine: like("%") matches every name and
		// ieq("EVA") narrows it to eva regardless of case.
		assertEquals(Arrays.asList("eva"), nombres(Cliente.NOMBRE.like("%").ieq("EVA")));

		// Restricciones sobre asociaciones.
		assertEquals(Arrays.asList("Luis"), nombres(Cliente.PAIS.join(Pais.NOMBRE).eq("Francia")));
		assertEquals(Arrays.asList("Ana"), nombres(Cliente.PAIS.join(Pais.NOMBRE).eqAsociado("España")));
		assertEquals(Arrays.asList("Ana"), nombres(Cliente.PAIS.join(Pais.NOMBRE).likeAsociado("Esp%")));
		// restriccion applies a Pais restriction through the PAIS association.
		assertEquals(Arrays.asList("Luis"), nombres(Cliente.PAIS.restriccion(Pais.NOMBRE.eq("Francia"))));

		// Combinaciones.
		assertEquals(Arrays.asList("Luis", "eva"), nombres(crear(Cliente.class).or(Cliente.NOMBRE.eq("eva"), Cliente.EDAD.gt(35))));
		// Ana comes in through the inner AND group (name and age 30), and Luis through the Francia
		// branch.
		assertEquals(Arrays.asList("Ana", "Luis"), nombres(crear(Cliente.class).orAnd(
				crear(Cliente.class).and(Cliente.NOMBRE.eq("Ana"), Cliente.EDAD.eq(30)),
				Cliente.PAIS.join(Pais.NOMBRE).eqAsociado("Francia"))));
		// Separate restrictions given to run are combined with AND: 20 < edad < 50 gives Ana and
		// Luis, and notEq then removes Ana.
		assertEquals(Arrays.asList("Luis"), nombres(Cliente.EDAD.gt(20).and(Cliente.EDAD.lt(50)), Cliente.NOMBRE.notEq("Ana")));
		// Dos OR y un join sobre la misma asociación comparten su join.
		assertEquals(Arrays.asList("Ana"), nombres(crear(Cliente.class).or(Cliente.PAIS.join(Pais.NOMBRE).eqAsociado("España"), Cliente.NOMBRE.eq("eva")),
				crear(Cliente.class).or(Cliente.PAIS.join(Pais.NOMBRE).eqAsociado("Francia"), Cliente.NOMBRE.eq("Ana")), Cliente.PAIS.join(Pais.NOMBRE).eq("España")));
	}

	@Test
	public void ordenPaginacionYCarga() {
		// numeroFilas(2) limits the list to two rows after the ordering.
		assertEquals(Arrays.asList("Luis", "Ana"), dao.buscaListado(Cliente.NOMBRE).ordenDesc(Cliente.EDAD).numeroFilas(2).run());
		// primeraFila(1) skips the first row of the name order, Ana.
		assertEquals(Arrays.asList("Luis", "eva"), dao.buscaListado(Cliente.NOMBRE).ordenAsc(Cliente.NOMBRE).primeraFila(1).run());
		// orden(...) adds ascending name after descending age; eva is excluded by gt(0).
		assertEquals(Arrays.asList("Luis", "Ana"), dao.buscaListado(Cliente.NOMBRE).ordenDesc(Cliente.EDAD).orden(Orden.ordenAsc(Cliente.NOMBRE)).run(Cliente.EDAD.gt(0)));
		// Importes 5 (Luis), 10 y 20 (Ana): sin duplicados quedan dos filas.
		assertEquals(Arrays.asList("Francia", "España"),
				dao.buscaListado(Pedido.CLIENTE.join(Cliente.PAIS).join(Pais.NOMBRE)).ordenAsc(Pedido.IMPORTE).eliminaDuplicados().run());
		// Without eliminaDuplicados each of the three orders gives its own row, although two share
		// the name Ana.
		assertEquals(3, dao.buscaListado(Pedido.CLIENTE.join(Cliente.NOMBRE)).run().size());

		// fetch(PAIS) loads the country together with the client; after clearing the session, so
		// the loaded country is not reused, a plain query leaves it uninitialized.
		Cliente cargado = dao.buscaListado(Cliente.class).fetch(Cliente.PAIS).run(Cliente.NOMBRE.eq("Ana")).get(0);
		assertTrue(Hibernate.isInitialized(cargado.getPais()));
		sesion.clear();
		Cliente sinCargar = dao.buscaUnico(Cliente.class).run(Cliente.NOMBRE.eq("Ana"));
		assertFalse(Hibernate.isInitialized(sinCargar.getPais()));
		sesion.clear();
		// lock(LockMode.UPGRADE) asks for a lock on the rows read, and the query still returns
		// Luis.
		assertEquals("Luis", dao.buscaUnico(Cliente.class).lock(LockMode.UPGRADE).run(Cliente.NOMBRE.eq("Luis")).getNombre());
	}

	@Test
	public void funciones() {
		assertEquals(Integer.valueOf(40), dao.buscaUnico(Funcion.max(Cliente.EDAD)).run());
		assertEquals(Integer.valueOf(30), dao.buscaUnico(Funcion.min(Cliente.EDAD)).run());
		// count(EDAD) skips eva's null age and gives 2; countDistinct(CLIENTE) over the three
		// orders gives 2 clients.
		assertEquals(Long.valueOf(2), dao.buscaUnico(Funcion.count(Cliente.EDAD)).run());
		assertEquals(Long.valueOf(2), dao.buscaUnico(Funcion.countDistinct(Pedido.CLIENTE)).run());
		assertEquals(Long.valueOf(3), dao.buscaUnico(Funcion.rowCount(Cliente.class)).run());
		// A sum of integer ages comes back as a Long, 30 + 40 = 70, while a sum of double amounts
		// is a Double.
		assertEquals(Long.valueOf(70), dao.buscaUnico(Funcion.sum(Cliente.EDAD)).run());
		assertEquals(Double.valueOf(35.0), dao.buscaUnico(Funcion.sum(Pedido.IMPORTE)).run());
		// The average ignores eva's null balance: with Luis at 50.5 the result 75.25 averages only
		// the two non-null balances.
		assertEquals(Double.valueOf(75.25), dao.buscaUnico(Funcion.avg(Cliente.SALDO)).run());
		// Funcion.sql takes raw SQL over the entity's table plus the result class, and the
		// expression may also be a boolean comparison.
		assertEquals(Integer.valueOf(40), dao.buscaUnico(Funcion.sql(Cliente.class, "max(edad)", Integer.class)).run());
		assertEquals(Boolean.TRUE, dao.buscaUnico(Funcion.sql(Cliente.class, "max(edad) > 35", Boolean.class)).run());
		// Los dos pedidos de Ana dan un único nombre distinto.
		Object distinto = dao.buscaUnico(Funcion.distinct(Pedido.CLIENTE.join(Cliente.NOMBRE))).run(Pedido.CLIENTE.join(Cliente.NOMBRE).eq("Ana"));
		assertEquals("Ana", distinto);
	}

	@Test
	public void subconsultas() {
		// subconsulta turns the list query into a subquery; only Ana's order of 20 is above 15.0,
		// so the id filter keeps Ana.
		SubconsultaLista<Long> conPedidoGrande = dao.buscaListado(Pedido.CLIENTE.join(Cliente.ID)).where(Pedido.IMPORTE.gt(15.0)).subconsulta();
		assertEquals(Arrays.asList("Ana"), nombres(Cliente.ID.in(conPedidoGrande)));
		// A single-value subquery used with eq: the maximum age, 40, selects Luis.
		SubconsultaUnica<Integer> edadMaxima = dao.buscaUnico(Funcion.max(Cliente.EDAD)).subconsulta();
		assertEquals(Arrays.asList("Luis"), nombres(Cliente.EDAD.eq(edadMaxima)));
		// Un OR con una restricción asociada dentro de la subconsulta: eva, sin país, entra por el left join.
		SubconsultaLista<Long> deEspañaOEva = dao.buscaListado(Cliente.ID).where(
				crear(Cliente.class).or(Cliente.PAIS.join(Pais.NOMBRE).eqAsociado("España"), Cliente.NOMBRE.eq("eva"))).subconsulta();
		assertEquals(Arrays.asList("Ana", "eva"), nombres(Cliente.ID.in(deEspañaOEva)));
	}

	@Test
	public void consultasClasicas() {
		// The older API: an anonymous RestriccionesEntidad adds, in its initializer, basic
		// restrictions on the path pais.nombre and on edad >= 18.
		RestriccionesEntidad<Cliente> deEspaña = new RestriccionesEntidad<Cliente>(Cliente.class) {
			{
				añade(new RestriccionesBasicas() {}.eq(DaoGenericoImpl.Asociacion.path(Cliente.PAIS, Pais.NOMBRE), "España").gte(Cliente.EDAD, 18));
			}
		};
		assertEquals("Ana", dao.buscaUno(ConsultaUnica.crea(Cliente.class), deEspaña).getNombre());
		assertEquals(Integer.valueOf(30), dao.buscaUno(ConsultaUnica.crea(Cliente.class, Cliente.EDAD), Cliente.NOMBRE.eq("Ana")));
		// Descending names limited to two rows gives eva and then Luis, since lowercase sorts
		// after uppercase.
		List<Cliente> lista = dao.buscaLista(ConsultaLista.crea(Cliente.class).ordenDesc(Cliente.NOMBRE).numeroFilas(2), Cliente.NOMBRE.notEq("x"));
		assertEquals(Arrays.asList("eva", "Luis"), Cliente.NOMBRE.proyecta(lista));
		List<String> nombres = dao.buscaLista(ConsultaLista.crea(Cliente.class, Cliente.NOMBRE).ordenAsc(Cliente.NOMBRE), Cliente.EDAD.isNotNull());
		assertEquals(Arrays.asList("Ana", "Luis"), nombres);
		// Sin proyección se filtran los duplicados del fetch de los dos pedidos de Ana.
		assertEquals(3, dao.buscaLista(ConsultaLista.crea(Cliente.class).fetch(new Propiedad<Cliente, Object>("pedidos", Object.class, Cliente.class) {})).size());
	}
}
