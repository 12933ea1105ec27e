/*
 * Wraps method calls in Log4j tracing: invoke picks a logger, checks that it is enabled for the
 * configured level, and only then hands the call to the subclass's invokeUnderTrace; otherwise the
 * call just proceeds. The logger is either one fixed instance or, when that field is null, one
 * looked up on each call from the target object's class.
 */
package com.quanevan.comun.aspecto;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.aop.support.AopUtils;

public abstract class AbstractLog4jTraceInterceptor implements
		MethodInterceptor {

	/**
	 * A null value here means a logger is looked up on each invocation from the target class.
	 */
	protected transient Logger defaultLogger = Logger
			.getLogger(getClass());	

	private boolean hideProxyClassNames = false;

	/**
	 * Kept as text and turned into a Level with Level.toLevel each time it is checked or used.
	 */
	protected String logLevel = Level.TRACE.toString();
	
	public void setLogLevel(String logLevel){
		this.logLevel= logLevel;
	}

	public void setUseDynamicLogger(boolean useDynamicLogger) {
		this.defaultLogger = (useDynamicLogger ? null : Logger
				.getLogger(getClass()));
	}


	public void setLoggerName(String loggerName) {
		this.defaultLogger = Logger.getLogger(loggerName);
	}


	public void setHideProxyClassNames(boolean hideProxyClassNames) {
		this.hideProxyClassNames = hideProxyClassNames;
	}


	public Object invoke(MethodInvocation invocation) throws Throwable {
		Logger logger = getLoggerForInvocation(invocation);
		if (isInterceptorEnabled(invocation, logger)) {
			return invokeUnderTrace(invocation, logger);
		} else {
			return invocation.proceed();
		}
	}


	protected Logger getLoggerForInvocation(MethodInvocation invocation) {
		if (defaultLogger != null) {
			return defaultLogger;
		} else {
			// With hideProxyClassNames set, the category is the class behind any AOP proxy instead
			// of the proxy's own class.
			Class<?> logCategoryClass = invocation.getThis().getClass();
			if (this.hideProxyClassNames) {
				logCategoryClass = AopUtils.getTargetClass(invocation.getThis());
			}
			return Logger.getLogger(logCategoryClass);
		}
	}


	protected boolean isInterceptorEnabled(MethodInvocation invocation, Logger logger) {
		return isLogEnabled(logger);
	}

	protected boolean isLogEnabled( Logger logger) {
		return logger.isEnabledFor(Level.toLevel(logLevel));
	}


	protected abstract Object invokeUnderTrace(MethodInvocation invocation,
			Logger logger) throws Throwable;
}
