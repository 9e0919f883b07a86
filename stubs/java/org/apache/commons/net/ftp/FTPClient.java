// Replacement of commons-net's FTPClient (served as commons-net:commons-net) for the changed copy the code was built
// with, which adds getRemoteFileSize. It holds the members the code uses: sign-in, directories, type, stores
// (STOR/APPE over a passive or active data connection) and SIZE; the control connection and the commands are
// commons-net's FTP.
package org.apache.commons.net.ftp;

import org.apache.commons.net.io.SocketOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FTPClient extends FTP {

	private static final Pattern PASV_REPLY = Pattern.compile("(\\d{1,3}),(\\d{1,3}),(\\d{1,3}),(\\d{1,3}),(\\d{1,3}),(\\d{1,3})");

	private boolean mPassive = false;
	private long mRestartOffset = 0;
	private int mDataTimeout = 0;

	public boolean login(String username, String password) throws IOException {
		user(username);
		if (FTPReply.isPositiveCompletion(getReplyCode())) {
			return true;
		}
		return FTPReply.isPositiveIntermediate(getReplyCode()) && FTPReply.isPositiveCompletion(pass(password));
	}

	public boolean logout() throws IOException {
		return FTPReply.isPositiveCompletion(quit());
	}

	public void enterLocalActiveMode() {
		mPassive = false;
	}

	public void enterLocalPassiveMode() {
		mPassive = true;
	}

	public void setDataTimeout(int timeout) {
		mDataTimeout = timeout;
	}

	public boolean setFileType(int fileType) throws IOException {
		return FTPReply.isPositiveCompletion(type(fileType));
	}

	/** The offset the next store starts at in the remote file (REST). */
	public void setRestartOffset(long offset) {
		if (offset >= 0) {
			mRestartOffset = offset;
		}
	}

	public boolean changeWorkingDirectory(String pathname) throws IOException {
		return FTPReply.isPositiveCompletion(cwd(pathname));
	}

	public boolean makeDirectory(String pathname) throws IOException {
		return FTPReply.isPositiveCompletion(mkd(pathname));
	}

	public boolean abort() throws IOException {
		return FTPReply.isPositiveCompletion(abor());
	}

	/** Reads the reply that ends a transfer, after its stream is closed. */
	public boolean completePendingCommand() throws IOException {
		return FTPReply.isPositiveCompletion(getReply());
	}

	public OutputStream storeFileStream(String remote) throws IOException {
		return openStore("STOR", remote);
	}

	public OutputStream appendFileStream(String remote) throws IOException {
		return openStore("APPE", remote);
	}

	/**
	 * The size of the remote file (SIZE), or -1 when the server gives none. For an upload it is asked in binary
	 * type, so that it counts the bytes an upload goes on after.
	 */
	public long getRemoteFileSize(boolean forUpload, String remote) throws IOException {
		if (forUpload) {
			setFileType(BINARY_FILE_TYPE);
		}
		if (!FTPReply.isPositiveCompletion(size(remote))) {
			return -1;
		}
		return Long.parseLong(getReplyStrings()[0].substring(4).trim());
	}

	/** Opens the data connection and sends the command; null when the server refuses. */
	private OutputStream openStore(String command, String remote) throws IOException {
		Socket socket;
		if (mPassive) {
			if (pasv() != FTPReply.ENTERING_PASSIVE_MODE) {
				return null;
			}
			Matcher m = PASV_REPLY.matcher(getReplyString());
			if (!m.find()) {
				throw new IOException("Could not parse passive reply: " + getReplyString());
			}
			// the data connection goes to the host of the control connection, on the port the reply names
			socket = _socketFactory_.createSocket();
			socket.connect(new InetSocketAddress(getRemoteAddress(),
					Integer.parseInt(m.group(5)) << 8 | Integer.parseInt(m.group(6))), getConnectTimeout());
			if (!sendStore(command, remote)) {
				socket.close();
				return null;
			}
		} else {
			ServerSocket server = _serverSocketFactory_.createServerSocket(0, 1, getLocalAddress());
			try {
				if (!FTPReply.isPositiveCompletion(port(getLocalAddress(), server.getLocalPort()))
						|| !sendStore(command, remote)) {
					return null;
				}
				server.setSoTimeout(mDataTimeout);
				socket = server.accept();
			} finally {
				server.close();
			}
		}
		socket.setSoTimeout(mDataTimeout);
		// The stream is never converted to network ASCII here; commons-net's FTPClient does so
		// when the file type is ASCII.
		return new SocketOutputStream(socket, socket.getOutputStream());
	}

	private boolean sendStore(String command, String remote) throws IOException {
		long restart = mRestartOffset;
		mRestartOffset = 0;
		if (restart > 0 && !FTPReply.isPositiveIntermediate(rest(Long.toString(restart)))) {
			return false;
		}
		return FTPReply.isPositivePreliminary(sendCommand(command, remote));
	}
}
