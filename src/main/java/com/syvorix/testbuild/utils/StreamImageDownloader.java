package com.syvorix.testbuild.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class StreamImageDownloader extends BaseImageDownloader
{
	private static final String SCHEME_STREAM = "stream";
	private static final String STREAM_URI_PREFIX = SCHEME_STREAM + "://";

	public StreamImageDownloader(Context context)
	{
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException
	{
		// For these URIs the extra must be an InputStream; other schemes fall back to the base
		// downloader.
		if (imageUri.startsWith(STREAM_URI_PREFIX))
		{
			return (InputStream) extra;
		}
		else
		{
			return super.getStreamFromOtherSource(imageUri, extra);
		}
	}
}
