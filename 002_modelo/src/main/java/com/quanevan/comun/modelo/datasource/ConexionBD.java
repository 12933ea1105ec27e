package com.quanevan.comun.modelo.datasource;

/**
 * Datos de una conexión a BD para {@link DBRoutingDataSource}.
 */
public class ConexionBD {

    private final Object id;
    private final String url;
    private final String nombre;
    private final String password;

    /**
     * @param id Identificador por el que se direcciona la conexión.
     * @param url URL JDBC de la BD.
     * @param nombre Usuario para acceder a la BD.
     * @param password Password del usuario.
     */
    public ConexionBD(Object id, String url, String nombre, String password) {
        this.id = id;
        this.url = url;
        this.nombre = nombre;
        this.password = password;
    }

    public Object getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPassword() {
        return password;
    }
}
