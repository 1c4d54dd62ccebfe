/*
 * Binder interface for starting a command with execute and then handling it through the returned
 * int id: reading its output and error streams, writing input, waiting, and exiting with a
 * timeout.
 */
package com.zalvidor.emdk.proxyframework;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPrivilegedCommandRunner extends IInterface
{
	public int execute(String pCommand) throws RemoteException;

	public int readOutput(int pExecId, byte[] pBuffer, int pLength) throws RemoteException;

	public int readError(int pExecId, byte[] pBuffer, int pLength) throws RemoteException;

	public boolean wait(int pExecId, int pTimeout) throws RemoteException;

	public int exit(int pExecId, int pTimeout) throws RemoteException;

	public void writeInput(int pExecId, byte[] pBuffer) throws RemoteException;
}
