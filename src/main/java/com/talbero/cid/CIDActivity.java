/*
 * Ties a ByteSource delegate to the activity lifecycle: on save, the delegate writes its state
 * into a byte array stored under "savedInstance", and on restore it reads that array back.
 * Shutdown joins the shared worker thread before clearing it.
 */
package com.talbero.cid;

import android.os.Bundle;

import com.javaground.android.AndroidBridgeActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import unnamed.ByteSource;

public class CIDActivity extends AndroidBridgeActivity {
	/** Waits for the worker thread to finish, then clears it. */
	@Override
	protected void waitForWorkerThread() {
		Thread worker = ByteSource.getWorkerThread();
		boolean retry = true;
		// Loops so that an interrupt only retries the join; the worker is cleared only after join
		// returns.
		while(retry){
			try {
				worker.join();
				retry=false;
				ByteSource.setWorkerThread(null);
				ByteSource.worker=null;
			} catch (final InterruptedException e) {
				/* Ignore. */
			}
        }
	}
	
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Only a ByteSource delegate is restored, from the bytes that onSaveInstanceState stored.
    	if(delegate instanceof ByteSource){
			byte[] savedInstance = savedInstanceState.getByteArray("savedInstance");
			ByteArrayInputStream bais = new ByteArrayInputStream(savedInstance);
			((ByteSource)delegate).readFrom(bais);
    	}
    }

    
    @Override
    protected void onSaveInstanceState(Bundle out) {
    	if(delegate instanceof ByteSource){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			((ByteSource)delegate).writeTo(baos);
			out.putByteArray("savedInstance", baos.toByteArray());
    	}
    }
}
