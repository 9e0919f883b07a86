// Stand-in for ftp4j's FTPDataTransferListener, outside code that no registry serves.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

	void started();

	void transferred(int length);

	void completed();

	void aborted();

	void failed();
}
