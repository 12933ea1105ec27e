/*
 * Builds a DBCP BasicDataSource from a JDBC URL, user and password; the narrowed return type
 * exposes the pool setters without a cast.
 */
package com.quanevan.comun.modelo.datasource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Fábrica que crea DataSources DBCP.
 */
public class DBCPDataSourceFactory implements DataSourceFactory {
    
    /* (non-Javadoc)
     * @see com.quanevan.comun.modelo.datasource.DataSourceFactory#crea(java.lang.String, java.lang.String, java.lang.String)
     */
    public BasicDataSource crea(String urlJdbc, String usuario, String password) {
        // No connection opens here; BasicDataSource creates its pool on the first getConnection
        // call.
        BasicDataSource ds=new BasicDataSource();
        ds.setUrl(urlJdbc);
        ds.setUsername(usuario);
        ds.setPassword(password);
        return ds;
    }

}
