package com.quanevan.comun.modelo.dao.jdbc;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcDaoSupport;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Dao JDBC Generico para ahorrarnos hacer los insert a mano, sobre todo cuando tengamos tablas con muchas columnas
 *
 */
public class JdbcDaoGenerico extends NamedParameterJdbcDaoSupport {
	protected SimpleJdbcTemplate jdbcTemplate;

	/**
	 * Crea una nueva entidad
	 *
	 * @param entidad Entidad a crear
	 *
	 */
	public void crea(final Object entidad, String[] propiedadesEntidad) {
		// The table name is the entity's simple class name, and each named parameter is read from
		// the bean property of the same name.
		getNamedParameterJdbcTemplate().update(generaSqlInsert(entidad.getClass().getSimpleName(), propiedadesEntidad), new BeanPropertySqlParameterSource(entidad));
	}

	/**
     * Crea una nueva entidad usando el nombre de la entidad como tabla donde se va a insertar el registro.
     *
     * Tambien se indican como argumento las propiedades de la entidad que se van a insertar.
     *
     * @param entidad Entidad a crear
     *
     * @param propiedadesEntidad Propiedades de la entidad para el insert
     * @param clavesPrimarias Si las se requieren se indican las claves primarias a generar y devolver.
     */
    public Number crea(final Object entidad, String[] propiedadesEntidad, String[] clavesPrimarias) {
        KeyHolder claveGenerada = new GeneratedKeyHolder();

        // clavesPrimarias names the columns the driver should return as generated keys.
        getNamedParameterJdbcTemplate().update(generaSqlInsert(entidad.getClass().getSimpleName(), propiedadesEntidad), new BeanPropertySqlParameterSource(entidad), claveGenerada, clavesPrimarias);

        // getKey reads a single key value, so this suits one generated key column.
        return claveGenerada.getKey();
    }

	/**
	 * Genera el sql de un insert de una entidad
	 *
	 * @param nombreEntidad
	 * @param propiedades
	 *
	 */
	private String generaSqlInsert(String nombreEntidad, String[] propiedades) {
		// Example: entity Cliente with properties id and nombre gives "insert into Cliente
		// (id,nombre) values (:id,:nombre)".
		final StringBuilder sql = new StringBuilder("insert into ").append(nombreEntidad)
				.append(" (")
				.append(StringUtils.join(propiedades, ",")).append(") values (");

		for(String propiedad : propiedades) {
			sql.append(":").append(propiedad).append(",");
		}

		// Drops the comma after the last placeholder.
		sql.deleteCharAt(sql.length() - 1);
		sql.append(")");

		return sql.toString();
	}

	/**
	 * Inicializa la configuracion del SimpleJdbcTemplate
	 * @see org.springframework.jdbc.core.namedparam.NamedParameterJdbcDaoSupport#initTemplateConfig()
	 */
	@Override
	protected void initTemplateConfig() {

		// Runs once the data source is set, so the SimpleJdbcTemplate below uses the same data
		// source.
		super.initTemplateConfig();

		jdbcTemplate = new SimpleJdbcTemplate(getDataSource());
	}
}
