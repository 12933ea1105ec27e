package com.quanevan.comun.modelo.datasource;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * {@link DataSource} que permite direccionar el acceso a
 * diferentes bases de datos en tiempo de ejecución dinámicamente. 
 * <p>
 * Al contrario que indica el nombre esta clase no implementa el metodo
 * determineCurrentLookupKey() de {@link AbstractRoutingDataSource} 
 */
public abstract class AbstractDynamicRoutingDataSource extends
        AbstractRoutingDataSource {

    /**
     * Holds the same map given to the superclass, so entries added later are seen when the targets
     * are resolved again.
     */
    private Map<Object, DataSource> targetDataSources;
    
    /**
     * Rejects a key that is already present instead of replacing its target. Requires
     * setTargetDataSources to have been called first.
     */
    public void addDataSource(Object lookupKey, DataSource dataSource) {
        if(this.targetDataSources.containsKey(lookupKey)) {
            throw new IllegalArgumentException("lookup key '" + lookupKey + "' already exists");
        }
        this.targetDataSources.put(lookupKey, dataSource);
        // Re-resolves the targets so the new entry takes effect. This calls the Spring version
        // directly, so a subclass override that reloads connections does not run.
        super.afterPropertiesSet();
    }
    
   @SuppressWarnings("unchecked")
   @Override
   public void setTargetDataSources(Map targetDataSources) {
       this.targetDataSources = targetDataSources;
       super.setTargetDataSources(targetDataSources);
   }
}
