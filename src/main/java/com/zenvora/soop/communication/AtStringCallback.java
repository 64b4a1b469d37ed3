/*
 * String-response callback carrying a CommDelegate field that starts null.
 */
package com.zenvora.soop.communication;

import com.zhy.http.okhttp.callback.StringCallback;

public abstract class AtStringCallback extends StringCallback {

    public CommDelegate delegate = null;

}
