package com.dratetro.inews.gnews;

import com.dratetro.inews.ServerUnavailableException;
import com.dratetro.inews.gnews.converters.DecompressedLongData;
import com.dratetro.inews.gnews.converters.GXDRToJavaConverter;
import com.dratetro.inews.gnews.converters.InvalidByteFormatException;
import com.dratetro.inews.gnews.converters.NoMoreBytesToReadException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * One server response, assembled from one or more packets whose payloads are concatenated in
 * arrival order. The default constructor leaves every field zero and mPayload null.
 */
public class ServerResponse
{
	/**
	 * Upper bound on the first buffer in readCompleteByteArray. A large declared size is not
	 * allocated up front; the buffer only grows as bytes actually arrive.
	 */
	private static final int READ_CHUNK_SIZE = 8192;
	protected long mEventTypeCode;
	protected int mResponseCode;
	protected byte[] mPayload;
	private long mPacketSize;
	
	//  Response codes sent from the server.
	protected static final int D_SUCCESS = 0;
	protected static final int D_OFFLINE = 56;
	protected static final int D_AUTHORIZED = 5;
	protected static final int D_ERROR = 9;
	protected static final int D_SORRY = 32;
	protected static final int D_BADDEST = 12;
	protected static final int D_EMPTY = 34;
	protected static final int D_NOUSER = 21;
	protected static final int D_NOLOG = 22;
	protected static final int D_LOGGEDIN = 24;
	protected static final int D_BADARG = 2;
	protected static final int D_NOTEXIST = 11;
	protected static final int D_CANTFIND = 19;
	protected static final int D_RONLY = 26;
	protected static final int D_WIRERONLY = 85;
	protected static final int D_BUSY = 14;
	protected static final int D_BADNSML = 88;
	protected static final int D_PARTIAL = 89;
	protected static final int D_UNABLEMAIL = 73;
	protected static final int D_PRINTMSG = 67;
	protected static final int D_SYNTAX = 6;
	protected static final int D_WORKING = 81;
	protected static final int D_QONLY = 8;
	protected static final int D_NOTBATCH = 20;
	protected static final int D_PURGELOCK = 16;
	protected static final int D_NOTCOMPLETE = 80;
	protected static final int D_LOCKED = 15;
	
	protected ServerResponse()
	{
		super();
		mPacketSize = 0;
		mEventTypeCode = 0;
		mResponseCode = 0;
	}

	/**
	 * Gather the Response byte packet from the InputStream and parse it for the corresponding response
	 * info including payload byte array.  If more than one response packet is sent for a single
	 * Server Response then that will be handled and all responses are parsed and put into the
	 * single ServerResponse for processing.
	 * Method does not return control until full ServerResponse has been received.
	 * 
	 * @param aInStream InputStream that is connection to the GNEWS server 
	 */
	protected ServerResponse(InputStream aInStream) throws IOException, ServerUnavailableException, NoMoreBytesToReadException
	{
		
		//  Create a ByteArrayOutputStream.  This will serve as a buffer which will hold the output we will be writing.
		//  This Stream will be used if we need to receive more than one packet in a sequence.
		ByteArrayOutputStream boStream;
		
		boStream = new ByteArrayOutputStream();
		
		byte[] readHeader = null;
		byte[] tempPayload;
		
		//  Parse the response data from the aInStream that is read from the connection to the server.
		//    Read the packet size as a long decompressed
		//  Retrieve an lock on the InputStream 
		synchronized(aInStream)
		{
		
			// Four-byte packet header. Byte 3 is nonzero while more packets follow, so readHeader
			// must still hold the latest header when the while condition below is tested.
			readHeader = readCompleteByteArray(aInStream, 4);
			
			// The size is taken to cover the event type, the response code and the payload, since
			// the bytes read for each are subtracted from it below.
			mPacketSize = GXDRToJavaConverter.decompressLong(readHeader);
						
			//  Decompress the event type from the stream.  The number of bytes it took is important
			//  as we need to subtract it from the PacketSize to know how many bytes we still have to read from the stream
			//  for this response.
			DecompressedLongData eventTypeLongData = GXDRToJavaConverter.decompressLong(aInStream);
	
			//  Read the event type (as a long) sent back after decompressing it.  This tells us what kind of
			//  response is coming.
			mEventTypeCode = eventTypeLongData.getLongValue();
			
			//  If the event code is a System Key (224) then this method does not process that response.  The
			//  system notifications are read separately from the stream.  No further
			//  processing is necessary by this class.  Bail out and return control to caller.
			if (mEventTypeCode == ServerSocketReader.ETSYSKEY)
				return;
	
			// Reached only for non-system-key events. A system-key response returns above with
			// mPayload null and mResponseCode 0, and leaves the notification bytes unread on the
			// stream for the caller.
			byte[] responseArray = null;
			
			//  Read the response code as three bytes.  We do not decompress it.
			responseArray = readCompleteByteArray(aInStream, 3);
			
			// A response code that cannot be converted means the stream is out of step, so it is
			// reported as the server being unavailable.
			try
			{
				mResponseCode = GXDRToJavaConverter.gxdrToJavaShort(responseArray);
			}
			catch (InvalidByteFormatException ex)
			{
				throw new ServerUnavailableException("Unable to communicate with the GNEWS server.", ex);
			}
			
			//  Calculate the amount of bytes remaining in the stream for this ServerResponse:
			//  Packet Size - Bytes Read (for event type) - Bytes Read (for response code)
			int amountOfBytesRemaining = toPayloadLength((mPacketSize - eventTypeLongData.getNumberOfBytesRead()) - responseArray.length);
			
			//  Read from the InputStream the payload of bytes whose length is equal to amountOfBytesRemaining
			tempPayload = null;
			
			// Example: packet size 20, event type taking 1 byte and a 3-byte response code leave
			// 16 payload bytes. toPayloadLength turns a negative or oversized result into
			// ServerUnavailableException.
			tempPayload = readCompleteByteArray(aInStream, amountOfBytesRemaining);
			
			boStream.write(tempPayload);
			
			//  The Packet size and Event is handled, now we can read up the payload on the stream.  However, the
			//  server may send the response in more than one packet. 
			//  This is indicated in the last byte of the last packet header.  If the last byte is non-zero then more
			//  packets are expected.  If the last byte is 0, then the last packet has been sent.
			while (readHeader[3] != 00)
			{
				//  If the last byte of the last response was NOT 00, then 
				//  we will read the next packet.  Read the first data byte of the packet.
				readHeader = null;
				
				// Continuation packets repeat the header and event type but carry no response
				// code, so only the event type bytes are subtracted at the length step below.
				readHeader = readCompleteByteArray(aInStream, 4);
				
				mPacketSize = GXDRToJavaConverter.decompressLong(readHeader);
						
				eventTypeLongData = GXDRToJavaConverter.decompressLong(aInStream);
	
				//  Read the event type as a long.
				long newEventTypeCode;
			
				newEventTypeCode = eventTypeLongData.getLongValue();
 										
				//  All Response packets belong to the same ServerResponse.  therefore, the
				//  event type code must be equal.  If they are not equal then this is unexpected
				//  and it means we are out of synch with the server read.  Throw
				//  a ServerUnavailableException.
				if (newEventTypeCode != mEventTypeCode)
				{
					// A different event type means this packet belongs to another response. The
					// stream cannot be resynchronised, so the whole response fails.
					throw new ServerUnavailableException("Unable to communicate with the GNEWS server.");
				} 
				
				// Example: packet size 10 with a 1-byte event type leaves 9 payload bytes.
				amountOfBytesRemaining = toPayloadLength(mPacketSize - eventTypeLongData.getNumberOfBytesRead());
				
				tempPayload = null;
				
				tempPayload = readCompleteByteArray(aInStream, amountOfBytesRemaining);
				
				boStream.write(tempPayload);
			}
		}
		
		//  Get the byte array from the concatenated responses and assign to the mPayload.
		//  This assignment only happens when the complete response (across multiple packets) has been gathered.
		mPayload = boStream.toByteArray();
		
		//  resolve the mPacketSize to equal the length of mPayload.
		mPacketSize = mPayload.length;
		
	}
	
	/**
	 * Narrows a computed payload length to int. A negative value (size smaller than the fields
	 * already read) or one above Integer.MAX_VALUE is treated as a broken stream rather than cast.
	 */
	private static int toPayloadLength(long aLength) throws ServerUnavailableException
	{
		if (aLength < 0 || aLength > Integer.MAX_VALUE)
			throw new ServerUnavailableException("Unable to communicate with the GNEWS server.");
		return (int) aLength;
	}
	
	/**
	 * After a complete multi-packet read this is the total payload length, not any wire packet
	 * size. For a system-key response it is still the first header's decoded size.
	 */
	public long getPacketSize()
	{
		return mPacketSize;
	}
	
	public int getResponseCode()
	{
		return mResponseCode;
	}
	
	public long getEventType()
	{
		return mEventTypeCode;
	}
	
	/**
	 * Returns the internal array itself. It is null for system-key responses and for the default
	 * constructor.
	 */
	public byte[] getPayload()
	{
		return mPayload;
	}
	
	/**
	 * Read a full array of bytes from the <code>aReadStream</code> param.  If less than all 
	 * requested bytes were sent in the stream then continue to accept bytes until all
	 * data requested was in fact read from the InputStream.
	 * 
	 * @param aReadStream InputStream object that is connected to the GNEWS server.
	 * @param aSizeOfArrayToRead the number of bytes to read from the inputstream
	 * @return a complete byte array whose size will be  aSizeOfArrayToRead
	 * @throws NoMoreBytesToReadException
	 * @throws IOException
	 */
	public byte[] readCompleteByteArray(InputStream aReadStream, int aSizeOfArrayToRead) throws NoMoreBytesToReadException, IOException
    {
    	// A size of 0 returns an empty array without touching the stream.
    	if (aSizeOfArrayToRead < 0)
    		throw new IOException("Invalid number of bytes requested from the stream.");
    	
    	//  The buffer grows as data arrives so that its size follows the bytes actually received.
    	byte[] retval = new byte[Math.min(aSizeOfArrayToRead, READ_CHUNK_SIZE)];
    	int totalNumberOfBytesRead = 0;  // Running count of how many bytes have been read in
    	int tempNumberOfBytesRead;   //  number of bytes read in last INputStream.read method
    	
    	// Cycle continually until the complete array is returned. No more than the requested
    	// number of bytes is read from the stream.
    	while (totalNumberOfBytesRead < aSizeOfArrayToRead)
    	{
    		// When the buffer is full it doubles, capped at the requested size. For example, a
    		// request for 20000 bytes grows 8192, 16384, 20000. The long arithmetic keeps the
    		// doubling from overflowing int.
    		if (totalNumberOfBytesRead == retval.length)
    			retval = Arrays.copyOf(retval, (int) Math.min((long) aSizeOfArrayToRead, (long) retval.length * 2));
    		
    		// Never asks for more than the free space, so bytes belonging to the next packet are
    		// never consumed. A read returning 0 simply loops again.
    		tempNumberOfBytesRead = aReadStream.read(retval, totalNumberOfBytesRead, retval.length - totalNumberOfBytesRead);
    					
    		if (tempNumberOfBytesRead == -1)
    			throw new NoMoreBytesToReadException("Reached the end of the byte stream unexpectedly.");
    		
    		totalNumberOfBytesRead += tempNumberOfBytesRead;
    	}
    	// Length always equals aSizeOfArrayToRead here, because the buffer is capped at that size
    	// and the loop stops only when it is full.
    	return retval;
    }
}
