/*
 * Lets LookAdapter show any item that supplies an image URI, a product flag and a timestamp.
 */
package br.com.tortarex.app.ui.adapter;

import android.net.Uri;

public interface LookAdapterImage {
    public Uri getImage();
    public boolean hasProducts();
    public long getTime();
}
