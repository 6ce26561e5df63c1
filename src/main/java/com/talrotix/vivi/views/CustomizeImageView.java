/*
 * Sets its image from a string. An empty string clears it, and a value not starting with http is
 * parsed as a Uri and set directly. An http or https address is fetched and decoded in a
 * background task. The tag records the latest request, so a download that finishes late is applied
 * only if it still matches.
 */
package com.talrotix.vivi.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.talrotix.vivi.actions.ParallelTask;
import com.talrotix.vivi.util.Utils;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that loads its image from an http(s) url or from an android.resource, file or
 * content uri.
 */
public class CustomizeImageView extends ImageView {

    public CustomizeImageView(Context context) {
        super(context);
    }

    public CustomizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(final String url) {
        // The tag is set before any branch, so even a clear or a local load stops a pending
        // download from being applied.
        setTag(url);
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(null);
        } else if (!url.startsWith("http")) {
            setImageURI(Uri.parse(url));
        } else {
            new ParallelTask<Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    // applyServerSetting may redirect the host before the connection opens;
                    // try-with-resources closes the stream.
                    try (InputStream in = new URL(Utils.applyServerSetting(url)).openStream()) {
                        return BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        Log.w("CustomizeImageView", "Failed to load " + url, e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // A recycled row may have asked for another image meanwhile.
                    if (url.equals(getTag())) {
                        setImageBitmap(bitmap);
                    }
                }
            }.execute();
        }
    }
}
