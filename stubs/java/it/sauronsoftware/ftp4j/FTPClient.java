// Stand-in for ftp4j's FTPClient, outside code that no registry serves: it hands the work on to commons-net's FTPClient.
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {

	private final org.apache.commons.net.ftp.FTPClient mClient = new org.apache.commons.net.ftp.FTPClient();
	private boolean mPassive = true;
	private volatile boolean mAborted = false;

	public void setPassive(boolean passive) {
		mPassive = passive;
	}

	/**
	 * A refused connection or login is reported as a plain IOException in this stub, where ftp4j
	 * throws FTPException, and connect returns nothing instead of the server's welcome lines.
	 */
	public void connect(String host, int port) throws IOException {
		mClient.connect(host, port);
		if (!FTPReply.isPositiveCompletion(mClient.getReplyCode())) {
			mClient.disconnect();
			throw new IOException("connect refused: " + mClient.getReplyString());
		}
	}

	public void login(String username, String password) throws IOException {
		if (!mClient.login(username, password)) {
			throw new IOException("login refused: " + mClient.getReplyString());
		}
	}

	public boolean isConnected() {
		return mClient.isConnected();
	}

	public void disconnect(boolean sendQuitCommand) throws IOException {
		if (sendQuitCommand) {
			mClient.logout();
		}
		mClient.disconnect();
	}

	public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException {
		mAborted = true;
		if (sendAborCommand) {
			mClient.abort();
		}
	}

	/** Stores the stream (from streamOffset on) as fileName, from restartAt in the remote file. */
	public void upload(String fileName, InputStream inputStream, long restartAt, long streamOffset,
			FTPDataTransferListener listener) throws IOException {
		// Failures and aborts of an upload come out as IOException here, where ftp4j throws
		// FTPDataTransferException or FTPAbortedException.
		mAborted = false;
		if (mPassive) {
			mClient.enterLocalPassiveMode();
		} else {
			mClient.enterLocalActiveMode();
		}
		mClient.setFileType(FTP.BINARY_FILE_TYPE);
		mClient.setRestartOffset(restartAt);
		inputStream.skip(streamOffset);
		OutputStream out = mClient.storeFileStream(fileName);
		if (out == null) {
			if (listener != null) listener.failed();
			throw new IOException("upload refused: " + mClient.getReplyString());
		}
		if (listener != null) listener.started();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while (!mAborted && (n = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				if (listener != null) listener.transferred(n);
			}
			out.close();
		} catch (IOException e) {
			if (listener != null) {
				if (mAborted) listener.aborted(); else listener.failed();
			}
			throw e;
		}
		if (mAborted) {
			if (listener != null) listener.aborted();
			throw new IOException("upload aborted");
		}
		if (!mClient.completePendingCommand()) {
			if (listener != null) listener.failed();
			throw new IOException("upload failed: " + mClient.getReplyString());
		}
		if (listener != null) listener.completed();
	}
}
