/*
 * Builds "DELETE FROM tabla", adding a WHERE only when the condition is non-blank, and ends with a
 * semicolon. For example, where(" id = :id ") on table t gives "DELETE FROM t WHERE id = :id;". A
 * null or blank condition yields a DELETE with no WHERE.
 */
package com.quanevan.comun.modelo.dao.jdbc;

public class SqlDelete extends SentenciaSqlDml<SqlDelete> {

    private CharSequence where;

    public SqlDelete(EjecutorSql ejecutor, String tabla) {
        super(ejecutor, tabla);
    }

    public SqlDelete where(CharSequence where) {
        this.where = where;
        return this;
    }

    @Override
    public String generaSql() {
        StringBuilder sql = new StringBuilder().append("DELETE FROM ").append(tabla);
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
