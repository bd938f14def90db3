/*
 * Wraps an ad session so callers can start it with VAST properties, report an impression and end
 * it, with validator checks on the session's state before each step. createSession casts the given
 * session to AdSessionImpl, validates it and attaches the new wrapper to the session's events. The
 * wrapper must therefore be created before startSession, notifyImpression or endSession can be
 * used.
 */
package ad.core;

public final class AdSessionWrapper {

    private final AdSessionImpl session;

    private AdSessionWrapper(AdSessionImpl adSession) {
        session = adSession;
    }

    public static AdSessionWrapper createSession(AdSession2 adSession) {
        // The cast comes before the null check: a null passes the cast and is rejected by
        // checkNotNull, but a session of another class throws ClassCastException before any
        // validation runs.
        AdSessionImpl adSessionImpl = (AdSessionImpl) adSession;
        AdSessionValidator.checkNotNull(adSession, "AdSession is null");
        AdSessionValidator.checkAttachable(adSessionImpl);
        AdSessionValidator.checkOwner(adSessionImpl);
        AdSessionWrapper result = new AdSessionWrapper(adSessionImpl);
        adSessionImpl.getEvents().attach(result);
        return result;
    }

    /**
     * @param vastProperties VAST属性
     */
    public void startSession(VastProperties vastProperties) {
        AdSessionValidator.checkNotNull(vastProperties, "VastProperties is null");
        AdSessionValidator.checkLoadable(session);
        AdSessionValidator.checkNotFinished(session);
        session.setEventSender(vastProperties.getEventSender());
    }

    public void endSession() {
        AdSessionValidator.checkOwner(session);
        AdSessionValidator.checkNotFinished(session);
        // 尚未启动时先尝试启动，启动失败时忽略异常
        if (!session.isActive()) {
            try {
                session.start();
            } catch (Exception ignore) {}
        }

        // Checked again because start may have thrown and left the session inactive, in which case
        // finish is skipped.
        if (session.isActive()) {
            session.finish();
        }
    }

    public void notifyImpression() {
        AdSessionValidator.checkLoadable(session);
        AdSessionValidator.checkNotFinished(session);
        session.fireImpression();
    }
}
