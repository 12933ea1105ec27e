/*
 * Contract for fluent column methods. It lets SqlInsertUpdate forward each column call to both of
 * its statements while keeping chaining with its own type.
 */
package com.quanevan.comun.modelo.dao.jdbc;

import com.quanevan.comun.modelo.dao.dsl.Propiedad;

public interface SentenciaSqlDmlColumnasI<SELF_TYPE extends SentenciaSqlDmlColumnasI<SELF_TYPE>> {

    SELF_TYPE col(String nombre, Object valor);

    SELF_TYPE col(String nombre);

    SELF_TYPE col(Propiedad<?, ?> propiedad, Object valor);

    SELF_TYPE col(Propiedad<?, ?> propiedad);

    void colParam(String nombreColumna, String nombreParametro, Object valorParametro, boolean añadirSiValorNulo);

}
