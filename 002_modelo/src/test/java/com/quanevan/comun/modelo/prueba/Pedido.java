/*
 * Test entity for an order: an amount and the client it belongs to. The constructor keeps both
 * sides of the client link in step, while the setter changes only this side.
 */
package com.quanevan.comun.modelo.prueba;

import com.quanevan.comun.modelo.AbstractEntidad;
import com.quanevan.comun.modelo.dao.dsl.Propiedad;
import com.quanevan.comun.modelo.dao.dsl.PropiedadDouble;

/** Entidad de prueba: pedido de un cliente. */
public class Pedido extends AbstractEntidad<Long> {

	public static final PropiedadDouble<Pedido> IMPORTE = new PropiedadDouble<Pedido>("importe", Pedido.class) {
		public Double get(Pedido p) { return p.getImporte(); }
		public void set(Pedido p, Double v) { p.setImporte(v); }
	};
	/**
	 * The association constant names Cliente as its value class, like PAIS in Cliente.
	 */
	public static final Propiedad<Pedido, Cliente> CLIENTE = new Propiedad<Pedido, Cliente>("cliente", Cliente.class, Pedido.class) {
		public Cliente get(Pedido p) { return p.getCliente(); }
		public void set(Pedido p, Cliente v) { p.setCliente(v); }
	};

	private Long id;
	private Double importe;
	private Cliente cliente;

	public Pedido() {
	}

	public Pedido(Cliente cliente, Double importe) {
		this.cliente = cliente;
		this.importe = importe;
		// Adds itself to the client's order set, so a null client throws NullPointerException
		// here.
		cliente.getPedidos().add(this);
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Double getImporte() { return importe; }
	public void setImporte(Double importe) { this.importe = importe; }
	public Cliente getCliente() { return cliente; }
	public void setCliente(Cliente cliente) { this.cliente = cliente; }
}
