/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.quanevan.comun.modelo.hibernate;

public class RevengStrategyMantenerNombresColumnas 
{

}
