package com.quanevan.comun.modelo.dao.jdbc;

import com.quanevan.comun.modelo.dao.dsl.Propiedad;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que simplifica la construccion de sql <b>select</b>.
 *
 * se permite un join simple entre dos tablas, lo que hace esta clase es abstraernos del tipo de join
 * utilizado (explicito con "join ... on" o implicito en el where); con esta clase usaremos siempre el mismo metodo
 * independientemente de si vamos a usar joins explicitos o implicitos.
 * Para ello hay que utilizar las llamadas al metodo sinClausulaJoin() y parejaColumnasJoin, ya que nada
 * mas que con el where no podremos distinguir entre un join implicito "t1.a = t2.a" y una condicion expresa
 * "t1.a = 3", si no le decimos el orden en el que se especifican las columnas de join, y la condicion exactamente
 * como la queremos especificar.
 *
 */
public class ConstructorSelect {
  // Tablas
  private String tabla1;
  private String tabla2;
  private String aliasTabla1;
  private String aliasTabla2;
  private String aliasTabla1Punto;
  private String aliasTabla2Punto;
  /**
   * Free condition text appended as given; null or empty adds no WHERE condition of its own.
   */
  private CharSequence where = null;
  /**
   * Null, zero or negative means no LIMIT clause is written.
   */
  private Integer maximoFilas = null;
  private boolean forUpdate = false;
  private boolean sinJoin = false;

  // Columnas
  private final List<String> columnasTabla1 = new ArrayList<String>();
  private final List<String> columnasTabla2 = new ArrayList<String>();
  private final List<String> columnasJoinTabla1 = new ArrayList<String>();
  private final List<String> columnasJoinTabla2 = new ArrayList<String>();

  /**
   * The built pieces are cached. Generation runs once, on the first getter call, and later builder
   * calls do not change them.
   */
  private StringBuilder sqlSelect = null;
  private StringBuilder sqlExtra = null;
  private StringBuilder sqlWhere = null;
  private StringBuilder sqlCompleto = null;

  /**
   * Define el nombre de la Tabla 1
   * @param nombreTabla
   */
  public ConstructorSelect tabla1(String nombreTabla) {
    // An alias equal to the table name means no alias is written in the from clause.
    return tabla1(nombreTabla, nombreTabla);
  }

  /**
   * Define el nombre de la Tabla 1 con el alias indicado
   * @param nombreTabla
   * @param alias
   */
  public ConstructorSelect tabla1(String nombreTabla, String alias) {
    this.tabla1 = nombreTabla;
    this.aliasTabla1 = alias;
    // Stored with the dot so column prefixes take one append; for example, alias c gives c.NOMBRE.
    this.aliasTabla1Punto = alias + ".";

    return this;
  }

  /**
   * Define el nombre de la Tabla1 a partir de la clase en la que se basa
   * @param nombreTabla
   */
  public ConstructorSelect tabla1(Class<?> nombreTabla) {
    // Only the simple name is used, so a class Cliente in any package maps to table Cliente.
    String nombre = nombreTabla.getSimpleName();
    return tabla1(nombre, nombre);
  }

  /**
   * Define el nombre de la Tabla 1 a partir de la clase en la que se basa y con el alias indicado
   * @param nombreTabla
   * @param alias
   */
  public ConstructorSelect tabla1(Class<?> nombreTabla, String alias) {
    return tabla1(nombreTabla.getSimpleName(), alias);
  }

  /**
   * Define el nombre de la tabla 2 a partir de la clase en la que se basa
   * @param nombreTabla
   */
  public ConstructorSelect tabla2(Class<?> nombreTabla) {
    String nombre = nombreTabla.getSimpleName();
    return tabla2(nombre, nombre);
  }

  /**
   * Define el nombre de la tabla2 a partir de la clase en la que se basa y con el alias indicado
   * @param nombreTabla
   * @param alias
   */
  public ConstructorSelect tabla2(Class<?> nombreTabla, String alias) {
    return tabla2(nombreTabla.getSimpleName(), alias);
  }

  /**
   * Define el nombre de la Tabla 2
   * @param nombreTabla
   */
  public ConstructorSelect tabla2(String nombreTabla) {
    return tabla2(nombreTabla, nombreTabla);
  }

  /**
   * Define el nombre de la Tabla 2 con el alias indicado
   * @param nombreTabla
   * @param alias
   */
  public ConstructorSelect tabla2(String nombreTabla, String alias) {
    this.tabla2 = nombreTabla;
    this.aliasTabla2 = alias;
    this.aliasTabla2Punto = alias + ".";

    return this;
  }

  /**
   * Añade columnas de la tabla 1.
   * @param columnasTabla1
   */
  public ConstructorSelect columnasTabla1(List<? extends Propiedad<?, ?>> columnasTabla1) {
    // Columns accumulate across calls. Their order here is their order in the select, with all
    // table 1 columns before table 2.
    for(Propiedad<?, ?> propiedad : columnasTabla1) {
      this.columnasTabla1.add(propiedad.getNombre());
    }
    return this;
  }

  /**
   * Añade columnas de la tabla 1.
   * @param columnasTabla1
   */
  public ConstructorSelect columnasTabla1(Propiedad<?, ?>... columnasTabla1) {
    for(Propiedad<?, ?> propiedad : columnasTabla1) {
      this.columnasTabla1.add(propiedad.getNombre());
    }
    return this;
  }

  /**
   * @param columnasTabla2 the columnasTabla2 to set
   */
  public ConstructorSelect columnasTabla2(List<? extends Propiedad<?, ?>> columnasTabla2) {
    for(Propiedad<?, ?> propiedad : columnasTabla2) {
      this.columnasTabla2.add(propiedad.getNombre());
    }
    return this;

  }

  /**
   * @param columnasTabla2 the columnasTabla2 to set
   */
  public ConstructorSelect columnasTabla2(Propiedad<?, ?>... columnasTabla2) {
    for(Propiedad<?, ?> propiedad : columnasTabla2) {
      this.columnasTabla2.add(propiedad.getNombre());
    }
    return this;

  }

  /**
   * Define una pareja de propiedades donde la primera propiedad pertenece a la tabla1 y la segunda a la tabla2
   * para generar el join entre tabla1 y tabla2
   */
  public ConstructorSelect parejaColumnasJoin(Propiedad<?, ?> columnaJoinTabla1, Propiedad<?, ?> columnaJoinTabla2) {
    // The two lists are paired by index, so they must grow together: the i-th column of one joins
    // the i-th column of the other.
    this.columnasJoinTabla1.add(columnaJoinTabla1.getNombre());
    this.columnasJoinTabla2.add(columnaJoinTabla2.getNombre());
    return this;
  }

  /**
   * Define varias columnas o propiedades con el mismo nombre para la tabla1 y la tabla2, para generar el join entre tabla1 y tabla2
   * @param columnasJoin
   */
  public ConstructorSelect columnasJoin(Propiedad<?, ?>... columnasJoin) {
    // Adding the same name to both sides keeps the two lists the same length.
    for(Propiedad<?, ?> columnaJoin : columnasJoin) {
      this.columnasJoinTabla1.add(columnaJoin.getNombre());
      this.columnasJoinTabla2.add(columnaJoin.getNombre());
    }
    return this;
  }

  /**
   * Si se fija el máximo de filas a recuperar en la consulta
   * @param maximoFilas
   */
  public ConstructorSelect maximoFilas(Integer maximoFilas) {
    this.maximoFilas = maximoFilas;
    return this;
  }

  /**
   * Si la consulta es de tipo "for update"
   * @param forUpdate
   */
  public ConstructorSelect forUpdate(boolean forUpdate) {
    this.forUpdate = forUpdate;
    return this;
  }

  /**
   * Indica que no se usa cláusula join de sql para generar la consulta.
   * El método para decirle donde estan las columnas de join es el mismo:
   * <b>parejaColumnasJoin</b>.
   *
   * Ejemplo:
   *
   *
   *    Con la llamada al método:
   *
   *      <b>select().tabla1("ACURACIONES").tabla2("AEJEMPLOS").columnasTabla1(HOLA).columnasTabla2(ADIOS).parejaColumnasJoin(ACUMPRO_CODIGO, AEJEMPLO_EX_COD)</b>
   *
   *    devolverá:
   *
   *      <b>select ACURACIONES.HOLA,AEJEMPLOS.ADIOS from ACURACIONES join AEJEMPLOS on ACURACIONES.ACUMPRO_CODIGO = AEJEMPLOS.AEJEMPLO_EX_COD</b>
   *
   *    Con la misma llamada anterior pero añadiendo sinClausulaJoin():
   *
   *      <b>select().tabla1("ACURACIONES").tabla2("AEJEMPLOS").columnasTabla1(HOLA).columnasTabla2(ADIOS).parejaColumnasJoin(ACUMPRO_CODIGO, AEJEMPLO_EX_COD).sinClausulaJoin()</b>
   *
   *    devolverá:
   *
   *      <b>select ACURACIONES.HOLA,AEJEMPLOS.ADIOS from ACURACIONES, AEJEMPLOS WHERE ACURACIONES.ACUMPRO_CODIGO = AEJEMPLOS.AEJEMPLO_EX_COD</b>
   *
   *
   */
  public ConstructorSelect sinClausulaJoin() {
    this.sinJoin = true;
    return this;
  }

  /**
   * Where de la consulta sql
   * @param where
   */
  public ConstructorSelect where(CharSequence where) {
    this.where = where;

    return this;
  }

  /**
   * Builds the select, where and extra parts from the current state, then the full sql from them.
   * Needs tabla1 set beforehand.
   */
  private ConstructorSelect generaSql() {

    this.sqlSelect = new StringBuilder("select ");
    this.sqlWhere = new StringBuilder();

    // Columnas
    for(String columna: this.columnasTabla1) {
      // Every column ends in a comma, and the last one is removed below. For example, alias A with
      // columns X and Y gives "select A.X,A.Y,".
      this.sqlSelect.append(this.aliasTabla1Punto).append(columna).append(",");
    }

    // Columnas
    for(String columna: this.columnasTabla2) {
      this.sqlSelect.append(this.aliasTabla2Punto).append(columna).append(",");
    }

    // Eliminamos ultima coma
    this.sqlSelect.delete(this.sqlSelect.length() - 1, this.sqlSelect.length());

    // Tablas
    this.sqlSelect.append(" from ").append(this.tabla1);

    // Alias tabla 1 si no coincide con el nombre de la tabla
    if(!this.aliasTabla1.equals(this.tabla1)) {
      this.sqlSelect.append(" ").append(this.aliasTabla1);
    }

    // Si hay otra tabla
    if(this.tabla2 != null) {
        // This is a comma join, so the join conditions go to the where part instead of an on
        // clause.
        if(sinJoin) {
            this.sqlSelect.append(", ").append(this.tabla2);
        } else {
            this.sqlSelect.append(" join ").append(this.tabla2);
        }

        // Alias tabla 2 si no coincide con el nombre de la tabla
        if(!this.aliasTabla2.equals(this.tabla2)) {
            this.sqlSelect.append(" ").append(this.aliasTabla2);
        }

        // With no join pairs, no join condition is written in either style.
        if(!this.columnasJoinTabla1.isEmpty()) {
            // Si no se usa join explicito, las condiciones del join van al where
            if(sinJoin) {

                for(int i = 0; i < columnasJoinTabla1.size(); i++) {
                    this.sqlWhere.append(" ").append(this.aliasTabla1Punto).append(this.columnasJoinTabla1.get(i)).append(" = ").append(this.aliasTabla2Punto).append(this.columnasJoinTabla2.get(i)).append(" AND");
                }

                // Removes the trailing " AND", which is 4 chars: " A.X = B.Y AND" becomes " A.X =
                // B.Y".
                this.sqlWhere.delete(this.sqlWhere.length()-4, this.sqlWhere.length());
            } else {
                this.sqlSelect.append(" on");

                for(int i = 0; i < columnasJoinTabla1.size(); i++) {
                    this.sqlSelect.append(" ").append(this.aliasTabla1Punto).append(this.columnasJoinTabla1.get(i)).append(" = ").append(this.aliasTabla2Punto).append(this.columnasJoinTabla2.get(i)).append(" AND");
                }

                // Elimino el ultimo AND del join
                this.sqlSelect.delete(this.sqlSelect.length() - 4, this.sqlSelect.length());
            }
        }
    }

    // Clausula where
    if(this.where != null && this.where.length() > 0) {
        // Join conditions come first, and the given where is ANDed after them in parentheses, so
        // an OR in it does not detach from the join.
        if(this.sqlWhere.length() > 0) {
            this.sqlWhere.append(" AND (").append(this.where).append(")");
        } else {
            this.sqlWhere.append(" ").append(this.where);
        }
    }


    this.sqlExtra = new StringBuilder();

    // Maximo filas
    if(this.maximoFilas != null && this.maximoFilas > 0) {
      this.sqlExtra.append(" LIMIT ").append(maximoFilas);
    }

    // For update
    if(this.forUpdate) {
      this.sqlExtra.append(" for update");
    }


    // This is a copy, so appending where and extras leaves sqlSelect as getSqlSelect returns it.
    this.sqlCompleto = new StringBuilder(this.sqlSelect);

    if(this.sqlWhere.length() > 0) {
        // Join conditions and the plain where carry their own leading space, which is why there
        // is no space after WHERE.
        this.sqlCompleto.append(" WHERE").append(this.sqlWhere);
    }

    if(this.sqlExtra.length() > 0) {
        this.sqlCompleto.append(this.sqlExtra);
    }

    return this;
  }

  /**
   * @return the sqlCompleto
   */
  public StringBuilder getSqlCompleto() {
    // The returned builder is the cached one, so appending to it changes what later calls return.
    if(this.sqlCompleto == null) {
      this.generaSql();
    }
    return this.sqlCompleto;
  }

  /**
   * @return the sqlSelect
   */
  public StringBuilder getSqlSelect() {
      // Checks sqlCompleto, the last part built, so any getter triggers generation of all parts.
      if(this.sqlCompleto == null) {
          this.generaSql();
      }
      return sqlSelect;
  }

  /**
   * @return the sqlWhere
   */
  public StringBuilder getSqlWhere() {
      if(this.sqlCompleto == null) {
          this.generaSql();
      }
      return sqlWhere;
  }

  /**
   * @return the sqlExtra
   */
  public StringBuilder getSqlExtra() {
      if(this.sqlCompleto == null) {
          this.generaSql();
      }
      return sqlExtra;
  }
}
