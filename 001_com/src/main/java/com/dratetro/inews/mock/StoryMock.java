package com.dratetro.inews.mock;

import com.dratetro.inews.AlreadyLockedException;
import com.dratetro.inews.Locator;
import com.dratetro.inews.NSMLParsingException;
import com.dratetro.inews.Permissionable;
import com.dratetro.inews.PrivacyLockException;
import com.dratetro.inews.Queue;
import com.dratetro.inews.Session;
import com.dratetro.inews.SessionLostException;
import com.dratetro.inews.Story;
import com.dratetro.inews.StoryNotLockedException;
import com.dratetro.inews.UnauthorizedException;
import com.dratetro.inews.UnknownEntityException;
import com.dratetro.inews.nsml.Form;
import com.dratetro.inews.nsml.NSML;

import java.util.ArrayList;
import java.util.List;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class StoryMock implements Story {
    /**
     * Grows by one entry for each successful copy, in call order; a copy that throws is not
     * recorded.
     */
    private List<CopyCall> mCopyCalls = new ArrayList<>();
    /**
     * SESSIONLOST, UNKNOWNENTITY, ALREADYLOCKED and UNAUTHORIZED each make copy throw the matching
     * exception; NONE or any other value lets it succeed.
     */
    private INewsException mCopyException = INewsException.NONE;

    @Override
    public void copy(String destinationQueue) throws SessionLostException, UnknownEntityException, AlreadyLockedException, UnauthorizedException {
        // Each branch compares against one constant, so at most one throws. The selector is never
        // cleared, so every later copy fails the same way until the test resets it.
        if (mCopyException == INewsException.SESSIONLOST) {
            throw new SessionLostException("");
        }
        if (mCopyException == INewsException.UNKNOWNENTITY) {
            throw new UnknownEntityException("", UnknownEntityException.EntityType.STORY);
        }
        if (mCopyException == INewsException.ALREADYLOCKED) {
            throw new AlreadyLockedException("");
        }
        if (mCopyException == INewsException.UNAUTHORIZED) {
            throw new UnauthorizedException("");
        }
        // Keeps the destination queue name so a test can check where the story was copied to.
        mCopyCalls.add(new CopyCall(destinationQueue));
    }

    /**
     * Returns the list itself, not a copy, so a reference taken earlier also shows later calls.
     */
    public List<CopyCall> getCopyCalls() {
        return mCopyCalls;
    }

    public void setCopyException(INewsException exception) {
        mCopyException = exception;
    }

    public class CopyCall {
        private String mDestinationQueue;

        public CopyCall(String destinationQueue) {
            mDestinationQueue = destinationQueue;
        }

        public String getDestinationQueue() {
            return mDestinationQueue;
        }
    }

    private List<DeleteCall> mDeleteCalls = new ArrayList<>();
    /**
     * The same four failure values as copy; delete takes no arguments, so its records carry no
     * data.
     */
    private INewsException mDeleteException = INewsException.NONE;

    @Override
    public void delete() throws SessionLostException, UnknownEntityException, AlreadyLockedException, UnauthorizedException {
        if (mDeleteException == INewsException.SESSIONLOST) {
            throw new SessionLostException("");
        }
        if (mDeleteException == INewsException.UNKNOWNENTITY) {
            throw new UnknownEntityException("", UnknownEntityException.EntityType.STORY);
        }
        if (mDeleteException == INewsException.ALREADYLOCKED) {
            throw new AlreadyLockedException("");
        }
        if (mDeleteException == INewsException.UNAUTHORIZED) {
            throw new UnauthorizedException("");
        }
        mDeleteCalls.add(new DeleteCall());
    }

    public List<DeleteCall> getDeleteCalls() {
        return mDeleteCalls;
    }

    public void setDeleteException(INewsException exception) {
        mDeleteException = exception;
    }

    /**
     * An empty marker: the size of getDeleteCalls gives the number of successful deletes.
     */
    public class DeleteCall {}

    @Override
    public List<Permissionable.AccessPermissions> getAccessPermissions() {
        throw new NotImplementedException();
    }

    @Override
    public Form getForm() throws UnknownEntityException, SessionLostException, NSMLParsingException {
        throw new NotImplementedException();
    }

    /**
     * Package-private, so code in the same package can also read it directly.
     */
    List<GetIDCall> mGetIDCalls = new ArrayList<>();
    /**
     * Null until setReturnForGetID is called; every getID call returns this same value.
     */
    private String mReturnForGetID;

    @Override
    public String getID() {
        // The call is recorded before returning, so it is counted even if the caller ignores the
        // result.
        mGetIDCalls.add(new GetIDCall());
        return mReturnForGetID;
    }

    public List<GetIDCall> getGetIDCalls() {
        return mGetIDCalls;
    }

    public void setReturnForGetID(String retval) {
        mReturnForGetID = retval;
    }

    public class GetIDCall {}

    List<GetLocatorCall> mGetLocatorCalls = new ArrayList<>();
    private Locator mReturnForGetLocator;

    @Override
    public Locator getLocator() {
        mGetLocatorCalls.add(new GetLocatorCall());
        return mReturnForGetLocator;
    }

    public List<GetLocatorCall> getGetLocatorCalls() {
        return mGetLocatorCalls;
    }

    public void setReturnForGetLocator(Locator retval) {
        mReturnForGetLocator = retval;
    }

    public class GetLocatorCall {}

    /**
     * Null until setReturnForGetQueue is called; move and copy never change it.
     */
    List<GetQueueCall> mGetQueueCalls = new ArrayList<>();
    private Queue mReturnForGetQueue;

    @Override
    public Queue getQueue() {
        mGetQueueCalls.add(new GetQueueCall());
        return mReturnForGetQueue;
    }

    public List<GetQueueCall> getGetQueueCalls() {
        return mGetQueueCalls;
    }

    public void setReturnForGetQueue(Queue retval) {
        mReturnForGetQueue = retval;
    }

    public class GetQueueCall {}

    List<GetSessionCall> mGetSessionCalls = new ArrayList<>();
    /**
     * Holds whatever Session the test supplies, for example a SessionMock, so code that reaches
     * the session through the story can be observed too.
     */
    private Session mReturnForGetSession;

    @Override
    public Session getSession() {
        mGetSessionCalls.add(new GetSessionCall());
        return mReturnForGetSession;
    }

    public List<GetSessionCall> getGetSessionCalls() {
        return mGetSessionCalls;
    }

    public void setReturnForGetSession(Session retval) {
        mReturnForGetSession = retval;
    }

    public class GetSessionCall {}

    List<GetStoryNSMLCall> mGetStoryNSMLCalls = new ArrayList<>();
    /**
     * Null by default; the same stored instance is returned on every call and no copy is made.
     */
    private NSML mReturnForGetStoryNSML;

    @Override
    public NSML getStoryNSML() {
        mGetStoryNSMLCalls.add(new GetStoryNSMLCall());
        return mReturnForGetStoryNSML;
    }

    public List<GetStoryNSMLCall> getGetStoryNSMLCalls() {
        return mGetStoryNSMLCalls;
    }

    public void setReturnForGetStoryNSML(NSML retval) {
        mReturnForGetStoryNSML = retval;
    }

    public class GetStoryNSMLCall {}

    List<IsNewStoryCall> mIsNewStoryCalls = new ArrayList<>();
    /**
     * isNewStory returns false until setReturnForIsNewStory(true) is called.
     */
    private boolean mReturnForIsNewStory;

    @Override
    public boolean isNewStory() {
        mIsNewStoryCalls.add(new IsNewStoryCall());
        return mReturnForIsNewStory;
    }

    public List<IsNewStoryCall> getIsNewStoryCalls() {
        return mIsNewStoryCalls;
    }

    public void setReturnForIsNewStory(boolean retval) {
        mReturnForIsNewStory = retval;
    }

    public class IsNewStoryCall {}

    private List<LockCall> mLockCalls = new ArrayList<>();
    /**
     * lock is the only story operation here that can throw all five of SESSIONLOST, UNKNOWNENTITY,
     * ALREADYLOCKED, UNAUTHORIZED and PRIVACYLOCK.
     */
    private INewsException mLockException = INewsException.NONE;

    @Override
    public void lock() throws SessionLostException, UnknownEntityException, AlreadyLockedException, UnauthorizedException, PrivacyLockException {
        if (mLockException == INewsException.SESSIONLOST) {
            throw new SessionLostException("");
        }
        if (mLockException == INewsException.UNKNOWNENTITY) {
            throw new UnknownEntityException("", UnknownEntityException.EntityType.STORY);
        }
        if (mLockException == INewsException.ALREADYLOCKED) {
            throw new AlreadyLockedException("");
        }
        if (mLockException == INewsException.UNAUTHORIZED) {
            throw new UnauthorizedException("");
        }
        if (mLockException == INewsException.PRIVACYLOCK) {
            throw new PrivacyLockException("");
        }
        // A successful lock is only counted; no locked flag is set, so lock, save and unlock do
        // not affect each other's outcomes.
        mLockCalls.add(new LockCall());
    }

    public List<LockCall> getLockCalls() {
        return mLockCalls;
    }

    public void setLockException(INewsException exception) {
        mLockException = exception;
    }

    public class LockCall {}

    private List<MoveCall> mMoveCalls = new ArrayList<>();
    /**
     * Has the same failure values as copy but its own field, so a selector set for copy has no
     * effect on move.
     */
    private INewsException mMoveException = INewsException.NONE;

    @Override
    public void move(String destinationQueue) throws SessionLostException, UnknownEntityException, AlreadyLockedException, UnauthorizedException {
        if (mMoveException == INewsException.SESSIONLOST) {
            throw new SessionLostException("");
        }
        if (mMoveException == INewsException.UNKNOWNENTITY) {
            throw new UnknownEntityException("", UnknownEntityException.EntityType.STORY);
        }
        if (mMoveException == INewsException.ALREADYLOCKED) {
            throw new AlreadyLockedException("");
        }
        if (mMoveException == INewsException.UNAUTHORIZED) {
            throw new UnauthorizedException("");
        }
        // Records the destination queue name so a test can check where the story was moved.
        mMoveCalls.add(new MoveCall(destinationQueue));
    }

    public List<MoveCall> getMoveCalls() {
        return mMoveCalls;
    }

    public void setMoveException(INewsException exception) {
        mMoveException = exception;
    }

    public class MoveCall {
        private String mDestinationQueue;

        public MoveCall(String destinationQueue) {
            mDestinationQueue = destinationQueue;
        }

        public String getDestinationQueue() {
            return mDestinationQueue;
        }
    }

    private List<ReloadCall> mReloadCalls = new ArrayList<>();
    /**
     * reload throws only for SESSIONLOST, UNKNOWNENTITY and PRIVACYLOCK; selecting ALREADYLOCKED
     * or UNAUTHORIZED here still lets the call succeed.
     */
    private INewsException mReloadException = INewsException.NONE;

    @Override
    public void reload() throws SessionLostException, UnknownEntityException, PrivacyLockException {
        if (mReloadException == INewsException.SESSIONLOST) {
            throw new SessionLostException("");
        }
        if (mReloadException == INewsException.UNKNOWNENTITY) {
            throw new UnknownEntityException("", UnknownEntityException.EntityType.STORY);
        }
        if (mReloadException == INewsException.PRIVACYLOCK) {
            throw new PrivacyLockException("");
        }
        mReloadCalls.add(new ReloadCall());
    }

    public List<ReloadCall> getReloadCalls() {
        return mReloadCalls;
    }

    public void setReloadException(INewsException exception) {
        mReloadException = exception;
    }

    public class ReloadCall {}

    private List<SaveCall> mSaveCalls = new ArrayList<>();
    /**
     * STORYNOTLOCKED is the only value that makes save report a missing lock; like the others, it
     * has to be set explicitly.
     */
    private INewsException mSaveException = INewsException.NONE;

    @Override
    public void save(NSML newNSML) throws SessionLostException, UnknownEntityException, StoryNotLockedException, PrivacyLockException {
        if (mSaveException == INewsException.SESSIONLOST) {
            throw new SessionLostException("");
        }
        if (mSaveException == INewsException.UNKNOWNENTITY) {
            throw new UnknownEntityException("", UnknownEntityException.EntityType.STORY);
        }
        if (mSaveException == INewsException.STORYNOTLOCKED) {
            throw new StoryNotLockedException("");
        }
        if (mSaveException == INewsException.PRIVACYLOCK) {
            throw new PrivacyLockException("");
        }
        // Keeps the NSML argument itself so a test can inspect the content that save received.
        mSaveCalls.add(new SaveCall(newNSML));
    }

    public List<SaveCall> getSaveCalls() {
        return mSaveCalls;
    }

    public void setSaveException(INewsException exception) {
        mSaveException = exception;
    }

    public class SaveCall {
        private NSML mNSML;

        public SaveCall(NSML newNSML) {
            mNSML = newNSML;
        }

        /**
         * Returns the NSML object that was passed to the recorded save call.
         */
        public NSML getNSMLQueue() {
            return mNSML;
        }
    }

    private List<UnlockCall> mUnlockCalls = new ArrayList<>();
    /**
     * Like reload, only SESSIONLOST, UNKNOWNENTITY and PRIVACYLOCK throw; for example, selecting
     * ALREADYLOCKED still records the unlock.
     */
    private INewsException mUnlockException = INewsException.NONE;

    @Override
    public void unlock() throws SessionLostException, UnknownEntityException, PrivacyLockException {
        if (mUnlockException == INewsException.SESSIONLOST) {
            throw new SessionLostException("");
        }
        if (mUnlockException == INewsException.UNKNOWNENTITY) {
            throw new UnknownEntityException("", UnknownEntityException.EntityType.STORY);
        }
        if (mUnlockException == INewsException.PRIVACYLOCK) {
            throw new PrivacyLockException("");
        }
        // Succeeds whether or not lock was ever called, since the mock keeps no lock state to
        // check.
        mUnlockCalls.add(new UnlockCall());
    }

    public List<UnlockCall> getUnlockCalls() {
        return mUnlockCalls;
    }

    public void setUnlockException(INewsException exception) {
        mUnlockException = exception;
    }

    /**
     * An empty marker; the number of entries in getUnlockCalls is the number of successful
     * unlocks.
     */
    public class UnlockCall {}
}
