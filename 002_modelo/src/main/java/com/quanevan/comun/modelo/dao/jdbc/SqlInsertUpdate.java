/*
 * Pairs an insert and an update on the same table. Every col, colParam and param call is mirrored
 * on both, so the two statements share columns and parameters. Each has its own executor, SQL and
 * pending batch. The caller decides which one to run through the ejecutaInsert or ejecutaUpdate
 * methods. The update's WHERE condition is fixed at construction.
 */
package com.quanevan.comun.modelo.dao.jdbc;

import com.quanevan.comun.modelo.dao.dsl.Propiedad;

import java.util.Map;

/**
 * Combina un insert y un update sobre la misma tabla con las mismas columnas y parámetros
 */
public class SqlInsertUpdate implements SentenciaSqlDmlColumnasI<SqlInsertUpdate> {

    private final SqlInsert insert;

    private final SqlUpdate update;

    public SqlInsertUpdate(EjecutorSql ejecutorInsert, EjecutorSql ejecutorUpdate, String tabla, String whereUpdate) {
        this.insert = new SqlInsert(ejecutorInsert, tabla);
        this.update = new SqlUpdate(ejecutorUpdate, tabla);
        // The condition applies to the update only; the insert never receives it.
        this.update.where(whereUpdate);
    }

    /**
     * A generated key can only come from the insert side; the update is not involved.
     */
    public <T> T ejecutaInsertConClaveGenerada(String nombreClaveGenerada, Class<T> claseClaveGenerada) {
        return insert.ejecutaConClaveGenerada(nombreClaveGenerada, claseClaveGenerada);
    }

    public <T> T ejecutaInsertConClaveGenerada(Map<String, Object> parametros, String nombreClaveGenerada, Class<T> claseClaveGenerada) {
        return insert.ejecutaConClaveGenerada(parametros, nombreClaveGenerada, claseClaveGenerada);
    }

    // SENTENCIA DML COLUMNAS

    @Override
    public SqlInsertUpdate col(String nombre, Object valor) {
        // Both statements receive the same value text, so their column lists stay aligned.
        insert.col(nombre, valor);
        update.col(nombre, valor);
        return this;
    }

    @Override
    public SqlInsertUpdate col(String nombre) {
        insert.col(nombre);
        update.col(nombre);
        return this;
    }

    @Override
    public SqlInsertUpdate col(Propiedad<?, ?> propiedad, Object valor) {
        insert.col(propiedad, valor);
        update.col(propiedad, valor);
        return this;
    }

    @Override
    public SqlInsertUpdate col(Propiedad<?, ?> propiedad) {
        insert.col(propiedad);
        update.col(propiedad);
        return this;
    }

    @Override
    public void colParam(String nombreColumna, String nombreParametro, Object valorParametro, boolean añadirSiValorNulo) {
        // Both statements receive identical arguments, so any column added or removed changes both
        // alike.
        insert.colParam(nombreColumna, nombreParametro, valorParametro, añadirSiValorNulo);
        update.colParam(nombreColumna, nombreParametro, valorParametro, añadirSiValorNulo);
    }

    // SENTENCIA DML (FIN SENTENCIA DML COLUMNAS)

    public SqlInsertUpdate param(String nombre, Object valor) {
        // The parameter is registered on both statements so it is available whichever one runs.
        insert.param(nombre, valor);
        update.param(nombre, valor);
        return this;
    }

    public SqlInsertUpdate param(Propiedad<?, ?> nombre, Object valor) {
        insert.param(nombre, valor);
        update.param(nombre, valor);
        return this;
    }

    public void ejecutaInsert(Map<String, Object> parametros) {
        insert.ejecuta(parametros);
    }

    public void ejecutaInsert() {
        insert.ejecuta();
    }

    /**
     * Batches are kept per statement, so pending inserts and pending updates must each be flushed
     * with their own method.
     */
    public void ejecutaInsertBatchPendiente() {
        insert.ejecutaBatchPendiente();
    }

    public void ejecutaUpdate(Map<String, Object> parametros) {
        update.ejecuta(parametros);
    }

    public void ejecutaUpdate() {
        update.ejecuta();
    }

    public void ejecutaUpdateBatchPendiente() {
        update.ejecutaBatchPendiente();
    }

    /**
     * Changes made directly through this getter affect only the insert and break the mirroring
     * with the update.
     */
    public SqlInsert getInsert() {
        return insert;
    }

    public SqlUpdate getUpdate() {
        return update;
    }

}
