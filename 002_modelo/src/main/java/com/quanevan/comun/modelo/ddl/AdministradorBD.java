package com.quanevan.comun.modelo.ddl;

import java.util.List;

/**
 * Interfaz para implementar el acceso a las operaciones de administracion según
 * el tipo de BD.
 */
public interface AdministradorBD {

    /**
     * Obtiene la lista de los ddl para crear la BD.
     * 
     * @param nombreBd
     *            Nombre de la BD a crear
     * @param collation
     *            Collation de la BD, o null para usar la de por defecto
     * @return Relación de los ddl
     */
    List<String> getDDLCrearBd(String nombreBd, Collation collation);
    
    /**
     * Obtiene la lista de los ddl para crear la BD con la collation por defecto.
     * 
     * @param nombreBd
     *            Nombre de la BD a crear
     * @return Relación de los ddl
     */
    List<String> getDDLCrearBd(String nombreBd);

    /**
     * Obtiene la lista de los ddl para crear un usuario de la BD.
     * 
     * @param usuario
     *            Usuario que puede gestionar la BD
     * @param password
     *            Password de acceso del usuario para administración de la bd
     * @param nombreBd
     *            Nombre de la BD
     * @return Relación de los ddl
     */
    List<String> getDDLCrearUsuario(String usuario, String password,
            String nombreBd);

    /**
     * Obtiene la lista de los ddl para borrar la BD.
     * 
     * @param nombreBd
     *            Nombre de la BD a eliminar
     * @return Relación de los ddl
     */
    List<String> getDDLEliminarBd(String nombreBd);

    /**
     * Obtiene la lista de ddl para eliminar el usuario de la BD
     * 
     * @param usuario
     *            Usuario a eliminar
     * @return Relación de los ddl
     */
    List<String> getDDLEliminarUsuario(String usuario);

    /**
     * @return the maxLongitudNombreUsuario
     */
    int getLongitudMaximaNombreUsuario();

    /**
     * @return the maxLongitudNombreBd
     */
    int getLongitudMaximaNombreBD();

    /**
     * @return the tipo
     */
    String getTipo();
    
    /**
     * Dada una urlBase de conexion a BD y un nombre de BD, añade el nombre de la BD a la url
     * @param URLBase URL de conexión sin nombre de BD
     * @param nombreBD Nombre de la BD
     * @return URL de conexión con el nombre de la BD
     */
    String especificaBD(String URLBase, String nombreBD);
    
    /**
     * Nested in an interface, so it is implicitly public and static. It is immutable because both
     * flags are fixed at construction. Each AdministradorBD turns it into its own collation name.
     * The MySQL one reads only the case flag, while the SQL Server one reads both.
     */
    static class Collation {
        /**
         * True gives a case-sensitive collation (cs or CS) and false gives a case-insensitive one
         * (ci or CI).
         */
        private final boolean distingueMayusculas;
        /**
         * Gives AS when true and AI when false for SQL Server. MySQL ignores this flag, so
         * latin1_spanish_ci is chosen whatever its value.
         */
        private final boolean distingueAcentos;
        
        public Collation(boolean distingueMayusculas, boolean distingueAcentos) {
            this.distingueMayusculas = distingueMayusculas;
            this.distingueAcentos = distingueAcentos;
        }

        public boolean isDistingueMayusculas() {
            return distingueMayusculas;
        }

        public boolean isDistingueAcentos() {
            return distingueAcentos;
        }
    }
}
