/*
 * Runs SQL over one DataSource through a JdbcTemplate and a NamedParameterJdbcTemplate built on
 * top of it. It streams query results row by row to a callback and logs timing statistics, and it
 * builds fluent DML statements (insert, update, delete, insert-or-update). Queries change the
 * fetch size of the shared JdbcTemplate only for their own duration, and the named-parameter
 * template picks that change up. Each statement factory call creates its own EjecutorSql. Every
 * executor shares the named template and the optional transaction template. Timing data is
 * gathered only when the statistics logger is at DEBUG or TRACE.
 */
package com.quanevan.comun.modelo.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Clase que abstrae las operaciones SQL que se pueden realizar con un jdbcTemplate.
 */
public class OperacionesSql {

    /**
     * Statistics are written to this category only; per-row timing runs only when it is at DEBUG,
     * and per-row lines only at TRACE.
     */
    private static final Logger logEstadisticas = Logger.getLogger("comun.jdbc.estadisticas");

    /** Tiempo (ms) máximo de ejecución de una consulta sin que se muestre un log del tiempo que tarda */
    protected static final long TIEMPO_MINIMO_CONSULTA_PARA_LOG = 5000L;

    /** JDBC con named parameters */
    protected final NamedParameterJdbcTemplate bd;

    /** JDBC sin named parameters para casos especiales */
    protected final JdbcTemplate bdSimple;

    /** Tiempo (ms) máximo de procesamiento entre 2 logs sucesivos de estadísticas */
    private long maximoTiempoSinLog = 300000;

    /** Número de filas que se recuperan en cada ida a la base de datos */
    private int fetchSize = 100;

    /** Control de transacciones */
    protected final TransactionTemplate transactionTemplate;

    /**
     * With no transaction manager, transactionTemplate stays null, and that null is passed to
     * every EjecutorSql this class creates.
     */
    public OperacionesSql(DataSource dataSource) {
        this(dataSource, null);
    }

    /**
     * bd wraps bdSimple rather than the DataSource, so a fetch size set on bdSimple also applies
     * to named-parameter queries run through bd.
     */
    public OperacionesSql(DataSource dataSource, PlatformTransactionManager transactionManager) {
        this.bdSimple = new JdbcTemplate(dataSource);
        this.bd = new NamedParameterJdbcTemplate(bdSimple);
        if (transactionManager == null) {
            this.transactionTemplate = null;
        } else {
            this.transactionTemplate = new TransactionTemplate(transactionManager);
        }
    }

    /** Se obtiene todo el result set aunque haya millones de filas */
    public <T> void consulta(CharSequence sql, Map<String, Object> parametros, CallbackResultSet procesador) {
        // Uses the instance fetch size, 100 unless changed with setFetchSize.
        consulta(sql, parametros, fetchSize, procesador);
    }

    /** Se obtiene todo el result set aunque haya millones de filas */
    public <T> void consulta(CharSequence sql, Map<String, Object> parametros, int fetchSize, //
            final CallbackResultSet callback) {
        // The template is shared by every call, so its current fetch size is saved here and put
        // back once the query returns.
        int fetchSizeActual = bdSimple.getFetchSize();
        bdSimple.setFetchSize(fetchSize);
        // The gap between this instant and the start of extractData is the time the database took
        // to deliver the result set. Past 5000 ms it is logged in whole seconds, so 7300 ms logs
        // 7.
        final long antesDeConsulta = new Date().getTime();
        bd.query(sql.toString(), parametros,
            new ResultSetExtractor<Object>() {
                @Override
                public Object extractData(final ResultSet rs) throws SQLException, DataAccessException {
                    // trasProcesar starts at the beginning of extraction, so the first row's
                    // retrieval time is measured from there.
                    long antesDeProcesar = 0, trasProcesar = new Date().getTime();
                    long totalRecuperacion = 0, totalProceso = 0;
                    int numeroRegistros = 0;
                    long tiempoAntes = new Date().getTime(), ultimoLog = tiempoAntes;
                    long duracionConsulta = tiempoAntes - antesDeConsulta;
                    if (duracionConsulta > TIEMPO_MINIMO_CONSULTA_PARA_LOG) {
                        logEstadisticas.debug("La consulta tomo " + (duracionConsulta / 1000) + " segundos");
                    }
                    // Retrieval time for a row is the span from the end of the previous callback
                    // to just after rs.next(). Processing time is the span of the callback. Both
                    // are summed for averages.
                    while (rs.next()) {
                        numeroRegistros++;
                        // tiempo necesario a pie de BD para recuperar el registro
                        if (logEstadisticas.isDebugEnabled()) {
                            antesDeProcesar = new Date().getTime();
                            long tiempoRecuperacion = antesDeProcesar - trasProcesar;
                            totalRecuperacion += tiempoRecuperacion;
                            if (logEstadisticas.isTraceEnabled()) {
                                logEstadisticas.trace(String.format("Fila %,d recuperada en %s ms", numeroRegistros, tiempoRecuperacion));
                            }
                        }
                        // The callback gets the live ResultSet positioned on the current row, so
                        // it must read the values before returning.
                        callback.procesa(rs); // se procesa el registro
                        if (logEstadisticas.isDebugEnabled()) {
                            trasProcesar = new Date().getTime();
                            long tiempoProceso = trasProcesar - antesDeProcesar;
                            totalProceso += tiempoProceso;
                            // An intermediate summary is logged once more than maximoTiempoSinLog
                            // has passed since the last one. With the 300000 ms default, a run of
                            // 12 minutes gives two intermediate logs.
                            if (trasProcesar - ultimoLog > maximoTiempoSinLog) {
                                logEstadisticas.debug(String.format("(log intermedio) procesadas %s filas en %,d ms: media recuperacion=%s ms, media proceso=%s ms",
                                    numeroRegistros, new Date().getTime() - tiempoAntes, //
                                    numeroRegistros == 0 ? 0 : totalRecuperacion / numeroRegistros, //
                                    numeroRegistros == 0 ? 0 : totalProceso / numeroRegistros));
                                ultimoLog = trasProcesar;
                            }
                        }
                    }
                    // With zero rows, the final summary prints 0 for both averages thanks to the
                    // guard.
                    if (logEstadisticas.isDebugEnabled()) {
                        logEstadisticas.debug(String.format("Procesadas %s filas en %,d ms: media recuperacion=%s ms, media proceso=%s ms",
                            numeroRegistros, new Date().getTime() - tiempoAntes, //
                            numeroRegistros == 0 ? 0 : totalRecuperacion / numeroRegistros, //
                            numeroRegistros == 0 ? 0 : totalProceso / numeroRegistros));
                    }
                    // Rows reach the caller only through the callback, so the extractor has
                    // nothing to return.
                    return null;
                }
            });
        // Restores the fetch size saved before the query so later calls on bdSimple are
        // unaffected.
        bdSimple.setFetchSize(fetchSizeActual);
    }

    public SqlInsert insert(String tabla) {
        // Batch size 1 means each execution is sent on its own.
        return insert(tabla, 1);
    }

    public SqlInsert insert(String tabla, int tamañoBatch) {
        return new SqlInsert(creaEjecutor(tamañoBatch), tabla);
    }

    public SqlInsertUpdate insertUpdate(String tabla, String whereUpdate) {
        return insertUpdate(tabla, 1, whereUpdate);
    }

    public SqlInsertUpdate insertUpdate(String tabla, int tamañoBatch, String whereUpdate) {
        // Insert and update get separate executors, so each keeps its own SQL and its own pending
        // batch.
        return new SqlInsertUpdate(creaEjecutor(tamañoBatch), creaEjecutor(tamañoBatch), tabla, whereUpdate);
    }

    public SqlUpdate update(String tabla) {
        return update(tabla, 1);
    }

    public SqlUpdate update(String tabla, int tamañoBatch) {
        return new SqlUpdate(creaEjecutor(tamañoBatch), tabla);
    }

    public SqlDelete delete(String tabla) {
        return delete(tabla, 1);
    }

    public SqlDelete delete(String tabla, int tamañoBatch) {
        return new SqlDelete(creaEjecutor(tamañoBatch), tabla);
    }

    /**
     * Every statement gets a fresh executor; subclasses can override this to supply a different
     * one.
     */
    protected EjecutorSql creaEjecutor(int tamañoBatch) {
        return new EjecutorSql(transactionTemplate, tamañoBatch, bd);
    }

    /**
     * Affects only queries started after the call.
     */
    public void setMaximoTiempoSinLog(long maximoTiempoSinLog) {
        this.maximoTiempoSinLog = maximoTiempoSinLog;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

}
