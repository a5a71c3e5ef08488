package com.dratetro.dmfengine.workflow;

/**
 * Thrown in place of a plain IllegalStateException when consolidate fails and the activity's
 * consolidate video profile asks for a transcode fallback. It extends IllegalStateException, so
 * handlers for that type still catch it.
 */
public class ConsolidateFailedInContranscodeException
        extends IllegalStateException {

    static final long serialVersionUID = -1149163903764198481L;

    public ConsolidateFailedInContranscodeException() {
        super();
    }
    /**
     * Constructor based on a given message
     *
     * @param msg message
     */
    public ConsolidateFailedInContranscodeException(String msg) {
        super(msg);
    }

    /**
     * Constructor based on a given message and an inner exception
     *
     * @param msg message
     * @param ex  inner exception
     */
    public ConsolidateFailedInContranscodeException(String msg, Throwable ex) {
        super(msg, ex);
    }

    /**
     * Constructor based on an inner exception
     *
     * @param ex  inner exception
     */
    public ConsolidateFailedInContranscodeException(Throwable ex) {
        super(ex);
    }

}
