package org.pjsip.pjsua2.app;

import org.pjsip.pjsua2.Buddy;

/**
 * A presence buddy, as MyAppObserver.notifyBuddyState reports it. The app subscribes to none.
 */
public class MyBuddy extends Buddy {
}
