package com.quanevan.comun.modelo.dao.dsl;

/**
 *
 * @param <ENTIDAD> La entidad que se está consultando.
 * @param <TIPODATO> El tipo de dato que se recuperará.
 */
public class Funcion<ENTIDAD, TIPODATO> {

	/**
	 * Las funciones SQL disponibles para usar en la cláusula SELECT.
	 */
	public enum Funciones {
		/**
		 * MAX, MIN and AVG take their result type from the property. COUNT, COUNT_DISTINCT,
		 * DISTINCT and ROW_COUNT declare Long, SUM declares Long or Double, and SQL declares the
		 * caller's type.
		 */
		MAX, MIN, ROW_COUNT, COUNT, COUNT_DISTINCT, SUM, AVG, SQL, DISTINCT
	}

	/**
	 * @param <ENTIDAD> El tipo de la entidad que contiene la propiedad.
	 * @param <TIPODATO> El tipo de dato que contiene la propiedad.
	 * @param propiedad La propiedad del máximo valor.
	 * @return La función calculada para el máximo valor de la propiedad.
	 */
	public static <ENTIDAD, TIPODATO> Funcion<ENTIDAD, TIPODATO> max(final Propiedad<ENTIDAD, TIPODATO> propiedad) {
		return new Funcion<ENTIDAD, TIPODATO>(Funciones.MAX, propiedad);
	}

	/**
	 * @param <ENTIDAD> El tipo de la entidad que contiene la propiedad.
	 * @param <TIPODATO> El tipo de dato que contiene la propiedad.
	 * @param propiedad La propiedad del mínimo valor.
	 * @return La función calculada para el mínimo valor de la propiedad.
	 */
	public static <ENTIDAD, TIPODATO> Funcion<ENTIDAD, TIPODATO> min(final Propiedad<ENTIDAD, TIPODATO> propiedad) {
		return new Funcion<ENTIDAD, TIPODATO>(Funciones.MIN, propiedad);
	}

	/**
	 * Función ROW_COUNT.
	 * @param <ENTIDAD> El tipo de la entidad a contar.
	 * @param <TIPODATO> El tipo de dato del valor a mostrar.
	 * @param entidad La clase de la entidad a contar.
	 * @return La función calculada.
	 */
	public static <ENTIDAD, TIPODATO> Funcion<ENTIDAD, Long> rowCount(final Class<ENTIDAD> entidad) {
		// ROW_COUNT goes through the SQL-based constructor, so getPropiedad returns null and the
		// entity class is the one passed in.
		return new Funcion<ENTIDAD, Long>(Funciones.ROW_COUNT, "", entidad, Long.class);
	}

	/**
	 * Función count para contar los valores diferentes de null de una propiedad de una entidad.
	 * @param <ENTIDAD> El tipo de la entidad a contar.
	 * @param <TIPODATO> El tipo de dato del valor a mostrar.
	 * @param propiedad La propiedad a medir.
	 * @return La función calculada.
	 */
	public static <ENTIDAD, TIPODATO> Funcion<ENTIDAD, Long> count(final Propiedad<ENTIDAD, ?> propiedad) {
		// The declared result is Long whatever the property type; the entity class comes from the
		// property.
		return new Funcion<ENTIDAD, Long>(Funciones.COUNT, propiedad, propiedad.getEntidad(), Long.class);
	}

	/**
	 * Función countDistinct para contar los valores diferentes de null de una propiedad de una entidad.
	 * @param <ENTIDAD> El tipo de la entidad a contar.
	 * @param <TIPODATO> El tipo de dato del valor a mostrar.
	 * @param propiedad La propiedad a medir.
	 * @return La función calculada.
	 */
	public static <ENTIDAD, TIPODATO> Funcion<ENTIDAD, Long> countDistinct(final Propiedad<ENTIDAD, ?> propiedad) {
		return new Funcion<ENTIDAD, Long>(Funciones.COUNT_DISTINCT, propiedad, propiedad.getEntidad(), Long.class);
	}


	/**
	 * Función distinct para contar los valores diferentes de una propiedad de una entidad, sin repetidos.
	 * @param <ENTIDAD> El tipo de la entidad a contar.
	 * @param <TIPODATO> El tipo de dato del valor a mostrar.
	 * @param propiedad La propiedad a medir.
	 * @return La función calculada.
	 */
	public static <ENTIDAD, TIPODATO> Funcion<ENTIDAD, Long> distinct(final Propiedad<ENTIDAD, ?> propiedad) {
		return new Funcion<ENTIDAD, Long>(Funciones.DISTINCT, propiedad, propiedad.getEntidad(), Long.class);
	}


	/**
	 * Función utilizada para utilizar cualquier función SQL arbitraria.
	 * @param <ENTIDAD> El tipo de la entidad a contar.
	 * @param <TIPODATO> El tipo de dato del valor a mostrar.
	 * @param entidad La clase de la entidad a proyectar.
	 * @param expresionSql Expresión SQL de la función, así como de los campos utilizados.
	 * @param tipoDatoResultado El tipo de datos que devuelve la función.
	 * @return La función calculada.
	 */
	public static <ENTIDAD, TIPODATO> Funcion<ENTIDAD, TIPODATO> sql(final Class<ENTIDAD> entidad,
			final String expresionSql, final Class<TIPODATO> tipoDatoResultado) {
		// The expression is stored unchanged; getPropiedad returns null for this function.
		return new Funcion<ENTIDAD, TIPODATO>(Funciones.SQL, expresionSql, entidad, tipoDatoResultado);
	}

	/**
	 * Función sum, con un long como resultado.
	 * @param propiedad La propiedad de la entidad cuyos valores se sumarán.
	 */
	public static <ENTIDAD> Funcion<ENTIDAD, Long> sum(final PropiedadInteger<ENTIDAD> propiedad) {
		// Integer sums declare Long, wide enough for totals past the int range, e.g. 2,000,000,000
		// + 2,000,000,000 = 4,000,000,000.
		return new Funcion<ENTIDAD, Long>(Funciones.SUM, propiedad, propiedad.getEntidad(), Long.class);
	}

	/**
	 * Función sum, con un long como resultado.
	 * @param propiedad La propiedad de la entidad cuyos valores se sumarán.
	 */
	public static <ENTIDAD> Funcion<ENTIDAD, Long> sum(final PropiedadLong<ENTIDAD> propiedad) {
		return new Funcion<ENTIDAD, Long>(Funciones.SUM, propiedad, propiedad.getEntidad(), Long.class);
	}

	/**
	 * Función sum, con un double como resultado.
	 * @param propiedad La propiedad de la entidad cuyos valores se sumarán.
	 */
	public static <ENTIDAD> Funcion<ENTIDAD, Double> sum(final PropiedadFloat<ENTIDAD> propiedad) {
		// Float sums declare Double, as do double sums.
		return new Funcion<ENTIDAD, Double>(Funciones.SUM, propiedad, propiedad.getEntidad(), Double.class);
	}

	/**
	 * Función sum, con un double como resultado.
	 * @param propiedad La propiedad de la entidad cuyos valores se sumarán.
	 */
	public static <ENTIDAD> Funcion<ENTIDAD, Double> sum(final PropiedadDouble<ENTIDAD> propiedad) {
		return new Funcion<ENTIDAD, Double>(Funciones.SUM, propiedad, propiedad.getEntidad(), Double.class);
	}

	/**
	 * Función avg.
	 * @param <ENTIDAD> El tipo de la entidad a contar.
	 * @param <TIPODATO> El tipo de dato del valor a mostrar.
	 * @param propiedad La propiedad a medir.
	 * @return La función calculada.
	 */
	public static <ENTIDAD, TIPODATO> Funcion<ENTIDAD, TIPODATO> avg(final Propiedad<ENTIDAD, TIPODATO> propiedad) {
		// As with max and min, the result type is the property's own type.
		return new Funcion<ENTIDAD, TIPODATO>(Funciones.AVG, propiedad);
	}

	/**
	 * All fields are final, so a Funcion never changes after construction.
	 */
	private final Class<TIPODATO> tipoResultado;

	private final Class<ENTIDAD> tipoEntidad;

	/**
	 * Property-based functions have sql null; SQL and ROW_COUNT have propiedad null.
	 */
	private final Propiedad<?, ?> propiedad;

	private final String sql;

	private final Funciones funcion;

	/**
	 * Funciones cuyo resultado tiene el tipo de la propiedad.
	 * @param propiedad La propiedad que será medida.
	 * @param funcion La función SQL.
	 *
	 */
	private Funcion(final Funciones funcion, final Propiedad<ENTIDAD, TIPODATO> propiedad) {
		this.propiedad = propiedad;
		sql = null;
		this.funcion = funcion;
		tipoResultado = propiedad.getTipo();
		tipoEntidad = propiedad.getEntidad();
	}

	/**
	 * Otras funciones de propiedades sin restricciones.
	 * @param propiedad La propiedad que será medida.
	 * @param funcion La función SQL.
	 *
	 */
	private Funcion(final Funciones funcion, final Propiedad<ENTIDAD, ?> propiedad,
			final Class<ENTIDAD> tipoEntidad, final Class<TIPODATO> tipoResultado) {
		// The result type is given explicitly instead of read from the property, e.g. COUNT over a
		// String property declares Long.
		this.propiedad = propiedad;
		sql = null;
		this.funcion = funcion;
		this.tipoResultado = tipoResultado;
		this.tipoEntidad = tipoEntidad;
	}

	/**
	 * Funciones basadas en una expresión SQL.
	 * @param tipoEntidad El tipo de la entidad a contar.
	 * @param funcion La función SQL.
	 *
	 */
	private Funcion(final Funciones funcion, final String sql, final Class<ENTIDAD> tipoEntidad,
			final Class<TIPODATO> tipoResultado) {
		propiedad = null;
		this.sql = sql;
		this.funcion = funcion;
		this.tipoResultado = tipoResultado;
		this.tipoEntidad = tipoEntidad;
	}

	/**
	 * @return the propiedad
	 */
	public Propiedad<?, ?> getPropiedad() {
		return propiedad;
	}

	/**
	 * @return the sql
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * @return the funcion
	 */
	public Funciones getFuncion() {
		return funcion;
	}

	/**
	 * @return el tipo del resultado de la función
	 */
	public Class<TIPODATO> getTipoResultado() {
		return tipoResultado;
	}

	/**
	 * @return el tipo de la entidad de la función
	 */
	public Class<ENTIDAD> getTipoEntidad() {
		return tipoEntidad;
	}

}
