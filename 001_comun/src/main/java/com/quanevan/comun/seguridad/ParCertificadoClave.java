/*
 * Holds a certificate and a key, set only in the constructor and read through two getters; neither
 * value is checked for null.
 */
package com.quanevan.comun.seguridad;

import java.security.Key;
import java.security.cert.Certificate;

public class ParCertificadoClave {

    private Certificate certificado = null;
    private Key clavePrivada = null;
    
    public ParCertificadoClave (Certificate certificado, Key clavePrivada)
    {
        this.certificado   = certificado;
        this.clavePrivada   = clavePrivada;
    }
    
    public Certificate getCertificado ()
    {
        return this.certificado;
    }
    
    
    public Key getClavePrivada ()
    {
        return this.clavePrivada;
    }
}
