// Stands in for the OLAP cube server: the HTTP interface of DESIGN.md, kept in memory, printing each change.
package cube;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class CubeServer implements HttpHandler
{
    private String user;
    private String password;

    public Set<String> sessions = new HashSet<String>();
    // "database/dimension/element" -> parent ("" for none), and its weight
    public Map<String, String> parents = new HashMap<String, String>();
    public Map<String, Double> weights = new HashMap<String, Double>();
    // "database/cube/E1,E2,..." -> value
    public Map<String, Double> cells = new HashMap<String, Double>();

    public CubeServer(String user, String password)
    {
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws IOException
    {
        int port = new CubeServer(args[1], args[2]).start(Integer.parseInt(args[0]));
        System.out.println("cube server listening on 127.0.0.1:" + port);
    }

    public int start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> q = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if(query != null)
        {
            for(String pair : query.split("&"))
            {
                String[] p = pair.split("=", 2);
                q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
        }
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String reply = "";
        try
        {
            if(path.equals("/server/login"))
            {
                if(!user.equals(q.get("user")) || !password.equals(q.get("password")))
                    throw new SecurityException("wrong user or password");
                reply = UUID.randomUUID().toString();
                sessions.add(reply);
            }
            else if(!sessions.contains(q.get("sid")))
                throw new SecurityException("unknown session");
            else if(path.equals("/server/logout"))
                sessions.remove(q.get("sid"));
            else if(path.equals("/element/create"))
                createElement(q.get("database") + "/" + q.get("dimension") + "/", q.get("new_name"), q.get("parent"), q.get("weight"));
            else if(path.equals("/cell/replace"))
            {
                String cell = q.get("database") + "/" + q.get("cube") + "/" + q.get("path");
                cells.put(cell, number(q.get("value"), "value"));
                System.out.println("cell " + cell + " = " + cells.get(cell));
            }
            else
                throw new IllegalArgumentException("no such request: " + path);
        }
        catch(SecurityException e)
        {
            code = 403;
            reply = e.getMessage();
        }
        catch(IllegalArgumentException e)
        {
            code = 400;
            reply = e.getMessage();
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void createElement(String dimension, String element, String parent, String weight)
    {
        boolean hasParent = parent != null && !parent.equals("");
        if(element == null || element.equals(""))
            throw new IllegalArgumentException("empty element name in " + dimension);
        if(hasParent && !parents.containsKey(dimension + parent))
            throw new IllegalArgumentException("unknown parent " + dimension + parent);
        Double w = weight == null || weight.equals("") ? 1.0 : number(weight, "weight");
        if(!parents.containsKey(dimension + element))
        {
            parents.put(dimension + element, "");
            System.out.println("element " + dimension + element);
        }
        if(hasParent)
        {
            String oldParent = parents.put(dimension + element, parent);
            Double oldWeight = weights.put(dimension + element, w);
            if(!parent.equals(oldParent) || !w.equals(oldWeight))
                System.out.println("parent " + dimension + parent + " -> " + element + " weight " + w);
        }
    }

    private static Double number(String text, String name)
    {
        try
        {
            return Double.valueOf(text);
        }
        catch(RuntimeException e)
        {
            throw new IllegalArgumentException(name + " is no number: " + text);
        }
    }
}
