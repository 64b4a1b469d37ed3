/*
 * String-to-string Hashtable of request parameters, which rejects null keys and values.
 */
package com.zenvora.soop.communication;

import java.util.Hashtable;

public class RequestParams extends Hashtable<String, String> {
}
