/*
 * Builds a c3p0 pooled DataSource from a JDBC URL, user and password for DataSourceFactory
 * callers.
 */
package com.quanevan.comun.modelo.datasource;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import javax.sql.DataSource;

/**
 * Fábrica que crea DataSources c3p0.
 */
public class C3P0DataSourceFactory implements DataSourceFactory {
    
    public DataSource crea(String urlJdbc, String usuario, String password) {
        // Only URL, user and password are set here; every other pool setting keeps the c3p0
        // default.
        ComboPooledDataSource ds=new ComboPooledDataSource();
        ds.setJdbcUrl(urlJdbc);
        ds.setUser(usuario);
        ds.setPassword(password);
        return ds;
    }
}
