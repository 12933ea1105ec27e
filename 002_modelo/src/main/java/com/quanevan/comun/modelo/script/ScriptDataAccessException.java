/*
 * Defines an unchecked Spring DataAccessException subtype, built from a message alone or with its
 * cause.
 */
package com.quanevan.comun.modelo.script;

import org.springframework.dao.DataAccessException;

public class ScriptDataAccessException extends DataAccessException {

	public ScriptDataAccessException(String msg) {
		super(msg);
	}

	public ScriptDataAccessException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
