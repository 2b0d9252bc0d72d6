/*
 * Stand-in for the Google Tasks REST service, version 1 (https://www.googleapis.com/tasks/v1):
 * task lists and their tasks kept in memory, served as JSON on 127.0.0.1 at a free port. Every
 * request needs "Authorization: Bearer <token>" with a token given to accept() and not revoked
 * since; any other gets 401. Endpoints: GET/POST /users/@me/lists, GET/POST /lists/{list}/tasks
 * and GET/PUT/DELETE /lists/{list}/tasks/{task}. A PUT replaces the task, keeping id, parent and
 * position. Run on its own with the tokens to accept as arguments; it prints its url.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TasksServer implements HttpHandler {

	private static final String ROOT = "/tasks/v1";

	private final HttpServer server;
	private final Set<String> tokens = new HashSet<String>();
	private final Map<String, JSONObject> lists = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Map<String, JSONObject>> tasks = new LinkedHashMap<String, Map<String, JSONObject>>();
	private int nextId;
	/** Requests answered so far, refused ones included. */
	public int requests;

	public TasksServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(ROOT, this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		TasksServer tasksServer = new TasksServer();
		for (String token : args) {
			tasksServer.accept(token);
		}
		System.out.println(tasksServer.url());
	}

	/** The base url, the value for the preference "tasks_api_url". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
	}

	public synchronized void accept(String token) {
		tokens.add(token);
	}

	/** The token expires: from now on it gets 401. */
	public synchronized void revoke(String token) {
		tokens.remove(token);
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String addList(String title) throws JSONException {
		String id = "L" + ++nextId;
		lists.put(id, new JSONObject().put("kind", "tasks#taskList").put("id", id).put("title", title));
		tasks.put(id, new LinkedHashMap<String, JSONObject>());
		return id;
	}

	/** Stores a copy of task (its parent too) in the list and returns its new id. */
	public synchronized String addTask(String listId, JSONObject task) throws JSONException {
		Map<String, JSONObject> listTasks = tasks.get(listId);
		String id = "T" + ++nextId;
		// The parent is kept from the body as sent, while the real service takes it from the
		// parent query parameter, which is ignored here. The position is the list's current task
		// count, zero-padded to eight digits: a list holding two tasks gives the new one 00000002.
		// No updated, etag or selfLink field is added, unlike the real service.
		JSONObject stored = new JSONObject(task.toString()).put("kind", "tasks#task").put("id", id)
				.put("position", String.format("%08d", listTasks.size()));
		if (!stored.has("status")) {
			stored.put("status", "needsAction");
		}
		listTasks.put(id, stored);
		return id;
	}

	/** The stored task, or null. */
	public synchronized JSONObject task(String listId, String taskId) {
		Map<String, JSONObject> listTasks = tasks.get(listId);
		return listTasks == null ? null : listTasks.get(taskId);
	}

	public synchronized JSONArray lists() {
		return new JSONArray(lists.values());
	}

	public synchronized JSONArray tasks(String listId) {
		return new JSONArray(tasks.get(listId).values());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status;
		JSONObject answer = null;
		byte[] out;
		synchronized (this) {
			try {
				requests++;
				String auth = exchange.getRequestHeaders().getFirst("Authorization");
				if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
					status = HttpURLConnection.HTTP_UNAUTHORIZED;
					answer = new JSONObject().put("error", new JSONObject().put("code", HttpURLConnection.HTTP_UNAUTHORIZED).put("message", "Invalid Credentials"));
				} else {
					String method = exchange.getRequestMethod();
					String[] path = exchange.getRequestURI().getPath().substring(ROOT.length()).split("/");
					String body = readBody(exchange.getRequestBody());
					JSONObject in = body.length() == 0 ? new JSONObject() : new JSONObject(body);
					status = HttpURLConnection.HTTP_OK;
					if (path.length == 4 && path[1].equals("users") && path[2].equals("@me") && path[3].equals("lists")) {
						if (method.equals("GET")) {
							answer = new JSONObject().put("kind", "tasks#taskLists").put("items", lists());
						} else if (method.equals("POST")) {
							answer = lists.get(addList(in.optString("title")));
						} else {
							status = HttpURLConnection.HTTP_BAD_METHOD;
						}
					} else if (path.length >= 4 && path[1].equals("lists") && path[3].equals("tasks") && tasks.containsKey(path[2])) {
						String listId = path[2];
						if (path.length == 4 && method.equals("GET")) {
							// Every task comes back in one answer, with no nextPageToken. Query
							// parameters such as maxResults, showCompleted and updatedMin are
							// ignored, though the real service honours them.
							answer = new JSONObject().put("kind", "tasks#tasks").put("items", tasks(listId));
						} else if (path.length == 4 && method.equals("POST")) {
							answer = task(listId, addTask(listId, in));
						} else if (path.length == 5 && task(listId, path[4]) != null) {
							JSONObject old = task(listId, path[4]);
							if (method.equals("GET")) {
								answer = old;
							} else if (method.equals("PUT")) {
								in.put("kind", "tasks#task").put("id", old.get("id")).put("position", old.get("position"))
										.putOpt("parent", old.opt("parent"));
								tasks.get(listId).put(path[4], in);
								answer = in;
							} else if (method.equals("DELETE")) {
								tasks.get(listId).remove(path[4]);
								status = HttpURLConnection.HTTP_NO_CONTENT;
							} else {
								status = HttpURLConnection.HTTP_BAD_METHOD;
							}
						} else {
							status = HttpURLConnection.HTTP_NOT_FOUND;
						}
					} else {
						status = HttpURLConnection.HTTP_NOT_FOUND;
					}
				}
			} catch (JSONException e) {
				status = HttpURLConnection.HTTP_BAD_REQUEST;
				answer = null;
			}
			out = answer == null ? new byte[0] : answer.toString().getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream stream = exchange.getResponseBody();
		stream.write(out);
		stream.close();
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
