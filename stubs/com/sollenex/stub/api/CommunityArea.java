// Part of the stand-in API server (see ApiServer): the community. Statuses (posted by the app or
// added with post()), their comments and replies, likes of statuses and comments, the public
// timeline by category, stock timelines and keyword search, all kept in memory. A status belongs
// to the market of the stock it names ($name(SYMBOL)$ in its text): 101 US, 102 HK, 105 CN.
package com.sollenex.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommunityArea implements ApiServer.Area {
    private static final Pattern SYMBOL = Pattern.compile("\\$[^$(]*\\(([A-Za-z0-9.]+)\\)\\$");

    private static final class Status {
        final long id;
        final long userId;
        final String screenName;
        final String title;
        final String text;
        final String symbol;
        final String source;
        final long createdAt = System.currentTimeMillis();
        final Set<Long> likes = ConcurrentHashMap.newKeySet();
        final List<Comment> comments = Collections.synchronizedList(new ArrayList<Comment>());

        Status(long id, long userId, String screenName, String title, String text, String source) {
            this.id = id;
            this.userId = userId;
            this.screenName = screenName;
            this.title = title;
            this.text = text;
            this.source = source;
            Matcher m = SYMBOL.matcher(text);
            this.symbol = m.find() ? m.group(1).toUpperCase(Locale.ROOT) : null;
        }

        int category() {
            if (symbol == null) {
                return 0;
            }
            return symbol.matches("\\d{5}") ? 102 : symbol.matches("S[HZ]\\d{6}") ? 105 : 101;
        }
    }

    private static final class Comment {
        final long id;
        final long statusId;
        final long userId;
        final String screenName;
        final String text;
        final String replyScreenName;
        final long createdAt = System.currentTimeMillis();
        final Set<Long> likes = ConcurrentHashMap.newKeySet();

        Comment(long id, long statusId, long userId, String screenName, String text, String replyScreenName) {
            this.id = id;
            this.statusId = statusId;
            this.userId = userId;
            this.screenName = screenName;
            this.text = text;
            this.replyScreenName = replyScreenName;
        }
    }

    private final Map<Long, Status> statuses = new ConcurrentHashMap<>();
    private final Map<Long, Comment> comments = new ConcurrentHashMap<>();
    /** Live news as timeline items of category 6, oldest first. */
    private final List<JsonObject> live = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final AtomicLong ids = new AtomicLong(100000);
    private ApiServer server;

    @Override
    public void register(ApiServer server) {
        this.server = server;
        server.on("/v4/statuses/public_timeline_by_category", this::timeline);
        server.on("/statuses/show", call -> json(status(call), reader(call)));
        server.on("/statuses/comments", call -> comments(call, false));
        server.on("/statuses/comments_excellent", call -> comments(call, true));
        server.on("/statuses/update", call -> {
            AccountArea.User user = server.area(AccountArea.class).user(call);
            return json(statuses.get(post(user.id, user.screenName, null, call.param("status"), call.param("device"))), user.id);
        });
        server.on("/statuses/reply", this::reply);
        server.on("/statuses/like", call -> like(status(call).likes, call, true));
        server.on("/statuses/unlike", call -> like(status(call).likes, call, false));
        server.on("/comments/like", call -> like(comment(call.param("id")).likes, call, true));
        server.on("/comments/unlike", call -> like(comment(call.param("id")).likes, call, false));
        server.on("/statuses/search", this::search);
        server.on("/statuses/stock_timeline", this::search);
    }

    /** Publishes a status as the given user; an empty text is refused. */
    public long post(long userId, String screenName, String title, String text, String source) {
        if (text == null || text.trim().isEmpty()) {
            throw new ApiServer.ApiError(400, "20010", "内容不能为空");
        }
        Status status = new Status(ids.incrementAndGet(), userId, screenName, title, text, source);
        statuses.put(status.id, status);
        return status.id;
    }

    /** Adds a live-news item to the category 6 timeline. */
    public void addLiveNews(String text, boolean important, String target) {
        JsonObject news = new JsonObject();
        news.addProperty("text", text);
        news.addProperty("created_at", System.currentTimeMillis());
        news.addProperty("important", important);
        news.addProperty("target", target);
        JsonObject item = new JsonObject();
        item.addProperty("id", ids.incrementAndGet());
        item.addProperty("category", 6);
        item.addProperty("data", news.toString());
        live.add(item);
    }

    /** The like count and comment count of a status, for checks from outside. */
    public int[] counts(long statusId) {
        Status status = statuses.get(statusId);
        return new int[] {status.likes.size(), status.comments.size()};
    }

    private long reader(ApiServer.Call call) {
        try {
            return server.area(AccountArea.class).user(call).id;
        } catch (ApiServer.ApiError e) {
            return 0L;
        }
    }

    private Status status(ApiServer.Call call) {
        Status status = statuses.get(number(call.param("id")));
        if (status == null) {
            throw new ApiServer.ApiError(404, "20001", "帖子不存在");
        }
        return status;
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiError(400, "400", "not a number: " + value);
        }
    }

    private static JsonObject user(long id, String screenName) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("screen_name", screenName);
        return user;
    }

    private JsonObject json(Status status, long reader) {
        JsonObject json = new JsonObject();
        json.addProperty("id", status.id);
        json.add("user", user(status.userId, status.screenName));
        json.addProperty("title", status.title);
        json.addProperty("text", status.text);
        json.addProperty("description", status.text);
        json.addProperty("source", status.source);
        json.addProperty("type", "normal");
        json.addProperty("created_at", status.createdAt);
        json.addProperty("reply_count", status.comments.size());
        json.addProperty("like_count", status.likes.size());
        json.addProperty("liked", status.likes.contains(reader));
        return json;
    }

    private static JsonObject json(Comment comment, long reader) {
        JsonObject json = new JsonObject();
        json.addProperty("id", comment.id);
        json.addProperty("status_id", comment.statusId);
        json.add("user", user(comment.userId, comment.screenName));
        json.addProperty("text", comment.text);
        json.addProperty("reply_screen_name", comment.replyScreenName);
        json.addProperty("created_at", comment.createdAt);
        json.addProperty("like_count", comment.likes.size());
        json.addProperty("liked", comment.likes.contains(reader));
        return json;
    }

    private Object reply(ApiServer.Call call) {
        AccountArea.User user = server.area(AccountArea.class).user(call);
        Status status = status(call);
        String text = call.param("comment");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiServer.ApiError(400, "20011", "评论内容不能为空");
        }
        String replyTo = call.param("cid") == null ? null : comment(call.param("cid")).screenName;
        Comment comment = new Comment(ids.incrementAndGet(), status.id, user.id, user.screenName, text, replyTo);
        comments.put(comment.id, comment);
        status.comments.add(comment);
        return json(comment, user.id);
    }

    private Comment comment(String id) {
        Comment comment = comments.get(number(id));
        if (comment == null) {
            throw new ApiServer.ApiError(404, "20002", "评论不存在");
        }
        return comment;
    }

    /** Likes by the caller; liking twice or taking back a like never given is refused. */
    private Object like(Set<Long> likes, ApiServer.Call call, boolean like) {
        long userId = server.area(AccountArea.class).user(call).id;
        if (like ? !likes.add(userId) : !likes.remove(userId)) {
            throw new ApiServer.ApiError(400, "20020", like ? "已经赞过" : "还没有赞过");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("like_count", likes.size());
        return answer;
    }

    /** A page of comments: newest first (asc=0) or oldest first; the excellent ones are the liked, most liked first. */
    private Object comments(ApiServer.Call call, boolean excellent) {
        Status status = status(call);
        long reader = reader(call);
        List<Comment> list;
        synchronized (status.comments) {
            list = new ArrayList<>(status.comments);
        }
        int count;
        if (excellent) {
            list.removeIf(c -> c.likes.isEmpty());
            list.sort((a, b) -> b.likes.size() - a.likes.size());
            count = (int) Math.max(1, number(call.param("count")));
        } else {
            if (!"1".equals(call.param("asc"))) {
                Collections.reverse(list);
            }
            count = (int) Math.max(1, number(call.param("count")));
        }
        int page = (int) Math.max(1, number(call.param("page")));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(list.size(), page * count); i++) {
            items.add(json(list.get(i), reader));
        }
        JsonObject answer = new JsonObject();
        answer.add("comments", items);
        answer.addProperty("page", page);
        answer.addProperty("maxPage", Math.max(1, (list.size() + count - 1) / count));
        return answer;
    }

    /** One page of a public timeline category, newest first, between since_id and max_id. */
    private Object timeline(ApiServer.Call call) {
        int category = (int) number(call.param("category"));
        long since = number(call.param("since_id"));
        long max = call.param("max_id") == null ? Long.MAX_VALUE : number(call.param("max_id"));
        int count = (int) Math.max(1, number(call.param("count")));
        List<JsonObject> items = new ArrayList<>();
        if (category == 6) {
            synchronized (live) {
                items.addAll(live);
            }
        } else {
            for (Status status : statuses.values()) {
                if (status.category() == category) {
                    JsonObject data = new JsonObject();
                    data.addProperty("id", status.id);
                    data.addProperty("topic_title", status.title);
                    data.addProperty("topic_desc", status.text);
                    data.addProperty("reply_count", status.comments.size());
                    data.add("user", user(status.userId, status.screenName));
                    JsonObject item = new JsonObject();
                    item.addProperty("id", status.id);
                    item.addProperty("category", 0);
                    item.addProperty("data", data.toString());
                    items.add(item);
                }
            }
        }
        items.removeIf(item -> item.get("id").getAsLong() <= since || item.get("id").getAsLong() >= max);
        items.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        JsonArray page = new JsonArray();
        for (int i = 0; i < Math.min(count, items.size()); i++) {
            page.add(items.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", page);
        answer.addProperty("next_id", page.size() > 0 ? page.get(0).getAsJsonObject().get("id").getAsLong() : since);
        answer.addProperty("next_max_id", items.size() > count ? items.get(count - 1).get("id").getAsLong() : -1);
        return answer;
    }

    /**
     * Statuses by keyword (q, matched in title and text), stock (symbol or symbol_id) and source (all: any), hot
     * first for sort=alpha, else newest first, paged by page and count. With hl=1 the hits are
     * wrapped in em tags.
     */
    private Object search(ApiServer.Call call) {
        String q = call.param("q");
        String symbol = call.param("symbol") != null ? call.param("symbol") : call.param("symbol_id");
        String source = call.param("source");
        long reader = reader(call);
        List<Status> found = new ArrayList<>();
        for (Status status : statuses.values()) {
            String all = (status.title == null ? "" : status.title) + " " + status.text;
            if ((q == null || all.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)))
                    && (symbol == null || symbol.equalsIgnoreCase(status.symbol))
                    && (source == null || source.equals("all") || source.equals(status.source))) {
                found.add(status);
            }
        }
        if ("alpha".equals(call.param("sort"))) {
            found.sort((a, b) -> (b.likes.size() + b.comments.size()) - (a.likes.size() + a.comments.size()));
        } else {
            found.sort((a, b) -> Long.compare(b.id, a.id));
        }
        int count = (int) Math.max(1, number(call.param("count")));
        int page = (int) Math.max(1, number(call.param("page")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) {
            JsonObject json = json(found.get(i), reader);
            if (q != null && "1".equals(call.param("hl"))) {
                String hit = "(?i)(" + Pattern.quote(q) + ")";
                json.addProperty("text", found.get(i).text.replaceAll(hit, "<em>$1</em>"));
                json.addProperty("description", json.get("text").getAsString());
            }
            list.add(json);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("page", page);
        answer.addProperty("maxPage", Math.max(1, (found.size() + count - 1) / count));
        return answer;
    }
}
