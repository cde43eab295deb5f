package eu.lanmetix.filesystemlibrary.shared.core.network

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import javax.net.SocketFactory

/**
 * A [SocketFactory] that delegates socket creation to another [SocketFactory].
 *
 * This can be useful for wrapping existing socket factories to add custom behavior,
 * such as logging or modifying socket configuration. Subclasses can override
 * [configureSocket] to apply modifications to newly created sockets.
 *
 * @param delegate The underlying [SocketFactory] to which socket creation is delegated.
 */
open class DelegatingSocketFactory(private val delegate: SocketFactory) : SocketFactory() {

    /**
     * This is the only overload that returns an unconnected socket, so configureSocket sees it
     * before connect; the other overloads hand it already connected sockets.
     */
    @Throws(IOException::class)
    override fun createSocket(): Socket = configureSocket(delegate.createSocket())

    /**
     * Every overload routes the delegate's socket through configureSocket, so subclasses change
     * behavior in one place. If the delegate throws, configureSocket is not called and the
     * IOException propagates.
     */
    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket =
        configureSocket(delegate.createSocket(host, port))

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        configureSocket(delegate.createSocket(host, port, localAddress, localPort))

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket =
        configureSocket(delegate.createSocket(host, port))

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        configureSocket(delegate.createSocket(host, port, localAddress, localPort))

    /**
     * Hook for subclasses to further configure a socket before it is returned.
     *
     * @param socket The socket to configure.
     * @return The configured socket, or a new socket instance representing the configured socket.
     */
    @Throws(IOException::class)
    protected open fun configureSocket(socket: Socket): Socket = socket
}
