package com.dratetro.dms.admin_ui.net;

import com.dratetro.dms.broker_interface.JobDisplayInfo;
import com.dratetro.dms.broker_interface.JobList;
import com.dratetro.dms.broker_interface.LTB;
import com.dratetro.dms.broker_interface.Status;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;

import java.util.Vector;

/**
 * Job list producing UIJobDisplayInfo entries for the AdminUI.
 */
public class UIJobList extends JobList {

    /**
    *@return Vector of changed UIJobDisplayInfo entries, empty on "server error" or "No Change"
    */
   public synchronized Vector GetJobListUpdates( LTB bNewJobs ){

       // The start time also feeds the timing statistics logged at the end.
       _LastCaller = System.currentTimeMillis();

       Log( _myID, 16, "$$GetJobListUpdates: " );
       Vector retJLArray = new Vector(10,10);

       // While the bean is not running, callers get an empty vector and no broker call is made.
       if(_beanStatus.equalsState( "Bean Running" ) == false){
           Log( _myID, 16,"State != Running("+_beanStatus.getState()+")" );
        	return retJLArray;
       }

       //get job list from Broker
       if( testNoError( GetJobInfoListFromBroker(), "GetJobList") != true ){
           // A broker failure is recorded as "no jobs" with message severity, and the empty vector
           // is returned.
           _beanStatus.setError(   DMSResult.errNoJobs );                   /** for no jobs */
           _beanStatus.setSeverity( Status.message );
       } else {    //no broker error
       	
           /** set new job flag */
           if( _jobCount != _lastJobCount ){
        	   // A changed job count flags new jobs. A job found below with no matching ID can
        	   // also set the flag.
        	   bNewJobs.value = true; 
           }else{
        	   bNewJobs.value = false;
           }
           
           /** If We Have jobs but no return list yet, we need to create an expanded joblist
            */
           if( (_JobMasterList != null && _JobMasterList.size() > 0 ) &&
                   (_jobReturnList == null || _jobReturnList.size() < 1 ) ){
               // The display list is built once, when the master list has jobs and no display list
               // exists yet.
               MakeNewCallerReturnList();
           }
    		   
           if( _jobReturnList == null ){
               return retJLArray;
           } else if ( (_jobReturnList.size() > 0 ) && _ChangedReturnList == null ){
   			   /** No changed list yet, so create a copy of the JobList */
        	   _ChangedReturnList = new  Vector();
        	   for( int index = 0; index < _jobReturnList.size(); index++ ){
        		   retJLArray.addElement( _jobReturnList.elementAt(index) );
        		   _ChangedReturnList.addElement( _jobReturnList.elementAt(index) );
        	   }
               Log( _myID, 16, "Copy JobList to ChangedRetList" );
        	   
        	   return retJLArray;
           } else if (UpdateChangeList() >0){

        	   @SuppressWarnings("unused")
			   JobInfo testJobInfo = null;

        	   /** Find out which Jobs have changed */
        	   for( int i = 0; i < _jobReturnList.size(); i++ ){
        		   // 0 = no change, 1 = replaced, 2 = new job
        		   int changeType = 0;
        		   int changeIdx = -1;
        		   UIJobDisplayInfo changeJobInfo = (UIJobDisplayInfo) _ChangedReturnList.elementAt(i);
        		   UIJobDisplayInfo origJobInfo = (UIJobDisplayInfo) _jobReturnList.elementAt(i);

        		   //if job id's don't match, indexes are not synced up
        		   if( !changeJobInfo.IDEquals( origJobInfo )){
        			   // Entries at the same position may belong to different jobs, so the display
        			   // list is searched for a matching ID.
        			   for( int j = 0; j < _jobReturnList.size(); j++ ) {
        				   origJobInfo = (UIJobDisplayInfo) _jobReturnList.elementAt(j);
        				   if( changeJobInfo.IDEquals( origJobInfo )){
        					   changeIdx = j;
        					   break;
        				   }
        			   }
        		   } else {
        			   changeIdx = i;
        		   }

        		   if(changeIdx == -1){
        			   // A job with no match is not returned. It only raises the new-jobs flag.
        			   changeType = 2;
        		   } else if(changeJobInfo.equals(origJobInfo))   {	//same job same data
        			   changeType = 0;
        		   } else   {		//changed job
        			   if(changeJobInfo.state == '0'){
        				   Log( _myID, 16, "REPLACE (R " + changeJobInfo.pcomplete + " perCent)" );
        			   }else{
        				   Log( _myID, 16, "REPLACE (state=" + changeJobInfo.state + ")" );
        			   }
        			   changeType = 1;
        		   }

        		   if( changeType == 2 ){
            	       Log( _myID, 16, "New Job Found" );
            		   bNewJobs.value = true;
            	   } else if( changeType == 1 ){
            		   if(changeJobInfo.state == '1'){  //completed
            			   // State '1' is treated as completed, so its percentage is forced to
            			   // 100.
            			   changeJobInfo.pcomplete = 100;
            		   }
            		   
            		   retJLArray.addElement(changeJobInfo);
            		   
            		   if( _ChangedReturnList != retJLArray ){
            		       // The display list takes the changed entry, so the next call compares
            		       // against it.
            		       _jobReturnList.setElementAt((Object)changeJobInfo,changeIdx);
            		   }
            	   }
               }
               /**
                * Update JobList timing statistics
                */
               _JLUtotTime += (System.currentTimeMillis() - _LastCaller );
               // The counter is incremented before the average is taken, so the division below
               // never divides by zero.
               _JLUtimes++;

               if( ( _ChangedReturnList == retJLArray )|| ( retJLArray.size() == 0) ){
                   Log( _myID, 16,"**Time in JobListUpdates: " + ( System.currentTimeMillis() - _LastCaller ) 
                		   + " - avg = " + ( _JLUtotTime / _JLUtimes ));
                   Log( _myID, 16,"**TIB: avg=" + ( _BrokerCallsTime / _BrokerCallsNum) + " max=" + _BrokerMaxTIB);
                   Log( _myID, 16,"returns: 0 Jobs Changed");
                   // With no changes a new empty vector is returned instead of retJLArray.
                   return new Vector(1);
               } else {
                   Log( _myID, 16,"**Time in JobListUpdates: " + ( System.currentTimeMillis() - _LastCaller ) 
                		   + " - avg = " + ( _JLUtotTime / _JLUtimes ));
                   Log( _myID, 16,"**TIB: avg=" + ( _BrokerCallsTime / _BrokerCallsNum ) + " max=" + _BrokerMaxTIB);
                   Log( _myID, 16,"returns: " + retJLArray.size() + " Jobs Changed");
               }
           }
       }
       return retJLArray;
    }

    /**
     *@param jobID - String representation of the JobID
     *@return JobState, else UNKNOWN='6'
     */
    public synchronized char GetJobState(String jobID) {
    	
        JobInfo JobInfo1 = null;
        // '6' is returned when jobID is null or the broker reports an error.
        char rstate = '6';
    	
        _LastCaller = System.currentTimeMillis();

    	Log( _myID, 32, "..GetJobState, ID=" + jobID );
    	if(jobID != null ){
           	JobID jid = new JobID(jobID);
           	JobInfo1 = new JobInfo();

            /*** remote call to DMS broker */
            long Saved = System.currentTimeMillis();
            _BrokerCallsNum++;
            
            DMSResult result = _Broker.GetJobInfo(_cID, jid, JobInfo1 );
            
            // Each broker round trip is timed, and the longest is kept in _BrokerMaxTIB.
            Saved = System.currentTimeMillis() - Saved;
            _BrokerCallsTime += Saved;
            if(Saved > _BrokerMaxTIB)
                _BrokerMaxTIB = Saved;
            
            if( testNoError( result, "GetJobState") != true ){
                rstate = '6';
            } else   {
                rstate = JobDisplayInfo.GetStateID(JobInfo1);
            }
            // The last fetched info is kept even when the broker call failed.
            _lastJobInfo = JobInfo1;
        }   //if jobID != null
        return( rstate );
    }


    
    /**
    * makes UIJobDisplayInfo elements for ALL Job Info based on the MasterList
    *
    */
   protected synchronized DMSResult MakeNewCallerReturnList(){
	   JobInfo jInfo = null;
	   DMSResult rc2 = DMSResult.errNone;
       Vector _myList = _JobMasterList;
       jInfo = new JobInfo();

       UIJobDisplayInfo myJobInfo = null;
       Log( _myID, 524288, "$$MakeNewCallerReturnList JobCount=" + _jobCount);
       if( _myList == null ){
           Log( _myID, 524288, "MasterList is null!");
       } else {
           Log( _myID, 524288, "MasterListSize=" + _myList.size());
       }
    	try{
           // With no master list or a job count of zero, the display list stays null. An exception
           // during the loop leaves a partly filled list.
           _jobReturnList = null;
           if((_myList == null) || (_jobCount <= 0))    {

           } else {
        	   Log( _myID, 524288, "Job Count:"+_jobCount);
        	   
               _jobReturnList = new Vector();
               for( int i = 0; i < _myList.size(); i++ ){
                   jInfo = (JobInfo)_myList.elementAt(i);
                   myJobInfo = new UIJobDisplayInfo(_knownServices, jInfo);
                   _jobReturnList.addElement(myJobInfo);
               } //for
           }// else

        } catch(Exception e) {
            Log( _myID, 524288, "**EXCEPTION @ MakeNewCallerReturnList "+e);
            System.out.println("EXCEPTION "+e);
        }
        /** make sure that ChangeList is recalculated at next getJobListUpdates */
        _ChangedReturnList = null;
        return rc2;
   }

   
    
   /**
   * refreshes the entries of _ChangedReturnList from the JobMasterList,
   * asking the broker for jobs no longer in the master list
   *
   * @return - size of _ChangedReturnList, 0 if there is nothing to update or on error
   */
   protected synchronized int UpdateChangeList(){
           int cListSize = 0;
           int fetched = 0;
           boolean foundit = false;
           UIJobDisplayInfo changeJobInfo = null;
           JobInfo jInfo = null;

           int dbgTarget = 2097152,
               dbgCL = 2097152;
                        
           Log( _myID, dbgCL, "$$UpdateChangeList ");
                        
           jInfo = new JobInfo();

           // Returns 0 when either list is missing or the display list is empty.
           if( (_jobReturnList == null) ||
               (_jobReturnList.size() == 0) || (_ChangedReturnList == null ) ){
           	   if(_ChangedReturnList == null)
                Log( _myID, dbgTarget, "_ChangedReturnList null" );
               else if (_jobReturnList == null)
            	Log( _myID, dbgTarget, "_jobReturnList null" );
               else
               	Log( _myID, dbgTarget, "_jobReturnList size=" + _jobReturnList.size());
               return 0;
           } else try   {
          	 		
               for( int i = 0; i < _jobReturnList.size(); i++ ){
                   changeJobInfo = (UIJobDisplayInfo)_jobReturnList.elementAt(i);
                   foundit = false;
                   if( _jobCount > 0 )    {
                       for( int j = 0; j < _JobMasterList.size(); j++ ) {
                               // On a match, fetchandtest rebuilds change list entry i from
                               // current master data.
                               foundit = fetchandtest( i,changeJobInfo,j);
                               if( foundit ) break;
                        }
                        cListSize = _JobMasterList.size();
                   }   //for Count>0

                   // A job no longer in the master list is asked for directly. If that fails, the
                   // bean status becomes errUnknownJobID and the old entry stays.
                   if( !foundit )    {
                       fetched = 0;
                       jInfo = new JobInfo();
                       JobID bID = new JobID(changeJobInfo.jobid);
                       if( _Broker.GetJobInfo(_cID, bID, jInfo).equals(DMSResult.errNone)){
                           HandleMissingJob(i, jInfo);
                           fetched = 1;
                       } else {
                           Log( _myID, dbgCL, " Rats! Job Disappeared!");
                           _beanStatus.setError( DMSResult.errUnknownJobID );
                           _beanStatus.setSeverity( Status.err );
                       }
                   }
               }     /* for loop */
               Log( _myID, dbgTarget, "Exit UpdateChangeList "+_ChangedReturnList.size());
               return( _ChangedReturnList.size() );
           } catch( Exception e ) {
        	   Log( _myID, 524288, "**EXCEPTION @ DbgUpdateChangeList "+e);
        	   System.out.println("EXCEPTION "+e);
               Log( _myID, dbgTarget, "Exit UpdateChangeList 0");
               return 0;
           }
   }


   /**
   * replaces an entry of _ChangedReturnList with a job that is no longer
   * in the JobMasterList, if its state left the current state filter
   *
   * @param indx position in _ChangedReturnList
   * @param jInfo the missing target Job's entry
   */
   protected synchronized void HandleMissingJob(int indx, JobInfo jInfo ) {

    // Filter 2 replaces the entry for states 1, 3, 4, 5, 1000 and 6. Filter 1 replaces it for
    // states 2, 0 and 6. Any other combination leaves the entry unchanged.
    if ( _StateFilter == 2 &&
      	   (jInfo.getState() == 1 ||
      	    jInfo.getState() == 3 ||
      	    jInfo.getState() == 4 ||
      	    jInfo.getState() == 5 ||
      	    jInfo.getState() == 1000 ||
      	    jInfo.getState() == 6)){ 
        	Log( _myID, 524288, " Adding Job Filtered Out, PROCESSING -> "+jInfo.getState() );
          	_ChangedReturnList.set(indx, new UIJobDisplayInfo(_knownServices, jInfo));
      	}else if( _StateFilter == 1 && 
      		    ( jInfo.getState() == 2 ||
      		      jInfo.getState() == 0 ||
      		      jInfo.getState() == 6) ){
        	Log( _myID, 524288, " Adding Job Filtered Out, QUEUED -> "+jInfo.getState() );
  	       	_ChangedReturnList.set(indx, new UIJobDisplayInfo(_knownServices, jInfo));	
	  	}else{
	  		Log( _myID, 524288, " Job BADLY Filtered Out " );
      	}
   }
   
   

   /**
   *@param idx - the ChangedList index
   *@param idx2 - the JobMasterList index
   *@return boolean - true if the master list entry has the job's id
   */
   protected synchronized boolean fetchandtest( int idx, UIJobDisplayInfo changeJobInfo, int idx2 ){
       UIJobDisplayInfo NchangeJobInfo = null;
       JobInfo jInfo = (JobInfo) _JobMasterList.elementAt(idx2);

       // Jobs are matched on the string form of their ID.
       if( jInfo.getID().toString().equals( changeJobInfo.jobid ) ) {
           NchangeJobInfo = new UIJobDisplayInfo( _knownServices, jInfo );
           _ChangedReturnList.set(idx, NchangeJobInfo );
           return true;
       }
       return false;
   }
   
   /**
    * @param jobInfo
    * @return the equivalent UIJobDisplayInfo
    * 
    * This function converts from a job info object to
    * an instance of UIJobDisplayInfo.
    */
   public UIJobDisplayInfo JobInfo2UIJobDisplayInfo(JobInfo jobInfo){
		return new UIJobDisplayInfo(_knownServices, jobInfo);
   }
}
