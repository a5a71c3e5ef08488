/*
 * Wraps a single repository connection that logs in, checks out an object by moniker as an AAF
 * file, and checks a file back in. Calls must go connect, checkout, then checkin, because checkin
 * stores the file under the parent of the node remembered by the last checkout.
 */
package com.dratetro.dms.providerlib;

import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckoutCmd;
import com.dratetro.workgroup.abplugins.util.AvConnection;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import net.nxn.JXDK.CommandFailedException;
import net.nxn.JXDK.LinkNode;
import net.nxn.JXDK.Node;
import net.nxn.JXDK.OperationVetoException;
import net.nxn.JXDK.ref.ObjectMoniker;

public class SimpleABClient
{
    /**
     * connection is replaced on every login; checkoutNode holds the node found by the most recent
     * checkout.
     */
    AvConnection connection = null;
    Node checkoutNode = null;
    LoggerInterface logger;
    
    /**
     * A null logger keeps the earlier one. A live connection is logged out first and a failed
     * logout is ignored; login failures propagate as CommandFailedException, otherwise the result
     * is true.
     */
    public boolean AB_connect_login( String host, String user, String password, LoggerInterface l ) throws CommandFailedException
    {
        if ( l != null )
            logger = l;
        
        if ( connection != null )
        {
            try
            {
                connection.logout();
            } catch ( Exception e )
            {
                log( "SimpleABCLient", e.getMessage() );
                log( "SimpleABCLient", "Logout failed - continuing" );
            }
        }
        
        connection = new AvConnection( );
        
        connection.init( host, null );
        connection.login( user, password, "nxncrypt" );
        
        log( "SimpleABCLient", " Login successful for host " + host + " user " + user );
        
        return true;
    }
    
    public String AB_checkoutAAF( String moniker, String outputDir ) throws CommandFailedException, OperationVetoException
    {
        log( "SimpleABClient", "attempting checkout of " + moniker + " to " + outputDir );
        String outputFile = "";
        
        String dir = outputDir;
        
        if ( connection != null )
        {
            // A null or empty directory becomes ".\\", the current directory in backslash form.
            if ( dir == null ) dir = new String( ".\\" );
            
            if ( dir.length() == 0 )
                dir = ".\\";
            
            AvCheckoutCmd cmd = new AvCheckoutCmd();
                
            cmd.setMoniker( moniker );
            cmd.setType( "aaf" );
            cmd.setOutputDir( dir );
            
            // The node is looked up before execute and kept for AB_checkinAAF.
            checkoutNode = AvUtil.getNodeFromMoniker( connection.getProjectNode(), moniker );
            cmd.execute( null, connection.getProjectNode() );
                
            outputFile = cmd.getOutputFile();
            log( "SimpleABClient", "checkout successful for moniker " + moniker + " aaf file " + outputFile );
        }
        else
            log( "SimpleABClient", "no connection for checkout" );
        
        // Empty string when there is no connection, since no checkout ran.
        return outputFile;
    }
    
    public String AB_checkinAAF( String file ) throws CommandFailedException, OperationVetoException
    {
        log( "SimpleABClient", "attempting checkin for " + file );
        
        AvCheckinFolderCmd cmd = AvCheckinFolderCmd.create();
        cmd.setBinaryFile( file );
        // The new file goes into the folder holding the checked-out node; the returned moniker is
        // built from the node that execute returns.
        LinkNode node = cmd.execute( null, checkoutNode.getParent() );
        
        String moniker =  (new ObjectMoniker(node)).toString();
        
        log( "SimpleABClient", "checkin of " + file + "successful - moniker " + moniker );
        
        return moniker;
    }
    
    /**
     * Silent until a non-null logger has been passed to AB_connect_login.
     */
    private void log(String s, String msg)
    {
        if (logger != null)
            logger.Log(msg, LoggerInterface.Type_Debug, "SimpleABClient" , s);
    }
}
