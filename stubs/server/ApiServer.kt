// API server replacement: the REST server behind RequestInterface can't be had, so this small
// server does its work on this machine. Users, devices and subscriptions are kept in memory; app
// info, brands and vehicles come from data.json beside this file.
package apiserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.UUID

class ApiServer(dataFile: File = File("stubs/server/data.json")) {
    private class User(val id: String, val email: String, val password: String, val fields: JsonObject)
    private class Device(val uuid: String, val name: String, var active: Boolean)
    private class Subscription(val productId: String, val basePlanId: String, val start: LocalDate, val end: LocalDate)

    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val users = mutableMapOf<String, User>()
    private val devices = mutableMapOf<String, MutableList<Device>>()
    private val subscriptions = mutableMapOf<String, Subscription>()
    /** Requests served so far. */
    var requestCount = 0
        private set
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    /** Devices a plan lets one user keep active. */
    private fun deviceLimit(productId: String) = if (productId == "evc_basic") 3 else 1

    private fun reply(exchange: HttpExchange, status: Int, vararg pairs: Pair<String, Any?>) {
        val body = Gson().toJson(pairs.toMap()).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun params(text: String?): Map<String, String> = text.orEmpty().split("&").filter { "=" in it }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        requestCount++
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = if (text.startsWith("{")) JsonParser.parseString(text).asJsonObject else JsonObject()
        val form = params(text)
        val query = params(exchange.requestURI.rawQuery)
        fun field(name: String) = body[name]?.asString ?: form[name] ?: query[name] ?: ""
        when (exchange.requestURI.path.trimStart('/')) {
            "login" -> {
                val user = users[field("email").lowercase()]
                if (user == null || user.password != field("password"))
                    reply(exchange, 200, "error" to "Invalid email or password")
                else
                    reply(exchange, 200, "user_id" to user.id, "first_name" to user.fields["first_name"]?.asString,
                        "last_name" to user.fields["last_name"]?.asString, "email" to user.email,
                        "company_name" to user.fields["company_name"]?.asString)
            }
            "register" -> {
                val email = field("email").lowercase()
                if (email.isEmpty() || field("password").isEmpty() || email in users) {
                    reply(exchange, 409, "message" to "This email is already registered")
                } else {
                    val user = User(UUID.randomUUID().toString(), email, field("password"), body)
                    users[email] = user
                    devices[user.id] = mutableListOf()
                    reply(exchange, 200, "code" to "200", "user_id" to user.id, "message" to "Registration successful",
                        "token" to UUID.randomUUID().toString())
                }
            }
            "forgot-password" -> if (field("email").lowercase() in users)
                reply(exchange, 200, "message" to "A password reset link was sent to ${field("email")}")
            else
                reply(exchange, 404, "message" to "No account uses this email")
            "delete-user" -> {
                val user = users.remove(field("email").lowercase())
                if (user == null) {
                    reply(exchange, 200, "error" to "No account uses this email")
                } else {
                    devices.remove(user.id)
                    subscriptions.remove(user.id)
                    reply(exchange, 200, "message" to "Your account was deleted")
                }
            }
            "app-info" -> reply(exchange, 200, "app_info" to data["app_info"])
            "subscription-status" -> subscriptionStatus(exchange, ::field)
            "active-subscription" -> {
                val user = users.values.find { it.id == field("user_id") }
                if (user == null) reply(exchange, 404, "message" to "User not found")
                else reply(exchange, 200, "success" to mapOf("is_free" to false, "is_purchase" to running(user.id)))
            }
            "car-brands" -> reply(exchange, 200, "brands" to brands("car"))
            "hv-brands" -> reply(exchange, 200, "brands" to brands("hv"))
            "scooter-brands" -> reply(exchange, 200, "brands" to brands("scooter"))
            "car-list" -> reply(exchange, 200, "vehicles" to vehicles(null, field("brand_id"), field("year")))
            "scooter-list" -> reply(exchange, 200, "vehicles" to vehicles("scooter", field("brand_id"), field("year")))
            "search-car" -> reply(exchange, 200, "vehicles" to search("car", field("search")))
            "search-hv" -> reply(exchange, 200, "vehicles" to search("hv", field("search")))
            "search-scooter" -> reply(exchange, 200, "vehicles" to search("scooter", field("search")))
            "devices" -> reply(exchange, 200, "data" to devices[field("user_id")].orEmpty().map {
                mapOf("device_uuid" to it.uuid, "device_name" to it.name, "is_active" to if (it.active) 1 else 0)
            })
            "update-device-status" -> {
                val device = devices[field("user_id")]?.find { it.uuid == field("device_id") }
                if (device == null) {
                    reply(exchange, 404, "message" to "Device not found", "status" to "error")
                } else {
                    device.active = body["is_active"]?.asBoolean ?: false
                    reply(exchange, 200, "message" to if (device.active) "Device activated" else "Device deactivated",
                        "status" to "success")
                }
            }
            else -> reply(exchange, 404, "message" to "Not found")
        }
    }

    private fun running(userId: String) = subscriptions[userId]?.let { !it.end.isBefore(LocalDate.now()) } ?: false

    /**
     * Registers the calling device, records a purchase token's subscription, and answers whether
     * the user's subscription runs and whether the active devices exceed its plan.
     */
    private fun subscriptionStatus(exchange: HttpExchange, field: (String) -> String) {
        val userId = field("user_id")
        val list = devices[userId]
        if (list == null) {
            reply(exchange, 404, "status" to "error", "message" to "User not found")
            return
        }
        if (list.none { it.uuid == field("device_id") }) list.add(Device(field("device_id"), field("device_name"), true))
        if (field("purchase_token").isNotEmpty()) {
            val start = LocalDate.now()
            val end = if (field("base_product_id") == "yearly") start.plusYears(1) else start.plusMonths(1)
            subscriptions[userId] = Subscription(field("product_id"), field("base_product_id"), start, end)
        }
        val sub = subscriptions[userId]
        val active = running(userId)
        reply(exchange, 200, "status" to "success", "subscription_status" to if (active) "Active" else "Inactive",
            "is_device_limit_reached" to (sub != null && active && list.count { it.active } > deviceLimit(sub.productId)),
            "product_id" to sub?.productId, "base_product_id" to sub?.basePlanId,
            "start_date" to sub?.start?.toString(), "end_date" to sub?.end?.toString())
    }

    private fun brandsOf(kind: String?) = data["brands"].asJsonArray.map { it.asJsonObject }
        .filter { kind == null || it["kind"].asString == kind }

    private fun brands(kind: String) = brandsOf(kind).map { mapOf("id" to it["id"].asString, "name" to it["name"].asString, "icon" to "") }

    private fun vehicles(kind: String?, brandId: String, year: String) = brandsOf(kind)
        .filter { it["id"].asString == brandId }.flatMap { it["vehicles"].asJsonArray }
        .filter { year == "0" || it.asJsonObject["year"].asString == year }

    private fun search(kind: String, text: String) = if (text.isBlank()) emptyList() else brandsOf(kind)
        .flatMap { it["vehicles"].asJsonArray }.filter {
            val vehicle = it.asJsonObject
            vehicle["vehicle_name"].asString.contains(text, true) || vehicle["model"].asString.contains(text, true)
        }
}
