/*
 * Logs the entry, exit and exceptions of intercepted calls at the inherited level, each behind its
 * own flag; by default only entry with arguments and exceptions with stack trace are written.
 * getInvocationDescription builds the text, optionally with class name and arguments, and
 * getReturnInvocationDescription adds the returned value.
 */
package com.quanevan.comun.aspecto;

import java.util.Arrays;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DebugInterceptor extends AbstractLog4jTraceInterceptor {

	
	private boolean logEnter = true;
	private boolean logExit = false;
	private boolean logExceptions = true;
	private boolean logClassName = false;
	private boolean logReturnValues = false;
	private boolean logExceptionStackTrace = true;
	
	
	public void setLogEnter(boolean logEnter) {
		this.logEnter = logEnter;
	}

	
	public void setLogExit(boolean logExit) {
		this.logExit = logExit;
	}

	
	public void setLogExceptions(boolean logExceptions) {
		this.logExceptions = logExceptions;
	}

	public void setLogExceptionStackTrace(boolean logExceptionStackTrace) {
		this.logExceptionStackTrace = logExceptionStackTrace;
	}

	public void setLogReturnValues(boolean logReturnValues) {
		this.logReturnValues = logReturnValues;
	}

	public void setLogClassName(boolean logClassName) {
		this.logClassName = logClassName;
	}

	@Override
	protected Object invokeUnderTrace(MethodInvocation invocation, Logger logger)
			throws Throwable {
		
		 // Built before proceeding even when logEnter is false, so arguments are formatted on
		 // every traced call.
		 StringBuilder longInvocationDescription = getInvocationDescription(invocation, true);
		 if (this.logEnter) {
			 logger.log(Level.toLevel(logLevel), "Entering " + longInvocationDescription);
		 }
		 try {
			 Object rval = invocation.proceed();
			 if (this.logExit) {
				 logger.log(Level.toLevel(logLevel), "Exiting " + getReturnInvocationDescription(invocation, rval));
			 }
			 return rval;
		 }
		 catch (Throwable ex) {
			 if (this.logExceptions) {
				 StringBuilder exceptionDescription = new StringBuilder("Exception thrown in ");
				 exceptionDescription.append(getInvocationDescription(invocation, false));
				 if (logExceptionStackTrace) {
					 logger.log(Level.toLevel(logLevel), exceptionDescription, ex);
				 }
				 else {
					 logger.log(Level.toLevel(logLevel), exceptionDescription.append(": ").append(ex));
				 }
			 }
			 throw ex;
		 }
		
	}
	
	  protected String getReturnInvocationDescription(MethodInvocation invocation, Object rval) {
		    Class<?> rtype = invocation.getMethod().getReturnType();
		    String extra = "";
		    // For void methods or with logReturnValues off, the result is just the name with empty
		    // parentheses, e.g. "save()".
		    if (this.logReturnValues && !"void".equals(rtype.getName())) {
		      extra = " returning ";
		      if (rtype.isArray()) {
		        // Primitive arrays cannot be cast to Object[], so ArrayUtils formats them; object
		        // arrays go through deepToString, which also expands nested arrays.
		        extra += rtype.getComponentType().isPrimitive() ? ArrayUtils.toString(rval, "null") : Arrays.deepToString((Object[]) rval);
		      }
		      else {
		        extra += rval;
		      }
		    }
		    return getInvocationDescription(invocation, false) + extra;
		}

		
		  protected StringBuilder getInvocationDescription(MethodInvocation invocation, boolean includeParameters) {
		    StringBuilder description = new StringBuilder();
		    if (this.logClassName) {
		      // Uses the runtime class of the target, which may be a proxy class.
		      description.append(invocation.getThis().getClass().getName()).append(".");
		    }
		    description.append(invocation.getMethod().getName()).append("(");
		    if (includeParameters) {
		    	// deepToString wraps the argument array in brackets, so a call foo(1, "a") reads
		    	// "foo([1, a])".
		    	String parametros = Arrays.deepToString(invocation.getArguments());
		    	description.append(parametros);

		    }
		    description.append(")");
		    return description;
		  }
	
}
