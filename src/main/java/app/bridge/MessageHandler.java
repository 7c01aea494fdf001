package app.bridge;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

import app.shell.ResultLauncher;

/**
 * Handles a call and answers it through the pending call; also lists the methods it supports.
 */
public interface MessageHandler {
    /**
     * Callers must handle the declared exceptions; the result itself goes through responder.
     */
    void handle(ResultLauncher launcher, PendingCall responder) throws BridgeException, IOException, JSONException;

    List getSupportedMethods();
}
