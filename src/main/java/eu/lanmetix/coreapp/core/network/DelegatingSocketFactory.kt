/*
 * Wraps another SocketFactory so that every socket it returns passes through a single
 * configureSocket hook. Each of the five createSocket overloads forwards its arguments unchanged
 * to the delegate and then hands the new socket to configureSocket. The base hook returns the
 * socket as it is, so subclasses override only that one method to apply options.
 */
package eu.lanmetix.coreapp.core.network

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import javax.net.SocketFactory

/**
 * Socket factory that creates sockets through [delegate] and passes each one to [configureSocket].
 */
open class DelegatingSocketFactory(private val delegate: SocketFactory) : SocketFactory() {

    @Throws(IOException::class)
    override fun createSocket(): Socket {
        // The delegate returns an unconnected socket here, so configureSocket can set options
        // before any connect call.
        return configureSocket(delegate.createSocket())
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket {
        // This delegate call already connects, so configureSocket receives a connected socket.
        // Options that must be set before connecting take effect only through the no-argument
        // overload.
        return configureSocket(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(
        host: String,
        port: Int,
        localAddress: InetAddress,
        localPort: Int
    ): Socket {
        return configureSocket(delegate.createSocket(host, port, localAddress, localPort))
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        return configureSocket(delegate.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(
        host: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int
    ): Socket {
        return configureSocket(delegate.createSocket(host, port, localAddress, localPort))
    }

    /**
     * Override this for setting custom configuration
     * @param socket
     */
    @Throws(IOException::class)
    protected open fun configureSocket(socket: Socket): Socket {
        // Whatever socket the hook returns is the one callers receive.
        return socket
    }
}
