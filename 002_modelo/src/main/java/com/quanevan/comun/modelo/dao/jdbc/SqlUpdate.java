/*
 * Builds an UPDATE statement from the columns collected by SentenciaSqlDmlColumnas plus an
 * optional where clause.
 */
package com.quanevan.comun.modelo.dao.jdbc;

import java.util.Map;

public class SqlUpdate extends SentenciaSqlDmlColumnas<SqlUpdate> {

    /**
     * Kept as the CharSequence given and turned into text only in generaSql.
     */
    private CharSequence where;

    public SqlUpdate(EjecutorSql ejecutor, String tabla) {
        super(ejecutor, tabla);
    }

    public SqlUpdate where(CharSequence where) {
        this.where = where;
        return this;
    }

    @Override
    public String generaSql() {
        StringBuilder sql = new StringBuilder().append("UPDATE ").append(tabla).append(" SET ");
        // Empty before the first column and ", " afterwards, so columns a and b give "SET a = x, b
        // = y".
        String separador = "";
        for (Map.Entry<String, String> columna : columnas.entrySet()) {
            sql.append(separador).append(columna.getKey()).append(" = ").append(columna.getValue());
            separador = ", ";
        }
        // As in SqlDelete, a null or blank where clause updates every row of the table.
        if (this.where != null) {
            String where = this.where.toString().trim();
            if (!where.isEmpty()) {
                sql.append(" WHERE ").append(where);
            }
        }
        sql.append(";");
        return sql.toString();
    }

}
