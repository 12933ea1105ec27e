/*
 * Unit tests of Propiedad and its helpers on in-memory Cliente, Pais and Pedido objects with no
 * database: reading and writing simple and joined paths, casting to a subclass, projecting,
 * indexing and summing lists, copying and blanking values, and sorting with PropiedadesComparator.
 * JUnit builds a new instance for each test, so changes to the fields, such as renaming ana, do
 * not carry over to other tests.
 */
package com.quanevan.comun.modelo.dao.dsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quanevan.comun.modelo.dao.dsl.DaoGenericoImpl.Orden;
import com.quanevan.comun.modelo.prueba.Cliente;
import com.quanevan.comun.modelo.prueba.Pais;
import com.quanevan.comun.modelo.prueba.Pedido;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PropiedadTest {

	public static class ClienteVip extends Cliente {
	}

	private final Pais españa = new Pais("España");
	private final Cliente ana = new Cliente("Ana", 30, 10.5, españa);
	private final Cliente luis = new Cliente("Luis", 40, 2.0, españa);
	/**
	 * eva has a blank name and no age, balance or country, which exercises the null and blank
	 * handling.
	 */
	private final Cliente eva = new Cliente("  ", null, null, null);
	private final List<Cliente> clientes = Arrays.asList(luis, eva, ana);

	@Test
	public void propiedadesSimplesYAnidadas() {
		Cliente.NOMBRE.set(ana, "Ana María");
		assertEquals("Ana María", Cliente.NOMBRE.get(ana));

		PropiedadString<Cliente> nombrePais = Cliente.PAIS.join(Pais.NOMBRE);
		// join returns the same instance for the same pair of properties.
		assertSame(nombrePais, Cliente.PAIS.join(Pais.NOMBRE));
		assertEquals("pais.nombre", nombrePais.getPathString());
		assertEquals("pais", nombrePais.getAsociacion());
		assertEquals("España", nombrePais.get(ana));
		assertNull(nombrePais.get(eva));
		// set through the path does nothing while the intermediate Pais is null, whereas
		// setCreandoIntermedios first creates the Pais and then sets its name.
		nombrePais.set(eva, "Nada");
		assertNull(eva.getPais());
		nombrePais.setCreandoIntermedios(eva, "Chile");
		assertEquals("Chile", eva.getPais().getNombre());

		Pedido pedido = new Pedido(ana, 3.0);
		PropiedadString<Pedido> nombrePaisPedido = Pedido.CLIENTE.join(Cliente.PAIS).join(Pais.NOMBRE);
		assertEquals("España", nombrePaisPedido.get(pedido));
		// getAsociacion is the path without its final property.
		assertEquals("cliente.pais", nombrePaisPedido.getAsociacion());
		assertEquals(Integer.valueOf(30), Pedido.CLIENTE.joinCol(Cliente.EDAD).get(pedido));

		ClienteVip vip = new ClienteVip();
		// cast reuses the property on a subclass of its declaring entity.
		Cliente.NOMBRE.cast(ClienteVip.class).set(vip, "Vip");
		assertEquals("Vip", vip.getNombre());
		vip.setPais(españa);
		assertEquals("España", nombrePais.cast(ClienteVip.class).get(vip));
	}

	@Test
	public void coleccionesDeEntidades() {
		assertEquals(Arrays.asList("España", "España", null), Cliente.PAIS.join(Pais.NOMBRE).proyecta(Arrays.asList(ana, luis, eva)));
		// With true the duplicate España is dropped and the null kept; with a second true the ages
		// 40 and 30 come back as 30, 40.
		assertEquals(Arrays.asList("España", null), Cliente.PAIS.join(Pais.NOMBRE).proyecta(Arrays.asList(ana, luis, eva), true));
		assertEquals(Arrays.asList(30, 40), Cliente.EDAD.proyecta(Arrays.asList(luis, ana), true, true));

		Map<String, Cliente> porNombre = Cliente.NOMBRE.indexa(clientes);
		assertSame(ana, porNombre.get("Ana"));
		Map<Pais, List<Cliente>> porPais = Cliente.PAIS.indexaMultiple(clientes);
		// indexaMultiple keeps the input order within each key and groups entities with no country
		// under null.
		assertEquals(Arrays.asList(luis, ana), porPais.get(españa));
		assertEquals(Arrays.asList(eva), porPais.get(null));
		assertEquals(Integer.valueOf(40), Cliente.NOMBRE.indexa(clientes, Cliente.EDAD).get("Luis"));

		// suma skips eva's nulls: ages 30 + 40 = 70 and balances 10.5 + 2.0 = 12.5.
		assertEquals(70, Cliente.EDAD.suma(clientes));
		assertEquals(12.5, Cliente.SALDO.suma(clientes), 0.0);

		// copia builds a new Cliente with only the listed properties; the Pais is the same object
		// and edad stays null.
		Cliente copia = Propiedad.copia(ana, false, Cliente.NOMBRE, Cliente.PAIS);
		assertEquals("Ana", copia.getNombre());
		assertSame(españa, copia.getPais());
		assertNull(copia.getEdad());

		// blancosANull turns eva's "  " name into null.
		Propiedad.blancosANull(eva, Arrays.asList(Cliente.NOMBRE, Cliente.EDAD));
		assertNull(eva.getNombre());
	}

	@Test
	public void ordenaConNulosAlFinal() {
		// ordenaCopia sorts a copy and leaves clientes untouched; eva's null age goes last in both
		// ascending and descending order.
		List<Cliente> ascendente = PropiedadesComparator.ordenaCopia(clientes, Orden.ordenAsc(Cliente.EDAD));
		assertEquals(Arrays.asList(ana, luis, eva), ascendente);
		assertEquals(Arrays.asList(luis, eva, ana), clientes);
		List<Cliente> descendente = new ArrayList<Cliente>(clientes);
		PropiedadesComparator.ordena(descendente, Orden.ordenDesc(Cliente.EDAD));
		assertEquals(Arrays.asList(luis, ana, eva), descendente);
		Cliente otraAna = new Cliente("Ana", 30, 1.0, null);
		// With equal names the second key, SALDO ascending, decides: otraAna with 1.0 comes before
		// ana with 10.5.
		assertEquals(Arrays.asList(otraAna, ana),
				PropiedadesComparator.ordenaCopia(Arrays.asList(ana, otraAna), Orden.ordenAsc(Cliente.NOMBRE).asc(Cliente.SALDO)));
		// Una propiedad de tipo Object puede tener valores comparables; una entidad no lo es.
		Propiedad<Cliente, Object> edad = new Propiedad<Cliente, Object>("edad", Object.class, Cliente.class) {
			public Object get(Cliente c) { return c.getEdad(); }
		};
		// The Object-typed property returns Integer ages, so it sorts exactly as EDAD does.
		assertEquals(Arrays.asList(ana, luis, eva), PropiedadesComparator.ordenaCopia(clientes, Orden.ordenAsc(edad)));
		try {
			PropiedadesComparator.ordenaCopia(clientes, Orden.ordenAsc(Cliente.PAIS));
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("No se puede comparar usando la propiedad"));
		}
	}
}
