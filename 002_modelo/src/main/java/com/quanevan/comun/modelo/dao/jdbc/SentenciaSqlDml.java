/*
 * Base for fluent DML statements. It holds the table and an EjecutorSql, and parameters go
 * straight to the executor. The subclass generates the SQL once, on first request, and hands it to
 * the executor. Every execution path goes through getEjecutor, so the SQL is always set before
 * anything runs.
 */
package com.quanevan.comun.modelo.dao.jdbc;

import com.quanevan.comun.modelo.dao.dsl.Propiedad;

import java.util.Map;

public abstract class SentenciaSqlDml<SELF_TYPE extends SentenciaSqlDml<SELF_TYPE>> {

    private final EjecutorSql ejecutor;

    /**
     * Cached after the first getSql, so later column or where changes do not alter the generated
     * statement.
     */
    private String sql = null;

    protected final String tabla;

    public SentenciaSqlDml(EjecutorSql ejecutor, String tabla) {
        this.tabla = tabla;
        this.ejecutor = ejecutor;
    }

    public SELF_TYPE param(String nombre, Object valor) {
        ejecutor.param(nombre, valor);
        // This unchecked cast relies on each subclass declaring itself as SELF_TYPE.
        return (SELF_TYPE) this;
    }

    public SELF_TYPE param(Propiedad<?, ?> nombre, Object valor) {
        ejecutor.param(nombre, valor);
        return (SELF_TYPE) this;
    }

    /** Genera el SQL la primera vez que se pide y lo asigna al ejecutor */
    public String getSql() {
        if (sql == null) {
            sql = generaSql();
            ejecutor.setSql(tabla, sql);
        }
        return sql;
    }

    protected abstract String generaSql();

    /** Ejecuta con los parámetros proporcionados */
    public void ejecuta(final Map<String, Object> parametros) {
        getEjecutor().ejecuta(parametros);
    }

    public void ejecuta() {
        getEjecutor().ejecuta();
    }

    public void ejecutaBatchPendiente() {
        getEjecutor().ejecutaBatchPendiente();
    }

    protected EjecutorSql getEjecutor() {
        // Called for its side effect: it generates and registers the SQL if that has not happened
        // yet.
        getSql();
        return ejecutor;
    }

    public String describe() {
        return ejecutor.describe();
    }

}
