// Stand-in for the szxys common RPC client library: callback that receives a successful RPC response.
package com.android.szxys.common.request;

public interface Listener<T> {
	void onResponse(T response);
}
