/*
 * Carries a request method, a URL and a growable list of key-value pairs; a null collection in the
 * constructor gives an empty list.
 */
package com.belderix.bta.aep.oa.auth;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OAuthMessage {
    private final List<OAuthPair> parameters;
    public final String method;
    public final String url;

    public OAuthMessage(String method, String url, Collection<OAuthPair> parameters) {
        // The pairs are added to a new list, so later changes to the caller's collection do not
        // reach this message.
        this.parameters = new ArrayList();
        this.method = method;
        this.url = url;
        if (parameters != null) {
            this.parameters.addAll(parameters);
        }

    }

    public String getMethod() {
        return this.method;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Returns the internal list itself, so edits by the caller change this message.
     */
    public List<OAuthPair> getParameters() {
        return this.parameters;
    }

    public void addParameter(OAuthPair oAuthPair) {
        this.parameters.add(oAuthPair);
    }
}
