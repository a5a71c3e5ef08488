package com.dratetro.inews.mock;

import com.dratetro.inews.AuthenticationException;
import com.dratetro.inews.Directory;
import com.dratetro.inews.Locator;
import com.dratetro.inews.Message;
import com.dratetro.inews.NSMLParsingException;
import com.dratetro.inews.PrivacyLockException;
import com.dratetro.inews.SearchErrorException;
import com.dratetro.inews.SearchResultsListener;
import com.dratetro.inews.ServerUnavailableException;
import com.dratetro.inews.Session;
import com.dratetro.inews.SessionLostException;
import com.dratetro.inews.Story;
import com.dratetro.inews.UnableToDeliverMessageException;
import com.dratetro.inews.UnauthorizedException;
import com.dratetro.inews.UnknownEntityException;
import com.dratetro.inews.nsml.Form;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class SessionMock  implements Session {
    /**
     * Entries are appended in call order, so index 0 is the first successful cancelSearch; calls
     * that throw are never added.
     */
    private List<CancelSearchCall> mCancelSearchCalls = new ArrayList<>();
    /**
     * Only SESSIONLOST makes cancelSearch throw; any other value, NONE included, lets the call be
     * recorded.
     */
    private INewsException mCancelSearchException = INewsException.NONE;

    @Override
    public void cancelSearch(long searchID) throws SessionLostException {
        // The check runs before recording, so setting SESSIONLOST and then calling cancelSearch(7)
        // throws and leaves mCancelSearchCalls empty.
        if (mCancelSearchException == INewsException.SESSIONLOST) {
            throw new SessionLostException("");
        }
        mCancelSearchCalls.add(new CancelSearchCall(searchID));
    }

    /**
     * Returns the list itself rather than a copy, so a reference taken earlier also shows later
     * calls, and changes a test makes to it affect later reads.
     */
    public List<CancelSearchCall> getCancelSearchCalls() {
        return mCancelSearchCalls;
    }

    /**
     * Takes effect on the next cancelSearch and stays in force for every later call until set back
     * to NONE.
     */
    public void setCancelSearchException(INewsException exception) {
        mCancelSearchException = exception;
    }

    /**
     * A non-static inner class, so each record belongs to the enclosing mock; it keeps only the
     * search ID of one successful call.
     */
    public class CancelSearchCall {
        private long mSearchID;

        public CancelSearchCall(long searchID) {
            mSearchID = searchID;
        }

        public long getSearchID() {
            return mSearchID;
        }
    }

    private List<ConnectCall> mConnectCalls = new ArrayList<>();
    /**
     * SERVERUNAVAILABLE and AUTHENTICATION make connect throw; any other value records the call.
     */
    private INewsException mConnectException = INewsException.NONE;

    @Override
    public void connect(String username, String password, String servername, ClientType apType) throws ServerUnavailableException, AuthenticationException {
        // Each check compares against a different constant, so at most one can fire and their
        // order does not change the outcome.
        if (mConnectException == INewsException.SERVERUNAVAILABLE) {
            throw new ServerUnavailableException("");
        }
        if (mConnectException == INewsException.AUTHENTICATION) {
            throw new AuthenticationException("");
        }
        // Stores all four arguments exactly as passed, so tests can check the credentials and
        // client type the code under test supplied.
        mConnectCalls.add(new ConnectCall(username, password, servername, apType));
    }

    public List<ConnectCall> getConnectCalls() {
        return mConnectCalls;
    }

    public void setConnectException(INewsException ex) {
        mConnectException = ex;
    }

    /**
     * Holds the arguments of one successful connect, exposed through read-only getters.
     */
    public class ConnectCall {
        private String mUsername;
        private String mPassword;
        private String mServername;
        private ClientType mClientType;

        public ConnectCall(String username, String password, String servername, ClientType clientType) {
            mUsername = username;
            mPassword = password;
            mServername = servername;
            mClientType = clientType;
        }

        public String getUsername() {
            return mUsername;
        }

        public String getPassword() {
            return mPassword;
        }

        public String getServername() {
            return mServername;
        }

        public ClientType getClientType() {
            return mClientType;
        }
    }

    @Override
    public Form getDefaultForm() throws SessionLostException, UnknownEntityException, NSMLParsingException {
        throw new NotImplementedException();
    }

    private List<GetDirectoryByFullNameCall> mGetDirectoryByFullNameCalls = new ArrayList<>();
    /**
     * SESSIONLOST, UNKNOWNENTITY, UNAUTHORIZED and PRIVACYLOCK make the lookup throw; any other
     * value lets it succeed.
     */
    private INewsException mGetDirectoryByFullNameException = INewsException.NONE;
    /**
     * Null until setReturnForGetDirectoryByFullName is called, so a successful lookup returns null
     * by default.
     */
    private Directory mReturnForGetDirectoryByFullName;

    @Override
    public Directory getDirectoryByFullName(String fullName) throws SessionLostException, UnknownEntityException, UnauthorizedException, PrivacyLockException {
        if (mGetDirectoryByFullNameException == INewsException.SESSIONLOST) {
            throw new SessionLostException("");
        }
        if (mGetDirectoryByFullNameException == INewsException.UNKNOWNENTITY) {
            // The unknown-entity error carries entity type DIRECTORY, so a caller that branches on
            // the type sees the directory case.
            throw new UnknownEntityException("", UnknownEntityException.EntityType.DIRECTORY);
        }
        if (mGetDirectoryByFullNameException == INewsException.UNAUTHORIZED) {
            throw new UnauthorizedException("");
        }
        if (mGetDirectoryByFullNameException == INewsException.PRIVACYLOCK) {
            throw new PrivacyLockException("");
        }
        // Reached only when no exception was selected; the same preset directory is returned
        // whatever fullName is.
        mGetDirectoryByFullNameCalls.add(new GetDirectoryByFullNameCall(fullName));
        return mReturnForGetDirectoryByFullName;
    }

    public List<GetDirectoryByFullNameCall> getGetDirectoryByFullNameCalls() {
        return mGetDirectoryByFullNameCalls;
    }

    public void setGetDirectoryByFullNameException(INewsException ex) {
        mGetDirectoryByFullNameException = ex;
    }

    public void setReturnForGetDirectoryByFullName(Directory aDirectory) {
        mReturnForGetDirectoryByFullName = aDirectory;
    }

    public class GetDirectoryByFullNameCall {
        private String mDirName;

        public GetDirectoryByFullNameCall(String dirName) {
            mDirName = dirName;
        }

        public String getDirectoryName() {
            return mDirName;
        }
    }

    @Override
    public Message getMessage() throws SessionLostException {
        throw new NotImplementedException();
    }

    /**
     * Package-private, unlike most call lists, so code in the same package can read it directly as
     * well as through getGetReadRateCalls.
     */
    List<GetReadRateCall> mGetReadRateCalls = new ArrayList<>();
    /**
     * Holds 0 until setReturnForGetReadRate is called.
     */
    private short mReturnForGetReadRate;
    private INewsException mGetReadRateException = INewsException.NONE;

    @Override
    public short getReadRate() throws SessionLostException {
        if (mGetReadRateException == INewsException.SESSIONLOST) {
            throw new SessionLostException("");
        }
        mGetReadRateCalls.add(new GetReadRateCall());
        return mReturnForGetReadRate;
    }

    public List<GetReadRateCall> getGetReadRateCalls() {
        return mGetReadRateCalls;
    }

    public void setReturnForGetReadRate(short readRate) {
        mReturnForGetReadRate = readRate;
    }

    public void setGetReadRateException(INewsException ex) {
        mGetReadRateException = ex;
    }

    /**
     * Carries no data because getReadRate takes no arguments; tests count entries to see how often
     * it succeeded.
     */
    public class GetReadRateCall {}

    @Override
    public String getServerName() throws SessionLostException {
        throw new NotImplementedException();
    }

    private List<GetStoryByLocatorCall> mGetStoryByLocatorCalls = new ArrayList<>();
    private Story mReturnForGetStoryByLocator;
    /**
     * SESSIONLOST, UNKNOWNENTITY, UNAUTHORIZED and PRIVACYLOCK make getStoryByLocator throw; NONE
     * or any other value lets it succeed.
     */
    private INewsException mGetStoryByLocatorException = INewsException.NONE;

    @Override
    public Story getStoryByLocator(String queueFullName, Locator queueLocator) throws SessionLostException, UnknownEntityException, UnauthorizedException, PrivacyLockException {
        if (mGetStoryByLocatorException == INewsException.SESSIONLOST) {
            throw new SessionLostException("");
        }
        if (mGetStoryByLocatorException == INewsException.UNKNOWNENTITY) {
            // Here the unknown-entity error carries entity type STORY rather than DIRECTORY.
            throw new UnknownEntityException("", UnknownEntityException.EntityType.STORY);
        }
        if (mGetStoryByLocatorException == INewsException.UNAUTHORIZED) {
            throw new UnauthorizedException("");
        }
        if (mGetStoryByLocatorException == INewsException.PRIVACYLOCK) {
            throw new PrivacyLockException("");
        }
        // Both the queue name and the locator are kept so a test can check which story was
        // requested; the preset story, null by default, is returned for any arguments.
        mGetStoryByLocatorCalls.add(new GetStoryByLocatorCall(queueFullName, queueLocator));
        return mReturnForGetStoryByLocator;
    }

    public void setGetStoryByLocatorException(INewsException ex) {
        mGetStoryByLocatorException = ex;
    }

    public void setReturnForGetStoryByLocator(Story retval) {
        mReturnForGetStoryByLocator = retval;
    }


    public List<GetStoryByLocatorCall> getGetStoryByLocatorCalls() {
        return mGetStoryByLocatorCalls;
    }

    public class GetStoryByLocatorCall {
        private String mQueueName;
        private Locator mQueueLocator;

        GetStoryByLocatorCall(String queueName, Locator queueLocator) {
            mQueueName = queueName;
            mQueueLocator = queueLocator;
        }

        public String getQueueName() {
            return mQueueName;
        }

        public Locator getLocator() {
            return mQueueLocator;
        }
    }

    List<GetWordLengthCall> mGetWordLengthCalls = new ArrayList<>();
    /**
     * Holds 0 until setReturnForGetWordLength is called.
     */
    private int mReturnForGetWordLength;
    private INewsException mGetWordLengthException = INewsException.NONE;

    @Override
    public int getWordLength() throws SessionLostException {
        if (mGetWordLengthException == INewsException.SESSIONLOST) {
            throw new SessionLostException("");
        }
        mGetWordLengthCalls.add(new GetWordLengthCall());
        return mReturnForGetWordLength;
    }

    public List<GetWordLengthCall> getGetWordLengthCalls() {
        return mGetWordLengthCalls;
    }

    public void setReturnForGetWordLength(int retval) {
        mReturnForGetWordLength = retval;
    }

    public void setGetWordLengthException(INewsException ex) {
        mGetWordLengthException = ex;
    }

    public class GetWordLengthCall {}

    @Override
    public boolean hasNewMessage() throws SessionLostException {
        throw new NotImplementedException();
    }

    List<IsConnectedCall> mIsConnectedCalls = new ArrayList<>();
    /**
     * False until setReturnForIsConnected(true), so isConnected reports false by default.
     */
    private boolean mReturnForIsConnected;

    @Override
    public boolean isConnected() {
        // isConnected has no exception selector, so every call is recorded.
        mIsConnectedCalls.add(new IsConnectedCall());
        return mReturnForIsConnected;
    }

    public List<IsConnectedCall> getIsConnectedCalls() {
        return mIsConnectedCalls;
    }

    public void setReturnForIsConnected(boolean retval) {
        mReturnForIsConnected = retval;
    }

    public class IsConnectedCall {}

    /**
     * Filled by disconnect: each call adds one entry, and disconnect has no selector, so it never
     * throws.
     */
    List<LogoutCall> mLogoutCalls = new ArrayList<>();

    @Override
    public void disconnect() {
        mLogoutCalls.add(new LogoutCall());
    }

    public List<LogoutCall> getLogoutCalls() {
        return mLogoutCalls;
    }

    public class LogoutCall {}

    @Override
    public long performSimpleSearch(SearchType type, String searchPath, Set<String> searchWords, SearchOperator operator, short numberOfParagraphs, short hitLimit, SearchResultsListener listener) throws SessionLostException, SearchErrorException {
        throw new NotImplementedException();
    }

    @Override
    public void sendMessage(Message message) throws SessionLostException, UnableToDeliverMessageException {
        throw new NotImplementedException();
    }
}
