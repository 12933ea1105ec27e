/*
 * Test entity for a country: an identifier and a name, plus two Propiedad constants that read and
 * write them for the query DSL.
 */
package com.quanevan.comun.modelo.prueba;

import com.quanevan.comun.modelo.AbstractEntidad;
import com.quanevan.comun.modelo.dao.dsl.PropiedadLong;
import com.quanevan.comun.modelo.dao.dsl.PropiedadString;

/** Entidad de prueba: país. */
public class Pais extends AbstractEntidad<Long> {

	/**
	 * Typed as PropiedadLong to match the Long id.
	 */
	public static final PropiedadLong<Pais> ID = new PropiedadLong<Pais>("id", Pais.class) {
		public Long get(Pais p) { return p.getId(); }
		public void set(Pais p, Long v) { p.setId(v); }
	};
	public static final PropiedadString<Pais> NOMBRE = new PropiedadString<Pais>("nombre", Pais.class) {
		public String get(Pais p) { return p.getNombre(); }
		public void set(Pais p, String v) { p.setNombre(v); }
	};

	private Long id;
	private String nombre;

	public Pais() {
	}

	/**
	 * Leaves the id null; the fixture only sets the name and then saves the country.
	 */
	public Pais(String nombre) {
		this.nombre = nombre;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getNombre() { return nombre; }
	public void setNombre(String nombre) { this.nombre = nombre; }
}
