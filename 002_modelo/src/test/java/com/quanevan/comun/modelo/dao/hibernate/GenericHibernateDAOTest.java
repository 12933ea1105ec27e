/*
 * Exercises the generic Hibernate DAO against the clients and orders seeded by the shared test
 * database base class. Before every test the base class's session is handed to the DAO. The tests
 * cover lookups, counts, ordered listings, criteria paging, positional and named HQL, read-only
 * loads, saves and deletes. They also cover the static helper that deletes a client's orders that
 * are not in a kept set. Expected list orders come from the subclass's default ordering by name.
 */
package com.quanevan.comun.modelo.dao.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quanevan.comun.modelo.prueba.BaseDatosPrueba;
import com.quanevan.comun.modelo.prueba.Cliente;
import com.quanevan.comun.modelo.prueba.Pedido;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.junit.Before;
import org.junit.Test;

public class GenericHibernateDAOTest extends BaseDatosPrueba {

	/** DAO de clientes tal como lo declara una aplicación. */
	static class ClienteDAO extends GenericHibernateDAO<Cliente, Long> {
		/**
		 * Default order for listings that receive no explicit order. The expected lists put
		 * lowercase "eva" after "Luis", which matches a case-sensitive ascending sort on this
		 * property.
		 */
		@Override
		protected Order getOrdenPorDefecto() {
			return Order.asc("nombre");
		}
	}

	/**
	 * JUnit 4 builds a new test instance per test method, so each test gets its own DAO.
	 */
	private final ClienteDAO dao = new ClienteDAO();

	/**
	 * The session belongs to the base class and must be assigned before any DAO call, because
	 * every DAO operation in these tests runs through it.
	 */
	@Before
	public void asignaSesion() {
		dao.setSession(sesion);
	}

	/**
	 * Projects each client to its name, keeping list order, so that whole result lists can be
	 * compared in one assertion.
	 */
	private List<String> nombres(List<Cliente> clientes) {
		return Cliente.NOMBRE.proyecta(clientes);
	}

	@Test
	public void consultas() {
		assertEquals(Cliente.class, dao.getPersistentClass());
		assertEquals("Ana", dao.buscaPorId(ana.getId()).getNombre());
		assertEquals("Luis", dao.buscaPorId(luis.getId(), true).getNombre());
		assertTrue(dao.existe(ana.getId()));
		assertFalse(dao.existe(-1L));
		// A null id gives false rather than an exception.
		assertFalse(dao.existe(null));
		assertEquals(3, dao.getCuentaTotal());

		assertEquals(Arrays.asList("Ana", "Luis", "eva"), nombres(dao.buscaTodos()));
		assertEquals(Arrays.asList("eva", "Luis", "Ana"), nombres(dao.buscaTodos("nombre", false)));
		// Three ids with one repeated give two clients, returned in the default name order rather
		// than in argument order.
		assertEquals(Arrays.asList("Ana", "eva"), nombres(dao.buscaPorIds(ana.getId(), eva.getId(), ana.getId())));
		assertTrue(dao.buscaPorIds(new HashSet<Long>()).isEmpty());
		assertEquals(Arrays.asList("Luis"), nombres(dao.buscaPorValoresPropiedad("edad", Arrays.asList(40, 50))));
		assertEquals(Arrays.asList("Luis"), nombres(dao.buscaTodos(dao.getCriteria().add(Restrictions.gt("edad", 35)))));

		// Only the age is set. The expected single match shows that the null properties do not
		// restrict the search, and excluding "edad" in the next call leaves all three clients.
		Cliente ejemplo = new Cliente(null, 30, null, null);
		assertEquals(Arrays.asList("Ana"), nombres(dao.buscaConEjemplo(ejemplo)));
		assertEquals(3, dao.buscaConEjemplo(ejemplo, "edad").size());

		// The first argument acts as page size and the second as a 1-based page number. With size
		// 1 and page 2 over Ana, Luis, eva, only the second row, Luis, is returned; with size 2
		// and page 1, the first two are returned.
		assertEquals(Arrays.asList("Luis"), nombres(dao.runListCriteria(dao.getCriteria(1, 2, "nombre", true, null, null))));
		assertEquals(Arrays.asList("Ana", "Luis"), nombres(dao.runListCriteria(dao.getCriteria(2, 1, null, true, null, null))));
		try {
			dao.getCriteria(2, 0, null, true, null, null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("El numero de pagina debe ser mayor que cero", e.getMessage());
		}

		assertEquals(Arrays.asList("Luis"), dao.runListQuery("select c.nombre from Cliente c where c.edad > ?", 35));
		// An HQL count comes back as a Long, so the expected value must be a Long and not an int.
		assertEquals(Long.valueOf(2), dao.runUniqueQuery("select count(c) from Cliente c where c.pais is not null"));
		assertEquals(Arrays.asList("Ana", "eva"), dao.runListQuery(dao.queryNombres(
				"select c.nombre from Cliente c where c.nombre in (:nombres) order by c.nombre", "nombres", new String[] {"Ana", "eva"}), false));
		assertEquals("Luis", dao.runUniqueQuery(dao.queryNombres("select c.nombre from Cliente c where c.edad = :edad and c.saldo > :saldo",
				"edad", 40, "saldo", 1.0)));
		// A null named parameter works with the "is null or" pattern: the condition drops out and
		// only the client with no age matches.
		assertEquals(Arrays.asList("eva"), dao.runListQuery(dao.queryNombres(
				"select c.nombre from Cliente c where c.edad is null and (:edad is null or c.edad = :edad)", "edad", null), false));
	}

	@Test
	public void soloLecturaNoSeGuarda() {
		Cliente leido = dao.buscaPorIdSoloLectura(ana.getId());
		leido.setNombre("Cambiada");
		// The flush and clear make the reload hit the database, so the assertion shows that the
		// change made on the read-only instance was never written.
		dao.flush();
		dao.clear();
		assertEquals("Ana", dao.buscaPorId(ana.getId()).getNombre());
		assertNull(dao.buscaPorIdSoloLectura(-1L));
	}

	@Test
	public void escrituras() {
		Cliente rosa = dao.guarda(new Cliente("Rosa", 20, 0.0, null));
		dao.flush();
		assertEquals(4, dao.getCuentaTotal());
		// Deletion works by entity, by id, and by the results of a query, and each form is flushed
		// before the count is checked.
		dao.elimina(rosa);
		dao.elimina(eva.getId());
		dao.flush();
		assertEquals(Arrays.asList("Ana", "Luis"), nombres(dao.buscaTodos()));
		dao.elimina(sesion.createQuery("from Cliente c where c.nombre = 'Luis'"));
		dao.flush();
		assertEquals(1, dao.getCuentaTotal());
		assertNull(dao.buscaPorId(luis.getId()));
	}

	@Test
	public void eliminaAsociadasQueNoEstan() {
		Cliente cargada = dao.buscaPorId(ana.getId());
		Pedido conservado = cargada.getPedidos().iterator().next();
		Set<Pedido> quedan = new HashSet<Pedido>(Arrays.asList(conservado));
		// With a non-empty kept set the second statement is used, removing every order of the
		// client except the kept ones.
		GenericHibernateDAO.deleteAssociatedEntities(sesion, cargada, quedan,
				"delete from Pedido p where p.cliente.id = :id",
				"delete from Pedido p where p.cliente.id = :id and p.id not in (:ids)");
		// Detaches the loaded client and its orders so the following query reflects only what the
		// delete statement left.
		sesion.clear();
		List<Long> ids = dao.runListQuery("select p.id from Pedido p where p.cliente.id = ?", ana.getId());
		assertEquals(Arrays.asList(conservado.getId()), ids);

		// With an empty set, only the first statement is needed and null is passed for the second;
		// all of that client's orders are removed.
		GenericHibernateDAO.deleteAssociatedEntities(sesion, luis, new HashSet<Pedido>(),
				"delete from Pedido p where p.cliente.id = :id", null);
		assertEquals(Long.valueOf(0), dao.runUniqueQuery("select count(p) from Pedido p where p.cliente.id = ?", luis.getId()));
	}
}
