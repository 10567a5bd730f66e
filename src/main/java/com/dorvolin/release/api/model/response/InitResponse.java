/*
 * Response type that keeps GenericResponse's behaviour, so only the common fields are read.
 */
package com.dorvolin.release.api.model.response;

public class InitResponse extends GenericResponse {

    public InitResponse(String response) {
        super(response);
    }
}
