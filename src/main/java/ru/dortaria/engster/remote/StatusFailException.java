/*
 * Thrown by Requester when a parsed reply has status "fail", carrying the server's Error. Because
 * it extends IOException, callers that catch IOException also catch it.
 */
package ru.dortaria.engster.remote;

import java.io.IOException;

import ru.dortaria.engster.remote.models.Error;

public class StatusFailException extends IOException {

    private static final long serialVersionUID = -3556455878190322915L;

    private Error error;

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }
}
