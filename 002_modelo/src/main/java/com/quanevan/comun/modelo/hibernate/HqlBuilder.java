package com.quanevan.comun.modelo.hibernate;

/**
 * Clase con utilidades para construir consultas complejas dinámicamente.
 */
public class HqlBuilder {

    /**
     * Clase para obtener propiedades sobre las que aplicar el ordenamiento.
     */
    public static class Order {

        private final boolean ascending;

        private final String property;

        private final String sql;

        public Order(boolean ascending, String property) {
            this.ascending = ascending;
            this.property = property;
            // The text is built once here, as "property asc" or "property desc".
            sql = property + (ascending ? " asc" : " desc");
        }

        public static Order asc(String property) {
            return new Order(true, property);
        }

        public static Order desc(String property) {
            return new Order(false, property);
        }

        public static Order create(boolean ascending, String property) {
            return new Order(ascending, property);
        }

        public boolean isAscending() {
            return ascending;
        }

        public String getProperty() {
            return property;
        }

        public String getSql() {
            return sql;
        }
    }

    public static StringBuilder addHqlOrder(String hql, String propertyPrefix, Order... orders) {
        // Works on a new builder, so the given string is not changed.
        return addHqlOrder(new StringBuilder(hql), propertyPrefix, orders);
    }

    /**
     * Se le pasa un hql y se le añade el orderby basado en la propiedad indicada con uno
     * de los metodos de esta clase o creando uno.
     *
     * @param hql            hql al que se le añade
     * @param propertyPrefix prefijo de la propiedad a la que se aplica el orden
     * @param orders         orderby a aplicar
     * @return strinbuilder con el hql orderby añadido, es el mismo hql modificado
     */
    public static StringBuilder addHqlOrder(StringBuilder hql, String propertyPrefix, Order... orders) {
        // Null or empty orders return the text unchanged. A non-empty prefix gets a dot appended.
        if (orders != null && orders.length > 0) {
            if (propertyPrefix == null || propertyPrefix.length() == 0) {
                propertyPrefix = "";
            } else {
                propertyPrefix += ".";
            }

            StringBuilder orderBy = new StringBuilder();

            for (Order order : orders) {
                if (order != null) {
                    // Los criterios de orden se separan con comas
                    orderBy.append(orderBy.length() > 0 ? ", " : " ").append(propertyPrefix).append(order.getSql());
                }
            }
            if (orderBy.length() > 0) {
                // Added only when at least one order is non-null, and added even if the text
                // already has an ORDER BY.
                hql.append(" ORDER BY").append(orderBy);
            }
        }

        return hql;
    }
}
