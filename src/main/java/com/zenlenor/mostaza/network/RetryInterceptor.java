/*
 * Re-sends a request while the server answers HTTP 500 or the call throws, sleeping 300 ms after
 * each 500, then rejects an empty final body with an IOException. tryCount starts at 0 and the
 * loop runs while it is below 3, so a normal request gets three attempts, while one whose path
 * contains "login/facebook/" starts at -3 and gets six. Any status other than 500 ends the loop at
 * once.
 */
package com.zenlenor.mostaza.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = null;
        boolean responseOK = false;
        int tryCount = 0;
        // Facebook login gets three extra attempts
        if (request.url().encodedPath().contains("login/facebook/")) {
            tryCount -= 3;
        }
        while (!responseOK && tryCount < 3) {
            try {
                // Closing the previous 500 response releases its connection before the next
                // attempt.
                if (response != null) {
                    response.close();
                }
                response = chain.proceed(request);
                if (response.code() == 500) {
                    Log.d("intercept", "Request is not successful - " + tryCount);
                    Thread.sleep(300);
                }

                if (!response.isSuccessful() && response.code() == 500) {
                    tryCount++;
                } else {
                    responseOK = true;
                }

            } catch (Exception e) {
                Log.d("intercept", "Request is not successful - " + tryCount);
                tryCount++;
            }
        }
        try{
            

            // After three 500s the last 500 response is passed on if its body is not empty.
            String json = response.peekBody(Long.MAX_VALUE).string();
            if(json.length()==0){
                throw new IOException("Server error code:");
            }
            

        }catch(Exception exception){
            //Throw internal exception
            throw new IOException("Server error code:");
        }catch(Error error){
            //Throw a internal error
            throw new IOException("Server error code:");
        }
        if(response == null){
            throw new IOException("Server error code:");
        }
        
        
        // otherwise just pass the original response on
        return response;
    }
}
