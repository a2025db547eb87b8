/*
 * Receives one post's outcome: the parsed answer, possibly null, or its failure.
 */
package com.example.littleGame.utils;

public interface HttpResponseCall {
    void onResponse(Object response);

    void onError(Exception e);
}
