/*
 * Holds one request's key, URL, optional tag and progress listener; setting a listener or calling
 * register adds the request to the RequestRegistry singleton.
 */
package ad.core;

public class Request2 {

    private String key;

    private String tag;

    private ProgressListener listener;

    private String url;

    public Request2(String key, String url)
    {
        this.key = key;
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns this so the tag can be chained onto the constructor call.
     */
    public Request2 withTag(String tag)
    {
        this.tag = tag;
        return this;
    }

    public String getKey()
    {
        return key;
    }

    /**
     * Setting a listener also registers the request, so calling register afterwards adds it to the
     * registry a second time.
     */
    public void setListener( ProgressListener listenerObj )
    {
        listener = listenerObj;
        RequestRegistry
                .getInstance()
                    .add( this );
    }

    public void register()
    {
        RequestRegistry
                .getInstance()
                    .add( this );
    }

    public ProgressListener getListener() {

        return listener;
    }

    public String getUrl() {
        return url;
    }
}
