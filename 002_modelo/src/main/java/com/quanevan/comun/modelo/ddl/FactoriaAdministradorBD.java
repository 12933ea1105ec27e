/*
 * Chooses the shared MySQL or jTDS SQL Server administrator by reading the driver part of a JDBC
 * URL, and throws for any other URL.
 */
package com.quanevan.comun.modelo.ddl;

import org.apache.commons.lang.StringUtils;

/**
 * Clase que permite obtener el administrador de la BD conforme el tipo de bd.
 */
public class FactoriaAdministradorBD {
    private static final AdministradorBD ADMINISTRADOR_MYSQL=new AdministradorBDMySql();
    private static final AdministradorBD ADMINISTRADOR_SQL_SERVER_JTDS=new AdministradorBDSqlServerJTDS();
    /**
     * Five characters, assuming the URL begins with jdbc:; a shorter URL makes substring throw,
     * and a null URL throws NullPointerException.
     */
    private static final int PREFIX_LENGTH="jdbc:".length();

    public static AdministradorBD getAdministradorBD(String urlConexion) {
        String comienzoUrl=StringUtils.substringBefore(urlConexion.substring(PREFIX_LENGTH), "//");
        if(comienzoUrl.contains("mysql"))
            return ADMINISTRADOR_MYSQL;
        else if(comienzoUrl.contains("jtds:sqlserver"))    
            return ADMINISTRADOR_SQL_SERVER_JTDS;
        else
            throw new IllegalArgumentException("No se soporta la base de datos correspondiente a la URL " + urlConexion);
    }

}
