package com.quanevan.comun.modelo.dao.dsl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Propiedad que conocemos como Comparable, se entiende por ello la propiedad en su sentido amplio para ser comparada pudiéndose emplear un
 * <code>before</code> (<i>antes de</i>) o un <code>after</code> (<i>después de</i>).
 *
 *
 * @param <ENTIDAD>
 *            Entidad padre de la propiedad.
 * @param <TIPODATO>
 *            Tipo de la propiedad.
 * 
 * @see PropiedadDate
 * @see PropiedadDouble
 * @see PropiedadInteger
 */
public abstract class PropiedadComparable<ENTIDAD, TIPODATO extends Comparable<? super TIPODATO>> extends Propiedad<ENTIDAD, TIPODATO> {

	/**
	 * @param nombre
	 * @param tipo
	 * @param entidad
	 */
	public PropiedadComparable(String nombre, Class<TIPODATO> tipo, Class<ENTIDAD> entidad) {
		super(nombre, tipo, entidad);
	}

	/**
	 * Propiedad anidada.
	 * 
	 * @param propiedad
	 * @param anidada
	 */
	public <U> PropiedadComparable(Propiedad<ENTIDAD, U> propiedad, Propiedad<U, TIPODATO> anidada) {
		super(propiedad, anidada);
	}

	/**
	 * A view of this same property typed for a subclass E; get and set go through the outer
	 * instance, so it reads the same attribute.
	 */
	public class PropiedadComparableCast<E extends ENTIDAD> extends PropiedadComparable<E, TIPODATO> {

		private final PropiedadComparable<ENTIDAD, TIPODATO> propiedadSuper;

		/**
		 * Private, so instances only come from cast.
		 */
		private PropiedadComparableCast(String nombre, Class<TIPODATO> tipo, Class<E> entidad, PropiedadComparable<ENTIDAD, TIPODATO> propiedadSuper) {
			super(nombre, tipo, entidad);
			this.propiedadSuper = propiedadSuper;
		}

		@Override
		public TIPODATO get(E entidad) {
			return propiedadSuper.get(entidad);
		}

		@Override
		public void set(E entidad, TIPODATO valor) {
			propiedadSuper.set(entidad, valor);
		}
	}

	@Override
	public <E extends ENTIDAD> PropiedadComparable<E, TIPODATO> cast(Class<E> clase) {
		// Keeps the name and type; only the entity class changes to the subclass.
		return new PropiedadComparableCast<E>(getNombre(), getTipo(), clase, this);
	}

	@Override
	public List<TIPODATO> proyecta(Collection<ENTIDAD> entidades, boolean eliminarDuplicados, boolean ordenar) {
		// LinkedHashSet drops duplicates while keeping first-seen order; ArrayList keeps every
		// value, nulls included.
		Collection<TIPODATO> coleccion = eliminarDuplicados ? new LinkedHashSet<TIPODATO>() : new ArrayList<TIPODATO>();

		// A null entity collection gives an empty list.
		if (entidades != null) {
			for (ENTIDAD e : entidades)
				coleccion.add(get(e));
		}

		// The cast holds because without duplicate removal the collection is the ArrayList created
		// above.
		List<TIPODATO> lista = eliminarDuplicados ? new ArrayList<TIPODATO>(coleccion) : (List<TIPODATO>) coleccion;

		// Natural order; a null projected value makes the sort throw NullPointerException.
		if (ordenar)
			Collections.sort(lista);

		return lista;
	}

	/**
	 * Selecciona objetos con un <code>&gt;</code> (mayor que) sobre el valor indicado de la propiedad.
	 * 
	 * @param valor
	 * @return
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> gt(TIPODATO valor) {
		// Each call starts a new RestriccionesPropiedad for this property; further conditions are
		// chained on the returned object.
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).gt(valor);
	}

	/**
	 * Selecciona objetos con un <code>&lt;</code> (menor que) sobre el valor indicado de la propiedad.
	 * 
	 * @param valor
	 * @return
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> lt(TIPODATO valor) {
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).lt(valor);
	}

	/**
	 * Selecciona objetos con un <code>&gt;=</code> (mayor o igual que) sobre el valor indicado de la propiedad.
	 * 
	 * @param valor
	 * @return
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> gte(TIPODATO valor) {
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).gte(valor);
	}

	/**
	 * Selecciona objetos con un <code>&lt;=</code> (menor o igual que) sobre el valor indicado de la propiedad.
	 * 
	 * @param valor
	 * @return
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> lte(TIPODATO valor) {
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).lte(valor);
	}

	/**
	 * Selecciona objetos que se encuentren en un rango de valores. Equivalente a <code>comparableProperty &gt;= valorMenor AND comparableProperty &lt;= valorMayor</code>
	 * .
	 * 
	 * @param valorMenor
	 * @param valorMayor
	 * 
	 * @return
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> btw(TIPODATO valorMenor, TIPODATO valorMayor) {
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).btw(valorMenor, valorMayor);
	}

	/**
	 * Selecciona objetos que se encuentren en un rango de valores. Para una entidad asociada a una columna indicada por un criterio previo.
	 * 
	 * @param valorMenor
	 * @param valorMayor
	 * 
	 * @return
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> btwAsociado(TIPODATO valorMenor, TIPODATO valorMayor) {
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).btwAsociado(valorMenor, valorMayor);
	}

	/**
	 * Implementación del <code>not between</code>.
	 * 
	 * @param valorMenor
	 * @param valorMayor
	 * @return
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> notBtw(TIPODATO valorMenor, TIPODATO valorMayor) {
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).notBtw(valorMenor, valorMayor);
	}

	//
	// Métodos genéricos
	//

	public RestriccionesPropiedad<ENTIDAD, TIPODATO> gt(Propiedad<ENTIDAD, ?> otraPropiedad) {
		// Compares against another property of the same entity; the signature does not restrict
		// that property's value type.
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).gt(otraPropiedad);
	}

	public RestriccionesPropiedad<ENTIDAD, TIPODATO> lt(Propiedad<ENTIDAD, ?> otraPropiedad) {
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).lt(otraPropiedad);
	}

	public RestriccionesPropiedad<ENTIDAD, TIPODATO> gte(Propiedad<ENTIDAD, ?> otraPropiedad) {
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).gte(otraPropiedad);
	}

	public RestriccionesPropiedad<ENTIDAD, TIPODATO> lte(Propiedad<ENTIDAD, ?> otraPropiedad) {
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).lte(otraPropiedad);
	}

	//
	// Subconsultas
	//

	public RestriccionesPropiedad<ENTIDAD, TIPODATO> gt(SubconsultaUnica<TIPODATO> subconsulta) {
		// The subquery's result type must match this property's type at compile time.
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).gt(subconsulta);
	}

	public RestriccionesPropiedad<ENTIDAD, TIPODATO> lt(SubconsultaUnica<TIPODATO> subconsulta) {
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).lt(subconsulta);
	}

	public RestriccionesPropiedad<ENTIDAD, TIPODATO> gte(SubconsultaUnica<TIPODATO> subconsulta) {
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).gte(subconsulta);
	}

	public RestriccionesPropiedad<ENTIDAD, TIPODATO> lte(SubconsultaUnica<TIPODATO> subconsulta) {
		return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).lte(subconsulta);
	}
}
