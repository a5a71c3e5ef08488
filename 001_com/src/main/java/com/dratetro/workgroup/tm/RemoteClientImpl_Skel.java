/*
 * Server-side RMI skeleton that receives a remote call, works out which of seventeen operations it
 * names, reads that operation's arguments from the call's input stream, invokes the matching
 * method on a RemoteClientImpl and writes any result back. The static operations table fixes the
 * order of operations, and the opnum used by dispatch is an index into that table. A case number,
 * the operations entry at that index and the method hash mapped to that number must therefore all
 * describe the same method. Each case runs the same sequence: read the arguments, release the
 * input stream, call the server, then open the result stream and write any return value. The class
 * keeps no per-call state; its only data are the two static constants.
 */
package com.dratetro.workgroup.tm;

import com.dratetro.workgroup.tm.datamodel.TMJobInfo;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Date;
import java.util.List;

public final class RemoteClientImpl_Skel implements Skeleton
{
  /**
   * Hash checked when a call arrives with a non-negative operation number; dispatch compares the
   * incoming hash against this same literal value and rejects the call with
   * SkeletonMismatchException if they differ.
   */
  private static final long interfaceHash = 3394735915454430777L;
  
  /**
   * Operation descriptors in index order: position n is the operation that case n of dispatch
   * handles, so index 4 is getFromIngest. Reordering or inserting entries requires renumbering
   * both the switch cases and the hash-to-number mapping. The two getTransactionStatusList
   * overloads sit at indexes 9 and 10.
   */
  private static final Operation[] operations = {
    new Operation("void cancelTransaction(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.lang.String, int)"), 
    new Operation("com.dratetro.workgroup.tm.TxResponse getCachedTransactionStatusList(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.util.Date)"), 
    new Operation("com.dratetro.workgroup.tm.Client.DeviceCapabilities getDeviceCapabilities(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.lang.String)"), 
    new Operation("java.util.List getDeviceList(com.dratetro.workgroup.tm.Client.TransferManagerAddress, com.dratetro.workgroup.tm.Client.DeviceType)"), 
    new Operation("int getFromIngest(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, byte[])"), 
    new Operation("int getFromIngestFile(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.lang.String, java.lang.String, java.lang.String, java.lang.String, byte[])"), 
    new Operation("com.dratetro.workgroup.tm.datamodel.TMJobInfo getTMJobInfo(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.lang.String)"), 
    new Operation("java.lang.String getTMParm(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.lang.String)"), 
    new Operation("java.lang.String getTransactionStatus(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.lang.String)"), 
    new Operation("java.util.List getTransactionStatusList(com.dratetro.workgroup.tm.Client.TransferManagerAddress)"), 
    new Operation("java.util.List getTransactionStatusList(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.util.Date)"), 
    new Operation("void pauseTransaction(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.lang.String, int)"), 
    new Operation("void resumeTransaction(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.lang.String, int)"), 
    new Operation("void retryTransaction(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.lang.String, int)"), 
    new Operation("int sendToPlayback(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.lang.String, java.lang.String, java.lang.Boolean, java.lang.String, byte[])"), 
    new Operation("int sendToWorkgroup(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.lang.String, java.lang.String, java.lang.String, byte[])"), 
    new Operation("void sendTransactionToHistory(com.dratetro.workgroup.tm.Client.TransferManagerAddress, java.lang.String, int)") };
  
  /**
   * Returns a copy of the descriptor array, so a caller that rearranges or replaces its elements
   * cannot change the shared static table. The Operation objects in the copy are the same
   * instances as in the table.
   */
  public Operation[] getOperations()
  {
    try
    {
      return operations.clone();
    }
    catch (Throwable th)
    {
      // Any Throwable is passed on unchanged rather than wrapped in another exception.
      throw rethrow(th);
    }
  }
  
  /**
   * Throws th as it is, without the checked-exception rule forcing a throws clause on the caller,
   * because the cast to the type parameter T is erased and performs no runtime check. The
   * RuntimeException return type is never actually produced; it only lets callers write throw
   * rethrow(th) so that branch visibly ends.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable th)
    throws T
  {
    throw (T) th;
  }
  
  /**
   * Handles one incoming call on the given server object. When opnum is negative, hash is a
   * per-method hash; otherwise hash must equal the interface hash. Failures while reading
   * arguments become UnmarshalException and failures while writing the result become
   * MarshalException. Exceptions thrown by the server method itself propagate out of dispatch
   * unchanged.
   */
  public void dispatch(Remote remote, RemoteCall call, int opnum, long hash)
    throws Exception
  {
    // A negative operation number means the call identifies the method by its hash
    if (opnum < 0)
    {
      // Each method hash maps to the index of its descriptor in operations. For example, opnum -1
      // with hash 297304633834605375L becomes opnum 4 and runs getFromIngest.
      if (hash == 535305593307594746L) {
        opnum = 0;
      } else if (hash == 2128442695210258792L) {
        opnum = 1;
      } else if (hash == -4799433926976997687L) {
        opnum = 2;
      } else if (hash == 4432216885749004935L) {
        opnum = 3;
      } else if (hash == 297304633834605375L) {
        opnum = 4;
      } else if (hash == -8695265927137654756L) {
        opnum = 5;
      } else if (hash == -6391800990320975145L) {
        opnum = 6;
      } else if (hash == 6826435662954085091L) {
        opnum = 7;
      } else if (hash == 5706895111647288893L) {
        opnum = 8;
      } else if (hash == 1441436621505655592L) {
        // The hashes for the two getTransactionStatusList overloads map to 9 (address only) and 10
        // (address and Date); only the hash tells them apart on this path.
        opnum = 9;
      } else if (hash == 5195858569115527303L) {
        opnum = 10;
      } else if (hash == 2445449396969884948L) {
        opnum = 11;
      } else if (hash == 481718965567809445L) {
        opnum = 12;
      } else if (hash == 5921358682930867673L) {
        opnum = 13;
      } else if (hash == 5208225375903067557L) {
        opnum = 14;
      } else if (hash == -5656023154131280727L) {
        opnum = 15;
      } else if (hash == 1682296627526983552L) {
        opnum = 16;
      } else {
        // An unknown method hash is rejected before any argument is read and before the server
        // object is touched.
        throw new UnmarshalException("invalid method hash");
      }
    }
    else if (hash != 3394735915454430777L) {
      throw new SkeletonMismatchException("interface hash mismatch");
    }
    // The target must be a RemoteClientImpl; any other Remote fails here with ClassCastException,
    // before any argument is read.
    RemoteClientImpl server = (RemoteClientImpl)remote;
    switch (opnum)
    {
    // cancelTransaction reads its arguments in signature order: the address and the String as
    // objects, then the int as raw data with readInt. Reading in any other order, or with a
    // different read method, would take the wrong bytes from the stream.
    case 0: 
      Client.TransferManagerAddress $param_TransferManagerAddress_1;
      String $param_String_2;
      int $param_int_3;
      try
      {
        ObjectInput in = call.getInputStream();
        // If the stream holds a value of another class, this cast throws ClassCastException, which
        // neither catch below handles, so it leaves dispatch as it is.
        $param_TransferManagerAddress_1 = (Client.TransferManagerAddress)in.readObject();
        $param_String_2 = (String)in.readObject();
        $param_int_3 = in.readInt();
      }
      catch (IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        // The input stream is released on every path, including after a failed read, so the
        // arguments are finished with before the result stream is opened.
        call.releaseInputStream();
      }
      // Runs only after all arguments were read successfully. An exception thrown here leaves the
      // result stream unrequested and propagates to whoever called dispatch.
      server.cancelTransaction($param_TransferManagerAddress_1, $param_String_2, $param_int_3);
      try
      {
        // For a void method, opening the result stream with true is what marks a normal return;
        // nothing is written to it.
        call.getResultStream(true);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // getCachedTransactionStatusList reads an address and a Date and returns a TxResponse object.
    case 1: 
      Client.TransferManagerAddress $param_TransferManagerAddress_4;
      Date $param_Date_5;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_4 = (Client.TransferManagerAddress)in.readObject();
        // A null Date in the stream passes the cast and reaches the server as null.
        $param_Date_5 = (Date)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      // The returned TxResponse is sent back as one serialised object; a null result is written as
      // a null reference.
      TxResponse $result = server.getCachedTransactionStatusList($param_TransferManagerAddress_4, $param_Date_5);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        out.writeObject($result);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // getDeviceCapabilities takes an address and a String and returns a DeviceCapabilities object.
    case 2: 
      Client.TransferManagerAddress $param_TransferManagerAddress_6;
      String $param_String_7;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_6 = (Client.TransferManagerAddress)in.readObject();
        $param_String_7 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      Client.DeviceCapabilities capabilities = server.getDeviceCapabilities($param_TransferManagerAddress_6, $param_String_7);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        out.writeObject(capabilities);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // getDeviceList receives the DeviceType as a serialised object rather than a primitive.
    case 3: 
      Client.TransferManagerAddress $param_TransferManagerAddress_8;
      Client.DeviceType $param_DeviceType_9;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_8 = (Client.TransferManagerAddress)in.readObject();
        $param_DeviceType_9 = (Client.DeviceType)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      List devices = server.getDeviceList($param_TransferManagerAddress_8, $param_DeviceType_9);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        // The List is written as one object with writeObject, so every element must be
        // serialisable. An element that is not makes the write fail with an IOException, which
        // surfaces as MarshalException.
        out.writeObject(devices);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // getFromIngest reads five Strings and a byte array after the address; the byte array arrives
    // as a single object, not element by element.
    case 4: 
      Client.TransferManagerAddress $param_TransferManagerAddress_10;
      String $param_String_11;
      String $param_String_12;
      String $param_String_13;
      String $param_String_14;
      String $param_String_15;
      byte[] $param_arrayOf_byte_16;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_10 = (Client.TransferManagerAddress)in.readObject();
        $param_String_11 = (String)in.readObject();
        $param_String_12 = (String)in.readObject();
        $param_String_13 = (String)in.readObject();
        $param_String_14 = (String)in.readObject();
        $param_String_15 = (String)in.readObject();
        $param_arrayOf_byte_16 = (byte[])in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      int ingestResult = server.getFromIngest($param_TransferManagerAddress_10, $param_String_11, $param_String_12, $param_String_13, $param_String_14, $param_String_15, $param_arrayOf_byte_16);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        // An int return is written as raw data with writeInt, mirroring how the int arguments in
        // other cases are read.
        out.writeInt(ingestResult);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // getFromIngestFile uses the same layout as case 4 but has four Strings before the byte array,
    // and also returns an int.
    case 5: 
      Client.TransferManagerAddress $param_TransferManagerAddress_17;
      String $param_String_18;
      String $param_String_19;
      String $param_String_20;
      String $param_String_21;
      byte[] $param_arrayOf_byte_22;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_17 = (Client.TransferManagerAddress)in.readObject();
        $param_String_18 = (String)in.readObject();
        $param_String_19 = (String)in.readObject();
        $param_String_20 = (String)in.readObject();
        $param_String_21 = (String)in.readObject();
        $param_arrayOf_byte_22 = (byte[])in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      int ingestFileResult = server.getFromIngestFile($param_TransferManagerAddress_17, $param_String_18, $param_String_19, $param_String_20, $param_String_21, $param_arrayOf_byte_22);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        out.writeInt(ingestFileResult);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // getTMJobInfo takes an address and a String; its TMJobInfo result is written as an object.
    case 6: 
      Client.TransferManagerAddress $param_TransferManagerAddress_23;
      String $param_String_24;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_23 = (Client.TransferManagerAddress)in.readObject();
        $param_String_24 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      TMJobInfo jobInfo = server.getTMJobInfo($param_TransferManagerAddress_23, $param_String_24);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        out.writeObject(jobInfo);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // getTMParm has the same argument layout as case 6 but returns a String, which is written with
    // writeObject because a String is an object, not a primitive.
    case 7: 
      Client.TransferManagerAddress $param_TransferManagerAddress_25;
      String $param_String_26;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_25 = (Client.TransferManagerAddress)in.readObject();
        $param_String_26 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      String parmValue = server.getTMParm($param_TransferManagerAddress_25, $param_String_26);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        out.writeObject(parmValue);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // getTransactionStatus has the same argument layout as cases 6 and 7 and returns a String.
    case 8: 
      Client.TransferManagerAddress $param_TransferManagerAddress_27;
      String $param_String_28;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_27 = (Client.TransferManagerAddress)in.readObject();
        $param_String_28 = (String)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      String status = server.getTransactionStatus($param_TransferManagerAddress_27, $param_String_28);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        out.writeObject(status);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // getTransactionStatusList overload that takes only an address; the resulting list is written
    // back whole.
    case 9: 
      Client.TransferManagerAddress $param_TransferManagerAddress_29;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_29 = (Client.TransferManagerAddress)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      List statusList = server.getTransactionStatusList($param_TransferManagerAddress_29);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        out.writeObject(statusList);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // getTransactionStatusList overload that also takes a Date. It shares its name with case 9, so
    // only its own opnum or method hash routes a call here.
    case 10: 
      Client.TransferManagerAddress $param_TransferManagerAddress_30;
      Date $param_Date_31;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_30 = (Client.TransferManagerAddress)in.readObject();
        $param_Date_31 = (Date)in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      List statusListSince = server.getTransactionStatusList($param_TransferManagerAddress_30, $param_Date_31);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        out.writeObject(statusListSince);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // pauseTransaction uses the same address, String and int layout as case 0 and, like every void
    // operation, writes no result value.
    case 11: 
      Client.TransferManagerAddress $param_TransferManagerAddress_32;
      String $param_String_33;
      int $param_int_34;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_32 = (Client.TransferManagerAddress)in.readObject();
        $param_String_33 = (String)in.readObject();
        $param_int_34 = in.readInt();
      }
      catch (IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      server.pauseTransaction($param_TransferManagerAddress_32, $param_String_33, $param_int_34);
      try
      {
        call.getResultStream(true);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // resumeTransaction has the same argument layout and void return as cases 0 and 11.
    case 12: 
      Client.TransferManagerAddress $param_TransferManagerAddress_35;
      String $param_String_36;
      int $param_int_37;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_35 = (Client.TransferManagerAddress)in.readObject();
        $param_String_36 = (String)in.readObject();
        $param_int_37 = in.readInt();
      }
      catch (IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      server.resumeTransaction($param_TransferManagerAddress_35, $param_String_36, $param_int_37);
      try
      {
        call.getResultStream(true);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // retryTransaction has the same argument layout and void return as cases 0, 11 and 12.
    case 13: 
      Client.TransferManagerAddress $param_TransferManagerAddress_38;
      String $param_String_39;
      int $param_int_40;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_38 = (Client.TransferManagerAddress)in.readObject();
        $param_String_39 = (String)in.readObject();
        $param_int_40 = in.readInt();
      }
      catch (IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      server.retryTransaction($param_TransferManagerAddress_38, $param_String_39, $param_int_40);
      try
      {
        call.getResultStream(true);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // sendToPlayback reads its flag as a Boolean wrapper object, so the flag may arrive as null,
    // unlike the int arguments elsewhere, which are read with readInt.
    case 14: 
      Client.TransferManagerAddress $param_TransferManagerAddress_41;
      String $param_String_42;
      String $param_String_43;
      Boolean $param_Boolean_44;
      String $param_String_45;
      byte[] $param_arrayOf_byte_46;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_41 = (Client.TransferManagerAddress)in.readObject();
        $param_String_42 = (String)in.readObject();
        $param_String_43 = (String)in.readObject();
        // Reading the Boolean with readObject keeps the stream in step with a caller that wrote it
        // as an object.
        $param_Boolean_44 = (Boolean)in.readObject();
        $param_String_45 = (String)in.readObject();
        $param_arrayOf_byte_46 = (byte[])in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      int playbackResult = server.sendToPlayback($param_TransferManagerAddress_41, $param_String_42, $param_String_43, $param_Boolean_44, $param_String_45, $param_arrayOf_byte_46);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        out.writeInt(playbackResult);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // sendToWorkgroup reads three Strings and a byte array after the address and returns an int.
    case 15: 
      Client.TransferManagerAddress $param_TransferManagerAddress_47;
      String $param_String_48;
      String $param_String_49;
      String $param_String_50;
      byte[] $param_arrayOf_byte_51;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_47 = (Client.TransferManagerAddress)in.readObject();
        $param_String_48 = (String)in.readObject();
        $param_String_49 = (String)in.readObject();
        $param_String_50 = (String)in.readObject();
        $param_arrayOf_byte_51 = (byte[])in.readObject();
      }
      catch (IOException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      int workgroupResult = server.sendToWorkgroup($param_TransferManagerAddress_47, $param_String_48, $param_String_49, $param_String_50, $param_arrayOf_byte_51);
      try
      {
        ObjectOutput out = call.getResultStream(true);
        out.writeInt(workgroupResult);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // sendTransactionToHistory reads an address, a String and an int and returns nothing.
    case 16: 
      Client.TransferManagerAddress $param_TransferManagerAddress_52;
      String $param_String_53;
      int $param_int_54;
      try
      {
        ObjectInput in = call.getInputStream();
        $param_TransferManagerAddress_52 = (Client.TransferManagerAddress)in.readObject();
        $param_String_53 = (String)in.readObject();
        $param_int_54 = in.readInt();
      }
      catch (IOException e) {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      catch (ClassNotFoundException e)
      {
        throw new UnmarshalException("error unmarshalling arguments", e);
      }
      finally
      {
        call.releaseInputStream();
      }
      server.sendTransactionToHistory($param_TransferManagerAddress_52, $param_String_53, $param_int_54);
      try
      {
        call.getResultStream(true);
      }
      catch (IOException e)
      {
        throw new MarshalException("error marshalling return", e);
      }
      break;
    // Reached only through a non-negative opnum above 16, because every accepted method hash maps
    // into 0 to 16 and an unknown hash throws earlier.
    default:
      throw new UnmarshalException("invalid method number");
    }
  }
}
