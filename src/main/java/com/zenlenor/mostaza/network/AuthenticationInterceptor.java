package com.zenlenor.mostaza.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts one fixed Authorization value on every request through its client. Any failure is turned
 * into the same IOException.
 */
public class AuthenticationInterceptor implements Interceptor {
	
    private String authToken;
    
    /**
     * The token is sent verbatim as the header value, for example a ready-made "Basic ..."
     * credential.
     */
    AuthenticationInterceptor(String token) {
       this.authToken = token;
    }
    
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        
        // Request customization: add request headers
        Request.Builder requestBuilder = original.newBuilder()
            .header("Authorization", authToken); 
        
        Request request = requestBuilder.build();
        Response response = null;
        try{
            response = chain.proceed(request);

            //Try to check if the body is not empty, if body is empty can generate an exception
            if(response.body() == null || response.peekBody(1).contentLength() == 0){
                throw new IOException("Server error code:");
            }

        }catch(Exception exception){
            //Throw internal exception
            if(response != null && response.body() != null){
                response.close();
            }
            throw new IOException("Server error code:");
        }catch(Error error){
            //Throw a internal error
            if(response != null && response.body() != null){
                response.close();
            }
            throw new IOException("Server error code:");
        }
        // Exceptions and Errors from proceeding or reading the body all end up as one IOException with
        // no cause, so callers cannot tell them apart.
        if(response == null){
            throw new IOException("Server error code:");
        }
        
        // Do not modify the response. Message will be processed by client. 
        return response;
    }

}
