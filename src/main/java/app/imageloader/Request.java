/*
 * Target URL plus callbacks that receive the response body or the error text.
 */
package app.imageloader;

abstract public class Request {
    public String url;

    public Request(String url) {
        this.url = url;
    }

    abstract public void onSuccess(byte[] data);

    abstract public void onError(byte[] data);
}
