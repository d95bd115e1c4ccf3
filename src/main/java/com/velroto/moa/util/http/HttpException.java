/*
 * Checked exception that carries a string type code, set after construction through
 * setException_type; the constants hold the named code values.
 */
package com.velroto.moa.util.http;

public class HttpException extends Exception {

    public static final String NET_ERROR = "net_error";
    public static final String SESSION_OUT = "seesion_out";
    public static final String PARSE_ERROR = "parse_error";
    public static final String SERVER_ERROR = "timeout";
    public static final String SUCCESS = "success";
    public static final String USER_LOGIN_OTHER = "user_login_other";
    public static final String HOST_SERVER_ERROR = "HostConnectException";
    public static final String NULL_URL = "null_url";
    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty string, so an instance whose type was never set reports "" rather than
     * null.
     */
    private String exception_type = "";

    public String getException_type() {
        return exception_type;
    }

    public void setException_type(String exception_type) {
        this.exception_type = exception_type;
    }

}
