/*
 * Plugs into the Android sync framework, which creates it and calls onPerformSync on a background
 * thread.
 */
package com.syvorix.testbuild.utils;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.syvorix.testbuild.Logger;

/**
 * Sync adapter that only logs when it is created and called.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter{
	
	private Context mContext;
  
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		Logger.d("Sync Adapter created.");
		mContext = context;
	}
	
	  @Override
	  public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		  	Logger.d("Sync Adapter called.");
	  }

}
