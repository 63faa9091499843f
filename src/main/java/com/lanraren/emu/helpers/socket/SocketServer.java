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
            InetSocketAddress localAds = new InetSocketAddress(getDefaultPort());
            serverSocket.bind(localAds);
            localPort = serverSocket.getLocalPort();
            if (listener != null) {
                listener.onPortBound(localPort);
            }
            while (true) {
                Socket socket = serverSocket.accept();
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

    public int getLocalPort() {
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

    public void onDestroy() {
        try {
            serverSocket.close();
        } catch (Exception e) {
        }
    }
}
