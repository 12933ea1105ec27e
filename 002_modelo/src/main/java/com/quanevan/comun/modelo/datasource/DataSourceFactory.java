package com.quanevan.comun.modelo.datasource;

import javax.sql.DataSource;

/**
 * Interfaz que debe implementar cualquier fábrica de DataSources.
 */
public interface DataSourceFactory {

    /**
     * Crea el DataSource correspondiente a los parámetros proporcionados.
     * @param urlJdbc URL de la BD.
     * @param usuario Usuario para acceder a la BD.
     * @param password Password para el usuario.
     * @return DataSource correspondiente a los parámetros proporcionados.
     */
    DataSource crea(String urlJdbc, String usuario, String password);

}
