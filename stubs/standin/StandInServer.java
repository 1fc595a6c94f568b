// Stand-in for the game's three outside services, which can't be had: the account server, the
// game-server list with its item validation, and the operator's item verification. It serves all
// three on 127.0.0.1, the verification as the operator's gateway does, which reaches a server only
// through the X-Online-Host header; the emulator's JVM reaches it through -Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=PORT, so each request arrives with its full URL and nothing leaves the machine.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class StandInServer {
    /** The game areas and, per area, its servers. */
    static final String[][] AREAS = {{"1", "s1", "s2"}, {"2", "s3"}};

    final Map<String, String[]> users = new HashMap<String, String[]>(); // id -> password, nickname, mobile
    final Random random = new Random();
    int nextId = 10001;
    HttpServer server;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String reply;
        if ("10.0.0.172".equals(exchange.getRequestURI().getHost())
                && exchange.getRequestHeaders().getFirst("X-Online-Host") == null) {
            exchange.sendResponseHeaders(502, -1); // the gateway can't tell which server is meant
            return;
        }
        if (path.startsWith("/avatar/user/")) {
            byte[] body = readAll(exchange.getRequestBody());
            for (int i = 0; i < body.length; i++) body[i] += 1; // the client lowers every byte by one
            reply = account(path.substring("/avatar/user/".length()), parse(new String(body, "UTF-8")));
        } else if (path.endsWith("/GetServerList.asp")) {
            StringBuilder sb = new StringBuilder("x|");
            int count = 0;
            for (String[] area : AREAS) count += area.length - 1;
            sb.append(count).append('|');
            for (String[] area : AREAS)
                for (int i = 1; i < area.length; i++) sb.append(area[0]).append('|').append(area[i]).append('|');
            reply = sb.append('\n').toString();
        } else if (path.endsWith("/ValiProp.asp")) {
            boolean ok = listed(query.get("GameArea"), query.get("GameGroup")) && !isEmpty(query.get("GameRole"));
            reply = ok ? "x|0|" + query.get("GameRole") + "的宝物|\n" : "x|1|\n";
        } else if (path.endsWith("/Javasend.asp")) {
            boolean ok = listed(query.get("Area"), query.get("Gamegroup")) && !isEmpty(query.get("Account"));
            reply = ok ? "0" : "1";
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] out = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    synchronized String account(String action, Map<String, String> q) throws IOException {
        Map<String, String> r = new LinkedHashMap<String, String>();
        String[] user = users.get(q.get("username"));
        if (action.equals("connect.mo")) {
            r.put("status", "1");
            r.put("info", "连接成功");
            r.put("tricker", "欢迎来到游戏世界，已注册用户 " + users.size() + " 名");
        } else if (action.equals("reg.mo")) {
            String id = String.valueOf(nextId++);
            String password = String.valueOf(100000 + random.nextInt(900000));
            users.put(id, new String[] {password, q.get("nickname"), q.get("regmobile")});
            r.put("status", "1");
            r.put("info", "注册成功！用户ID：" + id + "，密码：" + password);
        } else if (action.equals("login.mo")) {
            boolean ok = user != null && user[0].equals(q.get("password"));
            r.put("status", ok ? "1" : "0");
            r.put("info", ok ? "登陆成功" : "用户ID或密码错误");
        } else if (action.equals("getPass.mo")) {
            boolean ok = user != null && user[2] != null && user[2].equals(q.get("passmobile"));
            r.put("status", ok ? "1" : "0");
            r.put("info", ok ? "您的密码是：" + user[0] : "用户ID与手机号码不符");
        } else if (action.equals("modify.mo")) {
            boolean ok = user != null && user[0].equals(q.get("password"));
            if (ok) {
                user[1] = q.get("nickname");
                user[2] = q.get("passmobile");
                if (!isEmpty(q.get("newpass"))) user[0] = q.get("newpass");
            }
            r.put("status", ok ? "1" : "0");
            r.put("info", ok ? "资料修改成功" : "用户ID或密码错误");
        } else {
            r.put("status", "0");
            r.put("info", "未知请求");
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : r.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    boolean listed(String area, String server) {
        for (String[] a : AREAS)
            for (int i = 1; i < a.length; i++)
                if (a[0].equals(area) && a[i].equals(server)) return true;
        return false;
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        new StandInServer(Integer.parseInt(args[0]));
        System.out.println("stand-in server on 127.0.0.1:" + args[0]);
    }
}
