/*
 * Turns each public request method into one queued HTTP call. call() reads the server URL and the
 * user on the caller's thread; a single worker then runs exchange() and the parse function, and
 * the outcome is posted to the main thread. A status of 300 or more becomes a Refusal, and fail()
 * sends it to a credits dialog or to the common error path. Requests therefore run one at a time,
 * in the order they were made.
 */
package com.zalsatix.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalsatix.datastructure.Node;
import com.zalsatix.datastructure.NodeType;
import com.zalsatix.eventbrowser.IliApplication;
import com.zalsatix.eventbrowser.balance.BalanceConfig;
import com.zalsatix.model.ChatMessage;
import com.zalsatix.model.ChatMessages;
import com.zalsatix.model.coins.CoinsStats;
import com.zalsatix.model.jsonobjects.InAppStreamDetails;
import com.zalsatix.stubs.SignIn;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * The app's backend calls: one queue (a single worker thread), JSON over HTTP to the server
 * setting's URL, the signed-in user in the X-User header, every callback on the main thread.
 */
public class IliRequester {
    public static final String USER_HEADER = "X-User";
    private final Context context;
    private final Gson gson = new Gson();
    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    /**
     * Counts requests that are queued or running. Each call counts itself in before its position
     * is reported, and counts itself out just before its outcome is posted.
     */
    private final AtomicInteger pending = new AtomicInteger();
    private final Handler main = new Handler(Looper.getMainLooper());

    public IliRequester(Context context) {
        this.context = context;
    }

    public void sendVideoHit(String id, NetworkResponseHandler<JsonNull> h) {
        // The reply is ignored; a success always delivers JsonNull.INSTANCE.
        call("POST", "/videos/" + id + "/hit", null, e -> JsonNull.INSTANCE, h);
    }

    public void sendLivestreamViewHit(String id, NetworkResponseHandler<JsonNull> h) {
        call("POST", "/streams/" + id + "/hit", null, e -> JsonNull.INSTANCE, h);
    }

    /** The stream's node with its children (pages, tiles) parsed to their models. */
    public void getLiveStream(String id, NetworkResponseHandler<Node> h) {
        // The reply is parsed as a RawNode tree, then built into Nodes on the worker thread.
        call("GET", "/streams/" + id, null, e -> toNode(gson.fromJson(e, RawNode.class)), h);
    }

    public void buyEmoticons(String streamId, int count, String url, String name, String price, NetworkResponseHandler<CoinsStats> h) {
        JsonObject body = new JsonObject();
        body.addProperty("count", count);
        body.addProperty("url", url);
        body.addProperty("name", name);
        // price goes out as a string, while count goes out as a number.
        body.addProperty("price", price);
        call("POST", "/streams/" + streamId + "/gifts", body, as(CoinsStats.class), h);
    }

    public void getInAppLiveStreaming(String streamId, NetworkResponseHandler<InAppStreamDetails> h) {
        call("GET", "/streams/" + streamId + "/broadcast", null, as(InAppStreamDetails.class), h);
    }

    public void getChatMessages(String chatId, NetworkResponseHandler<ChatMessages> h) {
        call("GET", "/chats/" + chatId + "/messages", null, as(ChatMessages.class), h);
    }

    public void sendChatMessage(String chatId, String text, NetworkResponseHandler<ChatMessage> h) {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        call("POST", "/chats/" + chatId + "/messages", body, as(ChatMessage.class), h);
    }

    public void getBalanceConfig(NetworkResponseHandler<BalanceConfig> h) {
        call("GET", "/balance-config", null, as(BalanceConfig.class), h);
    }

    private <T> Function<JsonElement, T> as(Class<T> type) {
        return e -> gson.fromJson(e, type);
    }

    /** Queues one request; the handler hears its queue position now, its outcome later. */
    private <T> void call(String method, String path, JsonElement body, Function<JsonElement, T> parse, NetworkResponseHandler<T> h) {
        int position = pending.incrementAndGet();
        // On the main thread the position is reported synchronously, before the request is queued;
        // from other threads it is posted. With nothing else pending, the position is 1.
        if (Looper.myLooper() == Looper.getMainLooper()) h.onRequestAddedToQueue(position);
        else main.post(() -> h.onRequestAddedToQueue(position));
        // The URL and the user are captured now, so a later settings change or sign-out does not
        // affect a request that is already queued.
        String url = IliApplication.getInstance().getPreferencesManager().getServerUrl() + path;
        String user = SignIn.currentUser(context);
        queue.execute(() -> {
            Runnable done;
            try {
                // Parse errors, like network errors, fall into the generic catch below.
                T result = parse.apply(exchange(method, url, user, body));
                done = () -> h.onSuccess(result);
            } catch (Refusal r) {
                // Refusal is caught ahead of Exception so that its error code reaches fail().
                done = () -> fail(h, r.code);
            } catch (Exception e) {
                Log.w("IliRequester", method + " " + url, e);
                done = () -> fail(h, null);
            }
            // The count drops on the worker thread, so a position reported after this point
            // already leaves this request out, even before its callback runs.
            pending.decrementAndGet();
            main.post(done);
        });
    }

    private JsonElement exchange(String method, String url, String user, JsonElement body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod(method);
            if (user != null) c.setRequestProperty(USER_HEADER, user);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            // Statuses below 400 read the normal stream and the rest read the error stream; a null
            // stream counts as a JsonNull answer.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            JsonElement answer = in == null ? JsonNull.INSTANCE
                    : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            // Any status of 300 or more becomes a Refusal that carries the parsed answer.
            if (status >= 300) throw new Refusal(answer);
            return answer;
        } finally {
            // The connection is closed on every path, including when the Refusal is thrown.
            c.disconnect();
        }
    }

    /** A refusal's code goes to a credits handler's dialog; every error ends in handleCommonErrorBehaviour. */
    private static void fail(NetworkResponseHandler<?> h, AuthErrorCode code) {
        // Only a CreditsNetworkResponseHandler shows a dialog for a code; other handlers, and
        // refusals without a code, get only the common path.
        if (code != null && h instanceof CreditsNetworkResponseHandler)
            ((CreditsNetworkResponseHandler<?>) h).denyErrorDialog(code);
        h.handleCommonErrorBehaviour();
    }

    private Node toNode(RawNode raw) {
        NodeType type = NodeType.fromType(raw.type);
        // An unknown type still yields a node, with the raw type string and a null model.
        Node node = new Node(raw.id, raw.type, type == null ? null : gson.fromJson(raw.model, type.getModelClass()));
        node.setTitle(raw.title);
        // Children are built depth-first in the server's order; a missing list leaves the node a
        // leaf.
        if (raw.children != null)
            for (RawNode child : raw.children) node.addChild(toNode(child));
        return node;
    }

    /** A node as the server sends it. */
    private static class RawNode {
        String id, type, title;
        JsonElement model;
        List<RawNode> children;
    }

    /** A non-2xx answer; code is its "error" value when that names an AuthErrorCode. */
    private static class Refusal extends Exception {
        AuthErrorCode code;

        Refusal(JsonElement answer) {
            try {
                // code stays null when the answer is not an object, lacks a string "error", or
                // names no constant. {"error":"NOT_ENOUGH_CREDITS"} gives NOT_ENOUGH_CREDITS;
                // {"error":"other"} gives null.
                code = AuthErrorCode.valueOf(answer.getAsJsonObject().get("error").getAsString());
            } catch (RuntimeException ignored) {
            }
        }
    }
}
