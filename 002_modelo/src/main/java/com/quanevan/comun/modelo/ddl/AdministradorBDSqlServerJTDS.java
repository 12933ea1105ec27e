/*
 * Generates SQL Server statements, for the jTDS driver, to create and drop a database and to
 * create and drop a login-backed user. Each statement comes back as a one-element list. Names
 * become bracketed identifiers, and values inside quotes become doubled-quote literals, before
 * they are formatted into the templates. The class also builds collation names and inserts a
 * database name into a jTDS URL ahead of any ;property suffix.
 */
package com.quanevan.comun.modelo.ddl;

import java.util.Arrays;
import java.util.List;

public class AdministradorBDSqlServerJTDS implements AdministradorBD {

    private final static String TIPO_BD = "sqlserver";
    private final static int MAX_LONGITUD_NOMBRE_USUARIO = 128;
    private final static int MAX_LONGITUD_NOMBRE_BD = 128;
    private final static String SQL_CREATE_DATABASE="create database %1$s";
    private final static String SQL_CREATE_DATABASE_CON_COLLATION="create database %1$s COLLATE %2$s";
    private final static String SQL_ELIMINAR_DATABASE="drop database %1$s";
    /**
     * Several statements share one string, separated by semicolons. Positions: 1 is the user
     * identifier (used for the login and the database user), 2 is the password literal, 3 is the
     * database identifier (used as the default and in USE), and 4 is the user as a literal for the
     * role procedure.
     */
    private final static String SQL_CREAR_USUARIO="CREATE LOGIN %1$s WITH PASSWORD='%2$s', DEFAULT_DATABASE=%3$s; USE %3$s; CREATE USER %1$s FOR LOGIN %1$s; EXEC sp_addrolemember 'db_datareader ', '%4$s'; EXEC sp_addrolemember 'db_datawriter ', '%4$s'; ";
    private final static String SQL_ELIMINAR_USUARIO="DROP LOGIN %1$s";
    
    public List<String> getDDLCrearBd(String nombreBd) {
        return getDDLCrearBd(nombreBd, null);
    }

    public List<String> getDDLCrearBd(String nombreBd, Collation collation) {
        String sql;
        if(collation==null) {
            sql=String.format(SQL_CREATE_DATABASE, escapaIdentificador(nombreBd));
        } else {
            // Collation names are emitted without brackets because they come only from the fixed
            // pieces built below.
            sql=String.format(SQL_CREATE_DATABASE_CON_COLLATION, escapaIdentificador(nombreBd), collation(collation));
        }
        return Arrays.asList(sql);
    }

    private String collation(Collation collation) {
        StringBuilder sb=new StringBuilder("Modern_Spanish_");
        // Both flags are used; for example, case-sensitive and accent-insensitive gives
        // Modern_Spanish_CS_AI.
        return sb.append(collation.isDistingueMayusculas()?"CS":"CI")
                .append("_")
                .append(collation.isDistingueAcentos()?"AS":"AI")
                .toString();
    }

    public List<String> getDDLCrearUsuario(String usuario, String password,
            String nombreBd) {
        // The user name is escaped twice in different ways: as an identifier for positions 1 and
        // 4's login and user, and as a literal for the sp_addrolemember argument.
        return Arrays.asList(String.format(SQL_CREAR_USUARIO, escapaIdentificador(usuario), escapaLiteral(password), escapaIdentificador(nombreBd), escapaLiteral(usuario)));
    }

    // Duplica las comillas simples para usar el valor dentro de un literal SQL
    private static String escapaLiteral(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    // Delimita el valor con corchetes para usarlo como identificador SQL
    private static String escapaIdentificador(String valor) {
        // A closing bracket is doubled, so a]b becomes [a]]b].
        return valor == null ? null : "[" + valor.replace("]", "]]") + "]";
    }

    public List<String> getDDLEliminarBd(String nombreBd) {
        return Arrays.asList(String.format(SQL_ELIMINAR_DATABASE, escapaIdentificador(nombreBd)));
    }

    public List<String> getDDLEliminarUsuario(String usuario) {
        return Arrays.asList(String.format(SQL_ELIMINAR_USUARIO, escapaIdentificador(usuario)));
    }

    public int getLongitudMaximaNombreBD() {
        return MAX_LONGITUD_NOMBRE_BD;
    }

    public int getLongitudMaximaNombreUsuario() {
        return MAX_LONGITUD_NOMBRE_USUARIO;
    }

    public String getTipo() {
        return TIPO_BD;
    }
    
    public String especificaBD(String URLBase, String nombreBD) {
        String URLSinPropiedades = URLBase;
        String propiedades = "";
        // Only the first semicolon splits the URL; everything from there on is treated as
        // properties and moved after the database name.
        int inicioPropiedades = URLBase.indexOf(';');
        if(inicioPropiedades > -1) {
            URLSinPropiedades = URLBase.substring(0, inicioPropiedades);
            propiedades = URLBase.substring(inicioPropiedades);
        }
        return URLSinPropiedades + "/" + nombreBD + propiedades;
    }

}
