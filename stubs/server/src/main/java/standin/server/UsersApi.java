/*
 * Stand-in for the users API of the app's web services (maimobile/users/api/v1/...): the app
 * token (v1/token with Basic credentials), accounts (register, activate, login, social login,
 * logout, update, recover, newpassword), sessions (the x-auth-user header), device token
 * registration, and the e-mails the real server would send (kept in an outbox and printed).
 * The alerts part of the same API is in AlertsApi.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class UsersApi {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final String LINK_BASE = "https://servicos.rnsi.garlanix.gov.pt/maimobile/users/";
    private static final long RESET_TTL_MS = 24L * 3600 * 1000;

    static final class User {
        int id;
        String name;
        String email;
        String salt;
        String passwordHash;
        boolean active;
        String activationGuid;
        String resetGuid;
        long resetExpiresAt;
        /** "local", "facebook" or "google". */
        String provider = "local";
        String subject;
    }

    static final class Device {
        String token;
        String deviceType;
        String appVersion;
        Integer userId;
        String lastSeen;
    }

    private final Tokens tokens;
    final AlertsApi alerts;
    private final String appUser = System.getProperty("standin.users.username", "USERNAME_PLACEHOLDER");
    private final String appPassword = System.getProperty("standin.users.password", "PASSWORD_PLACEHOLDER");
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /** session token (x-auth-user) -> user id */
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<JsonObject> outbox = new ArrayList<>();

    UsersApi(ReferenceData data, Tokens tokens) {
        this.tokens = tokens;
        this.alerts = new AlertsApi(data, this);
    }

    // ---------------------------------------------------------------- read access for tests

    List<JsonObject> outbox() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject mail : outbox) {
            copy.add(mail.deepCopy());
        }
        return copy;
    }

    List<JsonObject> devices() {
        List<JsonObject> out = new ArrayList<>();
        for (Device d : devices.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("token", d.token);
            o.addProperty("devicetype", d.deviceType);
            o.addProperty("app_version", d.appVersion);
            o.addProperty("userID", d.userId);
            o.addProperty("lastSeen", d.lastSeen);
            out.add(o);
        }
        return out;
    }

    Device device(String token) {
        return devices.get(token);
    }

    /** Creates or refreshes a device; the user link follows the caller's session (null clears it). */
    Device registerDevice(String token, String deviceType, String appVersion, Integer userId) {
        Device d = devices.computeIfAbsent(token, t -> new Device());
        d.token = token;
        if (deviceType != null) {
            d.deviceType = deviceType.toLowerCase(Locale.ROOT);
        }
        if (appVersion != null) {
            d.appVersion = appVersion;
        }
        d.userId = userId;
        d.lastSeen = LocalDateTime.now().format(TIME);
        return d;
    }

    // ---------------------------------------------------------------- routing

    /** {@code rest} is the path after maimobile/users/api/. */
    Http.Response handle(Http.Request req, List<String> rest) {
        if (rest.isEmpty() || !rest.get(0).equalsIgnoreCase("v1")) {
            return Json.error(404, "Recurso não encontrado");
        }
        List<String> path = rest.subList(1, rest.size());
        if (path.size() == 1 && path.get(0).equalsIgnoreCase("token")) {
            return req.method.equals("POST") ? appToken(req) : Json.error(405, "Método não suportado");
        }
        if (!tokens.valid(req, "users")) {
            return Json.error(401, "Bearer token invalid");
        }
        Integer userId = sessionUser(req);
        String first = path.isEmpty() ? "" : path.get(0).toLowerCase(Locale.ROOT);
        if (first.equals("user") && path.size() == 2) {
            String action = path.get(1).toLowerCase(Locale.ROOT);
            if (action.equals("logout")) {
                return req.method.equals("GET") ? logout(req, userId) : Json.error(405, "Método não suportado");
            }
            if (!req.method.equals("POST")) {
                return Json.error(405, "Método não suportado");
            }
            JsonObject body = Json.parseObject(req.body);
            if (body == null) {
                return Json.error(400, "Pedido inválido");
            }
            switch (action) {
                case "register": return register(body);
                case "activate": return activate(body);
                case "login": return login(body);
                case "loginsocial": return loginSocial(body);
                case "update": return userId == null ? invalidSession() : update(req.header("x-auth-user").trim(), userId, body);
                case "recover": return recover(body);
                case "newpassword": return newPassword(body);
                default: return Json.error(404, "Recurso não encontrado");
            }
        }
        if (first.equals("registerdevicetoken") && path.size() == 1) {
            if (!req.method.equals("POST")) {
                return Json.error(405, "Método não suportado");
            }
            JsonObject body = Json.parseObject(req.body);
            String token = Json.str(body, "token");
            if (token == null || token.isBlank()) {
                return Json.error(400, "Token do dispositivo em falta");
            }
            Device d = registerDevice(token, Json.str(body, "devicetype", "deviceType"),
                    Json.str(body, "app_version", "appVersion"), userId);
            return Json.ok(new com.google.gson.JsonPrimitive(d.token), "Dispositivo registado");
        }
        return alerts.handle(req, path, userId);
    }

    static Http.Response invalidSession() {
        return Json.error(401, "Sessão inválida");
    }

    /** The user of a live x-auth-user session, or null. */
    private Integer sessionUser(Http.Request req) {
        String token = req.header("x-auth-user");
        return token == null ? null : sessions.get(token.trim());
    }

    // ---------------------------------------------------------------- app token

    private Http.Response appToken(Http.Request req) {
        String auth = req.header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                if (pair.equals(appUser + ":" + appPassword)) {
                    return Http.Response.json(200, tokens.issue("users"));
                }
            } catch (IllegalArgumentException e) {
                // not base64: falls through to the refusal
            }
        }
        // Never 401 here: the app's authenticator would call this endpoint again.
        return Json.error(400, "Credenciais da aplicação inválidas");
    }

    // ---------------------------------------------------------------- accounts

    private Http.Response register(JsonObject body) {
        String name = Json.str(body, "name", "nome");
        String email = normaliseEmail(Json.str(body, "email"));
        String password = Json.str(body, "password");
        if (name == null || name.isBlank() || email == null || password == null || password.isEmpty()) {
            return Json.error(400, "Nome, e-mail e palavra-passe são obrigatórios");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Json.error(400, "E-mail inválido");
        }
        if (password.length() < 6) {
            return Json.error(400, "A palavra-passe deve ter pelo menos 6 caracteres");
        }
        if (findByEmail(email) != null) {
            return Json.error(409, "Já existe uma conta registada com este e-mail");
        }
        User u = new User();
        u.id = users.size() + 1;
        u.name = name.trim();
        u.email = email;
        setPassword(u, password);
        u.activationGuid = UUID.randomUUID().toString();
        users.put(u.id, u);
        mail("activation", u.email, LINK_BASE + "AtivateUser/" + u.activationGuid, u.activationGuid);
        return Json.ok(new com.google.gson.JsonPrimitive(u.email),
                "Registo efetuado. Consulte o seu e-mail para ativar a conta.");
    }

    private Http.Response activate(JsonObject body) {
        String guid = Json.str(body, "guidvalidation", "guid");
        User u = null;
        for (User candidate : users.values()) {
            if (guid != null && guid.equals(candidate.activationGuid)) {
                u = candidate;
            }
        }
        if (u == null) {
            return Json.error(404, "Código de ativação inválido ou já utilizado");
        }
        u.active = true;
        u.activationGuid = null;
        return Json.ok(newSession(u), "Conta ativada com sucesso");
    }

    private Http.Response login(JsonObject body) {
        String email = normaliseEmail(Json.str(body, "email"));
        String password = Json.str(body, "password");
        if (email == null || password == null) {
            return Json.error(400, "E-mail e palavra-passe são obrigatórios");
        }
        User u = findByEmail(email);
        if (u == null || u.passwordHash == null || !u.passwordHash.equals(hash(u.salt, password))) {
            return Json.error(403, "E-mail ou palavra-passe incorretos");
        }
        if (!u.active) {
            return Json.error(403, "Conta por ativar. Consulte o seu e-mail.");
        }
        return Json.ok(newSession(u), "Sessão iniciada");
    }

    /** The provider token stands for the account identity: the same token finds the same user. */
    private Http.Response loginSocial(JsonObject body) {
        String provider = Json.str(body, "provider");
        String token = Json.str(body, "token");
        if (provider == null || !(provider.equalsIgnoreCase("facebook") || provider.equalsIgnoreCase("google"))) {
            return Json.error(400, "Fornecedor de autenticação não suportado");
        }
        if (token == null || token.isBlank()) {
            return Json.error(400, "Token do fornecedor em falta");
        }
        provider = provider.toLowerCase(Locale.ROOT);
        String subject = hash(provider, token.trim()).substring(0, 16);
        User u = null;
        for (User candidate : users.values()) {
            if (provider.equals(candidate.provider) && subject.equals(candidate.subject)) {
                u = candidate;
            }
        }
        if (u == null) {
            u = new User();
            u.id = users.size() + 1;
            u.provider = provider;
            u.subject = subject;
            u.name = "Utilizador " + (provider.equals("google") ? "Google" : "Facebook");
            u.email = subject + "@" + provider + ".invalid";
            u.active = true;
            users.put(u.id, u);
        }
        return Json.ok(newSession(u), "Sessão iniciada");
    }

    private Http.Response logout(Http.Request req, Integer userId) {
        if (userId == null) {
            return invalidSession();
        }
        sessions.remove(req.header("x-auth-user").trim());
        return Json.ok(new com.google.gson.JsonPrimitive("ok"), "Sessão terminada");
    }

    private Http.Response update(String sessionToken, int userId, JsonObject body) {
        User u = users.get(userId);
        String name = Json.str(body, "name", "nome");
        String password = Json.str(body, "password");
        if (password != null && !password.isEmpty()) {
            if (!u.provider.equals("local")) {
                return Json.error(403, "A palavra-passe desta conta não pode ser alterada");
            }
            if (password.length() < 6) {
                return Json.error(400, "A palavra-passe deve ter pelo menos 6 caracteres");
            }
            setPassword(u, password);
        }
        if (name != null && !name.isBlank()) {
            u.name = name.trim();
        }
        return Json.ok(session(sessionToken, u), "Dados atualizados");
    }

    private Http.Response recover(JsonObject body) {
        String email = normaliseEmail(Json.str(body, "email"));
        if (email == null) {
            return Json.error(400, "E-mail obrigatório");
        }
        User u = findByEmail(email);
        if (u == null) {
            return Json.error(404, "Não existe nenhuma conta com este e-mail");
        }
        if (!u.provider.equals("local")) {
            return Json.error(403, "Esta conta usa uma rede social para iniciar sessão");
        }
        u.resetGuid = UUID.randomUUID().toString();
        u.resetExpiresAt = System.currentTimeMillis() + RESET_TTL_MS;
        mail("reset", u.email, LINK_BASE + "NewPassword/" + u.resetGuid, u.resetGuid);
        return Json.ok(null, "Foi enviado um e-mail com as instruções para recuperar a palavra-passe.");
    }

    private Http.Response newPassword(JsonObject body) {
        String guid = Json.str(body, "guid");
        String password = Json.str(body, "password");
        if (guid == null || password == null || password.isEmpty()) {
            return Json.error(400, "Código e palavra-passe são obrigatórios");
        }
        User u = null;
        for (User candidate : users.values()) {
            if (guid.equals(candidate.resetGuid) && System.currentTimeMillis() < candidate.resetExpiresAt) {
                u = candidate;
            }
        }
        if (u == null) {
            return Json.error(404, "Código de recuperação inválido ou expirado");
        }
        if (password.length() < 6) {
            return Json.error(400, "A palavra-passe deve ter pelo menos 6 caracteres");
        }
        setPassword(u, password);
        u.resetGuid = null;
        // The link reached the account's mailbox, which also proves the address.
        u.active = true;
        u.activationGuid = null;
        return Json.ok(newSession(u), "Palavra-passe alterada");
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject newSession(User u) {
        String token = Tokens.randomHex(20);
        sessions.put(token, u.id);
        return session(token, u);
    }

    private JsonObject session(String token, User u) {
        JsonObject s = new JsonObject();
        s.addProperty("token", token);
        s.addProperty("name", u.name);
        s.addProperty("email", u.email);
        s.addProperty("passwordEditable", u.provider.equals("local"));
        return s;
    }

    private User findByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equals(email)) {
                return u;
            }
        }
        return null;
    }

    private void mail(String kind, String to, String link, String guid) {
        JsonObject m = new JsonObject();
        m.addProperty("kind", kind);
        m.addProperty("to", to);
        m.addProperty("link", link);
        m.addProperty("guid", guid);
        m.addProperty("time", LocalDateTime.now().format(TIME));
        outbox.add(m);
        System.out.println("[stand-in] e-mail (" + kind + ") to " + to + ": " + link);
    }

    private static String normaliseEmail(String email) {
        return email == null || email.isBlank() ? null : email.trim().toLowerCase(Locale.ROOT);
    }

    private static void setPassword(User u, String password) {
        u.salt = Tokens.randomHex(8);
        u.passwordHash = hash(u.salt, password);
    }

    private static String hash(String salt, String value) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((salt + ":" + value).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
