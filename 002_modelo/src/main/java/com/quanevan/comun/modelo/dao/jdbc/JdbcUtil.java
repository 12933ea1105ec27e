/*
 * Static helpers for Spring JDBC code: reading column values from a ResultSet, flushing
 * accumulated named-parameter batches, and building simple select strings. The getValor overloads
 * build on one another, ending in the typed form. Both ejecutaBatch overloads share
 * threshold-then-clear logic and use extraeInformacionAdicional to enrich error messages. The
 * select builders append columns, drop the trailing comma, then add clauses through
 * añadeExtrasSelect.
 */
package com.quanevan.comun.modelo.dao.jdbc;

import com.quanevan.comun.modelo.dao.dsl.Propiedad;

import java.nio.charset.Charset;
import java.sql.BatchUpdateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Utilidades para Jdbc
 *
 */
public abstract class JdbcUtil {


    /**
     * Recupera el valor de la fila actual del resultset
     *
     * @param rs
     * @param columnName
     * @param type
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValor(ResultSet rs, String columnName, Class<T> type) {
        try {
            // The cast is unchecked, so type only drives inference; a value that does not match T
            // fails where the caller uses it, not here.
            T valor = (T)rs.getObject(columnName);

            // wasNull reports on the column just read, so a SQL NULL always comes back as null
            // whatever object the driver returned.
            if(!rs.wasNull()) {
                return valor;
            } else {
                return null;
            }

        } catch(SQLException e) {
            // SQLException is checked, so it is wrapped unchecked with the column name added.
            throw new RuntimeException("Error leyendo columna '" + columnName + "'", e);
        }
    }


    public static Object getValor(ResultSet rs, String columnName) {
        return getValor(rs, columnName, Object.class);
    }

    /**
     * Devuelve el valor, y si es String lo convierte con el charset indicado
     *
     * @param rs
     * @param nombreColumna
     * @param tipoDato
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValor(ResultSet rs, String nombreColumna, Class<T> tipoDato, Charset charset) {
        T valor = getValor(rs, nombreColumna, tipoDato);

        if(tipoDato.equals(String.class)) {
            if(valor != null) {
                String valorString = (String)valor;
                if(charset != null) {
                    // Only String values are changed: the string is encoded with the platform
                    // default charset and those bytes are decoded as charset; a null charset
                    // leaves it as read.
                    valorString = new String(valorString.getBytes(), charset);
                }
                valor = (T)valorString;

            } else {
                valor = null;
            }
        }

        return valor;
    }


    /**
     * Ejecuta el batch
     *
     * @param sql
     * @param parametrosBatch
     * @param tamañoBatch
     */
    public static void ejecutaBatch(NamedParameterJdbcTemplate bd, String sql, List<Map<String, Object>> parametrosBatch, int tamañoBatch) {
        // Runs only once the list reaches tamañoBatch; with tamañoBatch 100 a list of 99 is left
        // untouched, while a call with tamañoBatch 1 flushes any non-empty remainder.
        if(parametrosBatch.size() >= tamañoBatch) {
            final Map<String, ?>[] arrayParametros = new Map[parametrosBatch.size()];
            parametrosBatch.toArray(arrayParametros);

            try {
                bd.batchUpdate(sql, arrayParametros);
            } catch(RuntimeException e) {
                String extra = extraeInformacionAdicional(e);
                String mensaje = String.format("Error ejecutando [%s] con parametros %s%s", sql, parametrosBatch, extra.isEmpty() ? "" : ": " + extra);

                throw new RuntimeException(mensaje, e);
            } finally {
                // Clearing in finally empties the caller's list even when the update fails, so
                // those rows are not resent on the next call.
                parametrosBatch.clear();
            }
        }
    }

    /**
     * Ejecuta el batch
     *
     * @param sql
     * @param parametrosBatch
     * @param tamañoBatch
     */
    public static void ejecutaBatch(SimpleJdbcTemplate bd, String sql, List<Map<String, Object>> parametrosBatch, int tamañoBatch) {
        if(parametrosBatch.size() >= tamañoBatch) {
            final Map<String, ?>[] arrayParametros = new Map[parametrosBatch.size()];
            parametrosBatch.toArray(arrayParametros);

            try {
                bd.batchUpdate(sql, arrayParametros);
            } catch(RuntimeException e) {
                String extra = extraeInformacionAdicional(e);
                String mensaje = String.format("Error ejecutando [%s] con parametros %s%s", sql, parametrosBatch, extra.isEmpty() ? "" : ": " + extra);

                throw new RuntimeException(mensaje, e);
            } finally {
                parametrosBatch.clear();
            }
        }
    }

    /**
     * Returns the message of the exception chained to a BatchUpdateException found as the cause or
     * the cause's cause, or an empty string so no suffix is added.
     */
    private static String extraeInformacionAdicional(RuntimeException e) {
        String extra = "";
        if(e.getCause() != null &&
                (e.getCause() instanceof BatchUpdateException || (e.getCause().getCause() != null &&
                e.getCause().getCause() instanceof BatchUpdateException))) {

            BatchUpdateException causa;
            if(e.getCause() instanceof BatchUpdateException) {
                causa = (BatchUpdateException)e.getCause();
            } else {
                causa = (BatchUpdateException)e.getCause().getCause();
            }

            if(causa.getNextException() != null) {
                extra = causa.getNextException().getMessage();
            }
        }
        return extra;
    }

    /**
     * Devuelve un objeto ConstructorSelect
     */
    public static ConstructorSelect select() {
        return new ConstructorSelect();
    }

    /**
     * Properties A and B on table T, where "X = 1", limite 10 and forUpdate true give "select A,B
     * from T WHERE X = 1 LIMIT 10 for update".
     */
    public static String construyeSqlSelect(String tabla, List<? extends Propiedad<?, ?>> propiedades, boolean forUpdate,  Integer limite, CharSequence where) {
        StringBuilder sql = new StringBuilder("select ");

        for(Propiedad<?, ?> propiedad: propiedades) {
            sql.append(propiedad.getNombre()).append(",");
        }

        // Drops the trailing comma, so the property list must not be empty.
        sql.delete(sql.length() - 1, sql.length());
        sql.append(" from ").append(tabla);

        // Extras
        JdbcUtil.añadeExtrasSelect(sql, forUpdate, limite, where);

        return sql.toString();
    }

    /**
     * Tables get the fixed aliases t1 and t2 and are joined only by a comma; any join condition
     * must be written in where using those aliases.
     */
    public static String construyeSqlSelect(String tabla1, String tabla2, List<? extends Propiedad<?, ?>> propiedadesTabla1, List<? extends Propiedad<?, ?>> propiedadesTabla2, boolean forUpdate, Integer limite, CharSequence where) {
        StringBuilder sql = new StringBuilder("select ");

        for(Propiedad<?, ?> propiedad: propiedadesTabla1) {
            sql.append("t1.").append(propiedad.getNombre()).append(",");
        }

        for(Propiedad<?, ?> propiedad: propiedadesTabla2) {
            sql.append("t2.").append(propiedad.getNombre()).append(",");
        }

        sql.delete(sql.length() - 1, sql.length());
        sql.append(" from ").append(tabla1).append(" t1, ").append(tabla2).append(" t2");

        // Extras
        JdbcUtil.añadeExtrasSelect(sql, forUpdate, limite, where);

        return sql.toString();
    }

    /**
     * Clauses go in the order WHERE, LIMIT, for update; where is inserted verbatim, and an empty
     * where or a non-positive limite is omitted.
     */
    private static void añadeExtrasSelect(StringBuilder sql, boolean forUpdate,  Integer limite, CharSequence where) {
        if(where != null && where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }

        if(limite != null && limite > 0) {
            sql.append(" LIMIT ").append(limite);
        }

        if(forUpdate) {
            sql.append(" for update");
        }
    }

}
