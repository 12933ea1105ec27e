/*
 * Generates MySQL statements as one-element lists to create and drop a database, grant a user data
 * rights, and drop that user. Names are wrapped as backtick identifiers and the password as a
 * quoted literal before being formatted into the templates. The class also supplies the
 * name-length limits, the type tag, and the way a database name is joined to a base URL.
 */
package com.quanevan.comun.modelo.ddl;

import java.util.Arrays;
import java.util.List;

public class AdministradorBDMySql implements AdministradorBD {

    private final static String TIPO_BD = "mysql";
    private final static int MAX_LONGITUD_NOMBRE_USUARIO = 16;
    private final static int MAX_LONGITUD_NOMBRE_BD = 64;
    private final static String SQL_CREATE_DATABASE="create database %1$s";
    private final static String SQL_CREATE_DATABASE_CON_COLLATION="create database %1$s collate %2$s";
    private final static String SQL_ELIMINAR_DATABASE="drop database %1$s";
    /**
     * Positions: 1 is the database identifier, 2 is the user identifier (bound to localhost), and
     * 3 is the password literal.
     */
    private final static String SQL_CREAR_USUARIO="grant insert,update,delete,select on %1$s.* to %2$s@localhost identified by '%3$s'";
    private final static String SQL_ELIMINAR_USUARIO="drop user %1$s@localhost";
    
    public List<String> getDDLCrearBd(String nombreBd) {
        return getDDLCrearBd(nombreBd, null);
    }

    public List<String> getDDLCrearBd(String nombreBd, Collation collation) {
        String sql;
        // A null collation selects the plain template, so the server's default collation applies.
        if(collation==null)
            sql=String.format(SQL_CREATE_DATABASE, escapaIdentificador(nombreBd));
        else
            sql=String.format(SQL_CREATE_DATABASE_CON_COLLATION, escapaIdentificador(nombreBd), collation(collation));
        return Arrays.asList(sql);
    }
    
    private String collation(Collation collation) {
        // Only the case flag picks the suffix: true gives latin1_spanish_cs, false gives
        // latin1_spanish_ci.
        return "latin1_spanish_" + (collation.isDistingueMayusculas()?"cs":"ci");
    }


    public List<String> getDDLCrearUsuario(String usuario, String password,
            String nombreBd) {
        return Arrays.asList(String.format(SQL_CREAR_USUARIO, escapaIdentificador(nombreBd), escapaIdentificador(usuario), escapaLiteral(password)));
    }

    // Duplica las barras invertidas y las comillas simples para usar el valor dentro de un literal SQL
    private static String escapaLiteral(String valor) {
        // A password such as it's\x becomes it''s\\x, which stays inside the single quotes of the
        // GRANT. Null stays null, and String.format then prints it as the text null.
        return valor == null ? null : valor.replace("\\", "\\\\").replace("'", "''");
    }

    // Delimita el valor con acentos graves para usarlo como identificador SQL
    private static String escapaIdentificador(String valor) {
        // Backticks inside the name are doubled, so mi`bd becomes `mi``bd`.
        return valor == null ? null : "`" + valor.replace("`", "``") + "`";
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
        return URLBase + "/" + nombreBD;
    }
}
