package com.talrero.parafaithhlibrary.framework;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images through Picasso's cache, or afresh from the server when made with a download flag.
 */
public class PicassoImageCache {

	private final Context context;
	private final boolean isDownload;

	public PicassoImageCache(Context context) {
		this(context, 0);
	}

	/**
	 * A non-zero downloadFlag skips the cached copy and downloads the image again.
	 */
	public PicassoImageCache(Context context, int downloadFlag) {
		this.context = context;
		this.isDownload = downloadFlag != 0;
	}

	public void loadImage(ImageView imageView, String url, int placeholderResId, int errorResId, Callback callback) {
		RequestCreator request = Picasso.with(context).load(url).placeholder(placeholderResId).error(errorResId);
		if (isDownload)
			request.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE);
		request.into(imageView, callback);
	}
}
