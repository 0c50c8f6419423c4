// Part of the stand-in server (stubs/server); it stands in for the sign-in service and the SNS providers' sign-in pages.
package standin;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

/**
 * The sign-in service under /nid (LoginHelperImpl.LOGIN_URL) and the stand-in SNS providers'
 * web pages. Forms in, JSON out: "result" is SUCCESS, PASSWORD_INVALID, PASSWORD_MISMATCH,
 * UNREGISTERED_OAUTH or ERROR (with "message"); a sign-in sets the user's NJID_AUT cookie for
 * this host. Tables: "accounts" (a user's ID and password, or a link {type, key} to an SNS
 * account), "snsAccounts" (accounts the stand-in Facebook/Twitter/LINE/OpenID providers know:
 * type, id, token, secret, name, nick).
 */
class LoginRoutes {

    static void register(StandInServer s) {
        LoginRoutes r = new LoginRoutes(s);
        s.on("POST", "/nid/login", r::login);
        s.on("POST", "/nid/login/oauth", r::oauth);
        s.on("POST", "/nid/login/openid", r::openId);
        s.on("POST", "/nid/login/line", q -> r.linked("line", r.store.find("snsAccounts", "id", form(q).getOrDefault("mid", ""))));
        s.on("POST", "/nid/register", r::register);
        s.on("POST", "/nid/udid", r::udid);
        s.on("POST", "/nid/line/mid", r::lineMid);
        s.on("POST", "/nid/line/profile", r::lineProfile);
        s.on("GET", "/nid/twitter/authorize", q -> r.page("twitter", q.query.get("oauth_callback")));
        s.on("GET", "/nid/openid/auth", q -> r.page(q.query.get("type"), q.query.get("return_to")));
        s.on("GET", "/nid/authorize", r::authorize);
    }

    private final StandInServer server;
    private final StandInServer.Store store;

    private LoginRoutes(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** ID (email) and password. */
    private Reply login(Req q) {
        Map<String, String> f = form(q);
        if (f.getOrDefault("pw", "").isEmpty()) {
            return reply("PASSWORD_INVALID", "Enter your password.");
        }
        JsonObject account = store.find("accounts", "email", f.getOrDefault("id", ""));
        if (account == null || !account.get("password").getAsString().equals(f.get("pw"))) {
            return reply("PASSWORD_MISMATCH", "Wrong ID or password.");
        }
        return signIn(account);
    }

    /** Facebook or Twitter: the provider's access token. */
    private Reply oauth(Req q) {
        Map<String, String> f = form(q);
        return linked(f.get("type"), sns(f.get("type"), "token", f.get("accessToken")));
    }

    /** OpenID: the provider's id with its token; the reply names the provider. */
    private Reply openId(Req q) {
        Map<String, String> f = form(q);
        JsonObject sns = store.find("snsAccounts", "id", f.getOrDefault("openId", ""));
        if (sns == null || !sns.get("token").getAsString().equals(f.get("accessToken"))) {
            return reply("ERROR", "Invalid OpenID.");
        }
        return linked(sns.get("type").getAsString(), sns);
    }

    /** Signs in the user linked to the SNS account; UNREGISTERED_OAUTH when none is. */
    private Reply linked(String type, JsonObject sns) {
        if (sns == null || !sns.get("type").getAsString().equals(type)) {
            return reply("ERROR", "Invalid account.");
        }
        JsonObject account = link(sns);
        return account == null ? reply("UNREGISTERED_OAUTH", null) : signIn(account);
    }

    /** A new user linked to an SNS account, named by the nickname. */
    private Reply register(Req q) {
        Map<String, String> f = form(q);
        String type = f.getOrDefault("type", "");
        JsonObject sns = f.containsKey("mid") ? store.find("snsAccounts", "id", f.get("mid"))
                : f.containsKey("openId") ? store.find("snsAccounts", "id", f.get("openId")) : sns(type, "token", f.get("accessToken"));
        if (sns == null || !sns.get("type").getAsString().equals(type) || link(sns) != null) {
            return reply("ERROR", "This account cannot be registered.");
        }
        if (f.getOrDefault("nickname", "").isBlank()) {
            return reply("ERROR", "Enter a user name.");
        }
        int n = store.all("users").size() + 1;
        String hash = "u-" + n + "-" + Integer.toHexString(sns.get("id").getAsString().hashCode());
        JsonObject user = new JsonObject();
        user.addProperty("id", n);
        user.addProperty("userHash", hash);
        user.addProperty("name", f.get("nickname"));
        user.addProperty("auth", "auth-" + hash);
        store.insert("users", user);
        JsonObject account = new JsonObject();
        account.addProperty("id", store.all("accounts").size() + 1);
        account.addProperty("userHash", hash);
        account.addProperty("type", type);
        account.addProperty("key", sns.get("id").getAsString());
        store.insert("accounts", account);
        return reply("SUCCESS", null);
    }

    /** The device id of the signed-in user. */
    private Reply udid(Req q) {
        JsonObject user = server.user(q);
        if (user == null) {
            return reply("ERROR", "Not signed in.");
        }
        user.addProperty("udid", form(q).get("udid"));
        return reply("SUCCESS", null);
    }

    /**
     * A LINE mid: linked to the signed-in user (errorCode 301 when another user has it), or, when
     * signed out, signs in the user it is linked to.
     */
    private Reply lineMid(Req q) {
        String mid = form(q).getOrDefault("mid", "");
        JsonObject user = server.user(q);
        JsonObject owner = store.find("accounts", "key", mid);
        if (user == null) {
            return owner == null ? reply("UNREGISTERED_OAUTH", null) : signIn(owner);
        }
        String hash = user.get("userHash").getAsString();
        if (owner != null && !owner.get("userHash").getAsString().equals(hash)) {
            JsonObject o = new JsonObject();
            o.addProperty("result", "ERROR");
            o.addProperty("errorCode", 301);
            return StandInServer.json(o);
        }
        if (owner == null) {
            JsonObject account = new JsonObject();
            account.addProperty("id", store.all("accounts").size() + 1);
            account.addProperty("userHash", hash);
            account.addProperty("type", "line");
            account.addProperty("key", mid);
            store.insert("accounts", account);
        }
        JsonObject o = new JsonObject();
        o.addProperty("result", "SUCCESS");
        o.addProperty("userHash", hash);
        return StandInServer.json(o);
    }

    /** The LINE profile of an access token. */
    private Reply lineProfile(Req q) {
        JsonObject sns = sns("line", "token", form(q).get("access_token"));
        JsonObject o = new JsonObject();
        if (sns != null) {
            o.add("mid", sns.get("id"));
            o.add("displayName", sns.get("name"));
        }
        return StandInServer.json(o);
    }

    /** A provider's sign-in page: one link per account it knows, each ending on the callback. */
    private Reply page(String type, String callback) {
        StringBuilder html = new StringBuilder("<html><body><h1>Sign in with " + type + "</h1><ul>");
        for (JsonObject sns : store.where("snsAccounts", "type", type)) {
            html.append("<li><a href=\"/nid/authorize?id=").append(enc(sns.get("id").getAsString())).append("&amp;callback=")
                    .append(enc(callback)).append("\">").append(sns.get("name").getAsString()).append("</a></li>");
        }
        return new Reply(200, "text/html; charset=UTF-8", html.append("</ul></body></html>").toString());
    }

    /** The user chose an account: back to the app with its tokens (OAuth) or its id (OpenID). */
    private Reply authorize(Req q) {
        JsonObject sns = store.find("snsAccounts", "id", q.query.getOrDefault("id", ""));
        String callback = q.query.get("callback");
        if (sns == null || callback == null) {
            return StandInServer.status(404);
        }
        String to = callback + "?" + ("twitter".equals(sns.get("type").getAsString())
                ? "oauth_token=" + enc(sns.get("token").getAsString()) + "&oauth_token_secret=" + enc(sns.get("secret").getAsString())
                        + "&screen_name=" + enc(sns.get("nick").getAsString()) + "&user_name=" + enc(sns.get("name").getAsString())
                : "openid=" + enc(sns.get("id").getAsString()) + "&access_token=" + enc(sns.get("token").getAsString()));
        return new Reply(302, "text/plain; charset=UTF-8", "").header("Location", to);
    }

    // ---- helpers

    private JsonObject sns(String type, String key, String value) {
        return store.where("snsAccounts", key, value == null ? "" : value).stream()
                .filter(o -> o.get("type").getAsString().equals(type)).findFirst().orElse(null);
    }

    private JsonObject link(JsonObject sns) {
        return store.find("accounts", "key", sns.get("id").getAsString());
    }

    /** SUCCESS with the user of the account, and its cookie. */
    private Reply signIn(JsonObject account) {
        JsonObject user = store.find("users", "userHash", account.get("userHash").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("result", "SUCCESS");
        o.add("userHash", user.get("userHash"));
        o.add("nickname", user.get("name"));
        if (account.has("email")) {
            o.add("email", account.get("email"));
        }
        if (account.has("type")) {
            o.add("oauthType", account.get("type"));
        }
        return StandInServer.json(o).header("Set-Cookie", "NJID_AUT=" + user.get("auth").getAsString() + "; Path=/; Max-Age=2592000");
    }

    private static Reply reply(String result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        if (message != null) {
            o.addProperty("message", message);
        }
        return StandInServer.json(o);
    }

    static Map<String, String> form(Req q) {
        Map<String, String> f = new HashMap<>();
        for (String pair : q.body().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
