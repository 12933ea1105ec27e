/*
 * Test entity for a client with scalar fields, a country reference, an embedded address and a set
 * of orders. Each static Propiedad constant pairs a property name and owner class with a getter
 * and setter on an instance, giving the query DSL typed access. The plain getters and setters
 * serve Hibernate and the tests.
 */
package com.quanevan.comun.modelo.prueba;

import com.quanevan.comun.modelo.AbstractEntidad;
import com.quanevan.comun.modelo.dao.dsl.Propiedad;
import com.quanevan.comun.modelo.dao.dsl.PropiedadDate;
import com.quanevan.comun.modelo.dao.dsl.PropiedadDouble;
import com.quanevan.comun.modelo.dao.dsl.PropiedadInteger;
import com.quanevan.comun.modelo.dao.dsl.PropiedadLong;
import com.quanevan.comun.modelo.dao.dsl.PropiedadString;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** Entidad de prueba: cliente con un país, una dirección (componente) y pedidos. */
public class Cliente extends AbstractEntidad<Long> {

	/**
	 * The string names the property as the field does; get and set delegate to the accessors, so
	 * renaming a field means updating its constant too.
	 */
	public static final PropiedadLong<Cliente> ID = new PropiedadLong<Cliente>("id", Cliente.class) {
		public Long get(Cliente c) { return c.getId(); }
		public void set(Cliente c, Long v) { c.setId(v); }
	};
	public static final PropiedadString<Cliente> NOMBRE = new PropiedadString<Cliente>("nombre", Cliente.class) {
		public String get(Cliente c) { return c.getNombre(); }
		public void set(Cliente c, String v) { c.setNombre(v); }
	};
	public static final PropiedadInteger<Cliente> EDAD = new PropiedadInteger<Cliente>("edad", Cliente.class) {
		public Integer get(Cliente c) { return c.getEdad(); }
		public void set(Cliente c, Integer v) { c.setEdad(v); }
	};
	public static final PropiedadDouble<Cliente> SALDO = new PropiedadDouble<Cliente>("saldo", Cliente.class) {
		public Double get(Cliente c) { return c.getSaldo(); }
		public void set(Cliente c, Double v) { c.setSaldo(v); }
	};
	public static final PropiedadDate<Cliente> ALTA = new PropiedadDate<Cliente>("alta", Cliente.class) {
		public Date get(Cliente c) { return c.getAlta(); }
		public void set(Cliente c, Date v) { c.setAlta(v); }
	};
	/**
	 * Associations use the general Propiedad, which also takes the value class, here Pais.
	 */
	public static final Propiedad<Cliente, Pais> PAIS = new Propiedad<Cliente, Pais>("pais", Pais.class, Cliente.class) {
		public Pais get(Cliente c) { return c.getPais(); }
		public void set(Cliente c, Pais v) { c.setPais(v); }
	};
	/**
	 * Direccion has no identifier and no constants of its own, so this one reads and writes the
	 * whole address as a single value.
	 */
	public static final Propiedad<Cliente, Direccion> DIRECCION = new Propiedad<Cliente, Direccion>("direccion", Direccion.class, Cliente.class) {
		public Direccion get(Cliente c) { return c.getDireccion(); }
		public void set(Cliente c, Direccion v) { c.setDireccion(v); }
	};

	private Long id;
	private String nombre;
	private Integer edad;
	private Double saldo;
	private Date alta;
	private Pais pais;
	private Direccion direccion;
	/**
	 * Starts empty rather than null so the Pedido constructor can add to it straight away.
	 */
	private Set<Pedido> pedidos = new HashSet<Pedido>();

	public Cliente() {
	}

	/**
	 * Any argument may be null, as the fixture does for eva; the address, sign-up date and orders
	 * are set separately.
	 */
	public Cliente(String nombre, Integer edad, Double saldo, Pais pais) {
		this.nombre = nombre;
		this.edad = edad;
		this.saldo = saldo;
		this.pais = pais;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getNombre() { return nombre; }
	public void setNombre(String nombre) { this.nombre = nombre; }
	public Integer getEdad() { return edad; }
	public void setEdad(Integer edad) { this.edad = edad; }
	public Double getSaldo() { return saldo; }
	public void setSaldo(Double saldo) { this.saldo = saldo; }
	public Date getAlta() { return alta; }
	public void setAlta(Date alta) { this.alta = alta; }
	public Pais getPais() { return pais; }
	public void setPais(Pais pais) { this.pais = pais; }
	public Direccion getDireccion() { return direccion; }
	public void setDireccion(Direccion direccion) { this.direccion = direccion; }
	public Set<Pedido> getPedidos() { return pedidos; }
	/**
	 * Replaces the set itself; the orders in it are not changed to point at this client.
	 */
	public void setPedidos(Set<Pedido> pedidos) { this.pedidos = pedidos; }

	@Override
	public String toString() {
		// Null for a client built with the no-argument constructor until a name is set.
		return nombre;
	}
}
