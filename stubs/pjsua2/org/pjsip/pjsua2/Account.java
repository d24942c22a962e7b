package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's Account: a SIP account that registers with a registrar. There is no
 * server: an account whose config has a registrar URI and credentials with a user name and a realm
 * registers (200 OK); without a registrar it gets 408 Request Timeout, without a user name or
 * realm 401 Unauthorized. The password is not checked. The outcome is given to onRegState before
 * create or modify returns.
 */
public class Account {

    private AccountConfig config;
    private boolean created;
    private pjsip_status_code regStatus;

    public void create(AccountConfig cfg) throws Exception {
        Endpoint ep = Endpoint.instance();
        if (ep == null || !ep.isStarted()) throw new Exception("library not started");
        if (created) throw new Exception("account already created");
        checkConfig(cfg);
        config = cfg;
        created = true;
        register();
    }

    /** Replaces the account's config and registers again with it. */
    public void modify(AccountConfig cfg) throws Exception {
        if (!created) throw new Exception("account not created");
        checkConfig(cfg);
        config = cfg;
        register();
    }

    public AccountInfo getInfo() throws Exception {
        if (!created) throw new Exception("account not created");
        return new AccountInfo(isRegistered() ? 0 : regStatus.swigValue());
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    boolean isCreated() {
        return created;
    }

    boolean isRegistered() {
        return regStatus == pjsip_status_code.PJSIP_SC_OK;
    }

    private static void checkConfig(AccountConfig cfg) throws Exception {
        if (cfg == null || !Endpoint.isSipUri(cfg.getIdUri()))
            throw new Exception("invalid account ID URI: " + (cfg == null ? null : cfg.getIdUri()));
    }

    private void register() {
        AuthCredInfo cred = config.getSipConfig().getAuthCreds().isEmpty() ? null
                : config.getSipConfig().getAuthCreds().get(0);
        int expiration = 0;
        if (!Endpoint.isSipUri(config.getRegConfig().getRegistrarUri())) {
            regStatus = pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT;
        } else if (cred == null || isEmpty(cred.getUsername()) || isEmpty(cred.getRealm())) {
            regStatus = pjsip_status_code.PJSIP_SC_UNAUTHORIZED;
        } else {
            regStatus = pjsip_status_code.PJSIP_SC_OK;
            expiration = config.getRegConfig().getTimeoutSec();
        }
        onRegState(new OnRegStateParam(regStatus, regStatus.reason, expiration));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
