/*
 * A thread that binds a server socket on the port from getDefaultPort, publishes the bound port,
 * then hands each accepted socket to bindSocket, which subclasses override. getLocalPort waits on
 * the same monitor that run notifies, so callers on other threads block until the port is known.
 */
package com.lanraren.emu.helpers.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketServer extends Thread {

    private int localPort;

    protected ServerSocket serverSocket;

    private PortListener listener;

    public void setListener(PortListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            InetSocketAddress localAddress = new InetSocketAddress(getDefaultPort());
            serverSocket.bind(localAddress);
            synchronized (this) {
                // Stored and notified under the lock so waiters in getLocalPort see the port once
                // woken; a default port of 0 would bind an ephemeral port, read back here.
                localPort = serverSocket.getLocalPort();
                notifyAll();
            }
            if (listener != null) {
                listener.onPortBound(localPort);
            }
            while (true) {
                Socket socket = serverSocket.accept();
                // A failing client is logged and skipped, keeping the accept loop alive.
                try {
                    bindSocket(socket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized int getLocalPort() {
        // 端口还没绑定时等它绑定好，线程结束（绑定失败）时也会被唤醒
        while (localPort == 0 && isAlive()) {
            try {
                wait();
            } catch (InterruptedException e) {
                break;
            }
        }
        return localPort;
    }

    protected void bindSocket(Socket socket) throws IOException {
    }

    protected int getDefaultPort() {
        return -1;
    }

    public interface PortListener {
        void onPortBound(int port);
    }

    /**
     * Closing the socket makes a blocked accept throw, which ends run; if run never created the
     * socket, the resulting exception is swallowed.
     */
    public void onDestroy() {
        try {
            serverSocket.close();
        } catch (Exception e) {
        }
    }
}
