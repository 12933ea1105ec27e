/*
 * Maps each ResultSet row to a new entity. For each Propiedad in list order, it reads the column
 * named after the property, typed by the property, through JdbcUtil.getValor, and sets the value
 * on the entity. String values are optionally re-decoded with a charset, and character 171 is
 * replaced by 189.
 */
package com.quanevan.comun.modelo.dao.jdbc;

import com.quanevan.comun.modelo.dao.dsl.Propiedad;

import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 *
 * @param <T> Tipo de entidad a la que corresponden las propiedades y los valores que se asignan a cada fila
 */
public class RowMapperPropiedades<T> implements RowMapper<T> {

    private final List<? extends Propiedad<T, ?>> propiedades;

    private final Charset charset;

    public RowMapperPropiedades(List<? extends Propiedad<T, ?>> propiedades) {
        this.propiedades = propiedades;
        this.charset = null;
    }

    public RowMapperPropiedades(List<? extends Propiedad<T, ?>> propiedades, Charset charset) {
        this.propiedades = propiedades;
        this.charset = charset;
    }

    @Override
    public T mapRow(ResultSet rs, int rowNum) throws SQLException {
        T entidad;
        try {
            // The entity class comes from the first property, so the list must not be empty. Any
            // failure here, including an empty list or a missing no-arg constructor, is wrapped in
            // a RuntimeException.
            entidad = propiedades.get(0).getEntidad().newInstance();
        } catch (Exception e) { throw new RuntimeException(e); }
        for (Propiedad<T, ?> propiedad : propiedades) {
            recuperaColumna(rs, entidad, propiedad);
        }
        return entidad;
    }

    @SuppressWarnings("unchecked")
    private <U> void recuperaColumna(ResultSet rs, T entidad, Propiedad<T, U> propiedad) throws SQLException {
        Class<U> tipo = propiedad.getTipo();
        U valor = JdbcUtil.getValor(rs, propiedad.getNombre(), tipo);
        if (valor != null && charset != null && String.class.equals(tipo)) {
            // Takes the string's bytes in the platform default charset and decodes them with the
            // configured charset; this is skipped when no charset was given.
            valor = (U) new String(((String) valor).getBytes(), charset);
        }
        if (valor != null && String.class.equals(tipo)) {
            // This replacement applies to every non-null String value, whether or not a charset
            // was configured.
            valor = (U) ((String) valor).replace((char) 171, (char) 189);
        }
        // Null values are set as well, so a NULL column overwrites whatever the new instance held.
        propiedad.set(entidad, valor);
    }

    /** A veces puede ser útil */
    public List<? extends Propiedad<T, ?>> getPropiedades() {
        return propiedades;
    }

}
