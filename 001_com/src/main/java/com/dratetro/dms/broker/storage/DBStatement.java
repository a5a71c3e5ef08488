/*
 * Wraps one JDBC Statement or PreparedStatement bound to a single table, building DELETE, INSERT,
 * SELECT or UPDATE text from a bit-mask type, or collecting whole commands for a batch. The
 * constructor reads the Prepared_Rec bit to choose plain or prepared mode and builds the base SQL.
 * Plain statements then grow _sqlBody through addParameter and run it as literal text, while
 * prepared statements receive values through the setX methods. When a mirror connection is given,
 * executes, updates, batches and bindings are sent to the mirror statement first and then to the
 * main one, but queries run on the main statement only. Two static helpers run a single query or
 * update on any connection.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.dms.workgroup.services.WG_Logger;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

public class DBStatement {
	/**
	 * The record kinds are distinct bits, so they can be OR-ed together and tested with a mask.
	 */
	public final static int	Delete_Rec		= 1;
	public final static int	Insert_Rec		= 2;
	public final static int	Select_Rec		= 4;
	public final static int	Update_Rec		= 8;
	public final static int	Batch_Rec		= 16;
	public final static int	Rec_Types		= Delete_Rec | Insert_Rec | Select_Rec | Update_Rec | Batch_Rec;

	/**
	 * Lies outside Rec_Types, so the constructor keeps it out of statementType and tests it on its
	 * own: Select_Rec | Prepared_Rec = 260 gives statementType 4 in prepared mode.
	 */
	public final static int	Prepared_Rec	= 256;

	private String tableName = "";
	private int statementType = 0;
	/**
	 * Holds all SQL built so far; in plain mode addParameter keeps appending to it until an
	 * execute call sends it.
	 */
	public String _sqlBody = null;
	/**
	 * Filled only for plain Update_Rec with field names, as " WHERE " plus fieldNames[0] with no
	 * operator added, so that entry must hold the whole condition, such as "id=5"; it is appended
	 * after the SET clauses at execute time.
	 */
	public String _sqlTail = "";
	/**
	 * Zero means the next addParameter opens the clause with SET or WHERE; any higher value means
	 * it joins with a comma or a connective.
	 */
	private int parameterCount = 0;
	private Statement statement = null;
	private Statement mirrorStatement = null;
	private LoggerInterface logger = WG_Logger.GetLogger();
	private static final String CANNOT_CREATE_BATCH_MSG = "Cannot Create Prepared Batch Statement";
	private static final String BAD_STATEMENT_TYPE = "Bad Statement Type";
	private static final String NOT_VALID_FOR_PREPARED_MSG = "Method NOT valid for Prepared_Rec";
	private static final String ONLY_VALID_FOR_PREPARED_MSG = "Method ONLY valid for Prepared_Rec";

	private static final Logger log = Logger.getLogger(DBStatement.class.getPackage().getName());

	public DBStatement(Connection connection, Connection mirrorConnection, String name, int type, String fieldNames[]) throws SQLException {

		this.tableName = name;
		// If more than one kind bit is set, buildBaseSql finds no matching case and throws:
		// Select_Rec | Update_Rec = 12 ends in the default branch.
		this.statementType = (type & Rec_Types);

		if ((type & Prepared_Rec) == 0) // Not Prepared
		{
			logMessage("DBStatement", "STATEMENT");

			this.statement = connection.createStatement();

			if (null != mirrorConnection) {
				this.mirrorStatement = mirrorConnection.createStatement();
			}

			// Plain mode accepts every kind, including Batch_Rec, whose base SQL is empty because
			// addToBatch builds each command in full.
			_sqlBody = buildBaseSql(Rec_Types, this.statementType);

			if ((this.statementType == Update_Rec) && (fieldNames != null)) {
				_sqlTail = " WHERE " + fieldNames[0];
			}

			logMessage("DBStatement", _sqlBody + " ... " + _sqlTail);

		} else {
			logMessage("DBStatement", "PREPARED STATEMENT");
			// Batch_Rec is left out of the mask, so Batch_Rec | Prepared_Rec fails the check (16 &
			// 15 = 0) and throws.
			_sqlBody = buildBaseSql((Select_Rec | Insert_Rec | Delete_Rec | Update_Rec), this.statementType);

			int i;

			// just concatenate onto WHERE clause
			if (this.statementType == Select_Rec) {
				if ((fieldNames != null) && (fieldNames.length > 0)) {
					_sqlBody += " WHERE";
					// Starting at 0 means a single name skips the loop and uses fieldNames[0];
					// {"a","b"} yields " WHERE a=? AND b=?".
					i = 0;
					if (fieldNames.length > 1) {
						for (i = 0; i < (fieldNames.length - 1); i++) {
							_sqlBody += " " + fieldNames[i] + "=? AND";
						}
					}
					_sqlBody += " " + fieldNames[i] + "=?";
				}
				// activate insert record code
			} else if (this.statementType == Insert_Rec) {
				// Needs a non-null fieldNames but uses only its length, one placeholder per name:
				// three names give "VALUES (?, ?, ?) ". An empty array still yields a single "?".
				for (i = 0; i < (fieldNames.length - 1); i++) {
					_sqlBody += "?, ";
				}
				_sqlBody += "?) ";
			}
			// activate delete record code
			else if (this.statementType == Delete_Rec) {
				// With no field names the DELETE has no WHERE clause, so it applies to every row
				// of the table.
				if ((fieldNames == null) || (fieldNames.length <= 0)) {
					;
				} else {
					_sqlBody += " WHERE";
					i = 0;
					if (fieldNames.length > 1) {
						for (i = 0; i < (fieldNames.length - 1); i++) {
							_sqlBody += " " + fieldNames[i] + " = ? AND";
						}
					}
					_sqlBody += " " + fieldNames[i] + " = ?";
				}
			}

			// The SQL is fixed when the statement is prepared; the setX methods bind its
			// placeholders by 1-based index in fieldNames order.
			this.statement = connection.prepareStatement(_sqlBody);

			if (null != mirrorConnection) {
				this.mirrorStatement = mirrorConnection.prepareStatement(_sqlBody);
			}

			logMessage("DBStatement", _sqlBody);

		}
	}

	public boolean execute() throws SQLException {
		boolean success = false;

		if (this.statement instanceof PreparedStatement) {
			logMessage("Execute", "PREPARED STATEMENT " + _sqlBody);

			// The mirror runs first, so if it throws the main statement does not run; the value
			// returned comes from the main statement only.
			if (null != this.mirrorStatement) {
				((PreparedStatement) this.mirrorStatement).execute();
			}

			success = ((PreparedStatement) this.statement).execute();
		} else {
			// Runs of spaces outside quoted literals are collapsed into one before the text is
			// sent and logged.
			String szSQL = removeDoubleSpaces(_sqlBody + _sqlTail);

			logMessage("Execute", "STATEMENT " + szSQL);

			if (null != this.mirrorStatement) {
				this.mirrorStatement.execute(szSQL);
			}

			success = this.statement.execute(szSQL);
		}
		return success;
	}

	public ResultSet executeQuery(String fieldNames[]) throws SQLException {
		ResultSet rs = null;

		// In prepared mode fieldNames is not used, and no query mode sends anything to the mirror.
		if (this.statement instanceof PreparedStatement) {
			logMessage("ExecuteQuery", "PREPARED STATEMENT " + _sqlBody + _sqlTail);

			rs = ((PreparedStatement) this.statement).executeQuery();
		} else {
			String szBody = _sqlBody;
			// In plain mode fieldNames lists ORDER BY columns; DESC follows only the last one, so
			// {"a","b"} gives " ORDER BY a, b DESC ", with b descending and a ascending.
			if ((fieldNames != null) && (fieldNames.length > 0)) {
				szBody += " ORDER BY ";
				int i = 0;
				if (fieldNames.length > 1) {
					for (i = 0; i < (fieldNames.length - 1); i++) {
						szBody += fieldNames[i] + ", ";
					}
				}
				szBody += fieldNames[i];
				szBody += " DESC ";
			}

			String szSQL = removeDoubleSpaces(szBody + _sqlTail);

			logMessage("ExecuteQuery", "STATEMENT " + szSQL);

			rs = this.statement.executeQuery(szSQL);
		}
		return rs;
	}

	/**
	 * The Statement stays open here because closing it would also close the returned ResultSet.
	 */
	public static ResultSet executeQuery(Connection connection, String szQuery) throws SQLException {
		ResultSet rs = null;
		Statement stmt = null;

		log.fine("executeQuery - " + szQuery);

		stmt = connection.createStatement();

		rs = stmt.executeQuery(szQuery);

		return rs;
	}

	public static int executeUpdate(Connection connection, String szQuery) throws SQLException {
		int numberOfRowAffected = 0;
		Statement stmt = null;

		log.fine("executeUpdate - " + szQuery);

		stmt = connection.createStatement();

		try {
			numberOfRowAffected = stmt.executeUpdate(szQuery);
		} finally {
			// Closing in finally frees the statement even when executeUpdate throws.
			stmt.close();
		}

		return numberOfRowAffected;
	}

	public int executeUpdate() throws SQLException {
		int numberOfRowAffected = 0;

		if (this.statement instanceof PreparedStatement) {
			logMessage("ExecuteUpdate", "PREPARED STATEMENT " + _sqlBody + _sqlTail);

			if (null != this.mirrorStatement) {
				((PreparedStatement) this.mirrorStatement).executeUpdate();
			}

			// The row count returned comes from the main statement; the mirror's count is
			// discarded.
			numberOfRowAffected = ((PreparedStatement) this.statement).executeUpdate();
		} else {
			String szSQL = removeDoubleSpaces(_sqlBody + _sqlTail);

			logMessage("ExecuteUpdate", "STATEMENT " + szSQL);

			if (null != this.mirrorStatement) {
				this.mirrorStatement.executeUpdate(szSQL);
			}

			numberOfRowAffected = this.statement.executeUpdate(szSQL);
		}
		return numberOfRowAffected;
	}

	// call for "SELECT" parameters
	public void addParameter(SQLParameter param) throws SQLException {
		logMessage("addParameter", param.toString());

		if (this.parameterCount > 0) {
			if (this.statementType == Update_Rec) {
				// UPDATE assignments always use "=" and ignore the parameter's relationship.
				_sqlBody += ", " + param.getFieldName() + "=" + param.getFieldValue();
			} else {
				// A non-null type, such as an OR connective, replaces the default AND.
				if (param.getType() != null) {
					_sqlBody += param.getType() + " ";
				} else {
					_sqlBody += "AND ";
				}
				_sqlBody += param.getFieldName() + param.getRelationship() + param.getFieldValue() + " ";
			}
		} else {
			if (this.statementType == Update_Rec) {
				_sqlBody += " SET " + param.getFieldName() + "=" + param.getFieldValue();
			} else if ((this.statementType == Delete_Rec) || (this.statementType == Select_Rec)) {
				_sqlBody += " WHERE " + param.getFieldName() + param.getRelationship() + param.getFieldValue() + " ";
			} else {
				// For Insert_Rec the first parameter's text follows the open "VALUES (" left by
				// buildBaseSql.
				_sqlBody += param.getFieldName() + param.getRelationship() + param.getFieldValue() + " ";
			}
		}

		this.parameterCount++;
	}

	// call for batch of UPDATE, DELETE, or INSERT parameters
	public void addToBatch(int recTypes, SQLParameter sqlParms[]) throws SQLException {
		String szSQL = "";
		int i = 0;

		// Allowed only when the statement was built as Batch_Rec; each call adds one complete
		// command of the kind given by recTypes.
		if (this.statementType == Batch_Rec) // only for normal statement
		{
			logMessage("addToBatch", "");

			// A recTypes of Batch_Rec produces an empty base, which the check below skips.
			szSQL = buildBaseSql(Rec_Types, recTypes);

			if ((sqlParms != null) && (sqlParms.length > 0)) {
				switch (recTypes) {
					// DELETE case and SELECT case have same format for WHERE clause
					case Delete_Rec:
					case Select_Rec:
						szSQL += " WHERE " + sqlParms[0].getFieldName() + sqlParms[0].getRelationship() + sqlParms[0].getFieldValue();

						if (sqlParms.length > 1) {
							for (i = 1; i < sqlParms.length; i++) {
								// Unlike addParameter, later conditions here are joined only by
								// each parameter's type, with no AND default.
								szSQL += " " + sqlParms[i].getType() + " " + sqlParms[i].getFieldName() + sqlParms[i].getRelationship() + sqlParms[i].getFieldValue();
							}
						}
						break;

					case Insert_Rec:
						// Values are joined by commas and the bracket is closed: values 1, 2 and 3
						// give "INSERT INTO t VALUES (1, 2, 3)".
						if (sqlParms.length > 1) {
							for (i = 0; i < (sqlParms.length - 1); i++) {
								szSQL += sqlParms[i].getFieldValue() + ", ";
							}
						}
						szSQL += sqlParms[i].getFieldValue() + ")";
						break;

					case Update_Rec:

						break;
					default:
						LogError("addToBatch", BAD_STATEMENT_TYPE);
						throw new SQLException(BAD_STATEMENT_TYPE + " @DBStatement.addToBatch");
				}
			}

			// With null or empty parameters the base alone is batched, such as "DELETE FROM t".
			if (!szSQL.equals("")) {
				this.statement.addBatch(szSQL);
			}
		} else {
			LogError("addToBatch", NOT_VALID_FOR_PREPARED_MSG);
			throw new SQLException(NOT_VALID_FOR_PREPARED_MSG + " @DBStatement.addToBatch");
		}
	}

	public int[] executeBatch() throws SQLException {
		int[] rows = null;

		// Any plain statement passes this test; the mirror's batch runs first and its counts are
		// discarded.
		if (!(this.statement instanceof PreparedStatement)) // only for normal
															// statement
		{
			logMessage("executeBatch", "");

			if (null != this.mirrorStatement) {
				this.mirrorStatement.executeBatch();
			}
			rows = this.statement.executeBatch();
		} else {
			LogError("executeBatch", NOT_VALID_FOR_PREPARED_MSG);
			throw new SQLException(NOT_VALID_FOR_PREPARED_MSG + " @DBStatement.executeBatch");
		}
		return rows;
	}

	public void clearParameters() throws SQLException {
		// Clears bindings on both statements so they stay in step for the next round of setX
		// calls.
		if (this.statement instanceof PreparedStatement) {
			logMessage("clearParameters", "");

			((PreparedStatement) this.statement).clearParameters();

			if (null != this.mirrorStatement) {
				((PreparedStatement) this.mirrorStatement).clearParameters();
			}
		} else {
			LogError("clearParameters", ONLY_VALID_FOR_PREPARED_MSG);
			throw new SQLException(ONLY_VALID_FOR_PREPARED_MSG + " @DBStatement.clearParameters");
		}
	}

	public void setInt(int iParameterIndex, int iValue) throws SQLException {
		// Like the other setX methods: prepared mode only, and the same 1-based index and value go
		// to the main statement and then the mirror.
		if (this.statement instanceof PreparedStatement) {
			logMessage("setInt", "" + iValue + "@" + iParameterIndex);

			((PreparedStatement) this.statement).setInt(iParameterIndex, iValue);

			if (null != this.mirrorStatement) {
				((PreparedStatement) this.mirrorStatement).setInt(iParameterIndex, iValue);
			}

		} else {
			LogError("setInt", ONLY_VALID_FOR_PREPARED_MSG);
			throw new SQLException(ONLY_VALID_FOR_PREPARED_MSG + " @DBStatement.setInt");
		}
	}

	public void setString(int iParameterIndex, String szValue) throws SQLException {
		if (this.statement instanceof PreparedStatement) {
			logMessage("setString", "" + szValue + "@" + iParameterIndex);

			((PreparedStatement) this.statement).setString(iParameterIndex, szValue);

			if (null != this.mirrorStatement) {
				((PreparedStatement) this.mirrorStatement).setString(iParameterIndex, szValue);
			}

		} else {
			LogError("setString", ONLY_VALID_FOR_PREPARED_MSG);
			throw new SQLException(ONLY_VALID_FOR_PREPARED_MSG + " @DBStatement.setString");
		}
	}

	public void setBoolean(int iParameterIndex, boolean bValue) throws SQLException {
		if (this.statement instanceof PreparedStatement) {
			logMessage("setBoolean", "" + bValue + "@" + iParameterIndex);

			((PreparedStatement) this.statement).setBoolean(iParameterIndex, bValue);

			if (null != this.mirrorStatement) {
				((PreparedStatement) this.mirrorStatement).setBoolean(iParameterIndex, bValue);
			}

		} else {
			LogError("setBoolean", ONLY_VALID_FOR_PREPARED_MSG);
			throw new SQLException(ONLY_VALID_FOR_PREPARED_MSG + " @DBStatement.setBoolean");
		}
	}

	public void setLong(int iParameterIndex, long iValue) throws SQLException {
		if (this.statement instanceof PreparedStatement) {
			logMessage("setLong", "" + iValue + "@" + iParameterIndex);

			((PreparedStatement) this.statement).setLong(iParameterIndex, iValue);

			if (null != this.mirrorStatement) {
				((PreparedStatement) this.mirrorStatement).setLong(iParameterIndex, iValue);
			}

		} else {
			LogError("setLong", ONLY_VALID_FOR_PREPARED_MSG);
			throw new SQLException(ONLY_VALID_FOR_PREPARED_MSG + " @DBStatement.setLong");
		}
	}

	public void setDouble(int iParameterIndex, double fValue) throws SQLException {
		if (this.statement instanceof PreparedStatement) {
			logMessage("setDouble", "" + fValue + "@" + iParameterIndex);

			((PreparedStatement) this.statement).setDouble(iParameterIndex, fValue);

			if (null != this.mirrorStatement) {
				((PreparedStatement) this.mirrorStatement).setDouble(iParameterIndex, fValue);
			}

		} else {
			LogError("setDouble", ONLY_VALID_FOR_PREPARED_MSG);
			throw new SQLException(ONLY_VALID_FOR_PREPARED_MSG + " @DBStatement.setDouble");
		}
	}

	public void setFloat(int iParameterIndex, float fValue) throws SQLException {
		if (this.statement instanceof PreparedStatement) {
			logMessage("setFloat", "" + fValue + "@" + iParameterIndex);

			((PreparedStatement) this.statement).setFloat(iParameterIndex, fValue);

			if (null != this.mirrorStatement) {
				((PreparedStatement) this.mirrorStatement).setFloat(iParameterIndex, fValue);
			}

		} else {
			LogError("setFloat", ONLY_VALID_FOR_PREPARED_MSG);
			throw new SQLException(ONLY_VALID_FOR_PREPARED_MSG + " @DBStatement.setFloat");
		}
	}

	/**
	 * A null Date is passed on to JDBC unchanged, and the log shows "null".
	 */
	public void setDate(int iParameterIndex, Date xValue) throws SQLException {
		if (this.statement instanceof PreparedStatement) {
			logMessage("setDate", "" + xValue + "@" + iParameterIndex);

			((PreparedStatement) this.statement).setDate(iParameterIndex, xValue);

			if (null != this.mirrorStatement) {
				((PreparedStatement) this.mirrorStatement).setDate(iParameterIndex, xValue);
			}

		} else {
			LogError("setDate", ONLY_VALID_FOR_PREPARED_MSG);
			throw new SQLException(ONLY_VALID_FOR_PREPARED_MSG + " @DBStatement.setDate");
		}
	}

	// Private Members

	// check if operation permitted on this ststement type
	// assemble base sql command based on statement type requested
	private String buildBaseSql(int validMask_Fld, int statementType_Fld) throws SQLException {
		String sqlStatement = "";
		String sql_Statement = "";

		// The mask check comes first, so a kind outside the caller's allowed set fails before the
		// switch.
		if ((statementType_Fld & validMask_Fld) == 0) {
			LogError("makeSQLBase", NOT_VALID_FOR_PREPARED_MSG);
			throw new SQLException(" Statement Type is Invalid @DBStatement.makeSQLBase");
		} else {

			switch (statementType_Fld) {
				case Delete_Rec:
					sqlStatement = "DELETE FROM " + this.tableName;
					break;

				case Insert_Rec:
					// The bracket is left open; the constructor, addParameter or addToBatch must
					// add the values and the closing ")".
					sqlStatement = "INSERT INTO " + this.tableName + " VALUES (";
					break;

				case Select_Rec:
					sqlStatement = "SELECT * FROM " + this.tableName;
					break;

				case Update_Rec:
					sqlStatement = "UPDATE " + this.tableName;
					break;

				// Batch_Rec has no single command, so it yields an empty string.
				case Batch_Rec:

					break;
				default:
					LogError("makeSQLBase", BAD_STATEMENT_TYPE + " " + statementType_Fld);
					throw new SQLException(BAD_STATEMENT_TYPE);
			}

			sql_Statement += sqlStatement;
		}
		return sql_Statement;
	}

	private String removeDoubleSpaces(String szString) {
		StringBuilder szTmp = new StringBuilder();
		boolean inQuote = false;

		for (int i = 0; i < szString.length(); i++) {
			char c = szString.charAt(i);
			// Each single quote flips the state, so a doubled quote inside a literal flips twice
			// and the literal stays protected; "a  'x  y'  b" becomes "a 'x  y' b".
			if (c == '\'') {
				inQuote = !inQuote;
			}
			if (!inQuote && (c == ' ') && (szTmp.length() > 0) && (szTmp.charAt(szTmp.length() - 1) == ' ')) {
				continue;
			}
			szTmp.append(c);
		}
		return szTmp.toString();
	}

	private void logMessage(String szRoutine, String szText) {
		// Logging is skipped when no logger is available, so logging never throws a
		// NullPointerException here.
		if (null != logger) {
			logger.Log(szText, LoggerInterface.Type_Debug, "DBStatement", szRoutine);
		}
	}

	/**
	 * Error lines go to the same logger as debug lines but at error level; each failing method
	 * logs first and then throws its own SQLException.
	 */
	protected void LogError(String szRoutine, String szText) {
		if (null != logger) {
			logger.Log(szText, LoggerInterface.Type_Error, "DBStatement", szRoutine);
		}
	}
}
