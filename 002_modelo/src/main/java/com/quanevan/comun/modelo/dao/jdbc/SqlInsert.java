package com.quanevan.comun.modelo.dao.jdbc;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SqlInsert extends SentenciaSqlDmlColumnas<SqlInsert> {

    public SqlInsert(EjecutorSql ejecutor, String tabla) {
        super(ejecutor, tabla);
    }

    /**
     * Ejecuta el insert con los parametros actuales y devuelve la clave generada por la base de datos.
     */
    public <T> T ejecutaConClaveGenerada(String nombreClaveGenerada, Class<T> claseClaveGenerada) {
        return getEjecutor().ejecutaConClaveGenerada(nombreClaveGenerada, claseClaveGenerada);
    }

    public <T> T ejecutaConClaveGenerada(Map<String, Object> parametros, String nombreClaveGenerada, Class<T> claseClaveGenerada) {
        return getEjecutor().ejecutaConClaveGenerada(parametros, nombreClaveGenerada, claseClaveGenerada);
    }

    @Override
    public String generaSql() {
        // The columns keep the order in which they were added, and each value is the SQL text
        // given to col.
        return new StringBuilder().append("INSERT INTO ").append(tabla) //
            .append(" (").append(StringUtils.join(columnas.keySet(), ", ")) //
            .append(") VALUES (").append(StringUtils.join(columnas.values(), ", ")).append(");").toString();
    }

}
