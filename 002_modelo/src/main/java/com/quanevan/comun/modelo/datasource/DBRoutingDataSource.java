/*
 * Routes each JDBC lookup to one of several pooled DataSources, one per connection record supplied
 * by a subclass. At startup, afterPropertiesSet asks the subclass for the records, builds one
 * DataSource per record through the configured factory, and registers them by id. On each lookup,
 * the subclass's active id picks the target. The factory must be set before startup, and
 * addDataSource can register more connections afterwards.
 */
package com.quanevan.comun.modelo.datasource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public abstract class DBRoutingDataSource extends AbstractDynamicRoutingDataSource  {

    private static final Logger log = Logger.getLogger(DBRoutingDataSource.class);
    /**
     * Read once when the class loads, so later changes to the log level do not affect these debug
     * messages.
     */
    private static final boolean IS_DEBUG_ENABLED = log.isDebugEnabled();
    
    protected DataSourceFactory factoriaConexion;
    
    protected abstract List<ConexionBD> recuperaConexiones();
    
    @Override
    protected Object determineCurrentLookupKey() {
        Object idConexion = getIdConexionActiva();
        if (idConexion == null) {
            if (IS_DEBUG_ENABLED)
                log.debug("No hay conexion activa: usando la conexion por defecto"); //$NON-NLS-1$
            // With Spring's default lenient fallback, this empty key matches no registered id
            // (unless one is literally empty), so the default DataSource is used.
            return ""; //$NON-NLS-1$
        }

        if (IS_DEBUG_ENABLED)
            log.debug("Se usa la conexión con id " + idConexion ); //$NON-NLS-1$
        return idConexion;
    }
 
    protected abstract Object getIdConexionActiva();
    
    public void afterPropertiesSet() {
        List<ConexionBD> conexiones = recuperaConexiones();
        Map<Object, DataSource> targetDataSources = new HashMap<Object, DataSource>();
        // With no connections, no default is set, so any lookup later fails in
        // AbstractRoutingDataSource.
        if(conexiones.isEmpty())
            log.warn("No se han encontrado conexiones");
        for (ConexionBD conexion : conexiones) {
            DataSource ds = createDataSource(conexion);
            if(IS_DEBUG_ENABLED)
                log.debug("DataSources[" + conexion.getId().toString() + "]=" + ds + " (" + conexion + ")");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
            targetDataSources.put(conexion.getId(), ds);
        }
        // Passing this map also lets the parent class keep it, so addDataSource can add to the
        // same map later.
        setTargetDataSources(targetDataSources);

        if (!targetDataSources.isEmpty()) {
            // HashMap iteration order is not insertion order, so the default is whichever entry
            // the map yields first, not necessarily the first record returned.
            DataSource defaultDS = targetDataSources.values().iterator().next();
            if(IS_DEBUG_ENABLED)
                log.debug("DataSource por defecto: " + defaultDS); //$NON-NLS-1$
            setDefaultTargetDataSource(defaultDS);
        }

        super.afterPropertiesSet();
    }
    
    public void addDataSource(ConexionBD conexion)
    {
        // The parent throws on a duplicate id, then re-resolves its targets without reloading
        // records, because it calls the base class's afterPropertiesSet rather than this one.
        super.addDataSource(conexion.getId(), createDataSource(conexion));
    }
    
    /**
     * Crea un DataSource para una conexión usando la fábrica configurada.
     * 
     * @param conexion
     *            Conexión para la que se crea el DataSource.
     * @return DataSource para la conexión.
     */
    protected DataSource createDataSource(ConexionBD conexion) {
        // The record's name is passed as the database user.
        return factoriaConexion.crea(conexion.getUrl(), conexion.getNombre(), conexion.getPassword() );
    }
    /**
     * @param factoriaConexion the factoriaConexion to set
     */
    public void setFactoriaConexion(DataSourceFactory factoriaConexion) {
        this.factoriaConexion = factoriaConexion;
    }
}
