// Stand-in for the two AWS services that registration uses, which can't be reached here:
// Cognito Identity (GetId, GetCredentialsForIdentity) and SNS (CreatePlatformEndpoint, Subscribe).
// It serves https on a loopback port, with the key in the file named by javax.net.ssl.trustStore;
// stubs/aws/regions.xml points the SDK at it. Requests are not signed-checked.
package aws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AwsStandIn {
    public static final int PORT = 48443;
    private static final String SNS_XMLNS = "http://sns.amazonaws.com/doc/2010-03-31/";

    private final HttpsServer server;
    private final Map<String, String> endpointsByToken = new ConcurrentHashMap<>();

    public AwsStandIn() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The endpoint ARN that CreatePlatformEndpoint gave for this device token, or null. */
    public String endpointArn(String token) {
        return endpointsByToken.get(token);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        try {
            if (target != null) {
                cognito(exchange, target, new JSONObject(body));
            } else {
                sns(exchange, form(body));
            }
        } catch (JSONException e) {
            reply(exchange, 400, "application/x-amz-json-1.1",
                    "{\"__type\":\"SerializationException\",\"message\":\"" + e.getMessage() + "\"}");
        }
    }

    private void cognito(HttpExchange exchange, String target, JSONObject request) throws IOException, JSONException {
        JSONObject response = new JSONObject();
        if (target.equals("AWSCognitoIdentityService.GetId")) {
            response.put("IdentityId", request.getString("IdentityPoolId").split(":")[0] + ":" + UUID.randomUUID());
        } else if (target.equals("AWSCognitoIdentityService.GetCredentialsForIdentity")) {
            JSONObject credentials = new JSONObject();
            // These are random values, unlike real Cognito credentials; nothing here checks
            // signatures made with them, and Expiration is in epoch seconds, one hour ahead.
            credentials.put("AccessKeyId", UUID.randomUUID().toString());
            credentials.put("SecretKey", UUID.randomUUID().toString());
            credentials.put("SessionToken", UUID.randomUUID().toString());
            credentials.put("Expiration", System.currentTimeMillis() / 1000 + 3600);
            response.put("IdentityId", request.getString("IdentityId"));
            response.put("Credentials", credentials);
        } else {
            reply(exchange, 400, "application/x-amz-json-1.1", "{\"__type\":\"UnknownOperationException\"}");
            return;
        }
        reply(exchange, 200, "application/x-amz-json-1.1", response.toString());
    }

    private void sns(HttpExchange exchange, Map<String, String> params) throws IOException {
        String action = String.valueOf(params.get("Action"));
        String result;
        if (action.equals("CreatePlatformEndpoint")) {
            String application = params.get("PlatformApplicationArn");
            // A token seen before gets its first ARN back whatever PlatformApplicationArn comes
            // with it, while SNS keeps endpoints per application. A new ARN swaps ':app/' for
            // ':endpoint/' and appends a random id.
            String arn = endpointsByToken.computeIfAbsent(params.get("Token"),
                    token -> application.replace(":app/", ":endpoint/") + "/" + UUID.randomUUID());
            result = "<EndpointArn>" + arn + "</EndpointArn>";
        } else if (action.equals("Subscribe")) {
            // Only the endpoint is checked, and any TopicArn is accepted, whereas SNS answers
            // NotFound for a topic that does not exist.
            if (!endpointsByToken.containsValue(params.get("Endpoint"))) {
                snsError(exchange, 404, "NotFound", "Endpoint does not exist");
                return;
            }
            result = "<SubscriptionArn>" + params.get("TopicArn") + ":" + UUID.randomUUID() + "</SubscriptionArn>";
        } else {
            snsError(exchange, 400, "InvalidAction", action);
            return;
        }
        reply(exchange, 200, "text/xml",
                "<" + action + "Response xmlns=\"" + SNS_XMLNS + "\"><" + action + "Result>" + result + "</"
                        + action + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID()
                        + "</RequestId></ResponseMetadata></" + action + "Response>");
    }

    private static void snsError(HttpExchange exchange, int status, String code, String message) throws IOException {
        reply(exchange, status, "text/xml", "<ErrorResponse xmlns=\"" + SNS_XMLNS + "\"><Error><Type>Sender</Type><Code>"
                + code + "</Code><Message>" + message + "</Message></Error><RequestId>" + UUID.randomUUID()
                + "</RequestId></ErrorResponse>");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
