/*
 * Sends form requests through OkHttpUtils and hands each response to the AtStringCallback passed
 * in. Every method copies each key and value of the RequestParams into a request builder, and the
 * upload methods also attach those listed files that exist on disk. The URL is set last, and the
 * call is then built and executed with that callback. The class holds no state, so calls are
 * independent and may be made in any order.
 */
package com.zenvora.soop.communication;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

public class AtHttpClient {
    public void get(String url, RequestParams params, AtStringCallback callback) {
        GetBuilder getBuilder = OkHttpUtils.get();

        // Hashtable enumeration gives keys in no fixed order, and since Hashtable rejects nulls,
        // every value added here is non-null.
        for (Enumeration<String> e = params.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement();
            String value = params.get(key);
            getBuilder.addParams(key, value);
        }

        // The URL is set only after the parameters, and execute passes the outcome to the callback
        // rather than returning it.
        getBuilder.url(url).build().execute(callback);
    }

    public void post(String url, RequestParams params, AtStringCallback callback) {
        PostFormBuilder postFormBuilder = OkHttpUtils.post();

        for (Enumeration<String> e = params.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement();
            String value = params.get(key);
            postFormBuilder.addParams(key, value);
        }

        postFormBuilder.url(url).build().execute(callback);
    }

    public void postFormWithFiles(String url, RequestParams params, String filePara, ArrayList<String> filePaths, AtStringCallback callback) {
        PostFormBuilder postFormBuilder = OkHttpUtils.post();

        for (Enumeration<String> e = params.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement();
            String value = params.get(key);

            postFormBuilder.addParams(key, value);
        }

        // Paths whose file does not exist are skipped without any error, and every file attached
        // here shares the one field name filePara, with the path string itself sent as the file
        // name.
        for (int index = 0; index < filePaths.size(); index++) {
            if ((new File(filePaths.get(index))).exists()) {
                postFormBuilder.addFile(filePara, filePaths.get(index), (new File(filePaths.get(index))));
            }
        }

        postFormBuilder.url(url).build().execute(callback);
    }

    /**
     * Builds one form with two file groups: File objects go under filePara, named by their
     * absolute path, and path strings go under filePara2; missing files in either group are
     * dropped.
     */
    public void postFormWithFiles_FileObj(String url, RequestParams params, String filePara, ArrayList<File> files, String filePara2, ArrayList<String> file2Paths, AtStringCallback callback) {
        PostFormBuilder postFormBuilder = OkHttpUtils.post();

        for (Enumeration<String> e = params.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement();
            String value = params.get(key);

            postFormBuilder.addParams(key, value);
        }

        for (int index = 0; index < files.size(); index++) {
            if (files.get(index).exists()) {
                postFormBuilder.addFile(filePara, files.get(index).getAbsolutePath(), files.get(index));
            }
        }
        for (int index = 0; index < file2Paths.size(); index++) {
            if ((new File(file2Paths.get(index))).exists()) {
                postFormBuilder.addFile(filePara2, file2Paths.get(index), (new File(file2Paths.get(index))));
            }
        }

        postFormBuilder.url(url).build().execute(callback);
    }

    public void postFormWithFiles(String url, RequestParams params, String filePara, String filePath, AtStringCallback callback) {
        PostFormBuilder postFormBuilder = OkHttpUtils.post();

        for (Enumeration<String> e = params.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement();
            String value = params.get(key);

            postFormBuilder.addParams(key, value);
        }

        // A missing file leaves the form with parameters only, and the request is still sent.
        if ((new File(filePath)).exists()) {
            postFormBuilder.addFile(filePara, filePath, (new File(filePath)));
        }

        postFormBuilder.url(url).build().execute(callback);
    }

    public void postFormWithFiles(String url, RequestParams params, ArrayList<String> filePara, ArrayList<String> filePaths, AtStringCallback callback) {
        // Names and paths pair up by index, so lists of different lengths end the call here with
        // no request sent and the callback never invoked.
        if (filePara.size() != filePaths.size())
            return;

        PostFormBuilder postFormBuilder = OkHttpUtils.post();

        for (Enumeration<String> e = params.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement();
            String value = params.get(key);

            postFormBuilder.addParams(key, value);
        }

        // For example, names [a, b] with paths [/x, /y], where /x is missing, add only field b
        // carrying /y.
        for (int index = 0; index < filePaths.size(); index++) {
            if ((new File(filePaths.get(index))).exists()) {
                postFormBuilder.addFile(filePara.get(index), filePaths.get(index), (new File(filePaths.get(index))));
            }
        }

        postFormBuilder.url(url).build().execute(callback);
    }

    public void setTimeout(int timeout) {
    }
}
