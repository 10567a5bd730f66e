/*
 * Response type that keeps GenericResponse's behaviour unchanged, so only the common fields are
 * read.
 */
package com.dorvolin.release.api.model.response;

public class ActiveResponse extends GenericResponse {

    public ActiveResponse(String response) {
        super(response);
    }
}
