/*
 * Callback pair through which a purchase reports its outcome as a message.
 */
package com.mibedor;

public interface ListenerUserTransactions 
{
	void onSuccess(String msg);
	void onFailure(String msg);
}
