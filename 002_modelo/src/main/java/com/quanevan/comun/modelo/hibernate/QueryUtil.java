/*
 * Builds HQL query text for Hibernate. creaConsulta starts a "from entity alias" clause, appends
 * one left join fetch per requested property through joinPropiedad, and can add a single equality
 * filter with a positional parameter. Each joined path comes from aliasCombinado, and each join
 * alias is built as alias_propertyAlias. The asegura helpers add a property only when it is absent
 * from the array, so a path the caller already requested is not joined twice.
 */
package com.quanevan.comun.modelo.hibernate;

import com.quanevan.comun.modelo.ContenedorPropiedadEntidad;
import com.quanevan.comun.modelo.PropiedadEntidad;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Metodos utilitarios para las consultas con Hibernate.
 */
public class QueryUtil 
{
	public static ContenedorPropiedadEntidad[] aseguraPropiedadIncluida( ContenedorPropiedadEntidad propiedad, ContenedorPropiedadEntidad ... propiedades )
	{
		// ArrayUtils.contains is false for a null array, and ArrayUtils.add then returns a new
		// one-element array; otherwise add returns a new, longer array.
		if( !ArrayUtils.contains( propiedades, propiedad ) ) 
		{
			propiedades = (ContenedorPropiedadEntidad[]) ArrayUtils.add( propiedades, propiedad );
		}
		return propiedades;
	}

	/**
	 * Devuelve el hql inicial indicado el alias y la entidad.
	 */
	public static StringBuilder creaConsulta( CharSequence entidad, CharSequence alias, ContenedorPropiedadEntidad ... propiedadesRecuperadas)
	{
		return creaConsulta( entidad, alias, null, propiedadesRecuperadas );
	}

	public static StringBuilder creaConsulta( CharSequence entidad, CharSequence alias, String nombreFiltro, ContenedorPropiedadEntidad ... propiedadesRecuperadas )
	{
		StringBuilder hql = new StringBuilder( "from " + entidad + " " + alias );

		if( propiedadesRecuperadas != null ) {
			for( ContenedorPropiedadEntidad prop : propiedadesRecuperadas ) {
				hql.append( joinPropiedad( alias, prop, true ) );
			}
		}
		
		if( !StringUtils.isBlank( nombreFiltro ) ) {
			// With alias "p" and filter "id" this appends " where p.id = ?", so the caller must
			// bind exactly one positional parameter.
			hql.append( " where " ).append( alias).append( "." ).append( nombreFiltro ).append( " = ?" );
		}
		
		return hql;
	}

	public static StringBuilder joinPropiedad( CharSequence alias, ContenedorPropiedadEntidad prop, boolean fetch )
	{
		StringBuilder hql = new StringBuilder();
		PropiedadEntidad p = prop.getPropiedad();
		// With alias "c", property name "cliente" and property alias "cli", the result is " left
		// join fetch c.cliente c_cli".
		hql
			.append( " left join" ).append( fetch ? " fetch" : "" ).append( ' ' )
			.append( aliasCombinado( alias, p ) ).append( ' ' )
			.append( alias ).append( '_' ).append( p.getAlias() );
		return hql;
	}

	public static StringBuilder aliasCombinado( CharSequence alias,PropiedadEntidad p  )
	{
		return new StringBuilder(alias).append( '.' ).append( p.getNombre() );
	}

	public static void aseguraPropiedadRecuperada( StringBuilder hql, CharSequence alias, boolean fetch, ContenedorPropiedadEntidad propiedad, ContenedorPropiedadEntidad ... propiedadesRecuperadas )
	{
		// A null array means nothing was requested yet, so the join is always appended.
		if( propiedadesRecuperadas == null || !ArrayUtils.contains( propiedadesRecuperadas, propiedad ) ) 
		{
			hql.append( joinPropiedad( alias, propiedad, fetch ) );
		}
	}
}
