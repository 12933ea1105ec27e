package com.quanevan.comun.modelo.dao.jdbc;

import com.quanevan.comun.modelo.dao.dsl.Propiedad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Ejecuta sentencias SQL, ya sean insert, update o delete.
 *
 * Es capaz de realizar operaciones en batch, definiendo un tamaño de batch
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class EjecutorSql {
    private static final Logger log = Logger.getLogger("almk.comun.jdbc." + EjecutorSql.class.getSimpleName());

    protected String tabla;
    protected String sql;

    // Current row values. They are not cleared after ejecuta, so a value carries over to the next
    // row until it is overwritten.
    protected final Map<String, Object> parametros = new HashMap<String, Object>();
    // Rows waiting to run. Each one is a copy of parametros taken at the time of ejecuta.
    protected final List<Map<String, Object>> parametrosBatch = new ArrayList<Map<String, Object>>();

    private final TransactionTemplate transactionTemplate;
    private final int tamañoBatch;
    protected final NamedParameterJdbcTemplate bd;

    // A tamañoBatch of 1 or less runs every ejecuta call immediately. A null transactionTemplate
    // runs batches without a transaction.
    public EjecutorSql(TransactionTemplate transactionTemplate, int tamañoBatch, NamedParameterJdbcTemplate bd) {
        this.transactionTemplate = transactionTemplate;
        this.tamañoBatch = tamañoBatch;
        this.bd = bd;
    }

    /**
     * Establece un parametro en el prepared statement
     */
    public void param(String nombre, Object valor) {
        parametros.put(nombre, valor);
    }

    /**
     * Establece el valor de una columna usando una propiedad como referencia para conocer el nombre.
     */
    public void param(Propiedad<?,?> nombre, Object valor) {
        param(nombre.getNombre(), valor);
    }

    /**
     * Establece los parametros de golpe, y una vez establecidos se ejecuta.
     *
     * @param parametros
     */
    public void ejecuta(Map<String, Object> parametros) {
        // Merged into the current values, so keys from earlier calls that are missing from this
        // map keep their old values.
        this.parametros.putAll(parametros);
        ejecuta();
    }

    /**
     * Almacena los parametros actuales en el batch y lo ejecuta si se ha alcanzado el tamaño de batch.
     */
    public void ejecuta() {
        parametrosBatch.add(new HashMap<String, Object>(parametros));

        // Si debe ejecutar el batch
        if(parametrosBatch.size() >= tamañoBatch) {
            ejecutaBatchPendiente();
        }
    }

    /**
     * Ejecuta pendientes
     */
    public void ejecutaBatchPendiente() {
        // An empty queue does nothing, so this can be called at any time to flush the remaining
        // rows.
        if(!parametrosBatch.isEmpty()) {
            final Map<String, ?>[] arrayParametros = new Map[parametrosBatch.size()];
            parametrosBatch.toArray(arrayParametros);

            try {
                if(transactionTemplate != null) {
                    transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(TransactionStatus status) {
                            ejecutaBatchInterno(arrayParametros);
                        }
                    });
                } else {
                    ejecutaBatchInterno(arrayParametros);
                }

            } catch(RuntimeException e) {
                // With batch size 1 the current values are the failing row; otherwise the queued
                // list is shown. It is still filled here because clearing happens in finally.
                throw new RuntimeException(String.format("Error ejecutando [%s] con parametros %s", sql, (tamañoBatch == 1 ? parametros : parametrosBatch)), e);
            } finally {
                // Queued rows are dropped even when the batch fails.
                parametrosBatch.clear();
            }
        }
    }

    protected void ejecutaBatchInterno(final Map<String, ?>[] arrayParametros) {
        // The guard avoids building the deepToString text when trace is off.
        if(log.isTraceEnabled()) {
            log.trace("Ejecutando sql [" + sql + "] con parametros " + Arrays.deepToString(arrayParametros));
        }
        bd.batchUpdate(sql, arrayParametros);
    }

    /**
     * Ejecuta y recupera el valor generado en una clave generada
     *
     * @param nombreClaveGenerada Nombre de la columna clave devuelta
     * @param claseClaveGenerada Tipo de la columna (Ejemplo: Type.class, Long.class, BigDecimal.class)
     */
    public <T> T ejecutaConClaveGenerada(String nombreClaveGenerada, Class<T> claseClaveGenerada) {
        return ejecutaConClaveGenerada(parametros, nombreClaveGenerada, claseClaveGenerada);
    }


    /**
     *
     * @param parametros
     * @return valor de la clave generada por la base de datos
     */
    public <T> T ejecutaConClaveGenerada(final Map<String, Object> parametros, String nombreClaveGenerada, Class<T> claseClaveGenerada) {
        KeyHolder keyHolder = new GeneratedKeyHolder();

        try {
            // Runs immediately, outside both the batch queue and the transaction template; queued
            // rows stay pending.
            bd.update(sql, new MapSqlParameterSource(parametros), keyHolder);
        } catch(RuntimeException e) {
            log.error(String.format("Error ejecutando [%s] con parametros %s", sql, parametros));

            throw e;
        }

        // Unchecked cast: the class argument only fixes T, so a type mismatch shows up as a
        // ClassCastException where the caller uses the value.
        return (T)keyHolder.getKeys().get(nombreClaveGenerada);
    }

    public String describe() {
        // Shows only the rows still queued, not the current values.
        return String.format("[%s] con parametros %s", sql, parametrosBatch);
    }

    public void setSql(String tabla, String sql) {
        this.tabla = tabla;
        this.sql = sql;
    }
}
