/*
 * Builds HQL over the seeded clients incrementally with ConstructorQuery on the base class's
 * session, checking both the generated text and the rows returned. Covers AND-joined restrictions,
 * groups opened with an operator and closed explicitly, ordering, ranges, IN lists, by-example
 * conditions, EXISTS over an example, and nested subqueries with a parameter suffix. Also covers
 * the errors raised for unbalanced groups and duplicate parameter names.
 */
package com.quanevan.comun.modelo.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quanevan.comun.modelo.hibernate.ConstructorQuery.Operador;
import com.quanevan.comun.modelo.prueba.BaseDatosPrueba;
import com.quanevan.comun.modelo.prueba.Cliente;
import com.quanevan.comun.modelo.prueba.Pedido;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConstructorQueryTest extends BaseDatosPrueba {

	/**
	 * Returns a fresh builder each time, because each builder accumulates restrictions, parameters
	 * and open groups.
	 */
	private ConstructorQuery consulta() {
		return new ConstructorQuery("select c.nombre from Cliente c", sesion);
	}

	private List<?> ejecuta(ConstructorQuery consulta) {
		// Turning the builder into a Query is the step that checks that every group is closed.
		return consulta.getQuery().list();
	}

	@Test
	public void restriccionesGruposYOrden() {
		ConstructorQuery consulta = consulta();
		// The first restriction introduces WHERE; each later one is joined with AND.
		consulta.addRestriccion("c.saldo > :saldo", "saldo", 10.0);
		// Inside an OR group the restrictions are joined with OR, and the whole group is wrapped
		// in parentheses and ANDed to the outer conditions.
		consulta.abreGrupo(Operador.OR).addRestriccion("c.edad = :edad", "edad", 30).addRestriccion("c.nombre = 'Luis'").cierraGrupo();
		consulta.addOrden("c.nombre");
		assertEquals("select c.nombre from Cliente c WHERE c.saldo > :saldo AND (c.edad = :edad OR c.nombre = 'Luis') ORDER BY c.nombre",
				consulta.getHqlFinal().toString());
		assertEquals(Arrays.asList("Ana", "Luis"), ejecuta(consulta));

		// A null upper bound applies only the lower bound. The name list contains a null, and of
		// the remaining names only Luis also passes the age bound.
		ConstructorQuery porIntervalo = consulta().addIntervalo("c.edad", 35, null).addRestriccionIn("c.nombre", "nombres",
				new ArrayList<String>(Arrays.asList("Luis", "Ana", null)), true);
		assertEquals(Arrays.asList("Luis"), ejecuta(porIntervalo));

		ConstructorQuery ordenada = consulta().addIntervalo("c.edad", 20, 50);
		// Orders by the alias-qualified property descending, so the older Luis comes before Ana.
		ordenada.addOrdenAlias("c", HqlBuilder.Order.desc("edad"));
		assertEquals(Arrays.asList("Luis", "Ana"), ejecuta(ordenada));
	}

	@Test
	public void ejemplosYSubconsultas() {
		Cliente ejemplo = new Cliente("n", 30, null, null);
		assertEquals(Arrays.asList("Ana"), ejecuta(consulta().addEjemplo(ejemplo, "c", true)));
		ejemplo.setNombre("");
		ejemplo.setEdad(40);
		assertEquals(Arrays.asList("Luis"), ejecuta(consulta().addEjemplo(ejemplo, "c", false)));

		// El exists no está correlacionado: selecciona todos o ninguno según exista un pedido como el ejemplo.
		Pedido pedidoEjemplo = new Pedido();
		pedidoEjemplo.setImporte(20.0);
		ConstructorQuery conPedido = consulta();
		// The example condition is wrapped in an EXISTS and joined to the main query with AND.
		conPedido.addExistsEjemplo("from Pedido p", pedidoEjemplo, "p", false, Operador.AND);
		assertEquals(3, ejecuta(conPedido).size());
		pedidoEjemplo.setImporte(99.0);
		ConstructorQuery sinPedido = consulta();
		sinPedido.addExistsEjemplo("from Pedido p", pedidoEjemplo, "p", false, Operador.AND);
		assertEquals(0, ejecuta(sinPedido).size());

		pedidoEjemplo.setImporte(5.0);
		ConstructorQuery subconsulta = new ConstructorQuery("c.id in (select p.cliente.id from Pedido p where", sesion);
		// The suffix is appended to the parameter names generated from the example, as in
		// :p_importe_sub, keeping them distinct from the main query's parameters.
		subconsulta.setSufijoParametros("_sub");
		subconsulta.addEjemplo(pedidoEjemplo, "p", false).addHql(")");
		ConstructorQuery principal = consulta();
		// The subquery's HQL is added as a restriction of the main query, and the expected text
		// shows the example condition wrapped in parentheses.
		principal.addSubQuery(subconsulta);
		assertEquals("select c.nombre from Cliente c WHERE c.id in (select p.cliente.id from Pedido p where (p.importe = :p_importe_sub))",
				principal.getHqlFinal().toString());
		assertEquals(Arrays.asList("Luis"), ejecuta(principal));
	}

	@Test
	public void erroresDeConstruccion() {
		// The group is opened but never closed, so asking for the query fails.
		ConstructorQuery abierta = consulta().abreGrupo().addRestriccion("c.edad > 1");
		try {
			abierta.getQuery();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Hay grupos de restricciones sin cerrar", e.getMessage());
		}
		try {
			consulta().cierraGrupo();
			fail();
		} catch (IllegalStateException e) {
			assertEquals("No hay un grupo de restricciones abierto", e.getMessage());
		}
		// Reusing a parameter name is rejected, and the expected text shows that the rejected
		// restriction is not added.
		ConstructorQuery repetida = consulta().addRestriccion("c.edad > :edad", "edad", 1);
		try {
			repetida.addRestriccion("c.edad < :edad", "edad", 99);
			fail();
		} catch (InvalidParameterException e) {
			assertEquals("Ya existe el parámetro edad", e.getMessage());
		}
		assertEquals("select c.nombre from Cliente c WHERE c.edad > :edad", repetida.getHqlFinal().toString());

		// Un where ya escrito en otra línea del hql inicial no se repite.
		ConstructorQuery conWhere = new ConstructorQuery("select c.nombre from Cliente c\nwhere c.edad > 35 and", sesion);
		// The new restriction is appended after the trailing "and" with no second WHERE.
		assertEquals(Arrays.asList("Luis"), ejecuta(conWhere.addRestriccion("c.saldo > :saldo", "saldo", 1.0)));
	}
}
