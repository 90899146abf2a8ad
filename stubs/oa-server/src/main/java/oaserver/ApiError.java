/*
 * Part of the OA server stand-in (see OaServer): an error answer. A handler throws it to answer a
 * non-200 HTTP status with the envelope {code, msg, data:null}; the app shows msg (ApiCallback
 * passes body.msg to onError for any status other than 200/401/426).
 */
package oaserver;

final class ApiError extends Exception {
    private static final long serialVersionUID = 1L;

    final int status;

    ApiError(int status, String msg) {
        // No cause, suppression or stack trace is kept.
        super(msg, null, false, false);
        this.status = status;
    }

    static ApiError badRequest(String msg) {
        return new ApiError(400, msg);
    }

    static ApiError unauthorized() {
        return new ApiError(401, "登录已失效，请重新登录");
    }

    /** The token's account has signed in on another device since. */
    static ApiError signedInElsewhere() {
        return new ApiError(426, "账号已在其他设备登录");
    }
}
