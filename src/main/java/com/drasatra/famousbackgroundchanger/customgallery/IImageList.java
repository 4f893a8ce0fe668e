/*
 * Declares a parcelable, position-indexed list of IImage entries that can be looked up by index or
 * Uri, removed from, grouped by bucket ids, and opened against a ContentResolver before being
 * deactivated or closed.
 */
package com.drasatra.famousbackgroundchanger.customgallery;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable {
    int getCount();

    boolean isEmpty();

    IImage getImageAt(int position);

    IImage getImageForUri(Uri uri);

    int getImageIndex(IImage image);

    boolean removeImage(IImage image);

    boolean removeImageAt(int i);

    HashMap<String, String> getBucketIds();

    void close();

    void deactivate();

    void checkThumbnail(int position) throws IOException;

    void open(ContentResolver cr);
}
