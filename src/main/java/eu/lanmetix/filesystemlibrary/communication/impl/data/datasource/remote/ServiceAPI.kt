/*
 * Declares the Retrofit GET to /download, where every input, including credentials and the file
 * id, is sent as an HTTP header and no query or body is sent.
 */
package eu.lanmetix.filesystemlibrary.communication.impl.data.datasource.remote

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

interface ServiceAPI {

    companion object {
        private const val APPLICATION_JSON = "application/json"
    }

    /**
     * Callers may omit contentType to send the JSON default; isDriver goes out as the Boolean's
     * text.
     */
    @GET("/download")
    suspend fun downloadFile(
        @Header("Content-Type") contentType: String = APPLICATION_JSON,
        @Header("customer") customer: String,
        @Header("username") username: String,
        @Header("password") password: String,
        @Header("service") service: String,
        @Header("login-as-driver") isDriver: Boolean,
        @Header("id") id: String
    ): Response<ResponseBody>
}
