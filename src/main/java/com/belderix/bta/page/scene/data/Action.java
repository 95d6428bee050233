package com.belderix.bta.page.scene.data;

/**
 * One entry of a scene's actions or conditions as the scene service takes it: {"uri":..., "params":...}.
 */
public class Action<T> {
    private String uri;
    private T params;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public T getParams() {
        return params;
    }

    public void setParams(T params) {
        this.params = params;
    }
}
