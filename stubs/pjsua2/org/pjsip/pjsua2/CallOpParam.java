package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's CallOpParam: the parameters of a call operation; here only the status
 * code sent with answer or hangup.
 */
public class CallOpParam {

    private pjsip_status_code statusCode;

    public CallOpParam() {
    }

    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public void setStatusCode(pjsip_status_code statusCode) {
        this.statusCode = statusCode;
    }

    public pjsip_status_code getStatusCode() {
        return statusCode;
    }
}
