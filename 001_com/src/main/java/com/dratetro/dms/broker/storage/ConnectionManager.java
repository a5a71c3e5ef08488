/*
 * Opens a JDBC connection for the broker store, optionally drops every broker table, then runs
 * each statement of the dmsdb.sql resource. After setup, the synchronized executeUpdate,
 * executeQuery and prepareStatement all share that single connection. A failure during setup
 * closes the connection before the exception leaves the constructor.
 */
package com.dratetro.dms.broker.storage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * The broker store's connection to its database: URL = urlPrefix + ip (for HyperSQL
 * "jdbc:hsqldb:hsql://localhost" + "/dmsdb"; the system property com.dratetro.dms.broker.db.Port
 * puts another server port in). Creates the tables of dmsdb.sql that are missing; asked to
 * create the tables, it drops the existing ones first.
 */
public class ConnectionManager {

	private static final String SCHEMA = "dmsdb.sql";
	private static final Logger log = Logger.getLogger(ConnectionManager.class.getPackage().getName());

	private final Connection connection;

	public ConnectionManager(String ip, String dbName, String user, String pw, boolean createTables,
			String driverClass, String urlPrefix) throws SQLException {
		try {
			Class.forName(driverClass);
		} catch (ClassNotFoundException e) {
			throw new SQLException("JDBC driver not found: " + driverClass);
		}
		String url = urlPrefix + ip;
		String port = System.getProperty(BrokerStore.PORT_PROPERTY);
		if (port != null && port.length() > 0 && ip.startsWith("/")) {
			url = urlPrefix + ":" + port + ip;
		}
		log.info("ConnectionManager: connecting to " + url + " (" + dbName + ")");
		connection = DriverManager.getConnection(url, user, pw);
		try {
			if (createTables) {
				// Tables are dropped from the last name in _tableNames to the first. IF EXISTS
				// stops a missing table from failing the drop.
				for (int i = BrokerStore._tableNames.length - 1; i >= 0; i--) {
					executeUpdate("DROP TABLE " + BrokerStore._tableNames[i] + " IF EXISTS");
				}
			}
			// The schema is split at each ";", and blank pieces, such as the text after the last
			// one, are skipped.
			for (String statement : readSchema().split(";")) {
				if (statement.trim().length() > 0) {
					executeUpdate(statement);
				}
			}
		} catch (SQLException | RuntimeException e) {
			// Closing here keeps a failed setup from leaking the connection. A failure while
			// closing is attached to the original exception rather than replacing it.
			try {
				connection.close();
			} catch (SQLException closeFailure) {
				e.addSuppressed(closeFailure);
			}
			throw e;
		}
	}

	private static String readSchema() throws SQLException {
		// The resource is looked up in this class's package. Lines whose trimmed text starts with
		// "--" are dropped whole before the schema is split.
		try (InputStream in = ConnectionManager.class.getResourceAsStream(SCHEMA)) {
			if (in == null) {
				throw new SQLException("Schema resource missing: " + SCHEMA);
			}
			StringBuilder sql = new StringBuilder();
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				if (!line.trim().startsWith("--")) {
					sql.append(line).append('\n');
				}
			}
			return sql.toString();
		} catch (IOException e) {
			throw new SQLException("Cannot read schema " + SCHEMA + ": " + e.getMessage());
		}
	}

	public synchronized int executeUpdate(String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			return statement.executeUpdate(sql);
		}
	}

	/** The statement closes when the result set is closed or read to its end. */
	public synchronized ResultSet executeQuery(String sql) throws SQLException {
		Statement statement = connection.createStatement();
		// The statement itself is never returned, so closeOnCompletion lets the caller free it by
		// closing the result set.
		statement.closeOnCompletion();
		return statement.executeQuery(sql);
	}

	public synchronized PreparedStatement prepareStatement(String sql) throws SQLException {
		// Every prepared statement asks for generated keys, which AddRecord reads to get the new
		// iRec.
		return connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
	}

	public synchronized void close() throws SQLException {
		connection.close();
	}
}
