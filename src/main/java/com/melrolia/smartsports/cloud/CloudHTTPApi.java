/*
 * Wraps one shared OkHttpClient in a process-wide singleton and turns blocking POST, GET, PUT and
 * DELETE calls into CloudResponeseData results that hold a status code and a payload. The request
 * methods build a body from a CloudRequestData item list according to a content-type keyword, tag
 * each request with its URL in a static field, and run it synchronously. A 2xx reply gives the
 * HTTP code and body, other HTTP codes give the code plus the desc field parsed from a JSON error
 * body, and failures with no reply give the negative CloudHttpApiError codes. cancel uses the
 * static tag, and readInputStream drains the stream that getImage returns.
 */
package com.melrolia.smartsports.cloud;

import android.content.Context;
import android.util.Log;

import com.melrolia.smartsports.login.BaseResponse;
import com.melrolia.smartsports.utils.Utils;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.FileNameMap;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

public class CloudHTTPApi{
    private final static String TAG = "CloudHTTPApi";
    
    /**
     * The single client every request method uses, so setTimeout and cancel affect all calls made
     * through this instance.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Seconds, applied to the connect, read and write timeouts alike when the client is created.
     */
    private final int INIT_TIMEOUT = 30; 

    /**
     * Created lazily by getInstance under sInstanceSync; once set it is never replaced, so every
     * caller shares one client and one set of timeouts.
     */
    public static CloudHTTPApi mCloudHTTPApi;
    private static final Object sInstanceSync = new Object();
    /**
     * Holds the URL of the most recently started request and doubles as the OkHttp tag on that
     * request. It is static and overwritten by every post, get, getImage, put and delete call, so
     * cancel can reach only calls tagged with the latest URL.
     */
    private static String mHTTPTag;
    
    private CloudHTTPApi(Context context) {

        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setConnectTimeout(INIT_TIMEOUT, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(INIT_TIMEOUT, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(INIT_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * The null check and creation happen inside the lock, so two threads calling at once still
     * build only one instance; the context passed by later callers has no effect once the instance
     * exists.
     */
    public static CloudHTTPApi getInstance(Context context) {
        synchronized (sInstanceSync) {
            if (mCloudHTTPApi == null) {
                mCloudHTTPApi = new CloudHTTPApi(context);
            }
        }
        return mCloudHTTPApi;
    }
    
    /**
     * Sets all three timeouts to the same number of seconds on the shared client, so the change
     * holds for every later request from any caller until set again.
     */
    public void setTimeout(int time){
        
        mOkHttpClient.setConnectTimeout(time, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(time, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(time, TimeUnit.SECONDS);
    }
    
    /**
     * Reports only the connect timeout, and OkHttp keeps it in milliseconds: after setTimeout(30)
     * this returns 30000, not 30.
     */
    public int getTimeout(){
        
        return mOkHttpClient.getConnectTimeout();
    }
    
    private static final String UTF_8 = "UTF-8";  

    /**
     * Looks up the MIME type from the file name's extension through the JDK's built-in file name
     * map; a name with no known extension falls back to the generic binary type.
     */
    private String guessMimeType(String path) {  
        FileNameMap fileNameMap = URLConnection.getFileNameMap();  
        String contentTypeFor = fileNameMap.getContentTypeFor(path);  
        if (contentTypeFor == null) {  
            contentTypeFor = "application/octet-stream";  
        }  
        Log.v(TAG, "contentTypeFor = " + contentTypeFor);
        return contentTypeFor;  
    }  
    
    /**
     * Sends a POST whose body shape is chosen by contentType: "x-www-form-urlencoded" and "json"
     * both produce a form-encoded body with an explicit Content-Type header, "form-data" produces
     * a multipart body with optional file upload, and anything else, null included, produces a
     * form-encoded body with no explicit header.
     */
    public CloudResponeseData post(String url, String contentType, CloudRequestData data) {
        
        Log.v(TAG,"url = " + url);
        
        CloudResponeseData respone;
        // A URL that fails Utils.isURL is never sent; the method returns a fresh
        // CloudResponeseData with no status or data set by this code.
        if(false != Utils.isURL(url)){
            
            mHTTPTag = url;          
            
            respone = new CloudResponeseData();
            
            FormEncodingBuilder builder = null;
            RequestBody  formBody = null;
            Request request;
            
            if("x-www-form-urlencoded".equals(contentType)){
                
                builder = new FormEncodingBuilder();
                // Items that are null or whose value is null are skipped silently, so an empty or
                // all-null list still sends an empty form body.
                for (CloudRequestDataItem p : data.getDatalist()) {
                    
                    if((p != null) && (p.getValue() != null)) {
                        try {
                            
                            String value;
                            // The value is converted with toString and trimmed before encoding, so
                            // "  42 " is sent as "42"; a non-String value such as an Integer is
                            // sent as its text form.
                            value = new String(p.getValue().toString().trim().getBytes(UTF_8));
                            builder.add(p.getKey(), value);
                            
                            Log.v(TAG,"p.getKey() = " + p.getKey());
                            Log.v(TAG,"p.getValue() = " + value);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            
                            // An encoding failure returns the response as it stands, with no
                            // status code set, and no request is sent.
                            return respone;
                        }
                    }
                }

                formBody = builder.build();
                
                Log.v(TAG, formBody.toString());
                
                // The header value is built by prefixing "application/", so
                // "x-www-form-urlencoded" becomes "application/x-www-form-urlencoded".
                request = new Request.Builder()
                        .tag(mHTTPTag)
                        .url(url)
                        .post(formBody)
                        .header("Content-Type", "application/" + contentType)
                        .build();
            }else if("json".equals(contentType)){
                
                // Builds exactly the same form-encoded key/value body as the branch above; only
                // the header differs, becoming "application/json".
                builder = new FormEncodingBuilder();
                for (CloudRequestDataItem p : data.getDatalist()) {
                    
                    if((p != null) && (p.getValue() != null)) {
                        try {
                            
                            String value;
                            value = new String(p.getValue().toString().trim().getBytes(UTF_8));
                            builder.add(p.getKey(), value);
                            
                            Log.v(TAG,"p.getKey() = " + p.getKey());
                            Log.v(TAG,"p.getValue() = " + value);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            
                            return respone;
                        }
                    }
                }

                formBody = builder.build();
                
                Log.v(TAG, formBody.toString());
                
                request = new Request.Builder()
                        .tag(mHTTPTag)
                        .url(url)
                        .post(formBody)
                        .header("Content-Type", "application/" + contentType)
                        .build();
            }else if ("form-data".equals(contentType)){
                
                MultipartBuilder multipartBuilder = new MultipartBuilder();
                // Each non-null item becomes one multipart part, in list order.
                for(CloudRequestDataItem p : data.getDatalist()) {
                    if((p != null) && (p.getValue() != null)) {
                        try {
                            String value = new String(p.getValue().toString().trim().getBytes(UTF_8)) ;
                            
                            Log.v(TAG,"p.getKey() = " + p.getKey());
                            Log.v(TAG,"p.getValue() = " + value);
                            
                            // The key is compared exactly and case-sensitively, and it must be
                            // non-null here because equals is called on it.
                            if(p.getKey().equals("UserPhoto")){
                                
                                // the photo value is a local file path, uploaded as a file part
                                File file = new File(value);
                                
                                // The part's file name is the last path segment, and its MIME type
                                // comes from that name's extension; the file is read when the
                                // request is written, so a missing file surfaces as a failure of
                                // execute below.
                                multipartBuilder.addFormDataPart(p.getKey(), file.getName(),
                                        RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file));
                            }else{
                                
                                multipartBuilder.addFormDataPart(p.getKey(),value);
                            }                          
                            
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            
                            return respone;
                        }
                    }
                }
                
                // FORM sets the multipart/form-data type with its boundary on the body itself,
                // which is why this request sets no Content-Type header.
                formBody = multipartBuilder.type(MultipartBuilder.FORM).build();
                
                request = new Request.Builder()
                .tag(mHTTPTag)
                .url(url)
                .post(formBody)
                .build();        
            }else{
                
                // Fallback for any other contentType value, including null: a form-encoded body
                // with no explicit header, so the content type comes from the body alone.
                builder = new FormEncodingBuilder();
                for (CloudRequestDataItem p : data.getDatalist()) {
                    
                    if((p != null) && (p.getValue() != null)) {
                        try {
                            builder.add(p.getKey(),
                            new String(p.getValue().toString().trim().getBytes(UTF_8)));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            
                            return respone;
                        }
                    }
                }

                formBody = builder.build();
                
                request = new Request.Builder()
                .tag(mHTTPTag)
                .url(url)
                .post(formBody)
                .build();
            }
            
            Response responseOkHttp;
            try {
                // Blocks the calling thread until the full response headers arrive or a timeout or
                // other failure is thrown.
                responseOkHttp = mOkHttpClient.newCall(request).execute();
            } catch (SocketTimeoutException e) {
                
                Log.v(TAG,"SocketTimeoutException");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
                respone.setData(null);

                return respone;
            } catch (ConnectException e) {
                
                Log.v(TAG,"ConnectException");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
                respone.setData(null);

                return respone;
            } catch (IOException e) {
                e.printStackTrace();
                
                Log.v(TAG,"request been cancel");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_CANCEL);
                respone.setData(null);

                return respone;
            }catch(Exception e){
                e.printStackTrace();
                
                Log.v(TAG,"request been cancel");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
                respone.setData(null);

                return respone;
            }
            
            Log.v(TAG,"response.code = " + responseOkHttp.code());
            
            // isSuccessful is true only for codes 200 through 299; every other code, including
            // redirects not followed, goes to the error branch.
            if(responseOkHttp.isSuccessful()){
                
                respone.setStatusCode(responseOkHttp.code());
                
                try {
                    // The body can be consumed only once, so it is read fully into a string here
                    // and that string is stored as the data.
                    String str = responseOkHttp.body().string();
                    Log.v(TAG,"response.body = " + str);
                    respone.setData(str);

                } catch (Exception e) {
                    e.printStackTrace();
                    
                    respone.setStatusCode(responseOkHttp.code());
                    respone.setData(null);
                    
                    Log.v(TAG,"baseResponse.getDesc().equals(SUCCESS  IOException");
                }
                
            }else{
   
                try {
                    // The status code is recorded on every path through this branch, so even when
                    // parsing fails the caller still sees the HTTP code.
                    if(responseOkHttp.body() == null){
                        
                        respone.setStatusCode(responseOkHttp.code());
                    }else{                        

                        Gson gson = new Gson();
                        String responeBody = responseOkHttp.body().string();
                        Log.v(TAG,"response.body = " + responeBody);
                        
                        // Gson returns null for an empty body, handled just below; text that is
                        // not valid JSON throws and lands in the catch, which keeps the code and
                        // clears the data.
                        BaseResponse baseResponse = gson.fromJson(responeBody, BaseResponse.class); 
                        if(baseResponse == null){  
                            Log.v(TAG, "baseResponse == null");
                            respone.setStatusCode(responseOkHttp.code());
                        }else{
                            Log.v(TAG, "responese = " + responseOkHttp.code());
                            Log.v(TAG, "responese = " + baseResponse.getDesc());
                            
                            respone.setStatusCode(responseOkHttp.code());
                            
                            // For 465 and 466 the caller gets the whole raw JSON text as data; for
                            // any other error code it gets only the desc string, for example a 400
                            // whose body is {"desc":"bad"} yields data "bad".
                            if((CloudHttpApiError.DATA_UN_COMP == respone.getStatusCode()) || 
                                    (CloudHttpApiError.DATA_UN_ACT == respone.getStatusCode())){
                                
                                respone.setData(responeBody);
                            }else{
                                
                                respone.setData(baseResponse.getDesc());
                            }
                            
                        }
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    
                    respone.setStatusCode(responseOkHttp.code());
                    respone.setData(null);
                    
                    Log.v(TAG,"baseResponse.getDesc().equals(SUCCESS  IOException");
                }
            }
            
        }else{
            Log.v(TAG,"not legal url");
            
            respone = new CloudResponeseData();

        }
        
        return respone;
    }
    
    /**
     * Sends a plain GET with no body and handles the outcome the same way as post, except that an
     * error reply always yields only the desc string, with no special case for 465 or 466.
     */
    public CloudResponeseData get(String url){
        
        Log.v(TAG,"url = " + url);
        
        CloudResponeseData respone;
        
        if(false != Utils.isURL(url)){
            
            mHTTPTag = url;
            Request.Builder builder = new Request.Builder();
            
            respone = new CloudResponeseData();

            Request request = builder
                    .tag(mHTTPTag)
                    .url(url)
                    .get()
                    .build();
  
            Response responseOkHttp;
            try {
                responseOkHttp = mOkHttpClient.newCall(request).execute();
            } catch (SocketTimeoutException e) {
                
                Log.v(TAG,"SocketTimeoutException");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
                respone.setData(null);

                return respone;
            } catch (ConnectException e) {
                
                Log.v(TAG,"ConnectException");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
                respone.setData(null);

                return respone;
            } catch (IOException e) {
                e.printStackTrace();
                
                Log.v(TAG,"request been cancel");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_CANCEL);
                respone.setData(null);

                return respone;
            }catch(Exception e){
                e.printStackTrace();
                
                Log.v(TAG,"request been cancel");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
                respone.setData(null);

                return respone;
            }
            
            Log.v(TAG,"response.code = " + responseOkHttp.code());
            
            if(responseOkHttp.isSuccessful()){

                respone.setStatusCode(responseOkHttp.code());
                
                try {
                    String str = responseOkHttp.body().string();
                    respone.setData(str);
                    
                    Log.v(TAG,"responseBody = " + str);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else{
                
                try {                    
                    if(responseOkHttp.body() == null){
                        
                        respone.setStatusCode(responseOkHttp.code());
                    }else{
                        
                        Gson gson = new Gson();
                        String responseBody = responseOkHttp.body().string();
                        Log.v(TAG,"responseBody = " + responseBody);
                        BaseResponse baseResponse = gson.fromJson(responseBody, BaseResponse.class); 
                        if(baseResponse == null){  
                            Log.v(TAG, "baseResponse == null");
                            respone.setStatusCode(responseOkHttp.code());
                        }else{
                            Log.v(TAG, "responese = " + responseOkHttp.code());
                            Log.v(TAG, "responese = " + baseResponse.getDesc());
                            
                            respone.setStatusCode(responseOkHttp.code());
                            respone.setData(baseResponse.getDesc());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    
                    respone.setStatusCode(responseOkHttp.code());
                    respone.setData(null);
                }
            }
            
        }else{
            Log.v(TAG,"not legal url");
            
            respone = new CloudResponeseData();            
        }
        
        return respone;
    }

    /**
     * On success the data is the live body InputStream, not bytes. The caller must read and close
     * it, for example with readInputStream. For an error reply the HTTP code is recorded with null
     * data, and the body is closed.
     */
    public CloudResponeseData getImage(String url){
        
        CloudResponeseData respone;
        
        if(false != Utils.isURL(url)){
            
            mHTTPTag = url;
            respone = new CloudResponeseData();

            // No method is chosen on the builder, so OkHttp sends a GET.
            Request request = new Request.Builder()
                    .tag(mHTTPTag)
                    .url(url)
                    .build();
            
            Log.v(TAG,"url = " + url);
  
            Response responseOkHttp;
            try {
                responseOkHttp = mOkHttpClient.newCall(request).execute();
            } catch (SocketTimeoutException e) {
                
                Log.v(TAG,"SocketTimeoutException");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
                respone.setData(null);

                return respone;
            } catch (ConnectException e) {
                
                Log.v(TAG,"ConnectException");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
                respone.setData(null);

                return respone;
            } catch (IOException e) {
                e.printStackTrace();
                
                Log.v(TAG,"request been cancel");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_CANCEL);
                respone.setData(null);

                return respone;
            }catch(Exception e){
                e.printStackTrace();
                
                Log.v(TAG,"request been cancel");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
                respone.setData(null);

                return respone;
            }
            
            Log.v(TAG,"response.code = " + responseOkHttp.code());
            
            if(responseOkHttp.isSuccessful()){

                respone.setStatusCode(responseOkHttp.code());
                
                try {
                    // The stream is handed out still open and tied to the live connection; it
                    // stays in use until the caller closes it.
                    InputStream responseBody = responseOkHttp.body().byteStream();
                    respone.setData(responseBody);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else{
                
                respone.setStatusCode(responseOkHttp.code());
                respone.setData(null);
                
                try {
                    // Closing the unread body lets OkHttp release the connection, since the data
                    // returned here is null and the caller has nothing to close.
                    responseOkHttp.body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
        }else{
            Log.v(TAG,"not legal url");
            
            respone = new CloudResponeseData();
            
        }
        
        return respone;
    }
    
    /**
     * Sends a PUT; on success the reply body is ignored and data is null, while error replies
     * yield the HTTP code and the desc string as in get.
     */
    public CloudResponeseData put(String url, String contentType, CloudRequestData data) {
        
        CloudResponeseData respone;
        if(false != Utils.isURL(url)){
            
            mHTTPTag = url;          
            
            Log.v(TAG,"url = " + url);
            
            respone = new CloudResponeseData();
            
            RequestBody  formBody;
            Request request = null;
            
            // The form-encoded body is built from all non-null items before the content type is
            // checked, and is used by every branch except "form-data".
            FormEncodingBuilder builder = new FormEncodingBuilder();
            for (CloudRequestDataItem p : data.getDatalist()) {
                
                if((p != null) && (p.getValue() != null)) {
                    try {
                        builder.add(p.getKey(),
                        new String(p.getValue().toString().trim().getBytes(UTF_8)));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        
                        return respone;
                    }
                }
            }

            formBody = builder.build();
            
            // Both keywords send the same form-encoded body and differ only in the header,
            // "application/x-www-form-urlencoded" or "application/json".
            if("x-www-form-urlencoded".equals(contentType) || "json".equals(contentType)){
                
                request = new Request.Builder()
                        .tag(mHTTPTag)
                        .url(url)
                        .put(formBody)
                        .header("Content-Type", "application/" + contentType)
                        .build();
            }else if ("form-data".equals(contentType)){
                
                Log.v(TAG, "form-data");
                
                MultipartBuilder multipartBuilder = new MultipartBuilder();
                for (CloudRequestDataItem p : data.getDatalist()) {
                    if((p != null) && (p.getValue() != null)) {
                        // Unlike post, values are only converted to text and trimmed, and no key
                        // gets file-upload handling, so a "UserPhoto" value is sent as its path
                        // text.
                        multipartBuilder.addFormDataPart(p.getKey(), p.getValue().toString().trim());
                    }
                }
                
                request = new Request.Builder()
                .tag(mHTTPTag)
                .url(url)
                .put(multipartBuilder.type(MultipartBuilder.FORM).build())
                .build();        
            }else{
                
                // Any other content type, including null, sends the form-encoded body with no
                // explicit header.
                request = new Request.Builder()
                .tag(mHTTPTag)
                .url(url)
                .put(formBody)
                .build();
            }
            
            Response responseOkHttp;
            try {
                responseOkHttp = mOkHttpClient.newCall(request).execute();
            } catch (SocketTimeoutException e) {
                
                Log.v(TAG,"SocketTimeoutException");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
                respone.setData(null);

                return respone;
            } catch (ConnectException e) {
                
                Log.v(TAG,"ConnectException");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
                respone.setData(null);

                return respone;
            } catch (IOException e) {
                e.printStackTrace();
                
                Log.v(TAG,"request been cancel");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_CANCEL);
                respone.setData(null);

                return respone;
            }catch(Exception e){
                e.printStackTrace();
                
                Log.v(TAG,"request been cancel");
                respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
                respone.setData(null);

                return respone;
            }
            
            Log.v(TAG,"response.code = " + responseOkHttp.code());
            
            // Only the HTTP code is recorded on success; the body is not read and data is cleared.
            if(responseOkHttp.isSuccessful()){
                
                respone.setStatusCode(responseOkHttp.code());
                respone.setData(null);
                
            }else{
   
                try {
                    
                    if(responseOkHttp.body() == null){
                        
                        respone.setStatusCode(responseOkHttp.code());
                        Log.v(TAG, "responseBody is null");
                    }else{
                        
                        String responseBody = responseOkHttp.body().string();
                        Log.v(TAG,"responseBody = " + responseBody);
                        
                        Gson gson = new Gson();
                        BaseResponse baseResponse = gson.fromJson(responseBody, BaseResponse.class); 
                        if(baseResponse == null){  
                            Log.v(TAG, "baseResponse == null");
                            respone.setStatusCode(responseOkHttp.code());
                        }else{
                            Log.v(TAG, "responese = " + responseOkHttp.code());
                            Log.v(TAG, "responese = " + baseResponse.getDesc());
                            
                            respone.setStatusCode(responseOkHttp.code());
                            respone.setData(baseResponse.getDesc());
                        }
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    
                    respone.setStatusCode(responseOkHttp.code());
                    respone.setData(null);
                }
            }
            
        }else{
            Log.v(TAG,"not legal url");
            
            respone = new CloudResponeseData();

        }
        
        return respone;
    }
    
    /**
     * Copies an entire stream into a byte array, reading up to 1024 bytes at a time until the
     * end-of-stream marker -1, then closes both streams. A 2500-byte stream might be read as 1024,
     * 1024 and 452 bytes, giving a 2500-byte array.
     */
    public static byte[] readInputStream(InputStream inStream) throws Exception{  
        
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
            
            byte[] buffer = new byte[1024];     
            int len = 0;        
            // read may return fewer bytes than the buffer holds, so only the first len bytes of
            // each read are copied.
            while( (len=inStream.read(buffer)) != -1 ){  
                
                outStream.write(buffer, 0, len);    
            }  
            
            byte[] data = outStream.toByteArray();
            outStream.close();  
            inStream.close();
            
            return data;
        }
    
    /**
     * Sends a DELETE without a body and without the Utils.isURL check the other methods make. A
     * null contentType sends no Content-Type header, "x-www-form-urlencoded" adds
     * "application/x-www-form-urlencoded", and results are mapped the same way as put.
     */
    public CloudResponeseData delete(String url, String contentType){
        
        mHTTPTag = url;
        Request request = null;
        
        Log.v(TAG,"url = " + url);
        
        CloudResponeseData respone;
        respone = new CloudResponeseData();
        
        // contentType is checked for null first because the next branch calls equals on it.
        if(contentType == null){
            
            request = new Request.Builder()
                    .tag(mHTTPTag)
                    .url(url)
                    .delete()
                    .build();
        }else if(contentType.equals("x-www-form-urlencoded")){
            
            Log.v(TAG, "x-www-form-urlencoded");
            
            request = new Request.Builder()
                    .tag(mHTTPTag)
                    .url(url)
                    .delete()
                    .header("Content-Type", "application/" + contentType)
                    .build();
            
            request = new Request.Builder()
                    .tag(mHTTPTag)
                    .url(url)
                    .delete()
                    .header("Content-Type", "application/" + contentType)
                    .build();
        }
        
        Response responseOkHttp;
        try {
            responseOkHttp = mOkHttpClient.newCall(request).execute();
        } catch (SocketTimeoutException e) {
            
            Log.v(TAG,"SocketTimeoutException");
            respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
            respone.setData(null);

            return respone;
        } catch (ConnectException e) {
            
            Log.v(TAG,"ConnectException");
            respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
            respone.setData(null);

            return respone;
        } catch (IOException e) {
            e.printStackTrace();
            
            Log.v(TAG,"request been cancel");
            respone.setStatusCode(CloudHttpApiError.NET_CONNECT_CANCEL);
            respone.setData(null);

            return respone;
        }catch(Exception e){
            e.printStackTrace();
            
            Log.v(TAG,"request been cancel");
            respone.setStatusCode(CloudHttpApiError.NET_CONNECT_ERR);
            respone.setData(null);

            return respone;
        }
        
        Log.v(TAG,"response.code = " + responseOkHttp.code());
        
        // Success records only the code; the body is not read and data is null.
        if(responseOkHttp.isSuccessful()){
            
            respone.setStatusCode(responseOkHttp.code());
            respone.setData(null);
            
        }else{

            try {
                
                if(responseOkHttp.body() == null){
                    
                    respone.setStatusCode(responseOkHttp.code());
                }else{
                    
                    Gson gson = new Gson();
                    // Unlike the other methods, the error body is parsed without being logged
                    // first.
                    String responseBody = responseOkHttp.body().string();
                    
                    BaseResponse baseResponse = gson.fromJson(responseBody, BaseResponse.class); 
                    if(baseResponse == null){  
                        Log.v(TAG, "baseResponse == null");
                        respone.setStatusCode(responseOkHttp.code());
                    }else{
                        Log.v(TAG, "responese = " + responseOkHttp.code());
                        Log.v(TAG, "responese = " + baseResponse.getDesc());
                        
                        respone.setStatusCode(responseOkHttp.code());
                        respone.setData(baseResponse.getDesc());
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                
                respone.setStatusCode(responseOkHttp.code());
                respone.setData(null);
            }
        }
        
        return respone;
    }
    
    /**
     * Cancels the calls whose tag is the URL of the most recent request started through this
     * class; if another request began since, the earlier one is not reached.
     */
    public void cancel(){
        Log.v(TAG,"mHTTPTag = " + mHTTPTag);
        
        mOkHttpClient.cancel(mHTTPTag);
    }
}
