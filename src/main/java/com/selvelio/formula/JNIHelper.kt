/*
 * Sends a form-encoded HTTP POST and returns the raw response body, as a static method so native
 * code can call it.
 */
package com.selvelio.formula

import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

object JNIHelper {

    @JvmStatic
    @Throws(IOException::class)
    fun executePostRequest(url: String, body: String): ByteArray {
        // run is inline, so the returns inside it exit executePostRequest itself, and the finally
        // block disconnects on both the success and failure paths.
        return (URL(url).openConnection() as HttpURLConnection).run {
            try {
                try {
                    requestMethod = "POST"
                    doOutput = true
                    doInput = true
                    setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    OutputStreamWriter(outputStream).apply {
                        write(body)
                        flush()
                        close()
                    }

                    return inputStream.readBytes()
                } catch (exception: Exception) {
                    // Any exception, including the declared IOException, gives this fixed one-byte
                    // array instead of being thrown.
                    return byteArrayOf(101)
                }
            } finally {
                disconnect()
            }
        }
    }
}
