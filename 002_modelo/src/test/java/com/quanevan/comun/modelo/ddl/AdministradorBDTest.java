/*
 * Checks that the factory picks a DDL administrator from the JDBC URL prefix. Also checks that the
 * MySQL and jTDS SQL Server administrators produce the expected create, drop and user statements,
 * name-length limits, type names and database-qualified URLs. Names containing each dialect's own
 * quote character verify the escaping.
 */
package com.quanevan.comun.modelo.ddl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quanevan.comun.modelo.ddl.AdministradorBD.Collation;

import java.util.Arrays;

import org.junit.Test;

public class AdministradorBDTest {

	@Test
	public void eligeElAdministradorPorLaUrl() {
		// A MySQL or jTDS SQL Server URL selects the matching administrator; any other prefix
		// raises an IllegalArgumentException naming the URL.
		assertTrue(FactoriaAdministradorBD.getAdministradorBD("jdbc:mysql://localhost:3306") instanceof AdministradorBDMySql);
		assertTrue(FactoriaAdministradorBD.getAdministradorBD("jdbc:jtds:sqlserver://servidor:1433") instanceof AdministradorBDSqlServerJTDS);
		try {
			FactoriaAdministradorBD.getAdministradorBD("jdbc:postgresql://localhost/bd");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("No se soporta la base de datos correspondiente a la URL jdbc:postgresql://localhost/bd", e.getMessage());
		}
	}

	@Test
	public void ddlDeMySql() {
		AdministradorBD mysql = new AdministradorBDMySql();
		// The backtick inside the name is doubled within the backtick quotes, so mi`bd becomes
		// `mi``bd`.
		assertEquals(Arrays.asList("create database `mi``bd`"), mysql.getDDLCrearBd("mi`bd"));
		// The two Collation flags choose the suffix: (true, false) gives latin1_spanish_cs and
		// (false, true) gives latin1_spanish_ci.
		assertEquals(Arrays.asList("create database `bd` collate latin1_spanish_cs"), mysql.getDDLCrearBd("bd", new Collation(true, false)));
		assertEquals(Arrays.asList("create database `bd` collate latin1_spanish_ci"), mysql.getDDLCrearBd("bd", new Collation(false, true)));
		assertEquals(Arrays.asList("drop database `bd`"), mysql.getDDLEliminarBd("bd"));
		// The password a'b\c, written "a'b\\c" in Java, becomes a''b\\c in the SQL string literal,
		// with both the quote and the backslash doubled.
		assertEquals(Arrays.asList("grant insert,update,delete,select on `bd`.* to `ana`@localhost identified by 'a''b\\\\c'"),
				mysql.getDDLCrearUsuario("ana", "a'b\\c", "bd"));
		assertEquals(Arrays.asList("drop user `ana`@localhost"), mysql.getDDLEliminarUsuario("ana"));
		assertEquals(16, mysql.getLongitudMaximaNombreUsuario());
		assertEquals(64, mysql.getLongitudMaximaNombreBD());
		assertEquals("mysql", mysql.getTipo());
		assertEquals("jdbc:mysql://localhost:3306/bd", mysql.especificaBD("jdbc:mysql://localhost:3306", "bd"));
	}

	@Test
	public void ddlDeSqlServer() {
		AdministradorBD sqlServer = new AdministradorBDSqlServerJTDS();
		// A closing bracket inside the name is doubled within the brackets, so a]b becomes [a]]b].
		assertEquals(Arrays.asList("create database [a]]b]"), sqlServer.getDDLCrearBd("a]b"));
		assertEquals(Arrays.asList("create database [bd] COLLATE Modern_Spanish_CI_AS"), sqlServer.getDDLCrearBd("bd", new Collation(false, true)));
		assertEquals(Arrays.asList("drop database [bd]"), sqlServer.getDDLEliminarBd("bd"));
		// Inside brackets the quote in o'k stays as is, while in string literals it is doubled.
		// The password's backslash is kept single, unlike in MySQL.
		assertEquals(Arrays.asList("CREATE LOGIN [o'k] WITH PASSWORD='p''w\\', DEFAULT_DATABASE=[bd]; USE [bd]; CREATE USER [o'k] FOR LOGIN [o'k]; "
				+ "EXEC sp_addrolemember 'db_datareader ', 'o''k'; EXEC sp_addrolemember 'db_datawriter ', 'o''k'; "),
				sqlServer.getDDLCrearUsuario("o'k", "p'w\\", "bd"));
		assertEquals(Arrays.asList("DROP LOGIN [ana]"), sqlServer.getDDLEliminarUsuario("ana"));
		assertEquals(128, sqlServer.getLongitudMaximaNombreUsuario());
		assertEquals(128, sqlServer.getLongitudMaximaNombreBD());
		assertEquals("sqlserver", sqlServer.getTipo());
		// The database goes right after host and port, before the first ";" option; with no
		// options it is simply appended.
		assertEquals("jdbc:jtds:sqlserver://servidor:1433/bd;instance=X;ssl=off",
				sqlServer.especificaBD("jdbc:jtds:sqlserver://servidor:1433;instance=X;ssl=off", "bd"));
		assertEquals("jdbc:jtds:sqlserver://servidor/bd", sqlServer.especificaBD("jdbc:jtds:sqlserver://servidor", "bd"));
	}
}
