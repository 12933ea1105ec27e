/*
 * A Spring bean scope that keeps nothing: each get asks the factory for a new object, removal and
 * contextual lookups return null, and destruction callbacks are only logged, never stored, so they
 * never run.
 */
package com.quanevan.comun.aspecto;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.Scope;

public class VolatilScope implements Scope {

	private static final Logger log = Logger.getLogger(VolatilScope.class);
	
	public Object get(String name, ObjectFactory<?> objectFactory) {
		
		return objectFactory.getObject();
	}

	public Object remove(String name) {
	
		return null;
	}

	public Object resolveContextualObject(String key) {
		
		return null;
	}

	public void registerDestructionCallback(String name, Runnable callback) {
		
		log.info(getClass().getSimpleName() + " does not support descruction callbacks. " +
				"Consider using a RequestScope in a Web environment.");
		
	}

	public String getConversationId() {
		
		return null;
	}


}
