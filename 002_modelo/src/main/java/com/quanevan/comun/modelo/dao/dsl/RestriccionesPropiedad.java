package com.quanevan.comun.modelo.dao.dsl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;

/**
 * Restricciones aplicables a una propiedad del filtro de la consulta Hibernate.
 *
 * @param <ENTIDAD>  Tipo de entidad a usar en la consulta.
 * @param <TIPODATO> Tipo de datos sobre el que se aplican las restricciones.
 */
public class RestriccionesPropiedad<ENTIDAD, TIPODATO> extends DaoGenericoImpl.RestriccionesEntidad<ENTIDAD> {

	/** Asociación de la propiedad sobre la que se realizan las restricciones */
	private final String asociacion;

	/** Define el nombre de la propiedad */
	private final String nombre;

	/**
	 * Constructor protegido de la clase.
	 *
	 * @param propiedad La propiedad sobre la que se aplicarán las restricciones.
	 */
	protected RestriccionesPropiedad(Propiedad<ENTIDAD, TIPODATO> propiedad) {
		// The association and name are copied once here. Every restriction built by this object
		// uses that pair.
		super(propiedad.getEntidad());
		this.asociacion = propiedad.getAsociacion();
		this.nombre = propiedad.getNombre();
	}

	/**
	 * Concatena condicionalmente las restricciones a la propiedad añadiendo
	 * &amp;&amp; restricciones
	 *
	 * @param restricciones Las restricciones a concatenar condicionalmente.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> and(RestriccionesPropiedad<ENTIDAD, TIPODATO> restricciones) {
		// Merges the other object's restrictions into this one and returns this, so calls can be
		// chained.
		añade(restricciones);
		return this;
	}

	/**
	 * Restricción de &quot;no pertenecer&quot; (not-in) a la colección de valores
	 * especificada.
	 *
	 * @param valores Colección con los valores de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> notIn(Collection<TIPODATO> valores) {
		// A null or empty collection adds no restriction at all. A SQL "in ()" with no values is
		// invalid, and skipping it leaves the filter unconstrained.
		if (valores != null && !valores.isEmpty()) {
			añade(asociacion, Restrictions.not(Restrictions.in(nombre, valores)));
		}
		return this;
	}

	/**
	 * Restricción de &quot;pertenecer&quot; (in) a la colección de valores
	 * especificada.
	 *
	 * @param valores Colección con los valores de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> in(Collection<TIPODATO> valores) {
		if (valores != null && !valores.isEmpty()) {
			añade(asociacion, Restrictions.in(nombre, valores));
		}
		return this;
	}

	/**
	 * Restricción de &quot;pertenecer&quot; (in) a la colección de valores
	 * especificada.
	 * El path se construye a partir de los componentes de la asociación.
	 *
	 * @param valores Colección con los valores de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> inAsociado(Collection<TIPODATO> valores) {
		if (valores != null && !valores.isEmpty()) {
			// asociacion must not be null, because split would throw NullPointerException. Each
			// dot-separated part is prefixed with "_". Example: "cliente.direccion" becomes
			// "_cliente_direccion", and the final path is "_cliente_direccion." + nombre.
			String[] componentesPath = asociacion.split("\\.");
			StringBuilder subPath = new StringBuilder();
			for (String componentePath : componentesPath) {
				subPath.append("_").append(componentePath);
			}

			añade(asociacion, Restrictions.in(subPath.toString() + "." + nombre, valores));
		}
		return this;
	}

	/**
	 * Restricción de &quot;pertenecer&quot; (in) a la colección de valores
	 * especificada, dividiendo (con disjunctions) si es necesario.
	 *
	 * @param tamañoDivision Tamaño máximo de la división o 0 para no dividir.
	 * @param valores        Colección con los valores de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> in(int tamañoDivision, Collection<TIPODATO> valores) {
		if (valores != null && !valores.isEmpty()) {
			// Splitting only happens when tamañoDivision is positive and smaller than the number
			// of values. A size equal to tamañoDivision, or zero or a negative size, builds a
			// single in.
			if (tamañoDivision > 0 && valores.size() > tamañoDivision) {
				Disjunction or = Restrictions.disjunction();
				// Collection has no subList, so the values are copied to a list with a fixed
				// order. The sublists are views of this local list, which is not changed
				// afterwards.
				List<TIPODATO> listaValores = new ArrayList<>(valores);
				int size = listaValores.size();
				for (int i = 0; i < size; i += tamañoDivision) {
					// Example: 2500 values with tamañoDivision 1000 give the chunks [0,1000),
					// [1000,2000) and [2000,2500), all ORed together.
					List<TIPODATO> subLista = listaValores.subList(i, i + tamañoDivision > size ? size : i + tamañoDivision);
					or.add(Restrictions.in(nombre, subLista));
				}
				añade(asociacion, or);
			} else {
				añade(asociacion, Restrictions.in(nombre, valores));
			}
		}
		return this;
	}

	/**
	 * Restricción de &quot;pertenecer&quot; (in) a la colección de valores
	 * especificada, dividiendo (con disjunctions) si es necesario, buscando
	 * las restricciones a partir de las tablas asociadas.
	 * El path se construye a partir de los componentes de la asociación.
	 *
	 * @param tamañoDivision Tamaño máximo de la división o 0 para no dividir.
	 * @param valores        Colección con los valores de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> inAsociado(int tamañoDivision, Collection<TIPODATO> valores) {
		// A null or empty collection adds nothing, as in the other in variants.
		if (valores != null && !valores.isEmpty()) {

			// An array is created with the associcated properties
			String[] componentesPath = asociacion.split("\\.");

			// A new string is created to handle the full path of the restrictions
			StringBuilder subPath = new StringBuilder();
			for (String componentePath : componentesPath) {
				subPath.append("_").append(componentePath);
			}

			// Same chunking as in(int, Collection), with each chunk applied to the aliased path.
			if (tamañoDivision > 0 && valores.size() > tamañoDivision) {
				Disjunction or = Restrictions.disjunction();
				List<TIPODATO> listaValores = new ArrayList<>(valores);
				int size = listaValores.size();
				for (int i = 0; i < size; i += tamañoDivision) {
					List<TIPODATO> subLista = listaValores.subList(i, i + tamañoDivision > size ? size : i + tamañoDivision);
					or.add(Restrictions.in(subPath.toString() + "." + nombre, subLista));
				}
				añade(asociacion, or);
			} else {
				añade(asociacion, Restrictions.in(subPath.toString() + "." + nombre, valores));
			}
		}
		return this;
	}

	/**
	 * Restricción de &quot;no pertenecer&quot; (not-in) a la colección de valores
	 * especificada, dividiendo (añadiendo restricciones) si es necesario.
	 *
	 * @param tamañoDivision Tamaño máximo de la división o 0 para no dividir.
	 * @param valores        Colección con los valores de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> notIn(int tamañoDivision, Collection<TIPODATO> valores) {
		if (valores != null && !valores.isEmpty()) {
			// A value is outside the whole set only if it is outside every chunk. So each chunk is
			// added as its own not-in restriction instead of being grouped in a disjunction like
			// in().
			if (tamañoDivision > 0 && valores.size() > tamañoDivision) {
				List<TIPODATO> listaValores = new ArrayList<>(valores);
				int size = listaValores.size();
				for (int i = 0; i < size; i += tamañoDivision) {
					List<TIPODATO> subLista = listaValores.subList(i, i + tamañoDivision > size ? size : i + tamañoDivision);
					añade(asociacion, Restrictions.not(Restrictions.in(nombre, subLista)));
				}
			} else {
				añade(asociacion, Restrictions.not(Restrictions.in(nombre, valores)));
			}
		}
		return this;
	}

	/**
	 * Restricción de &quot;no es igual&quot; a la propiedad.
	 *
	 * @param valor Valor de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> notEq(TIPODATO valor) {
		// In SQL, "= null" never matches, so a null value becomes "is not null". With a non-null
		// value, rows where the column is null are not matched either.
		if (valor == null) {
			añade(asociacion, Restrictions.not(Restrictions.isNull(nombre)));
		} else {
			añade(asociacion, Restrictions.not(Restrictions.eq(nombre, valor)));
		}
		return this;
	}

	/**
	 * Restricción de &quot;no es igual&quot; a la propiedad construyendo el path.
	 *
	 * @param valor Valor de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> notEqAsociado(TIPODATO valor) {
		// An array is created with the associcated properties
		String[] componentesPath = asociacion.split("\\.");

		// A new string is created to handle the full path of the restrictions
		StringBuilder subPath = new StringBuilder();
		for (String componentePath : componentesPath) {
			subPath.append("_").append(componentePath);
		}

		// Same null rule as notEq, applied to the aliased path.
		if (valor == null) {
			añade(asociacion, Restrictions.not(Restrictions.isNull(subPath.toString() + "." + nombre)));
		} else {
			añade(asociacion, Restrictions.not(Restrictions.eq(subPath.toString() + "." + nombre, valor)));
		}
		return this;
	}

	/**
	 * Restricción de &quot;no tener el mismo valor que&quot; la otra propiedad
	 * especificada.
	 * 
	 * @param otraPropiedad Otra propiedad de comparación, del mismo tipo de dato.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> notEq(Propiedad<ENTIDAD, ?> otraPropiedad) {
		// Only the other property's name is used, not its association.
		añade(asociacion, Restrictions.not(Restrictions.eqProperty(nombre, otraPropiedad.getNombre())));
		return this;
	}

	/**
	 * Restricción de &quot;es igual&quot; a la propiedad.
	 *
	 * @param valor Valor de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> eq(TIPODATO valor) {
		// A null value is turned into "is null", because a SQL equality with null matches no row.
		if (valor == null) {
			añade(asociacion, Restrictions.isNull(nombre));
		} else {
			añade(asociacion, Restrictions.eq(nombre, valor));
		}
		return this;
	}

	/**
	 * Restricción de &quot;es igual&quot; a la propiedad contruyendo el path.
	 *
	 * @param valor Valor de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> eqAsociado(TIPODATO valor) {
		// An array is created with the associcated properties
		String[] componentesPath = asociacion.split("\\.");

		// A new string is created to handle the full path of the restrictions
		StringBuilder subPath = new StringBuilder();
		for (String componentePath : componentesPath) {
			subPath.append("_").append(componentePath);
		}

		// Same null rule as eq, applied to the aliased path.
		if (valor == null) {
			añade(asociacion, Restrictions.isNull(subPath.toString() + "." + nombre));
		} else {
			añade(asociacion, Restrictions.eq(subPath.toString() + "." + nombre, valor));
		}
		return this;
	}

	/**
	 * Restricción de &quot;tener el mismo valor que&quot; la otra propiedad
	 * especificada.
	 * 
	 * @param otraPropiedad Otra propiedad de comparación, del mismo tipo de dato.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> eq(Propiedad<ENTIDAD, ?> otraPropiedad) {
		añade(asociacion, Restrictions.eqProperty(nombre, otraPropiedad.getNombre()));
		return this;
	}

	/**
	 * Restricción de &quot;mayor que&quot; un valor.
	 * 
	 * @param valor Valor de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> gt(TIPODATO valor) {
		añade(asociacion, Restrictions.gt(nombre, valor));
		return this;
	}

	/**
	 * Restricción de &quot;mayor que&quot; otra propiedad.
	 * 
	 * @param otraPropiedad Otra propiedad de comparación, del mismo tipo de dato.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> gt(Propiedad<ENTIDAD, ?> otraPropiedad) {
		añade(asociacion, Restrictions.gtProperty(nombre, otraPropiedad.getNombre()));
		return this;
	}

	/**
	 * Restricción de &quot;menor que&quot; un valor.
	 * 
	 * @param valor Valor de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> lt(TIPODATO valor) {
		añade(asociacion, Restrictions.lt(nombre, valor));
		return this;
	}

	/**
	 * Restricción de &quot;menor que&quot; otra propiedad.
	 * 
	 * @param otraPropiedad Otra propiedad de comparación, del mismo tipo de dato.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> lt(Propiedad<ENTIDAD, ?> otraPropiedad) {
		añade(asociacion, Restrictions.ltProperty(nombre, otraPropiedad.getNombre()));
		return this;
	}

	/**
	 * Restricción de &quot;mayor o igual&quot; que un valor.
	 * 
	 * @param valor Valor de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> gte(TIPODATO valor) {
		añade(asociacion, Restrictions.ge(nombre, valor));
		return this;
	}

	/**
	 * Restricción de &quot;mayor o igual&quot; que otra propiedad.
	 * 
	 * @param otraPropiedad Otra propiedad de comparación, del mismo tipo de dato.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> gte(Propiedad<ENTIDAD, ?> otraPropiedad) {
		añade(asociacion, Restrictions.geProperty(nombre, otraPropiedad.getNombre()));
		return this;
	}

	/**
	 * Restricción de &quot;menor o igual&quot; que un valor.
	 * 
	 * @param valor Valor de comparación.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> lte(TIPODATO valor) {
		añade(asociacion, Restrictions.le(nombre, valor));
		return this;
	}

	/**
	 * Restricción de &quot;menor o igual&quot; que otra propiedad.
	 * 
	 * @param otraPropiedad Otra propiedad de comparación, del mismo tipo de dato.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> lte(Propiedad<ENTIDAD, ?> otraPropiedad) {
		añade(asociacion, Restrictions.leProperty(nombre, otraPropiedad.getNombre()));
		return this;
	}

	/**
	 * Restricción de &quot;estar comprendida&quot; la propiedad entre los valores de
	 * comparación indicados.
	 * 
	 * @param valorMenor Valor menor.
	 * @param valorMayor Valor mayor.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> btw(TIPODATO valorMenor, TIPODATO valorMayor) {
		// SQL between includes both bounds, and valorMenor must come first. Reversed bounds match
		// no row.
		añade(asociacion, Restrictions.between(nombre, valorMenor, valorMayor));
		return this;
	}

	/**
	 * Restricción de &quot;estar comprendida&quot; la propiedad buscando desde las
	 * tablas asociadas entre los valores de comparación indicados.
	 * 
	 * @param valorMenor Valor menor.
	 * @param valorMayor Valor mayor.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> btwAsociado(TIPODATO valorMenor, TIPODATO valorMayor) {
		// An array is created with the associcated properties
		String[] componentesPath = asociacion.split("\\.");

		// A new string is created to handle the full path of the restrictions
		StringBuilder subPath = new StringBuilder();
		for (String componentePath : componentesPath) {
			subPath.append("_").append(componentePath);
		}

		// Same inclusive between as btw, applied to the aliased path.
		añade(asociacion, Restrictions.between(subPath.toString() + "." + nombre, valorMenor, valorMayor));
		return this;
	}

	/**
	 * Restricción de &quot;no estar comprendida&quot; la propiedad entre los valores
	 * de comparación indicados.
	 * 
	 * @param valorMenor Valor menor.
	 * @param valorMayor Valor mayor.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> notBtw(TIPODATO valorMenor, TIPODATO valorMayor) {
		// Excludes both bounds. Rows where the column is null are not matched either.
		añade(asociacion, Restrictions.not(Restrictions.between(nombre, valorMenor, valorMayor)));
		return this;
	}

	// SUBCONSULTAS :
	// --------------------------------------------------------------------

	/**
	 * Restricción de &quot;ser igual&quot; al resultado de la subconsulta
	 * especificada.
	 *
	 * @param subconsulta Subconsulta a comparar.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> eq(SubconsultaUnica<TIPODATO> subconsulta) {
		// The subquery must return a single value. The SubconsultaUnica type restricts these
		// overloads to such subqueries.
		añade(asociacion, Subqueries.propertyEq(nombre, subconsulta.getDetachedCriteria()));
		return this;
	}

	/**
	 * Restricción de &quot;no ser igual&quot; al resultado de la subconsulta
	 * especificada.
	 *
	 * @param subconsulta Subconsulta a comparar.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> notEq(SubconsultaUnica<TIPODATO> subconsulta) {
		añade(asociacion, Subqueries.propertyNe(nombre, subconsulta.getDetachedCriteria()));
		return this;
	}

	/**
	 * Restricción de &quot;estar en&quot; el resultado de la subconsulta
	 * especificada (que debe ser una <b>proyección</b> -lista de una propiedad-).
	 *
	 * @param subconsulta Subconsulta a comparar.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> in(SubconsultaLista<TIPODATO> subconsulta) {
		// The subquery must project a single property. SubconsultaLista marks subqueries that
		// return a list.
		añade(asociacion, Subqueries.propertyIn(nombre, subconsulta.getDetachedCriteria()));
		return this;
	}

	/**
	 * Restricción de &quot;NO estar en&quot; el resultado de la subconsulta
	 * especificada (que debe ser una <b>proyección</b> -lista de una propiedad-).
	 *
	 * @param subconsulta Subconsulta a comparar.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> notIn(SubconsultaLista<TIPODATO> subconsulta) {
		// Under SQL rules, if the subquery returns a null, not in matches no row.
		añade(asociacion, Subqueries.propertyNotIn(nombre, subconsulta.getDetachedCriteria()));
		return this;
	}

	/**
	 * Restricción de comparación de &quot;mayor que&quot; la subconsulta
	 * especificada.
	 *
	 * @param subconsulta Subconsulta a comparar.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> gt(SubconsultaUnica<TIPODATO> subconsulta) {
		añade(asociacion, Subqueries.propertyGt(nombre, subconsulta.getDetachedCriteria()));
		return this;
	}

	/**
	 * Restricción de comparación de &quot;menor que&quot; la subconsulta
	 * especificada.
	 *
	 * @param subconsulta Subconsulta a comparar.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> lt(SubconsultaUnica<TIPODATO> subconsulta) {
		añade(asociacion, Subqueries.propertyLt(nombre, subconsulta.getDetachedCriteria()));
		return this;
	}

	/**
	 * Restricción de comparación de &quot;mayor o igual&quot; que la subconsulta
	 * especificada.
	 *
	 * @param subconsulta Subconsulta a comparar.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> gte(SubconsultaUnica<TIPODATO> subconsulta) {
		añade(asociacion, Subqueries.propertyGe(nombre, subconsulta.getDetachedCriteria()));
		return this;
	}

	/**
	 * Restricción de comparación de &quot;menor o igual&quot; que la subconsulta
	 * especificada.
	 *
	 * @param subconsulta Subconsulta a comparar.
	 * @return Las restricciones resultantes.
	 */
	public RestriccionesPropiedad<ENTIDAD, TIPODATO> lte(SubconsultaUnica<TIPODATO> subconsulta) {
		añade(asociacion, Subqueries.propertyLe(nombre, subconsulta.getDetachedCriteria()));
		return this;
	}
}
