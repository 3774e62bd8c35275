// Stands in for WPILib's NetworkTableInstance: a client that trades lines /table/topic=value with the server.
package edu.wpi.first.networktables;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;

public class NetworkTableInstance {
  private static final NetworkTableInstance defaultInstance = new NetworkTableInstance();
  // last value of each key, such as /odom/x
  private final Map<String, String> values = new ConcurrentHashMap<>();
  private volatile String server;
  // nowhere before the first connection
  private volatile PrintStream out = new PrintStream(OutputStream.nullOutputStream());

  public static NetworkTableInstance getDefault() {
    return defaultInstance;
  }

  public NetworkTable getTable(String name) {
    return new NetworkTable(this, "/" + name + "/");
  }

  public void setServer(String host) {
    server = host;
  }

  // connects to port 5810 in the background, and again a second after a failure or a loss
  public void startClient4(String identity) {
    Thread client = new Thread(() -> {
      while (true) {
        try (Socket socket = new Socket(server, 5810)) {
          BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
          out = new PrintStream(socket.getOutputStream(), true);
          for (String line; (line = in.readLine()) != null; ) {
            String[] keyValue = line.split("=", 2);
            if (keyValue.length == 2) {
              values.put(keyValue[0], keyValue[1]);
            }
          }
        } catch (IOException e) {
          // the server is down or gone
        }
        LockSupport.parkNanos(1_000_000_000L);
      }
    }, identity);
    client.setDaemon(true);
    client.start();
  }

  <T> T get(String key, Function<String, T> parse, T defaultValue) {
    String value = values.get(key);
    return value == null ? defaultValue : parse.apply(value);
  }

  /**
   * Writes only to the current connection, so a value set before the first connection or after a
   * loss is dropped, and get never sees it; WPILib keeps the value locally and sends it on
   * connecting.
   */
  void send(String key, Object value) {
    out.println(key + "=" + value);
  }
}
