/*
 * SMTP appender that caps mail per time window: every entry check counts toward the current cycle,
 * the count restarts once the cycle length has passed, and sending stops after the limit until
 * then.
 */
package com.quanevan.comun.log;

import org.apache.log4j.net.SMTPAppender;

public class LimitedSMTPAppender extends SMTPAppender{


	private int visitasEnCicloActual;
	private long ultimoInicioDeCiclo;
	private int limite = 10;
	private long duracionCiclo = 300000;
	
	@Override
	protected boolean checkEntryConditions() {
		long ahora = System.currentTimeMillis();
			if((ahora - ultimoInicioDeCiclo)> duracionCiclo){
			ultimoInicioDeCiclo = ahora;
			visitasEnCicloActual = 0;
		}
		visitasEnCicloActual ++;
			
		// With the defaults, the 11th check within 300000 ms returns false.
		return super.checkEntryConditions() && (visitasEnCicloActual<= limite);
	}
	
	public void setLimit(int limit){
		limite = limit;
	}
	
	public void setCycleSeconds(int cycleSeconds){
		this.duracionCiclo = cycleSeconds * 1000;
	}

}
