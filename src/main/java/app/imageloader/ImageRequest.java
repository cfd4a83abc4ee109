/*
 * A request that also carries the ImageView a successful download is meant to fill.
 */
package app.imageloader;

import android.widget.ImageView;

abstract public class ImageRequest extends Request {
    public ImageView imageView;

    public ImageRequest(String url, ImageView imageView) {
        super(url);
        this.imageView = imageView;
    }
}
