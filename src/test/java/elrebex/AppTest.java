package elrebex;

import static org.junit.Assert.*;

import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Plays the robot and the other-program for one App.main, which the last test ends.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppTest {
  /**
   * get() rethrows anything main throws, wrapped in ExecutionException, which test c relies on.
   */
  private static final FutureTask<Void> app = new FutureTask<>(() -> {
    App.main(new String[]{"localhost"});
    return null;
  });
  private static Scanner robotIn;
  private static PrintStream robotOut;
  private static Scanner programIn;
  private static PrintStream programOut;
  /**
   * pass adds into this array, so passUntilOdomID must create it first; test b adds into the array
   * test a left.
   */
  private static double[] deltaSums;

  @BeforeClass
  public static void startApp() throws Exception {
    ServerSocket robotServer = new ServerSocket(5810);
    // If App never connects, accept throws after 9 seconds.
    robotServer.setSoTimeout(9000);
    new Thread(app).start();
    Socket robot = robotServer.accept();
    robotIn = new Scanner(robot.getInputStream());
    robotOut = new PrintStream(robot.getOutputStream(), true);
    Socket program = null;
    // App may not be listening on 8080 yet, so connecting retries every 100 ms, and it stops if
    // main has already ended.
    while (program == null && !app.isDone()) {
      try {
        program = new Socket("localhost", 8080);
      } catch (Exception e) {
        Thread.sleep(100);
      }
    }
    programIn = new Scanner(program.getInputStream());
    programOut = new PrintStream(program.getOutputStream(), true);
  }

  // reads one JSON line, adds up its deltas and answers it
  private static JSONObject pass(String reply) {
    JSONObject json = new JSONObject(programIn.nextLine());
    for (int i = 0; i < 3; i++) {
      // The deltas are summed, not overwritten, because App may spread one change over several
      // lines: x going from 1.0 to 1.5 must total 0.5.
      deltaSums[i] += json.getJSONArray("OdomDeltas").getDouble(i);
    }
    programOut.println(reply);
    return json;
  }

  // passes until OdomID shows id, then once more: values sent before id can land after a pass read the pose
  private static JSONObject passUntilOdomID(long id) {
    deltaSums = new double[3];
    String reply = "{\"id\":0,\"x\":0,\"y\":0,\"w\":0}";
    while (pass(reply).getLong("OdomID") != id) { }
    return pass(reply);
  }

  @Test(timeout = 9000)
  public void a_relaysTheRobotsValues() {
    robotOut.println("/odom/x=1.0\n/odom/y=2.0\n/odom/w=0.5\n/vision/id=7\n/vision/hasTargets=true\n/vision/distances=1.5,2.5\n/odom/id=1");
    JSONObject json = passUntilOdomID(1);
    assertArrayEquals(new double[]{1.0, 2.0, 0.5}, deltaSums, 1e-9);
    assertEquals(7, json.getLong("VisionID"));
    assertTrue(json.getBoolean("HasTargets"));
    assertEquals(-1, json.getLong("TagID"));
    assertEquals("[1.5,2.5]", json.getJSONArray("TagDistances").toString());
    assertEquals("[0,0,0]", json.getJSONArray("Campose").toString());

    robotOut.println("/odom/x=1.5\n/odom/id=2");
    passUntilOdomID(2);
    assertArrayEquals(new double[]{0.5, 0, 0}, deltaSums, 1e-9);
  }

  @Test(timeout = 9000)
  public void b_publishesTheReplyToTheRobot() {
    pass("{\"id\":5,\"x\":1.25,\"y\":-0.5,\"w\":0.75}");
    // Lines App published for earlier replies may still be queued, so they are skipped up to id 5,
    // which App sends before x, y and w.
    while (!robotIn.nextLine().equals("/estimated/id=5")) { }
    assertEquals("/estimated/x=1.25", robotIn.nextLine());
    assertEquals("/estimated/y=-0.5", robotIn.nextLine());
    assertEquals("/estimated/w=0.75", robotIn.nextLine());
  }

  @Test(timeout = 9000)
  public void c_endsOnAReplyWithoutX() {
    pass("{\"id\":6,\"y\":0,\"w\":0}");
    assertTrue(assertThrows(ExecutionException.class, app::get).getCause() instanceof JSONException);
  }
}
