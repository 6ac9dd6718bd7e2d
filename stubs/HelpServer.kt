// A small working stand-in for the app's help server, which can't be had. It answers
// GET /gunsApi/readAppApi/getHelpAppInfo from help.properties by the request's DeviceBrand, else
// its Manufacturer: the stored reply for a known device, an empty body for an unknown one; and it
// serves the placeholder images under images/.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Properties

class HelpServer {
    private val dir = File("stubs")
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0)

    init {
        val help = Properties()
        File(dir, "help.properties").reader().use { help.load(it) }
        server.createContext("/gunsApi/readAppApi/getHelpAppInfo") { exchange ->
            val params = exchange.requestURI.rawQuery.orEmpty().split('&').associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            send(exchange, 200, (help.getProperty(params["DeviceBrand"].orEmpty()) ?: help.getProperty(params["Manufacturer"].orEmpty()).orEmpty()).toByteArray())
        }
        server.createContext("/images/") { exchange ->
            val file = File(dir, exchange.requestURI.path)
            if (file.isFile) send(exchange, 200, file.readBytes()) else send(exchange, 404, ByteArray(0))
        }
    }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray) {
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)
}
