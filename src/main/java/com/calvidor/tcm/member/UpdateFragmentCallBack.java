/*
 * Lets UpdateFragment pass its cancel and download choices to the host.
 */
package com.calvidor.tcm.member;

public interface UpdateFragmentCallBack {
    public void cancleUpdate();
    public void download();
}
