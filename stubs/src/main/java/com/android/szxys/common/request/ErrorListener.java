// Stand-in for the szxys common RPC client library: callback that receives a failed RPC request
// (the HTTP status, or -1 for an I/O failure).
package com.android.szxys.common.request;

public interface ErrorListener {
	void onErrorResponse(long error);
}
