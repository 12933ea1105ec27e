/*
 * Sends four ERROR events through a LimitedSMTPAppender that points at an in-memory GreenMail SMTP
 * server, and checks that only the configured number of mails arrives within one cycle. The server
 * is started before each test and stopped after it, so mails never carry over between tests.
 */
package com.quanevan.comun.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LimitedSMTPAppenderTest {

    private final GreenMail servidor = new GreenMail(ServerSetupTest.SMTP);

    @Before
    public void arranca() {
        servidor.start();
    }

    @After
    public void para() {
        servidor.stop();
    }

    @Test
    public void limitaLosCorreosPorCiclo() throws Exception {
        LimitedSMTPAppender appender = new LimitedSMTPAppender();
        appender.setSMTPHost("localhost");
        appender.setSMTPPort(ServerSetupTest.SMTP.getPort());
        appender.setFrom("app@localhost");
        appender.setTo("alertas@localhost");
        appender.setSubject("Error");
        // A buffer of one event makes each error trigger its own mail, so without the limit four
        // errors would give four mails.
        appender.setBufferSize(1);
        appender.setLayout(new SimpleLayout());
        appender.setLimit(2);
        // An hour-long cycle keeps all four events inside the same cycle, so the limit is never
        // reset during the test.
        appender.setCycleSeconds(3600);
        appender.activateOptions();
        Logger logger = Logger.getLogger("prueba.correo");
        // Turning additivity off keeps the events away from any appenders on the root logger.
        logger.setAdditivity(false);
        logger.addAppender(appender);

        logger.error("primero");
        logger.error("segundo");
        logger.error("tercero");
        logger.error("cuarto");

        // With a limit of 2, only the first two mails are sent, and SimpleLayout renders the first
        // as "ERROR - primero".
        assertEquals(2, servidor.getReceivedMessages().length);
        assertTrue(GreenMailUtil.getBody(servidor.getReceivedMessages()[0]).contains("ERROR - primero"));
    }
}
