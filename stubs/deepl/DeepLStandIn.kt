// Stand-in for DeepL's translate API (https://api-free.deepl.com, POST /v2/translate), which can't be
// reached here. A small local HTTP server that answers TranslationManager's requests from a short
// English-Lithuanian word list and returns a word it doesn't know unchanged. Point the app at it with
// -Dlanrato.deeplUrl=http://127.0.0.1:<port>.
package deepl

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

object DeepLStandIn {

    // English to Lithuanian; covers the words in stubs/firestore-seed.json.
    private val EN_LT = mapOf(
        "cat" to "katė", "dog" to "šuo", "apple" to "obuolys", "house" to "namas", "tree" to "medis",
        "car" to "automobilis", "book" to "knyga", "water" to "vanduo", "sun" to "saulė",
        "moon" to "mėnulis", "bread" to "duona", "fish" to "žuvis", "bird" to "paukštis",
        "flower" to "gėlė", "chair" to "kėdė", "table" to "stalas", "window" to "langas",
        "door" to "durys", "horse" to "arklys", "cow" to "karvė", "milk" to "pienas",
        "cheese" to "sūris", "school" to "mokykla", "river" to "upė", "mountain" to "kalnas",
        "forest" to "miškas", "ball" to "kamuolys", "phone" to "telefonas", "pencil" to "pieštukas",
        "clock" to "laikrodis", "shoe" to "batas", "hat" to "kepurė", "star" to "žvaigždė",
        "train" to "traukinys", "boat" to "valtis", "bicycle" to "dviratis", "banana" to "bananas",
        "pizza" to "pica", "guitar" to "gitara", "elephant" to "dramblys", "lion" to "liūtas",
        "frog" to "varlė", "snow" to "sniegas", "rain" to "lietus", "bear" to "lokys",
        "rabbit" to "triušis", "computer" to "kompiuteris", "key" to "raktas", "cake" to "tortas",
        "egg" to "kiaušinis", "bridge" to "tiltas", "camera" to "fotoaparatas", "candle" to "žvakė",
        "castle" to "pilis", "dolphin" to "delfinas", "helicopter" to "sraigtasparnis",
        "kangaroo" to "kengūra", "lighthouse" to "švyturys", "penguin" to "pingvinas",
        "rocket" to "raketa", "sandwich" to "sumuštinis", "umbrella" to "skėtis", "volcano" to "ugnikalnis"
    )
    private val LT_EN = EN_LT.entries.associate { (en, lt) -> lt to en }

    // Starts on 127.0.0.1 (port 0 picks a free one); read the port from server.address.port.
    fun start(port: Int = 0): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/v2/translate") { ex ->
            // DeepL refuses requests without a key (403) and methods other than POST (405).
            val status = when {
                ex.requestMethod != "POST" -> 405
                // Any value after the DeepL-Auth-Key prefix is accepted here, whereas the real API
                // answers 403 for a key it does not know.
                ex.requestHeaders.getFirst("Authorization")?.startsWith("DeepL-Auth-Key ") != true -> 403
                else -> 200
            }
            val params = ex.requestBody.bufferedReader().use { it.readText() }
                .split("&").filter { it.isNotEmpty() }
                .associate {
                    val (k, v) = (it.split("=", limit = 2) + "")
                    URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
                }
            // Only one text is translated, and a repeated text parameter keeps its last value;
            // DeepL translates every text parameter and returns one translation for each.
            val text = params["text"] ?: ""
            val target = params["target_lang"]?.uppercase() ?: ""
            val words = if (target.startsWith("EN")) LT_EN else EN_LT
            val translated = words[text.trim().lowercase()] ?: text
            // The source language is never detected: it echoes source_lang, or assumes LT for
            // English targets and EN otherwise.
            val source = params["source_lang"]?.uppercase() ?: if (target.startsWith("EN")) "LT" else "EN"
            val body = if (status != 200) JSONObject().put("message", "Request refused").toString()
            else JSONObject().put("translations", JSONArray().put(
                JSONObject().put("detected_source_language", source).put("text", translated)
            )).toString()
            val bytes = body.toByteArray(Charsets.UTF_8)
            ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        return server
    }

    // Usage: DeepLStandIn [port]  (default 8001)
    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.firstOrNull()?.toInt() ?: 8001)
        println("DeepL stand-in at http://127.0.0.1:${server.address.port} (-Dlanrato.deeplUrl=http://127.0.0.1:${server.address.port})")
    }
}
