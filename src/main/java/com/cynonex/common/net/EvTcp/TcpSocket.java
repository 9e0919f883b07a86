/*
 * Wraps one blocking java.net.Socket for a TCP client. Connect opens it, with the connect and read
 * timeouts given in seconds, and wraps its streams in buffered data streams. readBuff,
 * readFullyBuff and writeBuff then move raw bytes through those streams. The socket and stream
 * fields are shared by every method, so Connect must succeed before any read or write does work;
 * while mSocket is null each I/O method returns -1. disConnect only closes the socket, while
 * closeSocket shuts down both directions and clears every field; the I/O methods also call
 * closeSocket when their direction has been shut down.
 */
package com.cynonex.common.net.EvTcp;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.CommonLogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class TcpSocket
{
    private static final String tag = TcpSocket.class.getName();

    private Socket              mSocket = null;
    private DataInputStream     mRecvStream = null;
    private DataOutputStream    mSendStream = null;

    private InputStream 		mCheckInputStream = null;

    /**
     * Returns false only when close throws; in that case mSocket is not cleared and the stream
     * fields stay set.
     */
    public boolean disConnect()
    {
        boolean bRet = false;
        try
        {
            if( mSocket != null )
                mSocket.close();
            mSocket = null;

            bRet = true;
        }
        catch (IOException e)
        {

        }
        return bRet;
    }

    public boolean Connect(String addr ,int nPort,int nConnectTimeOut,int nRecvTimeOut)
    {
        boolean bConn = false;
        // Closes any earlier socket first, so calling Connect again replaces it.
        disConnect();
        try
        {
            mSocket = new Socket();
            // Both timeouts are given in seconds. With nRecvTimeOut 8, a blocked read gives up
            // after 8000 ms with SocketTimeoutException, which the read methods turn into 0.
            mSocket.setSoTimeout(nRecvTimeOut * 1000);
            mSocket.setTcpNoDelay(true);
            long startTime = System.currentTimeMillis();
            mSocket.connect(new InetSocketAddress(addr, nPort), nConnectTimeOut * 1000);
            // The connect duration in milliseconds is logged with the port, and only after a
            // successful connect.
            StatisticLog.onTcpConnectEvent(System.currentTimeMillis() - startTime, nPort);
            bConn = true;
            mRecvStream = new DataInputStream( new BufferedInputStream(mSocket.getInputStream(), 3076 * 2) );
            mSendStream = new DataOutputStream( new BufferedOutputStream(mSocket.getOutputStream(), 3076 * 2) );
            mCheckInputStream = mSocket.getInputStream();
        }
        catch( UnknownHostException e )
        {
            bConn = false;
            mSocket = null;
            mRecvStream = null;
            mSendStream = null;

            e.printStackTrace();
        }
        catch( IOException e )
        {
            bConn = false;
            e.printStackTrace();

            // A connect timeout or refusal lands here; the half-made socket is closed before
            // mSocket is cleared below.
            try
            {
                if( mSocket != null && !mSocket.isClosed() )
                {
                    mSocket.close();
                }
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }
        if( bConn == true )
        {
        	if(CommonLogUtil.TCP_PROTOCOL_LOG_ENABLE)
        	{
        		EvLog.v(tag, "connected = "+mSocket.isConnected() );
        	}
            // Reports the socket's own connected state rather than a plain true.
            return mSocket.isConnected();
        }
        else
        {
            mSocket = null;
            return false;
        }
    }

    public Socket getSocket()
    {
        return mSocket;
    }

    /**
     * Shuts down input, then output, then closes. If any step throws, the later steps are skipped,
     * but every field is still cleared, so the object ends up disconnected either way.
     */
    public void closeSocket()
    {
        try
        {
            mSocket.shutdownInput();
            mSocket.shutdownOutput();
            mSocket.close();
        }
        catch (IOException e)
        {
            EvLog.e(tag, "close failed");
            e.printStackTrace();
        }

        mCheckInputStream = null;
        mRecvStream = null;
        mSendStream = null;
        mSocket = null;
    }

    public boolean isConnected()
    {
    	// Only checks local socket state; a connection dropped by the peer still counts as
    	// connected here.
    	return mSocket != null && !mSocket.isClosed();
    }

    /**
     * Returns the number of bytes read, which can be fewer than nLen. It returns 0 on a read
     * timeout, and -1 when there is no socket or when input is shut down, in which case the socket
     * is also closed.
     */
    public int readBuff( byte[] buff , int nLen  ) throws IOException
    {
        int totalLen = -1;

        if (mSocket != null)
        {
            if(mSocket.isInputShutdown())
            {
                closeSocket();
            }
            else
            {
            	// available() is read from mRecvStream, so data already held in its buffer is
            	// counted as well; with nothing pending the method returns -1 without
            	// blocking.
            	int available = mRecvStream.available();
            	if(available > 0)
            	{
            		totalLen = 0;

                    try
                    {
                        totalLen = mRecvStream.read(buff, 0, nLen);
                    }
                    catch( SocketTimeoutException e )
                    {
                    	totalLen = 0;
                    }
            	}
            }
        }

        return  totalLen;
    }

    public int readFullyBuff( byte[] buff ) throws IOException
    {
    	return readFullyBuff(buff, 0, buff.length);
    }

    /**
     * Loops until exactly len bytes are stored from buff[off]; for example, len 10 with reads of 4
     * and then 6 returns 10. Returns -1 when the stream ends first, when there is no socket, or
     * when input is shut down. Returns 0 on a read timeout, even if some bytes were already
     * stored.
     */
    public int readFullyBuff( byte[] buff, int off, int len ) throws IOException
    {
        int totalLen = -1;
        int nLeft = len;
        int nLen = 0;
        int nTotlen = 0;

        if (mSocket != null)
        {
            if(mSocket.isInputShutdown())
            {
                closeSocket();
            }
            else
            {
                while( nLeft > 0 )
                {
                    try
                    {
                        nLen = mRecvStream.read(buff, off + nTotlen, nLeft);
                        if( nLen == -1 )
                        {
                            //连接断开，底层接口read返回-1
                            return totalLen;
                        }
                        nLeft -= nLen;
                        nTotlen += nLen;

                    }
                    catch( SocketTimeoutException e )
                    {
                    	return 0;
                    }
                }
                totalLen = nTotlen;
            }
        }

        return  totalLen;
    }

    /**
     * Writes and flushes the whole array so it leaves the buffered stream at once. Returns
     * buff.length on success and 0 on a timeout or NullPointerException. Returns -1 on other I/O
     * errors, when there is no socket, or after closing a socket whose output was shut down.
     */
    public int writeBuff( byte[] buff )
    {
        int totalLen = -1;

        if (mSocket != null)
        {
            if(mSocket.isOutputShutdown())
            {
                closeSocket();
            }
            else
            {
                try
                {
                    mSendStream.write(buff);
                    mSendStream.flush();
                }
                catch( SocketTimeoutException e )
                {
                    e.printStackTrace();

                    // 超时
                    return  0;
                }
                catch (NullPointerException e)
                {
				    e.printStackTrace();

                    // 认为超时
                    return 0;
                }
                catch (IOException e)
                {
				    e.printStackTrace();

				    return -1;
                }
                totalLen = buff.length;
            }
        }
        return totalLen;
    }
}
