/*
 * Shared string messages and integer result codes; zero means no error and every failure code is
 * negative.
 */
package com.zenvora.soop.communication;

/**
 * Managing the ErrorCodes and ErrorMessages
 */
public class CommErrMgr {

    //////-------------------------------- ERROR MESSAGE ----------------------------------/////////

    public static final String ERRMSG_NETERROR = "Sorry, please check your internet connection.";
    public static final String ERRMSG_SUCCESS = "Success";

    //////-------------------------------- ERROR CODE ----------------------------------/////////

    public static final int ERRCODE_NONE = 0;
    public static final int ERRCODE_NORMAL = -1;
    public static final int ERRCODE_PARAM = -2;
    public static final int ERRCODE_NO_ARTICLE = -3;

    public static final int ERRCODE_NO_PHONENUMBER = -10;

    public static final int ERRCODE_CLIENT_EXCEPTION = -99;

    /**
     * ERRCODE_CONN uses -9999, well apart from the small codes -1 to -10 and the client exception
     * code -99.
     */
    public static final int ERRCODE_CONN = -9999;

}
