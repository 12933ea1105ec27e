package com.quanevan.comun.modelo.dao.jdbc;

import com.quanevan.comun.modelo.dao.dsl.Propiedad;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @param <SELF_TYPE> Subtipo que se usa para poder encadenar casos en FluentInterface
 */
public abstract class SentenciaSqlDmlColumnas<SELF_TYPE extends SentenciaSqlDmlColumnas<SELF_TYPE>> //
        extends SentenciaSqlDml<SELF_TYPE> implements SentenciaSqlDmlColumnasI<SELF_TYPE> {

    /**
     * Insertion order is kept, and repeating a column name replaces its value without moving it.
     */
    protected final Map<String, String> columnas = new LinkedHashMap<String, String>();

    public SentenciaSqlDmlColumnas(EjecutorSql ejecutor, String tabla) {
        super(ejecutor, tabla);
    }

    @Override
    public SELF_TYPE col(String nombre, Object valor) {
        // The value is stored as SQL text rather than bound as a parameter, so a null becomes the
        // text null.
        columnas.put(nombre, String.valueOf(valor));
        return (SELF_TYPE) this;
    }

    @Override
    public SELF_TYPE col(String nombre) {
        // Binds the column to a named parameter of the same name, so "id" becomes ":id".
        col(nombre, ":" + nombre);
        return (SELF_TYPE) this;
    }

    @Override
    public SELF_TYPE col(Propiedad<?, ?> propiedad, Object valor) {
        return col(propiedad.getNombre(), valor);
    }

    @Override
    public SELF_TYPE col(Propiedad<?, ?> propiedad) {
        String nombre = propiedad.getNombre();
        return col(nombre, ":" + nombre);
    }

    /**
     * La cláusula col se incluye SOLO si el valor no es nulo; si es nulo, se quita la columna.
     * @param nombreColumna Nombre de la columna
     * @param nombreParametro nombre del parámetro (debe comenzar con : )
     * @param valorParametro valor del parámetro
     * @param añadirSiValorNulo no se tiene en cuenta
     */
    @Override
    public void colParam(String nombreColumna, String nombreParametro, Object valorParametro, boolean añadirSiValorNulo) {
        if (valorParametro != null) {
            col(nombreColumna, nombreParametro);
            // Strips the leading ':' so that ":id" is registered as parameter "id".
            param(nombreParametro.substring(1, nombreParametro.length()), valorParametro);
        } else {
            // A null value also removes a column that was added earlier under the same name.
            this.columnas.remove(nombreColumna);
        }
    }

}
