/*
 * Stores and purges broker jobs in a SQL database, building statement text for either HyperSQL or
 * another server according to a system property that useHyperSql reads on each call. Job filters
 * come from two helpers that produce WHERE fragments over alias j1, one for service and user and
 * one for a state bit mask; the list and purge methods join them with AND. Deletes run from child
 * to parent: parameters rows matched through iParentIndx via columnExpression, then jobparameters
 * and jobresults, then jobs, then batch jobs whose ID no job holds in iBatchID, and finally a
 * COMMIT statement. Only spDeleteJob turns an SQL failure into a BrokerStoreException; the other
 * job methods log it and return what they had so far.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.JobID;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

public class HSQLBrokerStore extends SQLBrokerStore {

    /**
     * Connection settings for the HyperSQL branch of createConnectionManager, where the ip
     * parameter is not used.
     */
    static private final String HSQL_DRIVER = "org.hsqldb.jdbc.JDBCDriver";
    static private final String HSQL_URL = "jdbc:hsqldb:hsql://localhost";
    static private final String HSQL_USER = "SA";
    static private final String HSQL_PASSWORD = "";
    
    /**
     * Settings for the branch taken when useHyperSql returns false; this URL prefix is passed to
     * ConnectionManager together with the caller's ip.
     */
    static private final String SQL_URL_PREFIX = "jdbc:JSQLConnect://";
    static private final String SQL_DRIVER = "com.jnetdirect.jsql.JSQLDriver";
    static private final String SQL_USER = "dms";
    static private final String SQL_PASSWORD = "CHANGE_ME";
    
    public HSQLBrokerStore(String ip_address, String port, String dbName, String options) throws BrokerStoreException {
        super(ip_address,port, dbName, options);
    }

    /**
     * Custom override method to create the specific connection manager for this specialized broker store 
     *
     *
     * @param ip IP Address for the SQL Server
     * @param dbName Name of the database to use
     * @param createTable true if we should create the tables when the connection manager is first created
     * @return Returns an instance of a connection manager for this broker store
     */
    @Override
    protected ConnectionManager createConnectionManager(String ip, String dbName, boolean createTable) throws SQLException {

        // useHyperSql is read again by columnExpression and topClause on each call, so changing
        // the property after this point would make them build SQL for a different server than the
        // one connected here.
        if( useHyperSql() ) {
            s_logger.info("HSQLBrokerStore::createConnectionManager. Using HyperSQL");
             // The fixed path "/dmsdb" takes the place of ip, so the address given to this method
             // does not reach the HyperSQL manager.
             return new ConnectionManager("/dmsdb", dbName, HSQL_USER, HSQL_PASSWORD, createTable, HSQL_DRIVER, HSQL_URL);
        } else {
            s_logger.info("HSQLBrokerStore::createConnectionManager. Using SQLServer");
            return new ConnectionManager(ip, dbName, SQL_USER, SQL_PASSWORD, createTable, SQL_DRIVER, SQL_URL_PREFIX);
        }
       
        
    }//end of method createConnectionManager
    
    
    /**
     * Deletes one job and the batch job named by its iBatchID, together with the parameters,
     * jobparameters and jobresults rows of both. It returns the count from the final jobs delete:
     * 2 when a job and its batch job both go, 1 for a job with no batch, and 0 when the ID matches
     * nothing.
     */
    @Override
    public synchronized int spDeleteJob(String iID) throws BrokerStoreException   {
        
     	int lresponse = 0;
     	
     	try{
     		
           // The ID is escaped once here and reused in every statement below, always inside single
           // quotes.
           String lID = escapeLiteral(iID);
           // Parameter rows hang off jobparameters and jobresults through iParentIndx, which holds
           // the row's iRec combined by columnExpression with a per-table constant, so the two
           // constants keep job-parameter and job-result children apart.
           String delParameters1="DELETE FROM parameters WHERE (iParentIndx IN (SELECT " + columnExpression("iRec",0x0a000000) + " FROM jobparameters WHERE iJobID = '" + lID + "'))";
           delParameters1 = delParameters1 + " OR (iParentIndx IN (SELECT " + columnExpression("iRec",0x0b000000) + " FROM jobresults WHERE iJobID = '" + lID + "'))";
           // These are the same two deletes, applied to the batch job this job points to; the
           // subquery on jobs needs the job row to still exist.
           String delParameters2="DELETE FROM parameters WHERE (iParentIndx IN (SELECT " + columnExpression("iRec",0x0a000000) + " FROM jobparameters WHERE iJobID IN (SELECT iBatchID FROM jobs WHERE iID= '" + lID + "')))";
           delParameters2 = delParameters2 + " OR (iParentIndx IN (SELECT " + columnExpression("iRec",0x0b000000) + " FROM jobresults WHERE iJobID IN (SELECT iBatchID FROM jobs WHERE iID= '" + lID + "')))";
     		
     		
           String delJobParameters="DELETE FROM jobparameters WHERE iJobID = '" + lID + "' OR iJobID IN (SELECT iBatchID FROM jobs WHERE iID = '" + lID + "')";
           String delJobResults="DELETE FROM jobresults WHERE iJobID = '" + lID + "' OR iJobID IN (SELECT iBatchID FROM jobs WHERE iID = '" + lID + "')";
     		
     		
           String delJob="DELETE FROM jobs WHERE iID = '" + lID + "' OR iID IN (SELECT iBatchID FROM jobs WHERE iID = '" + lID + "')";
     		
     		
            
     		// The order is required: parameters go first because their subqueries read
     		// jobparameters and jobresults, and those go before jobs because every OR branch looks
     		// up iBatchID in the still-present job row.
     		lresponse = this.get_connectionManager().executeUpdate(delParameters1);     		
     		lresponse = this.get_connectionManager().executeUpdate(delParameters2);

     		
     		lresponse = this.get_connectionManager().executeUpdate(delJobParameters);
     		lresponse = this.get_connectionManager().executeUpdate(delJobResults);
          
            
            lresponse = this.get_connectionManager().executeUpdate(delJob);

            // The commit is issued as an SQL statement and is reached only when all five deletes
            // succeeded.
            this.get_connectionManager().executeUpdate("COMMIT;");
           
     	}catch(SQLException sqe){
     		s_logger.log(Level.SEVERE, "spDeleteJob SQL Exception occured."+ sqe.getMessage(), sqe);
     		throw new BrokerStoreException("spDeleteJob: " + sqe.getMessage());
     	}
		// If any statement throws, the remaining deletes and the COMMIT are skipped and the failure
		// goes to the caller.
		return lresponse;    
        
    }//end of method spDeleteJob


     // doubles single quotes so the value stays inside its SQL string literal
     private static String escapeLiteral(String aValue) {
         // A null value stays null and, once concatenated, becomes the text null inside the
         // quotes; it's becomes it''s.
         return aValue == null ? null : aValue.replace("'", "''");
     }

     /**
      * Builds the WHERE fragment over alias j1. It always excludes IDs starting with B, so the
      * result is never empty, and it adds service and user only when they are non-empty. For
      * example, ("S", null) gives j1.iID not like 'B%'  and j1.iService = 'S' .
      */
     protected static String createJobServiceUserConditions(String iService, String iUser) {
         String lExpression;
         //prepare user specific expression
         if((iService != null) && (iService.length() > 0)) {
             // not looking at batch jobs
             if((iUser != null) && (iUser.length() > 0)) {
                 lExpression = "j1.iID not like 'B%'  and j1.iService = '" + escapeLiteral(iService) + "' and j1.iUser = '" + escapeLiteral(iUser) + "' "; 
             } else {
                 lExpression = "j1.iID not like 'B%'  and j1.iService = '" + escapeLiteral(iService) + "' ";
             }
         } else if((iUser != null) && (iUser.length() > 0)) {
             lExpression = "j1.iID not like 'B%'  and j1.iUser = '" + escapeLiteral(iUser) + "' "; 
         } else {
             lExpression = "j1.iID not like 'B%' ";
         }
         
         return lExpression;
     }
     
      /**
       * Turns a bit mask into OR'ed iState tests: bit 1 selects 1, bit 2 selects 3 and 1000, bit 4
       * selects 4 and 1000, and bit 8 selects 6; other bits are ignored. Mask 5 gives (j1.iState=1
       * OR j1.iState=4 OR j1.iState=1000 ), a single value drops the parentheses, and 0 returns an
       * empty string that callers test before appending AND.
       */
      protected static String createJobStateConditions(int iState) {
         String lExpression = "";
         List lValues = new ArrayList(5);
         //get id for the state
         if((iState & 1) != 0) {
             lValues.add(new Integer(1));
         }
         if((iState & 2) != 0) {
             lValues.add(new Integer(3));
             lValues.add(new Integer(1000));
         }
         // With both bits 2 and 4 set, 1000 is listed twice; the repeated OR test matches the same
         // rows.
         if((iState & 4) != 0) {
             lValues.add(new Integer(4));
             lValues.add(new Integer(1000));
         }
         if((iState & 8) != 0) {
             lValues.add(new Integer(6));
         }

         if(lValues.size() == 1) {
             lExpression = "j1.iState=" + lValues.get(0) + " ";
         } else if(lValues.size() > 1) {
             lExpression = "(j1.iState=" + lValues.get(0) + " ";
             for(int i=1; i < lValues.size(); ++i) {
                 lExpression +=  "OR j1.iState=" + lValues.get(i) + " ";
             }
             lExpression += ")";
         }
         
         return lExpression;
     }

    // runs a single update, logging failures under the caller's name
    private int executeUpdateLogged(String aStatement, String aCaller) {
        int lResult = 0;
        try {
            lResult = this.get_connectionManager().executeUpdate(aStatement);
        } catch (SQLException sqe) {
            s_logger.log(Level.SEVERE, aCaller + " SQL Exception occured."+ sqe.getMessage(), sqe);
        }
        return lResult;
    }
   
     
    /**
     * Purges matching non-batch jobs and their rows, then every batch job no remaining job points
     * to; returns the number of jobs deleted, batch jobs included.
     */
    @Override
    public synchronized int spPurgeJobs(int states, String service,String user) throws BrokerStoreException
    {
     	int lResults = 0;
     	// The service/user part is never empty, so each length check on tmpSQLExpression below
     	// passes and every fragment receives the conditions.
     	String tmpSQLExpression = createJobServiceUserConditions(service, user);
        String tmpConditionExpression =  createJobStateConditions(states);
        if(tmpConditionExpression.length() > 0) {
            tmpSQLExpression += " AND " + tmpConditionExpression;
        }

     	//jobs to be deleted
     	String dParametersFrom = " from jobs as j1 inner join jobparameters as j2 on j1.iID = j2.iJobID ";
     	  String dParameters = " delete from jobparameters jp where jp.iJobID in ( select iID from jobs j1 where "; 
        
     	String dResultsFrom = " from jobs as j1 inner join jobresults as j2 on j1.iID = j2.iJobID ";
     	String dResults = " Delete from jobresults jp where jp.iJobID in ( select iID from jobs j1 where ";
     	String dJobs = " Delete from jobs j1 where ";
			
        if (tmpSQLExpression.length()>0) {
            dParameters += tmpSQLExpression + ")";
        }
        if(tmpSQLExpression.length()>0) {
            dResults += tmpSQLExpression + ")";
        }
        dJobs += tmpSQLExpression;
     	   
        if(tmpSQLExpression.length() > 0) {
            // The filter is appended to the join's ON clause, so only child rows whose job matches
            // the service, user and state conditions are picked.
            dParametersFrom += " AND " + tmpSQLExpression;
        } 
        if(tmpSQLExpression.length() >0) {
            dResultsFrom += " AND " + tmpSQLExpression;
        }

     	   // delete from parameters JobParams
           executeUpdateLogged("delete from parameters where iParentIndx IN ( select " + columnExpression("j2.iRec",0x0a000000) + " " + dParametersFrom + ") ", "spPurgeJobs");   
          // delete from parameters referencing the jobs by iValue
          executeUpdateLogged("delete from parameters where iValue IN ( select j2.iJobID " + dParametersFrom + ") ", "spPurgeJobs");
          // delete from parameters JobResults
          executeUpdateLogged("delete from parameters where iParentIndx IN ( select " + columnExpression("j2.iRec",0x0b000000) + " " + dResultsFrom + ") ", "spPurgeJobs");              
          // The iValue deletes drop parameter rows whose value is a purged job's ID, such as the
          // rows spCalculateBatchPercentageDone follows from a batch to its child jobs. All four
          // parameter deletes run before jobparameters and jobresults are emptied, because they
          // join through those tables.
          executeUpdateLogged("delete from parameters where iValue IN ( select j2.iJobID " + dResultsFrom + ") ", "spPurgeJobs");

        
     		// delete jobParameters jobs and results   
            executeUpdateLogged(dParameters, "spPurgeJobs");

            executeUpdateLogged(dResults, "spPurgeJobs");

          
       
     		// Only this count and the batch-job delete below feed the result; 5 matched jobs plus
     		// 1 emptied batch job gives 6.
     		lResults = executeUpdateLogged(dJobs, "spPurgeJobs");
     		// now delete batch jobs, parameters results with no related jobs
     		executeUpdateLogged("delete from jobparameters where iJobID like 'B%' and iJobID not in (select iBatchID from jobs where iBatchID is not null)", "spPurgeJobs");   		
        
     		// A batch job counts as orphaned when no job row holds its ID in iBatchID. The IS NOT
     		// NULL filter matters because NOT IN over a subquery that yields NULL matches no rows.
     		// The three deletes run child to parent like the ones above.
     		executeUpdateLogged("delete from jobresults where iJobID like 'B%' and iJobID not in (select iBatchID from jobs where iBatchID is not null)", "spPurgeJobs");   		
        
     		lResults += executeUpdateLogged("delete from jobs where iID like 'B%' and iID not in (select iBatchID from jobs where iBatchID is not null)", "spPurgeJobs");   		
     		
     		// This is reached even when earlier steps failed, since executeUpdateLogged only logs,
     		// so whatever part of the purge succeeded is committed.
     		executeUpdateLogged("COMMIT;", "spPurgeJobs");

 return lResults;
   
     }

    /**
     * Purges the non-batch jobs in the given states (mask as createJobStateConditions) whose state
     * time is at least age days old, with their parameters and results, then the batch jobs no
     * remaining job points to; with no state given, none. Returns the number of jobs purged.
     */
    @Override
    public synchronized int spAutoPurgeJobs(int age, int states) throws BrokerStoreException
    {
        // Passing nulls leaves only the batch-ID exclusion, so an automatic purge ignores service
        // and user.
        String lCondition = createJobServiceUserConditions(null, null);
        String lStateCondition = createJobStateConditions(states);
        // A mask with no recognised bit purges nothing here, whereas spPurgeJobs would then drop
        // the state filter altogether.
        if(lStateCondition.length() == 0) {
            return 0;
        }
        lCondition += " AND " + lStateCondition;
        // The 24L makes the product a long: age 30 gives 30*86400000 = 2,592,000,000 ms, which is
        // beyond int range. iStateTime is compared against this epoch-millisecond cut-off.
        long lOldest = System.currentTimeMillis() - age * 24L * 60 * 60 * 1000;
        // The first delete has three placeholders and the others have one; the loop below fills
        // each with the same job ID, taking the count from the parameter metadata.
        String[] lDeletes = {
            "delete from parameters where iParentIndx IN (select " + columnExpression("iRec",0x0a000000) + " from jobparameters where iJobID = ?)"
                + " OR iParentIndx IN (select " + columnExpression("iRec",0x0b000000) + " from jobresults where iJobID = ?) OR iValue = ?",
            "delete from jobparameters where iJobID = ?",
            "delete from jobresults where iJobID = ?",
            "delete from jobs where iID = ?" };
        int lPurged = 0;
        try {
            List<String> lJobs = new ArrayList<String>();
            // The IDs are read in full and the select is closed before any delete runs, so the
            // deletes do not alter the rows being iterated.
            try (PreparedStatement lSelect = this.get_connectionManager().prepareStatement("select iID from jobs j1 where " + lCondition + " AND j1.iStateTime <= ?")) {
                lSelect.setLong(1, lOldest);
                try (ResultSet lResults = lSelect.executeQuery()) {
                    while (lResults.next()) {
                        lJobs.add(lResults.getString(1));
                    }
                }
            }
            // For each job, the four deletes go child to parent. A failure ends the whole loop
            // through the outer catch, leaving lPurged at the jobs finished so far, for example 3
            // if a delete for the fourth job fails.
            for (String lID : lJobs) {
                for (String lDelete : lDeletes) {
                    try (PreparedStatement lStatement = this.get_connectionManager().prepareStatement(lDelete)) {
                        for (int i = 1; i <= lStatement.getParameterMetaData().getParameterCount(); i++) {
                            lStatement.setString(i, lID);
                        }
                        lStatement.executeUpdate();
                    }
                }
                lPurged++;
            }
        } catch (SQLException sqe) {
            s_logger.log(Level.SEVERE, "spAutoPurgeJobs SQL Exception occured."+ sqe.getMessage(), sqe);
        }
        // batch jobs left without jobs, as in spPurgeJobs
        executeUpdateLogged("delete from jobparameters where iJobID like 'B%' and iJobID not in (select iBatchID from jobs where iBatchID is not null)", "spAutoPurgeJobs");
        executeUpdateLogged("delete from jobresults where iJobID like 'B%' and iJobID not in (select iBatchID from jobs where iBatchID is not null)", "spAutoPurgeJobs");
        // Batch jobs removed here are not added to lPurged, unlike in spPurgeJobs, and these steps
        // run even after the loop above failed.
        executeUpdateLogged("delete from jobs where iID like 'B%' and iID not in (select iBatchID from jobs where iBatchID is not null)", "spAutoPurgeJobs");
        executeUpdateLogged("COMMIT;", "spAutoPurgeJobs");
        return lPurged;
     }

    @Override
	public int spMoveBatchJobsToQueued(String aBatchJobID,long aCurrentTime) throws BrokerStoreException
	{
    	int lresponse = 0;
		// Requeues every job of the batch with state 1, provider and consumer cleared, and the
		// state time set to aCurrentTime. It returns the number of rows updated, or 0 when the
		// update fails, because the failure is only logged.
		String sqlUser = "UPDATE jobs SET iState=1, iProvider='', iConsumer='', iStateTime=" + aCurrentTime + " WHERE iBatchID='" + escapeLiteral(aBatchJobID)+"'";
		try{
			lresponse = this.get_connectionManager().executeUpdate(sqlUser);   			            
			this.get_connectionManager().executeUpdate("COMMIT;");
					
		}catch(SQLException sqe){
			s_logger.log(Level.SEVERE, "spMoveBatchJobsToQueued SQL Exception occured."+ sqe.getMessage(), sqe);     		
		}
		return lresponse;
	}
	

   /**
    * Reads column 1 of the first row. A result of -1 means there was no result set or no row, and
    * callers pass it on; spCountJobs, for instance, then returns -1.
    */
   private int executeScalarInt(String aStatement) throws SQLException {
       ResultSet lResultSet = this.get_connectionManager().executeQuery(aStatement);
       int lResult = -1;
       if(lResultSet != null && lResultSet.next()) {
           lResult = lResultSet.getInt(1);
       }
       
       return lResult;
   }
   
   /** wrapper function to answer bitwise operation
    * 
    * @param aOriginalValue column name
    * @param aExpression value to combine the column with
    * @return friendly sql for the database fronting
    */
   private String columnExpression(String aOriginalValue, int aExpression) {
       // HyperSQL gets addition and other servers a bitwise OR with the hex digits: for ("iRec",
       // 16) this yields iRec + 16 or iRec | 10.
       if(useHyperSql() ) {
           return aOriginalValue + " + " + aExpression;
       }
       return aOriginalValue + " | " + Integer.toHexString(aExpression);
       
   }
   

  
  
   @Override
   public double spCalculateBatchPercentageDone(String iBatchID,JobID aJobId)
   {
	    double lPercentage = 0.0;
 	


       try{  
           
           // Children are found by joining the batch's jobparameters rows to parameters through
           // the combined iRec, then to jobs by iValue. Both counts use the same join, so
           // completed never exceeds total.
           String lTotal="select count(jp.iJobID) as total from jobparameters jp, parameters p, jobs j where jp.iJobID='"+escapeLiteral(iBatchID)+"' and " + columnExpression("jp.iRec",0x0a000000) + " = p.iParentIndx and p.iValue = j.iID" ;           
           String lNumCompleted = "select count(jp.iJobID) as completed from jobparameters jp, parameters p, jobs j where jp.iJobID='"+escapeLiteral(iBatchID)+"' and " + columnExpression("jp.iRec",0x0a000000) + " = p.iParentIndx and p.iValue = j.iID and " +
                                                                "(j.iState = 3 or j.iState = 4 or j.iState = 6 or j.iState = 1000)" ;       


 		 	
 		   // Finished, failed, cancelled or ignored children count: 3 of 4 gives 75.0; no
 		   // children, a missing row (-1) or a SQL error leaves 0.0.
 		   double tJobs = executeScalarInt(lTotal);
  
 		   double cJobs = executeScalarInt(lNumCompleted);
 		     
 		   if(tJobs > 0 )
 		       lPercentage = 100.0 * cJobs / tJobs;
           

       }catch(SQLException sqe){
           s_logger.log(Level.SEVERE, "spCalculateBatchPercentageDone SQL Exception occured."+ sqe.getMessage(), sqe);
             	    
       }     
    return lPercentage;
   }

    @Override
    public int spCountJobs() {
        int lNumRecords = 0;
        // Batch jobs (IDs starting with B) are left out of the count. A -1 from executeScalarInt
        // passes through when no row comes back, and 0 is kept on error.
        final String lStatement = "select count(iID) from jobs where  iID not like 'B%'";
        try {
            lNumRecords = executeScalarInt(lStatement);
        } catch (SQLException sqe) {
            s_logger.log(Level.SEVERE, "spCountJobs SQL Exception occured."+ sqe.getMessage(), sqe);
        }
        return lNumRecords;
    }


	@Override
	public BrokerStoreRecord[] spSmallJobsList(int AtableIndex, dbJobInfo aCondition, String[] aErrors, Vector<Integer> astatusCodes) throws BrokerStoreException
    {
        // we are harcoding here the positions of available fields in dox data else could not parse the returning xml doc when working with existing or empty dbInfo
        int lLimit = 0;
        String lUser = "";
        String lService = "";
        // With no condition, every non-batch job in any state is listed.
        if(aCondition != null) {
            String lRetVal = null;
            // Field positions 5, 3 and 9 are fixed. Field 5 is parsed as the state mask for
            // createJobStateConditions, so a non-numeric value throws NumberFormatException out of
            // this method.
            lRetVal = aCondition.getFieldValue(5, false);
            if(lRetVal==null) {
                lLimit = 0;
            } else {
                lLimit = new Integer(lRetVal);
            }
            lService = aCondition.getFieldValue(3, false);
            lUser = aCondition.getFieldValue(9, false);
        }

        String sqlExpression = createJobServiceUserConditions(lService, lUser);

        String tmpConditionExpression =  createJobStateConditions(lLimit);
        if(tmpConditionExpression.length() > 0) {
            sqlExpression += " AND " + tmpConditionExpression;
        }

        // The newest submissions come first.
        sqlExpression = "select * from jobs as j1 where " + sqlExpression  + " order by iSubmittime desc";
        List<BrokerStoreRecord> aSrt = new ArrayList();
        try{
            ResultSet lResults = this.get_connectionManager().executeQuery(sqlExpression);

            if(lResults  != null){
                while (lResults.next()) {
                    // Each row is built through the table entry at AtableIndex and cast to dbInfo,
                    // so the index must name a table whose entries yield dbInfo; column 1 supplies
                    // the record number.
                    DMSBase lRecord = _tables[AtableIndex].A(lResults);
                    int Rec = lResults.getInt(1);
                    BrokerStoreRecord lr = new BrokerStoreRecord(Rec,((dbInfo) lRecord).getBase());
                    aSrt.add(lr);
                }
                // One count is appended per call, and only when the query returned a result set.
                // On an SQL error, the records built so far are returned and nothing is appended.
                astatusCodes.add(new Integer(aSrt.size()));
            }
        }catch(SQLException sqe){
            s_logger.log(Level.SEVERE, "spSmallJobsList SQL Exception occured."+ sqe.getMessage(), sqe);  
        }

        return aSrt.toArray(new BrokerStoreRecord[aSrt.size()]);

    }

	/**
	 * An unset property means HyperSQL. Only F, in either case, selects the other server; any
	 * other value, such as "false", still means HyperSQL.
	 */
	private static boolean useHyperSql() {
            String useHyper = System.getProperty("com.dratetro.dms.broker.db.useHyperSQL");
            if( useHyper == null ) {
                return true;
            }
            if(useHyper != null && useHyper.equalsIgnoreCase("F")) {
                return false;
            }
            return true;
	}

    /**
     * HyperSQL gets no TOP clause, so spListRequests also stops after 10 rows inside its loop.
     */
    private String topClause(int n) {
        if( useHyperSql() ) {
            return "";
        }
        return "TOP("+n+")";
    }

	@Override
	public BrokerStoreRecord[] spListRequests(String service)
			throws BrokerStoreException {

		List<BrokerStoreRecord> aResults = new ArrayList();
        String lSQLExpression = null;
      
        if(service != null && service.length() > 0){
            // Selects queued (state 1) non-batch requests, lowest iPriority first and then oldest
            // submission.
            lSQLExpression =  "select " +topClause(10)+ " * from jobs where iID not like 'B%' and iState=1 and iService='" + escapeLiteral(service) + "' order by iPriority, iSubmitTime";
        } else {
            lSQLExpression =  "select " +topClause(10)+ " * from jobs where iID not like 'B%' and iState=1 order by iPriority, iSubmitTime";
        }
      
        try{
            ResultSet lResultSet = this.get_connectionManager().executeQuery(lSQLExpression);
            if(lResultSet != null) {
                int maxResults = 10;
                int numSelected = 0;
                // The counter is tested after next(), so at most 10 records are built; an 11th row
                // is advanced to but never read.
                while (lResultSet.next() && ((numSelected++) < maxResults)){
                    dbJobInfo aB = new dbJobInfo(lResultSet);
                    int Rec = lResultSet.getInt(1);
                    BrokerStoreRecord lr = new BrokerStoreRecord(Rec,aB.getBase());
                    aResults.add(lr);
                }
            }
        }catch(SQLException sqe){
            s_logger.log(Level.SEVERE, "spListRequests SQL Exception occured."+ sqe.getMessage(), sqe);                  
        }
        return aResults.toArray(new BrokerStoreRecord[aResults.size()]);

        
    }



}
