/*
 * Contract for code that reads rows straight from a JDBC ResultSet.
 */
package com.quanevan.comun.modelo.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface CallbackResultSet {
  void procesa(ResultSet rs) throws SQLException;
}
