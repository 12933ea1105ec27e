/*
 * Describes one property of an entity type (its name, value class and owning entity class) and
 * builds two things on it: in-memory access that reads, writes, projects and indexes values across
 * entities, and query restrictions handed to RestriccionesPropiedad and DaoGenericoImpl. Simple
 * properties leave their path empty and rely on a subclass for get and set. join and joinCol chain
 * a property with another one into a nested property whose path lists the simple steps, and the
 * base get and set walk that path. Nested properties are cached per owning instance by dotted
 * path, and the static copia and blancosANull helpers apply a list of properties to whole objects.
 */
package com.quanevan.comun.modelo.dao.dsl;

import com.quanevan.comun.util.BeanUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Propiedad de una entidad para la construcción de restricciones 
 * en el DSL de la aplicación.
 *
 */
public abstract class Propiedad<ENTIDAD, TIPODATO> {
    /**
     * Property name; toString returns it, so it becomes each segment of the dotted strings built
     * by pathJoin.
     */
    private final String nombre;
    /**
     * Class of the value; setInterno instantiates it for a missing intermediate step, and the
     * static copia and blancosANull helpers test it to choose collection or String handling.
     */
    private final Class<TIPODATO> tipo;
    /**
     * Class of the owning entity; for a nested property it is the outer step's entity, and the
     * static copia overloads instantiate the first property's entity class to build a destination.
     */
    private final Class<ENTIDAD> entidad;

    /**
     * The same property seen from a subclass E of the entity. Its own path stays empty, so get, set
     * and setCreandoIntermedios are overridden to delegate to the wrapped property, which walks its
     * own path if nested.
     */
    public class PropiedadCast<E extends ENTIDAD> extends Propiedad<E, TIPODATO> {

        /**
         * Every read and write goes to this property, so a nested one still walks its full path
         * when seen through the subclass type.
         */
        private final Propiedad<ENTIDAD, TIPODATO> propiedadSuper;

        /**
         * Private; in this file only cast calls it, passing the wrapped property's own name and
         * value class with the subclass as the entity.
         */
        private PropiedadCast(String nombre, Class<TIPODATO> tipo, Class<E> entidad, Propiedad<ENTIDAD, TIPODATO> propiedadSuper) {
            super(nombre, tipo, entidad);
            this.propiedadSuper = propiedadSuper;
        }

        @Override
        public TIPODATO get(E entidad) {
            return propiedadSuper.get(entidad);
        }
        
        @Override
        public void set(E entidad, TIPODATO valor) {
            propiedadSuper.set(entidad, valor);
        }

        @Override
        public void setCreandoIntermedios(E entidad, TIPODATO valor) {
            propiedadSuper.setCreandoIntermedios(entidad, valor);
        }
    }
    
    /**
     * Flattened chain of simple steps from the root entity to the final value; it is empty for a
     * simple property, and that emptiness is the test get, set and setCreandoIntermedios use to
     * decide whether to walk it or defer to the subclass.
     */
    private final List<Propiedad<Object, Object>> path = new ArrayList<Propiedad<Object, Object>>();
    /**
     * Dotted path without its last step, for example cliente.direccion for
     * cliente.direccion.calle; only the nested constructor sets it, so it stays null for simple
     * properties.
     */
    private String asociacion = null;
    /**
     * Full dotted path of a nested property; null for a simple one because only the nested
     * constructor assigns it.
     */
    private String pathString;

    public Propiedad(String nombre, Class<TIPODATO> tipo, Class<ENTIDAD> entidad) {
        this.nombre = nombre;
        this.tipo = tipo;
        this.entidad = entidad;
    }

    /**
     * Builds propiedad followed by anidada, taking the name and value class from the inner step
     * and the entity from the outer one. Example: joining cliente with direccion gives path
     * [cliente, direccion], asociacion cliente and pathString cliente.direccion; joining that
     * result with calle gives path [cliente, direccion, calle] and asociacion cliente.direccion.
     */
    protected <U> Propiedad(Propiedad<ENTIDAD, U> propiedad, Propiedad<U, TIPODATO> anidada) {
        this(anidada.getNombre(), anidada.getTipo(), propiedad.getEntidad());
        // The path must be filled before asociacion is computed, because pathJoin with false trims
        // by this.path's size rather than by the size of the list it is given.
        path.addAll(combinaPath(propiedad, anidada));
        asociacion = pathJoin(false, propiedad, anidada);        
        pathString = pathJoin(true, propiedad, anidada);        
    }

    /**
     * Concatenates the step lists of both properties. A simple property counts as one step, and a
     * nested one contributes its already flattened steps rather than itself, so get can call each
     * element's own get in turn. Example: [cliente, direccion] plus calle gives [cliente,
     * direccion, calle].
     */
    private <U> List<Propiedad<Object, Object>> combinaPath(Propiedad<?,?> propiedad1, Propiedad<?,?> propiedad2) {
        List<Propiedad<Object, Object>> pathUnido = new ArrayList<Propiedad<Object, Object>>();

        if(propiedad1.path.isEmpty()) {
            pathUnido.add((Propiedad<Object, Object>)propiedad1);
        } else {
            pathUnido.addAll(propiedad1.path);
        }
        
        if(propiedad2.path.isEmpty()) {
            pathUnido.add((Propiedad<Object, Object>)propiedad2);
        } else {
            pathUnido.addAll(propiedad2.path);
        }

        return pathUnido;
    }
    
    /**
     * Joins the step names with dots through each step's toString, which is its name. With
     * incluirUltimaPropiedad false it cuts the list at this.path.size() - 1, so it yields the
     * prefix only when this.path already holds the combined list, as in the nested constructor.
     */
    private String pathJoin(boolean incluirUltimaPropiedad, List<Propiedad<Object, Object>> pathCombinado) {
        List<Propiedad<Object, Object>> subPath = (incluirUltimaPropiedad) ?
            pathCombinado : pathCombinado.subList(0, path.size() - 1);

        return StringUtils.join(subPath, ".");
    }
    
    /**
     * Combines the two properties and then joins them; join and joinCol call it with true to build
     * their cache key.
     */
    private String pathJoin(boolean incluirUltimaPropiedad, Propiedad<?,?> propiedad1, Propiedad<?,?> propiedad2) {
        return pathJoin(incluirUltimaPropiedad, combinaPath(propiedad1, propiedad2));
    }

    public String getAsociacion() {
        return asociacion;
    }
    
    /**
     * Returns the field itself, so any change made to the returned list alters how get and set
     * walk this property.
     */
    public List<Propiedad<Object, Object>> getPath() {
        return path;
    }

    public String getPathString() {
        return pathString;
    }

    public String getNombre() {
        return nombre;
    }
    
    public Class<TIPODATO> getTipo() {
        return tipo;
    }

    public Class<ENTIDAD> getEntidad() {
        return entidad;
    }

    @Override
    public String toString() {
        return nombre;
    }
    
    /**
     * The base version serves only nested properties; on a simple property it throws unless a
     * subclass overrides it. It feeds each step's value into the next step and stops at the first
     * null, so a missing intermediate yields null instead of failing. Example: for
     * cliente.direccion.calle on an entity with no cliente, the loop stops after the first step
     * and returns null.
     */
    public TIPODATO get(ENTIDAD entidad) {
        if(path.isEmpty()) {
            throw new RuntimeException("La propiedad no es anidada: la subclase debe implementar este método");
        } 
        
        Object valor = entidad;

        for(Propiedad<Object, Object> propiedad : path) {
            valor = propiedad.get(valor);

            if(valor == null) {
                break;
            }
        }

        // Unchecked cast; the last step's value class is the one taken from the inner property
        // when this property was built.
        return (TIPODATO)valor;
    }

    /**
     * For a nested property it writes only if every intermediate object already exists, and
     * otherwise returns without changing anything. On a simple property setInterno throws, so a
     * subclass has to override this method.
     */
    public void set(ENTIDAD entidad, TIPODATO valor) {
        setInterno(entidad, valor, false);
    }
    
    /**
     * Like set, but for a nested property it first creates any missing intermediate objects; for a
     * simple property it is plain set, supplied by the subclass.
     */
    public void setCreandoIntermedios(ENTIDAD entidad, TIPODATO valor) {
        if(path.isEmpty()) {
            this.set(entidad, valor);
        } else {
            setInterno(entidad, valor, true);
        }
    }
    
    /**
     * Shared write path for set and setCreandoIntermedios. It throws for a simple property and
     * does nothing when the root entity is null.
     */
    private void setInterno(ENTIDAD entidad, TIPODATO valor, boolean crearIntermedios) {
        if(path.isEmpty()) {
            throw new RuntimeException("La propiedad no es anidada: la subclase debe implementar este método");
        } 
        
        Object e = entidad;    
        if(e == null) {
            return;
        }

        // Recorre el path de la propiedad hasta el penúltimo elemento 
        for(int i = 0; i < path.size() - 1; i++) {
            Propiedad<Object, Object> propiedad = path.get(i);
            Object valorAnidado = propiedad.get(e);

            // When an intermediate is missing, a plain set stops here without writing. When
            // creating, a new instance of that step's value class is made with
            // BeanUtils.nuevaInstanciaClase and attached to its parent before the walk goes down
            // into it. Example: on cliente.direccion.calle with a cliente but no direccion, set
            // does nothing, while setCreandoIntermedios creates a direccion, stores it on cliente
            // and then sets calle.
            if(valorAnidado == null) {
                if(!crearIntermedios) {
                    return;
                }

                valorAnidado = BeanUtils.nuevaInstanciaClase(propiedad.getTipo());
                propiedad.set(e, valorAnidado);
            }

            e = valorAnidado;
        }

        // Establece el valor en la última propiedad del path:
        path.get(path.size()-1).set(e, valor);
    }

    /**
     * Nested properties built from this one by join and joinCol, keyed by full dotted path. Each
     * Propiedad has its own map, so joining the same path on two instances gives two objects. The
     * key holds only the path and not the overload, so all join and joinCol overloads on an
     * instance share the entry for a given path.
     */
    private final Map<String, Propiedad<?, ?>> cacheAnidadas = new HashMap<String, Propiedad<?, ?>>();

    /**
     * These inner classes only expose the protected nested constructor for each value kind. The
     * typed ones extend the matching subclass, so a join result has the same kind as the inner
     * property passed in.
     */
    private class PropiedadAnidada<T> extends Propiedad<ENTIDAD, T> {
        public <U> PropiedadAnidada(Propiedad<ENTIDAD, U> propiedad, Propiedad<U, T> anidada) {
            super(propiedad, anidada);
        }
    }

    private class PropiedadAnidadaString extends PropiedadString<ENTIDAD> {
        public <U> PropiedadAnidadaString(Propiedad<ENTIDAD, U> propiedad, PropiedadString<U> anidada) {
            super(propiedad, anidada);
        }
    }

    private class PropiedadAnidadaInteger extends PropiedadInteger<ENTIDAD> {
        public <U> PropiedadAnidadaInteger(Propiedad<ENTIDAD, U> propiedad, PropiedadInteger<U> anidada) {
            super(propiedad, anidada);
        }
    }

    private class PropiedadAnidadaLong extends PropiedadLong<ENTIDAD> {
        public <U> PropiedadAnidadaLong(Propiedad<ENTIDAD, U> propiedad, PropiedadLong<U> anidada) {
            super(propiedad, anidada);
        }
    }

    private class PropiedadAnidadaFloat extends PropiedadFloat<ENTIDAD> {
        public <U> PropiedadAnidadaFloat(Propiedad<ENTIDAD, U> propiedad, PropiedadFloat<U> anidada) {
            super(propiedad, anidada);
        }
    }

    private class PropiedadAnidadaDouble extends PropiedadDouble<ENTIDAD> {
        public <U> PropiedadAnidadaDouble(Propiedad<ENTIDAD, U> propiedad, PropiedadDouble<U> anidada) {
            super(propiedad, anidada);
        }
    }

    private class PropiedadAnidadaComparable<T extends Comparable<? super T>> extends PropiedadComparable<ENTIDAD, T> {
        public <U> PropiedadAnidadaComparable(Propiedad<ENTIDAD, U> propiedad, PropiedadComparable<U, T> anidada) {
            super(propiedad, anidada);
        }
    }

    /**
     * This second set of typed classes serves join, whose argument's entity must be TIPODATO; the
     * set above serves joinCol.
     */
    private class PropiedadStringAnidada extends PropiedadString<ENTIDAD> {
        public <U> PropiedadStringAnidada(Propiedad<ENTIDAD, U> propiedad, PropiedadString<U> anidada) {
            super(propiedad, anidada);
        }
    }

    private class PropiedadIntegerAnidada extends PropiedadInteger<ENTIDAD> {
        public <U> PropiedadIntegerAnidada(Propiedad<ENTIDAD, U> propiedad, PropiedadInteger<U> anidada) {
            super(propiedad, anidada);
        }
    }

    private class PropiedadLongAnidada extends PropiedadLong<ENTIDAD> {
        public <U> PropiedadLongAnidada(Propiedad<ENTIDAD, U> propiedad, PropiedadLong<U> anidada) {
            super(propiedad, anidada);
        }
    }

    private class PropiedadFloatAnidada extends PropiedadFloat<ENTIDAD> {
        public <U> PropiedadFloatAnidada(Propiedad<ENTIDAD, U> propiedad, PropiedadFloat<U> anidada) {
            super(propiedad, anidada);
        }
    }

    private class PropiedadDoubleAnidada extends PropiedadDouble<ENTIDAD> {
        public <U> PropiedadDoubleAnidada(Propiedad<ENTIDAD, U> propiedad, PropiedadDouble<U> anidada) {
            super(propiedad, anidada);
        }
    }

    private class PropiedadComparableAnidada<T extends Comparable<? super T>> extends PropiedadComparable<ENTIDAD, T> {
        public <U> PropiedadComparableAnidada(Propiedad<ENTIDAD, U> propiedad, PropiedadComparable<U, T> anidada) {
            super(propiedad, anidada);
        }
    }
    
    /**
     * Accepts an inner property whose entity V is not tied to TIPODATO; the raw cast of this skips
     * the generic check that join enforces, so nothing at compile time ensures this property's
     * value carries the inner property. The first call for a path builds and stores the nested
     * property, and later calls with the same path return that cached object.
     */
    public <U,V> Propiedad<ENTIDAD, U> joinCol(Propiedad<V,U> asociacion) {
        String pathAsociacion = pathJoin(true, this, asociacion);

        if(!cacheAnidadas.containsKey(pathAsociacion)) {
            cacheAnidadas.put(pathAsociacion, new PropiedadAnidada<U>((Propiedad) this, asociacion));
        }

        return (Propiedad<ENTIDAD, U>)cacheAnidadas.get(pathAsociacion);        
    }

    /**
     * The typed joinCol overloads repeat the same caching, and the argument's static type chooses
     * the class of the result.
     */
    public <V> PropiedadInteger<ENTIDAD> joinCol(PropiedadInteger<V> asociacion) {
        String pathAsociacion = pathJoin(true, this, asociacion);

        if(!cacheAnidadas.containsKey(pathAsociacion)) {
            cacheAnidadas.put(pathAsociacion, new PropiedadAnidadaInteger((Propiedad) this, asociacion));
        }

        return (PropiedadInteger<ENTIDAD>)cacheAnidadas.get(pathAsociacion);        
    }

    public <V> PropiedadLong<ENTIDAD> joinCol(PropiedadLong<V> asociacion) {
        String pathAsociacion = pathJoin(true, this, asociacion);

        if(!cacheAnidadas.containsKey(pathAsociacion)) {
            cacheAnidadas.put(pathAsociacion, new PropiedadAnidadaLong((Propiedad) this, asociacion));
        }

        return (PropiedadLong<ENTIDAD>)cacheAnidadas.get(pathAsociacion);        
    }

    public <V> PropiedadDouble<ENTIDAD> joinCol(PropiedadDouble<V> asociacion) {
        String pathAsociacion = pathJoin(true, this, asociacion);

        if(!cacheAnidadas.containsKey(pathAsociacion)) {
            cacheAnidadas.put(pathAsociacion, new PropiedadAnidadaDouble((Propiedad) this, asociacion));
        }

        return (PropiedadDouble<ENTIDAD>)cacheAnidadas.get(pathAsociacion);        
    }

    public <V> PropiedadFloat<ENTIDAD> joinCol(PropiedadFloat<V> asociacion) {
        String pathAsociacion = pathJoin(true, this, asociacion);

        if(!cacheAnidadas.containsKey(pathAsociacion)) {
            cacheAnidadas.put(pathAsociacion, new PropiedadAnidadaFloat((Propiedad) this, asociacion));
        }

        return (PropiedadFloat<ENTIDAD>)cacheAnidadas.get(pathAsociacion);        
    }

    public <V> PropiedadString<ENTIDAD> joinCol(PropiedadString<V> asociacion) {
        String pathAsociacion = pathJoin(true, this, asociacion);

        if(!cacheAnidadas.containsKey(pathAsociacion)) {
            cacheAnidadas.put(pathAsociacion, new PropiedadAnidadaString((Propiedad) this, asociacion));
        }

        return (PropiedadString<ENTIDAD>)cacheAnidadas.get(pathAsociacion);        
    }

    public <V, T extends Comparable<? super T>> PropiedadComparable<ENTIDAD, T> joinCol(PropiedadComparable<V, T> asociacion) {
        String pathAsociacion = pathJoin(true, this, asociacion);

        if(!cacheAnidadas.containsKey(pathAsociacion)) {
            cacheAnidadas.put(pathAsociacion, new PropiedadAnidadaComparable<T>((Propiedad) this, asociacion));
        }

        return (PropiedadComparable<ENTIDAD, T>)cacheAnidadas.get(pathAsociacion);        
    }

    
    /**
     * Type-checked join, where the inner property's entity must be this property's value type.
     * Example: on pedido's cliente, joining cliente's nombre returns pedido's cliente.nombre,
     * cached under that string.
     */
    public <U> Propiedad<ENTIDAD, U> join(Propiedad<TIPODATO, U> asociacion) {
        String pathAsociacion = pathJoin(true, this, asociacion);

        if(!cacheAnidadas.containsKey(pathAsociacion)) {
            cacheAnidadas.put(pathAsociacion, new PropiedadAnidada<U>(this, asociacion));
        }

        return (Propiedad<ENTIDAD, U>)cacheAnidadas.get(pathAsociacion);        
    }

    /**
     * The typed join overloads choose the result class from the argument's static type. Because
     * they share the cache, the first overload used for a path decides which object is stored for
     * it, and later calls cast that object to their own return type.
     */
    public PropiedadString<ENTIDAD> join(PropiedadString<TIPODATO> asociacion) {
        String pathAsociacion = pathJoin(true, this, asociacion);

        if(!cacheAnidadas.containsKey(pathAsociacion)) {
            cacheAnidadas.put(pathAsociacion, new PropiedadStringAnidada(this, asociacion));
        }

        return (PropiedadString<ENTIDAD>)cacheAnidadas.get(pathAsociacion);        
    }

    public PropiedadInteger<ENTIDAD> join(PropiedadInteger<TIPODATO> asociacion) {
        String pathAsociacion = pathJoin(true, this, asociacion);

        if(!cacheAnidadas.containsKey(pathAsociacion)) {
            cacheAnidadas.put(pathAsociacion, new PropiedadIntegerAnidada(this, asociacion));
        }

        return (PropiedadInteger<ENTIDAD>)cacheAnidadas.get(pathAsociacion);        
    }

    public PropiedadLong<ENTIDAD> join(PropiedadLong<TIPODATO> asociacion) {
        String pathAsociacion = pathJoin(true, this, asociacion);

        if(!cacheAnidadas.containsKey(pathAsociacion)) {
            cacheAnidadas.put(pathAsociacion, new PropiedadLongAnidada(this, asociacion));
        }

        return (PropiedadLong<ENTIDAD>)cacheAnidadas.get(pathAsociacion);        
    }

    public PropiedadFloat<ENTIDAD> join(PropiedadFloat<TIPODATO> asociacion) {
        String pathAsociacion = pathJoin(true, this, asociacion);

        if(!cacheAnidadas.containsKey(pathAsociacion)) {
            cacheAnidadas.put(pathAsociacion, new PropiedadFloatAnidada(this, asociacion));
        }

        return (PropiedadFloat<ENTIDAD>)cacheAnidadas.get(pathAsociacion);        
    }

    public PropiedadDouble<ENTIDAD> join(PropiedadDouble<TIPODATO> asociacion) {
        String pathAsociacion = pathJoin(true, this, asociacion);

        if(!cacheAnidadas.containsKey(pathAsociacion)) {
            cacheAnidadas.put(pathAsociacion, new PropiedadDoubleAnidada(this, asociacion));
        }

        return (PropiedadDouble<ENTIDAD>)cacheAnidadas.get(pathAsociacion);        
    }

    public <T extends Comparable<? super T>> PropiedadComparable<ENTIDAD, T> join(PropiedadComparable<TIPODATO, T> asociacion) {
        String pathAsociacion = pathJoin(true, this, asociacion);

        if(!cacheAnidadas.containsKey(pathAsociacion)) {
            cacheAnidadas.put(pathAsociacion, new PropiedadComparableAnidada<T>(this, asociacion));
        }

        return (PropiedadComparable<ENTIDAD, T>)cacheAnidadas.get(pathAsociacion);        
    }
    

    // Adapta la propiedad a una subclase de la entidad.
    public <E extends ENTIDAD> Propiedad<E, TIPODATO> cast(Class<E> clase) {
        // The wrapper's path, asociacion and pathString stay empty or null even when this property
        // is nested, while its reads and writes still follow this property's steps.
        return new PropiedadCast<E>(nombre, tipo, clase, this);
    }
    
    /**
     * Pairs this property with a restriction built on another entity inside
     * DaoGenericoImpl.RestriccionesJoin, typed on this property's entity.
     */
    public DaoGenericoImpl.RestriccionesEntidad<ENTIDAD> restriccion(DaoGenericoImpl.RestriccionesEntidad<?> restriccion) {
        return new DaoGenericoImpl.RestriccionesJoin<ENTIDAD>(this, restriccion);
    }
    
    /**
     * Each restriction shortcut creates a new RestriccionesPropiedad bound to this property,
     * applies one operation to it and returns that builder.
     */
    public RestriccionesPropiedad<ENTIDAD, TIPODATO> in(Collection<TIPODATO> valores) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).in(valores);
    }    

    /**
     * tamañoDivision is passed to RestriccionesPropiedad.in unchanged.
     */
    public RestriccionesPropiedad<ENTIDAD, TIPODATO> in(int tamañoDivision, Collection<TIPODATO> valores) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).in(tamañoDivision, valores);
    }        

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> inAsociado(Collection<TIPODATO> valores) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).inAsociado(valores);
    }        

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> inAsociado(int tamañoDivision, Collection<TIPODATO> valores) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).inAsociado(tamañoDivision, valores);
    }        

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> notIn(Collection<TIPODATO> valores) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).notIn(valores);
    }        
    
    /**
     * The varargs forms wrap their arguments with Arrays.asList, a fixed-size list backed by the
     * array, before calling the collection forms.
     */
    public RestriccionesPropiedad<ENTIDAD, TIPODATO> notIn(TIPODATO... valores) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).notIn(Arrays.asList(valores));
    }        

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> in(TIPODATO... valores) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).in(Arrays.asList(valores));
    }        

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> inAsociado(TIPODATO... valores) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).inAsociado(Arrays.asList(valores));
    }        

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> notEq(TIPODATO valor) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).notEq(valor);
    }

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> notEqAsociado(TIPODATO valor) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).notEqAsociado(valor);
    }

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> isNull() {
        // The cast to TIPODATO picks the eq(TIPODATO) overload; a bare null literal would match several.
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).eq((TIPODATO)null);
    }

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> isNullAsociado() {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).eqAsociado((TIPODATO)null);
    }

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> isNotNull() {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).notEq((TIPODATO)null);
    }

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> isNotNullAsociado() {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).notEqAsociado((TIPODATO)null);
    }
    
    public RestriccionesPropiedad<ENTIDAD, TIPODATO> eq(TIPODATO valor) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).eq(valor);
    }

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> eq(Propiedad<ENTIDAD, ?> otraPropiedad) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).eq(otraPropiedad);
    }

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> eqAsociado(TIPODATO valor) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).eqAsociado(valor);
    }

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> notEq(Propiedad<ENTIDAD, ?> otraPropiedad) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).notEq(otraPropiedad);
    }

    /**
     * The subquery forms are declared with the wider DaoGenericoImpl.RestriccionesEntidad return
     * type rather than RestriccionesPropiedad.
     */
    public DaoGenericoImpl.RestriccionesEntidad<ENTIDAD> eq(SubconsultaUnica<TIPODATO> subconsulta) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).eq(subconsulta);
    }

    public DaoGenericoImpl.RestriccionesEntidad<ENTIDAD> notEq(SubconsultaUnica<TIPODATO> subconsulta) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).notEq(subconsulta);
    }

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> in(SubconsultaLista<TIPODATO> subconsulta) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).in(subconsulta);
    }

    public RestriccionesPropiedad<ENTIDAD, TIPODATO> notIn(SubconsultaLista<TIPODATO> subconsulta) {
        return new RestriccionesPropiedad<ENTIDAD, TIPODATO>(this).notIn(subconsulta);
    }

    /**
     * Returns valorPorDefecto whenever get yields null, which for a nested property also covers a
     * missing intermediate. When the value is present get runs twice, so a nested path is walked
     * twice.
     */
    public TIPODATO get(ENTIDAD entidad, TIPODATO valorPorDefecto) {
        if(get(entidad) == null) {
            return valorPorDefecto;
        } else {
            return get(entidad);
        }
    }
    
    /**
     * Copia el valor de una entidad a otra.
     */
    public void copia(ENTIDAD origen, ENTIDAD destino) {
        set(destino, get(origen));
    }

    /**
     * Proyecta una colección de entidades sobre esta propiedad.
     * Útil tambié para proyectar colecciones de plantillas o cualquier otro 
     * objeto que tenga esta propiedad.
     * @param entidades
     * @return 
     */
    public List<TIPODATO> proyecta(Collection<ENTIDAD> entidades) {
        // Keeps duplicate values and null entities, in the collection's iteration order.
        return proyecta(entidades, false, false);
    }

    /**
     * Proyecta una colección de entidades sobre esta propiedad
     * @param entidades La colección de entidades
     * @param eliminarDuplicados Si se eliminan los duplicados (utiliza LinkedHashSet para la copia)
     * @return 
     */
    public List<TIPODATO> proyecta(Collection<ENTIDAD> entidades, boolean eliminarDuplicados) {
        return proyecta(entidades, eliminarDuplicados, false);
    }
    
    /**
     * Proyecta una colección de entidades sobre esta propiedad
     * @param entidades La colección de entidades     
     * @param eliminarDuplicados Si se eliminan los duplicados (utiliza LinkedHashSet para la copia)
     * @param eliminarNulos Si se omiten las entidades nulas
     * @return 
     */
    public List<TIPODATO> proyecta(Collection<ENTIDAD> entidades, boolean eliminarDuplicados, boolean eliminarNulos) {
        // With duplicates removed, a LinkedHashSet drops repeated values but keeps first-seen
        // order and is copied to an ArrayList at the end; otherwise the ArrayList is returned as
        // it is. Example: values a, b, a, null with duplicates removed give [a, b, null].
        Collection<TIPODATO> lista = (eliminarDuplicados) ? new LinkedHashSet<TIPODATO>() : new ArrayList<TIPODATO>();
        
        // A null collection gives an empty list.
        if(entidades != null) {
            for(ENTIDAD e : entidades) {
                // Only null entities are skipped; a null value read from a non-null entity is
                // still added.
                if(eliminarNulos && e == null) {
                    continue;
                }
                    
                lista.add(get(e));
            }
        }
        
        return (eliminarDuplicados) ? new ArrayList<TIPODATO>(lista) : (List<TIPODATO>)lista;
    }
    
    /**
     * Keys each entity by its value in a HashMap. When two entities share a value, the later one
     * in iteration order replaces the earlier one, and a null value becomes the null key. A null
     * collection gives an empty map.
     */
    public Map<TIPODATO, ENTIDAD> indexa(Collection<ENTIDAD> entidades) {
        Map<TIPODATO, ENTIDAD> mapa = new HashMap<TIPODATO, ENTIDAD>();
        
        if(entidades != null) {
            for(ENTIDAD e : entidades) {
                mapa.put(get(e), e);
            }
        }
        
        return mapa;
    }
    
    /**
     * Groups entities by value, keeping each group in iteration order; entities whose value is
     * null form their own group under the null key.
     */
    public Map<TIPODATO, List<ENTIDAD>> indexaMultiple(Collection<ENTIDAD> entidades) {
        Map<TIPODATO, List<ENTIDAD>> mapa = new HashMap<TIPODATO, List<ENTIDAD>>();
        
        if(entidades != null) {
            for(ENTIDAD e : entidades) {
                TIPODATO indice = get(e);
                
                if(!mapa.containsKey(indice)) {
                    mapa.put(indice, new ArrayList<ENTIDAD>());
                }
                
                mapa.get(indice).add(e);
            }
        }
        
        return mapa;
    }
    
    /**
     * Indexa los valores de una propiedad de las entidades según los valores
     * de otra propiedad de las mismas entidades.
     * @param <V>
     * @param entidades
     * @param propiedadValor 
     */
    public <V> Map<TIPODATO, V> indexa(Collection<ENTIDAD> entidades, Propiedad<ENTIDAD, V> propiedadValor) {
        // Unlike the other index methods this one does not check for null, so entidades must not
        // be null. When keys repeat, the map keeps the value read from the last entity.
        Map<TIPODATO, V> mapa = new HashMap<TIPODATO, V>();
        
        for(ENTIDAD entidad : entidades) {
            mapa.put(get(entidad), propiedadValor.get(entidad));
        }
        
        return mapa;
    }

    /**
     * Builds the destination through newInstance on the first property's entity class. The list
     * must therefore be non-empty, and that class needs an accessible no-argument constructor; any
     * failure is rethrown wrapped in a RuntimeException.
     */
    @SuppressWarnings("unchecked")
    public static <E> E copia(E origen, boolean copiaContenidoColecciones, List<? extends Propiedad<E,?>> propiedades) {
        // Obtiene el destino de copia a partir de la primera de las propiedades: 
        // se asume que todas las propiedades son de la misma entidad:
        E destino;
        try {
            destino = propiedades.get(0).getEntidad().newInstance();
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
        
        return copia(origen, destino, copiaContenidoColecciones, propiedades);
    }
    
    /**
     * Copies each listed property in order. With copiaContenidoColecciones set, a property whose
     * value class is a Collection keeps the destination's own collection object, which is emptied
     * and refilled with the origin's elements, so both collections must already exist. Every other
     * property copies its value through copia, which for a nested property writes only into
     * intermediates that already exist.
     */
    @SuppressWarnings("unchecked")
    public static <E> E copia(E origen, E destino, boolean copiaContenidoColecciones, List<? extends Propiedad<E,?>> propiedades) {
        for(Propiedad<E, ?> propiedad : propiedades) {
            if(copiaContenidoColecciones && Collection.class.isAssignableFrom(propiedad.getTipo())) {
                Collection valorDestino = (Collection)propiedad.get(destino);
                Collection valorOrigen = (Collection)propiedad.get(origen);
                
                valorDestino.clear();
                valorDestino.addAll(valorOrigen);
            } else {
                propiedad.copia(origen, destino);
            }
        }
        
        return destino;
    }        
    
    /**
     * Copies the values directly, without the collection-content handling.
     */
    @SuppressWarnings("unchecked")
    public static <E> E copia(E origen, E destino,  List<? extends Propiedad<E,?>> propiedades) {
        return copia(origen, destino, false, propiedades);
    }
    
    /**
     * Varargs twin of the list version; the first property decides the destination class, so at
     * least one property must be passed.
     */
    @SuppressWarnings("unchecked")
    public static <E> E copia(E origen, boolean copiaContenidoColecciones, Propiedad<E,?>... propiedades) {
        E destino;
        try {
            destino = propiedades[0].getEntidad().newInstance();
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    
        return copia(origen, destino, copiaContenidoColecciones, propiedades);
    }
    
    /**
     * Applies the same per-property logic as the list version, but over an array.
     */
    @SuppressWarnings("unchecked")
    public static <E> E copia(E origen, E destino, boolean copiaContenidoColecciones, Propiedad<E,?>... propiedades) {
        for(Propiedad<E, ?> propiedad : propiedades) {
            if(copiaContenidoColecciones && Collection.class.isAssignableFrom(propiedad.getTipo())) {
                Collection valorDestino = (Collection)propiedad.get(destino);
                Collection valorOrigen = (Collection)propiedad.get(origen);
                
                valorDestino.clear();
                valorDestino.addAll(valorOrigen);
            } else {
                propiedad.copia(origen, destino);
            }
        }
        
        return destino;
    }        
    
    public static <E> E copia(E origen, E destino, Propiedad<E,?>... propiedades) {
        return copia(origen, destino, false, propiedades);        
    }

    /**
     * Cambia a null en los campos de texto todos los valores que sean blancos.
     * @param <T>
     * @param entidad
     * @param propiedades 
     */
    public static <T> void blancosANull(T entidad, Collection<? extends Propiedad<T, ?>> propiedades) {
        // Only properties whose value class is exactly String are checked. Values that are empty
        // or contain only whitespace, as judged by StringUtils.isBlank, are set to null; for
        // example "  " becomes null but " a " is kept.
        for(Propiedad<T, ?> propiedad : propiedades) {
            if(String.class.equals(propiedad.getTipo())) {
                String valor = (String)propiedad.get(entidad);
                
                if(valor != null && StringUtils.isBlank(valor)) {
                    propiedad.set(entidad, null);
                }
            }
        }
    }  

    /**
     * On finalization the nested cache is emptied; any Throwable from the superclass finalize is
     * ignored so that the clear still runs.
     */
    @SuppressWarnings("FinalizeNotProtected")
    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable ex) {
            
        }
        
        if(cacheAnidadas != null) {
            cacheAnidadas.clear();
        }
    }    
}
