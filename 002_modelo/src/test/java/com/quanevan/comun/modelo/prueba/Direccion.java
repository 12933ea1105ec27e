/*
 * Plain value holder for a street and a city with no identifier; Cliente holds one as its address,
 * and the no-argument constructor leaves both fields null.
 */
package com.quanevan.comun.modelo.prueba;

/** Componente de prueba: dirección de un cliente. */
public class Direccion {

	private String calle;
	private String ciudad;

	public Direccion() {
	}

	public Direccion(String calle, String ciudad) {
		this.calle = calle;
		this.ciudad = ciudad;
	}

	public String getCalle() { return calle; }
	public void setCalle(String calle) { this.calle = calle; }
	public String getCiudad() { return ciudad; }
	public void setCiudad(String ciudad) { this.ciudad = ciudad; }
}
