/*
 * Checks EntidadUtil's id-based equality and hashing, also on Hibernate proxies, and its helpers
 * that search, index, collect ids and build entities by id. The session and fixtures such as
 * españa come from BaseDatosPrueba, and pais builds a detached Pais with a chosen id.
 */
package com.quanevan.comun.modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quanevan.comun.modelo.prueba.BaseDatosPrueba;
import com.quanevan.comun.modelo.prueba.Cliente;
import com.quanevan.comun.modelo.prueba.Pais;
import com.quanevan.comun.modelo.prueba.Pedido;
import com.quanevan.comun.util.BeanUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.junit.Test;

public class EntidadUtilTest extends BaseDatosPrueba {

	private static Pais pais(Long id, String nombre) {
		Pais pais = new Pais(nombre);
		pais.setId(id);
		return pais;
	}

	@Test
	public void identidadConProxies() {
		// load gives an uninitialized proxy of a generated subclass, which BeanUtils.claseReal
		// resolves back to Pais.
		Pais proxy = (Pais) sesion.load(Pais.class, españa.getId());
		assertFalse(Hibernate.isInitialized(proxy));
		assertTrue(proxy.getClass() != Pais.class);
		assertEquals(Pais.class, BeanUtils.claseReal(proxy));
		Pais copia = pais(españa.getId(), "otra");
		// equals and hashCode match the proxy and a copy that only shares the id, in both
		// directions.
		assertEquals(copia, proxy);
		assertEquals(proxy, copia);
		assertEquals(copia.hashCode(), proxy.hashCode());
		// equalsIds is false for the copy and the proxy, yet true for two plain Pais with the same
		// id.
		assertFalse(EntidadUtil.equalsIds(copia, proxy));
		assertTrue(EntidadUtil.equalsIds(copia, pais(españa.getId(), null)));

		Pais sinId = new Pais("a");
		assertEquals(sinId, sinId);
		// With no id two Pais with the same name differ, so only the same instance is equal.
		assertNotEquals(sinId, new Pais("a"));
		assertNotEquals(sinId, copia);
		assertNotEquals(copia, sinId);
		Cliente mismoId = new Cliente();
		mismoId.setId(españa.getId());
		// Same id but a different class (Cliente against Pais) is not equal.
		assertNotEquals(copia, mismoId);
		// hashCodeId returns its second argument for a null id and the id's hashCode otherwise, so
		// 7L gives Long.valueOf(7).hashCode() rather than 0.
		assertEquals(System.identityHashCode(sinId), EntidadUtil.hashCodeId(sinId, System.identityHashCode(sinId)));
		assertEquals(Long.valueOf(7).hashCode(), EntidadUtil.hashCodeId(pais(7L, null), 0));
	}

	@Test
	public void coleccionesDeEntidades() {
		Pais uno = pais(1L, "uno");
		Pais dos = pais(2L, "dos");
		Pais nuevo = new Pais("nuevo");
		List<Pais> paises = Arrays.asList(uno, dos, nuevo);
		assertSame(dos, EntidadUtil.busca(paises, 2L));
		assertNull(EntidadUtil.busca(paises, 3L));
		assertTrue(EntidadUtil.contiene(paises, 1L));
		assertFalse(EntidadUtil.contiene(paises, 3L));
		Map<Long, Pais> porId = EntidadUtil.toMap(paises);
		assertSame(uno, porId.get(1L));
		// toMap puts entities without an id under the null key; ids keeps that null, and
		// idsNoNulos drops it.
		assertSame(nuevo, porId.get(null));
		assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L, null)), EntidadUtil.ids(paises));
		assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L)), EntidadUtil.idsNoNulos(paises));

		Pais creado = EntidadUtil.nuevaInstancia(Pais.class, 5L);
		assertEquals(Long.valueOf(5), creado.getId());
		Cliente cliente = new Cliente("c", 1, 1.0, uno);
		// soloId leaves the pais with id 1 and a null name; on a Pedido whose cliente is null it
		// keeps null.
		EntidadUtil.soloId(cliente, Cliente.PAIS);
		assertEquals(Long.valueOf(1), cliente.getPais().getId());
		assertNull(cliente.getPais().getNombre());
		Pedido pedido = new Pedido();
		EntidadUtil.soloId(pedido, Pedido.CLIENTE);
		assertNull(pedido.getCliente());
	}
}
