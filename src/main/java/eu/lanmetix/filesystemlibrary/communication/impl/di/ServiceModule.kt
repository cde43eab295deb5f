/*
 * Builds the HTTP stack used for remote file access: a socket factory that tags traffic for
 * TrafficStats, three interceptors chained into one OkHttpClient, and a Retrofit ServiceAPI built
 * on that client. Named qualifiers keep the two plain Interceptor bindings apart, and the
 * singleton scope means the client and API are created once per component.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.di

import android.net.TrafficStats

import dagger.Module
import dagger.Provides

import eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.remote.ServiceAPI
import eu.lanmetix.filesystemlibrary.communication.impl.presentation.interceptor.BetaEndpointInterceptor
import eu.lanmetix.filesystemlibrary.shared.core.network.DelegatingSocketFactory

import java.io.IOException
import java.net.Socket

import javax.inject.Named
import javax.inject.Singleton
import javax.net.SocketFactory

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

@Module
internal object ServiceModule {

    /**
     *  [javax.net.SocketFactory] that tags the created sockets with the id of the creating thread for TrafficStats
     */
    @Provides
    fun provideSocketFactory(): SocketFactory =
        object : DelegatingSocketFactory(SocketFactory.getDefault()) {
            @Throws(IOException::class)
            override fun configureSocket(socket: Socket): Socket {
                // The thread tag must be set before tagSocket, which attributes the socket to the
                // calling thread's current tag; the thread id is cut to Int, so an id of 5 becomes
                // tag 5.
                TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
                TrafficStats.tagSocket(socket)
                return socket
            }
        }

    @Singleton
    @Named("HttpLoggingInterceptor")
    @Provides
    fun provideOkhttpClientInterceptor(): Interceptor {
        val interceptor = HttpLoggingInterceptor()
        // With Level NONE the interceptor passes requests through and logs nothing.
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        return interceptor
    }

    @Singleton
    @Provides
    fun provideOkhttpClient(
        @Named("ServiceApiInterceptor") interceptor: Interceptor,
        @Named("HttpLoggingInterceptor") loggingInterceptor: Interceptor,
        betaEndpointInterceptor: BetaEndpointInterceptor,
        socketFactory: SocketFactory
    ): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // Application interceptors run in the order added, so the beta interceptor sees each
        // request first and the logging one sees it last, after the other two.
        builder.addInterceptor(betaEndpointInterceptor)
        builder.addInterceptor(interceptor)
        builder.addInterceptor(loggingInterceptor)
        builder.socketFactory(socketFactory)
        return builder.build()
    }

    @Singleton
    @Provides
    fun provideServiceApi(
        okHttpClient: OkHttpClient,
    ): ServiceAPI {
        return Retrofit.Builder()
            .baseUrl("https://files.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
            .create(ServiceAPI::class.java)
    }

    @Singleton
    @Named("ServiceApiInterceptor")
    @Provides
    fun provideServiceApiInterceptor(): Interceptor {
        return Interceptor { chain ->
            val newRequest = chain.request().newBuilder().build()
            return@Interceptor chain.proceed(newRequest)
        }
    }
}
